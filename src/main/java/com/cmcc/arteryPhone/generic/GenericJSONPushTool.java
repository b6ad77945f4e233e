/*
 * Keeps two-way maps between profile labels shown to the user and the keys sent to the server, for
 * gender, exercise habit and disease history. The init methods must run with a Context first.
 * Until then the maps are empty and the getters hand values back unchanged. All public methods are
 * synchronized on the class, so an init on one thread cannot interleave with a lookup on another.
 * A key is a position in the label list the init builds, so reordering the string resources
 * changes the keys.
 */
package com.cmcc.arteryPhone.generic;

import android.content.Context;

import com.cmcc.phone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户资料中性别、运动习惯、疾病史的显示文字与服务器键值之间的转换。
 * 本地保存显示文字，上传服务器时使用键值：
 * 性别 1 男(默认，0也为男)、2 女；运动习惯和疾病史的键值为选项序号，
 * 多个疾病用","连接。未初始化或不认识的值原样返回。
 */
public class GenericJSONPushTool {
	private static final String SPLIT_CHAR = ",";

	public static final int GENDER_KEY_MEN = 1;
	public static final int GENDER_KEY_WOMEN = 2;

	/**
	 * Null until initUserGender runs. getUserGenderByKey uses sMenLabel == null as its test for
	 * not yet initialised.
	 */
	private static String sMenLabel = null;
	private static String sWomenLabel = null;

	/**
	 * Label-to-key and key-to-label maps. fillMaps clears and refills these same instances on each
	 * init.
	 */
	private static Map<String, String> sDiseaseLabelToKey = new HashMap<String, String>();
	private static Map<String, String> sDiseaseKeyToLabel = new HashMap<String, String>();
	private static Map<String, String> sExerciseLabelToKey = new HashMap<String, String>();
	private static Map<String, String> sExerciseKeyToLabel = new HashMap<String, String>();

	/** 疾病史：edit_disease_history_item_0/a/b/c，再加R.array.history中其余的选项 */
	public static synchronized void initUserDisease(Context context) {
		// The four fixed strings are added first, so they take keys 0 to 3. Entries of
		// R.array.history that equal any of them are skipped by addLabels and do not shift these
		// keys. For example, an array holding item_a plus two new entries gives the new entries
		// keys 4 and 5.
		List<String> labels = new ArrayList<String>();
		labels.add(context.getString(R.string.edit_disease_history_item_0));
		labels.add(context.getString(R.string.edit_disease_history_item_a));
		labels.add(context.getString(R.string.edit_disease_history_item_b));
		labels.add(context.getString(R.string.edit_disease_history_item_c));
		addLabels(labels, context.getResources().getStringArray(R.array.history));
		fillMaps(labels, sDiseaseLabelToKey, sDiseaseKeyToLabel);
	}

	/** 运动习惯：edit_sport_item_0..2，再加R.array.sports中其余的选项 */
	public static synchronized void initUserExercise(Context context) {
		List<String> labels = new ArrayList<String>();
		// The three fixed strings take exercise keys 0 to 2, and new entries of R.array.sports
		// follow from 3.
		labels.add(context.getString(R.string.edit_sport_item_0));
		labels.add(context.getString(R.string.edit_sport_item_1));
		labels.add(context.getString(R.string.edit_sport_item_2));
		addLabels(labels, context.getResources().getStringArray(R.array.sports));
		fillMaps(labels, sExerciseLabelToKey, sExerciseKeyToLabel);
	}

	public static synchronized void initUserGender(Context context) {
		sMenLabel = context.getString(R.string.gender_select_men_text);
		sWomenLabel = context.getString(R.string.gender_select_wen_text);
	}

	/** 性别键值("0"/"1"男，"2"女)转显示文字；显示文字原样返回 */
	public static synchronized String getUserGenderByKey(String key) {
		if (sMenLabel == null) {
			return key;
		}
		// "2" maps to the women label. "0" and "1" both map to men. Anything else, including a
		// label that was already converted, passes through unchanged.
		if (Integer.toString(GENDER_KEY_WOMEN).equals(key)) {
			return sWomenLabel;
		}
		if ("0".equals(key) || Integer.toString(GENDER_KEY_MEN).equals(key)) {
			return sMenLabel;
		}
		return key;
	}

	/** 性别显示文字转键值：女为2，其他为1 */
	public static synchronized int getUserGenderKey(String label) {
		// Accepts either the women label or the raw key "2", so a value that was never converted
		// still works. Everything else, null and unknown text included, falls back to 1. Before
		// initUserGender, sWomenLabel is null and equals(null) is false, so only "2" yields women.
		if (label != null && (label.equals(sWomenLabel) || label.equals(Integer.toString(GENDER_KEY_WOMEN)))) {
			return GENDER_KEY_WOMEN;
		}
		return GENDER_KEY_MEN;
	}

	/** 以","连接的疾病显示文字转为以","连接的键值 */
	public static synchronized String getUserDiseasesKey(String labels) {
		return convertList(labels, sDiseaseLabelToKey);
	}

	/** getUserDiseasesKey的逆转换 */
	public static synchronized String getUserDiseasesByKey(String keys) {
		return convertList(keys, sDiseaseKeyToLabel);
	}

	/** 运动习惯显示文字转键值 */
	public static synchronized String getUserExerciseKey(String label) {
		return convert(label, sExerciseLabelToKey);
	}

	/** getUserExerciseKey的逆转换 */
	public static synchronized String getUserExerciseByKey(String key) {
		return convert(key, sExerciseKeyToLabel);
	}

	private static void addLabels(List<String> labels, String[] array) {
		for (String label : array) {
			// Skips null, blank and duplicate entries. The duplicate test uses the untrimmed
			// string, so " a" and "a" count as different labels.
			if (label != null && !"".equals(label.trim()) && !labels.contains(label)) {
				labels.add(label);
			}
		}
	}

	private static void fillMaps(List<String> labels, Map<String, String> labelToKey, Map<String, String> keyToLabel) {
		labelToKey.clear();
		keyToLabel.clear();
		// The key is the list index. If a label repeats (possible among the fixed strings, which
		// addLabels does not check against each other), the guard keeps its first index and the
		// later index maps to nothing.
		for (int i = 0; i < labels.size(); i++) {
			String key = Integer.toString(i);
			if (!labelToKey.containsKey(labels.get(i))) {
				labelToKey.put(labels.get(i), key);
				keyToLabel.put(key, labels.get(i));
			}
		}
	}

	private static String convert(String value, Map<String, String> map) {
		// Null becomes "", while a value with no mapping comes back as it is. Unknown or already
		// converted text therefore survives a conversion unchanged.
		if (value == null) {
			return "";
		}
		String result = map.get(value);
		return result == null ? value : result;
	}

	private static String convertList(String values, Map<String, String> map) {
		if (values == null || "".equals(values)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Example: with labels none, a, b mapped to 0, 1, 2, "a,,b" splits into "a", "" and "b".
		// The empty piece is dropped and the result is "1,2". Pieces are not trimmed, so in "a, b"
		// the piece " b" finds no key and is kept as is.
		for (String value : values.split(SPLIT_CHAR)) {
			if ("".equals(value)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(SPLIT_CHAR);
			}
			sb.append(convert(value, map));
		}
		return sb.toString();
	}
}
