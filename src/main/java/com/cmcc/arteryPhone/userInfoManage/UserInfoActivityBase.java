/*
 * Base for user-profile screens: onCreate loads the current user's UserInfoStore record from
 * ADMIN_INFO_PREF, and syncUserInfo and onDestroy write it back under the current user name. It
 * also provides a shared error dialog to subclasses. Every SocialServiceCallbackIfc method has an
 * empty body here, so a subclass overrides only the callbacks for the requests it makes.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cmcc.arteryPhone.FragmentActivityBase;
import com.cmcc.arteryPhone.generic.service.SocialServiceCallbackIfc;
import com.cmcc.arteryPhone.generic.ui.ArteryAlertDialogBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoActivityBase extends FragmentActivityBase implements
        SocialServiceCallbackIfc {
    /**
     * The loaded profile shared with subclasses. It is null until onCreate runs, so subclasses
     * call super.onCreate first before using it.
     */
    public UserInfoStore mUserInfo = null;
    /**
     * Preference name that every load and store in these screens passes to UserInfoStore.
     */
    public static final String ADMIN_INFO_PREF = "admin_info_pref";
    /**
     * Blank text for spacer rows in the profile list.
     */
    public static final String RES_SPACE = "";

    /**
     * Message code that makes UserInfoActivity's handler reload the profile and redraw its list.
     */
    public static final int USERINFO_HAS_CHANGED = 1001;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfo = UserInfoStore.getInstance();
        String currentName = mUserInfo.getCurrentUserName(this);
        // getInstance supplies the store, and getUserInfo returns the record saved under the
        // current name, which then replaces the field.
        mUserInfo = mUserInfo.getUserInfo(this, ADMIN_INFO_PREF, currentName);
    }

    /**
     * Adopts the given object as the current profile, then saves it at once under the user name
     * that object reports.
     */
    public void syncUserInfo(UserInfoStore userInfo) {
        this.mUserInfo = userInfo;
        mUserInfo.infoStore(this, ADMIN_INFO_PREF,
                userInfo.getCurrentUserName(this));
    }

    public void onDestroy() {
        super.onDestroy();
        // Saves again on teardown, so in-memory edits persist even without an explicit save. This
        // relies on onCreate having set mUserInfo.
        mUserInfo.infoStore(this, ADMIN_INFO_PREF,
                mUserInfo.getCurrentUserName(this));
    }

    public void showErrorDialog(String errorTitle, String errorMsg,
                                   Activity activity) {
        // The dialog is built on the activity passed in rather than on this one.
        final ArteryAlertDialogBuilder dlg = new ArteryAlertDialogBuilder(
                activity, 0);
        dlg.setTitle(errorTitle);
        dlg.setMessage(errorMsg);
        dlg.setOKButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back closes the dialog on key-up. Menu and Search are consumed so they do
                // nothing while the dialog is shown, and every other key returns false and is
                // handled normally.
                boolean handled = false;
                if (KeyEvent.KEYCODE_BACK == keyCode
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                    handled = true;
                } else if ((KeyEvent.KEYCODE_MENU == keyCode)
                        || (KeyEvent.KEYCODE_SEARCH == keyCode)) {
                    handled = true;
                }
                return handled;
            }
        });
        dlg.show();
    }

    /**
     * Default no-op callbacks. UserInfoActivity overrides onLogin, onLoginFailed, onFullUserInfo
     * and onFullUserInfoFailed.
     */
    @Override
    public void onLogin(Object object) {

    }

    @Override
    public void onLoginFailed(Exception e) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onLogoutFailed(Exception e) {

    }

    @Override
    public void onCheckAcnt(Boolean isExist, String msg) {

    }

    @Override
    public void onCheckAcntFailed(Exception e) {

    }

    @Override
    public void onCheckEmail(Boolean isExist, String msg) {

    }

    @Override
    public void onCheckEmailFailed(Exception e) {

    }

    @Override
    public void onCheckPhonel(Boolean isExist, String msg) {

    }

    @Override
    public void onCheckPhonelFailed(Exception e) {

    }

    @Override
    public void onUserRegist(Object object) {

    }

    @Override
    public void onUserRegistFailed(Exception e) {

    }

    @Override
    public void onGetAccountInfo(Object obj) {
    }

    public void onGetAccountInfoFailed(Exception e) {
    }

    @Override
    public void onExceptionFailed(int errorCode) {

    }

    @Override
    public void onFileUploadFailed(Exception e) {

    }

    @Override
    public void onFileUpload(String mFilePath) {

    }

    @Override
    public void onFullUserInfo() {
    }

    @Override
    public void onFullUserInfoFailed(Exception e) {
    }

    @Override
    public void onSaveUserGllbAnswer() {

    }

    @Override
    public void onSaveUserGllbAnswerFailed(Exception e) {

    }

    @Override
    public void onSendPhoneCode() {

    }

    @Override
    public void onSendPhoneCodeFailed(Exception e) {

    }

    @Override
    public void onAddFamilyMemberFailed(Exception e) {

    }

    @Override
    public void onGetFamilysFailed(Exception e) {

    }

    @Override
    public void onRelieveOneFamily() {

    }

    @Override
    public void onRelieveOneFamilyFailed(Exception e) {

    }

    @Override
    public void onUpdateFamilyCall() {

    }

    @Override
    public void onUpdateFamilyCallFailed(Exception e) {

    }

    @Override
    public void onGetFamilys(JSONArray json) {

    }

    @Override
    public void onAddFamilyMember(JSONObject result) {

    }

    @Override
    public void onActivateEquipment(JSONObject result) {

    }

    @Override
    public void onActivateEquipmentFailed(Exception e) {

    }

    @Override
    public void onGetActivatedEquipment(JSONArray result) {

    }

    @Override
    public void onGetActivatedEquipmentFailed(Exception e) {

    }

    @Override
    public void onResetPassword(JSONObject result) {

    }

    @Override
    public void onResetPasswordFailed(Exception e) {

    }

    @Override
    public void onSaveGllbUserInfo() {

    }

    @Override
    public void onSaveGllbUserInfoFailed(Exception e) {

    }

    @Override
    public void onGetDetectDatas(JSONArray resultList) {

    }

    @Override
    public void onGetDetectDatasFailed(Exception e) {

    }

    @Override
    public void onGetDetectStatistics(JSONObject result) {

    }

    @Override
    public void onGetDetectStatisticsFailed(Exception e) {

    }

    @Override
    public void onGetWeekReport(JSONObject result) {

    }

    @Override
    public void onGetWeekReportFailed(Exception e) {

    }

    @Override
    public void onGetUserInfo(JSONObject result) {

    }

    @Override
    public void onGetUserInfoFailed(Exception e) {

    }
}
