/*
 * News model plus a two-stage parser: parseNewsList unwraps the server reply to its
 * "success"."news" array, then parseNewsArray builds one News per element and hands each element's
 * "images" array to ProductImage's list parser. The first image in that list becomes the item's
 * thumbnail URL. NewsListLoader passes the whole response object to parseNewsList as text.
 */
package com.lanlaro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News {	
	private String newsId;
	private String newsTitle;
	private String newsContents;
	private String videoUrl;
	private String imageUrl;
	/**
	 * The item's full list of images, which includes the one whose URL is also held in imageUrl.
	 */
	private List<ProductImage> imageList;
	
	
	public News() {
		super();
	}
	public News(String newsId, String newsTitle, String newsContents,
			String videoUrl, String imageUrl, List<ProductImage> imageList) {
		super();
		this.newsId = newsId;
		this.newsTitle = newsTitle;
		this.newsContents = newsContents;
		this.videoUrl = videoUrl;
		this.imageUrl = imageUrl;
		this.imageList = imageList;
	}
	public static List<News> parseNewsList(String jsonStr) {
		List<News> newsList = new ArrayList<News>();
		
		try {
				JSONObject jObj = new JSONObject(jsonStr);
				jObj = jObj.getJSONObject("success");
				JSONArray newsArray = jObj.getJSONArray("news");
				// Converts the array back to a string because parseNewsArray takes text; that
				// method catches its own errors, so the catch below only covers failures while
				// unwrapping.
				newsList = parseNewsArray(newsArray.toString());
		        
		

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return newsList;
	}
	
	public static List<News> parseNewsArray(String jsonStr) {
		List<News> newsList = new ArrayList<News>();
		
		try {
				JSONArray newsArray = new JSONArray(jsonStr);
				
				int numOfNews = newsArray.length();
		        for( int newsIndex = 0; newsIndex < numOfNews; newsIndex++ )
		        {
		        	JSONObject thisNews = newsArray.getJSONObject(newsIndex);  	
		        	String newsId = thisNews.optString("news_id");
		        	String newsTitle = thisNews.optString("news_title");
		        	String newsContents = thisNews.optString("news_contents");
		        	String videoUrl = thisNews.optString("video_url");
		        	
		        	// Unlike the other keys, images is read with getJSONArray, so a single item
		        	// without an images array throws, ends the loop, and leaves only the news
		        	// parsed before it.
		        	JSONArray imageArray = thisNews.getJSONArray("images");
		        	List<ProductImage> newsImageList = ProductImage.parseProductImageList(imageArray.toString());
		        	
		        	// The first image serves as the news thumbnail.
		        	String imageUrl = null;
		        	// For an images array of two entries, imageUrl takes the first entry's image
		        	// URL; for an empty one it stays null, so views must allow a null thumbnail.
		        	if(newsImageList != null && !newsImageList.isEmpty()) {
		        		ProductImage image = newsImageList.get(0);
			        	imageUrl = image.getImageUrl();
		        	}
		        	
		        	
		        		

		        	News news = new News(newsId, newsTitle, newsContents, videoUrl, imageUrl, newsImageList);
				
		        	newsList.add(news);
		        }
		        
		

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return newsList;
	}
	
	
	public String getNewsId() {
		return newsId;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public String getNewsTitle() {
		return newsTitle;
	}
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	public String getNewsContents() {
		return newsContents;
	}
	public void setNewsContents(String newsContents) {
		this.newsContents = newsContents;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public List<ProductImage> getImageList() {
		return imageList;
	}
	public void setImageList(List<ProductImage> imageList) {
		this.imageList = imageList;
	}
	
		
}
