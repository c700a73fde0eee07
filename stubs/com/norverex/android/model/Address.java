/* Stand-in for the Norverex card-payment SDK's billing address (see NorverexApi). */
package com.norverex.android.model;

public class Address {

    private Address() {
    }

    /**
     * Every setter drops its value, unlike the SDK's; createAddress returns an empty Address.
     */
    public static class Builder {
        public Builder setAddress1(String address1) {
            return this;
        }

        public Builder setCity(String city) {
            return this;
        }

        public Builder setState(String state) {
            return this;
        }

        public Builder setPostalCode(String postalCode) {
            return this;
        }

        public Builder setCountry(String country) {
            return this;
        }

        public Address createAddress() {
            return new Address();
        }
    }
}
