package com.cmcc.arteryPhone.assessmentForm;

/** One choice of a choice entry: its text and whether it is the chosen one. */
public class Option {
	private String mValue;
	private boolean mSelected;

	public Option(String value, boolean selected) {
		mValue = value;
		mSelected = selected;
	}

	public String getValue() {
		return mValue;
	}
}
