/*
 * Stand-in for the Facebook Android SDK 3.x (sign-in and sharing service): a plain stand-in.
 * Nobody is ever signed in on its own; a session opens only when a test calls
 * Session.openForTest(String). Nothing is sent anywhere.
 */
package com.facebook;

/**
 * An error reported by the sign-in or sharing service.
 */
public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }
}
