/*
 * Collects a new family member's nickname, phone number and password, checks the phone with a
 * background service, and passes the data to a verification screen. When the phone field loses
 * focus, a number accepted by either CheckEmailAndPhone cellphone check is sent to mSocialService.
 * Its callback, onCheckPhonel, posts the answer to the UI thread, where it sets the indicator icon
 * and its tag. The action-bar add button builds a FamilyMemberInfo with the hashed password and
 * starts FamilyPhoneVerifyActivity for a result. An OK result from that screen is handed to this
 * activity's caller, and then this activity finishes.
 */
package com.cmcc.arteryPhone.familyMember;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.generic.AuthUtl;
import com.cmcc.arteryPhone.generic.CheckEmailAndPhone;
import com.cmcc.arteryPhone.generic.ui.ArteryAlertDialogBuilder;
import com.cmcc.arteryPhone.signIn.ServiceActivityBase;
import com.cmcc.phone.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class FamilyMemberAddActivity extends ServiceActivityBase {
    /**
     * Together with REG_END_SPACE, these patterns match leading and trailing whitespace so that
     * getRealString can strip it.
     */
    private final String REG_START_SPACE = "^[\\s]*";
    private final String REG_END_SPACE = "[\\s]*$";

    private EditText mNameEditText;
    private EditText mPhoneEditText;
    private EditText mPasswordEditText;
    /**
     * Shows the outcome of the phone lookup. Its tag, RES_PHONE_USER_SUCCESS or
     * RES_PHONE_USER_FALIED, decides whether tapping it reopens the error dialog.
     */
    private ImageView mPhoneJudgeImage;
    private TextView mAddButton;
    private Context mContext;
    private static final String RES_PHONE_USER_FALIED = "phone_user_falid";

    private static final String RES_PHONE_USER_SUCCESS = "phone_user_success";
    private static final String RES_SPACE = "";
    /**
     * The checks compare against this with a strict greater-than, so a trimmed password needs at
     * least seven characters before the add button is enabled.
     */
    private int MINE_PWD_LENGTH = 6;
    /**
     * Created along with the activity on the UI thread, so runnables posted from service callbacks
     * run where views may be touched.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.family_member_add_layout);
        // Reuses an existing service instance and creates one only when none is set.
        if (mSocialService == null) {
            mSocialService = new PhoneServiceUtility(this);
        }
        mContext = this;
        // Registers this activity so the service reports phone checks through onCheckPhonel and
        // onCheckPhonelFailed.
        mSocialService.setCallback(this);
        // addActivityView runs before initActionBar assigns mAddButton. This works because its
        // listeners only touch mAddButton when they fire, which is after onCreate has returned.
        addActivityView();
        initActionBar();
    }

    private void addActivityView() {
        mNameEditText = (EditText) findViewById(R.id.member_name_edit);
        mPhoneEditText = (EditText) findViewById(R.id.member_phone_edit_text);
        mPhoneJudgeImage = (ImageView) findViewById(R.id.check_user_phone_img);
        mPasswordEditText = (EditText) findViewById(R.id.member_passward_edit_text);
        // Starts hidden and in the success state, so the icon neither shows nor opens a dialog
        // until a lookup answers.
        mPhoneJudgeImage.setTag(RES_PHONE_USER_SUCCESS);
        mPhoneJudgeImage.setVisibility(View.INVISIBLE);
        mPhoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The checks run when the user leaves the field, not on every keystroke.
                if (hasFocus == false) {
                    String phone = getRealString(mPhoneEditText.getText().toString());
                    String pwd = getRealString(mPasswordEditText.getText().toString());
                    // An empty field only restores the hint. A number that fails both checks shows
                    // a toast and sends no request.
                    if (phone.length() == 0) {
                        mPhoneEditText.setHint(R.string.user_family_phone_add_hite);
                    }
                    else if (CheckEmailAndPhone.isCH_znCellphone(phone) || CheckEmailAndPhone.isCH_twCellPhone(phone)) {
                        // 像后台发送请求
                        mSocialService.checkPhonel(phone);
                        // Applies the same seven-character password rule as the password watcher
                        // below.
                        if (pwd.length() > MINE_PWD_LENGTH) {
                            mAddButton.setEnabled(true);
                        }
                    }
                    else {
                        Toast.makeText(FamilyMemberAddActivity.this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        mPhoneJudgeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a failed lookup, marked by the tag set in onCheckPhonel, reopens the
                // phone-exists dialog. Taps in the success state do nothing.
                if (RES_PHONE_USER_FALIED.equals(v.getTag())) {
                    String title = mContext.getResources().getString(R.string.error_user_family_phone_exite_title);
                    String msg = mContext.getResources().getString(R.string.error_user_family_phone_exite_msg);
                    showErrorDialog(title, msg, FamilyMemberAddActivity.this);
                }
            }
        });
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = getRealString(mPasswordEditText.getText().toString());
                // This value comes from the phone field. For example, the password "abc1234"
                // (seven characters) with any non-empty phone enables the button, while "abc123"
                // (six) does not.
                String name = getRealString(mPhoneEditText.getText().toString());
                if (pwd.length() > MINE_PWD_LENGTH && name.length() > 0) {
                    mAddButton.setEnabled(true);
                    mAddButton.setClickable(true);
                    mAddButton.setTextColor(0xffffffff);
                }
                else {
                    // Only clickability and text colour are reset here; the enabled flag is left
                    // as it was.
                    mAddButton.setClickable(false);
                    ColorStateList csl = mContext.getResources().getColorStateList(
                            R.color.main_lightgrey_color);
                    mAddButton.setTextColor(csl);
                }
            }
        });
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // Replaces the standard title with a custom view that holds both the title and the add
        // button.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionBarView = inflater.inflate(R.layout.family_add_actionbar, null);

        TextView actionbarTextView = (TextView) actionBarView.findViewById(R.id.family_add_title);
        actionbarTextView.setText(R.string.user_family_add_title);
        mAddButton = (TextView) actionBarView.findViewById(R.id.family_action_add_button);
        mAddButton.setText(R.string.user_family_done_button_text);
        // Stays disabled until the password watcher or the phone focus check enables it.
        mAddButton.setEnabled(false);
        actionBarView.findViewById(R.id.family_action_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FamilyMemberInfo memberInfo = null;
                // Hashing can fail with either checked exception, and both lead to the same
                // password error dialog.
                try {
                    memberInfo = getMemberInfo();
                }
                catch (NoSuchAlgorithmException e) {
                    String title = mContext.getResources().getString(R.string.error_family_pwd_error_title);
                    String msg = mContext.getResources().getString(R.string.error_family_pwd_error_msg);
                    showErrorDialog(title, msg, FamilyMemberAddActivity.this);
                }
                catch (UnsupportedEncodingException e) {
                    String title = mContext.getResources().getString(R.string.error_family_pwd_error_title);
                    String msg = mContext.getResources().getString(R.string.error_family_pwd_error_msg);
                    showErrorDialog(title, msg, FamilyMemberAddActivity.this);
                }
                Intent intent = new Intent(FamilyMemberAddActivity.this, FamilyPhoneVerifyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("intent_key_member", memberInfo);
                intent.putExtras(bundle);
                // This request code is the one onActivityResult looks for, so an OK from the
                // verify screen closes this screen too.
                startActivityForResult(intent, FamilyPhoneVerifyActivity.RES_CODE_VERIFY);
            }
        });
        actionBar.setCustomView(actionBarView);
    }

    /**
     * Trims whitespace at both ends and maps null to an empty string; for example, "  138 0000 "
     * becomes "138 0000", and inner spaces are kept.
     */
    private String getRealString(String str) {
        if (str == null) {
            return RES_SPACE;
        }
        else {
            return str.replaceAll(REG_START_SPACE, RES_SPACE).replaceAll(REG_END_SPACE, RES_SPACE);
        }
    }

    private FamilyMemberInfo getMemberInfo() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        FamilyMemberInfo memberInfo = new FamilyMemberInfo();
        // The phone and nickname are stored as typed, without the trimming used by the enabling
        // checks. Only the password is transformed.
        memberInfo.mLoginAcnt = mPhoneEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        // Only the value returned by AuthUtl for the "sha" option is kept, so the plain text of
        // the password is not stored in the object.
        memberInfo.mLoginPassword = AuthUtl.calculateUserPassword("sha", password);
        memberInfo.mNickname = mNameEditText.getText().toString();
        return memberInfo;
    }

    @Override
    public void onCheckPhonel(final Boolean isExist, String mes) {
        // Skips the UI update when the activity is closing, since the answer may arrive after the
        // user has left.
        if (!isFinishing()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // True means the number already exists, which brings the error icon, the
                    // failed tag and the dialog. False shows the check icon with the success tag.
                    if (isExist) {
                        mPhoneJudgeImage.setBackgroundResource(R.drawable.icon_check_info_error);
                        mPhoneJudgeImage.setTag(RES_PHONE_USER_FALIED);
                        String title = mContext.getResources().getString(R.string.error_user_family_phone_exite_title);
                        String msg = mContext.getResources().getString(R.string.error_user_family_phone_exite_msg);
                        showErrorDialog(title, msg, FamilyMemberAddActivity.this);
                    }
                    else {
                        mPhoneJudgeImage.setBackgroundResource(R.drawable.icon_check_info_right);
                        mPhoneJudgeImage.setTag(RES_PHONE_USER_SUCCESS);
                    }
                    // The icon is made visible in both cases; only the failure callback hides it.
                    mPhoneJudgeImage.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onCheckPhonelFailed(Exception e) {
        if (!isFinishing()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed request hides the indicator without marking the number either way,
                    // so the previous tag stays.
                    mPhoneJudgeImage.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public void showErrorDialog(String errorTitle, String errorMsg, Activity activity) {
        // Shared by the phone and password error paths. Dialogs are not tracked, so each call
        // opens a new one.
        ArteryAlertDialogBuilder dlg = new ArteryAlertDialogBuilder(activity, 0);
        dlg.setTitle(errorTitle);
        dlg.setMessage(errorMsg);
        dlg.setOKButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Back dismisses the dialog only on key release; the key-down event falls through
                // and returns false.
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    dialogInterface.dismiss();
                    return true;
                }
                // Swallow menu and search keys while the dialog is shown
                if (i == KeyEvent.KEYCODE_MENU || i == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        dlg.show();
    }

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        // Only an OK result from the verify request is acted on; any other result leaves this
        // screen open.
        if (aResultCode == RESULT_OK) {
            switch (aRequestCode) {
                case FamilyPhoneVerifyActivity.RES_CODE_VERIFY:
                    // Passes the verify screen's data back with RES_CODE_VERIFY as the result
                    // code, not RESULT_OK, so the caller must test for that code.
                    setResult(FamilyPhoneVerifyActivity.RES_CODE_VERIFY, aData);
                    finish();
                    break;
                default :
                    break;
            }
        }

    }
}
