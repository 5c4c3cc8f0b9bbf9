package com.lanlaro.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.lanlaro.model.Offer;
import com.lanlaro.model.ServerResponse;
import com.lanlaro.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Loads the offer list from the backend in the background and caches it in mOffers, in the same
 * way as the news loader.
 */
public class OfferListLoader extends AsyncTaskLoader<List<Offer>> {
	private JsonParser  jsonParser  = new JsonParser();
	private List<Offer> mOffers;
	private List<Offer> offerList;
	public OfferListLoader(Context context) {
		super(context);
	}

	@Override
	public List<Offer> loadInBackground() {
		String url = "http://shop-backend.example/mobile_api/rest.php";
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("method", "get_offers"));
		param.add(new BasicNameValuePair("application_code", "1000"));
		
		ServerResponse response = jsonParser.retrieveGETResponse(url, param);
		
		// Any status other than 200 gives null, so callers must handle a null result separately
		// from an empty list.
		if (response.getStatus() == 200) {
			JSONObject jObj = response.getjObj();	
			offerList = Offer.parseOfferList(jObj.toString());
			return offerList;
		} 

		return null;
	}
	

	@Override
	public void deliverResult(List<Offer> offers) {
		// A result that comes back after reset is released and never cached or delivered.
		if (isReset() && offers != null) {
			// An async query came in while the loader is stopped
			releaseResources(offers);
			return;
		}
		// Named for offers here; it holds the previously cached list until the new one is stored
		// and delivered.
		List<Offer> oldOffers = mOffers;
		mOffers = offers;

		if (isStarted()) {
			super.deliverResult(offers);
		}

		// Invalidate the old data as we don't need it any more.
		if (oldOffers != null && oldOffers != offers) {
			releaseResources(oldOffers);
		}
	}

	@Override
	protected void onStartLoading() {
		// Redelivers cached offers; a new request is started only when the cache is null, so a
		// failed load is retried on the next start.
		if (mOffers != null) {
			deliverResult(mOffers);
		}
		if (mOffers == null) {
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

		// Dropping the cache forces a fresh fetch the next time the loader starts.
		mOffers = null;
	}

	@Override
	public void onCanceled(List<Offer> offers) {
		super.onCanceled(offers);

		releaseResources(offers);
	}

	private void releaseResources(List<Offer> data) {
		// For a simple List, there is nothing to do. For something
		// like a Cursor, we would close it here.
	}

}
