/*
 * Builds shared dialogs. createProgressDialog returns a configured spinner that is not yet shown.
 * reviewTweet puts the text, followed by the image link after a space, into an editable field. On
 * Tweet it reads the stored access token and, if one is present, posts the edited text on a new
 * thread through postTweet. The outcome is then reported with a toast on the UI thread.
 */
package com.lanlaro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.zallavia.fancy.newTwitter.TwitterSession;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Common dialogs: the loading spinner and the tweet review before sharing on Twitter.
 */
public class Comman {

    private static final String TAG = Comman.class.getSimpleName();

    private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * A "Loading..." spinner that the back key does not dismiss; the caller shows and cancels it.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Lets the user edit the tweet (the text plus the image link, when there is one) and posts it
     * with the access token TwitterSession holds. Without a stored token nothing is posted and
     * the user is told to log in to Twitter.
     */
    public static void reviewTweet(final Activity activity, String imageUrl, String text) {
        String tweet = text;
        // A null or empty link leaves the text unchanged; text "Sale" with link L becomes "Sale
        // L".
        if (imageUrl != null && imageUrl.length() > 0) {
            tweet = tweet + " " + imageUrl;
        }

        final EditText input = new EditText(activity);
        input.setText(tweet);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Review your tweet");
        builder.setView(input);
        builder.setPositiveButton("Tweet", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The token is read when Tweet is pressed, not when the dialog is built, so a
                // login finished while the dialog was open still counts.
                final AccessToken accessToken = new TwitterSession(activity).getAccessToken();
                if (accessToken == null) {
                    Toast.makeText(activity, "Please log in to Twitter first", Toast.LENGTH_LONG).show();
                    return;
                }
                // The text is read here on the UI thread, before the worker starts, because the
                // EditText must only be touched from the UI thread.
                final String status = input.getText().toString();
                // Posting is network I/O, which Android refuses on the UI thread.
                new Thread() {
                    public void run() {
                        boolean posted = postTweet(accessToken, status);
                        final String message = posted ? "Tweet posted" : "Could not post the tweet";
                        // A Toast must be shown from the UI thread, so the worker hands the
                        // message back through runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }.start();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private static boolean postTweet(AccessToken accessToken, String status) {
        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
        cb.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);
        // A new Twitter instance is built for each post from the app's consumer key and secret
        // plus the user's access token.
        Twitter twitter = new TwitterFactory(cb.build()).getInstance(accessToken);
        try {
            twitter.updateStatus(status);
            return true;
        } catch (TwitterException e) {
            Log.e(TAG, "tweet failed: " + e.getMessage());
            return false;
        }
    }
}
