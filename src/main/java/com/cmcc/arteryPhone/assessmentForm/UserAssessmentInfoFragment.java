/*
 * Shows each form question as a preference row and reads the answers back from the rows'
 * summaries. onCreate builds a fresh question list with default values and adds one list row per
 * SelectCaps and one text row per EditCaps. It keeps the caps in mVisibleCapsList in row order.
 * Change listeners copy each new value into the row summary, and syncCapabilities later copies the
 * summaries into the caps. That copy relies on row i on screen and cap i in the list being the
 * same question.
 */
package com.cmcc.arteryPhone.assessmentForm;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.cmcc.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * User input the information of health.
 *
 *
 */

public class UserAssessmentInfoFragment extends PreferenceFragment {
	public Context mContext = null;
	PreferenceScreen mScreen = null;
	public static final String EXTRA_KEY = "extra_key";
	private List<Capabilities> mCapsList;
	/**
	 * Holds the same caps as mCapsList, in the order their rows were added; syncCapabilities
	 * indexes rows by this order.
	 */
	private ArrayList<Capabilities> mVisibleCapsList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this.getActivity();
		mScreen = getPreferenceManager().createPreferenceScreen(mContext);
		// A new UserAssessmentInfo has empty industry and occupation, so the rows start from
		// initCapabilities' defaults, not from earlier answers.
		mCapsList = UserAssessmentInfo.initCapabilities(mContext, new UserAssessmentInfo());
		
		if (mCapsList != null) {
			mVisibleCapsList = new ArrayList<Capabilities>();
			for (Capabilities caps : mCapsList) {
				if (caps instanceof SelectCaps) {
					addListPreference(caps);
				} else if (caps instanceof EditCaps) {
					addEditPreference(caps);
				}
				mVisibleCapsList.add(caps);
			}
			setPreferenceScreen(mScreen);
		}

	}
	
	public void addListPreference(Capabilities caps) {
		ListPreference preference = new ListPreference(mContext);
		preference.setLayoutResource(R.layout.parts_preference_info_item);
		preference.setTitle(caps.getDialogTitle());

		List<Option> options = caps.getOptionList();
		Option currentOption = caps.getCurrentOption();
		// A current option that matches no entry leaves the answer empty, as an untyped text entry.
		preference.setSummary("");
		// Entries and entry values are the same option strings, so the stored value is the shown
		// text. With options "1" to "7" and current "1", index 0 is selected and the summary reads
		// "1".
		CharSequence[] entries = new CharSequence[options.size()];
		for (int i=0; i<options.size(); ++i) {
			entries[i] = options.get(i).getValue();
			if (entries[i].equals(currentOption.getValue())) {
				preference.setValue(currentOption.getValue());
				preference.setValueIndex(i);
				preference.setSummary(currentOption.getValue());
			}
		}
		preference.setEntries(entries);
		preference.setEntryValues(entries);
		preference.setDialogTitle(caps.getDialogTitle());
		
		// A null new value is refused and the summary kept. Otherwise the summary becomes the
		// chosen text, which is where syncCapabilities reads the answer.
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean ret = false;
					if (newValue != null) {
						preference.setSummary((CharSequence)newValue);
						ret = true;
					}
					return ret;
				}
			});
		mScreen.addPreference(preference);
	}

	public void addEditPreference(Capabilities caps) {
		EditTextPreference preference = new EditTextPreference(mContext);
		preference.setLayoutResource(R.layout.parts_preference_info_item);
		preference.setTitle(caps.getDialogTitle());
		// The summary starts as the cap's default text, which is empty for every text question
		// initCapabilities makes.
		preference.setSummary(caps.getDefaultValue());
		preference.setDefaultValue(caps.getDefaultValue());
		preference.setDialogTitle(caps.getDialogTitle());
		
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean ret = false;
					if (newValue != null) {
						preference.setSummary((CharSequence)newValue);
						ret = true;
					}
					return ret;
				}
			});
		
		mScreen.addPreference(preference);
	}
	
	public List<Capabilities> syncCapabilities() {
		Preference preference;
		Capabilities caps;
		Option currentOption;
		int totle = mVisibleCapsList.size();
		
		for (int i=0; i<totle; ++i) {
			preference = mScreen.getPreference(i);
			// Each row's summary is taken as its answer. A list answer replaces the current option
			// with a new unselected Option; a text answer replaces the default value.
			currentOption = new Option(preference.getSummary().toString(), false);
			if (mVisibleCapsList.get(i) instanceof SelectCaps) {
				caps = mVisibleCapsList.get(i);
				caps.setCurrentOption(currentOption);
			} else if(mVisibleCapsList.get(i) instanceof EditCaps) {
				caps = mVisibleCapsList.get(i);
				caps.setDefaultValue(preference.getSummary().toString());
			} else {
				caps = mVisibleCapsList.get(i);
				caps.setCurrentOption(currentOption);
			}
		}
		
		// The same list object is returned, with its caps changed in place.
		return mVisibleCapsList;
	}
}
