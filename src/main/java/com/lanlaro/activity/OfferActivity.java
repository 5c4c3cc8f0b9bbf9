/*
 * Shows a pull-to-refresh list of offers fetched through a support loader, with a sliding side
 * menu and a cart badge. Each resume checks connectivity and then loads: initLoader reuses an
 * existing loader and its result, while a pull gesture sets refreshFlag so restartLoader forces a
 * new fetch. onLoadFinished hands the list to the adapter and clears both the progress dialog and
 * the pull indicator. Tapping an offer stores it on the application object, reports a view and
 * opens its details. The list scroll position survives recreation, and the cart count is reread
 * from the local database on every resume.
 */
package com.lanlaro.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlaro.R;
import com.lanlaro.adapter.OfferListAdapter;
import com.lanlaro.database.DataBase;
import com.lanlaro.loader.OfferListLoader;
import com.lanlaro.model.Offer;
import com.lanlaro.model.UserData;
import com.lanlaro.parser.JsonParser;
import com.lanlaro.slidingmenu.BaseActivity;
import com.lanlaro.slidingmenu.SlidingMenuManagerFragment;
import com.lanlaro.utility.StarfishApplication;
import com.lanlaro.utility.StarfishUtility;

import java.util.List;

public class OfferActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<List<Offer>> {

	/**
	 * Bundle key for the list's saved scroll state.
	 */
	private static final String LIST_STATE = "listState";

	/**
	 * The same id is used by initLoader and restartLoader, so a pull refresh replaces the loader
	 * that the resume path created.
	 */
	private static final int LOADER_ID = 1;

	ProgressDialog pDialog;

	StarfishApplication appInstance;

	JsonParser jsonParser;

	OfferListAdapter mOfferListAdapter;

	PullToRefreshListView mPullRefreshListView;

	ListView OfferList;

	TextView CartItemCount;

	/**
	 * Set from the database in onResume and zero until then; the cart icon treats zero as an empty
	 * cart.
	 */
	long cartItemCount;

	String currency;

	UserData userData;

