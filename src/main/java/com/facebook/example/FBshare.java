/*
 * Wraps a Facebook client, built for the given activity, to log in with the "publish_stream"
 * permission, to open a feed dialog that shares a link with a title and description, and to upload
 * a video file from external storage to the Graph video endpoint. All three paths go through the
 * one shared mFacebook instance. postEvent sends whatever access token that client holds at the
 * time it is called, while postVideo takes its token as an argument.
 */
package com.facebook.example;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;

public class FBshare {

	// Your Facebook Application ID must be set before running this example
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Public and shared by every method here, so callers can reach the same client that authorize
	 * stores its session in.
	 */
	public Facebook mFacebook;
	public static Boolean videoPost = false;
	private String[] mPermissions;
	public int status = 0;
	private Context context;
	private Activity activity;

	/**
	 * The activity is kept twice: as an Activity for authorize and as a Context for the feed
	 * dialog.
	 */
	public FBshare(Activity activity) {
		if (APP_ID == null) {
			Util.showAlert(context, "Warning", "Facebook Applicaton ID must be " + "specified before running this example: see Example.java");

		}

		this.activity = activity;
		context = activity;
		mFacebook = new Facebook(activity, APP_ID);
		mPermissions = new String[] { "publish_stream" };

	}

	/**
	 * Behaves the same as login: it starts authorization with the same permission list and
	 * listener.
	 */
	public void shareEvent(Facebook.DialogListener listner) {

		mFacebook.authorize(activity, mPermissions, listner);

	}

	/**
	 * A null or empty url falls back to a fixed link. A description longer than 1000 characters is
	 * cut, so 1500 characters keep indices 0 to 999. A null description throws at length().
	 */
	public void postEvent(String description, String title, String url, Facebook.DialogListener listner) {

		Bundle params = new Bundle();
		Log.e("POsting url ", String.valueOf(url));
		if (url == null || url.equals("")) {
			params.putString("link", "http://www.google.com");
		} else {
			params.putString("link", url);
		}

		params.putString("name", title);
		params.putString("caption", " ");
		if (description.length() > 1000) {
			description = description.substring(0, 1000);
		}
		params.putString("description", description);
		params.putString("access_token", mFacebook.getAccessToken());

		mFacebook.dialog(context, "feed", params, listner);

	}

	public void login(Facebook.DialogListener listner) {
		mFacebook.authorize(activity, mPermissions, listner);
	}

	/**
	 * Returns false if reading the file throws, before any request is sent. Otherwise it returns
	 * true only when the response is non-null and contains no "error" substring anywhere.
	 */
	public boolean postVideo(String accessToken) {
		Bundle aparams = new Bundle();
		aparams.putString("title", "Uploaded using VoiceClip");
		aparams.putString("description", "Uploaded using VoiceClip. Visit www.voiceclip.example to download the app and start sending instant voice and video messages to friends and family");
		try {
			File vf = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRecord/temporary/" + "android.3gpp");
			FileInputStream fis = new FileInputStream(vf);
			// The buffer is sized from the file length cast to int and filled by a single read
			// call.
			byte vdioData[] = new byte[(int) vf.length()];
			try { fis.read(vdioData); } finally { fis.close(); }
			aparams.putByteArray("", vdioData);
			aparams.putString("access_token", accessToken);
			aparams.putString("message", "Video Message");
		} catch (Exception e) {
			return false;
		}
		try {

			String result = mFacebook.request("https://graph-video.facebook.com/me/videos", aparams, "POST");

			if (result != null && !result.contains("error"))

				return true;
			else
				return false;
		} catch (MalformedURLException e) {
			return false;
		} catch (IOException e) {
			return false;

		} catch (Exception e) {
			return false;
		}
	}
}
