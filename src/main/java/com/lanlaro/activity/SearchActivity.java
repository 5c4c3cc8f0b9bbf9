/*
 * Shows product and category search results in a pull-to-refresh list. Submitting a query or
 * pulling the list sets refreshFlag and calls tryToRetrieveFromCloud. With a connection, that
 * restarts the loader, so onCreateLoader builds a SearchLoader for the current queryText, and
 * onLoadFinished passes the result to the adapter and ends both progress indicators. Tapping a row
 * opens either a category listing or a product detail screen. A sliding menu fragment is installed
 * behind the content.
 */
package com.lanlaro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlaro.R;
import com.lanlaro.adapter.ProductListAdapter;
import com.lanlaro.loader.SearchLoader;
import com.lanlaro.logger.Logger;
import com.lanlaro.model.Product;
import com.lanlaro.parser.JsonParser;
import com.lanlaro.slidingmenu.BaseActivity;
import com.lanlaro.slidingmenu.SlidingMenuManagerFragment;
import com.lanlaro.utility.StarfishApplication;
import com.lanlaro.utility.StarfishUtility;

import java.util.List;

@SuppressLint("NewApi")
public class SearchActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<Product>> {

    private static final String TAG = SearchActivity.class.getSimpleName();
    private static final int LOADER_ID = 1;
    private static final String LIST_STATE = "listState";
    PullToRefreshListView mPullRefreshListView;
    ListView ProductList;
    ProductListAdapter mProductListAdapter;
    /**
     * When true, tryToRetrieveFromCloud restarts the loader so earlier results are discarded. The
     * query and pull handlers set it to true just before each load, and onResume resets it to
     * false.
     */
    boolean refreshFlag;
    JsonParser jsonParser;
    TextView CartItemCount;
    long cartItemCount;
    StarfishApplication appInstance;
    private String productTitle;
    SearchView sv;
    private ProgressDialog pDialog;
    /**
     * Saved scroll state for the list. onResume applies it once and then clears it, so a later
     * resume does not apply the same state again.
     */
    private Parcelable mListState = null;
    /**
     * Holds the last submitted query, starting empty. onCreateLoader reads this field instead of
     * loader arguments, so it must be set before the loader is restarted.
     */
    private String queryText = "";
    private String parentCatId;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        setContentView(R.layout.activity_search);
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_title_serach);
        sv = (SearchView) findViewById(R.id.sv_search);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is stored first because the loader built during the restart reads
                // queryText directly.
                queryText = query;
                refreshFlag = true;
                tryToRetrieveFromCloud(SearchActivity.this);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling, so a search
                // runs only when a query is submitted.
                return false;
            }
        });
        // Opens the search field at once instead of showing it collapsed to an icon.
        sv.setIconified(false);
        setMaxWidthToSearchView();
        ImageView Toggle = (ImageView) findViewById(R.id.ivToggle);
        Toggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle();

            }
        });
        // The dialog cannot be cancelled by the user; only onLoadFinished or onDestroy dismisses
        // it.
        pDialog = new ProgressDialog(this, AlertDialog.THEME_TRADITIONAL);
        pDialog.setCancelable(false);
        appInstance = (StarfishApplication) getApplication();
        jsonParser = new JsonParser();
        // The adapter starts without data and is filled by onLoadFinished.
        mProductListAdapter = new ProductListAdapter(this, null);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lvProductList);
        ProductList = mPullRefreshListView.getRefreshableView();
        ProductList.setAdapter(mProductListAdapter);
        ProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product selectedProduct = (Product) parent.getItemAtPosition(position);
                // A pType of 1 sends a category view count and opens ProductActivity with the
                // row's id and name as extras. Any other value sends a product view count and
                // opens the detail screen.
                if (selectedProduct.getpType() == 1) {
                    new StarfishUtility.ViewCount(jsonParser, "update_category_view_counts",
                            "category_id", selectedProduct.getId()).execute();
                    Intent intent = new Intent(SearchActivity.this, ProductActivity.class);
                    intent.putExtra("parent_category_id", selectedProduct.getId());
                    intent.putExtra("parent_category_title", selectedProduct.getName());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in,
                            R.anim.slide_out);
                } else {
                    new StarfishUtility.ViewCount(jsonParser, "update_product_view_counts",
                            "product_id", selectedProduct.getId()).execute();
                    // The selected product reaches ProductDetailsActivity through the application
                    // object, not through intent extras, so it must be stored before that activity
                    // starts.
                    appInstance.setSelectedProduct(selectedProduct);
                    Intent intent = new Intent(SearchActivity.this, ProductDetailsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in,
                            R.anim.slide_out);
                }
            }
        });

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull repeats the search for the current queryText and always restarts the
                // loader.
                refreshFlag = true;
                tryToRetrieveFromCloud(SearchActivity.this);

            }
        });

        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText("Empty product list, pull down to refresh");
        // This text is shown whenever the adapter has no rows, including before the first search.
        mPullRefreshListView.setEmptyView(tv);

        setBehindContentView(R.layout.sliding_menu_frame);
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        t.replace(R.id.menu_frame, SlidingMenuManagerFragment.newInstance()).commit();

        // After a rotation the search already started reports to this new screen.
        if (getSupportLoaderManager().getLoader(LOADER_ID) != null) {
            // initLoader reconnects to the loader that already exists without restarting it. When
            // no loader exists, nothing loads until a query is submitted.
            getSupportLoaderManager().initLoader(LOADER_ID, null, this);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away; a dialog still showing at that
        // point is reported as a leaked window.
        if (pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }

    private void setMaxWidthToSearchView() {
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Reserves 54 dp of screen width next to the search field, converting dp to pixels by
        // density. On a 1080-pixel-wide screen at density 3.0, the maximum width is 1080 - 162 =
        // 918 pixels.
        sv.setMaxWidth((int) (metrics.widthPixels - metrics.density * 54.0f));

    }

    @Override
    public void onResume() {
        super.onResume();
        hideSlidingMenu();
        // Any load started after a resume without a new query or pull reuses the existing loader.
        refreshFlag = false;
        if (mListState != null) {
            ProductList.onRestoreInstanceState(mListState);
        }
        mListState = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the screen with the reverse slide animation. Returning true stops the
            // default back handling from also running.
            finish();
            overridePendingTransition(R.anim.prev_slide_in, R.anim.prev_slide_out);
            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * restartLoader always builds a new SearchLoader for the current queryText. initLoader reuses
     * a loader that already exists with LOADER_ID, together with its delivered results. Without a
     * connection, an alert lets the user retry.
     */
    private void tryToRetrieveFromCloud(final Context context) {

        if (StarfishUtility.hasInternet(context)) {
            Log.d("TAG", "internet available!");
            if (refreshFlag) {
                getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
            } else {
                getSupportLoaderManager().initLoader(LOADER_ID, null, this);
            }
        } else {
            internetAvailabilityAlert(context,
                    "Please check your internet connection.");
        }
    }

    @Override
    public Loader<List<Product>> onCreateLoader(int id, Bundle args) {
        // During a pull, the refresh header already shows progress, so the dialog appears only for
        // searches started another way, such as a submitted query.
        if (!mPullRefreshListView.isRefreshing()) {
            pDialog.setMessage("Loading...");
            pDialog.show();

        }
        return new SearchLoader(this, queryText);
    }

    @Override
    public void onLoadFinished(Loader<List<Product>> loader, List<Product> productList) {
        // The logged size treats a null result as zero, so the log call cannot fail on null.
        Logger.logger("list size = " + (productList == null ? 0 : productList.size()));
        mProductListAdapter.setData(productList);
        // This ends the pull indicator whether or not a pull started the load; calling it when no
        // refresh is running has no visible effect here.
        mPullRefreshListView.onRefreshComplete();
        if (pDialog.isShowing()) pDialog.dismiss();
    }

    @Override
    public void onLoaderReset(Loader<List<Product>> loader) {
        // Clears the adapter because the reset loader's list must no longer be shown.
        mProductListAdapter.setData(null);

    }

    /**
     * Prepares alert for user to inform about unable to connect to server
     */
    private void internetAvailabilityAlert(final Context context, final String message) {

        // The dialog cannot be cancelled, so the user must choose a button. Both buttons end a
        // running pull indicator so the list does not stay in its refreshing state.
        AlertDialog.Builder bld = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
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
                // Retry repeats the same connection check with the current refreshFlag, so the
                // alert appears again for as long as there is no connection.
                tryToRetrieveFromCloud(context);
            }
        });
        bld.create().show();
    }

    void alert(String message) {

        // Uses the same style as the connection alert but has a single button, which only ends a
        // running pull indicator. Pressing the button also closes the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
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
}
