/*
 * Runs LoginActivity against the stub server: a login that reaches the zone list, a refused
 * password, a verification code round trip, skipping an optional update, and the saved account
 * list. Each test gets a new stub and a new activity from setUp. typeAndLogin fills in the fields
 * and clicks login, and logIn then waits for the zone list intent.
 */
package com.tencent.qqgame.hall.ui;

import static com.tencent.qqgame.StubSession.nextStarted;
import static com.tencent.qqgame.StubSession.shownDialog;
import static com.tencent.qqgame.StubSession.typeAccountAndLogIn;
import static com.tencent.qqgame.StubSession.waitFor;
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

import com.tencent.qqgame.StubSession;
import com.tencent.qqgame.hall.common.SyncData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;
import tencent.qqgame.lord.R;

/** 登录界面对着进程内的替身服务器 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private StubServer stub;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		stub = StubSession.start();
		// setup() takes the activity through create, start and resume, so its views can be found
		// and clicked.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		StubSession.stop(stub);
	}

	@Test
	public void loginReachesZoneList() throws Exception {
		Intent hall = logIn("10001", "111111");
		assertTrue(SyncData.isLogined);
		// The zone list intent must carry at least one zone name.
		assertTrue(hall.getStringArrayExtra(HallListActivity.KEY_HALL_NAMELIST).length > 0);
	}

	@Test
	public void refusedPasswordShowsTheReason() throws Exception {
		// Clicking login with empty fields shows the login_no_account toast.
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals(login.getString(R.string.login_no_account), ShadowToast.getTextOfLatestToast());
		typeAndLogin("10001", "wrong");
		waitFor("refusal", () -> null != shownDialog());
		assertEquals(login.getString(R.string.game_error_login1), shadowOf(shownDialog()).getMessage().toString());
		assertFalse(SyncData.isLogined);
		// A refused login leaves no started activity in the queue.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void verifyCodeRoundTrip() throws Exception {
		// The stub is told to ask account 10002 for a verification code; getVerifyCode later reads
		// back the code it expects.
		stub.setVerifyCode(10002, true);
		typeAndLogin("10002", "222222");
		// Waits until the image view exists and also has a drawable, which means the verification
		// image has arrived.
		waitFor("verify screen", () -> null != login.findViewById(R.id.login_verify_imgView_verifyCode)
				&& null != ((ImageView) login.findViewById(R.id.login_verify_imgView_verifyCode)).getDrawable());
		((EditText) login.findViewById(R.id.login_verify_editText_verfiyInput)).setText(stub.getVerifyCode(10002));
		login.findViewById(R.id.login_verify_btn_ok).performClick();
		// peek leaves the intent in the queue, unlike getNextStartedActivity.
		waitFor("zone list", () -> null != shadowOf(login).peekNextStartedActivity());
		assertTrue(SyncData.isLogined);
	}

	@Test
	public void optionalUpdateCanBeSkipped() throws Exception {
		// The stub reports a newer version; the prompt that follows offers a negative button that
		// goes on to the zone list.
		stub.setNewerVersion(true, false);
		typeAndLogin("10001", "111111");
		waitFor("update prompt", () -> null != shownDialog());
		assertEquals(login.getString(R.string.login_error_need_update), shadowOf(shownDialog()).getMessage().toString());
		shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("zone list", () -> null != shadowOf(login).peekNextStartedActivity());
		// Skipping the update sets SyncData.isCanceledUpdateTips.
		assertTrue(SyncData.isCanceledUpdateTips);
	}

	@Test
	public void savedAccountFillsTheFieldAndCanBeDeleted() throws Exception {
		// A successful login first, so that the account is saved and appears in the list.
		logIn("10001", "111111");
		((EditText) login.findViewById(R.id.login_edit_account)).setText("");
		login.findViewById(R.id.login_imgview_account_list).performClick();
		ListView list = shownDialog().getListView();
		// The looper runs and the list is measured and laid out by hand, so that getChildAt(0)
		// returns a row.
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(0, 0);
		list.layout(0, 0, 300, 300);
		list.getChildAt(0).findViewById(R.id.tv_account_name).performClick();
		assertEquals("10001", ((EditText) login.findViewById(R.id.login_edit_account)).getText().toString());

		login.findViewById(R.id.login_imgview_account_list).performClick();
		list = shownDialog().getListView();
		list.measure(0, 0);
		list.layout(0, 0, 300, 300);
		list.getChildAt(0).findViewById(R.id.imgView_delete).performClick();
		// After the only saved account is deleted, the "KEY_Accounts" string in the "Accounts"
		// preferences is empty.
		assertEquals("", login.getSharedPreferences("Accounts", Context.MODE_PRIVATE).getString("KEY_Accounts", ""));
	}

	private Intent logIn(String account, String password) throws Exception {
		typeAndLogin(account, password);
		// nextStarted waits for the login screen to start its next activity, and the assert checks
		// that the intent names HallListActivity.
		Intent hall = nextStarted("zone list", login);
		assertEquals(HallListActivity.class.getName(), hall.getComponent().getClassName());
		return hall;
	}

	private void typeAndLogin(String account, String password) {
		typeAccountAndLogIn(login, account, password);
		// Right after login is clicked, the loading view with tvLoadingTopTip must be showing.
		assertNotNull(login.findViewById(R.id.tvLoadingTopTip));
	}
}
