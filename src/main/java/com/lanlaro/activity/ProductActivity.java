/*
 * Lists the children of one catalogue category, given by the launching intent's
 * "parent_category_id", and lets the user drill down. Each onResume calls tryToRetrieveFromCloud,
 * which starts or reuses a loader when online; its ProductListLoader fetches the list.
 * onLoadFinished pushes the list into the adapter and ends any progress dialog or pull-to-refresh.
 * A pull-down sets refreshFlag so the loader is restarted instead of reused. Tapping a type-1 row
 * opens another instance of this activity for that subcategory; any other row is stored on the
 * application object and opens the product details screen.
 */
package com.lanlaro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlaro.R;
import com.lanlaro.adapter.ProductListAdapter;
import com.lanlaro.database.DataBase;
import com.lanlaro.loader.ProductListLoader;
import com.lanlaro.logger.Logger;
import com.lanlaro.model.Product;
import com.lanlaro.parser.JsonParser;
import com.lanlaro.slidingmenu.BaseActivity;
import com.lanlaro.slidingmenu.SlidingMenuManagerFragment;
import com.lanlaro.utility.StarfishApplication;
import com.lanlaro.utility.StarfishUtility;

import java.util.List;

public class ProductActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<Product>> {
	private static final String TAG = ProductActivity.class.getSimpleName();
	private static final int LOADER_ID = 1;
	private static final String LIST_STATE = "listState";
	/**
	 * Set in onRestoreInstanceState, applied once in onResume and then cleared, so later resumes
	 * keep the current scroll position.
	 */
	private Parcelable mListState = null;
	private ProgressDialog pDialog;
	private String parentCatId, productTitle;
	StarfishApplication appInstance;
	JsonParser jsonParser;
	TextView CartItemCount;
	ProductListAdapter mProductListAdapter;
	PullToRefreshListView mPullRefreshListView;
	ListView ProductList;
	long cartItemCount;
	/**
	 * True only while a pull-to-refresh is being served. onResume resets it, so normal resumes
	 * reuse the loader's existing data.
	 */
	boolean refreshFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "57c5cace");
		setContentView(R.layout.activity_product);
		appInstance = (StarfishApplication) getApplication();
		jsonParser = new JsonParser();
		pDialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
		// The launching intent must carry extras with both keys, since getExtras returns null when
		// there are none. The id is later passed to ProductListLoader.
		parentCatId = getIntent().getExtras().getString("parent_category_id");
		productTitle = getIntent().getExtras().getString("parent_category_title");

		/**
		 * setting custom action bar
		 */

		getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_catalogue);
		TextView Title = (TextView) (findViewById(R.id.tv_title));
		Title.setText(productTitle);
		CartItemCount = (TextView) findViewById(R.id.tvMyCartItemCount);
		ImageView Toggle = (ImageView) findViewById(R.id.ivToggle);
		Toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateMyCartCount();
				toggle();
			}
		});
		ImageView MyCart = (ImageView) findViewById(R.id.ivMyCart);
		MyCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.logger("cartItemCount = " + cartItemCount);
				if (cartItemCount == 0) {
					alert("My Cart is empty");
				} else {
					Intent i = new Intent(ProductActivity.this, MyCartActivity.class);
					// send a value through intent
					i.putExtra("parent_category_title", "My Cart");
					// start the next activity
					startActivity(i);
					// override the transition
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}

			}
		});

		// Starts with no data, so rows appear only after onLoadFinished calls setData.
		mProductListAdapter = new ProductListAdapter(this, null);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lvProductList);
		ProductList = mPullRefreshListView.getRefreshableView();
		ProductList.setAdapter(mProductListAdapter);

		ProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Product selectedProduct = (Product) adapter.getItemAtPosition(position);
				// type 1 is a sub category, anything else is a product
				if (selectedProduct.getpType() == 1) {
					// Sends a category view-count update, then reopens this activity with the
					// subcategory's id and name as the new parent and title.
					new StarfishUtility.ViewCount(jsonParser, "update_category_view_counts", "category_id", selectedProduct.getId()).execute();
					Intent intent = new Intent(ProductActivity.this, ProductActivity.class);
					// send a value through intent
					intent.putExtra("parent_category_id", selectedProduct.getId());
					intent.putExtra("parent_category_title", selectedProduct.getName());
					// start the next activity
					startActivity(intent);
					// override the transition
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				} else {
					new StarfishUtility.ViewCount(jsonParser, "update_product_view_counts", "product_id", selectedProduct.getId()).execute();
					// No extras are sent: the product reaches the next screen only through
					// setSelectedProduct on the application.
					appInstance.setSelectedProduct(selectedProduct);
					Intent intent = new Intent(ProductActivity.this, ProductDetailsActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Set before fetching so tryToRetrieveFromCloud restarts the loader.
				// onCreateLoader then skips the progress dialog because the pull-to-refresh header
				// already shows progress.
				refreshFlag = true;
				tryToRetrieveFromCloud(ProductActivity.this);
			}
		});
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("Empty product list, pull down to refresh");
		// Displayed by the pull-to-refresh list whenever its adapter has no rows.
		mPullRefreshListView.setEmptyView(tv);

		/**** setting sliding menu options ****/
		setBehindContentView(R.layout.sliding_menu_frame);
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		t.replace(R.id.menu_frame, SlidingMenuManagerFragment.newInstance());
		t.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Runs before onResume, so the saved scroll state is ready when onResume applies it after
		// starting the load.
		mListState = state.getParcelable(LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.logger("Prod details activity onresume");
		hideSlidingMenu();
		refreshFlag = false;
		// Runs on every resume, including the first. With refreshFlag false, initLoader reuses an
		// existing loader and its data instead of fetching again.
		tryToRetrieveFromCloud(this);
		if (mListState != null)
			ProductList.onRestoreInstanceState(mListState);
		mListState = null;
		/**
		 * set cart item count on title bar, if available
		 */
		DataBase dbInstance = new DataBase(ProductActivity.this);
		dbInstance.open();
		cartItemCount = dbInstance.cartProductItemCount();
		dbInstance.close();
		if (cartItemCount > 0) {
			CartItemCount.setVisibility(View.VISIBLE);
			CartItemCount.setText("" + cartItemCount);
		} else {
			CartItemCount.setVisibility(View.GONE);
		}
		// setting static variable with fetched cart item count
		SlidingMenuManagerFragment.myCartItemCount = cartItemCount;
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Saves the state of the scroller
		mListState = ProductList.onSaveInstanceState();
		state.putParcelable(LIST_STATE, mListState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes this screen with the reverse slide animation and returns true, so the
			// default back handling does not also run.
			this.finish();
			overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void tryToRetrieveFromCloud(
			android.content.Context context) {
		// When offline, no loader is started. The alert's Retry calls this again with refreshFlag
		// unchanged, so a retried pull-to-refresh still restarts the loader.
		if (StarfishUtility.hasInternet(context)) {
			Log.d("TAG", "internet available!");
			if (refreshFlag) {
				getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
			} else {
				getSupportLoaderManager().initLoader(LOADER_ID, null, this);
			}
		} else {
			internetAvailabilityAlert(context, "Please check your internet connection.");
		}

	}

	private void internetAvailabilityAlert(final android.content.Context context, String msg) {
		android.app.AlertDialog.Builder bld = new AlertDialog.Builder(context, ProgressDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(msg);
		bld.setCancelable(false);
		bld.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Ends a pull-to-refresh that began while offline; otherwise the list would keep
				// showing its refreshing header.
				if(mPullRefreshListView.isRefreshing())
					mPullRefreshListView.onRefreshComplete();

			}
		});
		bld.setNegativeButton("Retry", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(mPullRefreshListView.isRefreshing())
					mPullRefreshListView.onRefreshComplete();
				tryToRetrieveFromCloud(context);
			}
		});
		bld.create().show();
	}

	void alert(String msg) {
		android.app.AlertDialog.Builder bld = new AlertDialog.Builder(this, ProgressDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(msg);
		bld.setCancelable(false);
		bld.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ends any pull-to-refresh still in progress when the empty-cart alert is closed.
				if(mPullRefreshListView.isRefreshing())
					mPullRefreshListView.onRefreshComplete();
			}
		});
		bld.create().show();
	}

	@Override
	public Loader<List<Product>> onCreateLoader(int id, Bundle bundle) {
		// LoaderManager calls this only when no loader with this id exists, or on restartLoader.
		// The blocking dialog is skipped during a pull-to-refresh because the list header already
		// shows progress.
		if (!mPullRefreshListView.isRefreshing()) {
			pDialog.setMessage("Loading...");
			pDialog.show();
		}
		return new ProductListLoader(this, parentCatId);
	}

	@Override
	public void onLoadFinished(Loader<List<Product>> loader, List<Product> productList) {

		// productList may be null. The log reports it as size 0, and the adapter receives it as
		// is.
		Logger.logger("list size = " + (productList == null ? 0 : productList.size()));
		mProductListAdapter.setData(productList);
		// Called unconditionally to end any active pull-to-refresh. The dialog is dismissed only
		// if onCreateLoader showed it.
		mPullRefreshListView.onRefreshComplete();
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	@Override
	public void onLoaderReset(Loader<List<Product>> loader) {
		// Drops the adapter's reference to the loader's data when the loader is reset.
		mProductListAdapter.setData(null);
	}
}
