package com.cmcc.arteryPhone.assessmentForm;

/** A choice entry of the base-information form; its answer is the current option. */
public class SelectCaps extends Capabilities {
	public void addOptionList(Option option) {
		mOptionList.add(option);
	}
}
