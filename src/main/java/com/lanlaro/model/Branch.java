/*
 * Model for a branch location, holding its ids, address and coordinates, plus a parser that builds
 * a list of branches from a JSON array. Latitude and longitude stay as strings, so callers must
 * convert them before using them as numbers.
 */
package com.lanlaro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Branch {	
	private String branchId;
	private String userId;
	private String address;
	private String latitude;
	private String longitude;
	
	
	public Branch() {
		super();
	}
	public Branch(String branchId, String userId, String address, String latitude, String longitude) {
		super();
		this.branchId = branchId;
		this.userId = userId;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	/**
	 * Reads each element's branch_* keys and user_id with optString, so absent keys give empty
	 * strings. A malformed array or a non-object element stops the loop, the stack trace is
	 * printed, and the branches already added are returned, so the result may be partial but is
	 * never null.
	 */
	public static List<Branch> parseBranchList(String jsonStr) {
		List<Branch> branchList = new ArrayList<Branch>();
		
		try {
				JSONArray branchArray = new JSONArray(jsonStr);
				
				int numOfBranch = branchArray.length();
		        for( int branchIndex = 0; branchIndex < numOfBranch; branchIndex++ )
		        {
		        	JSONObject thisBranch = branchArray.getJSONObject(branchIndex);  	
		        	String branchId = thisBranch.optString("branch_id");
		        	String userId = thisBranch.optString("user_id");
		        	String address = thisBranch.optString("branch_address");
		        	String latitude = thisBranch.optString("branch_latitude");
		        	String longitude = thisBranch.optString("branch_longitude");
		  

		        	// The argument order is id, user, address, latitude, longitude; because all
		        	// are strings, swapping latitude and longitude here would compile unnoticed.
		        	Branch branch = new Branch(branchId, userId, address, latitude, longitude);
				
		        	branchList.add(branch);
		        }
		        
		

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return branchList;
	}
	
	
	public String getBranchId() {
		return branchId;
	}
	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
		
}