	/**
	 * True only for a load started by a pull gesture, where it selects restartLoader; onResume
	 * resets it to false.
	 */
	boolean refreshFlag;
	/**
	 * Set by onSaveInstanceState or onRestoreInstanceState and cleared once onResume applies it.
	 */
	private Parcelable mListState = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(OfferActivity.this, "BUGSENSE_API_KEY");
		setContentView(R.layout.activity_offer);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_catalogue);
		((TextView) findViewById(R.id.tv_title)).setText("Offers");

		CartItemCount = (TextView) findViewById(R.id.tvMyCartItemCount);

		ImageView Toggle = (ImageView) findViewById(R.id.ivToggle);
		Toggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		appInstance = (StarfishApplication) getApplication();
		jsonParser = new JsonParser();

		pDialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);

		ImageView MyCart = (ImageView) findViewById(R.id.ivMyCart);
		MyCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cartItemCount == 0) {
					alert("My Cart is empty");
				} else {
					Intent i = new Intent(OfferActivity.this,
							MyCartActivity.class);
					i.putExtra("parent_category_title", "My Cart");
					startActivity(i);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			}
		});
		DataBase dbInstance = new DataBase(this);
		dbInstance.open();
		userData = dbInstance.retrieveUserData();
		dbInstance.close();
		// If reading the currency throws, for example when no user data is returned, currency
		// becomes an empty string.
		try {
			currency = userData.getCurrency();
		} catch (Exception e) {
			currency = "";
		}


		mOfferListAdapter = new OfferListAdapter(this, null);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lvOffer);
		OfferList = mPullRefreshListView.getRefreshableView();
		OfferList.setAdapter(mOfferListAdapter);
		OfferList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				Offer selectedOffer = (Offer) parent
						.getItemAtPosition(position);
				// The details screen is started with no extras, so the chosen offer has to be
				// stored here before startActivity.
				appInstance.setSelectedOffer(selectedOffer);
				// The view-count request runs asynchronously, and navigation does not wait for it.
				new StarfishUtility.ViewCount(jsonParser, "update_offer_view_counts",
						"offer_id", selectedOffer.getOfferId()).execute();
				Intent i = new Intent(OfferActivity.this,
						OfferDetailsActivity.class);
				startActivity(i);

				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		});

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Set before loading so that a pull restarts the loader and fetches again
						// instead of getting the cached result.
						refreshFlag = true;
						tryToRetrieveFromCloud(OfferActivity.this);
					}
				});

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("Empty offer list, pull down to refresh");
		// Shown in place of the list whenever it has no items, including before the first load
		// finishes.
		mPullRefreshListView.setEmptyView(tv);

		// left menu
		setBehindContentView(R.layout.sliding_menu_frame);
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.menu_frame, SlidingMenuManagerFragment.newInstance()).commit();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		mListState = state.getParcelable(LIST_STATE);
	}


	@Override
	public void onResume() {
		super.onResume();

		hideSlidingMenu();

		refreshFlag = false;
		tryToRetrieveFromCloud(this);

		if (mListState != null)
			OfferList.onRestoreInstanceState(mListState);
		// Cleared after use so a later resume does not jump back to an old scroll position.
		mListState = null;

		DataBase dbInstance = new DataBase(OfferActivity.this);
		dbInstance.open();
		cartItemCount = dbInstance.cartProductItemCount();
		dbInstance.close();
		// The badge is shown only for a positive count: with 3 items it reads "3", and with 0 it
		// is hidden.
		if (cartItemCount > 0) {
			CartItemCount.setVisibility(View.VISIBLE);
			CartItemCount.setText("" + cartItemCount);
		} else
			CartItemCount.setVisibility(View.GONE);

	}

	@Override
	protected void onDestroy() {
		// A load still running when the screen goes reports to the next one, which shows no dialog.
		if (pDialog.isShowing())
			pDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		mListState = OfferList.onSaveInstanceState();
		state.putParcelable(LIST_STATE, mListState);
	}

	public void onClickMyCart(View v) {
		Intent i = new Intent(this, MyCartActivity.class);

		startActivity(i);
		overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
	}

	public void onReserveClick(View v) {
	}

	public void onVideoClick(View v) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(userData
					.getVideoUrl()));
			startActivity(i);
		} catch (Exception e) {
			Toast.makeText(this, "Unable to play video.", Toast.LENGTH_LONG)
					.show();
		}

	}

	private void tryToRetrieveFromCloud(Context context) {
		if (StarfishUtility.hasInternet(context)) {
			Log.d("TAG", "internet available!");
			// initLoader hands back an existing loader and its last result, for example when
			// returning from the details screen; restartLoader discards that loader and loads
			// again.
			if (refreshFlag) {
				getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
			} else {
				getSupportLoaderManager().initLoader(LOADER_ID, null, this);
			}
		} else {
			// When offline, no loader call is made, so the list keeps whatever it last showed.
			internetAvailabilityAlert(context,
					"Please check your internet connection.");
		}
	}

	private void internetAvailabilityAlert(final Context context, String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(message);
		bld.setCancelable(false);
		bld.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// No load will finish a pull started while offline, so the dialog must end the
				// spinning indicator itself.
				if (mPullRefreshListView.isRefreshing())
					mPullRefreshListView.onRefreshComplete();
			}
		});
		bld.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (mPullRefreshListView.isRefreshing())
					mPullRefreshListView.onRefreshComplete();
				// refreshFlag is unchanged, so retrying after a failed pull still restarts the
				// loader. The indicator was already completed, so onCreateLoader shows the
				// progress dialog instead.
				tryToRetrieveFromCloud(context);
			}
		});
		bld.create().show();
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(message);
		bld.setCancelable(false);
		bld.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The builder dismisses the dialog itself; this handler only ends any pull
				// indicator that is still active.
				if (mPullRefreshListView.isRefreshing())
					mPullRefreshListView.onRefreshComplete();
			}
		});
		bld.create().show();
	}

	@Override
	public Loader<List<Offer>> onCreateLoader(int id, Bundle args) {
		// During a pull, the list header already shows progress, so the modal dialog appears only
		// for resume and retry loads.
		if (!mPullRefreshListView.isRefreshing()) {
			pDialog.setMessage("Loading...");
			pDialog.show();
		}
		return new OfferListLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<List<Offer>> loader, List<Offer> offerList) {
		mOfferListAdapter.setData(offerList);
		// This runs for every load so that the pull indicator stops whichever path started it.
		mPullRefreshListView.onRefreshComplete();
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	@Override
	public void onLoaderReset(Loader<List<Offer>> loader) {
		// Drops the adapter's reference to the reset loader's data.
		mOfferListAdapter.setData(null);
	}

}
