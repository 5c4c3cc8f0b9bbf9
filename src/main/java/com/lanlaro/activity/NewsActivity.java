/*
 * Shows a pull-to-refresh list of news items loaded by a loader, plus a sliding menu, a cart badge
 * and a cart button. On each resume, tryToRetrieveFromCloud uses initLoader, which creates the
 * loader the first time and otherwise reuses the one that exists. A pull gesture sets refreshFlag
 * so restartLoader runs instead and forces a fresh NewsListLoader. onCreateLoader shows a progress
 * dialog unless the pull spinner is already visible, and onLoadFinished hands the list to the
 * adapter and clears both indicators. Without internet, an alert offers Ok or Retry, and tapping
 * an item stores it in the application before opening its details screen.
 */
package com.lanlaro.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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
import com.lanlaro.adapter.NewsListAdapter;
import com.lanlaro.database.DataBase;
import com.lanlaro.loader.NewsListLoader;
import com.lanlaro.model.News;
import com.lanlaro.model.UserData;
import com.lanlaro.parser.JsonParser;
import com.lanlaro.slidingmenu.BaseActivity;
import com.lanlaro.slidingmenu.SlidingMenuManagerFragment;
import com.lanlaro.utility.StarfishApplication;
import com.lanlaro.utility.StarfishUtility;

import java.util.List;

