package com.facebook.example;

/**
 * Helper class using for storing session information.
 */
public class SessionStore {

    /**
     * Key names for stored session fields; TOKEN and EXPIRES match the access_token and expires_in
     * parameter names.
     */
    private static final String KEY = "facebook-session";
    public static final String TOKEN = "access_token";
    public static final String EXPIRES = "expires_in";
    private static final String TIMER = "timer";

}
