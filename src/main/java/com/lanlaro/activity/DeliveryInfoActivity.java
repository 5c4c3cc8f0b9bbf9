/*
 * Collects delivery details and a payment method for the cart, shows the subtotal, delivery charge
 * and total, and places the order. On Proceed the form is checked, a Customer is built and stored
 * in the local database if it is new, and food shops then go through an opening-hours check. That
 * check either warns the user, with an option to set a wake-up reminder, or continues. Continuing
 * runs CheckStock, which asks the server for each cart line's available quantity; if every line is
 * covered, either a separate payment activity starts or SendOrderToServer posts the order as JSON
 * and clears the local cart on success. The cart list and subtotal are read from static fields of
 * MyCartActivity, and the payment id, remark, customer and totals are fields shared by the click
 * handler and both tasks.
 */
package com.lanlaro.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.lanlaro.R;
import com.lanlaro.ReminderAlarm;
import com.lanlaro.adapter.NothingSelectedSpinnerAdapter;
import com.lanlaro.database.DataBase;
import com.lanlaro.logger.Logger;
import com.lanlaro.model.Customer;
import com.lanlaro.model.MyCartProduct;
import com.lanlaro.model.ServerResponse;
import com.lanlaro.model.UserData;
import com.lanlaro.model.UserPaymentMethod;
import com.lanlaro.parser.JsonParser;
import com.lanlaro.slidingmenu.BaseActivity;
import com.lanlaro.slidingmenu.SlidingMenuManagerFragment;
import com.lanlaro.utility.Constant;
import com.lanlaro.utility.StarfishApplication;
import com.lanlaro.utility.StarfishUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment id, remark and customer are set only in the Proceed handler and are read later by
 * CheckStock and SendOrderToServer, so those tasks depend on a Proceed that passed every check.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DeliveryInfoActivity extends BaseActivity 
{
	Context mContext; 
	
	Button Proceed;
	
	EditText FullName;
	EditText Phone;
	EditText Email;
	EditText StreetAddress;
	EditText Remark;
	
	Spinner pMethodSpinner ;
	
	private TextView SubTotal;
	private TextView ShippingCharge;
	private TextView Total;
	private TextView SubTotalTitle;
	
	/**
	 * Both are set once in onCreate: the delivery price comes from user data, and totalCharge is
	 * the cart subtotal plus that price, so 450.0 plus 50.0 gives 550.0.
	 */
	double delivaryCharge = 0;
	double totalCharge = 0;
	
	UserData userData;
	List<UserPaymentMethod> userPaymentMethodList;
	JsonParser jsonParser = new JsonParser();
	ArrayList<String> paymentList = new ArrayList<String>();
	
	/**
	 * Server id of the payment method picked in the spinner; it stays empty until Proceed passes
	 * validation.
	 */
	public String chosenPaymentMethodId = "";
	
	/**
	 * Static so other screens can read it; it is replaced on each Proceed that passes validation.
	 */
	public static Customer customer;
	
	String EMPTY_STRING = "";
	String currency;
	
	String openingTime;
	String closingTime;
	
	Time toDay;
	Time shopOpenTime;
	Time shopCloseTime;
	Time reminderTime;
	/**
	 * Negative when the closing time falls earlier in the day than the opening time.
	 */
	int compareResult;
	String isFood;
	StarfishApplication appInstance;
	
	/**
	 * Used as the PendingIntent request code and as an intent extra, so reminders with different
	 * values get separate PendingIntents, while an equal value reuses the earlier one.
	 */
	public static int notificationCount = 123;
	
	/**
	 * Not cancelable; CheckStock shows it before the stock requests and dismisses it once they
	 * finish.
	 */
	private ProgressDialog pDialog;
	String remark;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.activity_delivery_info);
		mContext = this;
		// show custom view in the action bar
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_mycart);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("My Cart");
		 pDialog = new ProgressDialog(this,ProgressDialog.THEME_TRADITIONAL);
		 pDialog.setCancelable(false);
		
		ImageView Toggle = (ImageView) findViewById(R.id.ivToggle);
		Toggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		
		setBehindContentView(R.layout.sliding_menu_frame);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.menu_frame,SlidingMenuManagerFragment.newInstance()).commit();
		
		pMethodSpinner = (Spinner)findViewById(R.id.sppayment);
		
		SubTotal = (TextView)findViewById(R.id.tvSubTotal);
		ShippingCharge = (TextView)findViewById(R.id.tvShippingCharge);
		Total = (TextView)findViewById(R.id.tvTotal);
		SubTotalTitle = (TextView)findViewById(R.id.tvSubTotalUnmodified);
		
		FullName = (EditText)findViewById(R.id.etFullName);
		Phone = (EditText)findViewById(R.id.etPhoneNumber);
		Email = (EditText)findViewById(R.id.etEmailAddress);
		StreetAddress = (EditText)findViewById(R.id.etStreetAddress);
		Remark=(EditText)findViewById(R.id.etRemark);
		appInstance = (StarfishApplication)getApplication();
		// User data supplies the payment methods, currency, delivery price, shop hours and
		// food-shop flag, so it has to be loaded before setSpinner and the totals below.
		DataBase dbInstance = new DataBase(this);
		dbInstance.open();
		userData =  dbInstance.retrieveUserData();
		dbInstance.close();
		userPaymentMethodList = userData.getUserPaymentMethodList();
		
		setSpinner();
		
		currency = userData.getCurrency();
		
		//Delivary charge
		delivaryCharge = Double.valueOf(userData.getDeliveryPrice());
		
		//subtotal charge
		SubTotal.setText(currency + " " + StarfishUtility.DecimalCommaFormatter(MyCartActivity.subTotalAmount));
		
		//Delivary charge
		ShippingCharge.setText(StarfishUtility.DecimalCommaFormatter(delivaryCharge));
		
		//total charge
		totalCharge = MyCartActivity.subTotalAmount + delivaryCharge;
		
		Total.setText(currency + " " + StarfishUtility.DecimalCommaFormatter(totalCharge));

		dbInstance.open();
		long cartItemCount = dbInstance.cartProductItemCount();
		dbInstance.close();
		
		SubTotalTitle.setText("Subtotal (" + cartItemCount + " items) :");
		
		Proceed = (Button)findViewById(R.id.bProceed);
		Proceed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Each field is trimmed, so input made only of spaces counts as empty.
				String fName = FullName.getText().toString().trim();
				String fPhone = Phone.getText().toString().trim();
				String fEmail = Email.getText().toString().trim();
				String fAddress = StreetAddress.getText().toString().trim();
				
				
				// Position 0 is the placeholder row, so real methods start at position 1 and map
				// to list index position minus one.
				int selectedItemId = pMethodSpinner.getSelectedItemPosition();
				remark=Remark.getText().toString().trim();
				// The checks run in order and report only the first field that fails.
				if(fName == null || fName.equals(""))
				{
					alert("Please insert full name.");
				}
				else if(fPhone == null || !validatePhoneNumber(fPhone))
				{
					alert("Please insert phone number.");
				}
				else if(fEmail == null || fEmail.equals("") || !Patterns.EMAIL_ADDRESS.matcher(fEmail).matches())
				{
					alert("Please enter valid email address");
				}
				else if(fAddress == null || fAddress.equals(""))
				{
					alert("Please insert street address.");
				}
				else
				{
					if(selectedItemId == 0)
					{
						alert("Please select any payment method");
					}
					else
					{
						// For example, picking spinner position 2 takes element 1 of
						// userPaymentMethodList.
						chosenPaymentMethodId = userPaymentMethodList.get(selectedItemId - 1).getId();
						// Only name, phone, email and address come from the form; the remaining
						// arguments are fixed values.
						customer = new Customer(EMPTY_STRING, EMPTY_STRING, null, fName, fPhone, fEmail, null, fAddress, "-1", "2");
						
						DataBase dbInstance = new DataBase(DeliveryInfoActivity.this);
						dbInstance.open();
						// A row is inserted only when the database does not already hold this
						// customer, so repeat orders by the same person add no duplicate.
						boolean isObjectExists = dbInstance.isThisCustomerExists(customer);
						if(!isObjectExists)
						{
							dbInstance.insertCustomer(customer);
						}
						dbInstance.close();
						
						dbInstance.close();
						isFood=userData.getIsFoodShop();
						// Only shops flagged "1", in any letter case, are checked against opening
						// hours; all others go straight to the stock check.
						if(isFood.equalsIgnoreCase("1"))
						{
							checkOpeningTime();
						}
						else
						{
							new CheckStock().execute();
						}
					}
				}
			}
		});
		
		//set customer;
		setCustomer(); 
		
		// Shown each time the screen is created; it cannot be cancelled, so the user must press
		// OK.
		showDialog();
	}
	/**
	 * Accepts the input only when the whole string matches one of five patterns: 10 or 11 digits;
	 * 3-3-4 digits split by a hyphen or whitespace; 3-3-4 with hyphens, then whitespace, x or ext
	 * and 3 to 5 digits; or a bracketed area code then -3-4. For example "555 123 4567" passes,
	 * while "+15551234567" and the empty string fail.
	 */
	private static boolean validatePhoneNumber(String phoneNo) {
        
        //validate phone numbers of format "1234567890"
        if (phoneNo.matches("\\d{10}")) return true;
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
	/**
	 * Returns false for null or empty input; otherwise it returns whether the whole string matches
	 * Android's general PHONE pattern.
	 */
	private boolean isValidPhoneNumber(String phoneNumber) {

	    if (!TextUtils.isEmpty(phoneNumber)) {
	        return Patterns.PHONE.matcher(phoneNumber).matches();
	    }
	    return false;
	}	    
	/**
	 * Builds today's opening and closing moments from the stored hours, then either runs
	 * CheckStock or calls alert_shop after setting reminderTime to the next opening.
	 */
	private void checkOpeningTime()
	{
		
		openingTime=userData.getOpeningTime();
	
		closingTime=userData.getClosingTime();
		// One or more colons act as a single separator, so "09::30" also gives "09" and "30". An
		// empty setting splits to one empty token, which the check below treats as no hours.
		String delims = "[:]+";
		String[] tokens = openingTime.split(delims);
		
		delims = "[:]+";
		String[] tokens2=closingTime.split(delims);
		
		
		// Both times are expected as "HH:MM" and are split on colons. If either hour part is
		// empty, the shop has no hours and the stock check runs at once.
		if(!tokens[0].equals(EMPTY_STRING)&&!tokens2[0].equals(EMPTY_STRING))
		{
			toDay = new Time();
			toDay.setToNow();
			shopOpenTime=new Time();
			shopCloseTime=new Time();
			reminderTime=new Time();
			// When the hour part is present, the value must also hold a numeric minute part, since
			// tokens[1] is read and parsed.
			int HourStart = Integer.parseInt(tokens[0]);
			int minute=Integer.parseInt(tokens[1]);
			
			shopOpenTime.hour=HourStart;
			shopOpenTime.minute=minute;
			
			// Only hour and minute come from the setting; the date is copied from now, so the
			// comparison is made against today.
			shopOpenTime.year=toDay.year;
			shopOpenTime.month = toDay.month;
			shopOpenTime.monthDay = toDay.monthDay;
			
			
			int HourEnd=Integer.parseInt(tokens2[0]);
			int MinuteEnd=Integer.parseInt(tokens2[1]);

			shopCloseTime.hour = HourEnd;
			shopCloseTime.minute = MinuteEnd;
			
			shopCloseTime.monthDay=toDay.monthDay;
			shopCloseTime.year = toDay.year;
			shopCloseTime.month = toDay.month;
			shopCloseTime.monthDay = toDay.monthDay;
			
			int hrNow = toDay.hour;
			int mins=toDay.minute;
			compareResult = Time.compare(shopCloseTime, shopOpenTime);
			// A closing time earlier than the opening time means the shop is open past midnight.
			// For example, open 18:00 and close 02:00 gives a close of 02:00 on the next day, or,
			// before 02:00, an opening of 18:00 on the day before.
			if(compareResult<0)
			{
				if(toDay.before(shopCloseTime))
				{
					shopOpenTime.monthDay--;
				}
				else
				{
					shopCloseTime.monthDay++;
				}
			}
			// Opening and closing both at hour 0 count as open all day, whatever the minutes are.
			if(shopOpenTime.hour==0 &&shopCloseTime.hour==0)//for always open
			{
				new CheckStock().execute();
			}
			else if(toDay.before(shopOpenTime))
			{

				// reminderTime becomes the same Time object as shopOpenTime, not a copy, so later
				// changes to one show up in the other.
				reminderTime = shopOpenTime;

				alert_shop("Its not opening time yet for the shop");
			}
			
			//Shop is closed
			else if(toDay.after(shopCloseTime))
			{

				// After closing time, the reminder targets tomorrow's opening. For example, with
				// open 09:00, close 21:00 and now 22:15, no midnight shift applies, now is after
				// the close, and the reminder is set for 09:00 tomorrow.
				shopOpenTime.monthDay++;
				Log.e("TIME",shopOpenTime.format2445());

				reminderTime = shopOpenTime;
				alert_shop("Shop has closed today. Please order tomorrow");	
			
			}

			else
			{
				new CheckStock().execute();
			}
			
		}
		else
		{
			new CheckStock().execute();
		}
	}
	/**
	 * OK only closes the dialog. Set Reminder schedules a broadcast at reminderTime, records it in
	 * the application and returns to the catalogue, so reminderTime must be set before this is
	 * called.
	 */
	void alert_shop(String message)
	{
		
		AlertDialog Alert = new AlertDialog.Builder(this).create();
		Alert.setTitle(R.string.app_name);
		Alert.setMessage(message);
		Alert.setButton(AlertDialog.BUTTON_POSITIVE,"Ok",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				
			}
		});
		
		Alert.setButton(AlertDialog.BUTTON_NEGATIVE,"Set Reminder",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Stores in the application that a reminder is set and its time in milliseconds;
				// toMillis(true) ignores the isDst field while converting.
				StarfishApplication.setAlarm(DeliveryInfoActivity.this, true);
				appInstance.setAlarmTime(reminderTime.toMillis(true));
				notificationCount = StarfishApplication.nextNotificationCount(mContext);
		         
				  AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			        Intent notificationIntent = new Intent(mContext, ReminderAlarm.class);
			        notificationIntent.putExtra("Name","Reminder");
			        notificationIntent.putExtra("Description","Shop has opened now");
			        notificationIntent.putExtra("NotifyCount", notificationCount);
			        
			        
			        // The broadcast goes to ReminderAlarm with a title, a text and the count;
			        // FLAG_UPDATE_CURRENT replaces the extras of any pending intent that has the
			        // same request code.
			        PendingIntent pi = PendingIntent.getBroadcast(mContext,notificationCount, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			        
			        // RTC_WAKEUP fires at the wall-clock time and wakes the device if it is
			        // asleep.
			        mgr.set(AlarmManager.RTC_WAKEUP, reminderTime.toMillis(true), pi);
			        
			        
					
					
					Toast.makeText(mContext, "We will remind you when shop opens", Toast.LENGTH_LONG).show();
                    
 
				
				Intent intent = new Intent(DeliveryInfoActivity.this, ProductActivity.class);
				intent.putExtra("parent_category_id", "0");
				intent.putExtra("parent_category_title", "Catalogue");
				// CLEAR_TOP removes the activities above an existing catalogue instance, so the
				// user lands back on it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);				
				finish();				
				overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
				
				
				dialog.dismiss();
				
				
	          
			}
		});
		Alert.show();
	}
	/**
	 * Plain message with an OK button that only closes it; used for failed form checks and failed
	 * orders.
	 */
	void alert(String message)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
	
	/**
	 * Spinner names follow the order of userPaymentMethodList, which the Proceed handler depends
	 * on when it maps the selected position back to a method.
	 */
	private void setSpinner()
	{
		for(int i = 0; i < userPaymentMethodList.size(); i++)
		{
			paymentList.add(userPaymentMethodList.get(i).getName());
		}
		
		// Setting the ArrayAdapter data on the Spinner
		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this, R.layout.row_spinner_nothing_selected, paymentList);
        
        // The wrapper supplies the row at position 0, which the Proceed handler treats as no
        // choice.
        pMethodSpinner.setAdapter(new NothingSelectedSpinnerAdapter(myAdapter, R.layout.row_spinner_nothing_selected, this));
        
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	
	/**
	 * Prefills the form from intent extras; name, email and phone are filled only when the caller
	 * passed them.
	 */
	private void setCustomer()
	{
		Intent intent = getIntent();
		String name = intent.getStringExtra(Constant.KEY_CUSTOMER_NAME);
		if(name != null){
			FullName.setText(name);
		}
		String email = intent.getStringExtra(Constant.KEY_CUSTOMER_EMAIL);
		if(email != null){
			Email.setText(email);
		}
		String phone = intent.getStringExtra(Constant.KEY_CUSTOMER_PHONE);
		if(phone != null){
			Phone.setText(phone);
		}
		String address = intent.getStringExtra(Constant.KEY_CUSTOMER_ADDRESS);
		if(StreetAddress != null){
			StreetAddress.setText(address);
		}
		
		Log.e("customer",name+email+phone+address);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();		
		hideSlidingMenu();
	}
	
	private void showDialog()
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle("Required");
		bld.setMessage("Please provide all the following information and DOUBLE CHECK your information for accuracy.");
		bld.setCancelable(false);
		bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		bld.create().show();
	}
	/**
	 * Back closes the screen with the reverse slide animation and consumes the key; other keys get
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean flag;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
			flag = true;		
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	/**
	 * Used when stock falls short; OK returns to MyCartActivity and clears the activities above
	 * it, so the user can change quantities.
	 */
	void alert2(String message)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Intent intent = new Intent(DeliveryInfoActivity.this, MyCartActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);				
				finish();				
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		});
		bld.create().show();
	}
	
	/**
	 * Cannot be cancelled, so the user must press OK, which returns to the catalogue.
	 */
	private void showDialogOrderReceived()
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle("Order Received!");
		bld.setMessage("Order is taken. Please check email.");
		bld.setCancelable(false);
		bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(DeliveryInfoActivity.this, ProductActivity.class);
				i.putExtra("parent_category_id", "0");
				i.putExtra("parent_category_title", "Catalogue");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
			}
		});
		bld.create().show();
	}
	/**
	 * Refreshes each cart line's availability from the server in the background, then decides on
	 * the main thread whether the order can go ahead.
	 */
	public class CheckStock extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute() 
        {
          super.onPreExecute();
          Log.d("-----", "trying to run progress dialog");
          pDialog.setMessage("Loading...");
          pDialog.show();
        }
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			String url =  "https://shop-api.example/mobile_api/rest.php";
			
			int numOfCartProd = 0 ;
			// A null cart list is treated as zero lines, and no request is made.
			if(MyCartActivity.mCartProductList != null)
			{
				numOfCartProd = MyCartActivity.mCartProductList.size();
			}
			
			for(int cartIndex = 0 ; cartIndex < numOfCartProd ; cartIndex++)
			{
				MyCartProduct myCartProduct = MyCartActivity.mCartProductList.get(cartIndex);
				/// Setup the parameter to send to the server
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("method", "check_stock"));
				param.add(new BasicNameValuePair("product_id", myCartProduct.getId()));
				
				String specialQ = myCartProduct.getSpecialQuestionText();
				if(specialQ == null || specialQ.equals(""))
				{
					param.add(new BasicNameValuePair("is_special_question", "false"));
					param.add(new BasicNameValuePair("special_answer_id", "0"));
				}
				else
				{
					param.add(new BasicNameValuePair("is_special_question", "true"));
					param.add(new BasicNameValuePair("special_answer_id", myCartProduct.getSpecialAnsId()));
				}
				
				param.add(new BasicNameValuePair("application_code", "1000"));
				
				
				ServerResponse response = jsonParser.retrieveGETResponse(url, param);
				
				// A non-200 status or a missing available_quantity field leaves that line's
				// earlier availability unchanged.
				if(response.getStatus() == 200)
				{
					JSONObject jObj = null;
					try {
						jObj = response.getjObj();
						int availableQty = jObj.getInt("available_quantity");
						// availability is capped at 30
						if(availableQty >= 30)
						{
							availableQty = 30;
						}
						MyCartActivity.mCartProductList.get(cartIndex).setAvailability(availableQty);
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
			}	
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			int numOfCartProd = 0 ;
			if(MyCartActivity.mCartProductList != null)
			{
				numOfCartProd = MyCartActivity.mCartProductList.size();
			}
			int cartIndex;
			// The loop stops at the first line whose ordered quantity exceeds its availability, so
			// cartIndex equals numOfCartProd only when every line fits. For example, quantities 2
			// and 5 against availabilities 30 and 4 stop at index 1.
			for( cartIndex = 0 ; cartIndex < numOfCartProd ; cartIndex++)
			{
				MyCartProduct myCartProduct = MyCartActivity.mCartProductList.get(cartIndex);
				
				// Quantities are stored as strings and must parse as integers here.
				int orderedQty = Integer.parseInt(myCartProduct.getQty()); 
				int availability = myCartProduct.getAvailability(); 
				if(orderedQty > availability)
				{
					break;
				}
			}
			
			try
			{
				// Any exception from dismissing is caught and printed, so the decision below still
				// runs.
				if(pDialog.isShowing())
	             pDialog.dismiss();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			if(cartIndex == numOfCartProd)
			{
				// Payment method id "2" hands the totals, remark and customer to a separate
				// payment activity instead of posting the order here.
				if(chosenPaymentMethodId.equalsIgnoreCase("2"))
				{
					Intent bkashIntent=new Intent(DeliveryInfoActivity.this,BkashPaymentActivity.class);
					bkashIntent.putExtra("amount_paid", totalCharge);
					bkashIntent.putExtra("delivery_charge", delivaryCharge);
					bkashIntent.putExtra("sub_total", MyCartActivity.subTotalAmount);
					bkashIntent.putExtra("method_id",chosenPaymentMethodId);
					bkashIntent.putExtra("comment",remark);
					bkashIntent.putExtra("Customer",customer);
					startActivity(bkashIntent);
				}
				else
				{
					SendOrderToServer sendOrderToServer = new SendOrderToServer();
					sendOrderToServer.execute();
				}
			}
			else
			{
				alert2("Stock not available for all items. Please recheck.");
			}
		}
	}
	/**
	 * Builds the order JSON from the shared totals, payment id, remark, customer and cart lines,
	 * posts it, and on a 200 status clears the local cart and shows the confirmation.
	 */
	public class SendOrderToServer extends AsyncTask<Long, Void, Boolean>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Long... params) {
			double amountPaid = totalCharge;
			double deilveryCharge = delivaryCharge;
			double subTotal = MyCartActivity.subTotalAmount;
			try {
				JSONObject orderData = new JSONObject();
				orderData.put("amount_paid", amountPaid);
				orderData.put("payment_method", chosenPaymentMethodId);
				orderData.put("delivery_charges", deilveryCharge);
				orderData.put("sub_total", subTotal);
				orderData.put("transaction_id", "100");
				orderData.put("remark",remark);
				
				JSONObject custData = new JSONObject();
				custData.put("customer_name", customer.getName());
				custData.put("customer_phone", customer.getPhone());
				custData.put("customer_email", customer.getEmail());
				custData.put("formatted_address", customer.getFormattedAddress());
				custData.put("branch_id", customer.getBranchId());
				custData.put("delivery_method", customer.getDeliveryMethod());
				
				orderData.put("customer", custData);
				
				// Each cart line becomes one options entry, with record_id counting up from 0 in
				// list order.
				JSONArray optionsArray = new JSONArray();
				
				int recId = 0;
				for(MyCartProduct product : MyCartActivity.mCartProductList)
				{
					JSONObject thisProd = new JSONObject();
					// Product ids, quantities and answer ids must be numeric strings, because they
					// are parsed as longs.
					thisProd.put("product_id", Long.parseLong(product.getId()));
					thisProd.put("quantity", Long.parseLong(product.getQty()));
					thisProd.put("record_id", recId);
					
					JSONObject sqObject = new JSONObject();
					// A line counts as having a special question when its text is non-null and
					// non-empty, the same rule CheckStock uses.
					sqObject.put("is_special_question", ((product.getSpecialQuestionText() != null && !product.getSpecialQuestionText().equals("")) ? true : false));
					sqObject.put("special_answer_id", ((product.getSpecialQuestionText() != null && !product.getSpecialQuestionText().equals("")) ? Long.parseLong(product.getSpecialAnsId()) : 0));
					thisProd.put("special_question", sqObject);
					
					optionsArray.put(thisProd);
					
					recId++;
				}
				orderData.put("options", optionsArray);
				
				
				String postThisString = orderData.toString();
				
				Log.d(">>>>>>>><<<<<", "postThisString = " + postThisString);
				
				String url = "https://shop-api.example/mobile_api/rest.php?method=add_order_3&application_code=1000";
				Log.d(">>>>>>>>", "url to req = " + url);
				// The order JSON is sent as the POST body, while the method and application code
				// travel in the query string.
				ServerResponse response = jsonParser.retrievePostResponse(url, postThisString);
				
				if(response.getStatus() == 200)
				{
					Logger.logger("SUCCESS SUCCESS SUCCESS");
					return true;
				}
				else
				{
					return false;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Only a true result clears the cart in the database; any other status or a JSON error
			// shows the retry message and keeps the cart.
			if(result)
			{
				DataBase dbInstance = new DataBase(DeliveryInfoActivity.this);
				dbInstance.open();
				dbInstance.deleteAllCartItem();
				dbInstance.close();
				// onPostExecute already runs on the main thread, so runOnUiThread runs the dialog
				// straight away.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showDialogOrderReceived();
					}
				});
			}
			else
			{
				alert("Order could not be placed. Please try again.");
			}
		}
	}
}
