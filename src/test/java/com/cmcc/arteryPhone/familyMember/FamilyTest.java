/*
 * Drives the family-member screens as a newly registered owner. It covers the list showing the
 * owner and then the members fetched from the server, adding a member with an SMS code, the
 * refusals, renaming and removing a member, switching the app to a member's account, and the phone
 * book. The @Before hook registers the owner over HTTP and stores the name, id, phone, session and
 * login in the app, so each screen finds a signed-in default member. Helpers create members on the
 * server through the same calls the add screens use, read the owner's family list from the server,
 * wait for list rows filled by background replies, and reach the action bar's custom view.
 */
package com.cmcc.arteryPhone.familyMember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cmcc.arteryPhone.TestUser.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.arteryPhone.ArteyApp;
import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.arteryPhone.TestServer;
import com.cmcc.arteryPhone.TestUser;
import com.cmcc.arteryPhone.generic.ArFolder;
import com.cmcc.arteryPhone.generic.AuthUtl;
import com.cmcc.arteryPhone.generic.JsonWriteUtility;
import com.cmcc.arteryPhone.signIn.UserVerifySession;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ArteryServer;

/** The family screens driven against the back-end stand-in: list, add with SMS code, rename, remove, switch. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
	private ArteryServer mServer;
	private Context mApp;
	private String mOwnerPhone;
	private String mOwnerSession;

	@Before
	public void logInOwner() throws Exception {
		mServer = TestServer.get();
		mApp = RuntimeEnvironment.getApplication();
		// The password is hashed before registration, so owner.pwd holds the hash, which is also
		// what the session stores.
		TestUser owner = TestUser.register(sha("owner123"));
		mOwnerPhone = owner.phone;
		mOwnerSession = owner.sid;
		UserInfoStore store = UserInfoStore.getInstance();
		store.setCurrentUserName(mApp, mOwnerPhone);
		store.setUserId(owner.obj.getInt("id"));
		store.setUserAcnt("爸爸");
		store.setUserPhonel(mOwnerPhone);
		// true marks the owner's own account; the empty-list test flips it to false to act as a
		// member.
		store.setIsDefaultMember(true);
		store.infoStore(mApp, "admin_info_pref", mOwnerPhone);
		UserVerifySession session = UserVerifySession.create();
		session.setUserLoginName(mOwnerPhone);
		session.setUserLoginPwd(owner.pwd);
		session.sessionStore(mApp);
		((ArteyApp) mApp).setServiceSession(mOwnerSession);
	}

	@Test
	public void listShowsMeThenServerMembersAndKeepsThemInJsonFiles() throws Exception {
		String mom = addOnServer("妈妈", "mom12345");
		// The controller is kept so the screen can be taken through pause, stop and destroy before
		// the JSON files are read.
		ActivityController<FamilyListActivity> list = Robolectric.buildActivity(FamilyListActivity.class).setup();
		ListView lv = waitForRows(list.get(), 2);
		assertRow(lv, 0, "爸爸", mOwnerPhone, true);
		assertRow(lv, 1, "妈妈", mom, false);
		assertEquals("家庭成员", actionBarText(list.get(), R.id.family_add_title));

		list.pause().stop().destroy();
		// The files-folder JSON lists only the members, with hashed passwords; the owner is not
		// among them.
		List<FamilyMemberInfo> members = readJson(new File(ArFolder.getmExternalApkFilesFolder(), "memberinfo.json"));
		assertEquals(1, members.size());
		assertEquals(mom, members.get(0).mLoginAcnt);
		assertEquals(AuthUtl.calculateUserPassword("sha", "mom12345"), members.get(0).mLoginPassword);
		// The cmcc folder's JSON holds the owner, flagged as default member.
		List<FamilyMemberInfo> me = readJson(new File(ArFolder.mExternalcmccFolder, "memberinfo.json"));
		assertEquals(mOwnerPhone, me.get(0).mLoginAcnt);
		assertTrue(me.get(0).mIsDefaultMember);
	}

	@Test
	public void addMemberWithSmsCode() throws Exception {
		ActivityController<FamilyListActivity> list = Robolectric.buildActivity(FamilyListActivity.class).setup();
		waitForRows(list.get(), 1);
		// The add button sits in the action bar's custom view, not in the content layout.
		actionBarView(list.get(), R.id.family_action_add_button).performClick();
		Intent toAdd = shadowOf(list.get()).getNextStartedActivity();
		FamilyMemberAddActivity add = Robolectric.buildActivity(FamilyMemberAddActivity.class, toAdd).setup().get();
		String phone = newPhone();
		enterMember(add, "奶奶", phone, "grandma1");
		// The phone check runs in the background; the tag on the result image tells success from
		// failure.
		waitFor(() -> add.findViewById(R.id.check_user_phone_img).getVisibility() == View.VISIBLE);
		assertEquals("phone_user_success", add.findViewById(R.id.check_user_phone_img).getTag());
		assertTrue(actionBarView(add, R.id.family_action_add_button).isEnabled());

		actionBarView(add, R.id.family_action_add_button).performClick();
		Intent toVerify = shadowOf(add).getNextStartedActivity();
		final FamilyPhoneVerifyActivity verify = Robolectric.buildActivity(FamilyPhoneVerifyActivity.class, toVerify).setup().get();
		assertEquals("验证码已发送至：" + phone, text(verify, R.id.sendsms_phone_title));
		// The SMS code is sent asynchronously; the server records the last code for each phone,
		// which the test then types in.
		waitFor(() -> mServer.lastCode(phone) != null);
		((EditText) verify.findViewById(R.id.register_sms_id_edit)).setText(mServer.lastCode(phone));
		verify.findViewById(R.id.user_register_button).performClick();
		waitFor(verify::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
		Intent added = shadowOf(verify).getResultIntent();

		// Results are handed back with receiveResult: verify's OK goes to the add screen, which
		// finishes with 1102, and 1102 then goes to the list.
		shadowOf(add).receiveResult(toVerify, Activity.RESULT_OK, added);
		assertTrue(add.isFinishing());
		assertEquals(1102, shadowOf(add).getResultCode());
		shadowOf(list.get()).receiveResult(toAdd, 1102, added);
		ListView lv = waitForRows(list.get(), 2);
		assertRow(lv, 1, "奶奶", phone, false);
		// The owner's server list now holds the new member, and its id is the memberId the list
		// row carries.
		JSONArray onServer = families();
		assertEquals(1, onServer.length());
		assertEquals(phone, onServer.getJSONObject(0).getString("phone"));
		assertEquals(onServer.getJSONObject(0).getString("id"),
				((FamilyMemberInfo) lv.getAdapter().getItem(1)).memberId);
	}

	@Test
	public void addRefusesRegisteredPhoneWrongCodeAndFourthMember() throws Exception {
		FamilyMemberAddActivity add = Robolectric.buildActivity(FamilyMemberAddActivity.class).setup().get();
		// The owner's own phone is already registered, so the check fails and a dialog says so.
		enterMember(add, "我自己", mOwnerPhone, "secret12");
		waitFor(() -> add.findViewById(R.id.check_user_phone_img).getVisibility() == View.VISIBLE);
		assertEquals("phone_user_falid", add.findViewById(R.id.check_user_phone_img).getTag());
		assertDialog("手机号已注册", "该手机号已注册，不能添加为家庭成员");

		// The verify screen is opened directly with a member in the intent extra, without the add
		// screen.
		FamilyMemberInfo member = new FamilyMemberInfo();
		member.mLoginAcnt = newPhone();
		member.mNickname = "舅舅";
		member.mLoginPassword = AuthUtl.calculateUserPassword("sha", "uncle123");
		FamilyPhoneVerifyActivity verify = Robolectric.buildActivity(FamilyPhoneVerifyActivity.class,
				new Intent(mApp, FamilyPhoneVerifyActivity.class).putExtra("intent_key_member", member)).setup().get();
		waitFor(() -> mServer.lastCode(member.mLoginAcnt) != null);
		((EditText) verify.findViewById(R.id.register_sms_id_edit)).setText("x" + mServer.lastCode(member.mLoginAcnt));
		verify.findViewById(R.id.user_register_button).performClick();
		// The earlier "already registered" dialog may still be the latest and showing, so the wait
		// matches this dialog's title.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "添加家庭成员失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertDialog("添加家庭成员失败", "验证码错误或已过期");
		assertFalse(verify.isFinishing());
		// A refused code adds nothing on the server.
		assertEquals(0, families().length());

		// Three members plus the owner make four rows; at that count add is refused with a dialog
		// and no screen opens.
		addOnServer("一", "member11");
		addOnServer("二", "member22");
		addOnServer("三", "member33");
		FamilyListActivity list = Robolectric.buildActivity(FamilyListActivity.class).setup().get();
		waitForRows(list, 4);
		actionBarView(list, R.id.family_action_add_button).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		assertDialog("无法添加", "家庭成员最多只能添加3位");
	}

	@Test
	public void renameThenRemoveMember() throws Exception {
		addOnServer("外公", "grandpa1");
		ActivityController<FamilyListActivity> list = Robolectric.buildActivity(FamilyListActivity.class).setup();
		ListView lv = waitForRows(list.get(), 2);
		// Position 1 is the first member, not the owner, and opens that member's edit screen.
		lv.performItemClick(null, 1, 1);
		Intent toEdit = shadowOf(list.get()).getNextStartedActivity();
		FamilyMemberInfoEditActivity edit = Robolectric.buildActivity(FamilyMemberInfoEditActivity.class, toEdit).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.member_name_edit);
		TextView top = (TextView) actionBarView(edit, R.id.family_action_add_button);
		assertEquals("外公", name.getText().toString());
		// The name stays read-only until the top button switches the screen to editing, where the
		// button reads 完成.
		assertFalse(name.isEnabled());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.relieve_member_layout).getVisibility());

		top.performClick();
		assertTrue(name.isEnabled());
		assertEquals("完成", top.getText().toString());
		name.setText("姥爷");
		top.performClick();
		// The rename is saved in the background; the button returns to 编辑 once the reply is in.
		waitFor(() -> "编辑".equals(top.getText().toString()));
		assertFalse(name.isEnabled());
		assertEquals("姥爷", families().getJSONObject(0).getString("nickName"));

		edit.findViewById(R.id.user_relieve_member_button).performClick();
		waitFor(edit::isFinishing);
		// Removing finishes with 1002; handing that to the list makes it reload, so 2 rows become
		// 1.
		assertEquals(1002, shadowOf(edit).getResultCode());
		assertEquals(0, families().length());
		shadowOf(list.get()).receiveResult(toEdit, 1002, shadowOf(edit).getResultIntent());
		lv = waitForRows(list.get(), 1);
		assertRow(lv, 0, "爸爸", mOwnerPhone, true);
	}

	@Test
	public void switchToMemberAccountOpensHomeAsThatMember() throws Exception {
		String son = addOnServer("儿子", "son12345");
		ActivityController<FamilyListActivity> list = Robolectric.buildActivity(FamilyListActivity.class).setup();
		ListView lv = waitForRows(list.get(), 2);
		lv.performItemClick(null, 1, 1);
		FamilyMemberInfoEditActivity edit = Robolectric.buildActivity(FamilyMemberInfoEditActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup().get();

		// Switching stores the member as the current user, opens home with CLEAR_TOP and finishes
		// both the edit screen and the list.
		edit.findViewById(R.id.user_switch_button).performClick();
		waitFor(edit::isFinishing);
		Intent home = shadowOf(edit).getNextStartedActivity();
		assertEquals(StandbyActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(list.get().isFinishing());

		UserInfoStore store = UserInfoStore.getInstance();
		assertEquals(son, store.getCurrentUserName(mApp));
		UserInfoStore saved = store.getUserInfo(mApp, "admin_info_pref", son);
		assertEquals("儿子", saved.getUserAcnt());
		assertEquals(son, saved.getUserPhonel());
		// The stored user id is the member's server id, parsed from the string the family list
		// returns.
		assertEquals(Integer.parseInt(families().getJSONObject(0).getString("id")), saved.getUserId());
		assertFalse(saved.getIsDefaultMember());
		assertTrue(store.getUserLoginSucceed(mApp));
		UserVerifySession session = UserVerifySession.create();
		session.sessionLoad(mApp);
		assertEquals(son, session.getUserLoginName());
		assertEquals(AuthUtl.calculateUserPassword("sha", "son12345"), session.getUserLoginPwd());
		String appSession = ((ArteyApp) mApp).getServiceSession();
		// The app's session now belongs to the member: the server's user info for that session
		// carries the son's phone.
		assertEquals(son, new JSONObject(post("user/do_getUserInfo.do", appSession)[0]).getJSONObject("obj").getString("phone"));

		// The member's own list comes from the JSON files the owner's list left behind.
		list.pause().stop().destroy();
		lv = waitForRows(Robolectric.buildActivity(FamilyListActivity.class).setup().get(), 2);
		assertRow(lv, 0, "爸爸", mOwnerPhone, true);
		assertRow(lv, 1, "儿子", son, false);
	}

	@Test
	public void memberWithoutStoredFamilyOpensAnEmptyList() throws Exception {
		UserInfoStore store = UserInfoStore.getInstance();
		// Stored as a non-default member with no memberinfo.json in the cmcc folder, the list has
		// nothing to read.
		store.setIsDefaultMember(false);
		store.infoStore(mApp, "admin_info_pref", mOwnerPhone);
		assertFalse(new File(ArFolder.mExternalcmccFolder, "memberinfo.json").exists());
		FamilyListActivity list = Robolectric.buildActivity(FamilyListActivity.class).setup().get();
		assertEquals(0, waitForRows(list, 0).getAdapter().getCount());
	}

	@Test
	public void switchToEmailAccountSignsInByEmail() throws Exception {
		// The generated number only makes the address unique.
		String email = "mama" + newPhone() + "@example.com";
		// Registered by email, with no session and no SMS code.
		String reply = post("login/do_register.do", null, "user.email", email, "user.password", sha("mama1234"),
				"registType", "email")[0];
		FamilyMemberInfo mom = new FamilyMemberInfo();
		mom.memberId = new JSONObject(reply).getJSONObject("obj").getString("id");
		mom.mNickname = "妈妈";
		mom.mLoginAcnt = email;
		mom.mLoginPassword = sha("mama1234");
		FamilyMemberInfoEditActivity edit = Robolectric.buildActivity(FamilyMemberInfoEditActivity.class,
				new Intent(mApp, FamilyMemberInfoEditActivity.class).putExtra("fmtag_member_info_key", mom)).setup().get();
		edit.findViewById(R.id.user_switch_button).performClick();
		waitFor(edit::isFinishing);
		UserVerifySession session = UserVerifySession.create();
		session.sessionLoad(mApp);
		// An email account gets the user.email login key rather than user.phone.
		assertEquals("user.email", session.getUserLoginKey());
		assertEquals(email, UserInfoStore.getInstance().getUserInfo(mApp, "admin_info_pref", email).getUserEmail());
	}

	@Test
	public void phoneBookOpensWithItsTitleAndNoAddButton() throws Exception {
		PhoneBookActivity book = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
		assertEquals("通讯录", actionBarText(book, R.id.family_add_title));
		// The phone book reuses the family action bar with its add button hidden.
		assertEquals(View.INVISIBLE, actionBarView(book, R.id.family_action_add_button).getVisibility());
		assertEquals(0, ((ListView) book.findViewById(R.id.family_member_listview)).getAdapter().getCount());
	}

	// ---- helpers ----

	private void enterMember(FamilyMemberAddActivity add, String name, String phone, String pwd) {
		((EditText) add.findViewById(R.id.member_name_edit)).setText(name);
		EditText phoneEdit = (EditText) add.findViewById(R.id.member_phone_edit_text);
		// Focus moves to the phone field and then to the password field, so the phone field loses
		// focus after its text is set; the assert confirms that it did.
		phoneEdit.requestFocus();
		phoneEdit.setText(phone);
		EditText pwdEdit = (EditText) add.findViewById(R.id.member_passward_edit_text);
		pwdEdit.setText(pwd);
		pwdEdit.requestFocus();
		assertFalse(phoneEdit.hasFocus());
	}

	/** Creates a member of the owner on the server, the way the add screens do; returns its phone. */
	private String addOnServer(String call, String pwd) throws Exception {
		String phone = newPhone();
		// The code request makes the server record a code for this phone, which lastCode reads
		// back for the add call.
		post("login/do_sendPhoneCode.do", mOwnerSession, "user.phone", phone);
		// The password is sent hashed, as the add screens send it.
		String reply = post("user/do_addFamily.do", mOwnerSession, "family.phone", phone, "phoneCode",
				mServer.lastCode(phone), "family.familyCall", call, "family.password",
				AuthUtl.calculateUserPassword("sha", pwd))[0];
		assertTrue(reply, new JSONObject(reply).getBoolean("success"));
		return phone;
	}

	private JSONArray families() throws Exception {
		return new JSONArray(post("user/do_getFamilys.do", mOwnerSession)[0]);
	}

	private static ListView waitForRows(Activity activity, int rows) throws Exception {
		ListView lv = (ListView) activity.findViewById(R.id.family_member_listview);
		// Rows come from a background reply, so the count is polled until it matches; for 0 this
		// passes at once if the adapter starts empty.
		waitFor(() -> lv.getAdapter().getCount() == rows);
		return lv;
	}

	private static void assertRow(ListView lv, int pos, String name, String phone, boolean me) {
		// A fresh row view is built from the adapter, so a row can be checked whether or not it
		// has been laid out.
		View row = lv.getAdapter().getView(pos, null, lv);
		assertEquals(name, ((TextView) row.findViewById(R.id.member_nickname)).getText().toString());
		assertEquals(phone, ((TextView) row.findViewById(R.id.member_account_content)).getText().toString());
		assertEquals("手机号", ((TextView) row.findViewById(R.id.member_account_type)).getText().toString());
		// A member row's default marker is INVISIBLE, not GONE, and the check depends on that
		// exact value.
		assertEquals(me ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.member_default_text).getVisibility());
	}

	private static View actionBarView(Activity activity, int id) {
		return activity.getActionBar().getCustomView().findViewById(id);
	}

	private static String actionBarText(Activity activity, int id) {
		return ((TextView) actionBarView(activity, id)).getText().toString();
	}

	private static void assertDialog(String title, String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
	}

	private static List<FamilyMemberInfo> readJson(File file) throws Exception {
		// Reads the file as text and parses it into member objects.
		return JsonWriteUtility.getJsonData(JsonWriteUtility.readFileSdcardFile(file.getPath()));
	}
}
