/*
 * Writes debug messages through android.util.Log under a caller-given tag or the tag "Default",
 * one write at a time through a synchronized method.
 */
package com.talmelia.zooperuniverse.logging;

import android.util.Log;

public final class Logger {

    private static final boolean enableLogMessages = true;

    private static synchronized void logMessage(String preFix, String logMessage) {
        Log.d(preFix, logMessage);
    }

    public static void log(String logMessage) {
        logMessage("Default", logMessage);
    }

    public static void log(String preFix, String logMessage) {
        logMessage(preFix, logMessage);
    }

}
