package com.tencent.qqgame.hall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.SyncData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stub.StubServer;
import tencent.qqgame.lord.R;

/** 登录界面对着进程内的替身服务器 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private StubServer stub;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		stub = StubServer.start(0, 0);
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("ProxyUrl", Context.MODE_PRIVATE).edit()
				.putString("KEY_ProxyUrl", stub.getBaseUrl()).commit();
		// 进程里的静态状态，每个测试重来
		AActivity.factory = null;
		SyncData.isLogined = false;
		SyncData.isCanceledUpdateTips = false;
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		AActivity.factory.getCommunicator().disConnect(true);
		stub.stop();
	}

	@Test
	public void loginReachesZoneList() throws Exception {
		Intent hall = logIn("10001", "111111");
		assertTrue(SyncData.isLogined);
		assertTrue(hall.getStringArrayExtra(HallListActivity.KEY_HALL_NAMELIST).length > 0);
	}

	@Test
	public void refusedPasswordShowsTheReason() throws Exception {
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals(login.getString(R.string.login_no_account), ShadowToast.getTextOfLatestToast());
		typeAndLogin("10001", "wrong");
		waitFor("refusal", () -> null != dialog());
		assertEquals(login.getString(R.string.game_error_login1), shadowOf(dialog()).getMessage().toString());
		assertFalse(SyncData.isLogined);
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void verifyCodeRoundTrip() throws Exception {
		stub.setVerifyCode(10002, true);
		typeAndLogin("10002", "222222");
		waitFor("verify screen", () -> null != login.findViewById(R.id.login_verify_imgView_verifyCode)
				&& null != ((ImageView) login.findViewById(R.id.login_verify_imgView_verifyCode)).getDrawable());
		((EditText) login.findViewById(R.id.login_verify_editText_verfiyInput)).setText(stub.getVerifyCode(10002));
		login.findViewById(R.id.login_verify_btn_ok).performClick();
		waitFor("zone list", () -> null != shadowOf(login).peekNextStartedActivity());
		assertTrue(SyncData.isLogined);
	}

	@Test
	public void optionalUpdateCanBeSkipped() throws Exception {
		stub.setNewerVersion(true, false);
		typeAndLogin("10001", "111111");
		waitFor("update prompt", () -> null != dialog());
		assertEquals(login.getString(R.string.login_error_need_update), shadowOf(dialog()).getMessage().toString());
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("zone list", () -> null != shadowOf(login).peekNextStartedActivity());
		assertTrue(SyncData.isCanceledUpdateTips);
	}

	@Test
	public void savedAccountFillsTheFieldAndCanBeDeleted() throws Exception {
		logIn("10001", "111111");
		((EditText) login.findViewById(R.id.login_edit_account)).setText("");
		login.findViewById(R.id.login_imgview_account_list).performClick();
		ListView list = dialog().getListView();
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(0, 0);
		list.layout(0, 0, 300, 300);
		list.getChildAt(0).findViewById(R.id.tv_account_name).performClick();
		assertEquals("10001", ((EditText) login.findViewById(R.id.login_edit_account)).getText().toString());

		login.findViewById(R.id.login_imgview_account_list).performClick();
		list = dialog().getListView();
		list.measure(0, 0);
		list.layout(0, 0, 300, 300);
		list.getChildAt(0).findViewById(R.id.imgView_delete).performClick();
		assertEquals("", login.getSharedPreferences("Accounts", Context.MODE_PRIVATE).getString("KEY_Accounts", ""));
	}

	private Intent logIn(String account, String password) throws Exception {
		typeAndLogin(account, password);
		waitFor("zone list", () -> null != shadowOf(login).peekNextStartedActivity());
		Intent hall = shadowOf(login).getNextStartedActivity();
		assertEquals(HallListActivity.class.getName(), hall.getComponent().getClassName());
		return hall;
	}

	private void typeAndLogin(String account, String password) {
		((EditText) login.findViewById(R.id.login_edit_account)).setText(account);
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		assertNotNull(login.findViewById(R.id.tvLoadingTopTip));
	}

	private static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return null != d && d.isShowing() ? d : null;
	}

	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			assertTrue("no " + what + " within 60 s", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
