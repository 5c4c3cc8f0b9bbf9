/*
 * Registers a new customer from name, phone, email and password. onClickSignUp trims each field
 * and checks them in that order, showing the first failure as an alert. It then shows a
 * non-cancelable progress dialog and, when online, runs SendCustomerRegistrationInfotoServer,
 * which posts the fields as JSON. The task succeeds only for status 200 with a body holding a
 * "succes" key. Success shows a confirmation whose OK opens UserLoginActivity and closes this
 * screen. Offline, a dialog offers Ok or Retry, as on the login screen. The four String fields
 * carry the input to the background task, so they are set before it starts.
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
import android.widget.EditText;

import com.lanlaro.R;
import com.lanlaro.model.Customer;
import com.lanlaro.model.ServerResponse;
import com.lanlaro.parser.JsonParser;
import com.lanlaro.slidingmenu.BaseActivity;
import com.lanlaro.util.Comman;
import com.lanlaro.utility.StarfishUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistrationActivity extends BaseActivity {
	EditText name;
	EditText emailId; 
	EditText passWord; 
	EditText phoneNumber;
	String errorMessage; 
	String userId;
	String isFb;
	Button register;
	JsonParser jsonParser = new JsonParser();
	Customer customer;
	/**
	 * Trimmed copies of the form input, set by onClickSignUp and read by the background task.
	 */
	String phone;
	String email;
	String fullName;
	String password;
	private ProgressDialog pDialog;
	Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration);
		mContext = this;

		name = (EditText)findViewById(R.id.etFullName);
		emailId = (EditText)findViewById(R.id.etEmailAddress);
		phoneNumber = (EditText)findViewById(R.id.etPhoneNumber);
		passWord = (EditText)findViewById(R.id.etPassword);
		register =  (Button) findViewById(R.id.btn_register);

		register.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) 
			{
				onClickSignUp();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	protected void onClickSignUp()
	{
		// After trim() these are never null, so the null checks below cannot fail, and an empty
		// string is what marks a blank field.
		fullName = name.getText().toString().trim();
		phone = phoneNumber.getText().toString().trim();
		email = emailId.getText().toString().trim();
		password = passWord.getText().toString().trim();
		
		if(fullName !=null && !fullName.equals("")){
			// An empty phone fails every pattern in validatePhoneNumber, so it gets the same alert
			// as a badly formatted one.
			if(phone!= null && validatePhoneNumber(phone)){
				
				if((email == null || email.equals("") || !Patterns.EMAIL_ADDRESS.matcher(email).matches())){
					alert("Please enter valid email address");
				}else if(password == null || password.equals("")){
					alert("Please provide password");
				}else{
					pDialog = Comman.createProgressDialog(this);
					// Not cancelable, so it closes only through onPostExecute or the Ok of the
					// offline dialog.
					pDialog.setCancelable(false);
					pDialog.show();

					if (StarfishUtility.hasInternet(mContext)) {
						new SendCustomerRegistrationInfotoServer().execute();
					} else {
						internetAvailabilityAlertAtCheckout(mContext,"please check your internet connection");
					}
				}
			}
			else {
				alert("Please insert phone number.");
			}
		}else{
			alert("Please insert full name.");
		}
	
	}
	public class SendCustomerRegistrationInfotoServer extends AsyncTask<Void, Void, Boolean> {

		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected Boolean doInBackground(Void... params) {
			
			// Same host as the login endpoint, with method=registration.
			String URL = "https://api.example/mobile_api/rest.php?method=registration";
			JSONObject custData = new JSONObject();
			try{
			custData.put("name", fullName);
			custData.put("phone", phone);
			custData.put("email",email);
			custData.put("password",password);
			
			String postString = custData.toString();
			Log.d(">>>>>>>>", "url to req = "+ URL);
			ServerResponse response = jsonParser.retrievePostResponse(URL,postString);

			// Any status other than 200 is treated as a failed registration.
			if(response.getStatus() ==200){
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
				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						// The confirmation is shown first and the progress dialog is then
						// cancelled. On the failure path, alert here does not close the progress
						// dialog, so this Runnable does it.
						showSignupConfirmation("Congrats you have been registered!Please check email to activate your account ");
						if(pDialog.isShowing())
						pDialog.cancel();
					}
				});
			} else {
				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						alert("Error in Registration.Try again");
						if(pDialog.isShowing())
							pDialog.cancel();
					}
				});
			}
		}
	}
	
	@SuppressLint("NewApi")
	void showSignupConfirmation(String message){
		AlertDialog.Builder bld = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(message);
		bld.setNeutralButton("OK",new DialogInterface.OnClickListener() 
		{ 
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// OK moves to the login screen and finishes so back does not return to the filled
				// form.
				Intent i = new Intent(UserRegistrationActivity.this,UserLoginActivity.class);	
				startActivity(i);
				finish();
			}
		});
		bld.create().show();	
		
	}
	/**
	 * Unlike the login screen's alert, this one leaves the progress dialog alone, so callers that
	 * have one open must cancel it themselves.
	 */
	@SuppressLint("NewApi")
	void alert(String msg)
	{

		AlertDialog.Builder bld = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(msg);
		bld.setNeutralButton("OK", null);
		bld.create().show();	
		}
	
	@SuppressLint("NewApi")
	private void internetAvailabilityAlertAtCheckout(final Context c,String message) {
		
		AlertDialog.Builder bld = new AlertDialog.Builder(c,AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);

		bld.setMessage(message);
		// Not cancelable, so the user must choose Ok, which closes the progress dialog, or Retry.
		bld.setCancelable(false);

		bld.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				pDialog.cancel();
			}
		});

		bld.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// While still offline, Retry reopens this dialog with a new message and keeps the
				// progress dialog up.
				if (StarfishUtility.hasInternet(c)) {
					Log.d("TAG", "internet available!");
					new SendCustomerRegistrationInfotoServer().execute();

				} else {
					internetAvailabilityAlertAtCheckout(c,"Please check your internet connection.");
				}
			}
		});

		bld.create().show();

	}
	
