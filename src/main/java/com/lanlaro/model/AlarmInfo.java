/*
 * Holds a notification id paired with its reminder time, both kept as strings exactly as given;
 * the class does no parsing or checking of either value.
 */
package com.lanlaro.model;

public class AlarmInfo {

	String notificationId;
	String reminderTime;
	

	public AlarmInfo(String notificationId, String reminderTime) {
		super();
		this.notificationId = notificationId;
		this.reminderTime = reminderTime;
	}
	
	public String getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}
	public String getReminderTime() {
		return reminderTime;
	}
	public void setReminderTime(String reminderTime) {
		this.reminderTime = reminderTime;
	}

}
