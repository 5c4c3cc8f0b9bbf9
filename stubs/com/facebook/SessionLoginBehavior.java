/*
 * Stand-in for the Facebook Android SDK 3.x (sign-in and sharing service): a plain stand-in.
 * Nobody is ever signed in on its own; a session opens only when a test calls
 * Session.openForTest(String). Nothing is sent anywhere.
 */
package com.facebook;

/**
 * How a login is asked for.
 */
public enum SessionLoginBehavior {
    /** The installed app first, then a web dialog. */
    SSO_WITH_FALLBACK
}
