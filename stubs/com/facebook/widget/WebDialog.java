/*
 * Stand-in for the Facebook Android SDK 3.x (sign-in and sharing service): a plain stand-in.
 * Nobody is ever signed in on its own; a session opens only when a test calls
 * Session.openForTest(String). Nothing is sent anywhere.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

/**
 * The feed dialog: it shows the post's name, caption, description, link and picture (those the
 * parameters hold) with Share and Cancel buttons (android.R.id.button1 and button2).
 * <ul>
 * <li>Share, with the session opened, completes with a Bundle holding "post_id" (a new id).</li>
 * <li>Share without an opened session completes with a FacebookException.</li>
 * <li>Cancel, or closing the dialog with Back, completes with a
 * FacebookOperationCanceledException.</li>
 * </ul>
 * Nothing is posted anywhere.
 */
public class WebDialog extends AlertDialog {

    private static final String[] SHOWN_PARAMS = { "name", "caption", "description", "link", "picture" };

    WebDialog(Context context, final Session session, Bundle params, final OnCompleteListener listener) {
        super(context);
        setTitle("Share a post");

        StringBuilder text = new StringBuilder();
        for (String key : SHOWN_PARAMS) {
            String value = params.getString(key);
            if (value != null) {
                text.append(key).append(": ").append(value).append('\n');
            }
        }
        setMessage(text.toString().trim());

        setButton(BUTTON_POSITIVE, "Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (session != null && session.isOpened()) {
                    Bundle values = new Bundle();
                    values.putString("post_id", UUID.randomUUID().toString());
                    listener.onComplete(values, null);
                } else {
                    listener.onComplete(null, new FacebookException("The session is not open"));
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onComplete(null, new FacebookOperationCanceledException());
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onComplete(null, new FacebookOperationCanceledException());
            }
        });
    }

    /**
     * Told once how the dialog ended: values (with "post_id") and a null error when the post was
     * shared, otherwise null values and the error.
     */
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    /**
     * Builds a feed dialog for a session and the post's parameters.
     */
    public static class FeedDialogBuilder {

        private final Context context;
        private final Session session;
        private final Bundle params;
        private OnCompleteListener listener;

        /**
         * Unlike the SDK, whose builder throws FacebookException for a session that is not open,
         * this stub accepts any session, even null. It reports the error only when Share is
         * pressed.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.session = session;
            this.params = params;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, params, listener);
        }
    }
}
