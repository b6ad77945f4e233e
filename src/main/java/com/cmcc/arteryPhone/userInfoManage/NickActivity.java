/*
 * Edits the user's nickname, held as the account value on mUserInfo. Save trims surrounding
 * whitespace and checks the result against the nickname pattern. Only a passing value is stored,
 * after which the screen finishes; a failing one shows a toast and keeps the screen open. Losing
 * focus also trims the field, or sets the hint when it holds only whitespace.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.phone.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NickActivity extends UserInfoActivityBase{
	private final static String TAG = "NickActivity";
	private EditText mUserAccountEdit = null;
	private TextView mBackButton = null;
	private TextView mSaveButton = null;

	private final String REG_START_SPACE = "^[\\s]*";
	private final String REG_END_SPACE = "[\\s]*$";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nick_edit_layout);
		addViewOfActivity();
		setUserNickEditListener();
	}

	private void addViewOfActivity() {

		mUserAccountEdit = (EditText) findViewById(R.id.et_account);
		mUserAccountEdit.setText(mUserInfo.getUserAcnt());
		mSaveButton = (TextView) findViewById(R.id.bt_save);
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String userName = getRealString(mUserAccountEdit.getText().toString());
				// Input that is blank after trimming is ignored with no message.
				if (!TextUtils.isEmpty(userName)) {
					// Accepts 1 to 18 characters that contain no '@' and are not all digits:
					// "Tom_01" passes, while "12345" and "a@b" fail.
					Pattern p = Pattern.compile("^(?!\\d+$)[^@]{1,18}$");
					Matcher m = p.matcher(userName);
					if(!m.matches()){
						Toast.makeText(NickActivity.this, R.string.userinfo_nick_match_error, Toast.LENGTH_SHORT).show();
					}else{
						mUserInfo.setUserAcnt(userName);
						mUserInfo.infoStore(NickActivity.this, "admin_info_pref", mUserInfo.getCurrentUserName(NickActivity.this));
						finish();
					}
				}
			}
		});
		mBackButton = (TextView) findViewById(R.id.bt_last);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void setUserNickEditListener() {
		mUserAccountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					String userName = getRealString(mUserAccountEdit.getText()
							.toString());
					// For blank input only the hint is set and the field text is left as typed;
					// otherwise the trimmed text replaces what was typed.
					if(userName.length()==0){
						mUserAccountEdit.setHint(R.string.userinfo_nick_hint);
					}else{
						mUserAccountEdit.setText(userName);
					}
				}
			}
		});
	}

	private String getRealString(String str) {
		// Strips leading and then trailing whitespace with two regex passes; null becomes an empty
		// string, so callers never receive null.
		return str==null?"":str.replaceAll(REG_START_SPACE, "").replaceAll(REG_END_SPACE, "");
	}
}
