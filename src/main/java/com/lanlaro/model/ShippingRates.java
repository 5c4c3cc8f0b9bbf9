/*
 * Represents one selectable shipping rate and parses a JSON array of them. Each rate keeps its
 * charges, thresholds and method id as raw strings. Pricing later parses shippingMethodId as an
 * integer that picks a formula, and it parses handlingCharges, shippingCharges, forFirst,
 * additionalCharges and perKgOrItem as numbers. The nested "shipping_rate_details" array becomes a
 * ShippingRateDetails list whose first element holds the above-threshold pricing.
 */
package com.lanlaro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingRates {
	private String shippingRateId;
	/**
	 * A numeric id that Pricing maps to a formula: 1 per order, 2 per item, 3 by weight, 4 by
	 * quantity and 5 free. Any other value adds no shipping, only handling.
	 */
	private String shippingMethodId;
	private String title;
	private String isFreeShipping;
	private String handlingCharges;
	private String shippingCharges;
	/**
	 * The weight or item count already covered by shippingCharges in formulas 3 and 4. Beyond it,
	 * each started perKgOrItem step adds one additionalCharges.
	 */
	private String forFirst;
	private String additionalCharges;
	private String perKgOrItem;
	
	/**
	 * Pricing reads only the first entry, and that entry must exist whenever formula 3 or 4 is
	 * used.
	 */
	private List<ShippingRateDetails> shippingRateDetails;
	
	public ShippingRates() {
		
	}
	
	
	
	public ShippingRates(String shippingRateId, String shippingMethodId,
			String title, String isFreeShipping, String handlingCharges,
			String shippingCharges, String forFirst, String additionalCharges,
			String perKgOrItem, List<ShippingRateDetails> shippingRateDetails) {
		super();
		this.shippingRateId = shippingRateId;
		this.shippingMethodId = shippingMethodId;
		this.title = title;
		this.isFreeShipping = isFreeShipping;
		this.handlingCharges = handlingCharges;
		this.shippingCharges = shippingCharges;
		this.forFirst = forFirst;
		this.additionalCharges = additionalCharges;
		this.perKgOrItem = perKgOrItem;
		this.shippingRateDetails = shippingRateDetails;
	}



	/**
	 * A JSONException is printed and the rates parsed before it are returned, dropping the failing
	 * rate and all later ones. It can come from invalid input, an element that is not an object,
	 * or a rate without a "shipping_rate_details" array.
	 */
	public static List<ShippingRates> parseShippingRatesList(String jsonStr) {
		List<ShippingRates> rateList = new ArrayList<ShippingRates>();
		
		try {
			JSONArray rateArray = new JSONArray(jsonStr);
			
			// Parse each rate.
			int numOfRates = rateArray.length();
			for(int rateIndex = 0; rateIndex < numOfRates; rateIndex++) {
				JSONObject thisRate = rateArray.getJSONObject(rateIndex);
				
				String shippingRateId = thisRate.optString("shipping_rate_id");
				String shippingMethodId = thisRate.optString("shipping_method_id");
				String title = thisRate.optString("title");
				String isFreeShipping = thisRate.optString("is_free_shipping");
				String handlingCharges = thisRate.optString("handling_charges");
				String shippingCharges = thisRate.optString("shipping_charges");
				String forFirst = thisRate.optString("for_first");
				String additionalCharges = thisRate.optString("additional_charges");
				String perKgOrItem = thisRate.optString("per_kg_or_item");
				
				// The details array is turned back into text because parseShipingRateDetailsList
				// takes a string and parses it again.
				JSONArray shippingRateDetails = thisRate.getJSONArray("shipping_rate_details");
				List<ShippingRateDetails> rateDetails = ShippingRateDetails.parseShipingRateDetailsList(shippingRateDetails.toString());
				
				ShippingRates rate = new ShippingRates(shippingRateId, shippingMethodId, title, 
						isFreeShipping, handlingCharges, shippingCharges, forFirst, additionalCharges, perKgOrItem, rateDetails);
				rateList.add(rate);				
			}	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rateList;
	}
	
	public String getShippingRateId() {
		return shippingRateId;
	}
	public void setShippingRateId(String shippingRateId) {
		this.shippingRateId = shippingRateId;
	}
	public String getShippingMethodId() {
		return shippingMethodId;
	}
	public void setShippingMethodId(String shippingMethodId) {
		this.shippingMethodId = shippingMethodId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIsFreeShipping() {
		return isFreeShipping;
	}
	public void setIsFreeShipping(String isFreeShipping) {
		this.isFreeShipping = isFreeShipping;
	}
	public String getHandlingCharges() {
		return handlingCharges;
	}
	public void setHandlingCharges(String handlingCharges) {
		this.handlingCharges = handlingCharges;
	}
	public String getShippingCharges() {
		return shippingCharges;
	}
	public void setShippingCharges(String shippingCharges) {
		this.shippingCharges = shippingCharges;
	}
	public String getForFirst() {
		return forFirst;
	}
	public void setForFirst(String forFirst) {
		this.forFirst = forFirst;
	}
	public String getAdditionalCharges() {
		return additionalCharges;
	}
	public void setAdditionalCharges(String additionalCharges) {
		this.additionalCharges = additionalCharges;
	}
	public String getPerKgOrItem() {
		return perKgOrItem;
	}
	public void setPerKgOrItem(String perKgOrItem) {
		this.perKgOrItem = perKgOrItem;
	}

	public List<ShippingRateDetails> getShippingRateDetails() {
		return shippingRateDetails;
	}

	public void setShippingRateDetails(List<ShippingRateDetails> shippingRateDetails) {
		this.shippingRateDetails = shippingRateDetails;
	}

}
