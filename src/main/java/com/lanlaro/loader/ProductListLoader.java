package com.lanlaro.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.lanlaro.model.Product;
import com.lanlaro.model.ServerResponse;
import com.lanlaro.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Loads the products under one parent category and caches them; each instance is tied to the
 * category id it was built with.
 */
public class ProductListLoader extends AsyncTaskLoader<List<Product>> {
	private JsonParser  jsonParser  = new JsonParser();
	private List<Product> mProducts;
	private List<Product> productList;
	private String parentCatId;

	public ProductListLoader(Context context, String parentCatId) {
		super(context);
		
		// The id is fixed for the life of the loader, so a different category needs a new loader
		// rather than a reload of this one.
		this.parentCatId = parentCatId;
	}

	@Override
	public List<Product> loadInBackground() {
		String url = "http://shop-backend.example/mobile_api/rest.php";
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The method name is sent as it stands, including its spelling, because the backend
		// matches it exactly.
		param.add(new BasicNameValuePair("method", "get_categories_by_parent_cateogory_id"));
		param.add(new BasicNameValuePair("parent_category_id", parentCatId));
		param.add(new BasicNameValuePair("application_code", "1000"));
		
		ServerResponse response = jsonParser.retrieveGETResponse(url, param);
		
		// Any status other than 200 gives null; parse errors give a list that may be empty, but
		// not null.
		if (response.getStatus() == 200) {
			JSONObject jObj = response.getjObj();	
			productList = Product.parseProductList(jObj.toString());
			return productList;
		} 

		return null;
	}
	

	@Override
	public void deliverResult(List<Product> products) {
		// A result arriving after reset is thrown away, not cached or delivered.
		if (isReset() && products != null) {
			// An async query came in while the loader is stopped
			releaseResources(products);
			return;
		}
		List<Product> oldProducts = mProducts;
		mProducts = products;

		if (isStarted()) {
			super.deliverResult(products);
		}

		// Invalidate the old data as we don't need it any more.
		if (oldProducts != null && oldProducts != products) {
			releaseResources(oldProducts);
		}
	}

	@Override
	protected void onStartLoading() {
		// A cached list is redelivered without a request; only a null cache, including one left by
		// a failed load, triggers forceLoad.
		if (mProducts != null) {
			deliverResult(mProducts);
		}
		if (mProducts == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	@Override
	protected void onReset() {
		// Ensure the loader has been stopped.
		onStopLoading();

		// Clearing the cache means the same category is fetched again on the next start.
		mProducts = null;
	}

	@Override
	public void onCanceled(List<Product> products) {
		super.onCanceled(products);

		releaseResources(products);
	}

	private void releaseResources(List<Product> data) {
		// For a simple List, there is nothing to do. For something
		// like a Cursor, we would close it here.
	}

}
