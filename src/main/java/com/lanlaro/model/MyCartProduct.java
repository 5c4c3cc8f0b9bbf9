/*
 * Plain holder for one cart line: product identity, quantity and weight, an optional special
 * question with its chosen answer, image links, prices and availability. Almost every field is a
 * string, including quantity and prices, so any arithmetic needs the caller to parse them; only
 * availability is an int. The class has only getters and setters, and nothing checks that its
 * values agree with each other.
 */
package com.lanlaro.model;

public class MyCartProduct {
	/**
	 * A second identifier, distinct from id; the class keeps both but never relates them.
	 */
	private String primaryId; 
	private String id;
	private String name;
	private String qty;
	private String weight;

	private String itemCode;
	
	// special question
	private String specialQuestionText;
	/**
	 * The chosen answer's id, text and sub-SKU are stored independently, and nothing keeps them
	 * matched to each other or to specialQuestionText, so set them together.
	 */
	private String specialAnsId;
	private String specialAnswerText;
	private String specialAnswerSubSku;
	
	
	private String imageUrl;
	private String thumbnailImageUrl;
	private String unitPrice;
	private String unitOldPrice;
	/**
	 * Unlike the other fields this is an int, so a freshly built empty instance holds 0 here while
	 * every string field is null.
	 */
	private int availability;
	private String tag;
	
	
	/**
	 * Leaves every field at its default, null for the strings and 0 for availability, so the
	 * fields can be filled through the setters.
	 */
	public MyCartProduct() {

	}
	
	
	
	

	public String getPrimaryId() {
		return primaryId;
	}

	/**
	 * All arguments are positional and mostly strings, so they must follow the parameter order
	 * exactly; a swapped pair such as unitPrice and unitOldPrice compiles silently.
	 */
	public MyCartProduct(String primaryId, String id, String name, String qty,
			String weight, String itemCode, String specialQuestionText,
			String specialAnsId, String specialAnswerText,
			String specialAnswerSubSku, String imageUrl,
			String thumbnailImageUrl, String unitPrice, String unitOldPrice,
			int availability, String tag) {
		super();
		this.primaryId = primaryId;
		this.id = id;
		this.name = name;
		this.qty = qty;
		this.weight = weight;
		this.itemCode = itemCode;
		this.specialQuestionText = specialQuestionText;
		this.specialAnsId = specialAnsId;
		this.specialAnswerText = specialAnswerText;
		this.specialAnswerSubSku = specialAnswerSubSku;
		this.imageUrl = imageUrl;
		this.thumbnailImageUrl = thumbnailImageUrl;
		this.unitPrice = unitPrice;
		this.unitOldPrice = unitOldPrice;
		this.availability = availability;
		this.tag = tag;
	}





	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}





	public String getId() {
		return id;
	}






	public void setId(String id) {
		this.id = id;
	}






	public String getName() {
		return name;
	}






	public void setName(String name) {
		this.name = name;
	}






	public String getQty() {
		return qty;
	}






	public void setQty(String qty) {
		this.qty = qty;
	}






	public String getWeight() {
		return weight;
	}






	public void setWeight(String weight) {
		this.weight = weight;
	}






	public String getItemCode() {
		return itemCode;
	}






	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}






	public String getSpecialQuestionText() {
		return specialQuestionText;
	}






	public void setSpecialQuestionText(String specialQuestionText) {
		this.specialQuestionText = specialQuestionText;
	}






	public String getSpecialAnsId() {
		return specialAnsId;
	}






	public void setSpecialAnsId(String specialAnsId) {
		this.specialAnsId = specialAnsId;
	}






	public String getSpecialAnswerText() {
		return specialAnswerText;
	}






	public void setSpecialAnswerText(String specialAnswerText) {
		this.specialAnswerText = specialAnswerText;
	}






	public String getSpecialAnswerSubSku() {
		return specialAnswerSubSku;
	}






	public void setSpecialAnswerSubSku(String specialAnswerSubSku) {
		this.specialAnswerSubSku = specialAnswerSubSku;
	}






	public String getImageUrl() {
		return imageUrl;
	}






	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}






	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}






	public void setThumbnailImageUrl(String thumbnailImageUrl) {
		this.thumbnailImageUrl = thumbnailImageUrl;
	}






	public String getUnitPrice() {
		return unitPrice;
	}






	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}






	public String getUnitOldPrice() {
		return unitOldPrice;
	}






	public void setUnitOldPrice(String unitOldPrice) {
		this.unitOldPrice = unitOldPrice;
	}






	public int getAvailability() {
		return availability;
	}






	public void setAvailability(int availability) {
		this.availability = availability;
	}






	public String getTag() {
		return tag;
	}






	public void setTag(String tag) {
		this.tag = tag;
	}  
	
	
	

		
}
