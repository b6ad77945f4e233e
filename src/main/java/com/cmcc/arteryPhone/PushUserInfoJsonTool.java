/*
 * Copies user fields from a server JSON object into a UserInfoStore, then stores it under the
 * account taken from the session or the current user name. A field is copied only when its key is
 * present and not JSON null. Most text fields must also be non-empty, and height and weight must
 * be positive. Absent or blank values therefore keep whatever the store already held.
 */
package com.cmcc.arteryPhone;

import android.content.Context;

import com.cmcc.arteryPhone.generic.GenericJSONPushTool;
import com.cmcc.arteryPhone.signIn.UserVerifySession;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;

import org.json.JSONObject;

/**
 * 把服务器返回的用户信息(登录、注册、getUserInfo的USER对象)写入UserInfoStore并保存到sp中。
 * 只处理JSON中存在的字段，缺少的字段保留原值；不抛出异常。
 */
public class PushUserInfoJsonTool {
	private static final String KEY_ID = "id";
	private static final String KEY_CMCC_UID = "cmcc_uid";
	private static final String KEY_NICKNAME = "nickName";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_USERTYPE = "userType";
	private static final String KEY_SEX = "sex";
	private static final String KEY_BIRTHDAY = "birthdayStr";
	private static final String KEY_HEIGHT = "height";
	private static final String KEY_WEIGHT = "weight";
	private static final String KEY_DESEASE = "desease";
	private static final String KEY_DESEASE_STR = "deseaseStr";
	private static final String KEY_EXERCISE = "exercise";
	private static final String KEY_EXERCISE_STR = "exerciseStr";

	/**
	 * @param session 登录会话，非空时以其登录名作为保存用的账号，为空时使用当前用户名
	 */
	public static void pushUserInfoJson(JSONObject json, UserInfoStore userInfo, UserVerifySession session,
			Context context) {
		if (json == null || userInfo == null) {
			return;
		}
		String acnt = null;
		// The session's login name is used when it is non-null and non-empty; otherwise the
		// store's current user name becomes the account.
		if (session != null && session.getUserLoginName() != null && !"".equals(session.getUserLoginName())) {
			acnt = session.getUserLoginName();
		} else {
			acnt = userInfo.getCurrentUserName(context);
		}
		pushUserInfo(json, userInfo, context);
		userInfo.infoStore(context, UserInfoStore.ADMIN_INFO_PREF, acnt);
	}

	public static void pushUserInfoJson(JSONObject json, UserInfoStore userInfo, Context context) {
		pushUserInfoJson(json, userInfo, null, context);
	}

	private static void pushUserInfo(JSONObject json, UserInfoStore userInfo, Context context) {
		// These three init calls run before any of the ...ByKey conversions below.
		GenericJSONPushTool.initUserGender(context);
		GenericJSONPushTool.initUserExercise(context);
		GenericJSONPushTool.initUserDisease(context);

		if (has(json, KEY_ID)) {
			// optInt falls back to the stored id when the value is neither a number nor a numeric
			// string, so an unreadable id leaves the id unchanged.
			userInfo.setUserId(json.optInt(KEY_ID, userInfo.getUserId()));
		}
		if (has(json, KEY_CMCC_UID)) {
			userInfo.setCmccID(json.optString(KEY_CMCC_UID));
		}
		if (hasText(json, KEY_NICKNAME)) {
			userInfo.setUserAcnt(json.optString(KEY_NICKNAME));
		}
		if (hasText(json, KEY_PHONE)) {
			userInfo.setUserPhonel(json.optString(KEY_PHONE));
		}
		if (hasText(json, KEY_EMAIL)) {
			userInfo.setUserEmail(json.optString(KEY_EMAIL));
		}
		if (has(json, KEY_USERTYPE)) {
			// Only a userType of 1 marks the user as a default member. Any other number, or a
			// non-number read as 0, clears that mark.
			userInfo.setIsDefaultMember(json.optInt(KEY_USERTYPE) == 1);
		}
		if (hasText(json, KEY_SEX)) {
			userInfo.setUserGender(GenericJSONPushTool.getUserGenderByKey(json.optString(KEY_SEX)));
		}
		if (hasText(json, KEY_BIRTHDAY)) {
			userInfo.setUserBirthday(json.optString(KEY_BIRTHDAY));
		}
		if (has(json, KEY_HEIGHT) && json.optInt(KEY_HEIGHT) > 0) {
			userInfo.setUserHeight(json.optInt(KEY_HEIGHT));
		}
		if (has(json, KEY_WEIGHT) && json.optInt(KEY_WEIGHT) > 0) {
			userInfo.setUserWeight(json.optInt(KEY_WEIGHT));
		}
		// 服务器保存的是键值，转换为显示文字；没有键值时使用服务器给出的显示文字
		if (has(json, KEY_DESEASE)) {
			userInfo.setUserDiseaseHistory(GenericJSONPushTool.getUserDiseasesByKey(json.optString(KEY_DESEASE)));
		} else if (has(json, KEY_DESEASE_STR)) {
			userInfo.setUserDiseaseHistory(json.optString(KEY_DESEASE_STR));
		}
		if (hasText(json, KEY_EXERCISE)) {
			userInfo.setUserSportCusstom(GenericJSONPushTool.getUserExerciseByKey(json.optString(KEY_EXERCISE)));
		} else if (hasText(json, KEY_EXERCISE_STR)) {
			userInfo.setUserSportCusstom(json.optString(KEY_EXERCISE_STR));
		}
	}

	private static boolean has(JSONObject json, String key) {
		// JSONObject.has is true for an explicit JSON null, so isNull is checked as well.
		return json.has(key) && !json.isNull(key);
	}

	private static boolean hasText(JSONObject json, String key) {
		return has(json, key) && !"".equals(json.optString(key));
	}
}
