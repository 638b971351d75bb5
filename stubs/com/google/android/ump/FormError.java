/*
 * Stand-in for Google's User Messaging Platform (the consent service of the ad service; not served,
 * not rebuilt here). An error of the consent form or update.
 */
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() { return errorCode; }

    public String getMessage() { return message; }
}
