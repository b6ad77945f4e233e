/*
 * Checks that a device is connected and whether its serial is already activated, offers
 * activation, and starts MainActivity from the test button. Activated ids live in the
 * "tag.device.key" preferences, in the same key layout SplashActivity writes. onCreate loads them
 * into deviceIdList, reads the connected serial into mDeviceServiceNumber, and shows a toast or an
 * activation prompt. Choosing activate calls activateEquipment and shows a blocking progress
 * dialog. onActivateEquipment or onActivateEquipmentFailed, posted through mHandler, then closes
 * it. On success the serial is appended to the list and saved again, so later checks pass.
 */
package com.cmcc.arteryPhone;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.generic.service.SocialServiceCallbackIfc;
import com.cmcc.arteryPhone.generic.ui.ArteryAlertDialogBuilder;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.tech.upload.iPTAupld;
import com.cmcc.phone.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestActivity extends DeviceActivityBase implements SocialServiceCallbackIfc {
    private RelativeLayout mBack;// 返回
    private Button mTest;
    private PhoneServiceUtility mSocialService;
    /**
     * Loaded once in onCreate; after a successful activation the new serial is appended and the
     * whole list is saved again.
     */
    private List<String> deviceIdList;
    private String TAG = "TestActivity";
    private int infoList = 0;
    /**
     * Starts false, and nothing here assigns it. Each device check ORs it in, so a true value
     * would pass both the connection and the activation tests.
     */
    private boolean isNeedActivted = false;
    /**
     * Last serial read from the device. It starts empty and is used by the test button and by
     * onActivateEquipment, which stores it as the new activated id.
     */
    private String mDeviceServiceNumber = new String();
    private Handler mHandler = new Handler();
    /**
     * Created when activation is confirmed and dismissed by whichever activation callback arrives.
     */
    private ArteryProgressbarDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        mBack = (RelativeLayout) findViewById(R.id.layout_back);
        mTest = (Button) findViewById(R.id.bt_test);
        mSocialService = new PhoneServiceUtility(this);
        mSocialService.setCallback(this);
        // 取出设备ID号
        deviceIdList = getDeviceSerialNumber();
        // The label lets a failed serial read leave the check early while the listeners below are
        // still attached.
        activation: if (hasUsbDevice() || isNeedActivted) {
            // 判断设备是否激活
            String serviceNumber;
            try {
                serviceNumber = getSerialNumber();
                mDeviceServiceNumber = serviceNumber;
            } catch (Exception e1) {
                String title = getString(R.string.user_device_is_alive_error_title);
                String msg = getString(R.string.user_device_is_alive_error_msg);
                showErrorDialog(title, msg, this);
                // Only the activation check is left; the back and test listeners below are still
                // attached, and the test button reads the serial again.
                break activation;
            }
            // A serial already in the stored list counts as activated, and only a toast is shown.
            if ((null != serviceNumber && deviceIdList.contains(serviceNumber)) || isNeedActivted) {
                Toast.makeText(this, this.getString(R.string.user_device_activted_msg), Toast.LENGTH_SHORT).show();
            } else {
                // An unknown serial, including null, opens the activation prompt and is logged
                // through iPTAupld.
                activateDeviceAlertDialog(serviceNumber);
                iPTAupld.writeResult(serviceNumber, this);
            }
        }
        // 返回
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TestActivity.this.finish();
            }
        });
        // 开始测试
        mTest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TestActivity.this, MainActivity.class);
                // 判断usb接口是否连接
                if (hasUsbDevice() || isNeedActivted) {
                    // Read again only when onCreate had no device or failed to read it, or read no
                    // serial (null). A failure here is only printed, and the check continues with
                    // the value already held.
                    if (null == mDeviceServiceNumber || mDeviceServiceNumber.isEmpty()) {
                        try {
                            mDeviceServiceNumber = getSerialNumber();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 判断设备是否已经激活
                    String serviceNumber = mDeviceServiceNumber;
                    // Same membership test as in onCreate. An activated device opens MainActivity
                    // and closes this screen.
                    if ((null != serviceNumber && deviceIdList.contains(serviceNumber)) || isNeedActivted) {
                        startActivity(intent);
                        finish();
                    } else {
                        // 激活界面
                        activateDeviceAlertDialog(serviceNumber);
                        iPTAupld.writeResult(serviceNumber + "startDetectionActivity:" + "StandbyActivity",
                                TestActivity.this);
                    }
                } else {
                    // 提示用户连接usb强监测器
                    String title = getString(R.string.user_device_is_alive_error_title);
                    String msg = getString(R.string.user_device_is_alive_error_msg);
                    showErrorDialog(title, msg, TestActivity.this);
                }
            }
        });
    }// 判断usb是否连接

    public boolean hasUsbDevice() {
        return mDM.HasDevice();
    }

    /**
     * Shows a one-button error dialog. Back dismisses it only on key release: the press event
     * returns false and the release dismisses. Menu and search are consumed, and all other keys
     * pass through.
     */
    public void showErrorDialog(String errorTitle, String errorMsg, Activity activity) {
        ArteryAlertDialogBuilder dlg = new ArteryAlertDialogBuilder(activity, 0);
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
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consumed = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            dialog.dismiss();
                        } else {
                            consumed = false;
                        }
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        consumed = true;
                        break;
                    case KeyEvent.KEYCODE_SEARCH:
                        consumed = true;
                        break;
                    default:
                        consumed = false;
                        break;
                }
                return consumed;
            }
        });
        dlg.show();
    }

    /**
     * Asks whether to activate. OK sends the activation request for serviceNumber; both callers
     * pass the value held in mDeviceServiceNumber, which onActivateEquipment later saves. Cancel
     * only closes the prompt.
     */
    private void activateDeviceAlertDialog(final String serviceNumber) {
        ArteryAlertDialogBuilder dlg = new ArteryAlertDialogBuilder(this, 0);
        dlg.setTitle(getString(R.string.user_device_activited_question_title));

        dlg.setMessage(getString(R.string.user_device_activited_question_msg));

        dlg.setOKButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request goes out before the progress dialog appears; an activation callback
                // is what dismisses that dialog.
                mSocialService.activateEquipment(serviceNumber);
                mProgressDialog = new ArteryProgressbarDialog(TestActivity.this);
                mProgressDialog.setMessage(getString(R.string.user_device_activited_progress_msg));
                mProgressDialog.setCanceledOnTouchOutside(false);
                // Neither an outside touch nor back can close the progress dialog, so the screen
                // waits for an activation callback.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                dialog.dismiss();
            }
        });
        dlg.addCancelButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    public String getSerialNumber() throws Exception {
        return mDM.getSerialNumber();
    }

    /**
     * 读取已存储的设备ID号
     * 
     * @return 设备ID号列表
     */
    public List<String> getDeviceSerialNumber() {
        // Reads device.size and then device.id0 to device.id(size-1). Null or empty entries are
        // skipped, so the list can be shorter than the stored size. A missing size gives 0 and an
        // empty list.
        List<String> strList = new ArrayList<String>();
        SharedPreferences sp = getSharedPreferences("tag.device.key", Context.MODE_APPEND);
        int numberSize = sp.getInt("device.size", 0);
        for (int pos = 0; pos < numberSize; pos++) {
            String key = "device.id" + String.valueOf(pos);
            String serial = sp.getString(key, null);
            if (serial != null && !"".equals(serial)) {
                strList.add(serial);
            }
        }
        return strList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取数据统计信息
        mSocialService.getDetectDataStatistics(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // 断开USB
        mDM.disconnect();
        super.onBackPressed();
    }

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

    @Override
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
    public void onSaveGllbUserInfo() {
    }

    @Override
    public void onSaveGllbUserInfoFailed(Exception e) {
    }

    @Override
    public void onSendPhoneCode() {
    }

    @Override
    public void onSendPhoneCodeFailed(Exception e) {
    }

    @Override
    public void onAddFamilyMember(JSONObject result) {
    }

    @Override
    public void onAddFamilyMemberFailed(Exception e) {
    }

    @Override
    public void onGetFamilys(JSONArray json) {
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
    public void onActivateEquipment(final JSONObject result) {
        // Results that arrive after the activity has started finishing are ignored.
        if (isFinishing()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                iPTAupld.writeResult("onActivateEquipment" + result.toString(), TestActivity.this);
                // The progress dialog is dismissed only when it exists and is showing.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(TestActivity.this, getString(R.string.user_device_activted_msg), Toast.LENGTH_LONG)
                        .show();
                // 激活成功,将本地的deviceId进行存储
                deviceIdList.add(mDeviceServiceNumber);
                sortDeviceID(deviceIdList);
            }
        });
    }

    /**
     * @param strList
     *            设备ID号
     */
    public void sortDeviceID(List<String> strList) {
        // Same layout as SplashActivity.sortDeviceID: entries at device.id0 to device.id(n-1) and
        // n under device.size. For example, [A, B, C] ends with device.size=3.
        SharedPreferences sp = getSharedPreferences("tag.device.key", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        int pos;
        for (pos = 0; pos < strList.size(); pos++) {
            String key = "device.id" + String.valueOf(pos);
            editor.putString(key, strList.get(pos));
        }
        editor.putInt("device.size", pos);
        editor.commit();
    }

    @Override
    public void onActivateEquipmentFailed(final Exception e) {
        if (isFinishing()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Logs the exception message, or the text "null" when there is no exception.
                iPTAupld.writeResult("onActivateEquipmentFailed :　" + (e != null ? e.getMessage() : null),
                        TestActivity.this);
                String title = getString(R.string.user_device_activited_error_title);
                String msg = new String();
                // Shows the server or exception message when there is one, otherwise the resource
                // error message.
                if ((e != null) && (e.getMessage() != null)) {
                    msg = e.getMessage();
                } else {
                    msg = getString(R.string.user_device_activited_error_msg);
                }
                showErrorDialog(title, msg, TestActivity.this);
            }
        });

    }

    @Override
    public void onGetActivatedEquipment(JSONArray resultList) {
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
