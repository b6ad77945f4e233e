package com.cmcc.arteryPhone.assessmentForm;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the base-information form: its title, the typed value of a text entry, and the
 * options of a choice entry with the one currently chosen.
 */
public abstract class Capabilities {
	private String mDialogTitle;
	private String mDefaultValue = "";
	private Option mCurrentOption;
	protected List<Option> mOptionList = new ArrayList<Option>();

	public String getDialogTitle() {
		return mDialogTitle;
	}

	public void setDialogTitle(String title) {
		mDialogTitle = title;
	}

	public String getDefaultValue() {
		return mDefaultValue;
	}

	public void setDefaultValue(String value) {
		mDefaultValue = value;
	}

	public Option getCurrentOption() {
		return mCurrentOption;
	}

	public void setCurrentOption(Option option) {
		mCurrentOption = option;
	}

	public List<Option> getOptionList() {
		return mOptionList;
	}
}
