/*
 * Holds one alarm record as five independent string fields, each with a plain getter and setter.
 * Nothing is parsed, checked or converted, so the time and the deal state stay as text, and every
 * field is null until its setter runs.
 */
package com.zalvedor.bean;

public class Alarm {
	private String AlarmAddress;
	private String AlarmTime;
	private String StudentName;
	private String AlarmPosition;
	private String DealState;
	
	public String getAlarmAddress() {
		return AlarmAddress;
	}
	public void setAlarmAddress(String alarmAddress) {
		AlarmAddress = alarmAddress;
	}
	public String getAlarmTime() {
		return AlarmTime;
	}
	public void setAlarmTime(String alarmTime) {
		AlarmTime = alarmTime;
	}
	public String getStudentName() {
		return StudentName;
	}
	public void setStudentName(String studentName) {
		StudentName = studentName;
	}
	public String getAlarmPosition() {
		return AlarmPosition;
	}
	public void setAlarmPosition(String alarmPosition) {
		AlarmPosition = alarmPosition;
	}
	public String getDealState() {
		return DealState;
	}
	public void setDealState(String dealState) {
		DealState = dealState;
	}
}
