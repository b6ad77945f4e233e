/*
 * Keeps one user's profile in memory and moves it to and from SharedPreferences. Profile fields
 * are saved under keys made of an account name plus a field suffix, so many accounts share one
 * file. infoStore writes every field, and getUserInfo reads them into a fresh object, with
 * defaults for missing keys. getInstance hands out one shared object. Other methods keep the login
 * flag and current user name in ADMIN_INFO_PREF and family data in a file named after the user,
 * and clearUserInfo empties whole files.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcc.arteryPhone.generic.AuthUtl;
import com.cmcc.phone.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Function:
 * 		用户信息结构体，用于进行用户信息的存储和读取获取
 * **/
//------------------------------------------------------------------//

public class UserInfoStore {
	/**
	 * Suffixes that follow the account name. For example, account "acct" stores its gender under
	 * "acctkey_user_gender". KeyCurrentUserName and the login flag key are used without a prefix.
	 */
	private final static String  KeyCurrentUserName = "key_current_user_name";
	private final static String  KeyCmccID = "key_cmcc_id";
	private final static String  KeyUserId = "key_user_id";
	private final static String  KeyUserAcnt = "key_user_acnt";
	private final static String  KeyUserPwd = "key_user_pwd";
	private final static String  KeyUserHeadIconPath = "key_user_head_icon_path";
	private final static String  KeyUserGender = "key_user_gender";
	private final static String  KeyUserBirthday = "key_user_birthday";
	private final static String  KeyUserHeight = "key_user_height";
	private final static String  KeyUserWeight = "key_user_weight";
	private final static String  KeyUserPhone = "key_user_phone";
	private final static String  KeyUserEmail = "key_user_email";
	private final static String  KeyUserSportCusstom = "key_user_sport_cusstom";
	private final static String  KeyUserDeseaseHistory= "key_user_desease_history";
	public final static String KeyIsDefaultMember = "default_member";
	private final static String  KeyUserIptaMeal = "key_user_ipta_meal";//用户套餐等级
	private final static String  KeyUserFamilyTotal = "key_user_family_total";//用户的家人总个数
	
	/**
	 * Preference file names. ADMIN_INFO_PREF holds every account's prefixed profile plus the
	 * current user name and login flag; clearUserInfo empties all three files.
	 */
	public static final String ADMIN_INFO_PREF = "admin_info_pref";//用户登录后记录用户信息的基本信息文件
	public static final String USER_PARAMETER_PREF = "UserParameter";//用户参数
	public static final String ANALYSIS_RESULT_PREF = "AnalysisResult";//用户分析结果记录文件
	
	/**
	 * These also serve as field initializers and as the values restored by clearUserBaseInfo.
	 * getUserInfo falls back to the same numbers.
	 */
	public static final int USER_DEFAULT_HEIGHT = 165;
	public static final int USER_DEFAULT_WEIGHT = 50;
	
	/**
	 * Strings start empty rather than null, so the toString getters below work until a setter
	 * stores null.
	 */
	private int userId = 0;
	private String userHeadIconPath = new String();
	private String userPwd = new String();
	private String userAcnt = new String();
	private String userGender = new String();//性别
	private String userBirthday = new String();//生日
	private int userHeight = USER_DEFAULT_HEIGHT;//身高
	private int userWeight = USER_DEFAULT_WEIGHT;//体重
	private String userEmail = new String();
	private String userPhonel = new String();
	private String userSportCusstom = new String();
	private String userDeseaseHistory = new String();
	private boolean mIsDefaultMember = true;//是否为默认成员(个人中心或默认成员)
	private int userLevel = 1;//套餐级别
	private String mCmccid = new String();//中国移动id
	
	
	
	/**
	 * Created on the first getInstance call and then reused. getUserInfo builds separate objects
	 * that never replace it.
	 */
	static UserInfoStore instance;
    /**
     * Protected, so code outside the package and its subclasses must go through getInstance.
     */
    protected UserInfoStore() {
	}
	public static UserInfoStore getInstance() {
		if (null == instance) {
			instance = new UserInfoStore();
		}
		return instance;
	}
	
	public void setCmccID(String cmccid){this.mCmccid = cmccid;}
	public String getCmccId(){return mCmccid;}
	
	public void setUserAcnt(String acnt){this.userAcnt = acnt;}
	public String getUserAcnt(){return userAcnt;}
	
	/**
	 * Setters store what they are given, with no range or null checks.
	 */
	public void setUserGender(String gender){
		this.userGender = gender;
	}
	public String getUserGender(){
		return userGender;
	}

	/**
	 * The height and weight screens pass wheel index plus start value here.
	 */
	public void setUserHeight(int height){
		this.userHeight = height;
	}
	public int getUserHeight() {
		return userHeight;
	}

	public void setUserWeight(int weight){
		this.userWeight = weight;
	}
	
	public int getUserLevel(){return this.userLevel;}
	public void setUserLevel(int level){
		this.userLevel = level;
	}
	
