/*
 * Lists the customers stored in the local database, either the delivery ones or the self-collect
 * ones, chosen by the int extra under KEY_CUSTOMER_INTEGRATION. Tapping a row opens the matching
 * info form with that customer's details passed as extras. Tapping "Add new" opens the same form
 * empty, and a long press offers to delete the customer from both the database and the list.
 * customerList is shared by the adapter and the click handlers, so positions in the list view
 * index straight into it. The screen also sets a custom action bar title and a sliding menu from
 * BaseActivity.
 */
package com.lanlaro.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.lanlaro.R;
import com.lanlaro.adapter.CustomerListAdapter;
import com.lanlaro.database.DataBase;
import com.lanlaro.model.Customer;
import com.lanlaro.model.UserData;
import com.lanlaro.slidingmenu.BaseActivity;
import com.lanlaro.slidingmenu.SlidingMenuManagerFragment;
import com.lanlaro.utility.Constant;

import java.util.ArrayList;

public class CustomerIntegrationActivity extends BaseActivity {

	private ProgressDialog pDialog;
	private ArrayList<Customer> customerList;
	private ListView lvCustomerList;
	private CustomerListAdapter cListAdapter;
	private TextView tvAddNew;
	int targetActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The crash-reporting session is started before any layout work, so failures during setup
		// are reported too.
		BugSenseHandler.initAndStartSession(CustomerIntegrationActivity.this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.activity_customer_integration);

		// show the custom action bar view
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_mycart);

		TextView Title = (TextView) findViewById(R.id.tv_title);

		lvCustomerList = (ListView) findViewById(R.id.lvCustomers);

		DataBase dbInstance = new DataBase(this);
		dbInstance.open();
		// Returns -1 when the extra is absent, and -1 falls into the self-collect branch.
		targetActivity = getIntent().getIntExtra(Constant.KEY_CUSTOMER_INTEGRATION, -1);
		
		// 2 = delivery customers, anything else = self-collect customers
		if (targetActivity == 2){
			customerList = dbInstance.retrieveDeliveryCustomers();
			Title.setText("Delivery");
		}
		else{
			customerList = dbInstance.retrieveSelfCollectCustomers();
			Title.setText("Self-collect");
		}
		
		// The user data must be read before close() because its branch list feeds the adapter.
		UserData userData = dbInstance.retrieveUserData();
		dbInstance.close();

		// The adapter and the click handlers use this same customerList object, so a removal must
		// be followed by notifyDataSetChanged, as in the delete dialog, or the row positions
		// drift.
		cListAdapter = new CustomerListAdapter(getApplicationContext(), customerList,
				userData.getBranchList());
		lvCustomerList.setAdapter(cListAdapter);

		ImageView Toggle = (ImageView) findViewById(R.id.ivToggle);
		Toggle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				toggle();
			}
		});

		lvCustomerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String name = customerList.get(position).getName();
				String email = customerList.get(position).getEmail();
				String phone = customerList.get(position).getPhone();
				String address = customerList.get(position).getFormattedAddress();
				String branchId = customerList.get(position).getBranchId();

				// The delivery form gets the address and the self-collect form gets the branch id.
				// Both get the name, email and phone.
				if (targetActivity == 2){
					Intent i = new Intent(CustomerIntegrationActivity.this, DeliveryInfoActivity.class);
					i.putExtra(Constant.KEY_CUSTOMER_NAME, name);
					i.putExtra(Constant.KEY_CUSTOMER_EMAIL, email);
					i.putExtra(Constant.KEY_CUSTOMER_PHONE, phone);
					i.putExtra(Constant.KEY_CUSTOMER_ADDRESS, address);
					startActivity(i);
				}
				else{
					Intent i = new Intent(CustomerIntegrationActivity.this, SelfCollectInfoActivity.class);
					i.putExtra(Constant.KEY_CUSTOMER_NAME, name);
					i.putExtra(Constant.KEY_CUSTOMER_EMAIL, email);
					i.putExtra(Constant.KEY_CUSTOMER_PHONE, phone);
					i.putExtra(Constant.KEY_CUSTOMER_BRANCHID, branchId);
					startActivity(i);
				}
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		});
		
		lvCustomerList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				showDeleteDialog(customerList.get(position).getId(), position);	
				// Returning true consumes the long press, so the ordinary item click does not also
				// open a form.
				return true;
			}
		});

		tvAddNew = (TextView) findViewById(R.id.btnAddnew);
		tvAddNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (targetActivity == 2){
					Intent i = new Intent(CustomerIntegrationActivity.this, DeliveryInfoActivity.class);
					startActivity(i);
				}
				else{
					Intent i = new Intent(CustomerIntegrationActivity.this, SelfCollectInfoActivity.class);
					startActivity(i);
				}
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		});

		// The sliding menu is built from a layout frame that the menu fragment then fills.
		setBehindContentView(R.layout.sliding_menu_frame);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.menu_frame, SlidingMenuManagerFragment.newInstance()).commit();
	}
	
	@SuppressWarnings("deprecation")
	private void showDeleteDialog(final String id, final int position) {
		AlertDialog Alert  = new AlertDialog.Builder(this).create();
        Alert.setTitle("Delete");
        Alert.setMessage("Want to remove this user?");
        Alert.setButton(DialogInterface.BUTTON_POSITIVE, "Remove", new DialogInterface.OnClickListener() { 
             public void onClick(DialogInterface dialog, int whichButton) {  
            	 
        		DataBase dbInstance = new DataBase(CustomerIntegrationActivity.this);
        		dbInstance.open();
        		// count is the number of rows deleted, and the toast appears only when at least
        		// one row went.
        		int count = dbInstance.deleteCustomer(id);
        		if (count > 0)
        			Toast.makeText(getApplicationContext(), "User deleted.", Toast.LENGTH_SHORT).show();
        		
        		customerList.remove(position);
        		cListAdapter.notifyDataSetChanged();
        		
        		dbInstance.close();
        		
        		dialog.cancel();  
             }});
        Alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() { 
             public void onClick(DialogInterface dialog, int whichButton) {  
            	 dialog.cancel();  
        }});
        Alert.show();  
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Hides the sliding menu each time the screen comes back to the foreground.
		hideSlidingMenu();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes this screen with the reverse slide, matching the slide-in used when opening
		// forms. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
