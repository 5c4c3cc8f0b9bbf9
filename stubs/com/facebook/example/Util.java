/*
 * Stand-in for the old Facebook Android SDK types that FBshare resolves in its own package
 * (sign-in and sharing service): a plain stand-in with no network. Nobody is signed in unless a
 * test sets a token with Facebook.setAccessToken(String).
 */
package com.facebook.example;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Small UI helpers.
 */
public final class Util {

    private Util() {
    }

    /**
     * Shows an alert with the title and text.
     */
    public static void showAlert(Context context, String title, String text) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(text).create().show();
    }
}
