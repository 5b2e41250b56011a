/*
 * Robolectric tests of the member flows: registering, logging in, the member centre, profile and
 * head-picture upload, company details, password change, and behaviour with the server stopped.
 * The stub server's "members" rows are both the fixture (liming, password 123456, id 21) and the
 * record that the tests read back after the app writes. The "UserInfo" SharedPreferences file is
 * where login stores the member and where logout clears it. Screens that need a member call the
 * inherited login() first, and asynchronous results are awaited through the toast they raise
 * before anything is asserted.
 */
package com.jaltevex.businfo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RadioButton;

import com.jaltevex.businfo.util.MD5;

public class MemberTest extends StubServerTestBase {

	private static SharedPreferences userInfo() {
		// This reads the same private preference file the app writes, so the tests see exactly
		// what login stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	private JSONObject member(String userName) {
		// get(0) throws when no row matches, so a registration that never reached the server fails
		// the test at this point.
		return server.rows("members", "userName", userName).get(0);
	}

	/** Logs in through LoginActivity */
	private static LoginActivity loginScreen(String userName, String passWord, int flag) {
		// The "flag" extra selects where a successful login leads; with 1 it ends in
		// VipCenterActivity. Only the click is made here, and the caller waits for the outcome.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("flag", flag)).setup().get();
		type(login, R.id.et_userName, userName);
		type(login, R.id.et_passWord, passWord);
		login.findViewById(R.id.btn_Login).performClick();
		return login;
	}