/**
 * Stricter than the login parser: any body without a "succes" key is an error, including an empty
 * object. Only a body that fails to parse returns false.
 */
public boolean parseServerResponse(String response)  
    {
		JSONObject jsonObj;
		boolean errorFlag = false;
		try {
			jsonObj = new JSONObject(response);
			if(jsonObj.has("succes"))
			{
				Log.e("Inside parser" ,jsonObj.toString());
				Log.e("Inside parser userid=", String.valueOf(userId));
				errorFlag= false;
				
			}else{
				Log.e("Inside parser" ,jsonObj.toString());
				errorFlag= true;
				}
		} catch (JSONException e) {
			e.printStackTrace();
			}
		return errorFlag;
			}
	/**
	 * Accepts five plain formats, for example "5551234567", "15551234567", "555 123-4567",
	 * "555-123-4567 ext1234" and "(555)-123-4567". "(555) 123-4567" and "+15551234567" match none
	 * of them and return false.
	 */
	private static boolean validatePhoneNumber(String phoneNo) {	
		//validate phone numbers of format "1234567890" 
		if (phoneNo.matches("\\d{10}")) return true;
		//validate phone numbers of 11 digits
		else if(phoneNo.matches("\\d{11}")) return true;
		//validating phone number with - or spaces
		else if(phoneNo.matches("\\d{3}[-\\s]\\d{3}[-\\s]\\d{4}")) return true;
		//validating phone number with extension length from 3 to 5
		else if(phoneNo.matches("\\d{3}-\\d{3}-\\d{4}\\s(x|(ext))\\d{3,5}")) return true;
		//validating phone number where area code is in braces ()
		else if(phoneNo.matches("\\(\\d{3}\\)-\\d{3}-\\d{4}")) return true;
		//return false if nothing matches the input
		else return false;		
	}

}
