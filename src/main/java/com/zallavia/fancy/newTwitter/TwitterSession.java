package com.zallavia.fancy.newTwitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

/**
 * Keeps the access token, its secret and the user name in a private preferences file, so a login
 * outlives the process.
 */
public class TwitterSession {
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor editor;

	private static final String SHARED = "Twitter_Preferences";
	private static final String TWEET_AUTH_KEY = "auth_key";
	private static final String TWEET_AUTH_SECRET_KEY = "auth_secret_key";
	private static final String TWEET_USER_NAME = "user_name";

	public TwitterSession(Context context) {
		sharedPref = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
		editor = sharedPref.edit();
	}

	/**
	 * Store the access token to local file.
	 * 
	 * @param accessToken
	 *            A valuable access token requested from twitter server
	 * @param username
	 *            The user name stored with the token
	 */
	public void storeAccessToken(AccessToken accessToken, String username) {
		
		// A fresh editor per write, so values put by an earlier call are never committed here by
		// accident.
		editor = sharedPref.edit();
		editor.putString(TWEET_AUTH_KEY, accessToken.getToken());
		editor.putString(TWEET_AUTH_SECRET_KEY, accessToken.getTokenSecret());
		editor.putString(TWEET_USER_NAME, username);
		editor.commit();
	}

	/**
	 * Reset access token and user name.
	 */
	public void resetAccessToken() {
		editor = sharedPref.edit();
		// Writing null removes the key, so getAccessToken returns null afterwards.
		editor.putString(TWEET_AUTH_KEY, null);
		editor.putString(TWEET_AUTH_SECRET_KEY, null);
		editor.putString(TWEET_USER_NAME, null);
		editor.commit();
	}

	/**
	 * @return The user name
	 */
	public String getUsername() {
		// Empty string, not null, when no user name is stored.
		return sharedPref.getString(TWEET_USER_NAME, "");
	}

	/**
	 * @return The access token
	 */
	public AccessToken getAccessToken() {
		String token = sharedPref.getString(TWEET_AUTH_KEY, null);
		String tokenSecret = sharedPref.getString(TWEET_AUTH_SECRET_KEY, null);

		// Both parts are needed; a token without its secret yields no AccessToken.
		if (token != null && tokenSecret != null)
			return new AccessToken(token, tokenSecret);
		else
			return null;
	}
}
