// Stand-in for Facebook Audience Network's AdError (com.facebook.android:audience-network-sdk).
package com.facebook.ads;

public class AdError {

    /** What every stand-in ad reports for an empty placement id. */
    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
