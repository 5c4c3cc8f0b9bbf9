/*
 * Collects the details for a pickup order: name, phone, email, branch, payment method and remark.
 * It also shows the cart subtotal and total taken from MyCartActivity's static fields. When
 * Proceed passes validation, it stores the customer locally, checks opening hours for food shops,
 * and runs CheckStock to query availability for each cart product. If every item is in stock,
 * payment method "2" goes to BkashPaymentActivity; any other method runs SendOrderToServer, which
 * posts the order, clears the cart and returns to the catalogue. The Proceed handler must set
 * chosenPaymentMethodId, customer and remark before either task starts, because both tasks read
 * these fields.
 */
package com.lanlaro.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.lanlaro.model.Branch;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SelfCollectInfoActivity extends BaseActivity {
	/**
	 * Created once in onCreate and reused. CheckStock shows it before its network loop and
	 * dismisses it afterwards; it is not cancelable, so the user cannot act on the form during the
	 * check.
	 */
	private ProgressDialog pDialog;
	UserData userData;
	EditText FullName, Phone, Email,  Remark;
	TextView BranchName;
	Button Proceed;
	private TextView SubTotal, SubTotalTitle, Total, ShippingCharge;	//IDs for subtotal and total
	
	Spinner sPaymentMethod, sBranchName;
	/**
	 * No shown code changes delivaryCharge, so totalCharge equals the cart subtotal. totalCharge
	 * is computed once in onCreate and then sent with the order or passed to the payment screen.
	 */
	double delivaryCharge=0, totalCharge=0;
	
	long cartItemCount;
	List<UserPaymentMethod> userPaymentMethodList;
	
	JsonParser jsonParser = new JsonParser();
	private Customer customer;
	
	/**
	 * These start as empty strings and are filled only when Proceed passes every check.
	 * CheckStock.onPostExecute and SendOrderToServer read them.
	 */
	private String chosenPaymentMethodId = "", chosenBranchId="";
	
	/**
	 * Filled in the same order as userPaymentMethodList, so spinner position p (after the
	 * placeholder row) maps to list index p-1.
	 */
	ArrayList<String> paymentList = new ArrayList<String>();
	StarfishApplication appInstance;
	
	String currency, isFood, openingTime, closingTime, remark;
	/**
	 * reminderTime is assigned in checkOpeningTime before alert_shop is shown; the Set Reminder
	 * button schedules its alarm at that instant.
	 */
	Time toDay, shopOpenTime, shopCloseTime, reminderTime;
	int compareResult;
	/**
	 * -1 means no branch has been picked. The branch spinner listener sets it to position-1, so it
	 * indexes into branches.
	 */
	int selectedBranchIndex;
	List<Branch> branches;
	Context mContext;
	/**
	 * Replaced by StarfishApplication.nextNotificationCount before each reminder and used as the
	 * PendingIntent request code. Reminders with different codes become separate PendingIntents
	 * instead of updating one another.
	 */
	public static int notificationCount = 123; 
	String EMPTY_STRING = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BugSenseHandler.initAndStartSession(SelfCollectInfoActivity.this, "YOUR_BUGSENSE_API_KEY");
		
		setContentView(R.layout.activity_self_collect);
		
		
		mContext = this;
		pDialog = new ProgressDialog(this, AlertDialog.THEME_TRADITIONAL);
		pDialog.setCancelable(false);
		
		appInstance = (StarfishApplication)getApplication();
		
		//No branch selected yet
		selectedBranchIndex = -1;
		
		// Every later lookup reads this one UserData snapshot: currency, payment methods,
		// branches, the food-shop flag and opening hours.
		DataBase dbInstance = new DataBase(SelfCollectInfoActivity.this);
		//Retrieve info about user
		dbInstance.open();
		userData = dbInstance.retrieveUserData();
		dbInstance.close();
		currency = userData.getCurrency();
		
		//ActionBar settings
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // show custom view
		getSupportActionBar().setCustomView(R.layout.actionbar_title_mycart);
		
		TextView TitleView = (TextView) findViewById(R.id.tv_title);
		TitleView.setText("My Cart");
		
		final ImageView Toggle = (ImageView) findViewById(R.id.ivToggle);
		Toggle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				toggle();					
			}
		});
		
		//Sliding menu
		setBehindContentView(R.layout.sliding_menu_frame);
		FragmentTransaction t_sm = this.getSupportFragmentManager().beginTransaction();
		
		t_sm.replace(R.id.menu_frame, SlidingMenuManagerFragment.newInstance());
        t_sm.commit();
		
		SubTotal = (TextView) findViewById(R.id.tvSubTotal);
		SubTotalTitle = (TextView) findViewById(R.id.tvSubTotalUnmodified);
		ShippingCharge = (TextView) findViewById(R.id.tvShippingCharge);
		Total = (TextView) findViewById(R.id.tvTotal);
		
		//Count cart item
		dbInstance = new DataBase(SelfCollectInfoActivity.this);
		dbInstance.open();
		cartItemCount = dbInstance.cartProductItemCount();
		dbInstance.close();
		
		SubTotalTitle.setText("Subtotal ("+cartItemCount+" items) :");
		SubTotal.setText(currency+" "+StarfishUtility.DecimalCommaFormatter(MyCartActivity.subTotalAmount));
		ShippingCharge.setText("0.00");
		// Example: subTotalAmount 250.5 with delivaryCharge 0 gives totalCharge 250.5, and the
		// Total label shows the currency followed by the formatted 250.5.
		totalCharge = MyCartActivity.subTotalAmount + delivaryCharge; //compute totalCharge
		Total.setText(currency+" "+StarfishUtility.DecimalCommaFormatter(MyCartActivity.subTotalAmount + delivaryCharge));
		
		FullName= (EditText) findViewById(R.id.etFullName);
		Phone = (EditText) findViewById(R.id.etPhoneNumber);
		Email = (EditText) findViewById(R.id.etEmailAddress);

        BranchName = (TextView) findViewById(R.id.tvSelectBranchName);
		Remark = (EditText) findViewById(R.id.etRemark);
		
		sPaymentMethod = (Spinner) findViewById(R.id.spinner_payment_method);
		// Must be assigned before setSpinner, which iterates this list to build the labels.
		userPaymentMethodList = userData.getUserPaymentMethodList();
		setSpinner();
		
		sBranchName = (Spinner) findViewById(R.id.spinner_branch_name);
		sBranchName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		        // Position 0 is the placeholder row. Choosing it again leaves the previous
		        // selectedBranchIndex and label in place; for example, position 3 maps to branches
		        // index 2.
		        if(position>0) {
		        	selectedBranchIndex = position - 1;//Because First item is "Please Select" item
		        	// Copies the choice into BranchName, the visible field; tapping that field
		        	// opens the spinner through performClick.
		        	BranchName.setText(sBranchName.getSelectedItem().toString()); 
		        	
		        }
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		        
		    }
		});
		
        List<String> branchNameList = new ArrayList<String>();
        branches = userData.getBranchList();
        // Branch addresses are the spinner labels. They keep the order of branches, so a spinner
        // position minus one indexes back into that list.
        for (Branch branch : branches) {
        	branchNameList.add(branch.getAddress());
		}
        
        generateSpinner(sBranchName,  branchNameList);
        
        BranchName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sBranchName.performClick();
			}
		});
        
		Proceed = (Button) findViewById(R.id.bProceed);
		Proceed.setOnClickListener(new View.OnClickListener() {
			
			
			// Checks run in order: name, phone, email, branch, payment method. The first failure
			// shows an alert and stops, so later fields are not checked.
			public void onClick(View v) {
				String fullName  = FullName.getText().toString().trim();
		    	String phone = Phone.getText().toString().trim();
		    	String email =  Email.getText().toString().trim();
		    	int paymentposition=sPaymentMethod.getSelectedItemPosition();
		    	int brachposition=sBranchName.getSelectedItemPosition();
		    	remark = Remark.getText().toString().trim();
				
				if(fullName !=null && !fullName.equals("")){

					
					// See validatePhoneNumber for the accepted formats; an empty string matches
					// none of them.
					if(phone !=null && validatePhoneNumber(phone))
					{
						
							if(email !=null && !email.equals("") && Patterns.EMAIL_ADDRESS.matcher(email).matches()){
						
							
								// Branch choice is checked twice: through the listener-set index
								// here, and through the spinner's own position below.
								if(selectedBranchIndex<0){
							alert("Please select any branch");
							}
							else if(paymentposition==0){
								alert("Please select any payment method");
								
							}
							
								else if(brachposition==0){
									alert("Please select any branch");
									
								}
							else{
								
								    // Both positions subtract one for the placeholder row. For
								    // example, payment position 2 reads userPaymentMethodList
								    // index 1.
								    chosenPaymentMethodId = userPaymentMethodList.get(paymentposition-1).getId(); //-1 for first item "Please select a payment method"
								    chosenBranchId = branches.get(brachposition-1).getBranchId(); //-1 for first item "Please select a branch"
								    // SendOrderToServer later serializes this Customer object, and
								    // it is also the one passed to BkashPaymentActivity.
								    customer = new Customer("", "", null, fullName, phone, email, null,",", ""+chosenBranchId, ""+1 );
                                    DataBase dbInstance = new DataBase(SelfCollectInfoActivity.this);
                                    dbInstance.open();
                                    // The customer is inserted only if no matching row exists, so
                                    // repeated orders by the same person do not add duplicates.
                                    if(!dbInstance.isThisCustomerExists(customer)){
                                        dbInstance.insertCustomer(customer);
                                    }
                                    dbInstance.close();
                                    isFood = userData.getIsFoodShop();
                                    // Only a flag of "1" (in any case) goes through the
                                    // opening-hours check; other shops go straight to the stock
                                    // check.
                                    if (isFood.equalsIgnoreCase("1")){
                                        checkOpeningTime();
                                    }
                                    else{
                                        new CheckStock().execute();
                                    }
							}
						}
						else{
							alert("Please enter valid email address");
							
						}
					}
					else{
						alert("Please insert phone number.");
					}
				}
				else{
					alert("Please enter full name");
				}
				
			}
		});
		
		// This must run after the branch spinner has its adapter and branches is filled, because
		// it selects a branch by index.
		setCustomer();
		showDialog();		
		
	}
	private boolean isValidPhoneNumber(String phoneNumber)
	{
	  boolean isValid = false;
	  if( !TextUtils.isEmpty( phoneNumber ) )
	  {
	    CharSequence inputString = phoneNumber;
	    Pattern pattern= Patterns.PHONE;
	    Matcher matcher=pattern.matcher(inputString);
	    if(matcher.matches())
	    {
	      isValid = true;
	    }
	  }
	  return isValid;
	}
	/**
	 * String.matches requires the whole input to match. Accepted examples: "1234567890",
	 * "12345678901", "123 456 7890", "123-456-7890 x123", "123-456-7890 ext12345" and
	 * "(123)-456-7890". Input with a leading + or with dots is rejected.
	 */
	private static boolean validatePhoneNumber(String phoneNo) {
		//validate phone numbers of format "1234567890"
		if (phoneNo.matches("\\d{10}")) return true;
		//validate 11-digit phone numbers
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
	 * Opening and closing times come as "HH:MM" and are split on colons, so "09:30" gives
	 * ["09","30"]. Both times are placed on today's date and compared with now. Inside the window,
	 * or with no hours set, CheckStock runs; otherwise alert_shop offers a reminder at the next
	 * opening.
	 */
	private void checkOpeningTime() {

		openingTime = userData.getOpeningTime();
		closingTime = userData.getClosingTime();
		String delims = "[:]+";
		String [] tokens = openingTime.split(delims);
		String delims2 = "[:]+";
		String [] tokens2 = closingTime.split(delims2);
		// If either hour field is blank, the window check is skipped and the stock check runs
		// directly.
		if(!tokens[0].equals(EMPTY_STRING) && !tokens2[0].equals(EMPTY_STRING)){
			
			toDay = new Time();
			toDay.setToNow();

			shopOpenTime = new Time();
			shopCloseTime = new Time();
			reminderTime = new Time();


			int hrShopOpen = Integer.parseInt(tokens[0]);
			int minShopOpen = Integer.parseInt(tokens[1]);
			shopOpenTime.hour = hrShopOpen;
			shopOpenTime.minute = minShopOpen;
			shopOpenTime.year = toDay.year;
			shopOpenTime.month = toDay.month;
			shopOpenTime.monthDay = toDay.monthDay;

			int hrShopClose = Integer.parseInt(tokens2[0]);
			int minShopClose = Integer.parseInt(tokens2[1]);
			shopCloseTime.hour = hrShopClose;
			shopCloseTime.minute = minShopClose;
			shopCloseTime.monthDay = toDay.monthDay;
			shopCloseTime.year = toDay.year;
			shopCloseTime.month = toDay.month;
			shopCloseTime.monthDay = toDay.monthDay;

			//Current date time
			int hour = toDay.hour;
			int minute = toDay.minute;


			// A close time earlier than the open time means the shop is open overnight. Example:
			// open 18:00, close 02:00. At 01:00, now is before 02:00, so opening moves back to
			// yesterday 18:00 and the order proceeds. At 20:00, closing moves to tomorrow 02:00
			// and the order proceeds. At 10:00, closing moves to tomorrow, now is before 18:00,
			// and the reminder is set for 18:00.
			compareResult = Time.compare(shopCloseTime, shopOpenTime);
			if(compareResult < 0){//closing time is tomorrow, or today when the shop opened yesterday
				if(toDay.before(shopCloseTime)) shopOpenTime.monthDay--;
				else shopCloseTime.monthDay++;
			}

			// When both hours are zero, whatever the minutes are, the window is skipped and the
			// shop counts as open.
			if(shopOpenTime.hour==0 && shopCloseTime.hour==0){
				new CheckStock().execute();
			}
			else if(toDay.before(shopOpenTime)){ // "It's not opening time yet for the shop"
				// This assigns the same Time object, so reminderTime carries any day shift already
				// applied to shopOpenTime.
				reminderTime = shopOpenTime;
				alert_shop("Its not opening time yet for the shop");
			}
			else if(toDay.after(shopCloseTime)){
				// After closing, the reminder targets the same opening time on the next day.
				shopOpenTime.monthDay ++;
				Log.e("TIME", shopOpenTime.format2445());
				reminderTime = shopOpenTime;
				alert_shop("Shop has closed today. Please order tomorrow");
			}

			else{
				new CheckStock().execute();
			}
		}
		else{
			new CheckStock().execute();
		}

	}
	
	/**
	 * The Ok button only closes the dialog. Set Reminder schedules a wake-up alarm at reminderTime
	 * that broadcasts to ReminderAlarm, records the alarm in the application, then returns to the
	 * catalogue and finishes this screen.
	 */
	void alert_shop(String message){

		
		AlertDialog Alert = new AlertDialog.Builder(this).create();
		Alert.setTitle(R.string.app_name);
		Alert.setMessage(message);

		Alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		Alert.setButton(AlertDialog.BUTTON_NEGATIVE,"Set Reminder", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{

				notificationCount = StarfishApplication.nextNotificationCount(mContext);
				AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
				String description="Shop has opened now";

				Intent notificationIntent = new Intent(mContext, ReminderAlarm.class);
				notificationIntent.putExtra("Name","Reminder");
				notificationIntent.putExtra("Description",description);
				notificationIntent.putExtra("NotifyCount",notificationCount);
				// FLAG_UPDATE_CURRENT updates the extras of an existing PendingIntent that has the
				// same request code and intent, rather than creating a second one.
				PendingIntent pi = PendingIntent.getBroadcast(mContext, notificationCount,
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				mgr.set(AlarmManager.RTC_WAKEUP, reminderTime.toMillis(true), pi);
				
				StarfishApplication.setAlarm(SelfCollectInfoActivity.this, true);
				appInstance.setAlarmTime(reminderTime.toMillis(true));
				
				Toast.makeText(mContext, "We will remind you when shop opens", Toast.LENGTH_LONG).show();

				Intent intent = new Intent(SelfCollectInfoActivity.this, ProductActivity.class);
				intent.putExtra("parent_category_id", "0");
				intent.putExtra("parent_category_title", "Catalogue");
				// CLEAR_TOP brings back an existing catalogue screen in the stack and removes the
				// screens above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				SelfCollectInfoActivity.this.finish();
				overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);

				dialog.dismiss();
			}
		});

		Alert.show();
	}
	
	/**
	 * NothingSelectedSpinnerAdapter wraps the plain adapter and places a placeholder at position
	 * 0; every position lookup in this class depends on that offset.
	 */
	private void setSpinner() {
		for (int i = 0; i < userPaymentMethodList.size(); i++) {
			paymentList.add(userPaymentMethodList.get(i).getName());
		}
		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this, R.layout.row_spinner_nothing_selected, paymentList);
		sPaymentMethod.setAdapter(new NothingSelectedSpinnerAdapter(
				myAdapter, 
				R.layout.row_spinner_nothing_selected, 
				this));
		// The dropdown layout is set on the inner adapter, which the wrapper delegates to for its
		// real rows.
		myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 	
	}
	
	/**
	 * Prefills the form from intent extras whenever they are present. A matching branch id selects
	 * position i+1, past the placeholder; the spinner's listener then sets selectedBranchIndex and
	 * the label. An unknown id leaves no branch selected.
	 */
	private void setCustomer() {
		
		Intent intent = getIntent();
		
		String name = intent.getStringExtra(Constant.KEY_CUSTOMER_NAME);
		if(name!=null) FullName.setText(name);
		
		String email = intent.getStringExtra(Constant.KEY_CUSTOMER_EMAIL);
		if(email!=null) Email.setText(email);
		
		String phone = intent.getStringExtra(Constant.KEY_CUSTOMER_PHONE);
		if(phone!=null) Phone.setText(phone);
		
		String branchId = intent.getStringExtra(Constant.KEY_CUSTOMER_BRANCHID);
		
		if(branchId!=null){
			for (int i = 0; i < branches.size(); i++) {
				if(branches.get(i).getBranchId().equals(branchId)){
					sBranchName.setSelection(i+1);	//Because "Please Select Branch" is the first item
					Log.e("bid", i+branches.get(i).getAddress());
					break;
				}
			}
		}
		
		Log.e("customer", name+email+phone+branchId);
	}
	
	/**
	 * Same placeholder wrapping as setSpinner, but for any spinner and list of labels; here it is
	 * used for branches.
	 */
	private void generateSpinner(Spinner mSpinner, List<String> itemList) {
		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemList);
		mSpinner.setAdapter(new NothingSelectedSpinnerAdapter(
				myAdapter, 
				R.layout.row_spinner_nothing_selected, 
				this));
		myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 	
	}
	
	/**
	 * A plain message box with an OK button, used for validation errors and for a failed order.
	 */
	void alert(String message){
		
		AlertDialog.Builder bld = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
	
	/**
	 * A notice that cannot be cancelled, shown every time the screen is created, asking the user
	 * to check the details.
	 */
	private void showDialog() {

		AlertDialog.Builder bld = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle("Required");
		bld.setMessage("Please provide all the following information and DOUBLE CHECK your information for accuracy.");

		bld.setCancelable(false);
		bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		bld.create().show();
	}
	
	/**
	 * Back finishes the screen with the reverse slide animation and consumes the event; all other
	 * keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bReturn=false;
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			finish(); 
			overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
			bReturn=true;
		}
		else
		{
			bReturn=super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}
	
	/**
	 * Same exit as the back key.
	 */
	public void onClickBack(View v) {
		finish();
		overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
	}
	
	/**
	 * OK returns to MyCartActivity with CLEAR_TOP and finishes this screen, so the user can change
	 * quantities that exceed stock.
	 */
	void alert2(String message){
		
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);

		bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(SelfCollectInfoActivity.this, MyCartActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				SelfCollectInfoActivity.this.finish();
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		});
		bld.create().show();
	}
	
	/**
	 * Runs one GET request per cart product off the UI thread and stores the capped available
	 * quantity on each product. onPostExecute then decides whether the order can continue.
	 */
	public class CheckStock extends AsyncTask<Void, Void, Boolean>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("-----", "trying to run progress dialog");
			pDialog.setMessage("Loading...");
			pDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			String url = "http://api.example/mobile_api/rest.php";
		
			int numOfCartProd = 0;
			// A null cart list counts as zero products. The loop is then skipped, and
			// onPostExecute also sees zero products, so the order proceeds.
			if(MyCartActivity.mCartProductList != null)	numOfCartProd = MyCartActivity.mCartProductList.size();
			
			for (int cartIndex = 0; cartIndex < numOfCartProd; cartIndex++) {
				
				MyCartProduct myCartProduct = MyCartActivity.mCartProductList.get(cartIndex);
				

				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("method", "check_stock"));
				param.add(new BasicNameValuePair("product_id", myCartProduct.getId()));	//parametr 2
				
				String specialQ = myCartProduct.getSpecialQuestionText();
				// Products with special-question text send their chosen answer id; all others send
				// "false" with answer id "0".
				if(specialQ!=null && !specialQ.equals("")){
					param.add(new BasicNameValuePair("is_special_question", "true"));	//parametr 3
					param.add(new BasicNameValuePair("special_answer_id", myCartProduct.getSpecialAnsId()));
				}else{
					param.add(new BasicNameValuePair("is_special_question", "false"));	//parametr 3
					param.add(new BasicNameValuePair("special_answer_id", "0"));
				}
				param.add(new BasicNameValuePair("application_code", "1000"));
				
				ServerResponse response = jsonParser.retrieveGETResponse(url, param);
				
				// A non-200 status or a missing field leaves that product's availability
				// unchanged, so it keeps whatever value it already had.
				if(response.getStatus()==200){
					try {
						int availableQty = response.getjObj().getInt("available_quantity");
						// Availability is capped at 30. For example, 45 becomes 30 and 12 stays
						// 12.
						availableQty = availableQty<30 ? availableQty : 30;
						MyCartActivity.mCartProductList.get(cartIndex).setAvailability(availableQty);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The return value is not read; onPostExecute works out the result again from the cart
			// list.
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

		int numOfCartProd = 0;
		if(MyCartActivity.mCartProductList != null)	
			numOfCartProd = MyCartActivity.mCartProductList.size();
		int cartIndex=0;
		// cartIndex stops at the first product whose ordered quantity is more than its
		// availability, or reaches numOfCartProd when none is. Example: quantities [2,5] and
		// availability [3,4] stop at index 1, which shows the stock alert.
		for (; cartIndex < numOfCartProd; cartIndex++) {
			
			MyCartProduct myCartProduct = MyCartActivity.mCartProductList.get(cartIndex);
			int orderedQty = Integer.parseInt(myCartProduct.getQty());
			int availability = myCartProduct.getAvailability();
			if(orderedQty >  availability)	break;
		}

			try{
				if(pDialog.isShowing()) pDialog.dismiss();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			if(cartIndex == numOfCartProd)
			{
				// Payment method id "2" hands the amounts, remark and customer to
				// BkashPaymentActivity. This screen stays open, and the order is not posted from
				// here.
				if(chosenPaymentMethodId.equalsIgnoreCase("2")){ //For Bikas payment methodid=2
					//Allow user to Bikas activity
					Intent bkashIntent = new Intent(SelfCollectInfoActivity.this, BkashPaymentActivity.class);
					bkashIntent.putExtra("amount_paid", totalCharge);
					bkashIntent.putExtra("delivery_charge", delivaryCharge);
					bkashIntent.putExtra("sub_total", MyCartActivity.subTotalAmount);
					bkashIntent.putExtra("method_id", chosenPaymentMethodId);
					bkashIntent.putExtra("comment", remark);
					bkashIntent.putExtra("Customer", customer);
					
					startActivity(bkashIntent);
				}
				else{
					new SendOrderToServer().execute();
				}
			}
			else
			{
				alert2("Stock not available for all items. Please recheck.");
			}
		}
	}//Class CheckStock
	
	/**
	 * Builds one JSON order: the amounts, payment method and remark, a nested customer object, and
	 * an "options" array with one entry per cart product. It posts that order and treats only HTTP
	 * 200 as success.
	 */
	public class SendOrderToServer extends AsyncTask<Long, Void, Boolean>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Long... params) {
			// Reads the values computed when the screen was created; the Proceed click does not
			// recompute them.
			double amountPaid = totalCharge;
			double deilveryCharge = delivaryCharge;
			double subTotal = MyCartActivity.subTotalAmount;
			
			try {
				//creating ORDER data
				JSONObject orderData = new JSONObject();
				orderData.put("amount_paid", amountPaid);
				orderData.put("payment_method", chosenPaymentMethodId);
				orderData.put("delivery_charges", deilveryCharge);
				orderData.put("sub_total", subTotal);
				orderData.put("transaction_id", "100");
				orderData.put("remark", remark);

				JSONObject custData = new JSONObject();
				custData.put("customer_name", customer.getName());
				custData.put("customer_phone", customer.getPhone());
				custData.put("customer_email", customer.getEmail());
				custData.put("formatted_address", customer.getFormattedAddress());
				custData.put("branch_id", customer.getBranchId());
				custData.put("delivery_method", customer.getDeliveryMethod());

				orderData.put("customer", custData);
				int recId = 0;
				JSONArray optionsArray = new JSONArray();
				// record_id numbers the entries in cart order starting at 0. For example, three
				// products get 0, 1 and 2.
				for (MyCartProduct product : MyCartActivity.mCartProductList) {
					JSONObject thisProd = new JSONObject();
					thisProd.put("product_id", Long.parseLong(product.getId()));
					thisProd.put("quantity", Long.parseLong(product.getQty()));
					thisProd.put("record_id", recId);
					JSONObject sqObject = new JSONObject();
					// Matches the query built in CheckStock: the answer id is sent only when the
					// product has special-question text, otherwise 0.
					sqObject.put("is_special_question", product.getSpecialQuestionText()!=null && !product.getSpecialQuestionText().equals("") ? true : false);
					sqObject.put("special_answer_id", product.getSpecialQuestionText()!=null && !product.getSpecialQuestionText().equals("") ? Long.parseLong(product.getSpecialAnsId()) : 0);
					thisProd.put("special_question", sqObject);
					optionsArray.put(thisProd);
					++recId;
				}
				orderData.put("options", optionsArray);
				String postThisString = orderData.toString();
				
				Log.d(">>>>>>>><<<<<", "postThisString = "+orderData.toString());
				String urlStr = "https://api.example/mobile_api/rest.php?method=add_order_3&application_code=1000";
				Log.d(">>>>>>>>", "url to req = "+urlStr);
				ServerResponse response = jsonParser.retrievePostResponse(urlStr, postThisString);
				
				// Any other status, or a JSONException while building the body, ends with false
				// and leads to the failure alert.
				if(response.getStatus()==200){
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

			// On success the local cart is emptied before the confirmation is shown, so returning
			// to the cart shows no items.
			if(result){
				DataBase dbInstance = new DataBase(SelfCollectInfoActivity.this);
				dbInstance.open();
				dbInstance.deleteAllCartItem();
				dbInstance.close();
				SelfCollectInfoActivity.this.runOnUiThread(new Runnable() {

					public void run() {
						showDialogOrderReceived();
					}
				});

			}
			else{
				alert("Order could not be placed. Please try again.");
			}

		}
	}
	
	/**
	 * This dialog cannot be cancelled. OK returns to the top of the catalogue with CLEAR_TOP and
	 * finishes this screen, ending the order flow.
	 */
	private void showDialogOrderReceived(){
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle("Order Received!");
		bld.setMessage("Order is taken. Please check email.");

		bld.setCancelable(false);
		bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				Intent i = new Intent(SelfCollectInfoActivity.this, ProductActivity.class);
				i.putExtra("parent_category_id", "0");
				i.putExtra("parent_category_title", "Catalogue");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				SelfCollectInfoActivity.this.finish();
				overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);

			}
		});
		bld.create().show();
	}
}
