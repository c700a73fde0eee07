/* Stand-in for the Norverex card-payment SDK's error (see NorverexApi). */
package com.norverex.android.network;

public class NorverexError {
    private final String mErrorMessage;

    public NorverexError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
