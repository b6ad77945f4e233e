/*
 * Stores the family member list as one JSON array file. readFileSdcardFile loads the text,
 * getJsonData turns it into FamilyMemberInfo objects, and saveJSONData writes a list back by
 * rebuilding the whole array. Reading and writing use the same six keys, five of them from
 * ServiceActivityBase. A field added on one side must be added on the other, or it is lost on a
 * save and reload.
 */
package com.cmcc.arteryPhone.generic;

import com.cmcc.arteryPhone.familyMember.FamilyMemberInfo;
import com.cmcc.arteryPhone.signIn.ServiceActivityBase;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家人成员列表(memberinfo.json)的读写。文件内容为成员对象的JSON数组。
 */
public class JsonWriteUtility {
	private static final String HEAD_ICON_PATH_KEY = "headIconPath";

	/** 读出整个文件(UTF-8) */
	public static String readFileSdcardFile(String path) throws IOException {
		// Opened before the try, so a missing file throws FileNotFoundException to the caller with
		// nothing left open.
		FileInputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 1 KB chunks and decodes only at the end, so a multi-byte UTF-8 character
			// split across two reads still decodes correctly.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** 把文件内容解析为成员列表 */
	public static List<FamilyMemberInfo> getJsonData(String content) throws JSONException {
		List<FamilyMemberInfo> list = new ArrayList<FamilyMemberInfo>();
		// Text that is not a JSON array throws JSONException, and no partial list is returned.
		// "[]" yields an empty list.
		JSONArray array = new JSONArray(content);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			FamilyMemberInfo info = new FamilyMemberInfo();
			// optString and optBoolean fill absent keys with "" and false, so an entry with
			// missing fields still becomes a member instead of failing the whole read.
			info.memberId = obj.optString(ServiceActivityBase.USER_ID_KEY);
			info.mNickname = obj.optString(ServiceActivityBase.USER_NICKNAME_KEY);
			info.mLoginAcnt = obj.optString(ServiceActivityBase.USER_PHONE_KEY);
			info.mLoginPassword = obj.optString(ServiceActivityBase.USER_PASSWORD_KEY);
			info.mHeaderIconPath = obj.optString(HEAD_ICON_PATH_KEY);
			info.mIsDefaultMember = obj.optBoolean(ServiceActivityBase.USER_DEFAULE_MEMBER_KEY);
			list.add(info);
		}
		return list;
	}

	/** 把成员列表写入文件(覆盖原内容) */
	public static void saveJSONData(String path, List<FamilyMemberInfo> list) throws IOException, JSONException {
		JSONArray array = new JSONArray();
		if (list != null) {
			for (FamilyMemberInfo info : list) {
				// Null entries are dropped, so the saved list can be shorter than the one passed
				// in. A null list saves "[]".
				if (info == null) {
					continue;
				}
				JSONObject obj = new JSONObject();
				// JSONObject.put with a null value removes the key rather than storing null. A
				// null field is therefore absent from the file and reads back as "" through
				// optString.
				obj.put(ServiceActivityBase.USER_ID_KEY, info.memberId);
				obj.put(ServiceActivityBase.USER_NICKNAME_KEY, info.mNickname);
				obj.put(ServiceActivityBase.USER_PHONE_KEY, info.mLoginAcnt);
				obj.put(ServiceActivityBase.USER_PASSWORD_KEY, info.mLoginPassword);
				obj.put(HEAD_ICON_PATH_KEY, info.mHeaderIconPath);
				obj.put(ServiceActivityBase.USER_DEFAULE_MEMBER_KEY, info.mIsDefaultMember);
				array.put(obj);
			}
		}
		// Because the whole array is built before the file is opened, a JSONException in the loop
		// leaves the existing file as it was. Opening the stream truncates the file before the new
		// content is written.
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(array.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
