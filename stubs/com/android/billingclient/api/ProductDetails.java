/*
 * Stand-in for Google Play Billing's ProductDetails (see BillingClient). Read from the store's
 * JSON form; the stand-in client never returns any.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final List<SubscriptionOfferDetails> offers = new ArrayList<>();

    ProductDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        JSONArray offerArray = o.optJSONArray("subscriptionOfferDetails");
        for (int i = 0; offerArray != null && i < offerArray.length(); i++) {
            offers.add(new SubscriptionOfferDetails(offerArray.getJSONObject(i)));
        }
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Empty when the JSON has no offers, where Play Billing gives null for a product that is not a
     * subscription.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerId;
        private final String offerToken;
        private final List<String> offerTags = new ArrayList<>();
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(JSONObject o) throws JSONException {
            offerId = o.optString("offerId", null);
            offerToken = o.optString("offerToken");
            JSONArray tags = o.optJSONArray("offerTags");
            for (int i = 0; tags != null && i < tags.length(); i++) offerTags.add(tags.getString(i));
            pricingPhases = new PricingPhases(o.optJSONArray("pricingPhases"));
        }

        public String getOfferId() {
            return offerId;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public List<String> getOfferTags() {
            return offerTags;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> phases = new ArrayList<>();

        PricingPhases(JSONArray array) throws JSONException {
            for (int i = 0; array != null && i < array.length(); i++) {
                phases.add(new PricingPhase(array.getJSONObject(i)));
            }
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    public static final class PricingPhase {
        private final long priceAmountMicros;
        private final String formattedPrice;
        private final String priceCurrencyCode;
        private final String billingPeriod;

        /**
         * Reads only four fields; Play Billing's phase also gives the billing cycle count and
         * recurrence mode.
         */
        PricingPhase(JSONObject o) {
            priceAmountMicros = o.optLong("priceAmountMicros");
            formattedPrice = o.optString("formattedPrice");
            priceCurrencyCode = o.optString("priceCurrencyCode");
            billingPeriod = o.optString("billingPeriod");
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }
    }
}
