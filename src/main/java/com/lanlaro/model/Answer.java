/*
 * Model for one answer linked to a question, plus a parser that turns a JSON array of answer
 * objects into a list of them. Fields are read with optString, so a missing key becomes an empty
 * string rather than an error.
 */
package com.lanlaro.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Answer {	
	private String id;
	private String questionId;
	private String answerText;
	
	
	public Answer() {
		super();
	}
	public Answer(String id, String questionId, String answerText) {
		super();
		this.id = id;
		this.questionId = questionId;
		this.answerText = answerText;
	}
	
	/**
	 * Expects a bare JSON array with no object wrapper. If the text is not a valid array, or an
	 * element is not an object, the exception is printed and the answers parsed so far are
	 * returned, so the result is never null but may be partial or empty.
	 */
	public static List<Answer> parseAnswerList(String jsonStr) {
		List<Answer> answerList = new ArrayList<Answer>();
		
		try {
				JSONArray answerArray = new JSONArray(jsonStr);
				
				int numOfAnswers = answerArray.length();
				Log.d("parsing answers", "answer count = "+numOfAnswers); 

		        for( int answerIndex = 0; answerIndex < numOfAnswers; answerIndex++ )
		        {
		        	JSONObject thisAnswer = answerArray.getJSONObject(answerIndex);  	
		        	String id = thisAnswer.optString("id");
		        	String questionId = thisAnswer.optString("question_id");
		        	String answerText = thisAnswer.optString("answer_text");
		        	

		        	Answer answer = new Answer(id, questionId, answerText);
				
		        	answerList.add(answer);
		        }
		        

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return answerList;
	}
	

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getQuestionId() {
		return questionId;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	public String getAnswerText() {
		return answerText;
	}
	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}
	
		
}
