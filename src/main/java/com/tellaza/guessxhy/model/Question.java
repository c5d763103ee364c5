package com.tellaza.guessxhy.model;

/**
 * Plain data holder for one question: an id, a pic string, three answer fields each paired with a
 * headNum field, an answerCount and an explain text. Setters store values as given, with no checks
 * and no nulls rejected. answerCount is not tied by this class to how many answer fields are set,
 * and every field is package-visible, so same-package code can bypass the accessors.
 */
public class Question {
	int id;
	String pic;
	String answer1;
	String headNum1;
	String answer2;
	String headNum2;
	String answer3;
	String headNum3;
	int answerCount;
	String explain;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getAnswer1() {
		return answer1;
	}
	public void setAnswer1(String answer1) {
		this.answer1 = answer1;
	}
	public String getHeadNum1() {
		return headNum1;
	}
	public void setHeadNum1(String headNum1) {
		this.headNum1 = headNum1;
	}
	public String getAnswer2() {
		return answer2;
	}
	public void setAnswer2(String answer2) {
		this.answer2 = answer2;
	}
	public String getHeadNum2() {
		return headNum2;
	}
	public void setHeadNum2(String headNum2) {
		this.headNum2 = headNum2;
	}
	public String getAnswer3() {
		return answer3;
	}
	public void setAnswer3(String answer3) {
		this.answer3 = answer3;
	}
	public String getHeadNum3() {
		return headNum3;
	}
	public void setHeadNum3(String headNum3) {
		this.headNum3 = headNum3;
	}
	public int getAnswerCount() {
		return answerCount;
	}
	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}
	public String getExplain() {
		return explain;
	}
	public void setExplain(String explain) {
		this.explain = explain;
	}
}
