// Stand-in for the in-app billing helper's result class, which the app's sources lack: a response
// code and message as reported by IabHelper.
package com.talmelia.zooperuniverse.settings.iap;

/**
 * Outcome of a billing operation: a response code (0 means success) and a message.
 */
public class IabResult {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