	public int getUserWeight(){
		return userWeight;
	}
	
	public void setUserHeadIconPath(String path){
		userHeadIconPath = path;
	}
	public String getUserHeadIconPath(){
		return userHeadIconPath;
	}
	public void setUserBirthday(String time){
		userBirthday = time;
	}
	public String getUserBirthday(){
		return userBirthday;
	}
	
	public void setUserPwd(String pwd){
		userPwd = pwd;
	}
	/**
	 * toString on a String returns the same string, so this throws NullPointerException only if
	 * setUserPwd stored null.
	 */
	public String getUserPwd() {
		return userPwd.toString();
	}

	public String getUserEmail() {
		return userEmail.toString();
	}
	public void setUserEmail(String email) {
		userEmail = email;
	}
	
	public void setUserSportCusstom(String sport){
		userSportCusstom = sport;
	}
	public String getUserSportCusstom() {
		return userSportCusstom.toString();
	}
	
	public void setUserPhonel(String phonel){
		userPhonel = phonel;
	}
	public String getUserPhonel() {
		return userPhonel.toString();
	}
	
	public void setUserDiseaseHistory(String desease){
		userDeseaseHistory = desease;
	}
	public String getUserDeseaseHistory() {
		return userDeseaseHistory.toString();
	}
	public int getUserId()
	{
		return userId;
	}
	public void setUserId(int id)
	{
		userId = id;
	}
	
	public void setIsDefaultMember(boolean isDefault){this.mIsDefaultMember = isDefault;}
	public boolean getIsDefaultMember(){return this.mIsDefaultMember;}
	/**
	 * If the account or file name is null, this returns without writing. Otherwise every field is
	 * written (the password as its SHA digest) in one synchronous commit, and the commit result is
	 * ignored.
	 */
	public void infoStore(Context context, String prefName, String acnt) {
		if((acnt==null)||(prefName==null))
			return ;
		SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Each key is the account name plus a suffix, so the profiles of different accounts sit
		// side by side in one file.
		editor.putString(acnt.toString() + KeyUserAcnt, userAcnt);
		editor.putString(acnt.toString() + KeyUserPhone, userPhonel);
		editor.putString(acnt.toString() + KeyUserEmail, userEmail);
		editor.putString(acnt.toString() + KeyUserGender, userGender);
		editor.putString(acnt.toString() + KeyUserHeadIconPath, userHeadIconPath);
		editor.putString(acnt.toString() + KeyUserBirthday, userBirthday);
		editor.putInt(acnt.toString() + KeyUserHeight, userHeight);
		editor.putInt(acnt.toString() + KeyUserWeight, userWeight);		
		// If the digest throws, the password key is not put, so the value committed earlier stays
		// in the file.
		try {
			// 密码只存摘要（即登录时发送的值），不存明文
			editor.putString(acnt.toString() + KeyUserPwd, AuthUtl.calculateUserPassword("sha", userPwd));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
		}
		editor.putString(acnt.toString() + KeyUserSportCusstom, userSportCusstom);
		editor.putString(acnt.toString() + KeyUserDeseaseHistory, userDeseaseHistory);
		editor.putInt(acnt.toString() + KeyUserId, userId);
		editor.putBoolean(acnt.toString() + KeyIsDefaultMember, mIsDefaultMember);
		editor.putInt(acnt.toString() + KeyUserIptaMeal, userLevel);
		editor.putString(acnt.toString() + KeyCmccID, mCmccid);
		editor.commit();
	}
	
	/**
	 * Reads into a new object and leaves this one unchanged. The password is not read back, so the
	 * result's userPwd is an empty string. Missing keys give the men label, birthday 1985-06-01,
	 * the default height and weight, the first sport and disease items, id 0, default member true
	 * and level 1.
	 */
	public UserInfoStore getUserInfo(Context context, String prefName, String userName){
		UserInfoStore userInfo = new UserInfoStore();
		SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		userInfo.userGender = sharedPref.getString(userName + KeyUserGender, context.getString(R.string.gender_select_men_text));
		userInfo.userHeadIconPath = sharedPref.getString(userName + KeyUserHeadIconPath, new String());
		userInfo.userBirthday = sharedPref.getString(userName + KeyUserBirthday, new String("1985-06-01"));
		userInfo.userHeight = sharedPref.getInt(userName + KeyUserHeight, USER_DEFAULT_HEIGHT);
		userInfo.userWeight = sharedPref.getInt(userName + KeyUserWeight, USER_DEFAULT_WEIGHT);
		userInfo.userSportCusstom = sharedPref.getString(userName + KeyUserSportCusstom, context.getString(R.string.edit_sport_item_0));
		userInfo.userDeseaseHistory = sharedPref.getString(userName + KeyUserDeseaseHistory, context.getString(R.string.edit_disease_history_item_0));
		userInfo.userEmail = sharedPref.getString(userName + KeyUserEmail, new String());
		userInfo.userPhonel = sharedPref.getString(userName + KeyUserPhone, new String());
		userInfo.userId = sharedPref.getInt(userName + KeyUserId, 0);
		userInfo.userAcnt = sharedPref.getString(userName + KeyUserAcnt, new String());
		userInfo.mIsDefaultMember = sharedPref.getBoolean(userName + KeyIsDefaultMember, true);
		userInfo.userLevel = sharedPref.getInt(userName + KeyUserIptaMeal, 1);
		userInfo.mCmccid = sharedPref.getString(userName + KeyCmccID, new String());
		return userInfo;
	}
	
