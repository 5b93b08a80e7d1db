/*
 * Drives the hall screens in Robolectric against a fresh stub server per test: setUp starts the
 * stub and opens the login screen, and tearDown stops it. Robolectric does not launch started
 * screens, so tests pop each intent an activity started and build the next activity from it, or
 * hand the intent to the existing login activity through newIntent. restart clears the app's
 * static state and builds a new login screen, standing in for a relaunch. logIn types an account
 * and returns the zone list it opens. The custom shadow records startActivityIfNeeded calls so
 * that quick-play and replay launches can be seen.
 */
package com.tencent.qqgame.hall.ui;

import static com.tencent.qqgame.StubSession.nextStarted;
import static com.tencent.qqgame.StubSession.resetAppState;
import static com.tencent.qqgame.StubSession.shownDialog;
import static com.tencent.qqgame.StubSession.typeAccountAndLogIn;
import static com.tencent.qqgame.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.tencent.qqgame.StubSession;
import com.tencent.qqgame.common.Msg;
import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.Report;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.SysSetting;
import com.tencent.qqgame.hall.communication.SocketCommunicator;
import com.tencent.qqgame.hall.protocol.SendMsgHandle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;

import stub.StubServer;
import tencent.qqgame.lord.R;

/** 大厅的通用菜单、设置、帮助、断线重连提示、注销与上报、心跳、断线和被挤下线，对着进程内的替身服务器 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubSession.ShadowStartActivityIfNeeded.class)
public class HallMenuTest {
	private StubServer stub;
	/**
	 * Kept so that intents sent back to login (exit, lost connection, logged in elsewhere) can be
	 * delivered with newIntent.
	 */
	private ActivityController<LoginActivity> loginCtl;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		stub = StubSession.start();
		restart();
	}

	@After
	public void tearDown() throws Exception {
		StubSession.stop(stub);
	}

	@Test
	public void generalMenuOpensSettingsAndHelpAndExitEndsTheApp() throws Exception {
		HallListActivity hall = logIn("10001", "111111");
		Menu menu = new RoboMenu(hall);
		hall.onCreateOptionsMenu(menu);
		// Four entries are created; the test uses three of them.
		assertEquals(4, menu.size());
		hall.onOptionsItemSelected(item(menu, R.string.menu_setting));
		// started pops the intent, so the next check sees only what the following item opens.
		assertEquals(SysSettingActivity.class.getName(), started(hall).getComponent().getClassName());
		hall.onOptionsItemSelected(item(menu, R.string.menu_helpabout));
		assertEquals(HelpAboutActivity.class.getName(), started(hall).getComponent().getClassName());

		hall.onOptionsItemSelected(item(menu, R.string.menu_exit));
		Intent back = started(hall);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// 清掉登录界面之上的所有界面，登录界面收到Exit后自己也关闭
		assertTrue(0 != (back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP));
		loginCtl.newIntent(back);
		// Here login finishes; in the lost-connection case it stays open.
		assertTrue(login.isFinishing());
		assertFalse(SyncData.isLogined);
		// Exiting also sends a report, which the stub records.
		waitFor("report", () -> !stub.getReports().isEmpty());
	}

	@Test
	public void settingsApplyAndAreKeptAcrossRestarts() throws Exception {
		SysSettingActivity set = Robolectric.buildActivity(SysSettingActivity.class).setup().get();
		for (int id : new int[] { R.id.syssetting_cb_bgmusic, R.id.syssetting_cb_bgeffect, R.id.syssetting_cb_vibrate }) {
			// All three boxes start checked, and one click each turns them off.
			assertTrue(((CheckBox) set.findViewById(id)).isChecked());
			set.findViewById(id).performClick();
		}
		SysSetting setting = SysSetting.getInstance(set);
		assertFalse(setting.isBgSound() || setting.isEffectSound() || setting.isVibrate());
		// drag returns the bar's new progress, which must be what SysSetting now reports.
		int volume = drag(set, R.id.syssetting_seekbar_volume, 0.2f);
		assertEquals(volume, setting.getVolumne());
		// 亮度拖完才保存，放在最后
		int light = drag(set, R.id.syssetting_seekbar_light, 0.3f);
		// Proves the drag moved the brightness bar off 80, so the values checked after restart are
		// the saved ones.
		assertTrue(light != 80);
		// Brightness is applied to the window as progress / 100, so 30 becomes 0.3.
		assertEquals(light / 100f, set.getWindow().getAttributes().screenBrightness, 0.001f);

		// restart clears SysSetting's static instance, so the values below must come from storage.
		restart();
		set = Robolectric.buildActivity(SysSettingActivity.class).setup().get();
		assertEquals(volume, ((SeekBar) set.findViewById(R.id.syssetting_seekbar_volume)).getProgress());
		assertEquals(light, ((SeekBar) set.findViewById(R.id.syssetting_seekbar_light)).getProgress());
		assertEquals(light / 100f, set.getWindow().getAttributes().screenBrightness, 0.001f);
		for (int id : new int[] { R.id.syssetting_cb_bgmusic, R.id.syssetting_cb_bgeffect, R.id.syssetting_cb_vibrate })
			assertFalse(((CheckBox) set.findViewById(id)).isChecked());
		setting = SysSetting.getInstance(set);
		assertFalse(setting.isBgSound() || setting.isEffectSound() || setting.isVibrate());
	}

	@Test
	public void helpAndAboutPagesGoBackToTheMenu() throws Exception {
		HelpAboutActivity help = Robolectric.buildActivity(HelpAboutActivity.class).setup().get();
		String[] pages = { "help.html", "about.html" };
		for (int i = 0; i < pages.length; i++) {
			ListView menu = (ListView) help.findViewById(R.id.helpabout_lv_menu);
			assertEquals(2, menu.getCount());
			// Clicks row i with a view built by the adapter, since the list has no laid-out
			// children.
			menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			WebView page = (WebView) help.findViewById(R.id.help_webview_helpView);
			assertEquals("file:///android_asset/" + pages[i], shadowOf(page).getLastLoadedUrl());
			// Opening the asset throws if the page file is missing from assets.
			help.getAssets().open(pages[i]).close();
			// Back from a page swaps the web view out but keeps the activity; a second back on the
			// menu finishes it.
			pressBack(help);
			assertNull(help.findViewById(R.id.help_webview_helpView));
			assertFalse(help.isFinishing());
		}
		pressBack(help);
		assertTrue(help.isFinishing());
	}

	@Test
	public void replayPromptReturnsToTheTableOrForgetsIt() throws Exception {
		// 快速开始坐下，记下位置（游戏开局时这样做），然后掉线
		HallListActivity hall = logIn("10001", "111111");
		hall.findViewById(R.id.btn_hall_quickPlay).performClick();
		// Quick play opens the game screen through startActivityIfNeeded, which the shadow
		// records.
		assertEquals("com.tencent.qqgame.hall.ui.Game", nextStarted("game screen", hall).getAction());
		// The table id is read after writeReplayInfo, and it is the value the prompt later leads
		// back to.
		SyncData.writeReplayInfo(hall, false);
		short table = SyncData.myTableID;
		AActivity.factory.getCommunicator().disConnect(true);

		// 重开程序再登录：分区列表问要不要回去，确定后回到原来的牌桌
		restart();
		HallListActivity again = logIn("10001", "111111");
		answerReplayPrompt();
		Intent game = nextStarted("game screen", again);
		assertEquals("com.tencent.qqgame.hall.ui.Game", game.getAction());
		assertEquals(1, game.getByteExtra("GameFrom", (byte) 0));
		assertEquals(table, SyncData.myTable.tableId);
		assertEquals(10001, SyncData.me.uid);
		AActivity.factory.getCommunicator().disConnect(true);

		// 别的帐号不在那张桌上：回不去，记录清掉
		restart();
		logIn("10002", "222222");
		answerReplayPrompt();
		String failed = login.getString(R.string.login_error_loginreplay);
		// The refusal shows as a toast with the replay-login error text.
		waitFor("refusal", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		SyncData.readReplayInfo(login);
		// -1, read back from the stored replay info, shows that the record was cleared.
		assertEquals(-1, SyncData.myTableID);
	}

	@Test
	public void zoneListBackLogsOutAndReportsTheCounters() throws Exception {
		HallListActivity hall = logIn("10001", "111111");
		SocketCommunicator comm = AActivity.factory.getCommunicator();
		// Pressing back counts one more, so the report must carry the counter's current value plus
		// one.
		int backs = Report.keyBackHitInHallNum + 1;
		hall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(hall.isFinishing());
		assertFalse(SyncData.isLogined);
		// 上报还在发（发前先等两秒）时马上再登录：界面不等它
		long loginStart = System.currentTimeMillis();
		typeAccountAndLogIn(login, "10001", "111111");
		// The one-second bound is below the report's two-second delay, so a login that waited on
		// the report would fail here.
		assertTrue(System.currentTimeMillis() - loginStart < 1000);
		waitFor("disconnect", () -> !comm.isConnected());
		waitFor("report", () -> !stub.getReports().isEmpty());
		// The & on both sides keeps a value such as 1 from matching 10 or 12.
		assertTrue(stub.getReports().get(0), stub.getReports().get(0).contains("&keyBackHitInHallNum=" + backs + "&"));
		// Backing out of the zone list opens no other screen.
		assertNull(shadowOf(hall).getNextStartedActivity());
	}

	@Test
	public void idleConnectionSendsHello() throws Exception {
		logIn("10001", "111111");
		// 登录后的最后一个包（测速）已收到，此后没有往来
		waitFor("speed test", () -> stub.getSpeedTests().contains(10001L));
		// 每秒减一，从25开始；设成2相当于已空闲23秒。收到回应又回到25
		SyncData.timerHeart = 2;
		waitFor("hello answered", () -> SyncData.MAX_HEART == SyncData.timerHeart);
	}

	@Test
	public void lostConnectionReturnsToStartWithAMessage() throws Exception {
		HallListActivity hall = logIn("10001", "111111");
		// The connection is dropped before the click, so the quick-play request finds no
		// connection.
		AActivity.factory.getCommunicator().disConnect(true);
		hall.findViewById(R.id.btn_hall_quickPlay).performClick();
		// Runs queued main-thread work so the return to login has been started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent back = started(hall);
		assertFalse(SyncData.isLogined);
		loginCtl.newIntent(back);
		// Unlike exit, the returned login screen stays open and shows the interruption message.
		assertFalse(login.isFinishing());
		assertEquals(login.getString(R.string.base_connect_intterupted), shadowOf(shownDialog()).getMessage().toString());
		assertNotNull(login.findViewById(R.id.login_btn_login));
	}

	@Test
	public void secondLoginElsewhereReturnsToStart() throws Exception {
		HallListActivity hall = logIn("10001", "111111");
		// 另一台手机登录同一帐号（用程序自己的登录包）
		Msg[] sent = new Msg[1];
		// The anonymous handler captures the message instead of sending it, so the app's own login
		// encoding can be written to a raw socket.
		new SendMsgHandle(null) {
			protected void doSend(Msg msg) {
				sent[0] = msg;
			}
		}.login(10001, SyncData.pswMD5, SendMsgHandle.LOGIN_NORMAL);
		// try-with-resources closes the second connection when the block ends.
		try (Socket other = new Socket("127.0.0.1", stub.getSocketPort())) {
			other.getOutputStream().write(sent[0].encode());
			waitFor("notice", () -> null != shownDialog());
			assertEquals(hall.getString(R.string.game_tips_player_action_mulitpe), shadowOf(shownDialog()).getMessage().toString());
			// Confirming the notice sends the hall back to login.
			shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			loginCtl.newIntent(started(hall));
			assertFalse(login.isFinishing());
			assertFalse(SyncData.isLogined);
			assertNotNull(login.findViewById(R.id.login_btn_login));
			// Being pushed out also sends a report.
			waitFor("report", () -> !stub.getReports().isEmpty());
		}
	}

	/** 重开程序：进程里的静态状态重来，打开登录界面 */
	private void restart() throws Exception {
		resetAppState();
		// setup runs create, start and resume, so the login views are ready for typing.
		loginCtl = Robolectric.buildActivity(LoginActivity.class).setup();
		login = loginCtl.get();
	}

	private HallListActivity logIn(String account, String password) throws Exception {
		typeAccountAndLogIn(login, account, password);
		// The zone list is built from the intent the login screen started, since Robolectric does
		// not launch it.
		return Robolectric.buildActivity(HallListActivity.class, nextStarted("zone list", login)).setup().get();
	}

	private void answerReplayPrompt() {
		// The replay question is checked by its text before it is accepted.
		assertEquals(login.getString(R.string.login_tip_replay), shadowOf(shownDialog()).getMessage().toString());
		shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static Intent started(Activity a) {
		// Pops the intent and fails if the activity started nothing.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	private static MenuItem item(Menu menu, int title) {
		// Matches by title text, not by item id; an unknown title throws AssertionError.
		for (int i = 0; i < menu.size(); i++)
			if (RuntimeEnvironment.getApplication().getString(title).equals(menu.getItem(i).getTitle().toString()))
				return menu.getItem(i);
		throw new AssertionError("no menu item " + title);
	}

	/** 在滑动条的at处点一下（按下、抬起），返回新进度 */
	private static int drag(Activity a, int id, float at) {
		// Idling first lets layout run, so the bar has a width to aim at.
		shadowOf(Looper.getMainLooper()).idle();
		SeekBar bar = (SeekBar) a.findViewById(id);
		assertTrue(bar.getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		// x is the fraction at of the track inside the paddings; width 300 with 10 padding on each
		// side and at 0.2 gives 10 + 280 × 0.2 = 66.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * at;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		// The UP comes 50 ms after the DOWN at the same spot, a tap rather than a drag.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		return bar.getProgress();
	}

	private static void pressBack(Activity a) {
		// Both DOWN and UP are dispatched, as in a real key press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
