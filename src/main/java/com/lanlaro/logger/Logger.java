/*
 * Static debug-logging helpers that pass messages to Android's Log, to standard output, or to the
 * exception's own stack trace printer, each doing nothing unless the shared debug flag is set.
 */
package com.lanlaro.logger;

import android.util.Log;

public class Logger {
    /**
     * Every method here checks this flag; nothing in this class changes it, so all output stays
     * on.
     */
    private static boolean debug = true;
    private static String appName = "StartFish";

    public static void logger(String msg) {
        if (debug) {
            Log.d(appName, msg);
        }
    }

    public static void logger(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void systemLog(String message) {
        if (debug) {
            System.out.println(message);
        }
    }

    public static void errorLog(String message) {
        if (debug) {
            Log.e(appName, message);
        }
    }

    public static void iLog(String tag, String message) {
        if (debug) {
            Log.i(tag, message);
        }
    }

    public static void printStackTrace(Exception e) {
        if (debug) {
            e.printStackTrace();
        }
    }

    public static void printStackTrace(Error e) {
        if (debug) {
            e.printStackTrace();
        }
    }
}
