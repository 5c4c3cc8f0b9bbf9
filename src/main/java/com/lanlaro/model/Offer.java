/*
 * Turns a JSON response into Offer objects, each holding an offer's id, name, description, video
 * link, image list and the URLs of its first image. parseOfferList unwraps the "success" object
 * and its "offers" array, then passes that array as text to parseOfferArray. parseOfferArray
 * builds one Offer per element and hands each "images" array to
 * ProductImage.parseProductImageList. A JSONException is printed and swallowed, so callers receive
 * a list instead of that exception.
 */
package com.lanlaro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offer {
	private String offerId;
	private String name;
	private String desc;
	
	private String videoUrl;
	
	private String imageUrl;
	private String thumbImageUrl;
	
	private List<ProductImage> imageList;
	
	public Offer() {
		
	}

	
	
	public Offer(String offerId, String name, String desc, String videoUrl,
			String imageUrl, String thumbImageUrl, List<ProductImage> imageList) {
		super();
		this.offerId = offerId;
		this.name = name;
		this.desc = desc;
		this.videoUrl = videoUrl;
		this.imageUrl = imageUrl;
		this.thumbImageUrl = thumbImageUrl;
		this.imageList = imageList;
	}



	/**
	 * Returns an empty list when the text is not JSON or lacks "success" or "offers", because
	 * offerList is replaced only after parseOfferArray returns. Errors inside the array are
	 * handled by parseOfferArray itself.
	 */
	public static List<Offer> parseOfferList(String jsonStr) {
		List<Offer> offerList = new ArrayList<Offer>();
		
		try {
			JSONObject obj = new JSONObject(jsonStr);
			obj = obj.getJSONObject("success");
			JSONArray offersArray = obj.getJSONArray("offers");
			offerList = parseOfferArray(offersArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return offerList;
	}
	
	/**
	 * Absent string keys become empty strings through optString rather than null.
	 */
	public static List<Offer> parseOfferArray(String jsonStr) {
		List<Offer> offerList = new ArrayList<Offer>();
				
		try {
			JSONArray offerArray = new JSONArray(jsonStr);

			int numOfOffer = offerArray.length();
			for(int offerIndex = 0; offerIndex < numOfOffer; offerIndex++) {
				JSONObject thisOffer = offerArray.getJSONObject(offerIndex);
				
				String offerId = thisOffer.optString("offer_id");
				String name = thisOffer.optString("name");
				String desc = thisOffer.optString("description");
				String videoUrl = thisOffer.optString("video_url");

				// The "images" key is required: if it is missing, getJSONArray throws and the loop
				// ends, so offers parsed earlier stay in the returned list and that offer and all
				// later ones are dropped.
				JSONArray imageArray = thisOffer.getJSONArray("images");
				List<ProductImage> offerImageList = ProductImage.parseProductImageList(imageArray.toString());				
				
				// The top-level image and thumbnail come from the first image only. With an empty
				// images array both stay null, and the thumbnail is also null when the first image
				// had no thumbnail key.
				String imageUrl = null;
				if(offerImageList != null && !offerImageList.isEmpty()) {
					imageUrl = offerImageList.get(0).getImageUrl();
				}

				String thumbnailUrl = null;
				if(offerImageList != null && !offerImageList.isEmpty()) {
					thumbnailUrl = offerImageList.get(0).getThumbnailUrl();
				}
				
				Offer offer = new Offer(offerId, name, desc, videoUrl, imageUrl, thumbnailUrl, offerImageList);
				offerList.add(offer);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return offerList;
		
	}
	
	public String getOfferId() {
		return offerId;
	}
	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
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
	public String getThumbImageUrl() {
		return thumbImageUrl;
	}
	public void setThumbImageUrl(String thumbImageUrl) {
		this.thumbImageUrl = thumbImageUrl;
	}
	public List<ProductImage> getImageList() {
		return imageList;
	}
	public void setImageList(List<ProductImage> imageList) {
		this.imageList = imageList;
	}



}
