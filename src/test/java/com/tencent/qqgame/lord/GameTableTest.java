package com.tencent.qqgame.lord;

import static com.tencent.qqgame.StubSession.drawTable;
import static com.tencent.qqgame.StubSession.field;
import static com.tencent.qqgame.StubSession.gameSurface;
import static com.tencent.qqgame.StubSession.hallRow;
import static com.tencent.qqgame.StubSession.lordLogic;
import static com.tencent.qqgame.StubSession.motion;
import static com.tencent.qqgame.StubSession.nextStarted;
import static com.tencent.qqgame.StubSession.startGameThread;
import static com.tencent.qqgame.StubSession.tableCell;
import static com.tencent.qqgame.StubSession.tapSurface;
import static com.tencent.qqgame.StubSession.touchSurface;
import static com.tencent.qqgame.StubSession.typeAccountAndLogIn;
import static com.tencent.qqgame.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqgame.StubSession;
import com.tencent.qqgame.StubSession.SecondPlayer;
import com.tencent.qqgame.common.Player;
import com.tencent.qqgame.common.Table;
import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.SysSetting;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.hall.ui.GameActivity;
import com.tencent.qqgame.hall.ui.HallListActivity;
import com.tencent.qqgame.hall.ui.LoginActivity;
import com.tencent.qqgame.hall.ui.TableListActivity;
import com.tencent.qqgame.hall.ui.controls.TableCellControl;
import com.tencent.qqgame.hall.ui.controls.UserInfoControl;
import com.tencent.qqgame.lord.common.ControlGroup;
import com.tencent.qqgame.lord.common.FrameControlV1;
import com.tencent.qqgame.lord.logic.LordLogic;
import com.tencent.qqgame.lord.ui.LordSurface;
import com.tencent.qqgame.lord.ui.LordView;
import com.tencent.qqgame.lord.ui.control.ChatDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.StubServer;
import tencent.qqgame.lord.R;

