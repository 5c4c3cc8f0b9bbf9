/*
 * Parses a JSON array of image objects into ProductImage values, each holding an id, a full-size
 * URL and a thumbnail URL. A JSONException is printed and the images parsed before it are
 * returned.
 */
package com.lanlaro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductImage {
	private String id;
	private String imageUrl;
	private String thumbnailUrl;
	
	public ProductImage() {
		
	}

	

	public ProductImage(String id, String imageUrl, String thumbnailUrl) {
		super();
		this.id = id;
		this.imageUrl = imageUrl;
		this.thumbnailUrl = thumbnailUrl;
	}



	public static List<ProductImage> parseProductImageList(String jsonStr) {
		List<ProductImage> productImageList = new ArrayList<ProductImage>();
		
		try {
			JSONArray imageArray = new JSONArray(jsonStr);
			
			int numOfImage = imageArray.length();
			for(int imageIndex = 0; imageIndex < numOfImage; imageIndex++) {
				// An element that is not an object throws here, which ends the loop with the
				// earlier images kept.
				JSONObject thisImage = imageArray.getJSONObject(imageIndex);
			
				// Id and thumbnail stay null when their keys are absent, whereas a missing
				// "image_url" becomes an empty string through optString, so callers must test the
				// two kinds of field differently.
				String id = null;
				if(thisImage.has("product_images_id"))
					id = thisImage.optString("product_images_id");				
				
				String imageUrl = thisImage.optString("image_url");

				String thumbnailUrl = null;
				if(thisImage.has("thumbnail_image_url"))
					thumbnailUrl = thisImage.optString("thumbnail_image_url");
				
				ProductImage image = new ProductImage(id, imageUrl, thumbnailUrl);
				productImageList.add(image);			
			}		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return productImageList;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

}
