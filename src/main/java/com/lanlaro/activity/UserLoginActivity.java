/*
 * Logs a user in with email and password. onClickLogin checks the input, shows a progress dialog
 * and, when online, runs SendLoginInfotoServer, which reads the credentials from the eMail and
 * passWord fields, posts them as JSON and reports success only for status 200 with a body that
 * parseServerResponse does not flag. Success shows a confirmation whose OK opens PSIActivity and
 * closes this screen, while failure shows an alert. Offline, a dialog offers Ok, which closes the
 * progress dialog, or Retry, which checks again. The fields must be set before the task runs.
 */
package com.lanlaro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlaro.R;
import com.lanlaro.model.Customer;
import com.lanlaro.model.ServerResponse;
import com.lanlaro.parser.JsonParser;
import com.lanlaro.slidingmenu.BaseActivity;
import com.lanlaro.util.Comman;
import com.lanlaro.utility.StarfishUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity {
	JsonParser jsonParser = new JsonParser();
	TextView textemailId;
	TextView textpassword;
	Button login;
	/**
	 * Filled by onClickLogin and read on the background thread by SendLoginInfotoServer.
	 */
	String eMail;
	String passWord;
	String errorMessage;
	String isFb;
	String phone;
	String name;
	String userId;
	String token;
	private ProgressDialog pDialog;
	Customer customer;
	Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		mContext = this;
		textemailId = (TextView)findViewById(R.id.etEmailAddress);
		textpassword = (TextView) findViewById(R.id.etPassword);
		login =  (Button) findViewById(R.id.btn_login);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				onClickLogin();
			}
		});	
	}
	public void onClickLogin()
	{	
		
		eMail = textemailId.getText().toString();
		passWord = textpassword.getText().toString();
		
		if(eMail ==null || eMail.equals("") || !Patterns.EMAIL_ADDRESS.matcher(eMail).matches())
		{
			alert("Please enter valid email address");
			}
			else if(passWord == null || passWord.equals("")){
				alert("Please provide password");
			}else{
		
			// The progress dialog is shown before the internet check, so every path after this one
			// has to close it: the confirmation, the alert or the Ok of the offline dialog.
			pDialog = Comman.createProgressDialog(this);
			pDialog.show();
			
			if (StarfishUtility.hasInternet(mContext)) {
				new SendLoginInfotoServer().execute();

			} else {
				internetAvailabilityAlertAtCheckout(mContext,"Please try again");
			}
		}
	}
	
	public class SendLoginInfotoServer extends AsyncTask<Void, Void, Boolean> {

		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected Boolean doInBackground(Void... params) {
			
			String URL = "https://api.example/mobile_api/rest.php?method=login";
			
			JSONObject custData = new JSONObject();
			try{
			custData.put("email", eMail);
			custData.put("password",passWord);		
			String postString = custData.toString();
			Log.d(">>>>>>>>", "url to req = "+ URL);
			ServerResponse response = jsonParser.retrievePostResponse(URL,postString);

			// Any status other than 200 counts as a failed login without looking at the body.
			if(response.getStatus() ==200){
				// parseServerResponse returns true for an error, so this is inverted to give the
				// task's success result.
				boolean iserror = parseServerResponse(response.getjObj().toString());
				Log.d("Inside doInbackground",Boolean.toString(iserror));
				if(!iserror){
					return true;
				}else {
					return false;
				}	
			}else{
				return false;
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// onPostExecute already runs on the UI thread, so the Runnable runs at once.
				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						Log.e("Inside postexec","name =" +name );
						showloginConfiration("You are logged in");	
					}
				});

			} else {

				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						alert("Couldn't login try again");
					}
				});
			}
		}
	}
	
	/**
	 * Returns true only when the body has an "error" key and no "succes" key. A body with neither
	 * key, or one that fails to parse, returns false and so counts as success.
	 */
	public boolean parseServerResponse(String response)
	{
		JSONObject jsonObj;
		boolean errorFlag = false;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		try {
			jsonObj = new JSONObject(response);
			if(jsonObj.has("succes"))
			{
				Log.e("Inside parser" ,jsonObj.toString());	
				errorFlag = false;
			}else if(jsonObj.has("error")){
				Log.e("Inside parser" ,jsonObj.toString());
				errorFlag = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			}
		return errorFlag;
			}
		
		@SuppressLint("NewApi")
		void alert(String mesage)
		{
			
			AlertDialog.Builder bld = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			bld.setTitle(R.string.app_name);
			bld.setMessage(mesage);
			bld.setNeutralButton("OK",null); 
			bld.create().show();	
			
			// Every path that fails validation or the login closes the progress dialog here. The
			// null check covers a validation alert shown before any dialog was created.
			if(pDialog != null && pDialog.isShowing())
				pDialog.cancel();
			
		}
		
		

	@SuppressLint("NewApi")
	void showloginConfiration(String message){
		AlertDialog.Builder bld = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(message);
		bld.setNeutralButton("OK",new DialogInterface.OnClickListener() 
		{ 
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Finishing after starting PSIActivity keeps back from returning to the login
				// form.
				Intent i = new Intent(UserLoginActivity.this,PSIActivity.class);	
				startActivity(i);
				finish();
			}
		});
		bld.create().show();	
		// pDialog is not null-checked because this is reached only from onPostExecute, after
		// onClickLogin has created it.
		if(pDialog.isShowing())
			pDialog.cancel();
	}
	
	@SuppressLint("NewApi")
	private void internetAvailabilityAlertAtCheckout(final Context c,String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(c,AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);

		bld.setMessage(message);
		// Not cancelable, so the user must pick Ok or Retry, and the progress dialog stays up
		// until they do.
		bld.setCancelable(false);

		bld.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Ok gives up and closes the progress dialog opened in onClickLogin.
				pDialog.cancel();
			}
		});

		bld.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Retry checks the connection again. While still offline it reopens this dialog
				// with a different message and leaves the progress dialog showing.
				if (StarfishUtility.hasInternet(c)) {
					Log.d("TAG", "internet available!");
					new SendLoginInfotoServer().execute();

				} else {
					internetAvailabilityAlertAtCheckout(c,"Please check your internet connection.");
				}
			}
		});

		bld.create().show();
		
	}
}
