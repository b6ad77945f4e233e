/*
 * Runs the home screen shown after sign-in: it shows the user's name, head icon, level and
 * measurement counts, builds a side menu of shortcuts, and lets the two measurement buttons go on
 * only when a USB device with an activated serial number is present. Activated serials are kept in
 * the "tag.device.key" preferences as an indexed list, which getDeviceSerialNumber reads and
 * sortDeviceID rewrites. deviceIdList and mDeviceServiceNumber hold the in-memory copy shared by
 * onCreate, the USB receiver, the start buttons and onActivateEquipment. Server requests go
 * through PhoneServiceUtility, whose answers arrive on the SocialServiceCallbackIfc methods; the
 * handled ones post their work to mHandler, which was created with the activity, before touching
 * views. Statistics requested in onResume are shown and cached in "tag.data.key", and onNewIntent,
 * session timeouts and failures fall back to that cache.
 */
package com.cmcc.arteryPhone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.arteryPhone.ResideMenu.ResideMenu;
import com.cmcc.arteryPhone.ResideMenu.ResideMenuInfo;
import com.cmcc.arteryPhone.ResideMenu.ResideMenuItem;
import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.alarmClock.DeskClockMainActivity;
import com.cmcc.arteryPhone.alarmClock.NewsFragment;
import com.cmcc.arteryPhone.assessmentForm.DejectedFromActivity;
import com.cmcc.arteryPhone.assessmentForm.OverworkFromActivity;
import com.cmcc.arteryPhone.familyMember.FamilyListActivity;
import com.cmcc.arteryPhone.generic.GenericJSONPushTool;
import com.cmcc.arteryPhone.generic.service.SocialServiceCallbackIfc;
import com.cmcc.arteryPhone.generic.ui.ArteryAlertDialogBuilder;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.signIn.UserVerifySession;
import com.cmcc.arteryPhone.tech.upload.iPTAupld;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.arteryPhone.userInfoManage.UserdetailActivity;
import com.cmcc.phone.R;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandbyActivity extends DeviceActivityBase implements View.OnClickListener, SocialServiceCallbackIfc
{
    private static final String TAG = "StandbyActivity";

    /**
     * Extra key under which the caller name "StandbyActivity" is passed to UserdetailActivity,
     * both from the profile row and from the menu info header.
     */
    private String INTENT_KEY = "intent_from_key";

    private ImageView homeBtn = null;
    /**
     * True while the side menu is closed; menuListener keeps it in step, and onKeyDown uses it to
     * choose between closing the menu and the double-press exit.
     */
    private boolean is_closed = true;
    private ImageView startImage = null;
    private TextView userNameView = null;
    private ImageView historyButton = null;
    private ResideMenu resideMenu;
    /**
     * mImageViews holds one view per banner image and is indexed modulo its length by
     * StandbyPagerAdapter; tips holds a matching indicator dot per image, with only the first one
     * focused.
     */
    private ImageView[] mImageViews;
    private ImageView[] tips;

    private ImageView mTest;

    private TextView mtal;
    private TextView mAm;
    private TextView mPm;
    private TextView mName;

    private LinearLayout mLayoutPor;
    private LinearLayout mLayoutData;
    /**
     * Created along with the activity, so the Runnables posted to it run on the activity's thread;
     * every handled service callback posts through it before touching views or dialogs.
     */
    private Handler mHandler = new Handler();
    private ImageView mSex; // 男女头像

    private int infoList = 0;
    private PhoneServiceUtility mSocialService;
    /**
     * Created the first time the activation dialog's OK button is pressed and reused after that;
     * the activation and statistics callbacks dismiss it only if it is showing.
     */
    private ArteryProgressbarDialog mProgressDialog;
    /**
     * Starts as an empty string, is set by each serial read in onCreate and the USB receiver, and
     * goes back to empty on detach; onActivateEquipment adds this field's value to the activated
     * list.
     */
    private String mDeviceServiceNumber = new String();
    /**
     * In-memory copy of the activated serials loaded from preferences; the USB receiver reloads it
     * on attach and clears it on detach.
     */
    private List<String> deviceIdList;
    /**
     * When true, the start buttons skip both the attached-device check and the activated-serial
     * check, and onCreate tries the serial read even with no attached device, then shows the
     * activated toast.
     */
    private boolean isNeedActivted = false;

    // 添加用户
    private ResideMenuItem itemCommunity;

    // 设置
    private ResideMenuItem itemSetup;

    // 闹钟
    private ResideMenuItem itemAlarmSetting;

    // 帮助
    private ResideMenuItem itemHelp;

    // 会员
    private ResideMenuItem itemHuiyuan;

    private ResideMenuItem itemHuiyuanProfile;

    private int[] imageIdArray;// 图片ID

    /**
     * Hours of the day, 0 to 23, that bound the recommended measurement windows in
     * isShowRemindDialog; each start is inclusive and each end exclusive.
     */
    private static final int PM_START_SHOW_TIME = 18;

    private static final int PM_END_SHOW_TIME = 21;

    private static final int AM_START_SHOW_TIME = 6;

    private static final int AM_END_SHOW_TIME = 9;

    /**
     * Preferences keys for the activated-device list: entry i is stored under FMTAG_DEVICE_ID_KEY
     * followed by i, for example "device.id0", the entry count under FMTAG_ACTIVATED_DEVICE, and
     * both go in the file named by FMTAG_DEVICE_KEY.
     */
    public static final String FMTAG_DEVICE_ID_KEY = "device.id";

    public static final String FMTAG_ACTIVATED_CODE = "code";

    public static final String FMTAG_ACTIVATED_DEVICE = "device.size";

    public static final String FMTAG_DEVICE_KEY = "tag.device.key";

    /**
     * Empty string; getDeviceSerialNumber skips any stored serial equal to it.
     */
    public static final String RES_SPACE = "";

    /**
     * Keys read from the statistics JSON in onGetDetectStatistics. The first five are read with
     * getString, so a missing one throws JSONException. nickName, countAm, countPm and sex are
     * read with optString and become empty strings when absent.
     */
    public static final String JSON_KEY_TOTALEXTNUM = "totalExtNum";

    public static final String JSON_KEY_MONTHUSECOUNT = "monthUseCount";

    public static final String JSON_KEY_CONTINUEEXTNUM = "continueExtNum";

    public static final String JSON_KEY_CONTINUEDAY = "continueDay";

    public static final String JSON_KEY_MONTHEXTCOUNT = "monthExtCount";

    public static final String JSON_KEY_NICKNAME = "nickName";

    public static final String JSON_KEY_AM = "countAm";

    public static final String JSON_KEY_PM = "countPm";

    public static final String JSON_KEY_SEX = "sex";

    /**
     * Preferences file that caches the last shown statistics under monthUseCountNum, amCount,
     * pmCount and nickName.
     */
    public static final String FMTAG_DATA_KEY = "tag.data.key";

    /**
     * When this key holds the string "true", onGetDetectStatistics shows the cached values instead
     * of parsing the response.
     */
    public static final String JSON_KEY_SESSIONTIMEOUT = "sessiontimeout";

    /**
     * Profile header of the side menu. setUpMenu builds it, setListener attaches it and gives it a
     * click listener, and onResume refreshes it, so setUpMenu must run before either of those.
     */
    private ResideMenuInfo info;

    /**
     * Profile of the current user, replaced by a fresh lookup in onCreate and again on every
     * onResume.
     */
    private UserInfoStore mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
         // The cast expects the Application object to be ArteyApp; the same instance is used at
         // the end of onCreate to decide whether getApkInfo runs.
         ArteyApp application = (ArteyApp) getApplication();
        // 将其他Activity从栈内移除
        application.getActivityManager().popAllActiivtyExcepOne(getClass());
        super.onCreate(savedInstanceState);

        mUserInfo = UserInfoStore.getInstance();
        // finish() only marks the activity to close, so the setup below still runs even when no
        // login has succeeded.
        if (!mUserInfo.getUserLoginSucceed(this))
        {
            finish();
        }

        setContentView(R.layout.standby_main_activity);

        String currentName = mUserInfo.getCurrentUserName(this);
        // Replaces the singleton reference with the stored profile for the current user name from
        // the "admin_info_pref" store; addView and setUserName read from it next.
        mUserInfo = mUserInfo.getUserInfo(this, "admin_info_pref", currentName);

        // Answers to requests made through this utility come back through the callback methods
        // implemented below.
        mSocialService = new PhoneServiceUtility(this);
        mSocialService.setCallback(this);

        // Order matters here: addView binds the views that setUserName and setListener use, and
        // setUpMenu creates the menu, items and header that changeFragment and setListener need.
        addView();
        addPagerImage();
        setStarButtonOnClick();
        setBtnListener();

        setUserName();
        setUpMenu();

        // changeFragment calls resideMenu.clearIgnoredViewList, so it must come after setUpMenu.
        changeFragment(new NewsFragment());

        setListener();

        // 推送
        PushManager.getInstance().initialize(this.getApplicationContext());

        // The activated serials must be loaded before the serial check below compares against
        // them.
        deviceIdList = getDeviceSerialNumber();

        // Paired with the unregisterReceiver call in onDestroy; the receiver reports attach and
        // detach events that happen while the activity exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.setPriority(500);
        registerReceiver(mUsbReceiver, filter);

        // Launch-time check for a device that is already attached, since the receiver only hears
        // broadcasts sent after it is registered.
        if (hasUsbDevice() || isNeedActivted)
        {
            try
            {
                // If the read fails, the device error dialog is shown and the method returns,
                // which also skips the getApkInfo step at the end.
                mDeviceServiceNumber = getSerialNumber();
            }
            catch (Exception e)
            {
                String title = getString(R.string.user_device_is_alive_error_title);
                String msg = getString(R.string.user_device_is_alive_error_msg);
                showErrorDialog(title, msg, this);
                return;
            }
            // A known serial, or isNeedActivted, shows the activated toast. Anything else,
            // including a null serial, opens the activation prompt and logs the serial through
            // iPTAupld.
            if ((null != mDeviceServiceNumber && deviceIdList.contains(mDeviceServiceNumber)) || isNeedActivted)
            {
                Toast.makeText(this, getString(R.string.user_device_activted_msg), Toast.LENGTH_SHORT).show();
            }
            else
            {
                activateDeviceAlertDialog(mDeviceServiceNumber);
                iPTAupld.writeResult(mDeviceServiceNumber, this);
            }

        }

        // getApkInfo runs only when the application object reports that the upload dialog is not
        // showing.
        if(!application.getIsShowUploadDialog()){
            getApkInfo();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        try
        {
            // Refreshes the count and name views from the statistics cache, each defaulting to "0"
            // when nothing has been stored yet; any failure is only printed.
            SharedPreferences mDataSp = getSharedPreferences(FMTAG_DATA_KEY, MODE_PRIVATE);
            mtal.setText(mDataSp.getString("monthUseCountNum", "0"));
            mAm.setText(mDataSp.getString("amCount", "0"));
            mPm.setText(mDataSp.getString("pmCount", "0"));
            mName.setText(mDataSp.getString("nickName", "0"));

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {

        super.onResume();

        Log.i("111222", "页面打开2。。。");

        // Statistics are requested every time the screen comes back to the front; the answer
        // arrives at onGetDetectStatistics or onGetDetectStatisticsFailed.
        mSocialService.getDetectDataStatistics(null);
        // Copies the current profile into the "UserParameter" preferences before the fresh lookup
        // below.
        sorteUserInfo();

        UserInfoStore userInfo = UserInfoStore.getInstance();
        String currentName = userInfo.getCurrentUserName(this);
        userInfo = userInfo.getUserInfo(this, "admin_info_pref", currentName);
        // Re-reads the profile so that edits made on other screens appear in the name, the head
        // icon and the menu header.
        mUserInfo = userInfo;
        setUserName();

        // Passes the account to the menu header's setDengJi so the header follows profile changes;
        // info must already exist from setUpMenu.
        info.setDengJi(mUserInfo.getUserAcnt());
        Log.i("111222", "页面打开完成。。。");
    }

    @Override
    protected void onDestroy()
    {
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(mUsbReceiver);
        super.onDestroy();
    }

    private void activateDeviceAlertDialog(final String serviceNumber)
    {
        ArteryAlertDialogBuilder dlg = new ArteryAlertDialogBuilder(this, 0);
        dlg.setTitle(getString(R.string.user_device_activited_question_title));
        dlg.setMessage(getString(R.string.user_device_activited_question_msg));
        dlg.setOKButton(new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // The request is sent first. Then a progress dialog that cannot be cancelled
                // blocks the screen until onActivateEquipment or onActivateEquipmentFailed
                // dismisses it.
                mSocialService.activateEquipment(serviceNumber);

                // Created on first use and reused for later activations.
                if (null == mProgressDialog)
                {
                    mProgressDialog = new ArteryProgressbarDialog(StandbyActivity.this);
                }
                mProgressDialog.setMessage(getString(R.string.user_device_activited_progress_msg));
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                dialog.dismiss();
            }
        });
        dlg.addCancelButton(new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    public void showErrorDialog(String errorTitle, String errorMsg, Activity activity)
    {
        ArteryAlertDialogBuilder dlg = new ArteryAlertDialogBuilder(activity, 0);
        dlg.setTitle(errorTitle);
        dlg.setMessage(errorMsg);
        dlg.setOKButton(new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                boolean consumed = false;
                // Back dismisses the dialog when the key is released. Menu and search are
                // consumed, so they have no effect while the dialog shows. Any other key returns
                // false and falls through.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP))
                {
                    dialog.dismiss();
                    consumed = true;
                }
                else if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_SEARCH))
                {
                    consumed = true;
                }
                return consumed;
            }
        });
        dlg.show();
    }

    public boolean hasUsbDevice()
    {
        // True only when the inherited mDM reports a device through HasDevice.
        return (true == mDM.HasDevice());
    }

    public List<String> getDeviceSerialNumber()
    {
        List<String> strList = new ArrayList<String>();
        SharedPreferences activatedSP = getSharedPreferences(FMTAG_DEVICE_KEY, Context.MODE_APPEND);
        // Reads entries 0 to size-1; with no stored size the count is 0 and an empty list comes
        // back. Example: size 2 with device.id0="A" and device.id1="" gives ["A"], because null
        // and empty entries are skipped.
        int numberSize = activatedSP.getInt(FMTAG_ACTIVATED_DEVICE, 0);
        int pos = 0;
        for (pos = 0; pos < numberSize; pos++)
        {
            String key = StandbyActivity.FMTAG_DEVICE_ID_KEY + String.valueOf(pos);
            String serial = activatedSP.getString(key, null);
            if ((null != serial) && (!RES_SPACE.equals(serial)))
            {
                strList.add(serial);
            }
        }
        return strList;
    }

    public String getSerialNumber() throws Exception
    {
        // Any exception from mDM.getSerialNumber is passed to the caller; each caller shows the
        // device error dialog when the read throws.
        return mDM.getSerialNumber();
    }

    private void addView()
    {

        startImage = (ImageView) findViewById(R.id.user_head_icon);
        userNameView = (TextView) findViewById(R.id.standby_user_acnt);

        mLayoutPor = (LinearLayout) findViewById(R.id.layout_por);
        mLayoutData = (LinearLayout) findViewById(R.id.layout_data);

        mtal = (TextView) findViewById(R.id.tv_tal);// 总计
        mAm = (TextView) findViewById(R.id.tv_am);// 上午
        mPm = (TextView) findViewById(R.id.tv_pm);// 下午
        mName = (TextView) findViewById(R.id.tv_name);
        mTest = (ImageView) findViewById(R.id.iv_test);

        mSex = (ImageView) findViewById(R.id.iv_sex);// 男女头像

        // Level 2 shows the VIP label and 3 the SVIP label; 1 and every other value show the
        // normal-level label.
        switch (mUserInfo.getUserLevel())
        {
            case 1:
                ((TextView) findViewById(R.id.standy_vip_name)).setText(R.string.standy_user_normal_level);
                break;
            case 2:
                ((TextView) findViewById(R.id.standy_vip_name)).setText(R.string.standy_user_vip_level);
                break;
            case 3:
                ((TextView) findViewById(R.id.standy_vip_name)).setText(R.string.standy_user_svip_level);
                break;
            default:
                ((TextView) findViewById(R.id.standy_vip_name)).setText(R.string.standy_user_normal_level);
                break;
        }

    }

    private void addPagerImage()//更新广告轮播图
    {
        // Four banner drawables; tips and mImageViews are both sized from this array, so adding an
        // entry here adds both a page and an indicator.
        imageIdArray = new int[]{R.drawable.standby_device_item_01, R.drawable.standby_device_item_02,
                R.drawable.standby_question_item1, R.drawable.standby_question_item2};

        tips = new ImageView[imageIdArray.length];

        for (int i = 0; i < tips.length; i++)
        {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tips[i] = imageView;

            // Only the first indicator starts focused, matching the first page.
            if (i == 0)
            {
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            }
            else
            {
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            layoutParams.bottomMargin = 8;
        }

        // One reusable view per banner image; StandbyPagerAdapter adds and removes these same
        // views as pages come and go.
        mImageViews = new ImageView[imageIdArray.length];

        for (int i = 0; i < mImageViews.length; i++)
        {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setImageResource(imageIdArray[i]);
            mImageViews[i] = imageView;
        }

    }

    private void setUserName()
    {
        String userName = new String();
        String acnt = mUserInfo.getUserAcnt();
        String phone = mUserInfo.getUserPhonel();
        String email = mUserInfo.getUserEmail();
        // The display name falls back in order: account, then phone, then email, then the
        // unknown-user string. A null or empty value moves on to the next choice.
        if ((acnt == null) || ("".equals(acnt)))
        {
            if ((phone == null) || ("".equals(phone)))
            {
                if ((email == null) || ("".equals(email)))
                {
                    userName = getResources().getString(R.string.userinfo_edit_unknow_username);
                }
                else
                {
                    userName = email;
                }
            }
            else
            {
                userName = phone;
            }
        }
        else
        {
            userName = acnt;
        }

        userNameView.setText(userName);

        String headFilePath = mUserInfo.getUserHeadIconPath();
        // An empty path, or a path that is not an existing regular file, shows the default head
        // icon. Otherwise the file is decoded into the header image.
        if ((headFilePath == null) || ("".equals(headFilePath)))
        {
            startImage.setImageResource(R.drawable.ic_user_default_head);
        }
        else
        {
            File headFile = new File(headFilePath);
            if (headFile.exists() && headFile.isFile())
            {
                Bitmap bm = BitmapFactory.decodeFile(headFilePath);
                startImage.setImageBitmap(bm);
            }
            else
            {
                // Load the default user head icon
                startImage.setImageResource(R.drawable.ic_user_default_head);
            }
        }
    }

    private void setBtnListener()
    {
        // The head icon ignores taps; the profile row mLayoutPor is what opens the user details.
        startImage.setClickable(false);
    }

    public void setStarButtonOnClick()
    {

        // The before-meal and after-meal buttons run the same checks and both open MainActivity
        // with no extras. No device shows the error dialog. An activated serial, or
        // isNeedActivted, goes on. An unknown serial opens the activation prompt and is logged
        // together with this class tag.
        findViewById(R.id.standy_before_meals_button).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                final Intent intent = new Intent();
                intent.setClass(StandbyActivity.this, MainActivity.class);

                if (!hasUsbDevice() && !isNeedActivted)
                {
                    String title = StandbyActivity.this.getString(R.string.user_device_is_alive_error_title);
                    String msg = StandbyActivity.this.getString(R.string.user_device_is_alive_error_msg);
                    showErrorDialog(title, msg, StandbyActivity.this);
                }
                else
                {
                    String serviceNumeber = mDeviceServiceNumber;
                    if ((null != serviceNumeber && deviceIdList.contains(serviceNumeber)) || isNeedActivted)
                    {
                        // Outside the recommended hours a confirmation dialog comes between the
                        // tap and MainActivity; inside those hours MainActivity starts directly.
                        if (isShowRemindDialog())
                        {
                            showTimeRemindDialog(intent);
                        }
                        else
                        {
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        activateDeviceAlertDialog(serviceNumeber);
                        iPTAupld.writeResult(serviceNumeber + "startDetectionActivity:" + TAG, StandbyActivity.this);
                    }
                }
            }

        });

        findViewById(R.id.standy_after_meals_button).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                final Intent intent = new Intent();
                intent.setClass(StandbyActivity.this, MainActivity.class);
                if (!hasUsbDevice() && !isNeedActivted)
                {
                    String title = StandbyActivity.this.getString(R.string.user_device_is_alive_error_title);
                    String msg = StandbyActivity.this.getString(R.string.user_device_is_alive_error_msg);
                    showErrorDialog(title, msg, StandbyActivity.this);
                }
                else
                {
                    String serviceNumeber = mDeviceServiceNumber;
                    // Same check as the before-meal button: an activated serial goes on, anything
                    // else asks for activation.
                    if ((null != serviceNumeber && deviceIdList.contains(serviceNumeber)) || isNeedActivted)
                    {
                        if (isShowRemindDialog())
                        {
                            showTimeRemindDialog(intent);
                        }
                        else
                        {
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        activateDeviceAlertDialog(serviceNumeber);
                        iPTAupld.writeResult(serviceNumeber + "startDetectionActivity:" + TAG, StandbyActivity.this);
                    }
                }
            }

        });

        // The two questionnaire buttons open their forms without any device check.
        findViewById(R.id.standy_question_item1_button).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                final Intent intent = new Intent();
                intent.setClass(StandbyActivity.this, OverworkFromActivity.class);
                startActivity(intent);
            }

        });

        findViewById(R.id.standy_question_item2_button).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                final Intent intent = new Intent();
                intent.setClass(StandbyActivity.this, DejectedFromActivity.class);
                startActivity(intent);
            }

        });

    }

    private void sorteUserInfo()
    {

        UserInfoStore userInfo = UserInfoStore.getInstance();
        String currentName = userInfo.getCurrentUserName(this);
        userInfo = userInfo.getUserInfo(this, "admin_info_pref", currentName);
        String acntStr = new String();

        // Uses the stored account when it is non-empty, otherwise the login name from the saved
        // UserVerifySession.
        if (!"".equals(userInfo.getUserAcnt()) && null != userInfo.getUserAcnt())
        {
            acntStr = userInfo.getUserAcnt();
        }
        else
        {
            UserVerifySession session = UserVerifySession.create();
            session.sessionLoad(StandbyActivity.this);
            acntStr = session.getUserLoginName();
        }
        // Appends "-1-1" to the stored birthday, so a stored value of 1980 becomes "1980-1-1".
        String time = userInfo.getUserBirthday() + "-1-1";
        SharedPreferences userSP = getSharedPreferences("UserParameter", StandbyActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = userSP.edit();
        editor.putString("user_name", acntStr);
        // Gender is saved as "female" only when the label returned by GenericJSONPushTool equals
        // the female gender string; any other result, including null, is saved as "male".
        String female = StandbyActivity.this.getString(R.string.gender_select_wen_text);
        editor.putString("user_sex", 
                    female.equals(GenericJSONPushTool.getUserGenderByKey(userInfo.getUserGender())) ? 
                            "female" : "male");
        // Height
        editor.putInt("user_height", userInfo.getUserHeight());
        // Birthday
        editor.putString("user_birthday", time);
        // commit writes synchronously, so the values are stored by the time this method returns.
        editor.commit();

    }

    private void setUpMenu()
    {
        homeBtn = (ImageView) findViewById(R.id.home_button);
        historyButton = (ImageView) findViewById(R.id.action_title_ok_button);
        resideMenu = new ResideMenu(this);

        resideMenu.setBackground(R.drawable.menu_background);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);

        resideMenu.setScaleValue(0.7f);
        // Both directions are passed to setDirectionDisable; setListener opens the left menu
        // through homeBtn.
        resideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setDirectionDisable(ResideMenu.DIRECTION_LEFT);
        // create menu items;

        itemHelp = new ResideMenuItem(this, R.drawable.info, getString(R.string.menu_select_health_usage_item));

        itemAlarmSetting = new ResideMenuItem(this, R.drawable.alarm, getString(R.string.menu_select_alarm_item));

        itemHuiyuan = new ResideMenuItem(this, R.drawable.user, getString(R.string.menu_select_family_item));

        itemSetup = new ResideMenuItem(this, R.drawable.config, getString(R.string.menu_select_setting_item));

        // All four items go on the left side, the side that homeBtn opens.
        resideMenu.addMenuItem(itemHelp, ResideMenu.DIRECTION_LEFT); // can add menu item to resideMenu
        resideMenu.addMenuItem(itemAlarmSetting, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemHuiyuan, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemSetup, ResideMenu.DIRECTION_LEFT);

        // Built here with the account as its text, but attached to the menu only later, in
        // setListener.
        info = new ResideMenuInfo(this, R.drawable.icon_profile, getString(R.string.app_name),
                mUserInfo.getUserAcnt()); // can add menu Info to resideMenu
    }

    private void changeFragment(Fragment targetFragment)
    {
        // Clears the menu's ignored-view list, then swaps the fragment in main_fragment under the
        // tag "fragment", replacing any earlier one.
        resideMenu.clearIgnoredViewList();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    public ResideMenu getResideMenu()
    {
        return resideMenu;
    }

    /**
     * Keeps is_closed in step with the menu, hiding homeBtn while the menu is open and showing it
     * again when the menu closes.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener()
    {
        @Override
        public void openMenu()
        {
            is_closed = false;
            homeBtn.setVisibility(View.GONE);
        }

        @Override
        public void closeMenu()
        {
            is_closed = true;
            homeBtn.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Pages through the banner views as an endless loop. getCount reports Integer.MAX_VALUE and
     * each position maps to a view by position % length, so with four images position 5 shows
     * image 1 and position 8 shows image 0.
     */
    public class StandbyPagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page object is the banner view itself, so an identity comparison is enough.
            return view == object;
        }

        /**
         * Removes the same modulo-indexed view that instantiateItem added for this position.
         */
        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);
        }

        @Override
        public Object instantiateItem(View container, int position)
        {

            // A view that already has a parent makes addView throw; the exception is swallowed and
            // the container itself is returned as the page object.
            try
            {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layoutParams.leftMargin = 5;
                layoutParams.rightMargin = 5;
                layoutParams.gravity = Gravity.CENTER;

                ((ViewPager) container).addView(mImageViews[position % mImageViews.length],
                        layoutParams);

                mImageViews[position % mImageViews.length].setScaleType(ImageView.ScaleType.FIT_CENTER);

                return mImageViews[position % mImageViews.length];
            }
            catch (Exception e)
            {
            }
            return container;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Compares by identity against the views registered in setListener; each match starts its
        // screen through the application context.
        if (v == itemHuiyuan)
        {
            final Intent intent = new Intent();
            intent.setClass(getApplicationContext(), FamilyListActivity.class);
            startActivity(intent);

        }
        else if (v == itemHelp)
        {
            final Intent intent = new Intent();
            intent.setClass(getApplicationContext(), HelpActivity.class);
            startActivity(intent);
        }
        else if (v == itemHuiyuanProfile)
        {

        }
        else if (v == itemAlarmSetting)
        {
            final Intent intent = new Intent();
            intent.setClass(getApplicationContext(), DeskClockMainActivity.class);
            startActivity(intent);
        }
        else if (v == itemSetup)
        {
            final Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SetupActivity.class);
            startActivity(intent);
        }
        else if (v == info)
        {
            // Same extra as the profile row in setListener, so UserdetailActivity sees the same
            // caller name from either entry point.
            final Intent intent = new Intent();
            intent.putExtra(INTENT_KEY, "StandbyActivity");
            intent.setClass(getApplicationContext(), UserdetailActivity.class);
            startActivity(intent);
        }
    }

    private void setListener()
    {
        // Attaches the header built in setUpMenu; this line and the item listeners need setUpMenu
        // to have run first.
        resideMenu.addMenuInfo(info);
        itemHelp.setOnClickListener(this);
        itemAlarmSetting.setOnClickListener(this);
        itemHuiyuan.setOnClickListener(this);
        itemSetup.setOnClickListener(this);
        info.setOnClickListener(this);

        // Opens the left menu, where setUpMenu placed every item.
        homeBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });

        // The history button and the data row mLayoutData both open WeekReportActivity.
        historyButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
        	Intent historyIntent = new Intent(StandbyActivity.this, WeekReportActivity.class);
        	StandbyActivity.this.startActivity(historyIntent);
            }

        });

        mTest.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                final Intent intent = new Intent(StandbyActivity.this, TestActivity.class);
                startActivity(intent);

            }

        });

        mLayoutPor.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                final Intent intent = new Intent();
                intent.putExtra(INTENT_KEY, "StandbyActivity");
                intent.setClass(getApplicationContext(), UserdetailActivity.class);
                startActivity(intent);
            }
        });

        mLayoutData.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                final Intent intent = new Intent(StandbyActivity.this, WeekReportActivity.class);
                startActivity(intent);

            }
        });

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.e(TAG, "StandbyActivity onPause");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Time of the last back press that showed the exit toast; it is 0 until then, so the first
     * press always shows the toast.
     */
    private long mExitTime;

    public void sortDeviceID(List<String> strList)
    {
        int pos = 0;
        SharedPreferences activatedSP = getSharedPreferences(StandbyActivity.FMTAG_DEVICE_KEY,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = activatedSP.edit();
        // Writes entry i under "device.id" followed by i, then the count, so ["A","B"] gives
        // device.id0=A, device.id1=B and device.size=2. Entries past the new count stay in the
        // file, but getDeviceSerialNumber stops reading at the count.
        for (pos = 0; pos < strList.size(); pos++)
        {
            String key = StandbyActivity.FMTAG_DEVICE_ID_KEY + String.valueOf(pos);
            String value = strList.get(pos);
            editor.putString(key, value);
        }
        editor.putInt(FMTAG_ACTIVATED_DEVICE, pos);
        editor.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // With the menu open, back closes it. With the menu closed, the first press shows a
            // toast and a second press within 2000 ms finishes the activity. Back is always
            // reported as consumed.
            if (is_closed)
            {
                // 如果两次按键时间间隔大于2秒，则不退出
                if ((System.currentTimeMillis() - mExitTime) > 2000)
                {
                    Toast.makeText(StandbyActivity.this, getString(R.string.dialog_logout_title), Toast.LENGTH_SHORT)
                            .show();
                    // 将系统当前的时间赋值给exitTime
                    mExitTime = System.currentTimeMillis();

                }
                else
                {
                    finish();
                    super.onBackPressed();
                }

            }
            else
            {
                resideMenu.closeMenu();
            }
            consumed = true;
        }
        else
        {
            // Keys other than back get the default handling.
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * The callbacks below with empty bodies take no action on this screen.
     */
    @Override
    public void onLogin(Object object)
    {
    }

    @Override
    public void onLoginFailed(Exception e)
    {
    }

    @Override
    public void onLogout()
    {
    }

    @Override
    public void onLogoutFailed(Exception e)
    {
    }

    @Override
    public void onCheckAcnt(Boolean isExist, String errMsg)
    {
    }

    @Override
    public void onCheckAcntFailed(Exception e)
    {
    }

    @Override
    public void onCheckEmail(Boolean isExist, String mes)
    {
    }

    @Override
    public void onCheckEmailFailed(Exception e)
    {
    }

    @Override
    public void onCheckPhonel(Boolean isExist, String mes)
    {
    }

    @Override
    public void onCheckPhonelFailed(Exception e)
    {
    }

    @Override
    public void onUserRegist(Object object)
    {
    }

    @Override
    public void onUserRegistFailed(Exception e)
    {
    }

    @Override
    public void onGetAccountInfo(Object obj)
    {
    }

    @Override
    public void onGetAccountInfoFailed(Exception e)
    {
    }

    @Override
    public void onActivateEquipment(final JSONObject result)
    {
        // Does nothing once the activity is finishing. Otherwise the work is posted to mHandler,
        // so the dialog, the toast and the list change happen on the activity's thread.
        if (!isFinishing())
        {
            mHandler.post(new Runnable()
            {
                public void run()
                {
                    iPTAupld.writeResult("onActivateEquipment" + result.toString(), StandbyActivity.this);
                    if (null != mProgressDialog && mProgressDialog.isShowing())
                    {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(StandbyActivity.this, getString(R.string.user_device_activted_msg), Toast.LENGTH_LONG)
                            .show();
                    // Appends the current serial in memory and rewrites the whole stored list, so
                    // both later checks and later launches treat this device as activated.
                    deviceIdList.add(mDeviceServiceNumber);
                    sortDeviceID(deviceIdList);
                }
            });

        }

    }

    @Override
    public void onActivateEquipmentFailed(final Exception e)
    {
        if (!isFinishing())
        {
            mHandler.post(new Runnable()
            {
                public void run()
                {
                    if (null != mProgressDialog && mProgressDialog.isShowing())
                    {
                        mProgressDialog.dismiss();
                    }
                    // Record the activation failure
                    iPTAupld.writeResult("onActivateEquipmentFailed :\u3000" + (null != e ? e.getMessage() : null),
                            StandbyActivity.this);
                    String title = getString(R.string.user_device_activited_error_title);
                    String msg = new String();
                    // Shows the exception's own message when there is one, otherwise the generic
                    // activation-error string.
                    if (null != e && null != e.getMessage())
                    {
                        msg = e.getMessage();
                    }
                    else
                    {
                        msg = getString(R.string.user_device_activited_error_msg);
                    }

                    showErrorDialog(title, msg, StandbyActivity.this);
                }
            });
        }
    }

    @Override
    public void onFileUploadFailed(Exception e)
    {
    }

    @Override
    public void onFileUpload(String mFilePath)
    {
    }

    @Override
    public void onFullUserInfo()
    {
    }

    @Override
    public void onFullUserInfoFailed(Exception e)
    {
    }

    @Override
    public void onSaveUserGllbAnswer()
    {
    }

    @Override
    public void onSaveUserGllbAnswerFailed(Exception e)
    {
    }

    @Override
    public void onSendPhoneCode()
    {

    }

    @Override
    public void onSendPhoneCodeFailed(Exception e)
    {

    }

    @Override
    public void onAddFamilyMember(JSONObject result)
    {
    }

    @Override
    public void onAddFamilyMemberFailed(Exception e)
    {
    }

    @Override
    public void onGetFamilys(JSONArray result)
    {

    }

    @Override
    public void onGetFamilysFailed(Exception e)
    {

    }

    @Override
    public void onRelieveOneFamily()
    {

    }

    @Override
    public void onRelieveOneFamilyFailed(Exception e)
    {

    }

    @Override
    public void onUpdateFamilyCall()
    {

    }

    @Override
    public void onUpdateFamilyCallFailed(Exception e)
    {

    }

    @Override
    public void onResetPassword(JSONObject result)
    {
    }

    @Override
    public void onResetPasswordFailed(Exception e)
    {
    }

    @Override
    public void onSaveGllbUserInfo()
    {
    }

    @Override
    public void onSaveGllbUserInfoFailed(Exception e)
    {
    }

    @Override
    public void onGetDetectDatas(JSONArray resultList)
    {

    }

    @Override
    public void onGetDetectDatasFailed(Exception e)
    {
    }

    @Override
    public void onGetDetectStatistics(final JSONObject result)
    {
        Log.i("111222", "请求检查数据成功。。。");

        if (!isFinishing())
        {
            mHandler.post(new Runnable()
            {
                public void run()
                {
                    if (null != mProgressDialog && mProgressDialog.isShowing())
                    {
                        mProgressDialog.dismiss();
                    }
                    try
                    {
                        String sessiontimeout = result.optString(JSON_KEY_SESSIONTIMEOUT);
                        // optString returns an empty string when the key is absent, so only an
                        // explicit "true" selects the cached path.
                        if (sessiontimeout != null && "true".equals(sessiontimeout)) // 登陆超时
                        {
                            // 若token超时, 则从SharedPreferences中取出数据

                            try
                            {
                                SharedPreferences mDataSp = getSharedPreferences(FMTAG_DATA_KEY, MODE_PRIVATE);
                                mtal.setText(mDataSp.getString("monthUseCountNum", "0"));
                                mAm.setText(mDataSp.getString("amCount", "0"));
                                mPm.setText(mDataSp.getString("pmCount", "0"));
                                mName.setText(mDataSp.getString("nickName", "0"));
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // These five use getString and throw JSONException when the key is
                            // absent. The exception goes to onGetDetectStatisticsFailed, which
                            // shows the cache instead.
                            String totalExtNum = result.getString(JSON_KEY_TOTALEXTNUM);
                            String monthUseCountNum = result.getString(JSON_KEY_MONTHUSECOUNT);
                            String continueExtNum = result.getString(JSON_KEY_CONTINUEEXTNUM);
                            String continueDayNum = result.getString(JSON_KEY_CONTINUEDAY);
                            String monthExtCount = result.getString(JSON_KEY_MONTHEXTCOUNT);
                            String nickName = result.optString(JSON_KEY_NICKNAME);
                            String amCount = result.optString(JSON_KEY_AM);
                            String pmCount = result.optString(JSON_KEY_PM);
                            String sex = result.optString(JSON_KEY_SEX); // 0,1 男, 2 女

                            // Each value is placed into its string resource with String.format;
                            // the last format takes two values, totalExtNum and then
                            // continueExtNum.
                            String monthUserCount = String.format(getString(R.string.standy_month_num), monthUseCountNum);
                            String totalExtCount = String.format(getString(R.string.standy_abnormal_num), monthExtCount);
                            String totalDay = String.format(getString(R.string.standy_total_num), continueDayNum);
                            String testNum = String.format(getString(R.string.standy_total_abnormal), totalExtNum,
                                    continueExtNum);

                            ((TextView) findViewById(R.id.this_month_text_laber)).setText(monthUserCount);
                            ((TextView) findViewById(R.id.this_count_text_laber)).setText(totalExtCount);
                            ((TextView) findViewById(R.id.this_continuous_text_laber)).setText(totalDay);
                            ((TextView) findViewById(R.id.this_test_text_laber)).setText(testNum);

                            mtal.setText(monthUseCountNum); // 总计

                            // optString returns an empty string for a missing count, so the view
                            // shows "0" instead.
                            if (TextUtils.isEmpty(amCount))
                            {
                                mAm.setText("0");
                            }
                            else
                            {
                                mAm.setText(amCount);
                            }

                            if (TextUtils.isEmpty(pmCount))
                            {
                                mPm.setText("0");
                            }
                            else
                            {
                                mPm.setText(pmCount);
                            }

                            // nickName is shown as received, and is empty when absent.
                            mName.setText(nickName);

                            // Sex

                            if (!TextUtils.isEmpty(sex))
                            {
                                int userSex = 0;

                                userSex = Integer.parseInt(sex);

                                // Values other than 0, 1 and 2 leave the sex icon as it was.
                                switch (userSex)
                                {
                                    case 0:
                                        mSex.setImageResource(R.drawable.icon_user);
                                        break;
                                    case 1:
                                        mSex.setImageResource(R.drawable.icon_user);
                                        break;
                                    case 2:
                                        mSex.setImageResource(R.drawable.icon_female);
                                        break;

                                }

                            }

                            // Caches the shown values for onNewIntent, session timeouts and
                            // failures. amCount and pmCount are stored as received, so an empty
                            // count is cached as empty and is read back as empty rather than "0".
                            SharedPreferences mDataSp = getSharedPreferences(FMTAG_DATA_KEY, MODE_PRIVATE);
                            SharedPreferences.Editor editor = mDataSp.edit();
                            editor.putString("monthUseCountNum", monthUseCountNum);
                            editor.putString("amCount", amCount);
                            editor.putString("pmCount", pmCount);
                            editor.putString("nickName", nickName);
                            editor.commit();
                        }

                    }
                    catch (JSONException e)
                    {
                        // Called directly on the activity's thread; that method posts again, so
                        // the cache is loaded in a second Runnable.
                        onGetDetectStatisticsFailed(e);
                    }
                }
            });
        }
    }

    @Override
    public void onGetDetectStatisticsFailed(Exception e)
    {
        Log.i("111222", "请求检查数据失败。。。");
        if (!isFinishing())
        {
            mHandler.post(new Runnable()
            {
                public void run()
                {

                    // Dismisses any progress dialog, then restores the cached values, each
                    // defaulting to "0".
                    if (null != mProgressDialog && mProgressDialog.isShowing())
                    {
                        mProgressDialog.dismiss();
                    }
                    try
                    {
                        SharedPreferences mDataSp = getSharedPreferences(FMTAG_DATA_KEY, MODE_PRIVATE);
                        mtal.setText(mDataSp.getString("monthUseCountNum", "0"));
                        mAm.setText(mDataSp.getString("amCount", "0"));
                        mPm.setText(mDataSp.getString("pmCount", "0"));
                        mName.setText(mDataSp.getString("nickName", "0"));

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

            });

        }
    }

    @Override
    public void onGetWeekReport(JSONObject result)
    {

    }

    @Override
    public void onGetWeekReportFailed(Exception e)
    {

    }

    @Override
    public void onGetUserInfo(JSONObject result)
    {


    }

    @Override
    public void onGetUserInfoFailed(Exception e)
    {

    }

    @Override
    public void onGetActivatedEquipment(final JSONArray result)
    {
        if (!isFinishing())
        {
            mHandler.post(new Runnable()
            {
                public void run()
                {
                    // Parses the array again from its string form and reads each element's
                    // "device.id"; a bad element sends the JSONException to
                    // onGetActivatedEquipmentFailed, whose body is empty.
                    String resultList = result.toString();
                    try
                    {
                        JSONArray jsonList = new JSONArray(resultList);
                        List<String> listString = new ArrayList<String>();
                        for (int pos = 0; pos < jsonList.length(); pos++)
                        {
                            JSONObject jsonObj = jsonList.getJSONObject(pos);
                            String deviceId = jsonObj.getString("device.id");
                            listString.add(deviceId);
                        }

                    }
                    catch (JSONException e)
                    {
                        onGetActivatedEquipmentFailed(e);
                    }
                }

            });
        }

    }

    @Override
    public void onGetActivatedEquipmentFailed(Exception e)
    {

    }

    @Override
    public void onExceptionFailed(int exceptionCode)
    {

    }

    public void showTimeRemindDialog(final Intent intent)
    {
        final String title;
        final String msg;
        title = getString(R.string.standby_remind_dialog_title);
        msg = getString(R.string.standby_remind_dialog_msg);

        ArteryAlertDialogBuilder dialogBuild = new ArteryAlertDialogBuilder(StandbyActivity.this, 32768);
        dialogBuild.setTitle(title);
        dialogBuild.setMessage(msg);
        // OK dismisses the dialog and then starts the given MainActivity intent; cancel only
        // dismisses it, so the measurement does not start.
        dialogBuild.setOKButton(new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
                startActivity(intent);
            }
        });
        dialogBuild.addCancelButton(new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }

        });
        dialogBuild.show();
    }

    // Remind only outside the recommended time ranges
    private boolean isShowRemindDialog()
    {
        // With the current constants the windows are HOUR_OF_DAY 6 and 18 up to but not including
        // 9 and 21. For example, hour 7 or 19 gives false and no reminder, while hour 9 or 21 gives
        // true.
        Calendar calendar = Calendar.getInstance();
        int hour_day = calendar.get(Calendar.HOUR_OF_DAY);
        if (!(AM_START_SHOW_TIME <= hour_day && AM_END_SHOW_TIME > hour_day)
                && !(PM_START_SHOW_TIME <= hour_day && PM_END_SHOW_TIME > hour_day))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            String action = intent.getAction();
            // Logs every received action through iPTAupld before branching on it.
            iPTAupld.writeResult(UsbManager.ACTION_USB_DEVICE_ATTACHED + "mUsbReceiverACTION_USB_DEVICE_ATTACHED"
                    + action, StandbyActivity.this);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
            {
                // On attach, reloads the activated list from preferences and repeats the
                // launch-time check: a failed serial read shows the error dialog, a known serial
                // shows a toast, and an unknown or null serial opens the activation prompt.
                if (!isFinishing())
                {
                    deviceIdList = getDeviceSerialNumber();
                    if (hasUsbDevice())
                    {
                        String serviceNumber = null;
                        try
                        {
                            serviceNumber = getSerialNumber();
                            // Stored only after a successful read, so a failed read keeps the
                            // previous value.
                            mDeviceServiceNumber = serviceNumber;
                        }
                        catch (Exception e)
                        {
                            String title = getString(R.string.user_device_is_alive_error_title);
                            String msg = getString(R.string.user_device_is_alive_error_msg);
                            showErrorDialog(title, msg, StandbyActivity.this);
                            return;
                        }
                        if (null != serviceNumber && deviceIdList.contains(serviceNumber))
                        {
                            Toast.makeText(StandbyActivity.this, getString(R.string.user_device_activted_msg),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            activateDeviceAlertDialog(serviceNumber);
                          iPTAupld.writeResult(serviceNumber, StandbyActivity.this);

                        }

                    }
                }
            }
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
            {
                // On detach, the in-memory list is cleared, mDM.destory is called and the serial
                // goes back to empty; the stored list is left alone and is reloaded on the next
                // attach.
                deviceIdList.clear();
                mDM.destory();
                mDeviceServiceNumber = new String();
            }
        }
    };
}
