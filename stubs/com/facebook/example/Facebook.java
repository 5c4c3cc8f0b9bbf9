/*
 * Stand-in for the old Facebook Android SDK types that FBshare resolves in its own package
 * (sign-in and sharing service): a plain stand-in with no network. Nobody is signed in unless a
 * test sets a token with Facebook.setAccessToken(String).
 */
package com.facebook.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

/**
 * Sign-in, dialogs and graph requests for one app id. Signed in means a token is set.
 */
public class Facebook {

    private static final String[] SHOWN_PARAMS = { "name", "caption", "description", "link" };

    private String accessToken;

    /**
     * The app id is not needed: there is no server to send it to.
     */
    public Facebook(Activity activity, String appId) {
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Test hook, the only way to sign in.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Reports the sign-in at once: onComplete with "access_token" when a token is set, otherwise
     * onCancel (there is no login screen).
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        if (accessToken == null) {
            listener.onCancel();
            return;
        }
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    /**
     * Shows a dialog for the action with the parameters' name, caption, description and link,
     * and Share and Cancel buttons. Share completes with a new "post_id" when signed in (a token
     * in the parameters or set on this object) and reports an error otherwise; Cancel or Back
     * reports onCancel.
     */
    public void dialog(Context context, String action, final Bundle params, final DialogListener listener) {
        StringBuilder text = new StringBuilder();
        for (String key : SHOWN_PARAMS) {
            String value = params.getString(key);
            if (value != null) {
                text.append(key).append(": ").append(value).append('\n');
            }
        }
        new AlertDialog.Builder(context)
                .setTitle(action)
                .setMessage(text.toString().trim())
                .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (tokenFor(params) == null) {
                            listener.onError(new IllegalStateException("Not signed in"));
                            return;
                        }
                        Bundle values = new Bundle();
                        values.putString("post_id", UUID.randomUUID().toString());
                        listener.onComplete(values);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .create().show();
    }

    /**
     * Answers a graph request without any network: with a token (in the parameters or set on
     * this object) the JSON of a new object id, {"id":"..."}; without one a JSON error.
     *
     * @throws MalformedURLException never thrown by the stand-in; kept for the callers
     * @throws IOException never thrown by the stand-in; kept for the callers
     */
    public String request(String graphPath, Bundle params, String httpMethod) throws MalformedURLException,
            IOException {
        if (tokenFor(params) == null) {
            return "{\"error\":{\"message\":\"An access token is required\"}}";
        }
        return "{\"id\":\"" + UUID.randomUUID() + "\"}";
    }

    private String tokenFor(Bundle params) {
        String token = params.getString("access_token");
        return token != null ? token : accessToken;
    }

    /**
     * Told how a sign-in or dialog ended.
     */
    public interface DialogListener {

        void onComplete(Bundle values);

        void onError(Exception e);

        void onCancel();
    }
}
