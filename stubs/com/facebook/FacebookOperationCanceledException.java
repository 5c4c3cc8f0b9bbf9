/*
 * Stand-in for the Facebook Android SDK 3.x (sign-in and sharing service): a plain stand-in.
 * Nobody is ever signed in on its own; a session opens only when a test calls
 * Session.openForTest(String). Nothing is sent anywhere.
 */
package com.facebook;

/**
 * Reported when the user cancels an operation, e.g. closes the feed dialog.
 */
public class FacebookOperationCanceledException extends FacebookException {

    private static final long serialVersionUID = 1L;

    public FacebookOperationCanceledException() {
        super();
    }
}
