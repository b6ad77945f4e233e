package com.cmcc.arteryPhone.assessmentForm;

/** One choice of a choice entry: its text. Whether it is the chosen one is not kept (nothing reads it). */
public class Option {
	private String mValue;

	public Option(String value, boolean selected) {
		mValue = value;
	}

	public String getValue() {
		return mValue;
	}
}
