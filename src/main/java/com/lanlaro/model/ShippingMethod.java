/*
 * Parses a shipping-zone response into one ShippingMethod holding the zone id, tax name, tax
 * percentage, worldwide flag and a list of ShippingRates. ShippingRates.parseShippingRatesList
 * builds that list from the "shipping_rates" array. All scalar values are kept exactly as the
 * strings optString returned, so the tax percentage stays text.
 */
package com.lanlaro.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingMethod {
	private String shippingZoneId;
	private String taxName;
	private String taxPercentage;
	private String isWorldWide;
	private List<ShippingRates> shippingRates;
	
	public ShippingMethod() {
		
	}	
	
	public ShippingMethod(String shippingZoneId, String taxName,
			String taxPercentage, String isWorldWide,
			List<ShippingRates> shippingRates) {
		super();
		this.shippingZoneId = shippingZoneId;
		this.taxName = taxName;
		this.taxPercentage = taxPercentage;
		this.isWorldWide = isWorldWide;
		this.shippingRates = shippingRates;
	}


	/**
	 * Unwraps "success" and then "data". Unlike the list parsers, it returns null when the text is
	 * not valid JSON or when either wrapper or the "shipping_rates" array is missing, so callers
	 * must check for null.
	 */
	public static ShippingMethod parseShippingMethod(String jsonStr) {
		ShippingMethod method = null;
				
		try {
			JSONObject methodObj = new JSONObject(jsonStr);
			methodObj = methodObj.getJSONObject("success");
			methodObj = methodObj.getJSONObject("data");
			
			// Absent scalar keys become empty strings here, not null, so only the method itself
			// can be null.
			String shippingZoneId = methodObj.optString("shipping_zone_id");
			String taxName = methodObj.optString("tax_name");
			String taxPercentage = methodObj.optString("tax_percentage");
			String isWorldWide = methodObj.optString("is_world_wide");
			
			JSONArray rateArray = methodObj.getJSONArray("shipping_rates");
			List<ShippingRates> rates = ShippingRates.parseShippingRatesList(rateArray.toString());
			
			method = new ShippingMethod(shippingZoneId, taxName, taxPercentage, isWorldWide, rates);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return method;
		
	}
	
	public String getShippingZoneId() {
		return shippingZoneId;
	}
	public void setShippingZoneId(String shippingZoneId) {
		this.shippingZoneId = shippingZoneId;
	}
	public String getTaxName() {
		return taxName;
	}
	public void setTaxName(String taxName) {
		this.taxName = taxName;
	}
	public String getTaxPercentage() {
		return taxPercentage;
	}
	public void setTaxPercentage(String taxPercentage) {
		this.taxPercentage = taxPercentage;
	}
	public String getIsWorldWide() {
		return isWorldWide;
	}
	public void setIsWorldWide(String isWorldWide) {
		this.isWorldWide = isWorldWide;
	}

	public List<ShippingRates> getShippingRates() {
		return shippingRates;
	}

	public void setShippingRates(List<ShippingRates> shippingRates) {
		this.shippingRates = shippingRates;
	}
	

}
