/*
 * Holds one tier of a shipping rate, as strings: a threshold, a charge and a per-kg-or-item
 * divisor. Pricing uses only the first tier, comparing the order's weight or item count with
 * moreThan and then charging amount * thenCharges / perKgOrItem.
 */
package com.lanlaro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingRateDetails {
	private String moreThan;
	private String thenCharges;
	private String perKgOrItem;
		
	public ShippingRateDetails() {
		
	}
	
	
	
	public ShippingRateDetails(String moreThan, String thenCharges,
			String perKgOrItem) {
		super();
		this.moreThan = moreThan;
		this.thenCharges = thenCharges;
		this.perKgOrItem = perKgOrItem;
	}



	/**
	 * Every key is read with optString, so an absent key yields an empty string that Pricing
	 * cannot parse as a number. A JSONException, such as one from an element that is not an
	 * object, is printed and ends the loop with earlier tiers kept.
	 */
	public static List<ShippingRateDetails> parseShipingRateDetailsList(String jsonStr) {
		List<ShippingRateDetails> detailList = new ArrayList<ShippingRateDetails>();
		
		try {
			JSONArray detailArray = new JSONArray(jsonStr);
			
			int numOfDetails = detailArray.length();
			for(int detailIndex = 0; detailIndex < numOfDetails; detailIndex++) {
				JSONObject thisDetails = detailArray.getJSONObject(detailIndex);
				
				String moreThan = thisDetails.optString("more_than");
				String thenCharges = thisDetails.optString("then_charges");
				String perKgOrItem = thisDetails.optString("per_kg_or_item");
				
				ShippingRateDetails details = new ShippingRateDetails(moreThan, thenCharges, perKgOrItem);
				detailList.add(details);
			}	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return detailList;
	}
		
	public String getMoreThan() {
		return moreThan;
	}
	public void setMoreThan(String moreThan) {
		this.moreThan = moreThan;
	}
	public String getThenCharges() {
		return thenCharges;
	}
	public void setThenCharges(String thenCharges) {
		this.thenCharges = thenCharges;
	}
	public String getPerKgOrItem() {
		return perKgOrItem;
	}
	public void setPerKgOrItem(String perKgOrItem) {
		this.perKgOrItem = perKgOrItem;
	}

}
