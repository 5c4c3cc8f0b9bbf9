/*
 * Models an answer linked to a product, with an available quantity and a sub-SKU, and builds a
 * list of them from a JSON array. Every field is kept as the string optString returns, so absent
 * keys become empty strings rather than null and the quantity stays text.
 */
package com.lanlaro.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialAnswer {
	private String id;
	private String productId;
	private String answer;
	/**
	 * Kept as the raw "available_quantity" string; no numeric conversion or range check happens in
	 * this class.
	 */
	private String availableQty;
	private String sub_sku;
	
	public SpecialAnswer() {
		
	}
	
	
	
	public SpecialAnswer(String id, String productId, String answer,
			String availableQty, String sub_sku) {
		super();
		this.id = id;
		this.productId = productId;
		this.answer = answer;
		this.availableQty = availableQty;
		this.sub_sku = sub_sku;
	}



	/**
	 * Writes the element count to Android's debug log with Log.d before parsing, one line per
	 * call. A JSONException is printed and the answers built so far are returned, so input that is
	 * not an array yields an empty list.
	 */
	public static List<SpecialAnswer> parseSpecialAnswerList(String jsonStr) {
		List<SpecialAnswer> answerList = new ArrayList<SpecialAnswer>();
		
		try {
			JSONArray answerArray = new JSONArray(jsonStr);
			
			// Parse each answer.
			int numOfAnswers = answerArray.length();
			
			Log.d("parsing special answers", "answer count = " + numOfAnswers);
			
			for(int answerIndex = 0; answerIndex < numOfAnswers; answerIndex++) {
				JSONObject thisAnswer = answerArray.getJSONObject(answerIndex);
				
				String id = thisAnswer.optString("id");
				String productId = thisAnswer.optString("product_id");
				String answer = thisAnswer.optString("answer");
				String availableQty = thisAnswer.optString("available_quantity");
				String sub_sku = thisAnswer.optString("sub_sku");
				
				// Entries are appended in array order with no check for duplicate ids or products.
				SpecialAnswer specialAns = new SpecialAnswer(id, productId, answer, availableQty, sub_sku);
				
				answerList.add(specialAns);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return answerList;
	}



	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}



	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}



	/**
	 * @return the productId
	 */
	public String getProductId() {
		return productId;
	}



	/**
	 * @param productId the productId to set
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}



	/**
	 * @return the answer
	 */
	public String getAnswer() {
		return answer;
	}



	/**
	 * @param answer the answer to set
	 */
	public void setAnswer(String answer) {
		this.answer = answer;
	}



	/**
	 * @return the availableQty
	 */
	public String getAvailableQty() {
		return availableQty;
	}



	/**
	 * @param availableQty the availableQty to set
	 */
	public void setAvailableQty(String availableQty) {
		this.availableQty = availableQty;
	}



	/**
	 * @return the sub_sku
	 */
	public String getSub_sku() {
		return sub_sku;
	}



	/**
	 * @param sub_sku the sub_sku to set
	 */
	public void setSub_sku(String sub_sku) {
		this.sub_sku = sub_sku;
	}	
}
