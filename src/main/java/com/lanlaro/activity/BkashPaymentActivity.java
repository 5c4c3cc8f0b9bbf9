/*
 * Takes the customer through paying by bKash and then places the order on the server. onCreate
 * reads the order totals, payment method, comment and Customer from the launching Intent, and
 * shows the merchant wallet number from the locally stored user data. The phone button dials the
 * bKash USSD code and sets tappingFlag. onResume runs again when the user comes back from the
 * dialer, and it uses that flag to decide what Send does. SendOrderToServer builds one JSON order
 * from the totals, the customer and every item in MyCartActivity's cart list, then posts it. On
 * success it clears the local cart, saves a new customer and shows a dialog that leads back to the
 * product screen.
 */
package com.lanlaro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaro.R;
import com.lanlaro.database.DataBase;
import com.lanlaro.logger.Logger;
import com.lanlaro.model.Customer;
import com.lanlaro.model.MyCartProduct;
import com.lanlaro.model.ServerResponse;
import com.lanlaro.model.UserData;
import com.lanlaro.parser.JsonParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BkashPaymentActivity extends Activity {

	Context mContext;
	EditText transId;
	ImageButton phone;
	Button send;
	String transactionId;
	UserData userData;
	TextView message;
	
	//Delivery Charge, Sub Total, Total Amount
	double deliveryCharge, subTotalAmount, totalCharge;
	String chosenPaymentMethodId;
	Customer customer;
	String remark;
	
	JsonParser jsonParser = new JsonParser();
	/**
	 * Stays false until onClickPhone has started the dialer. Only onResume reads it, so the Send
	 * behaviour changes at the next resume, which comes when the user returns from the dialer.
	 */
	boolean tappingFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bkash);
		mContext = this;
		
		// The database is opened only for this one read. userData is needed below for the merchant
		// wallet number.
		DataBase dbInstance = new DataBase(this);
		dbInstance.open();
		userData = dbInstance.retrieveUserData();
		dbInstance.close();
		
		message = (TextView) findViewById(R.id.tvWalletInfo);
		transId = (EditText) findViewById(R.id.etTransaction);
		phone = (ImageButton) findViewById(R.id.ivPhone);
		send = (Button) findViewById(R.id.btnSend);
		
		Intent i = getIntent();
		if (i != null){
			// These keys must match the ones the launching screen puts in the Intent. An absent
			// number comes back as 0.0 and an absent string as null.
			totalCharge = i.getExtras().getDouble("amount_paid");
			deliveryCharge = i.getExtras().getDouble("delivery_charge");
			subTotalAmount = i.getExtras().getDouble("sub_total");
			chosenPaymentMethodId = i.getExtras().getString("method_id");
			remark = i.getExtras().getString("comment");
			customer = (Customer) i.getSerializableExtra("Customer");
			
			message.setText("2.Follow steps there and pay to bKash number: " + userData.getMerchantbKashWallet());
		}
		
		phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickPhone();
			}
		});
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Until the dialer has been used, Send only reminds the user, so an order cannot be posted
		// without first passing through the bKash step.
		if (!tappingFlag){
			send.setClickable(false);
			send.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Before the dialer has been launched the tap only reminds the user.
					if (isEmpty(transId))
						alert("Please dial bkash and type transaction id first");
				}
			});
			
		}else {
			
			// The transaction id is read when Send is tapped, so text typed after returning
			// from the dialer is the one sent.
			send.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!isEmpty(transId)){
						transactionId = transId.getText().toString();
						new SendOrderToServer().execute();
					}
					else
						Toast.makeText(mContext, "Please enter Transaction Id", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		
	}
	
	
	@SuppressLint("NewApi")
	void alert(String message){
		AlertDialog.Builder bld = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		
	    bld.setTitle(R.string.app_name);
	    bld.setMessage(message);
	    bld.setNeutralButton("Ok", null);
	    bld.create().show();
	    
	}
	
	/**
	 * Trims before measuring, so text made only of spaces counts as empty.
	 */
	private boolean isEmpty(EditText etText) {
	    if (etText.getText().toString().trim().length() > 0)
	        return false;
	    else
	        return true;
	}
	
	
	public void onClickPhone() {
		
		// The '#' is encoded to %23 because an unencoded '#' in a tel: URI would start a fragment
		// and be dropped from the dialled number.
		String ussdCode = "*247" + Uri.encode("#");
	    Intent callIntent = new Intent(Intent.ACTION_CALL);
	    callIntent.setData(Uri.parse("tel:" + ussdCode));
	    startActivity(callIntent);
	    
	    // The flag is set after the dialer starts so that the onResume that runs on return
	    // installs the Send listener that posts the order.
	    tappingFlag = true;
	}

	
	/**
	 * Runs the network post off the UI thread. The execute() arguments are unused, and the Boolean
	 * result reaches onPostExecute on the UI thread.
	 */
	public class SendOrderToServer extends AsyncTask<Long, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Long... params) {
			
			// Total Charge
			double amountPaid = totalCharge;
			
			// Delivery Charge, Sub Total
			double deilveryCharge = deliveryCharge;
			double subTotal = subTotalAmount;

			try {
				JSONObject orderData = new JSONObject();
				orderData.put("amount_paid", amountPaid);
				orderData.put("payment_method", chosenPaymentMethodId);
				orderData.put("delivery_charges", deilveryCharge);
				orderData.put("sub_total", subTotal);
				orderData.put("transaction_id", transactionId);
				orderData.put("remark", remark);

				JSONObject custData = new JSONObject();
				custData.put("customer_name", customer.getName());
				custData.put("customer_phone", customer.getPhone());
				custData.put("customer_email", customer.getEmail());
				custData.put("formatted_address", customer.getFormattedAddress());
				custData.put("branch_id", customer.getBranchId());
				custData.put("delivery_method", customer.getDeliveryMethod());
				orderData.put("customer",  custData);
				
				
				JSONArray optionsArray = new JSONArray();
				// Each item's zero-based position in the cart. For example, three items get record
				// ids 0, 1 and 2.
				int recId = 0;
				
				// This is the static list held by MyCartActivity, so it must already hold the cart
				// when Send is tapped.
				List<MyCartProduct> mCartProductList = MyCartActivity.mCartProductList;

				for (MyCartProduct product : mCartProductList) {
					
					JSONObject thisProd = new JSONObject();
					// Id and quantity are stored as strings and parsed to long. A non-numeric
					// value throws NumberFormatException, which the JSONException handler below
					// does not catch.
					thisProd.put("product_id", Long.parseLong(product.getId()));
					thisProd.put("quantity", Long.parseLong(product.getQty()));
					thisProd.put("record_id", recId);
					
					JSONObject sqObject = new JSONObject();
					// A product counts as having a special question only when its question text is
					// non-null and non-empty. Only then is its answer id parsed. Otherwise 0 is
					// sent, so a product with empty text gets false and 0.
					sqObject.put("is_special_question", (product.getSpecialQuestionText() != null && !product.getSpecialQuestionText().equals("")));
					sqObject.put("special_answer_id", (product.getSpecialQuestionText() != null && !product.getSpecialQuestionText().equals("")) 
							? Long.parseLong(product.getSpecialAnsId()): 0);
					thisProd.put("special_question", sqObject);
					
					optionsArray.put(thisProd);
					recId++;
				}

				orderData.put("options", optionsArray);

				
				String postThisString = orderData.toString();
				
				Log.d(">>>>>>>><<<<<", "postThisString = " + postThisString);
				String url1 = "https://shop.example/mobile_api/rest.php?method=add_order_3&application_code=1000";

				Log.d(">>>>>>>>", "url to req = " + url1);
				ServerResponse response = jsonParser.retrievePostResponse(url1, postThisString);

				// Only HTTP 200 counts as success; any other status or a JSON error returns false
				// and onPostExecute tells the user.
				if (response.getStatus() == 200) {
					
					Logger.logger("SUCCESS SUCCESS SUCCESS");
					return true;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// After a successful post the local cart is emptied. The customer is inserted only if
			// not already stored, so repeat orders from the same customer add no duplicate rows.
			if (result) {

				DataBase dbInstance = new DataBase(BkashPaymentActivity.this);
				dbInstance.open();
				
				dbInstance.deleteAllCartItem();
				if (!dbInstance.isThisCustomerExists(customer))
					dbInstance.insertCustomer(customer);

				dbInstance.close();
				
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showDialogOrderReceived();
					}
				});

			}
			else
				alert("Order could not be placed. Please try again.");

		}

	}
	
	private void showDialogOrderReceived() {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle("Order Received!");
		bld.setMessage("Order is taken. Please check email.");
		// The dialog cannot be cancelled, so the only way out is OK, which leaves this screen.
		bld.setCancelable(false);
		bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				
				Intent catIntent = new Intent(BkashPaymentActivity.this, ProductActivity.class);
				catIntent.putExtra("parent_category_id", "0");
				catIntent.putExtra("parent_category_title", "Catalogue");
				// If a ProductActivity is already in the back stack, the activities above it are
				// cleared, so the payment screens are not left behind it.
				catIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(catIntent);
				
				finish();
				overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);

				dialog.dismiss();

			}
		});
		bld.create().show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}

}