/**
 * The themed dialog constructors used here, AlertDialog.Builder(Context, int) and ProgressDialog
 * with a theme, need API 11.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewsActivity extends BaseActivity
		implements
		LoaderManager.LoaderCallbacks<List<News>> {

	/**
	 * Shown by onCreateLoader only for loads that the pull gesture did not start, and dismissed in
	 * onLoadFinished or onDestroy.
	 */
	ProgressDialog pDialog;
	List<News> newsList;
	private static final int LOADER_ID = 1;
	ListView NewsList;
	private static final String LIST_STATE = "listState";
	/**
	 * Holds the list's scroll state from a save or restore until onResume applies it once.
	 */
	private Parcelable mListState = null;
	UserData userData;
	String currency;
	JsonParser jsonParser;
	/**
	 * When true, tryToRetrieveFromCloud calls restartLoader; when false, it calls initLoader.
	 */
	boolean refreshFlag;
	StarfishApplication appInstance;
	TextView CartItemCount;
	/**
	 * Read from the database on every onResume, and used by the cart button and the badge.
	 */
	long cartItemCount;
	NewsListAdapter mNewsListAdapter;

	PullToRefreshListView mPullRefreshListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(NewsActivity.this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.activity_news);
		getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_catalogue);
		TextView tv = (TextView)findViewById(R.id.tv_title);
		tv.setText("News");
		CartItemCount = (TextView) findViewById(R.id.tvMyCartItemCount);
		ImageView Toggle = (ImageView) findViewById(R.id.ivToggle);
		Toggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle();

			}
		});
		ImageView MyCart = (ImageView) findViewById(R.id.ivMyCart);
		MyCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count comes from the most recent onResume, so items added while this screen
				// is visible are not seen until it resumes again.
				if (cartItemCount == 0) {
					alert("My Cart is empty");
				} else {
					Intent i = new Intent(NewsActivity.this, MyCartActivity.class);
					i.putExtra("parent_category_title", "My Cart");
					startActivity(i);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}

			}
		});
		appInstance = (StarfishApplication) NewsActivity.this.getApplication();
		jsonParser = new JsonParser();
		pDialog = new ProgressDialog(NewsActivity.this,
				ProgressDialog.THEME_TRADITIONAL);
		DataBase dbInstance = new DataBase(NewsActivity.this);
		dbInstance.open();
		userData = dbInstance.retrieveUserData();
		dbInstance.close();
		// If userData is null, getCurrency throws, and the catch sets currency to an empty string.
		try{
			currency = userData.getCurrency();
		}
		catch( Exception ex ){
			currency = "";
		}

		// The adapter starts with no data and is filled by onLoadFinished.
		mNewsListAdapter = new NewsListAdapter(NewsActivity.this, null);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lvNews);
		// The adapter and the item listener go on the inner ListView that the pull-to-refresh view
		// wraps.
		NewsList = mPullRefreshListView.getRefreshableView();
		NewsList.setAdapter(mNewsListAdapter);

		NewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Reading through the parent keeps the position in the list's own numbering, which
				// counts any header rows.
				News selectedNews = (News) parent.getItemAtPosition(position);
				// The details screen gets the selected item from the application object, because
				// the intent carries no extras.
				appInstance.setSelectedNews(selectedNews);
				// The view-count update runs asynchronously, and the screen opens without waiting
				// for it.
				new StarfishUtility.ViewCount(jsonParser, "update_news_view_counts","news_id",selectedNews.getNewsId()).execute();
				Intent i = new Intent(NewsActivity.this, NewsDetailsActivity.class);				
				startActivity(i);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		});
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() { 

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) { 
				// Setting the flag makes the next load discard the loader's earlier result.
				refreshFlag = true;
				tryToRetrieveFromCloud(NewsActivity.this);
			}
		});
		
		TextView emptyView = new TextView(NewsActivity.this);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText("Empty news list, pull down to refresh");
		mPullRefreshListView.setEmptyView(emptyView);
		
		// set the Behind View
		setBehindContentView(R.layout.sliding_menu_frame);

		// put the sliding menu fragment into the menu frame
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.menu_frame,  SlidingMenuManagerFragment.newInstance()).commit();		
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept in the field until onResume restores it into the list.
		mListState = savedInstanceState.getParcelable(LIST_STATE);
	}

	@Override
	public void onResume() {
		super.onResume();
		hideSlidingMenu();
		// A normal resume reconnects to an existing loader, which redelivers its last result
		// instead of fetching again.
		refreshFlag = false;
		tryToRetrieveFromCloud(NewsActivity.this);
		if (mListState != null) {
			NewsList.onRestoreInstanceState(mListState);
		}
		// Cleared so that later resumes do not jump back to an old scroll position.
		mListState = null;
		DataBase dbInstance = new DataBase(NewsActivity.this);
		dbInstance.open();
		cartItemCount = dbInstance.cartProductItemCount();
		dbInstance.close();

		// For example, a count of 3 shows a badge reading "3", while a count of 0 hides the badge.
		if (cartItemCount > 0) {
			CartItemCount.setVisibility(View.VISIBLE);
			CartItemCount.setText(cartItemCount + "");
		} else {
			CartItemCount.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// A load still running when the screen goes reports to the next one, which shows no dialog.
		if (pDialog.isShowing())
			pDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The state is also kept in mListState, so a resume without a restore can still apply it.
		mListState = NewsList.onSaveInstanceState();
		outState.putParcelable(LIST_STATE, mListState);
	}

	public void onClickMyCart(View v) {
		Intent i = new Intent(NewsActivity.this, MyCartActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
	}

	public void onReserveClick(View v){
	}

	public void onVideoClick(View v){
		try{
			// A null URL or the lack of an app for ACTION_VIEW throws, and either case lands in
			// the catch and shows the toast.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(userData.getVideoUrl())));
		}
		catch(Exception ex){
			Toast.makeText(NewsActivity.this,  "Unable to play video.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Offline, no loader call is made, so the list keeps whatever the adapter already holds.
	 */
	private void tryToRetrieveFromCloud(Context context){
		if (StarfishUtility.hasInternet(context)) {
			Log.d("TAG", "internet available!");
			if(refreshFlag){
				getSupportLoaderManager().restartLoader(LOADER_ID, null, NewsActivity.this); 
			}
			else{
				getSupportLoaderManager().initLoader(LOADER_ID, null, NewsActivity.this); 
			}
		} else {

			internetAvailabilityAlert(context,
					"Please check your internet connection.");

		}
	}

	/**
	 * The dialog can only be closed by its buttons, and both end a running pull spinner. Retry
	 * repeats the same load mode with the current refreshFlag, and if the device is still offline,
	 * it shows another alert.
	 */
	private void internetAvailabilityAlert(final Context context, String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(message);
		bld.setCancelable(false);
		bld.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}
			}			
		});
		bld.setNegativeButton("Retry", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}		
				tryToRetrieveFromCloud(context);			
			}
		});

		bld.create().show();
	}

	/**
	 * The dialog closes on its own when the button is pressed, so the listener only has to end a
	 * running pull spinner.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(NewsActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		bld.setTitle(R.string.app_name);
		bld.setMessage(message);
		bld.setCancelable(false);
		bld.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
		bld.create().show();
	}

	/**
	 * initLoader calls this only when no loader with LOADER_ID exists, while restartLoader calls
	 * it every time. During a pull, the list's own spinner stands in for the dialog.
	 */
	@Override
	public Loader<List<News>> onCreateLoader(int id, Bundle arg1) {
		if(!mPullRefreshListView.isRefreshing()){
			pDialog.setMessage("Loading...");
			pDialog.show();
		}
		return new NewsListLoader(NewsActivity.this);
	}

	@Override
	public void onLoadFinished(Loader<List<News>> loader,
			List<News> newsList) {
		// onRefreshComplete is called even when no pull was in progress, and the dialog is
		// dismissed only if it is visible.
		mNewsListAdapter.setData(newsList);
		mPullRefreshListView.onRefreshComplete();
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	@Override
	public void onLoaderReset(Loader<List<News>> loader) {
		// Clears the adapter so it stops showing data from the loader that was reset.
		mNewsListAdapter.setData(null);
	}
	
}
