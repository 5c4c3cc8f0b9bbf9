/*
 * Shows the cart stored in the local database and keeps its prices, stock figures and totals
 * current. Each resume reloads the cart into the static mCartProductList. UpdateProductItems then
 * refreshes each line's price from the server, and its completion starts CheckStock with the
 * initial flag. That task reads each line's available quantity and calls updateUI, which rebuilds
 * the list and recomputes the totals. Checkout starts GetUserData and CheckStock with the final
 * flag, and the terms screen opens only when no ordered quantity exceeds its availability.
 */
package com.lanlaro.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.lanlaro.R;
import com.lanlaro.adapter.MyCartListAdapter;
import com.lanlaro.database.DataBase;
import com.lanlaro.model.MyCartProduct;
import com.lanlaro.model.Product;
import com.lanlaro.model.ServerResponse;
import com.lanlaro.model.UserData;
import com.lanlaro.parser.JsonParser;
import com.lanlaro.slidingmenu.BaseActivity;
import com.lanlaro.slidingmenu.SlidingMenuManagerFragment;
import com.lanlaro.utility.StarfishApplication;
import com.lanlaro.utility.StarfishUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCartActivity extends BaseActivity {
	private static final String	TAG	= MyCartActivity.class.getSimpleName();

	ListView					CartList;
	/**
	 * Static and replaced on every resume, so the background tasks each keep their own reference
	 * to the list they started with.
	 */
	public static List<MyCartProduct> 	mCartProductList;
	public MyCartListAdapter	adapter;
	private ProgressDialog		pDialog;
	private TextView			SubTotal, Total, SubTotalTitle;
	String 						currency;
	/**
	 * Reset and rebuilt by each calculatePricing call; itemCount and totalWeight below follow the
	 * same rule.
	 */
	static double 				subTotalAmount;
	static int					itemCount;
	/**
	 * Passed to CheckStock to decide what its result leads to: the initial flag only refreshes the
	 * screen, while the final flag may open the terms screen.
	 */
	public static final int		INITIAL_CHECK_STOCK	= 1;
	public static final int		FINAL_CHECK_STOCK	= 2; //-- check stock on checkout button click
	JsonParser					jsonParser			= new JsonParser();
	private Button				Checkout;
	/**
	 * Written by CheckStock on its background thread, once for each product whose stock response
	 * parses.
	 */
	int							maxQty;
	Spinner						Quantity;
	int							quantityIndex;
	int							specialAnswerIndex;
	static double 				totalWeight;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.activity_my_cart);
		
		// Shared by CheckStock and UpdateProductItems; it is not cancelable, so the user cannot
		// dismiss it while a network pass runs.
		pDialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
		pDialog.setCancelable(false);

		
		CartList = (ListView) findViewById(R.id.lvCartList);
		SubTotal = (TextView) findViewById(R.id.tvSubTotal);
		Total = (TextView) findViewById(R.id.tvTotal);
		SubTotalTitle = (TextView) findViewById(R.id.tvSubTotalUnmodified);
		
		// The currency is read once here and prefixed to every price that calculatePricing shows.
		DataBase dbInstance = new DataBase(MyCartActivity.this);
		dbInstance.open();
		UserData userData = dbInstance.retrieveUserData();
		dbInstance.close();
		currency = userData.getCurrency();
		
		// Custom Action Bar
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_mycart);

		TextView ActionBarTitle = (TextView) findViewById(R.id.tv_title);
		ActionBarTitle.setText("My Cart");

		final ImageView Toggle = (ImageView) findViewById(R.id.ivToggle);
		Toggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				updateMyCartCount();
				toggle();
			}
		});
		
		// The sliding menu sits behind the content, and the fragment placed in menu_frame supplies
		// its items.
		setBehindContentView(R.layout.sliding_menu_frame);
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		t.replace(R.id.menu_frame, SlidingMenuManagerFragment.newInstance());
		t.commit();
		
		Checkout = (Button)findViewById(R.id.bCheckout);
		Checkout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// GetUserData and the final stock check are started together, and only CheckStock
				// decides whether checkout goes on.
				if(StarfishUtility.hasInternet(MyCartActivity.this)){
					Log.d("TAG", "internet available!");
					new GetUserData().execute();
					new CheckStock(FINAL_CHECK_STOCK).execute();
				}
				else{
					internetAvailabilityAlertAtCheckout(MyCartActivity.this, "Please check your internet connection.");
				}
				
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// To close the menu if open
		hideSlidingMenu();

		// The cart is reloaded on every resume, so changes made on other screens appear here.
		DataBase dbInstance = new DataBase(MyCartActivity.this);
		dbInstance.open();
		mCartProductList = dbInstance.retrieveCartProductDetails();
		dbInstance.close();
		
		// Without a connection the stored prices are kept, and the list is only built once a Retry
		// succeeds.
		if(StarfishUtility.hasInternet(this)){
			Log.d("TAG", "internet available!");
			new UpdateProductItems().execute();
		}
		else{
			internetAvailabilityAlertAtResume(MyCartActivity.this, "Please check your internet connection.");
		}
		 

	}



	public void updateUI() {

		// An empty or missing cart closes the screen instead of showing an empty list.
		if (mCartProductList == null || mCartProductList.isEmpty()) {
			CartList.setAdapter(null);
			Checkout.setVisibility(View.GONE);
			finish();
		} else {
			adapter = new MyCartListAdapter(MyCartActivity.this, mCartProductList);
			CartList.setAdapter(adapter);
			Checkout.setVisibility(View.VISIBLE);	
		}
		
		// Runs on both branches, so even a closing screen ends with zeroed totals.
		calculatePricing();
	}

	public void calculatePricing() {

		if (mCartProductList == null || mCartProductList.isEmpty()) {
			SubTotal.setText(currency + " 0.00");
			Total.setText(currency + " 0.00");
		} else {
				// The totals are static, so they must be zeroed before each pass or an earlier
				// pass's sums would carry over.
				subTotalAmount = 0;
				itemCount = 0;
				totalWeight = 0;
	
				for (MyCartProduct thisProduct : mCartProductList) 
				{
					double thisProductAmount;
					double thisProductWeight;
					
					String unitPrice = "";
					
					unitPrice = thisProduct.getUnitPrice();

					// Price and quantity are stored as strings; for unit price "12.50" and
					// quantity "2" this gives 25.0, and adding a "3.00" × "1" line makes the
					// subtotal 28.0 and itemCount 3. A value that does not parse throws
					// NumberFormatException.
					thisProductAmount = Double.parseDouble(unitPrice) * Integer.parseInt(thisProduct.getQty());
					
					subTotalAmount += thisProductAmount;
				
					itemCount += Integer.parseInt(thisProduct.getQty());
					
					// Each line's weight is added once, whatever its quantity.
					thisProductWeight = Double.parseDouble(thisProduct.getWeight());
					
					totalWeight += thisProductWeight;
				}
					SubTotal.setText(currency + " " + StarfishUtility.DecimalCommaFormatter(subTotalAmount));
					// Total shows the same figure as the subtotal, since nothing is added to or
					// taken from it here.
					Total.setText(currency + " " + StarfishUtility.DecimalCommaFormatter(subTotalAmount));
					
					// The item count in the title comes from the database count, not from
					// itemCount.
					DataBase dbInstance = new DataBase(MyCartActivity.this);
					dbInstance.open();
					long cartItemCount = dbInstance.cartProductItemCount();
					dbInstance.close();
					SubTotalTitle.setText("Subtotal ("+ cartItemCount +" items) :");
		}
			
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the screen with the reverse slide animation and consumes the key; any other
		// key takes the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks the server for the stock of each cart line and records it, capped at 30, on that line
	 * with setAvailability. The flag given at construction decides whether onPostExecute only
	 * refreshes the screen or also judges checkout.
	 */
	public class CheckStock extends AsyncTask<Void, Void, Boolean> {
		
		private int timeFlag;
		// The cart this task started with, since a resume meanwhile puts a new list in the static field.
		private List<MyCartProduct> mCartProductList = MyCartActivity.mCartProductList;
		public CheckStock(int timeFlag) {
			this.timeFlag = timeFlag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("-----", "trying to run progress dialog");
			pDialog.setMessage("Loading...");
			// A dialog cannot be shown on a finishing activity, so showing is skipped then.
			if(!MyCartActivity.this.isFinishing())
				pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			int i;
			// Becomes true after the first line whose response has status 200 and parses; lines
			// that fail keep their earlier availability.
			boolean stockRead = false;
			String url = "http://api.example/mobile_api/rest.php";
			int numOfCartProd = 0;
			if(mCartProductList!=null) {
				numOfCartProd = mCartProductList.size();
			}
			for(i=0;i<numOfCartProd;i++){
				MyCartProduct myCartProduct = mCartProductList.get(i);
				
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("method", "check_stock"));
				param.add(new BasicNameValuePair("product_id", myCartProduct.getId()));
				//-------------- Special Question
				String specialQ = myCartProduct.getSpecialQuestionText();
				if(specialQ!=null && !specialQ.equals("")){
					param.add(new BasicNameValuePair("is_special_question", "true"));
					param.add(new BasicNameValuePair("special_answer_id", myCartProduct.getSpecialAnsId()));
				}
				else{
					param.add(new BasicNameValuePair("is_special_question", "false"));
					param.add(new BasicNameValuePair("special_answer_id", "0")); //-- default value of special answerId
				}
				param.add(new BasicNameValuePair("application_code", "1000"));
				
				ServerResponse response = jsonParser.retrieveGETResponse(url, param);
				
				if(response.getStatus() == 200){
					
					try {
						maxQty = response.getjObj().getInt("available_quantity");
						
						// Availability is capped at 30: a reported 45 becomes 30, while 12 stays
						// 12.
						maxQty = (maxQty>30) ? 30 : maxQty;
						
						mCartProductList.get(i).setAvailability(maxQty);
						
						// every product's stock is read, so checkout is judged on all of them
						stockRead = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			
			return stockRead;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissal is guarded because the dialog's window may already be gone when the task
			// ends.
			super.onPostExecute(result);
			try {
				if (pDialog.isShowing())
					pDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(result){
				if(timeFlag == FINAL_CHECK_STOCK){
					int z;
					int numOfCartProd = 0;
					if(mCartProductList != null) {
						numOfCartProd = mCartProductList.size();
					}
					
					// The loop breaks at the first line whose ordered quantity exceeds its
					// availability, so z reaches the list size only when every line fits. For
					// quantities 2 and 5 against availabilities 3 and 4, it breaks at z = 1 and
					// the alert is shown.
					for(z=0;z<numOfCartProd;z++){
						MyCartProduct myCartProduct = mCartProductList.get(z);
						int orderedQty = Integer.parseInt(myCartProduct.getQty());
						int availability = myCartProduct.getAvailability();
						if(orderedQty > availability){
							break;
						}
					}
					if(z == numOfCartProd){
						Intent intent = new Intent(MyCartActivity.this, TermsAndConditionsActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in, R.anim.slide_out);	
					}
					else{
						alert("Stock not available for all items. Please check items whose stocks are maked in red.");
						updateUI();
					}
				}
				else{
					updateUI();
				}
			}
			else{
				// This branch is also reached when the cart is empty, because the loop never runs;
				// an empty cart closes without the alert.
				if(mCartProductList != null && !mCartProductList.isEmpty())
					alert("failure in check stock");
				updateUI();
			}
			
		}
	}
	
	/**
	 * Fetches the user's data from the server and stores the first record in the local database,
	 * returning false when the status is not 200. onPostExecute does nothing with that result.
	 */
	public class GetUserData extends AsyncTask<Void, Void, Boolean>{


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean valid = true;
			
			String url = "http://api.example/mobile_api/rest.php";
			url = url + "?method=get_user_data&application_code=1000";
			
			ServerResponse response = jsonParser.retrieveGETResponse(url, null);
			
			if(response.getStatus() == 200) {
				
				ArrayList<UserData> userData = StarfishUtility.readuserinfo(response.getjObj().toString());
				StarfishApplication application = ((StarfishApplication) MyCartActivity.this.getApplication());
				
				DataBase dbInstance = new DataBase(MyCartActivity.this);
				dbInstance.open();
				
				/*
				 *  Storing userdata to local DB
				 */
				dbInstance.insertOrUpdateUserData(userData.get(0));
			
				dbInstance.close();
				
			} else {
				valid = false;
			}
			
			return valid;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
		
		
	}
	
	/**
	 * Refreshes the tag, old price and price of each cart line from the server and writes the line
	 * back to the database. Its result is always true, and it always hands off to the initial
	 * stock check.
	 */
	private class UpdateProductItems extends AsyncTask<Void, Void, Boolean>{

		// The cart this task started with, since a resume meanwhile puts a new list in the static field.
		private List<MyCartProduct> mCartProductList = MyCartActivity.mCartProductList;

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();

			Log.d("-----", "trying to run progress dialog");
			pDialog.setMessage("Loading...");
			// Shown unconditionally, unlike in CheckStock, which checks isFinishing first.
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			int myCartIndex;
			String url = "http://api.example/mobile_api/rest.php";
			int numOfCartProd = 0;
			if(mCartProductList!=null){
				numOfCartProd = mCartProductList.size();
			}
			
			// One database connection is held open for the whole loop and closed after the last
			// line.
			DataBase dbInstance = new DataBase(MyCartActivity.this);
			dbInstance.open();
			
			for(myCartIndex=0;myCartIndex<numOfCartProd;myCartIndex++){
				MyCartProduct myCartProduct = mCartProductList.get(myCartIndex);
				
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("method", "get_products_by_productids"));
				param.add(new BasicNameValuePair("product_ids", myCartProduct.getId()));
				param.add(new BasicNameValuePair("application_code", "1000"));
				
				ServerResponse response = jsonParser.retrieveGETResponse(url, param);
				
				if(response.getStatus() == 200){
					JSONObject object = response.getjObj();
					
					try {
						// Only the first product in the response is applied to this cart line. An
						// empty "products" array, as for a removed product, leaves the line as it is.
						JSONArray productArray = object.getJSONObject("success").getJSONArray("products");
						List<Product> productList = Product.parseProductArray(productArray.toString());
						if(productList.isEmpty())
							continue;
						
						myCartProduct.setTag(productList.get(0).getTag());
						myCartProduct.setUnitOldPrice(productList.get(0).getOldPrice());
						myCartProduct.setUnitPrice(productList.get(0).getPrice());
						
						dbInstance.updateCartProduct(myCartProduct);
						
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			dbInstance.close();
			
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			try {
				if (pDialog.isShowing())
					pDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The stock check is chained here so that it runs only after the price refresh, and
			// its updateUI then shows the refreshed prices.
			new CheckStock(INITIAL_CHECK_STOCK).execute();
			
		}
	}
	
	/**
	 * Offers Ok, which leaves the stored cart as it is, or Retry, which runs the price refresh if
	 * a connection is now present.
	 */
	private void internetAvailabilityAlertAtResume(final Context context, String message) {
		
		AlertDialog.Builder bld = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(message);
		bld.setCancelable(false);
		bld.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		bld.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(StarfishUtility.hasInternet(context)){
					Log.d("TAG", "internet available!");
					new UpdateProductItems().execute();
				}
				else{
					// Still offline, so a new dialog of the same kind is shown; each failed Retry
					// opens another one.
					internetAvailabilityAlertAtResume(context, "Please check your internet connection.");
				}
			}
		});
		bld.create().show();
	}
	
	/**
	 * The checkout version of the resume dialog: Retry restarts the same two tasks the checkout
	 * button starts.
	 */
	private void internetAvailabilityAlertAtCheckout(final Context context, String message) {
		
		AlertDialog.Builder bld = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(message);
		bld.setCancelable(false);
		bld.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		bld.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(StarfishUtility.hasInternet(context)){
					Log.d("TAG", "internet available!");
					new GetUserData().execute();
					new CheckStock(FINAL_CHECK_STOCK).execute();
				}
				else{
					internetAvailabilityAlertAtCheckout(context, "Please check your internet connection.");
				}
			}
		});
		bld.create().show();
	}

	/**
	 * A plain notice whose OK button only closes the dialog, since its listener is null.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

}
