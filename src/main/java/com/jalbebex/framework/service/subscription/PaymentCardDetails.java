/*
 * An immutable card record. The constructor sets all six final fields and the getters return them
 * unchanged. Every value is a string, including month and year, so no format or range is checked
 * here.
 */
package com.jalbebex.framework.service.subscription;

/**
 * The payment card that the gateway turns into a billing token.
 */
public class PaymentCardDetails {
    private final String mFirstName;
    private final String mLastName;
    private final String mCardNumber;
    private final String mCVV;
    private final String mMonth;
    private final String mYear;

    /**
     * Argument order matters because all six parameters are strings: names first, then card
     * number, CVV, month and year. Swapping two of them still compiles.
     */
    public PaymentCardDetails(String firstName, String lastName, String cardNumber, String cvv, String month, String year) {
        mFirstName = firstName;
        mLastName = lastName;
        mCardNumber = cardNumber;
        mCVV = cvv;
        mMonth = month;
        mYear = year;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    public String getCVV() {
        return mCVV;
    }

    public String getMonth() {
        return mMonth;
    }

    public String getYear() {
        return mYear;
    }
}
