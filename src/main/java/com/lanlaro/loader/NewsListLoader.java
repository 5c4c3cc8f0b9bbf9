package com.lanlaro.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.lanlaro.logger.Logger;
import com.lanlaro.model.News;
import com.lanlaro.model.ServerResponse;
import com.lanlaro.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Loads the news list from the backend off the main thread and caches it in mNews so a restart can
 * redeliver it without another request.
 */
public class NewsListLoader extends AsyncTaskLoader<List<News>> {
	private JsonParser  jsonParser  = new JsonParser();
	private List<News> mNews;
	private List<News> newsList;	
	
	public NewsListLoader(Context context) {
		super(context);
	}

	@Override
	public List<News> loadInBackground() {
		String url = "http://shop-backend.example/mobile_api/rest.php";
		Logger.logger("HELLO NEWS");
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("method", "get_news"));
		param.add(new BasicNameValuePair("application_code", "1000"));
			
		ServerResponse response = jsonParser.retrieveGETResponse(url, param);
		
		// Any status other than 200 gives null, so the caller must treat null as "no data" rather
		// than as an empty list.
		if (response.getStatus() == 200) {
			JSONObject jObj = response.getjObj();	
			// A parse failure inside parseNewsList still yields a list, possibly empty, never
			// null.
			newsList = News.parseNewsList(jObj.toString());
			return newsList;
		}

		return null;
	}
	

	@Override
	public void deliverResult(List<News> news) {
		// Results that arrive after a reset are dropped rather than cached or delivered.
		if (isReset() && news != null) {
			// An async query came in while the loader is stopped
			releaseResources(news);
			return;
		}
		// The old list is swapped out before delivery so it can be released afterwards without
		// touching the one just handed over.
		List<News> oldNews = mNews;
		mNews = news;

		if (isStarted()) {
			super.deliverResult(news);
		}

		// Invalidate the old data as we don't need it any more.
		if (oldNews != null && oldNews != news) {
			releaseResources(oldNews);
		}
	}

	@Override
	protected void onStartLoading() {
		// Cached data is delivered at once; a network load runs only when nothing is cached, which
		// includes the case where an earlier load returned null.
		if (mNews != null) {
			deliverResult(mNews);
		}
		if (mNews == null) {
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

		// Clearing the cache makes the next start fetch fresh data.
		mNews = null;
	}

	@Override
	public void onCanceled(List<News> news) {
		super.onCanceled(news);

		releaseResources(news);
	}

	private void releaseResources(List<News> data) {
		// For a simple List, there is nothing to do. For something
		// like a Cursor, we would close it here.
	}

}
