/*
 * Stand-in for the Facebook Android SDK 3.x (sign-in and sharing service): a plain stand-in.
 * Nobody is ever signed in on its own; a session opens only when a test calls
 * Session.openForTest(String). Nothing is sent anywhere.
 */
package com.facebook;

/**
 * Kinds of debug logging the SDK can switch on.
 */
public enum LoggingBehavior {
    INCLUDE_ACCESS_TOKENS
}
