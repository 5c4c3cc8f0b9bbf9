package com.lanlaro.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds a single wake lock that turns the screen on while a push message is shown.
 */
public class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        // Any earlier lock is released first, so at most one is ever held and acquires never
        // stack.
        if (wakeLock != null) {
            wakeLock.release();
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "WakeLock");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Cleared so that a second release() does nothing.
        wakeLock = null;
    }
}
