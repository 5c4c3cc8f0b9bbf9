/*
 * Shows the user's branches on a map, lets them pick one, get directions to it from their current
 * position, and open their cart. onCreate wires the action-bar buttons and loads the branches from
 * the local database into a spinner. Choosing a spinner item stores that branch's coordinates in
 * fields and moves the single marker and the camera to it. The directions button later reads those
 * same fields. onResume refreshes the cart badge every time the screen returns, and onPause stops
 * the utility's GPS use.
 */
package com.lanlaro.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanlaro.R;
import com.lanlaro.database.DataBase;
import com.lanlaro.logger.Logger;
import com.lanlaro.model.Branch;
import com.lanlaro.model.UserData;
import com.lanlaro.slidingmenu.BaseActivity;
import com.lanlaro.slidingmenu.SlidingMenuManagerFragment;
import com.lanlaro.utility.StarfishUtility;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity {

	/**
	 * Stays null when the map fragment returns no map, so every map call below checks it first.
	 */
	private GoogleMap mMap;
	TextView CartItemCount;
	/**
	 * Cached by onResume; the cart button only tests it for zero, so it reflects the count at the
	 * last resume.
	 */
	long cartItemCount;

	Spinner branchSpinner;
	/**
	 * Only one branch marker exists at a time; the previous one is removed before the next is
	 * added.
	 */
	Marker marker;
	private static final String TAG = LocationActivity.class.getSimpleName();

	/**
	 * Filled together with branch_address by generateSpinner, so the same spinner position indexes
	 * both lists.
	 */
	List<Branch> branches;
	ArrayList<String> branch_address;

	/**
	 * Coordinates of the last selected branch; they remain 0.0 until a spinner selection has
	 * happened, and the directions button sends whatever is stored here.
	 */
	double branchLatitude;
	double branchLongitude;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		
		View viewToLoad = LayoutInflater.from(this).inflate(
				R.layout.activity_location, null);
		setContentView(viewToLoad);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_location);
		CartItemCount = (TextView) findViewById(R.id.tvMyCartItemCount);
		ImageView Toggle = (ImageView) findViewById(R.id.ivToggle);
		Toggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		TextView Branch = (TextView) findViewById(R.id.tvBranch);

		Branch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.logger("in onClickBranches");
				// The label has no picker of its own; it opens the spinner's dropdown instead.
				branchSpinner.performClick();
			}
		});

		TextView Directions = (TextView) findViewById(R.id.tvDirectons);
		Directions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StarfishUtility.hasInternet(LocationActivity.this)) {
					Log.d("TAG", "internet available!");
					
					StarfishUtility.checkLocationAccess(LocationActivity.this);
					
					// A false result means no position fix is available, so no navigation is
					// attempted.
					if(StarfishUtility.getLocation()){
					
					double latitude, longitude;
					try {
						latitude = StarfishUtility.mLocation.getLatitude();
						longitude = StarfishUtility.mLocation.getLongitude();

						try {
							 String url = "waze://?q="+ branchLatitude +","+ branchLongitude +"&saddr="+latitude+","+longitude+"&navigate=yes";	
						        Uri uri = Uri.parse( url );
						        Intent intent = new Intent( Intent.ACTION_VIEW, uri );
						        startActivity( intent );
							
				        }catch ( ActivityNotFoundException ex )
				        {
				        	// Waze is not installed, fall back to Google Maps
				        	Logger.logger("latitude = "+latitude+" AND longitude = "+longitude);
				        	Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr="+ branchLatitude +","+ branchLongitude +"&saddr="+latitude+","+longitude);
				        	 Intent intent = new Intent(Intent.ACTION_VIEW,gmmIntentUri);
				        	    startActivity( intent );
				        }

					} catch ( Exception e) {
						e.printStackTrace();
						// Any other failure, for example while reading the location, ends in this
						// generic alert instead of crashing.
						alert("Please check your phone's navigation is in working state");
					}
				}
					else{
						alert("Can't get location.");
					}
				} else
					alert("Please check your internet connection.");
			}
		});

		ImageView MyCart = (ImageView) findViewById(R.id.ivMyCart);
		MyCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cartItemCount == 0)
					alert("My Cart is empty");
				else {
					Intent i = new Intent(LocationActivity.this,
							MyCartActivity.class);
					i.putExtra("parent_category_title", "My Cart");
					startActivity(i);
					overridePendingTransition(R.anim.slide_in,
							R.anim.slide_out);
				}
			}
		});
		if (mMap == null) {
			new GoogleMapOptions();
			// The map is taken from the fragment declared in the layout. Its zoom buttons are
			// hidden only when a map was returned.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			if (mMap != null) {
				mMap.getUiSettings().setZoomControlsEnabled(false);
				setUpMap();
			}
		}
		// Must be assigned before generateSpinner sets its adapter and before the listener and the
		// timer thread use it.
		branchSpinner = (Spinner) findViewById(R.id.sBranch);

		generateSpinner();

		branchSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						// Without a map (map services missing) there is nothing to move or mark.
						if (mMap == null)
							return;
						if (StarfishUtility.hasInternet(LocationActivity.this)) {
							Log.d("TAG", "internet available!");
							Logger.logger("itemNO quantity", position+branch_address.get(position));
							// Branch stores coordinates as strings; for example "32.08" is parsed
							// to 32.08 before building the LatLng.
							branchLatitude = Double.parseDouble(branches.get(
									position).getLatitude());
							branchLongitude = Double.parseDouble(branches.get(
									position).getLongitude());

							if (marker != null)
								marker.remove();

							LatLng latLng = new LatLng(branchLatitude,
									branchLongitude);

							// Zoom level 13 centres the chosen branch, and the marker title shows
							// its address.
							CameraUpdate location = CameraUpdateFactory
									.newLatLngZoom(latLng, 13);
							mMap.animateCamera(location);
							marker = mMap.addMarker(new MarkerOptions()
									.position(latLng).title(
											branch_address.get(position)));
						} else
							alert("Please check your internet connection.");
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {

					}

				});
		// The sliding menu is placed behind the content, and a fresh menu fragment replaces
		// whatever is in menu_frame.
		setBehindContentView(R.layout.sliding_menu_frame);
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		SlidingMenuManagerFragment mFrag = SlidingMenuManagerFragment
				.newInstance();
		t.replace(R.id.menu_frame, mFrag).commit();

		// Opens the branch picker shortly after the screen is shown
		Thread timer = new Thread() {
			
			// Sleeps 500 ms off the UI thread, then posts performClick back to the UI thread,
			// because views may only be touched there. Because the post sits in the finally block,
			// the picker opens even if the sleep is interrupted.
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					LocationActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Logger.logger("in thread for spinner");
							branchSpinner.performClick();
						}
					});
				}
			}
		};
		timer.start();

	}// End of OnCreate
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops GPS use while the screen is hidden; the directions button asks for a location
		// again on every tap.
		StarfishUtility.stopUsingGPS();
	}

	private void generateSpinner() {
		
		Logger.logger("in generateSpinner");

		DataBase dbInstance = new DataBase(this);

		dbInstance.open();

		// The database is opened only long enough to read the user record and is closed before the
		// list is built.
		UserData userData = dbInstance.retrieveUserData();
		dbInstance.close();

		branches = userData.getBranchList();

		branch_address = new ArrayList<String>();

		// A null branch list leaves branch_address empty, so the spinner shows no items.
		if (branches != null) {
			Logger.logger("branch size = "+branches.size());

			if (branches.size() > 0) {

				for (int i = 0; i < branches.size(); i++) {
					branch_address.add(branches.get(i).getAddress());
				}

			}

		}
		ArrayAdapter<String> branchAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_dropdown_item,
				branch_address);

		branchAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		branchSpinner.setAdapter(branchAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		hideSlidingMenu();
		DataBase dbInstance = new DataBase(this);
		dbInstance.open();
		// Counted again on every resume so that changes made in the cart screen appear when the
		// user returns.
		cartItemCount = dbInstance.cartProductItemCount();
		dbInstance.close();
		// Zero hides the badge entirely instead of showing "0".
		if (cartItemCount > 0) {
			CartItemCount.setVisibility(View.VISIBLE);
			CartItemCount.setText(cartItemCount + "");
		} else
			CartItemCount.setVisibility(View.GONE);

	}

	private void setUpMap() {

	}

	void alert(String message) {
		// Non-cancelable dialog whose single Ok button only dismisses it; every message shown on
		// this screen goes through here.
		AlertDialog.Builder bld = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(message);
		bld.setCancelable(false);
		bld.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		bld.create().show();
	}

	/**
	 * Layout click handlers; they do nothing when onCreate got no map.
	 */
	public void onClickNormal(View v) {
		if (mMap != null)
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	}

	public void onClickSatellite(View v) {
		if (mMap != null)
			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
	}

	/**
	 * Same behaviour as the branch label's listener set in onCreate.
	 */
	public void onClickBranches(View v) {
		Logger.logger("in onClickBranches");
		branchSpinner.performClick();
	}

	public void onClickDirectionst(View v) {

	}
}// End of Class
