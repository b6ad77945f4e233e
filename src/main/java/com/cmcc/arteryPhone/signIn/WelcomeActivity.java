/*
 * Shows the welcome layout for three seconds, then either logs in automatically with the saved
 * name and password or opens LoginActivity. Auto-login goes through a PhoneServiceUtility whose
 * callbacks are this activity. onLogin marks the login as successful and requests the user info,
 * and both onGetUserInfo and onGetUserInfoFailed then move on to StandbyActivity. onLoginFailed
 * shows an error toast and falls back to LoginActivity.
 */
package com.cmcc.arteryPhone.signIn;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.cmcc.arteryPhone.PushUserInfoJsonTool;
import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.ServiceUtility.QQServiceUtility;
import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.arteryPhone.generic.service.SocialServiceIfc;
import com.cmcc.arteryPhone.tech.upload.iPTAupld;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends ServiceActivityBase {
    private UserInfoStore mUserInfo = null;//定义了一个用户信息对象
    private SocialServiceIfc mSocialService = null;//定义了一个社交服务接口对象
    /**
     * Bound to the looper of the thread that constructs the activity, so Runnables posted by the
     * callbacks run there.
     */
    private Handler mHandler = new Handler();//用于投递Runnable的Handler

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        Handler handler = new Handler();
        // The delay keeps the welcome layout on screen for 3000 ms before splashhandler chooses
        // where to go.
        handler.postDelayed(new splashhandler(), 3000);//延时执行启动页逻辑
    }

    @Override
    public void onLogin(Object object) {//登录成功回调
        // Ignores a login that completes after the activity has begun finishing.
        if (mUserInfo != null && !isFinishing()) {
            mUserInfo.setUserLoginSucceed(this, true);
            if (object instanceof JSONObject && mSocialService instanceof QQServiceUtility) {
                ((QQServiceUtility)mSocialService).getUserInfo();
            }
            PushUserInfoJsonTool.pushUserInfoJson((JSONObject)object, mUserInfo, null, this);
            // The request is posted rather than called directly, so it runs after this callback
            // has returned.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSocialService.getUserInfo();//获取用户信息
                }
            });
        }
    }

    @Override
    public void onGetUserInfo(final JSONObject result) {
        if (!isFinishing()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The user data sits under the "obj" key; if it is absent, the exception
                        // is only printed and navigation still goes ahead.
                        JSONObject obj = result.getJSONObject("obj");
                        PushUserInfoJsonTool.pushUserInfoJson(obj, mUserInfo, WelcomeActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(WelcomeActivity.this, StandbyActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onGetUserInfoFailed(Exception e) {
        // A failed user-info fetch does not block entry, because the login itself has already
        // succeeded.
        if (!isFinishing()) {
            Intent intent = new Intent(this, StandbyActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onLoginFailed(final Exception e) {
        // Only the toast is posted; the switch to LoginActivity below happens immediately.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A host connection failure shows the network error text. Any other failure shows
                // the exception's message, or the generic login-failed text when there is no
                // message.
                if (e != null && e instanceof HttpHostConnectException) {
                    Toast.makeText(WelcomeActivity.this,
                            R.string.error_intent_msg, Toast.LENGTH_SHORT).show();
                } else {
                    String msg = getString(R.string.error_user_login_faild_msg);
                    if (e != null && e.getMessage() != null) {
                        msg = e.getMessage();
                    }
                    Toast.makeText(WelcomeActivity.this, msg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    class splashhandler implements Runnable {
        public void run() {
            mUserInfo = UserInfoStore.getInstance();
            UserVerifySession userSession = UserVerifySession.create();//获取会话单例
            userSession.sessionLoad(WelcomeActivity.this);
            String name = userSession.getUserLoginName();
            String password = userSession.getUserLoginPwd();
            // 已登录过且保存了用户名和密码时自动登录，否则进入登录页
            if (mUserInfo.getUserLoginSucceed(WelcomeActivity.this) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
                mSocialService = new PhoneServiceUtility(WelcomeActivity.this);
                mSocialService.setCallback(WelcomeActivity.this);//回调方式
                // The result arrives through onLogin or onLoginFailed, and the activity stays open
                // meanwhile.
                mSocialService.login(name, password);//登录
                iPTAupld.writeResult("Splash1 user login", WelcomeActivity.this);
            } else {
                // Reached when there was no earlier successful login or when the saved name or
                // password is empty.
                Intent mainIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
                WelcomeActivity.this.startActivity(mainIntent);
                WelcomeActivity.this.finish();
            }
        }
    }

}
