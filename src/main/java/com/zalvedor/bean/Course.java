/*
 * Stores one row of a timetable as plain strings: a subject name, a week value and eight numbered
 * section slots. Each slot has its own getter and setter and is independent of the others. No slot
 * is required, so any of them may be null. Nothing here ties the week to the sections or checks
 * their contents.
 */
package com.zalvedor.bean;

public class Course {
	private String SubjectName;
	private String Week;
	/**
	 * The eight slots are separate named fields rather than an array, so code cannot loop over
	 * them; it must name each getter. Adding a slot means adding a field with its own getter and
	 * setter.
	 */
	private String FirstSection;
	private String SecondSection;
	private String ThirdSection;
	private String FourthSection;
	private String FifthSection;
	private String SixthSection;
	private String SeventhSection;
	private String EighthSection;
	
	public String getSubjectName() {
		return SubjectName;
	}
	public void setSubjectName(String subjectName) {
		SubjectName = subjectName;
	}
	public String getWeek() {
		return Week;
	}
	public void setWeek(String week) {
		Week = week;
	}
	public String getFirstSection() {
		return FirstSection;
	}
	public void setFirstSection(String firstSection) {
		FirstSection = firstSection;
	}
	public String getSecondSection() {
		return SecondSection;
	}
	public void setSecondSection(String secondSection) {
		SecondSection = secondSection;
	}
	public String getThirdSection() {
		return ThirdSection;
	}
	public void setThirdSection(String thirdSection) {
		ThirdSection = thirdSection;
	}
	public String getFourthSection() {
		return FourthSection;
	}
	public void setFourthSection(String fourthSection) {
		FourthSection = fourthSection;
	}
	public String getFifthSection() {
		return FifthSection;
	}
	public void setFifthSection(String fifthSection) {
		FifthSection = fifthSection;
	}
	public String getSixthSection() {
		return SixthSection;
	}
	public void setSixthSection(String sixthSection) {
		SixthSection = sixthSection;
	}
	public String getSeventhSection() {
		return SeventhSection;
	}
	public void setSeventhSection(String seventhSection) {
		SeventhSection = seventhSection;
	}
	public String getEighthSection() {
		return EighthSection;
	}
	public void setEighthSection(String eighthSection) {
		EighthSection = eighthSection;
	}
	
	
}
