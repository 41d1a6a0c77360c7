// Stand-in for the Fabric SDK, which no reachable registry serves: it reports nothing anywhere,
// it only records with a log line which kits were set up.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Entry point that sets up the given kits once per process.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric instance;

    private Fabric() {
    }

    /**
     * Sets up the kits on the first call; later calls return the existing instance.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if(instance == null) {
            instance = new Fabric();
            for(Kit kit : kits) {
                Log.d(TAG, "Set up " + kit.getClass().getSimpleName() + " (stand-in: nothing is reported)");
            }
        }
        return instance;
    }
}
