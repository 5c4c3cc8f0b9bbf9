/*
 * Builds Question objects from a JSON array. Each holds its id, product id, text and the answers
 * that Answer.parseAnswerList parses from its "answers" array.
 */
package com.lanlaro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question {
	private String id;
	private String productId;
	private String questionText;
	private List<Answer> answerList;
	
	public Question() {
		
	}

	
	
	public Question(String id, String productId, String questionText,
			List<Answer> answerList) {
		super();
		this.id = id;
		this.productId = productId;
		this.questionText = questionText;
		this.answerList = answerList;
	}



	/**
	 * A JSONException is printed and the questions built before it are returned, so input that is
	 * not an array yields an empty list.
	 */
	public static List<Question> parseQuestionList(String jsonStr) {
		List<Question> qList = new ArrayList<Question>();
		
		try {
			JSONArray qArray = new JSONArray(jsonStr);
			
			// Parse each question.
			int numOfQ = qArray.length();
			for(int qIndex = 0; qIndex < numOfQ; qIndex++) {
				JSONObject thisQ = qArray.getJSONObject(qIndex);
				
				String id = thisQ.optString("id");
				String productId = thisQ.optString("product_id");
				String questionText = thisQ.optString("question_text");
				
				// The "answers" key is required: when it is missing, getJSONArray throws and that
				// question and all later ones are left out. Absent text fields only become empty
				// strings.
				JSONArray answerArray = thisQ.getJSONArray("answers");
				List<Answer> answerList = Answer.parseAnswerList(answerArray.toString());				
				
				Question q = new Question(id, productId, questionText, answerList);
				qList.add(q);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return qList;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getQuestionText() {
		return questionText;
	}
	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}
	public List<Answer> getAnswerList() {
		return answerList;
	}
	public void setAnswerList(List<Answer> answerList) {
		this.answerList = answerList;
	}

}
