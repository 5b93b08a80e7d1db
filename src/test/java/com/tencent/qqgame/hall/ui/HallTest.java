/*
 * Drives the hall screens in Robolectric against an in-process stub server: login, zone list, room
 * list, table list and game, checking player counts, refresh timers, seat taps, quick play and
 * refusal toasts. Open screens are kept as a stack of ActivityControllers. next() waits for the
 * front screen to start another, checks that the manifest resolves the intent to the expected
 * class, and open() brings the new screen up in system lifecycle order. Extra players made by
 * other() connect straight to the stub and are closed in tearDown. Time passes only through
 * tick(), which idles the main looper.
 */
package com.tencent.qqgame.hall.ui;

import static com.tencent.qqgame.StubSession.hallRow;
import static com.tencent.qqgame.StubSession.nextStarted;
import static com.tencent.qqgame.StubSession.tableCell;
import static com.tencent.qqgame.StubSession.typeAccountAndLogIn;
import static com.tencent.qqgame.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqgame.StubSession;
import com.tencent.qqgame.StubSession.SecondPlayer;
import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.ui.controls.TableCellControl;
import com.tencent.qqgame.hall.ui.controls.TableScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import stub.StubServer;
import tencent.qqgame.lord.R;

/** 大厅的各项操作，从登录界面起，对着进程内的替身服务器 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubSession.ShadowStartActivityIfNeeded.class)
public class HallTest {
	/**
	 * Started fresh for each test by setUp and stopped in tearDown, after every second player is
	 * closed.
	 */
	private StubServer stub;
	/** 界面栈，最后一个在前台 */
	private final Deque<ActivityController<? extends AActivity>> screens = new ArrayDeque<>();
	/**
	 * Every SecondPlayer is recorded here before it sits down, so tearDown closes its connection
	 * even when a test fails partway through.
	 */
	private final List<SecondPlayer> others = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// The stub must be running before LoginActivity is built, because logging in contacts it
		// straight away.
		stub = StubSession.start();
		screens.push(Robolectric.buildActivity(LoginActivity.class).setup());
		// Account 10001 logs in, and next() then waits for the zone list it starts, so every test
		// begins with the zone list in front.
		typeAccountAndLogIn(front(), "10001", "111111");
		next(HallListActivity.class);
	}

	@After
	public void tearDown() throws Exception {
		// Second players are closed before the stub stops, so their connections end while the
		// server is still up.
		for (SecondPlayer other : others)
			other.close();
		StubSession.stop(stub);
	}

	@Test
	public void zonesRoomsTablesAndTheirTimers() throws Exception {
		HallListActivity zones = front();
		assertEquals("6人", count(zones, 0));
		other(10002, "222222", 5);
		// 29 seconds gives no refresh, but 31 seconds does, so the zone list refetches somewhere
		// between those two points.
		tick(29);
		assertEquals("6人", count(zones, 0));
		tick(2);
		waitFor("zone list refresh", () -> count(zones, 0).equals("9人"));

		// 方向键中键进第一个分区：按下、抬起只要一次房间列表
		ListView list = (ListView) zones.findViewById(R.id.hall_list);
		// Called before setSelection, so the list has rows when the selection and key events reach
		// it.
		hallRow(zones, 0);
		list.setSelection(0);
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			list.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER));
		// 等着的提示框画十次也不到一秒：画的时候不停住界面
		View loading = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// An off-screen 240x40 canvas, so the loading view can be drawn without a window; ten
		// draws are timed by the wall clock.
		Canvas canvas = new Canvas(Bitmap.createBitmap(240, 40, Bitmap.Config.ARGB_8888));
		long drawStart = System.currentTimeMillis();
		for (int i = 0; i < 10; i++)
			loading.draw(canvas);
		assertTrue(System.currentTimeMillis() - drawStart < 1000);
		// next() takes the single room list that the key press started.
		HallListActivity rooms = next(HallListActivity.class);
		assertEquals("新手房一", ((TextView) rooms.findViewById(R.id.tv_hall_name)).getText().toString());
		assertEquals("6人", count(rooms, 0));
		other(20001, "x", 7);
		tick(31);
		waitFor("room list refresh", () -> count(rooms, 0).equals("9人"));
		// Empty because the centre key's DOWN and UP, together with the refresh timer, started
		// only the room list that next() already took.
		assertEquals(null, shadowOf(zones).getNextStartedActivity());

		hallRow(rooms, 0).performClick();
		TableListActivity tables = next(TableListActivity.class);
		// The first string the cell at index 0 draws must start with "机器".
		assertTrue(shown(tableCell(tables, 0)).get(0).startsWith("机器"));
		assertTrue(shown(tableCell(tables, 5)).contains("小红"));
		other(20002, "x", 9);
		// The table page refetch is not done after 10 seconds and is done after 11, which pins its
		// timer between those two points.
		tick(10);
		assertFalse(shown(tableCell(tables, 9)).contains("玩家2..")); // 名字超过4个字只显示3个字加..
		tick(1);
		waitFor("table page refetch", () -> shown(tableCell(tables, 9)).contains("玩家2.."));

		// 滚到第二页，停下后要这一页(0x198)并放到第21桌起
		other(20003, "x", 25);
		TableScrollView sv = tables.findViewById(R.id.svTableList);
		// 1390 is in dp and is scaled by screen density, so the scroll reaches the same row at any
		// density.
		sv.scrollTo(0, (int) (1390 * tables.getResources().getDisplayMetrics().density));
		assertFalse(shown(tableCell(tables, 25)).contains("玩家2.."));
		// The page 2 request goes out only after scrolling stops, so time is advanced before
		// waiting for table 25 to show the new player.
		tick(2);
		waitFor("page 2", () -> shown(tableCell(tables, 25)).contains("玩家2.."));

		// 离开再回来（比如看了设置），两分钟不动就退出房间
		screens.peek().pause().stop();
		// The screen is stopped and then restarted, as when the user looks at another screen.
		// Worked through: 115 seconds after resume it is still open, and at 125 seconds it is
		// finishing, so the idle limit counts from the resume.
		screens.peek().restart().resume();
		tick(115);
		assertFalse(tables.isFinishing());
		tick(10);
		assertTrue(tables.isFinishing());
		// The timeout also shows its string resource as a toast.
		assertEquals(tables.getString(R.string.game_tablelist_timeout), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sitDownOpensTheGame() throws Exception {
		TableListActivity tables = enterRoom();
		// Taps seat 1 of table 3. The asserts then check that SyncData records that table, that
		// seat and this player's uid 10001.
		tap(tableCell(tables, 3), 1);
		GameActivity game = next(GameActivity.class);
		assertEquals(2, game.getIntent().getByteExtra("GameFrom", (byte) 0));
		assertEquals(3, SyncData.myTable.tableId);
		assertEquals(3, SyncData.myTable.playerList.size());
		assertEquals(10001, SyncData.me.uid);
		assertEquals(1, SyncData.mySeatID);
	}

	@Test
	public void quickPlayFromEveryScreen() throws Exception {
		HallListActivity zones = front();
		// Quick play from the zone and room lists gives GameFrom 1, while the table list's button
		// and its menu item give GameFrom 2.
		zones.findViewById(R.id.btn_hall_quickPlay).performClick();
		assertEquals(1, quickGame().getIntent().getByteExtra("GameFrom", (byte) 0));

		hallRow(zones, 0).performClick();
		HallListActivity rooms = next(HallListActivity.class);
		rooms.findViewById(R.id.btn_hall_quickPlay).performClick();
		assertEquals(1, quickGame().getIntent().getByteExtra("GameFrom", (byte) 0));

		hallRow(rooms, 0).performClick();
		TableListActivity tables = next(TableListActivity.class);
		tables.findViewById(R.id.table_btn_quickplay).performClick();
		assertEquals(2, quickGame().getIntent().getByteExtra("GameFrom", (byte) 0));

		// The menu is filled through onCreateOptionsMenu; item id 3 is checked by its title before
		// it is selected.
		RoboMenu menu = new RoboMenu(tables);
		tables.onCreateOptionsMenu(menu);
		assertEquals(tables.getString(R.string.menu_quickGame), menu.findItem(3).getTitle());
		tables.onOptionsItemSelected(menu.findItem(3));
		assertEquals(2, quickGame().getIntent().getByteExtra("GameFrom", (byte) 0));
	}

	@Test
	public void refusalsShowTheirText() throws Exception {
		// 进房间：房间已不在（31）
		HallListActivity zones = front();
		hallRow(zones, 0).performClick();
		// Takes the room list intent that the zone screen started, before any activity is built
		// from it.
		Intent intent = nextStarted("room list", zones);
		// The id list is replaced so that the second row refers to id 999, and entering that row
		// must be refused.
		intent.putExtra(HallListActivity.KEY_HALL_IDLIST, new short[] { 101, 999 });
		open(intent, HallListActivity.class);
		HallListActivity rooms = front();
		hallRow(rooms, 1).performClick();
		waitFor("refusal", () -> null != ShadowToast.getLatestToast());
		assertEquals(rooms.getString(R.string.game_error_enterRoom1), ShadowToast.getTextOfLatestToast());
		// A refused entry must not start the table list.
		assertEquals(null, shadowOf(rooms).getNextStartedActivity());

		// 坐下：列表显示空位，别人已先坐下（16）
		hallRow(rooms, 0).performClick();
		TableListActivity tables = next(TableListActivity.class);
		// Another player takes seat 0 of table 5 after the list was drawn, so the list still shows
		// that seat as free when it is tapped.
		other(10002, "222222", 5);
		// The earlier toast is cleared, so waitFor only sees the toast caused by the next tap.
		ShadowToast.reset();
		tap(tableCell(tables, 5), 0);
		waitFor("refusal", () -> null != ShadowToast.getLatestToast());
		assertEquals(tables.getString(R.string.game_error_sitDown1), ShadowToast.getTextOfLatestToast());

		// 快速开始：房间里没有空桌
		for (int t = 1; t < TableListActivity.MAX_DESKS; t++)
			if (5 != t)
				other(30000 + t, "x", t);
		ShadowToast.reset();
		tables.findViewById(R.id.table_btn_quickplay).performClick();
		waitFor("refusal", () -> null != ShadowToast.getLatestToast());
		assertEquals(tables.getString(R.string.game_error_quickPlay1), ShadowToast.getTextOfLatestToast());
		// A refused quick play must leave the table list without starting a game.
		assertEquals(null, shadowOf(tables).getNextStartedActivity());
	}

	/**
	 * Enters the first room of the first zone and returns its table list.
	 */
	private TableListActivity enterRoom() throws Exception {
		hallRow(front(), 0).performClick();
		hallRow(next(HallListActivity.class), 0).performClick();
		return next(TableListActivity.class);
	}

	/** 快速开始进了游戏界面后关掉它，回到原来的界面 */
	private GameActivity quickGame() throws Exception {
		GameActivity game = next(GameActivity.class);
		// After quick play, SyncData.curUin and me.uid must match.
		assertEquals(SyncData.curUin, SyncData.me.uid);
		// The game screen is popped and destroyed, and the screen below is restarted, so the next
		// click goes to the screen that started the game.
		screens.pop().pause().stop().destroy();
		screens.peek().restart().resume();
		return game;
	}

	@SuppressWarnings("unchecked")
	private <T extends AActivity> T front() {
		// Unchecked cast: the caller's T must match the type of the front activity, otherwise a
		// ClassCastException is thrown at the call site.
		return (T) screens.peek().get();
	}

	/** 等前台界面启动下一个界面（按清单解析隐式Intent），像系统那样让它到前台 */
	private <T extends AActivity> T next(Class<T> cls) throws Exception {
		AActivity a = front();
		Intent intent = nextStarted(cls.getSimpleName(), a);
		// Resolving through the package manager checks that the manifest sends this intent, which
		// may be implicit, to cls.
		assertEquals(cls.getName(), a.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return open(intent, cls);
	}

	private <T extends AActivity> T open(Intent intent, Class<T> cls) {
		// Order as when the system covers an activity: the old one pauses, the new one is created,
		// started and resumed by setup(), and only then does the old one stop.
		ActivityController<? extends AActivity> below = screens.peek();
		below.pause();
		screens.push(Robolectric.buildActivity(cls, intent).setup());
		below.stop();
		return front();
	}

	private static String count(HallListActivity a, int i) {
		// The number label is looked up in the parent of the row view that hallRow returns, so it
		// sits beside that row.
		return ((TextView) ((View) hallRow(a, i).getParent()).findViewById(R.id.tv_hall_number)).getText().toString();
	}

	/** 点桌子上的座位（座位区域在画的时候才定下来） */
	private static void tap(TableCellControl cell, int seat) {
		// Drawing the cell once sets the seat areas that the touches below rely on.
		shown(cell);
		float d = cell.getResources().getDisplayMetrics().density;
		// A dp point for each seat index 0 to 2; 4 dp is added and the result is scaled by
		// density. For example, seat 1 at density 1 is touched at (64, 79).
		int[][] at = { { 108, 26 }, { 60, 75 }, { 12, 26 } };
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (at[seat][0] + 4) * d, (at[seat][1] + 4) * d, 0));
		// The main looper is run so that work posted by the touch, such as the sit-down request,
		// happens before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 视图画出来的文字 */
	private static List<String> shown(View v) {
		List<String> texts = new ArrayList<>();
		// Only text passed to the drawText(String, float, float, Paint) overload is recorded; the
		// pixels go into an unused 480x480 bitmap.
		v.draw(new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)) {
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	/** 另一个玩家（直接连替身服务器）进房间101坐到桌子table的0号位 */
	private void other(long uin, String password, int table) throws Exception {
		// Added to others before it sits down, so tearDown closes it even if sitDownInRoom101
		// throws.
		SecondPlayer other = new SecondPlayer(stub, uin, password);
		others.add(other);
		other.sitDownInRoom101(table, 0);
	}

	/** 界面的秒表走seconds秒 */
	private static void tick(int seconds) {
		// Advances the main looper in one-second steps, running whatever the screen's timers have
		// scheduled up to each step.
		for (int i = 0; i < seconds; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