	@Test
	public void registerSendsTheMd5OfThePasswordAndOpensLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_Register).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// The intent that LoginActivity started is handed to RegisterActivity, as the real
		// navigation would do.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		type(register, R.id.et_UserName, "wangwu");
		type(register, R.id.et_Psw, "abc123");
		type(register, R.id.et_pswConfirm, "abc123");
		type(register, R.id.et_xingming, "王五");
		((RadioButton) register.findViewById(R.id.rb_Women)).setChecked(true);
		register.findViewById(R.id.btn_register).performClick();
		waitForToast("注册成功");
		assertEquals(LoginActivity.class, next(register));
		JSONObject m = member("wangwu");
		// The stored row holds the MD5 hex of the typed password, computed the same way, rather
		// than the text itself.
		assertEquals(new MD5().getMD5ofStr("abc123"), m.getString("passWord"));
		assertEquals("王五", m.getString("nickName"));
		// Checking rb_Women stores sex as "1"; the profile test treats rb_man as the other value.
		assertEquals("1", m.getString("sex"));
	}

	@Test
	public void registerChecksItsFieldsAndShowsTheServersErrorForATakenName() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.btn_register).performClick();
		// An empty form stops at the user-name check, and the toast is raised synchronously, so no
		// wait is needed.
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_UserName, "liming");
		type(register, R.id.et_Psw, "abc123");
		type(register, R.id.et_pswConfirm, "abc124");
		type(register, R.id.et_xingming, "李明");
		((RadioButton) register.findViewById(R.id.rb_man)).setChecked(true);
		register.findViewById(R.id.btn_register).performClick();
		// The mismatch is caught before any request is sent, so the toast is read at once.
		assertEquals("密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_pswConfirm, "abc123");
		register.findViewById(R.id.btn_register).performClick();
		waitForToast("用户名“liming”已被注册");
		assertFalse(register.isFinishing());
		// With valid fields the request does go out; the stub already has liming, its error
		// becomes the toast, and exactly one row remains.
		assertEquals(1, server.rows("members", "userName", "liming").size());
	}

	@Test
	public void loginStoresTheMemberAndHomeThenShowsLoggedIn() throws Exception {
		final LoginActivity login = loginScreen("liming", "123456", 1);
		waitFor(() -> login.isFinishing());
		assertEquals(VipCenterActivity.class, next(login));
		SharedPreferences sp = userInfo();
		// The stored fields come from the stub's liming row, and userIcon is stored as a full URL
		// under server.host.
		assertEquals("21", sp.getString("userId", null));
		assertEquals("李明", sp.getString("nickName", null));
		assertEquals("liming", sp.getString("userName", null));
		assertEquals(server.host + "/pic/user1.png", sp.getString("userIcon", null));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A MainActivity built after login reads the stored member, so the button shows the
		// logged-in label and leads to the member centre rather than to LoginActivity.
		assertEquals("已登录", text(main, R.id.btn_unlogin));
		main.findViewById(R.id.btn_unlogin).performClick();
		assertEquals(VipCenterActivity.class, next(main));
	}

	@Test
	public void loginWithAWrongPasswordShowsTheServersError() throws Exception {
		LoginActivity login = loginScreen("liming", "654321", 2);
		waitForToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		// A rejected login stores nothing: userId stays absent.
		assertNull(userInfo().getString("userId", null));
	}

	@Test
	public void memberCentreKeepsTheHeadPictureAndItsRowsOpenTheirScreens() throws Exception {
		login();
		VipCenterActivity centre = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
		// The centre's own load leaves userIcon at the stub's URL, and the rows are clicked only
		// after that.
		waitFor(() -> (server.host + "/pic/user1.png").equals(userInfo().getString("userIcon", null)));
		// rows and screens are parallel arrays; btn_shouye is the one that returns to
		// MainActivity.
		int[] rows = { R.id.vip_busBaseMsg, R.id.vip_busCompanyMsg, R.id.vip_busPublic, R.id.vip_busManger,
				R.id.vip_busPerManger, R.id.vip_busPassword, R.id.btn_shouye };
		Class<?>[] screens = { VipBaseMsgActivity.class, VipComMsgActivity.class, BusOppPubActivity.class,
				MyBusOppManagerActivity.class, TopicManagerActivity.class, VipPasswordActivity.class, MainActivity.class };
		for (int i = 0; i < rows.length; i++) {
			centre.findViewById(rows[i]).performClick();
			assertEquals(screens[i], next(centre));
		}
	}

	@Test
	public void logoutAsksThenClearsTheMemberAndGoesHome() throws Exception {
		login();
		VipCenterActivity centre = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
		centre.findViewById(R.id.vip_busCancle).performClick();
		// confirm() answers the logout question and returns its dialog. Afterwards userId is gone,
		// MainActivity is started and the centre finishes.
		assertEquals("您确定注销登陆吗？", shadowOf(confirm()).getMessage().toString());
		assertNull(userInfo().getString("userId", null));
		assertEquals(MainActivity.class, next(centre));
		assertTrue(centre.isFinishing());
	}

	@Test
	public void profileShowsTheMemberAndSavesTheChanges() throws Exception {
		login();
		final VipBaseMsgActivity profile = Robolectric.buildActivity(VipBaseMsgActivity.class).setup().get();
		// The profile fills its fields from the server asynchronously, so the nickname is awaited
		// first.
		waitFor(() -> "李明".equals(text(profile, R.id.tv_nickname)));
		assertEquals("liming", text(profile, R.id.tv_account));
		assertEquals("销售", text(profile, R.id.et_vipBaseMsgZhiye));
		assertEquals("经理", text(profile, R.id.et_vipBaseMsgZhiwu));
		assertTrue(((RadioButton) profile.findViewById(R.id.rb_man)).isChecked());
		type(profile, R.id.tv_nickname, "李小明");
		type(profile, R.id.et_vipBaseMsgZhiye, "采购");
		((RadioButton) profile.findViewById(R.id.rb_womean)).setChecked(true);
		profile.findViewById(R.id.btn_saveVipInfo).performClick();
		waitForToast("修改个人信息成功");

		// A fresh profile screen reads back from the stub, which proves the save reached the
		// server. userIcon is unchanged because saving text fields leaves the head picture alone.
		final VipBaseMsgActivity again = Robolectric.buildActivity(VipBaseMsgActivity.class).setup().get();
		waitFor(() -> "李小明".equals(text(again, R.id.tv_nickname)));
		assertEquals("采购", text(again, R.id.et_vipBaseMsgZhiye));
		assertTrue(((RadioButton) again.findViewById(R.id.rb_womean)).isChecked());
		assertEquals(server.host + "/pic/user1.png", member("liming").getString("userIcon"));
	}

	@Test
	public void headPictureFromTheAlbumOrTheCameraIsCroppedAndUploaded() throws Exception {
		login();
		final VipBaseMsgActivity profile = Robolectric.buildActivity(VipBaseMsgActivity.class).setup().get();
		waitFor(() -> "李明".equals(text(profile, R.id.tv_nickname)));
		profile.findViewById(R.id.btn_upUserPic).performClick();
		// The negative button picks from the album (ACTION_PICK) and the positive button uses the
		// camera.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		// receiveResult delivers the result as the picker would; the chosen URI goes unchanged
		// into the crop intent.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// A cropped bitmap in the "data" extra is what starts the upload.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitForToast("上传头像成功");
		String icon = member("liming").getString("userIcon");
		// The uploaded picture's URL lies under /files/ and ends in userHeadPic.jpeg, and the
		// upload leaves the nickname untouched.
		assertTrue(icon, icon.startsWith(server.host + "/files/") && icon.endsWith("userHeadPic.jpeg"));
		assertEquals("李明", member("liming").getString("nickName"));

		// 拍照: the camera hands back its bitmap, which is saved and cropped
		ShadowToast.reset();
		profile.findViewById(R.id.btn_upUserPic).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent capture = shadowOf(profile).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// Without EXTRA_OUTPUT the camera returns its bitmap in "data". The profile writes it to a
		// file, and the crop intent points at that file, which must not be empty.
		assertFalse(capture.hasExtra(MediaStore.EXTRA_OUTPUT));
		Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		crop = shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(new File(crop.getData().getPath()).length() > 0);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitForToast("上传头像成功");
	}

	@Test
	public void companyShowsUnfilledFieldsSavesAndShowsTheValuesOnTheNextOpen() throws Exception {
		login();
		final VipComMsgActivity company = Robolectric.buildActivity(VipComMsgActivity.class).setup().get();
		waitFor(() -> "北京华达机械有限公司".equals(text(company, R.id.et_comName)));
		assertEquals("农用机械", text(company, R.id.et_yewu));
		// Fields that are empty on the server are shown with the placeholder "未填写".
		assertEquals("未填写", text(company, R.id.et_ComIntro));
		assertEquals("未填写", text(company, R.id.et_Website));
		type(company, R.id.et_yewu, "农机配件");
		type(company, R.id.et_ComIntro, "专业生产农用机械二十年");
		type(company, R.id.et_ContactPerson, "李明");
		type(company, R.id.et_Phone, "13800138000");
		company.findViewById(R.id.btn_saveComInfo).performClick();
		waitForToast("修改公司信息成功");
		// Saving closes the screen, and a second instance reads the new values back from the
		// server.
		assertTrue(company.isFinishing());

		final VipComMsgActivity again = Robolectric.buildActivity(VipComMsgActivity.class).setup().get();
		waitFor(() -> "农机配件".equals(text(again, R.id.et_yewu)));
		assertEquals("专业生产农用机械二十年", text(again, R.id.et_ComIntro));
		assertEquals("李明", text(again, R.id.et_ContactPerson));
		assertEquals("13800138000", text(again, R.id.et_Phone));
	}

	@Test
	public void passwordChangeRefusesAWrongOldPasswordAndThenOnlyTheNewOneLogsIn() throws Exception {
		login();
		VipPasswordActivity password = Robolectric.buildActivity(VipPasswordActivity.class).setup().get();
		type(password, R.id.et_OldPsw, "000000");
		type(password, R.id.et_NewPsw, "abc123");
		type(password, R.id.et_ConfPsw, "abc124");
		password.findViewById(R.id.btn_save).performClick();
		// The new and confirm passwords are compared before any request is sent. Once they match,
		// the server rejects the wrong old password, and the correct one is accepted.
		assertEquals("新密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
		type(password, R.id.et_ConfPsw, "abc123");
		password.findViewById(R.id.btn_save).performClick();
		waitForToast("原密码不正确");
		type(password, R.id.et_OldPsw, "123456");
		password.findViewById(R.id.btn_save).performClick();
		waitForToast("修改密码成功，请您牢记新密码。");
		assertTrue(password.isFinishing());

		// After the change the old password is refused and only the new one reaches
		// VipCenterActivity.
		loginScreen("liming", "123456", 1);
		waitForToast("用户名或密码错误");
		final LoginActivity login = loginScreen("liming", "abc123", 1);
		waitFor(() -> login.isFinishing());
		assertEquals(VipCenterActivity.class, next(login));
	}

	@Test
	public void withoutNetworkLoginRegisterProfileAndCompanySaySo() throws Exception {
		// Stopping the stub makes every request fail. Each screen then shows a network or data
		// error toast and stays open.
		server.stop();
		LoginActivity login = loginScreen("liming", "123456", 1);
		waitForToast("网络异常，请稍后重试");
		assertFalse(login.isFinishing());
		// Toasts are reset between screens so each waitForToast matches only the current screen's
		// message.
		ShadowToast.reset();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.et_UserName, "wangwu");
		type(register, R.id.et_Psw, "abc123");
		type(register, R.id.et_pswConfirm, "abc123");
		type(register, R.id.et_xingming, "王五");
		((RadioButton) register.findViewById(R.id.rb_man)).setChecked(true);
		register.findViewById(R.id.btn_register).performClick();
		waitForToast("网络异常，请稍后重试");
		assertFalse(register.isFinishing());

		login();
		Robolectric.buildActivity(VipBaseMsgActivity.class).setup();
		waitForToast("获取数据异常，请稍后重试");
		// After the failed load, the latest dialog is no longer showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowToast.reset();
		VipComMsgActivity company = Robolectric.buildActivity(VipComMsgActivity.class).setup().get();
		waitForToast("获取数据异常，请稍后重试");
		// Saving after the failed load still sends a request; it fails and the screen stays open.
		company.findViewById(R.id.btn_saveComInfo).performClick();
		waitForToast("网络异常，请稍后重试");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(company.isFinishing());
		ShadowToast.reset();
		VipPasswordActivity password = Robolectric.buildActivity(VipPasswordActivity.class).setup().get();
		type(password, R.id.et_OldPsw, "123456");
		type(password, R.id.et_NewPsw, "abc123");
		type(password, R.id.et_ConfPsw, "abc123");
		password.findViewById(R.id.btn_save).performClick();
		// The password screen passes its local checks, fails on the network, and does not finish.
		waitForToast("网络异常，请稍后重试");
		assertFalse(password.isFinishing());
	}
}
