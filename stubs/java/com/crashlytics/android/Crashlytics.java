// Stand-in for the Crashlytics crash reporter, which no reachable registry serves: it sends no
// reports; Fabric.with only logs that it was set up.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Crash reporting kit that reports nothing.
 */
public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
