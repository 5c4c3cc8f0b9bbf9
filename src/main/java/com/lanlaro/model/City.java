/*
 * City model with a parser for a server reply shaped as an object whose "success" object holds a
 * "data" array of entries keyed CityId and City.
 */
package com.lanlaro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City {	
	private String cityId;
	private String city;
	
	
	public City() {
		super();
	}
	public City(String cityId, String city) {
		super();
		this.cityId = cityId;
		this.city = city;
	}
	
	public static List<City> parseCityList(String jsonStr) {
		List<City> cityList = new ArrayList<City>();
		
		try {
				JSONObject jObj = new JSONObject(jsonStr);
				// getJSONObject and getJSONArray throw if "success" or "data" is missing, which
				// lands in the catch and yields an empty list; only the per-city fields use
				// optString and default to empty strings.
				jObj = jObj.getJSONObject("success");
				JSONArray cityArray = jObj.getJSONArray("data");
				
				int numOfcity = cityArray.length();
		        for( int cityIndex = 0; cityIndex < numOfcity; cityIndex++ )
		        {
		        	JSONObject thisCity = cityArray.getJSONObject(cityIndex);  	
		        	String cityId = thisCity.optString("CityId");
		        	String city = thisCity.optString("City");
		        
		  

		        	City c = new City(cityId, city);
				
		        	cityList.add(c);
		        }
		        
		

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return cityList;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
		
}
