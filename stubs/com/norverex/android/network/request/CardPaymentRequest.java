/* Stand-in for the Norverex card-payment SDK's card request (see NorverexApi). */
package com.norverex.android.network.request;

import com.norverex.android.model.Address;

public class CardPaymentRequest {

    private CardPaymentRequest() {
    }

    /**
     * Every setter drops the card details, unlike the SDK's; build returns an empty request.
     */
    public static class Builder {
        public Builder setFirstName(String firstName) {
            return this;
        }

        public Builder setLastName(String lastName) {
            return this;
        }

        public Builder setNumber(String number) {
            return this;
        }

        public Builder setCvv(String cvv) {
            return this;
        }

        public Builder setExpirationMonth(String month) {
            return this;
        }

        public Builder setExpirationYear(String year) {
            return this;
        }

        public Builder setBillingAddress(Address address) {
            return this;
        }

        public CardPaymentRequest build() {
            return new CardPaymentRequest();
        }
    }
}
