/*
 * Stand-in for the BugSense crash-reporting SDK: a plain stand-in; nothing is collected or
 * reported.
 */
package com.bugsense.trace;

import android.content.Context;

/**
 * Crash-report session calls made by the screens. Both are no-ops: there is no report service.
 */
public final class BugSenseHandler {

    private BugSenseHandler() {
    }

    /**
     * Would start a crash-report session for the given API key; does nothing here.
     */
    public static void initAndStartSession(Context context, String apiKey) {
    }

    /**
     * Would end the crash-report session; does nothing here.
     */
    public static void closeSession(Context context) {
    }
}
