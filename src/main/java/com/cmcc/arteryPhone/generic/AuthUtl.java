/*
 * Hashes a password with SHA-1 or MD5 and writes the digest as lowercase hex, two characters per
 * byte. A SHA-1 result is 40 characters long and an MD5 result 32.
 */
package com.cmcc.arteryPhone.generic;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 用户密码加密：密码不以明文发送和保存。
 */
public class AuthUtl {

	/**
	 * @param algorithm "sha"(SHA-1) 或 "md5"
	 * @param password  明文密码
	 * @return 对密码UTF-8字节做摘要后的小写十六进制字符串
	 */
	public static String calculateUserPassword(String algorithm, String password)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		String name;
		// The algorithm name is compared without case. Any other name, null included, throws
		// NoSuchAlgorithmException before anything is hashed.
		if ("sha".equalsIgnoreCase(algorithm)) {
			name = "SHA-1";
		} else if ("md5".equalsIgnoreCase(algorithm)) {
			name = "MD5";
		} else {
			throw new NoSuchAlgorithmException(algorithm);
		}
		MessageDigest digest = MessageDigest.getInstance(name);
		// A null password throws NullPointerException here.
		byte[] hash = digest.digest(password.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
