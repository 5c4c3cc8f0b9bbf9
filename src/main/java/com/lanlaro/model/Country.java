/*
 * Country model with a parser for the same wrapped reply shape as cities: an object whose
 * "success" member holds a "data" array. Each entry supplies CountryId, Country and Title.
 */
package com.lanlaro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country {	
	private String countryId;
	private String country;
	private String title;
	
	
	public Country() {
		super();
	}
	public Country(String countryId, String country, String title) {
		super();
		this.countryId = countryId;
		this.country = country;
		this.title = title;
	}
	
	public static List<Country> parseCountryList(String jsonStr) {
		List<Country> countryList = new ArrayList<Country>();
		
		try {
				JSONObject jObj = new JSONObject(jsonStr);
				// Replaces jObj with the inner "success" object; if it or its "data" array is
				// absent, the thrown JSONException is caught and printed, and the method returns
				// the empty list.
				jObj = jObj.getJSONObject("success");
				JSONArray countryArray = jObj.getJSONArray("data");
				
				int numOfCountry = countryArray.length();
		        for( int countryIndex = 0; countryIndex < numOfCountry; countryIndex++ )
		        {
		        	JSONObject thisCountry = countryArray.getJSONObject(countryIndex);  	
		        	String countryId = thisCountry.optString("CountryId");
		        	String country = thisCountry.optString("Country");
		        	// Title is a separate key from Country, so both are stored; a missing Title
		        	// becomes an empty string rather than failing the entry.
		        	String title = thisCountry.optString("Title");
		        	

		        	Country c = new Country(countryId, country, title);
				
		        	countryList.add(c);
		        }
		        
		

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return countryList;
	}
	public String getCountryId() {
		return countryId;
	}
	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
		
}
