// Stand-in for the in-app billing helper, which the app's sources lack: there is no app-store
// billing service here, so setup always reports that billing is unavailable and nothing is ever
// bought.
package com.talmelia.zooperuniverse.settings.iap;

import android.content.Context;

/**
 * Connects to the billing service. Here setup always fails with "billing unavailable".
 */
public class IabHelper {

    private Context context;

    /**
     * The key would verify purchase signatures; with no purchases it is not used.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reports to the listener, at once, that billing is unavailable.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        if(context == null) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
        if(listener != null) {
            listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Releases the helper; it cannot be set up again afterwards.
     */
    public void dispose() {
        context = null;
    }

    /**
     * Receives the result of startSetup.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }
}
