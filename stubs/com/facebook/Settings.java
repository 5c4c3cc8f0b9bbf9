/*
 * Stand-in for the Facebook Android SDK 3.x (sign-in and sharing service): a plain stand-in.
 * Nobody is ever signed in on its own; a session opens only when a test calls
 * Session.openForTest(String). Nothing is sent anywhere.
 */
package com.facebook;

/**
 * SDK-wide settings.
 */
public final class Settings {

    private Settings() {
    }

    /**
     * The stand-in writes no debug log, so there is nothing to switch on.
     */
    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
