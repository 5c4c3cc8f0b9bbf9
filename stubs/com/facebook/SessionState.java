/*
 * Stand-in for the Facebook Android SDK 3.x (sign-in and sharing service): a plain stand-in.
 * Nobody is ever signed in on its own; a session opens only when a test calls
 * Session.openForTest(String). Nothing is sent anywhere.
 */
package com.facebook;

/**
 * The states a {@link Session} goes through.
 */
public enum SessionState {
    /** New, with no token. */
    CREATED,
    /** New, with a token loaded from a cache (the stand-in keeps no token cache). */
    CREATED_TOKEN_LOADED,
    /** A login was asked for and has not finished. */
    OPENING,
    /** Signed in. */
    OPENED,
    /** Signed out. */
    CLOSED
}