/** 牌桌上的各项操作：从登录、进房间、坐下一路走到游戏界面，对着进程内的替身服务器 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTableTest {
	private StubServer stub;
	/**
	 * Kept so a test can carry GameActivity past setup by hand, as changeDeskThenLeaveByTheToolbar
	 * does with pause, stop and destroy.
	 */
	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private LordSurface surface;
	/**
	 * Stays null until openGame runs; tearDown uses that to decide whether there is a game thread
	 * to stop.
	 */
	private LordLogic logic;

	@Before
	public void setUp() throws Exception {
		stub = StubSession.start();
	}

	@After
	public void tearDown() throws Exception {
		// Runs only when a game screen was opened: the game thread is stopped and joined before
		// the server it talks to is stopped.
		if (null != logic) {
			logic.view.gameSurface.setRunning(false);
			logic.view.gameSurface.joinThread();
		}
		StubSession.stop(stub);
	}

	@Test
	public void chatPhrasesAndFreeTextGoBothWays() throws Exception {
		// 另一个帐号（超级玩家）先坐1号桌0号座，踢走1号座的机器人，机器人迟迟不补位
		stub.setRobotDelay(120000, 120000);
		// A second client, logged in as account 10003, which superPlayerKicksARobot shows is
		// allowed to kick.
		SecondPlayer peer = new SecondPlayer(stub, 10003, "333333");
		long robot = peer.playerAt(peer.sitDownInRoom101(1, 0), 1);
		peer.sendLong(0x72, robot);
		peer.await(410);
		// Same table as the peer, in the seat the kicked robot left, so the two clients sit
		// together with the remaining robot in seat 2.
		sitDown("10001", "111111", 1, 1);
		// 慢网提示：没有待回的数据时把计数放在差一拍就到点，提示出来；之后发出的短语一有回音，提示就消失
		String slow = game.getString(R.string.game_network_slow);
		// The condition also does the setup: it sets timerNetSpeedMayBe only when it is negative,
		// so a count already running is left alone, and it holds once continueTipMessage equals
		// the slow-network string.
		waitFor("slow tip", () -> {
			if (SyncData.timerNetSpeedMayBe < 0)
				SyncData.timerNetSpeedMayBe = 5;
			return slow.equals(logic.continueTipMessage);
		});

		// Opening the box is expected to put the first phrase into the input, which the condition
		// checks before any row is picked.
		tap(logic.ctlChat);
		waitFor("chat box", () -> null != ChatDialog.chatInput && View.VISIBLE == ChatDialog.chatInput.getVisibility()
				&& ChatDialog.chatText[0].equals(ChatDialog.chatInput.getText().toString()));
		// 短语列表的第三行
		tap(100, 105 + 24 * 2 + 12);
		// The tap above aims at y 105 + 24 * 2 + 12 = 165: with the list starting at 105 and rows
		// 24 pixels high, row index 2 runs from 153 to 177 and 165 is its middle, so phrase 2 is
		// expected in the input.
		waitFor("picked phrase", () -> ChatDialog.chatText[2].equals(ChatDialog.chatInput.getText().toString()));
		tap(logic.ctlChatSend);
		waitFor("phrase at the other seat", () -> peer.chat().contains("小明:" + ChatDialog.chatText[2]));
		waitFor("slow tip gone", () -> null == logic.continueTipMessage);
		// Sending is expected to close the box; the second round below opens it again.
		waitFor("chat box closed", () -> View.GONE == ChatDialog.chatInput.getVisibility());

		tap(logic.ctlChat);
		waitFor("chat box", () -> View.VISIBLE == ChatDialog.chatInput.getVisibility());
		// 在短语列表里慢慢往上拖64像素（每次4像素）：列表跟着手指走两行，松手处是第四行
		frame(null);
		touchSurface(surface, MotionEvent.ACTION_DOWN, 100, 200);
		// From the press at y 200 the loop makes 16 moves (196, 192, ..., 136), and the release at
		// 136 is 64 pixels above the press.
		for (int y = 196; y >= 136; y -= 4)
			touchSurface(surface, MotionEvent.ACTION_MOVE, 100, y);
		touchSurface(surface, MotionEvent.ACTION_UP, 100, 136);
		waitFor("phrase under the finger", () -> ChatDialog.chatText[3].equals(ChatDialog.chatInput.getText().toString()));
		// The text goes straight into the input view, replacing the picked phrase, so what is sent
		// is free text.
		ChatDialog.chatInput.setText("一起来玩");
		tap(logic.ctlChatSend);
		waitFor("free text at the other seat", () -> peer.chat().contains("小明:一起来玩"));

		peer.chat("你好");
		// Absolute seat 0 is the peer's seat, so this is the player whose last chat bubble should
		// carry the peer's text.
		Player other = Table.getPlayerByAbsoluteSeatId((byte) 0, logic.table.playerList);
		waitFor("bubble of the other seat", () -> null != logic.getLastPlayerChatMessage(other)
				&& "你好".equals(logic.getLastPlayerChatMessage(other).originMsg));
		// Written under target for a person to look at; no check reads the picture.
		shoot("target/game-chat.png");
		peer.close();
	}

	@Test
	public void settingsPanelKeepsItsChoices() throws Exception {
		sitDown("10001", "111111", 1, 1);
		// Read through the singleton after the panel changes, so the in-memory settings are
		// checked as well as the saved ones.
		SysSetting setting = SysSetting.getInstance(game);
		tap(logic.ctlSetting);
		waitFor("sound panel", () -> null != group("cgSettingSound"));
		// Each switch is tapped on its on control, and the test then waits for the matching off
		// control to show.
		tap(logic.ctlSettingBgTurnerOn);
		waitFor("music off", () -> logic.ctlSettingBgTurnerOff.isVisible());
		tap(logic.ctlSettingEffectTurnerOn);
		waitFor("effects off", () -> logic.ctlSettingEffectTurnerOff.isVisible());
		// 音量条从188到302，拖到三分之二处
		drag(logic.ctlSettingProgressBar, 188 + 76);
		// The drag above ends at x 188 + 76 = 264, two thirds of the 114-pixel bar from 188 to
		// 302, where volume 10 is expected.
		waitFor("volume", () -> 10 == setting.getVolumne());

		tap(logic.ctlTabBright);
		waitFor("brightness panel", () -> null != group("cgSettingBright") && null == group("cgSettingSound"));
		// 57 is half the 114-pixel bar, so x 245 is expected to give a window brightness of
		// exactly 0.5.
		drag(logic.ctlSettingProgressBar, 188 + 57);
		waitFor("screen brightness", () -> 0.5f == game.getWindow().getAttributes().screenBrightness);

		tap(logic.ctlTabHint);
		waitFor("hint panel", () -> null != group("cgSettingHint"));
		tap(logic.ctlSettingVibrateTurnerOn);
		waitFor("vibrate off", () -> logic.ctlSettingVibrateTurnerOff.isVisible());
		shoot("target/game-settings.png");

		// 返回键关掉面板并存下设置
		back();
		// back() above closed the panel, and the settings are expected in this preferences file.
		SharedPreferences saved = game.getSharedPreferences("syssetting", Context.MODE_PRIVATE);
		// The wait is on vibrate, the last setting changed, before the rest are checked at once;
		// defaults of true, and of 0 below, make a key that was never written fail.
		waitFor("saved settings", () -> !saved.getBoolean("key_vibrate", true));
		assertFalse(saved.getBoolean("key_bgsound", true));
		assertFalse(saved.getBoolean("key_effectsound", true));
		assertEquals(0.5f, saved.getFloat("key_light", 0), 0.001f);
		assertEquals(10, saved.getInt("key_volumne_bg", 0));
		assertTrue(!setting.isBgSound() && !setting.isEffectSound() && !setting.isVibrate());
	}

	@Test
	public void changeDeskThenLeaveByTheToolbar() throws Exception {
		sitDown("10001", "111111", 1, 1);
		// The quit menu holds both the change-desk and the leave-desk entries.
		tap(logic.ctlQuit);
		waitFor("quit menu", () -> null != group("cgQuit"));
		tap(logic.ctlChangeDesk);
		// 替身服务器给第一张空桌（2号桌）的 2 % 3 号座
		waitFor("next desk", () -> 2 == logic.table.tableId && 3 == logic.table.playerList.size()
				&& 2 == logic.me.seatId && !logic.isChangingDesk);
		assertEquals("新手区 新手房一 第3桌", logic.locationInfo);

		tap(logic.ctlQuit);
		waitFor("quit menu", () -> null != group("cgQuit"));
		tap(logic.ctlLeaveDesk);
		waitFor("game screen closed", () -> game.isFinishing());
		// Robolectric does not run the later lifecycle steps on its own after finish, so the
		// controller drives pause, stop and destroy.
		controller.pause().stop().destroy();
		// The static imgNums going back to null is what the test takes as the sign that the game
		// thread ended and the view freed its images.
		waitFor("game thread ended and the view freed", () -> null == LordView.imgNums);
	}

	@Test
	public void superPlayerKicksARobot() throws Exception {
		sitDown("10003", "333333", 1, 1);
		// Screen seat 0 is the next player, on the right, the one shown by ctlPlayers[0].
		Player robot = Table.getPlayerByOppositeSeatId((short) 0, logic.table.playerList, logic.me.seatId);
		tap(logic.ctlPlayers[0]);
		waitFor("player info", () -> null != group("cgUserInfo") && logic.ctlTick.isVisible());
		tap(logic.ctlTick);
		waitFor("robot kicked", () -> !logic.table.playerList.contains(robot));
		waitFor("a new robot", () -> 3 == logic.table.playerList.size());
	}

	@Test
	public void plainPlayerMayNotKickAndBackInARoundAsksBeforeLeaving() throws Exception {
		sitDown("10001", "111111", 1, 1);
		// ctlPlayers[2] is the player on the left, a robot at this table.
		tap(logic.ctlPlayers[2]);
		waitFor("player info", () -> null != group("cgUserInfo"));
		tap(logic.ctlTick);
		waitFor("not a super player", () -> null != group("cgConfirmNotSuperPlayer"));
		assertEquals(game.getString(R.string.game_tick_fault_not_super), group("cgConfirmNotSuperPlayer").obj);
		tap(logic.ctlOK);
		waitFor("box closed", () -> null == group("cgConfirmNotSuperPlayer"));

		tap(logic.ctlStartGame);
		// Seventeen cards is a full hand before the three bottom cards go to the lord.
		waitFor("the deal", () -> -2 == logic.curStatus && 17 == logic.myCards.size());
		// During a round, back is expected to ask first; OK on that question then finishes the
		// screen.
		back();
		waitFor("leave question", () -> null != group("cgConfirmQuit"));
		tap(logic.ctlOK);
		waitFor("game screen closed", () -> game.isFinishing());
	}

	@Test
	public void watchARobotTableAsItPlaysThenLeave() throws Exception {
		// 机器人慢些走，进来时0号桌总在一局当中
		stub.setRobotDelay(2000, 2000);
		// Only enterRoom here, since this client watches instead of sitting.
		TableListActivity tables = enterRoom("10001", "111111");
		touchSeat(tables, 0, 1);
		ViewGroup list = (ViewGroup) tables.findViewById(R.id.rlTableList);
		waitFor("player info", () -> list.getChildAt(list.getChildCount() - 1) instanceof UserInfoControl);
		View info = list.getChildAt(list.getChildCount() - 1);
		// 旁观按钮在框的下部
		float d = tables.getResources().getDisplayMetrics().density;
		// The point is in dp, scaled by screen density as touchSeat does.
		info.dispatchTouchEvent(motion(MotionEvent.ACTION_UP, 80 * d, 129 * d));
		openGame(nextStarted("game screen", tables));
		assertTrue(logic.isViewGame);

		// The snapshot must show a hand for the watched seat, the right to see it and cards still
		// left on the table.
		waitFor("snapshot of the table", () -> -2 == logic.curStatus && logic.myCards.size() > 0 && logic.isCanViewCards
				&& cardsLeft() > 0);
		shoot("target/game-watch.png");
		assertFalse(logic.ctlStartGame.isVisible());
		// The total at the snapshot; the robots' next plays must bring it lower.
		int left = cardsLeft();
		waitFor("the play going on", () -> cardsLeft() < left);

		back();
		waitFor("watch left", () -> game.isFinishing());
		assertEquals(game.getString(R.string.game_view_game_cancel), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reconnectInTheGameRestoresHandTableAndTurn() throws Exception {
		// 种子8：1号桌第一局先叫分的是0号座；机器人不动，断线期间也不替我叫
		stub.setSeed(8).setRobotDelay(60000, 60000);
		sitDown("10001", "111111", 1, 0);
		tap(logic.ctlStartGame);
		waitFor("my bid", () -> 17 == logic.myCards.size() && logic.isMeCall && logic.ctl3Fen.isVisible());
		// The first card's bitmap is kept so the waits below can tell the hand was rebuilt, by
		// finding this bitmap recycled.
		Bitmap before = logic.myCards.elementAt(0).imgCard;

		// 连接断掉
		((Socket) field(AActivity.factory.getCommunicator(), "socket")).close();
		// After the socket is taken from the communicator by reflection and closed, the client
		// must come back with a new hand, with the turn on screen seat 1, which is always this
		// client's own, and with all three players.
		waitFor("hand, table and turn again", () -> before.isRecycled() && 17 == logic.myCards.size()
				&& 1 == logic.talkWho && logic.isMeCall && logic.ctl3Fen.isVisible() && 3 == logic.table.playerList.size());
		// The reconnect goes through login again, so the logged-in flag must be set once more.
		assertTrue(SyncData.isLogined);
		assertEquals(-2, logic.curStatus);
		assertFalse(logic.ctlStartGame.isVisible());

		tap(logic.ctl3Fen);
		// Bidding 3 makes this client lord: 17 cards plus the 3 bottom cards gives 20, and
		// lordSeatId is its own screen seat 1.
		waitFor("lord with the back cards", () -> 20 == logic.myCards.size() && 1 == logic.lordSeatId && -1 == logic.playerSay[1]);
		// 重选按钮的右端在开始按钮的位置上：点那里重选
		Rect card = frame(logic.ctlMyCards[19]), reset = frame(logic.ctlReset);
		// Index 19 is the last of the 20 cards.
		tapSurface(surface, card.centerX(), card.centerY());
		waitFor("card picked", () -> 1 == logic.selectedCards.size());
		tap(reset.right - 5, reset.centerY());
		waitFor("selection reset", () -> logic.selectedCards.isEmpty());

		// 这回是发包时断的（空闲了发心跳）：照样重连，新连接上收得到
		Bitmap lordHand = logic.myCards.elementAt(0).imgCard;
		((Socket) field(AActivity.factory.getCommunicator(), "socket")).shutdownOutput();
		// Output is shut before the heartbeat timer is zeroed, so the failure comes on a send and
		// not on a read.
		SyncData.timerHeart = 0;
		// The 20-card lord hand must come back too, with the old first-card bitmap again showing
		// that the hand was rebuilt.
		waitFor("hand again after a failed send", () -> lordHand.isRecycled() && 20 == logic.myCards.size());
	}

	@Test
	public void soundsAreAskedForAtEachEvent() throws Exception {
		// 声音在Robolectric下是放不出的占位，记下SoundPlayer要了哪些
		List<ShadowMediaPlayer> asked = new CopyOnWriteArrayList<>();
		// The listener can run on the game thread while the waits below iterate the list, so the
		// list is copy-on-write.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> asked.add(shadow));
		// With seed 8 and seat 0 this client bids first and, as lord, leads.
		stub.setSeed(8);
		sitDown("10001", "111111", 1, 0);
		tap(logic.ctlChat);
		waitFor("chat box", () -> null != ChatDialog.chatInput
				&& ChatDialog.chatText[0].equals(ChatDialog.chatInput.getText().toString()));
		tap(logic.ctlChatSend);
		tap(logic.ctlStartGame);
		waitFor("my bid", () -> logic.isMeCall && logic.ctl3Fen.isVisible());
		tap(logic.ctl3Fen);
		waitFor("my lead", () -> 20 == logic.myCards.size() && logic.ctlOut.isVisible());
		Rect card = frame(logic.ctlMyCards[19]);
		tapSurface(surface, card.centerX(), card.centerY());
		waitFor("card picked", () -> 1 == logic.selectedCards.size());
		tap(logic.ctlOut);
		// Each resource is waited for on its own and matched against every player recorded so far,
		// so the order in which sounds were asked for does not matter.
		int[] sounds = { R.raw.menu, R.raw.chat1000, R.raw.sendcard, R.raw.normal, R.raw.calllord, R.raw.start,
				R.raw.da, R.raw.givecard };
		for (int sound : sounds)
			waitFor("sound " + game.getResources().getResourceEntryName(sound), () -> {
				for (ShadowMediaPlayer p : asked)
					if (sound == p.getSourceResId())
						return true;
				return false;
			});
	}

	/** 各家剩的牌数之和 */
	private int cardsLeft() {
		// Only the sum is needed, so it does not matter which index belongs to which seat.
		return logic.allCardNum[0] + logic.allCardNum[1] + logic.allCardNum[2];
	}

	/** 登录，进第一个分区的第一个房间，点桌子table的座位seat坐下，开游戏线程 */
	private void sitDown(String account, String password, int table, int seat) throws Exception {
		TableListActivity tables = enterRoom(account, password);
		// Touching the seat is expected to start the game screen, whose intent openGame takes.
		touchSeat(tables, table, seat);
		openGame(nextStarted("game screen", tables));
	}

	private TableListActivity enterRoom(String account, String password) throws Exception {
		// setup takes each activity to resumed; the intent it starts builds the next activity,
		// down to the table list.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeAccountAndLogIn(login, account, password);
		HallListActivity zones = Robolectric.buildActivity(HallListActivity.class, nextStarted("zone list", login)).setup().get();
		hallRow(zones, 0).performClick();
		HallListActivity rooms = Robolectric.buildActivity(HallListActivity.class, nextStarted("room list", zones)).setup().get();
		hallRow(rooms, 0).performClick();
		return Robolectric.buildActivity(TableListActivity.class, nextStarted("table list", rooms)).setup().get();
	}

	/** 点桌子格子里一个座位的头像 */
	private static void touchSeat(TableListActivity tables, int table, int seat) {
		TableCellControl cell = tableCell(tables, table);
		// 座位的触摸区在绘制时定下
		cell.measure(0, 0);
		cell.layout(0, 0, cell.getMeasuredWidth(), cell.getMeasuredHeight());
		cell.draw(new Canvas(Bitmap.createBitmap(cell.getMeasuredWidth(), cell.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
		// Top-left corner of each seat's head in dp, indexed by seat: seat 0 at (108, 26), seat 1
		// at (60, 75), seat 2 at (12, 26).
		int[][] heads = { { 108, 26 }, { 60, 75 }, { 12, 26 } };
		float d = tables.getResources().getDisplayMetrics().density;
		// Half a head is added to reach the centre before scaling by density; for seat 1 that is
		// (60 + headSize / 2) * d across and (75 + headSize / 2) * d down.
		float x = (heads[seat][0] + Tools.headSize / 2) * d, y = (heads[seat][1] + Tools.headSize / 2) * d;
		cell.dispatchTouchEvent(motion(MotionEvent.ACTION_DOWN, x, y));
		cell.dispatchTouchEvent(motion(MotionEvent.ACTION_UP, x, y));
	}

	private void openGame(Intent intent) throws Exception {
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		game = controller.get();
		surface = gameSurface(game);
		logic = lordLogic(surface);
		startGameThread(surface);
	}

	private ControlGroup group(String id) {
		// Linear search by id; null means the group is not open, which the waits use to tell that
		// a panel has closed.
		for (int i = 0; i < logic.controlGroups.size(); i++)
			if (id.equals(logic.controlGroups.elementAt(i).id))
				return logic.controlGroups.elementAt(i);
		return null;
	}

	private void back() {
		// Only a key-down is sent; the tests expect that alone to close panels or ask before
		// leaving.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** 从控件中间按住拖到x再放开 */
	private void drag(FrameControlV1 control, int x) {
		Rect r = frame(control);
		// A single move jumps from the control's centre straight to x on the same row, and the
		// finger lifts there.
		touchSurface(surface, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touchSurface(surface, MotionEvent.ACTION_MOVE, x, r.centerY());
		touchSurface(surface, MotionEvent.ACTION_UP, x, r.centerY());
	}

	/** 在控件中间按下再抬起 */
	private void tap(FrameControlV1 control) {
		Rect r = frame(control);
		tapSurface(surface, r.centerX(), r.centerY());
	}

	private void tap(int x, int y) {
		// A frame is drawn first, as tap(control) does through frame, so a pop-up placed at draw
		// time is where the coordinates expect.
		frame(null);
		tapSurface(surface, x, y);
	}

	/** 画一帧（弹出框和其中按钮的位置在绘制时才定下），返回控件的位置 */
	private Rect frame(FrameControlV1 control) {
		drawTable(logic.view);
		// A copy of the location, so later frames that move the control leave the caller's
		// rectangle unchanged.
		return null == control ? null : new Rect(control.getLocation());
	}

	/** 把牌桌存成图片，给人看 */
	private void shoot(String file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		drawTable(logic.view).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
