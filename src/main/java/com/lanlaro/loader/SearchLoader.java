package com.lanlaro.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.lanlaro.model.Product;
import com.lanlaro.model.ServerResponse;
import com.lanlaro.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Runs one product search for a fixed query and caches the result; a new query needs a new loader.
 */
public class SearchLoader extends AsyncTaskLoader<List<Product>> {
	private JsonParser  jsonParser  = new JsonParser();
	private List<Product> mProducts;
	private List<Product> productList;
	private String queryText;

	public SearchLoader(Context context, String qtext) {
		super(context);
		
		this.queryText = qtext;
	}

	@Override
	public List<Product> loadInBackground() {
		String url = "http://shop-backend.example/mobile_api/rest.php";
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("method", "get_prod_cat_by_search"));
		// The query text is passed as given, with no trimming or empty check, so an empty query
		// still reaches the backend.
		param.add(new BasicNameValuePair("search_value", queryText));
		param.add(new BasicNameValuePair("application_code", "1000"));
		
		ServerResponse response = jsonParser.retrieveGETResponse(url, param);
		// Logs the endpoint and parameters, including the user's search text, at error level.
		Log.e("rsponse", url.toString()+param);
		// Any status other than 200 gives null, so callers must tell a failed search apart from
		// one that found nothing.
		if (response.getStatus() == 200) {
			Log.e("rsponse", response.toString());
			JSONObject jObj = response.getjObj();	
			productList = Product.parseProductList(jObj.toString());
			return productList;
		} 

		return null;
	}
	

	@Override
	public void deliverResult(List<Product> products) {
		// A result arriving after reset is dropped rather than cached or delivered.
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
		// Cached results are reused on restart; a null cache, including one left by a failed
		// search, runs the query again.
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

		// After a reset the same query is sent again on the next start.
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
