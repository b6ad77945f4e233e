/*
 * Account and profile requests whose results arrive through the callback rather than the return
 * value. UserInfoEditActivity calls setCallback before fullUserInfo. RegistInfo bundles the
 * account and password that registration and password reset take together.
 */
package com.cmcc.arteryPhone.generic.service;

import java.util.List;

/**
 * 社交服务接口：手机账号服务(PhoneServiceUtility)与QQ服务(QQServiceUtility)共同实现。
 * 各请求在后台执行，结果通过setCallback设置的SocialServiceCallbackIfc返回。
 */
public interface SocialServiceIfc {

	/**
	 * 注册/重置密码时提交的账号和密码。
	 */
	public static class RegistInfo {
		/**
		 * The two empty-string initial values are replaced by the only constructor, which stores
		 * its arguments as given, null included.
		 */
		public String mUserAcnt = new String();
		public String mUserPWD = new String();

		public RegistInfo(String userAcnt, String userPwd) {
			mUserAcnt = userAcnt;
			mUserPWD = userPwd;
		}
	}

	public void setCallback(SocialServiceCallbackIfc cb);

	public int login(String userName, String userPwd);

	public void logOut();

	public void test();

	public void getUserInfo();

	public int checkAcnt(String userAcnt);

	public int checkEmail(String userEmail);

	public int checkPhonel(String userPhonel);

	public int userRegist(RegistInfo userInfo, boolean isUsedEmail, String phoneCode);

	public int fileUpload(String filePath, String userName);

	public int fullUserInfo(int userId, String userName);

	public int saveUserYylbAnswer(List<String> answerList);

	public int saveUserGllbAnswer(List<String> answerList);

	public int activateEquipment(String serialId);

	public int getActivatedEquipment();

	public int resetPwd(RegistInfo info, String phoneCode);

	public int getDetectDataStatistics(String currentTime);

	public int getWeekReport(String currentTime);
}
