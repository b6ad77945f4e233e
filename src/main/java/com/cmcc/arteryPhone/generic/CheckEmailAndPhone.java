/*
 * Sorts a login name by matching the whole string against a pattern: Taiwan mobile number,
 * mainland mobile number or e-mail address. Each check returns false for null instead of throwing.
 */
package com.cmcc.arteryPhone.generic;

import java.util.regex.Pattern;

/**
 * 检查登录名是手机号码还是电子邮箱。
 */
public class CheckEmailAndPhone {

	// 台湾手机号码：09开头共10位
	private static final Pattern TW_CELL_PHONE = Pattern.compile("^09\\d{8}$");
	// 大陆手机号码：1[3-9]开头共11位
	private static final Pattern ZN_CELL_PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	// 电子邮箱
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isCH_twCellPhone(String phone) {
		return phone != null && TW_CELL_PHONE.matcher(phone).matches();
	}

	public static boolean isCH_znCellphone(String phone) {
		return phone != null && ZN_CELL_PHONE.matcher(phone).matches();
	}

	public static boolean isEmailphone(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
