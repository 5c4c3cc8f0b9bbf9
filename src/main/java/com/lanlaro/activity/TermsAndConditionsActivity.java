/*
 * Shows the cart subtotal and the store's terms text, then sends the user on to the next checkout
 * screen when they press Agree. onCreate reads the user data and cart item count from the local
 * database, fills the subtotal and total views from the amount held by MyCartActivity, renders the
 * terms as HTML and parses the stored delivery method. The Agree handler branches on that method:
 * 1 opens self-collect info, 2 opens delivery info, and anything else asks the user to choose and
 * opens CustomerIntegrationActivity with the choice. The back key and the back button both finish
 * with a reverse slide, and onResume hides the sliding menu.
 */
package com.lanlaro.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.lanlaro.R;
import com.lanlaro.database.DataBase;
import com.lanlaro.model.UserData;
import com.lanlaro.slidingmenu.BaseActivity;
import com.lanlaro.slidingmenu.SlidingMenuManagerFragment;
import com.lanlaro.utility.Constant;
import com.lanlaro.utility.MyTagHandler;
import com.lanlaro.utility.StarfishUtility;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TermsAndConditionsActivity extends BaseActivity {

	private TextView SubTotalTitle;
	private TextView SubTotal;
	private TextView Total;
	private Button Agree;
	TextView Terms ;
	String currency;
	/**
	 * Stays 0 when the stored value is missing or not a number, because the parse below then
	 * throws and is caught, and 0 sends Agree to the choice dialog.
	 */
	private int deliveryMethod;
	int specialAnswerIndex;
	int quantityIndex;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

		setContentView(R.layout.activity_terms_conditions);
		
		SubTotal =(TextView)findViewById(R.id.tvSubTotal);
		Total = (TextView)findViewById(R.id.tvTotal);
		Terms = (TextView) findViewById(R.id.tvTerms);
		Agree = (Button) findViewById(R.id.bAgree);
		SubTotalTitle = (TextView)findViewById(R.id.tvSubTotalUnmodified);

		DataBase dbInstance = new DataBase(this);
		dbInstance.open();
		UserData userData = dbInstance.retrieveUserData();
		long cartItemCount = dbInstance.cartProductItemCount();
		dbInstance.close();

		// For example, 3 cart rows give the label "Subtotal (3 items) :".
		SubTotalTitle.setText("Subtotal (" + cartItemCount + " items) :");
		currency = userData.getCurrency();
		// Subtotal and total both show the same figure, read from MyCartActivity's static
		// subTotalAmount at creation time, so a later change to it is not reflected here.
		SubTotal.setText(currency + " " + StarfishUtility.DecimalCommaFormatter(MyCartActivity.subTotalAmount));
		Total.setText(currency + " " +StarfishUtility.DecimalCommaFormatter(MyCartActivity.subTotalAmount));

		// set the custom actionbar
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_mycart);

		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText("My Cart");

		// set the Behind View
				setBehindContentView(R.layout.sliding_menu_frame);
				// The menu fragment replaces the contents of menu_frame, which comes from the
				// behind view set just above.
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.menu_frame,
								SlidingMenuManagerFragment.newInstance()).commit();

				ImageView Toggle = (ImageView) findViewById(R.id.ivToggle);
				Toggle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toggle();
					}
				});
		
		
				// One try covers both steps, so an exception while rendering the terms skips the
				// delivery-method parse and leaves deliveryMethod at 0.
				try {

					String msg_terms = userData.getTermsAndConditionsMessage();

					// A null or empty message leaves whatever text the layout gives tvTerms.
					if (msg_terms != null && !msg_terms.equals("")) {
						// Lets long terms scroll inside the TextView itself.
						Terms.setMovementMethod(ScrollingMovementMethod.getInstance());
						Terms.setText(Html.fromHtml(msg_terms, null, new MyTagHandler()));
					}
					deliveryMethod = Integer.parseInt(userData.getDeliveryMethod());
				} catch (Exception e) {

					e.printStackTrace();
				}
		
				Agree.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						
						// Codes: 1 is self-collect, 2 is delivery, and any other value falls to
						// the dialog.
						if(deliveryMethod == 1)
						{
							
							Intent i = new Intent(TermsAndConditionsActivity.this,SelfCollectInfoActivity.class);
							startActivity(i);
							overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
						}
						else
						{
							if(deliveryMethod == 2)
							{
								Intent i = new Intent(TermsAndConditionsActivity.this,DeliveryInfoActivity.class);
								i.putExtra("from_activity", 121);
								startActivity(i);
								overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
							}
							else
							{
								// no delivery method set: let the user choose one
								AlertDialog alert = new AlertDialog.Builder(TermsAndConditionsActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
								alert.setTitle("Please Choose");
								alert.setMessage("How would you like to receive the items?");
								// The negative button passes 1 and the positive passes 2, the same
								// numbers the branches above test for self-collect and delivery.
								alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Self-Collect", new
										DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
											
											Intent i = new Intent(TermsAndConditionsActivity.this,CustomerIntegrationActivity.class);
											i.putExtra(Constant.KEY_CUSTOMER_INTEGRATION, 1);
											startActivity(i);
											overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
											
										}
								});
								alert.setButton(DialogInterface.BUTTON_POSITIVE, "Delivery", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
										
										Intent i = new Intent(TermsAndConditionsActivity.this,CustomerIntegrationActivity.class);
										i.putExtra(Constant.KEY_CUSTOMER_INTEGRATION, 2);
										startActivity(i);
										overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
									}
								});

								alert.show();
								
							}
						}
					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key is consumed here: the activity finishes with the reverse animation and true
		// is returned, so the default back handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
			overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Takes a View so it can be bound as an onClick handler, and closes the screen the same way
	 * the back key does.
	 */
	public void onClickBack(View view) {
		finish();
		overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Hide SlidingMEnu from this activity
		hideSlidingMenu();
	}

}
