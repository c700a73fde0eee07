/*
 * Stand-in for the Norverex card-payment SDK (com.norverex.android), which no registry serves.
 * Payment is a billing service that is not rebuilt: this gateway refuses every card, so no card
 * purchase goes through.
 */
package com.norverex.android;

import android.content.Context;

import com.norverex.android.network.NorverexError;
import com.norverex.android.network.request.CardPaymentRequest;

public class NorverexApi {

    public interface TokenResponseHandler {
        void onTokenSuccess(String billingToken);

        void onTokenFailure(NorverexError norverexError);
    }

    private NorverexApi() {
    }

    public static NorverexApi getInstance(Context context, String apiKey) {
        return new NorverexApi();
    }

    /** Refuses: no payment token is ever issued. */
    public void getPaymentToken(CardPaymentRequest request, TokenResponseHandler handler) {
        handler.onTokenFailure(new NorverexError("Card payments are not available"));
    }
}