	/**
	 * The user name is the file name, so each user gets a file of its own. clearUserInfo does not
	 * empty these files.
	 */
	public void storeFamilyNumbers(Context context, String curUserName, int total){
		SharedPreferences sharedPref = context.getSharedPreferences(curUserName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(KeyUserFamilyTotal, total);
		editor.commit();
	}
	public int getFamilyNumbers(Context comtext, String curUserName){
		SharedPreferences spf = comtext.getSharedPreferences(curUserName, Context.MODE_PRIVATE);
		int total = spf.getInt(KeyUserFamilyTotal, 0);
		return total;
	}
	/**
	 * The caller picks the key, and it is stored without a prefix in that user's own file.
	 */
	public void storeFamilyMemberName(Context context, String curUserName, String key, String name){
		SharedPreferences sharedPref = context.getSharedPreferences(curUserName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, name);
		editor.commit();
	}
	/**
	 * Returns null when the key was never stored.
	 */
	public String getFamilyMemberName(Context comtext, String curUserName, String key){
		SharedPreferences spf = comtext.getSharedPreferences(curUserName, Context.MODE_PRIVATE);
		String name = spf.getString(key, null);
		return name;
	}
	
	private final static String KeyUserLoginSucceed = "key_user_login_succeed_pref";
	/**
	 * False until setUserLoginSucceed(true) has been committed, and false again after
	 * clearUserInfo empties the admin file.
	 */
	public boolean getUserLoginSucceed(Context context){
		SharedPreferences spf = context.getSharedPreferences(ADMIN_INFO_PREF, Context.MODE_PRIVATE);
		boolean isSucceed = spf.getBoolean(KeyUserLoginSucceed, false);
		return isSucceed;
	}
	public void setUserLoginSucceed(Context context, boolean isSucceed){
		SharedPreferences sharedPref = context.getSharedPreferences(ADMIN_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(KeyUserLoginSucceed, isSucceed);
		editor.commit();
	}
	
	public void setCurrentUserName(Context context, String curUserName){
		SharedPreferences sharedPref = context.getSharedPreferences(ADMIN_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(KeyCurrentUserName, curUserName);
		editor.commit();
	}
	/**
	 * Null until setCurrentUserName is called, and null again after clearUserInfo. infoStore skips
	 * writing when it gets this null.
	 */
	public String getCurrentUserName(Context context){
		SharedPreferences spf = context.getSharedPreferences(ADMIN_INFO_PREF, Context.MODE_PRIVATE);
		String curUserAcnt = spf.getString(KeyCurrentUserName, null);
		return curUserAcnt;
	}

	/**
	 * Empties five files: the admin file (every account's profile, login flag and current user
	 * name), device data, detection data, user parameters and analysis results. The fields of this
	 * object keep their values.
	 */
	public void clearUserInfo(Context context){
		clearAdminInfo(context);//用户基本信息
		clearDevice(context);//设备信息
		clearDetectData(context);//检测的数据信息
		//用户参数
		clearUserParameter(context);
		
		//用户分析结果部分
		clearAnalysisResultPref(context);
	}
	private void clearAdminInfo(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences(ADMIN_INFO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.clear();
		editor.commit();
	}
	private void clearDetectData(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("tag.data.key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.clear();
		editor.commit();
	}
	private void clearDevice(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("tag.device.key", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.clear();
		editor.commit();
	}
	/**
	 * Resets gender, birthday (1985-01-01), height and weight on this object, then infoStore
	 * rewrites every field. The other in-memory fields are committed too, and the password digest
	 * is recomputed from userPwd. Nothing is written if curUserName is null.
	 */
	public void clearUserBaseInfo(Context context, String curUserName){
		setUserGender(context.getString(R.string.gender_select_men_text));
		setUserBirthday(new String("1985-01-01"));
		setUserHeight(USER_DEFAULT_HEIGHT);
		setUserWeight(USER_DEFAULT_WEIGHT);
		infoStore(context, ADMIN_INFO_PREF, curUserName);
	}
	
	private void clearUserParameter(Context context){
		SharedPreferences pre = context.getSharedPreferences(USER_PARAMETER_PREF,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.clear();
		editor.commit();
	}
	
	private void clearAnalysisResultPref(Context context){
		SharedPreferences pre = context.getSharedPreferences(ANALYSIS_RESULT_PREF,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.clear();
		editor.commit();
	}
}
