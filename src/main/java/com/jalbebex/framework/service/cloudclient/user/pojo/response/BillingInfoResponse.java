/*
 * Maps the billing-information reply. The data object becomes BillingDetails, which carries the
 * billing address, contact fields, stored card details and a nested BillingAccount under account.
 * All of it is read-only through getters and is filled by Gson from the SerializedName keys. Only
 * the account's creation time is converted, through the inherited getLocaleTime, and every other
 * value is returned as received.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

import java.util.Date;

public class BillingInfoResponse extends HubbleResponse {

    /**
     * Null when the reply has no data key, so check it before calling any BillingDetails getter.
     */
    @SerializedName("data")
    private BillingDetails mBillingDetails;

    public BillingDetails getBillingDetails() {
        return mBillingDetails;
    }

    /**
     * This class has no setters, so its values are set only by deserialization.
     */
    public class BillingDetails {

        @SerializedName("first_name")
        private String mFirstName;
        @SerializedName("last_name")
        private String mLastName;
        @SerializedName("company")
        private String mCompanyName;
        @SerializedName("address1")
        private String mAddress1;
        @SerializedName("address2")
        private String mAddress2;
        @SerializedName("city")
        private String mCity;
        @SerializedName("state")
        private String mState;
        @SerializedName("zip")
        private String mZip;
        @SerializedName("country")
        private String mCountry;
        /**
         * Phone, zip, VAT number and the card digits are strings, which keeps leading zeros and
         * any formatting exactly as sent.
         */
        @SerializedName("phone")
        private String mPhoneNumber;
        @SerializedName("vat_number")
        private String mVatNumber;
        @SerializedName("ip_address")
        private String mIPAddress;
        @SerializedName("ip_address_country")
        private String mIPAddressCountry;
        @SerializedName("card_type")
        private String mCardType;
        /**
         * Whatever the field names say, these hold the strings found under first_six and
         * last_four.
         */
        @SerializedName("first_six")
        private String mCardFirstDigit;
        @SerializedName("last_four")
        private String mCardLastDigit;
        /**
         * Year and month are primitive ints, so a missing key reads as 0 and cannot be told apart
         * from a 0 that was sent.
         */
        @SerializedName("year")
        private int mYear;
        @SerializedName("month")
        private int mMonth;
        /**
         * The nested object under account, which is null when that key is absent.
         */
        @SerializedName("account")
        private BillingAccount mAccount;
        @SerializedName("text")
        private String mTextMessage;


        public String getAddress1() {
            return mAddress1;
        }

        public String getCompanyName() {
            return mCompanyName;
        }

        public String getAddress2() {
            return mAddress2;
        }

        public String getCity() {
            return mCity;
        }

        public String getState() {
            return mState;
        }

        /**
         * Returns the zip field, even though the getter's name differs from the JSON key zip.
         */
        public String getZipCode() {
            return mZip;
        }

        public String getCountry() {
            return mCountry;
        }

        public int getYear() {
            return mYear;
        }

        public String getPhoneNumber() {
            return mPhoneNumber;
        }

        public int getMonth() {
            return mMonth;
        }

        public String getTextMessage() {
            return mTextMessage;
        }

        public String getFirstName() {
            return mFirstName;
        }

        public String getLastName() {
            return mLastName;
        }

        public String getVatNumber() {
            return mVatNumber;
        }

        public String getIPAddress() {
            return mIPAddress;
        }

        public String getIPAddressCountry() {
            return mIPAddressCountry;
        }

        public String getCardType() {
            return mCardType;
        }

        public String getCardFirstDigit() {
            return mCardFirstDigit;
        }

        public String getCardLastDigit() {
            return mCardLastDigit;
        }

        public BillingAccount getAccount() {
            return mAccount;
        }
    }

    /**
     * Declared on the outer response rather than inside BillingDetails, and reached through
     * BillingDetails.getAccount. Its keys are camelCase, unlike the snake_case keys of
     * BillingDetails.
     */
    public class BillingAccount {

        @SerializedName("accountCode")
        private String mAccountCode;
        @SerializedName("username")
        private String mUserName;
        @SerializedName("email")
        private String mEmail;
        @SerializedName("firstName")
        private String mFirstName;
        @SerializedName("lastName")
        private String mLastName;
        @SerializedName("companyName")
        private String mCompanyName;
        @SerializedName("acceptLanguage")
        private String mAcceptLanguage;
        @SerializedName("hostedLoginToken")
        private String mHostLoginToken;
        /**
         * Kept as the raw createdAt string, which getCreatedTime converts on each call.
         */
        @SerializedName("createdAt")
        private String mCreatedTime;
        @SerializedName("state")
        private String mState;
        /**
         * Address, adjustments, invoices, subscriptions, transactions and billingInfo are typed as
         * String, so each is handed back as sent and never parsed into objects.
         */
        @SerializedName("address")
        private String mAddress;
        @SerializedName("adjustments")
        private String mAdjustMents;
        @SerializedName("invoices")
        private String mInvoice;
        @SerializedName("subscriptions")
        private String mSubscription;
        @SerializedName("transactions")
        private String mTransactions;
        @SerializedName("billingInfo")
        private String mBillingInfo;


        public String getAddress() {
            return mAddress;
        }

        public String getAdjustMents() {
            return mAdjustMents;
        }

        public String getInvoice() {
            return mInvoice;
        }

        public String getSubscription() {
            return mSubscription;
        }

        public String getTransactions() {
            return mTransactions;
        }

        public String getAccountCode() {
            return mAccountCode;
        }

        /**
         * This state is the account's own field, separate from the state key inside
         * BillingDetails.
         */
        public String getState() {
            return mState;
        }

        public String getUserName() {
            return mUserName;
        }

        public String getEmail() {
            return mEmail;
        }

        public String getFirstName() {
            return mFirstName;
        }

        public String getLastName() {
            return mLastName;
        }

        public String getCompanyName() {
            return mCompanyName;
        }

        public String getAcceptLanguage() {
            return mAcceptLanguage;
        }

        public String getHostLoginToken() {
            return mHostLoginToken;
        }

        /**
         * The only date conversion in this file, done by getLocaleTime, which is inherited from
         * HubbleResponse and reached through the enclosing response instance.
         */
        public Date getCreatedTime() {
            return getLocaleTime(mCreatedTime);
        }

        public String getBillingInfo() {
            return mBillingInfo;
        }


    }
}
