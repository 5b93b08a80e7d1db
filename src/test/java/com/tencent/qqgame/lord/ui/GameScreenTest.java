package com.tencent.qqgame.lord.ui;

import static com.tencent.qqgame.StubSession.drawTable;
import static com.tencent.qqgame.StubSession.field;
import static com.tencent.qqgame.StubSession.gameSurface;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.qqgame.StubSession;
import com.tencent.qqgame.common.ConstSet;
import com.tencent.qqgame.common.Player;
import com.tencent.qqgame.common.Table;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.data.MProxyInfoV3;
import com.tencent.qqgame.hall.ui.GameActivity;
import com.tencent.qqgame.lord.logic.LordLogic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stub.StubServer;

/** 坐下后的游戏界面：画出牌桌、三家头像、工具条和开始按钮 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {
	private StubServer stub;
	private ActivityController<GameActivity> game;

	@After
	public void tearDown() throws Exception {
		game.pause().stop().destroy();
		StubSession.stop(stub);
	}

	@Test
	public void gameScreenDrawsTablePlayersToolbarAndStart() throws Exception {
		stub = StubSession.start();
		// 坐下回复(111)留下的状态：三人的桌子和自己
		SyncData.proxyList.clear();
		SyncData.proxyList.add(new MProxyInfoV3((short) 1, "127.0.0.1", (short) stub.getSocketPort(),
				"127.0.0.1", "127.0.0.1", 0, (byte) 0, "stub", 0x3FF));
		SyncData.curUin = 10001;
		SyncData.myTable = new Table((short) 1, "新手区", (short) 101, "新手房一", (short) 1, (short) 5);
		String[] nicks = { "小明", "机器人甲", "机器人乙" };
		for (short seat = 0; seat < 3; seat++) {
			Player p = new Player(10001 + seat * 100, nicks[seat], (byte) 0, seat, (short) seat, 0, 0, 0,
					(short) (seat == 0 ? 2 : 3), (short) 0, (short) 0);
			Table.addPlayer(p, SyncData.myTable.playerList);
		}
		SyncData.me = SyncData.myTable.playerList.elementAt(0);

		game = Robolectric.buildActivity(GameActivity.class,
				new Intent("com.tencent.qqgame.hall.ui.Game").putExtra("GameFrom", (byte) 2)).setup();
		LordView view = (LordView) field(gameSurface(game.get()), "view");
		LordLogic logic = (LordLogic) view.logic;
		assertTrue(logic.ctlStartGame.isVisible());

		Bitmap screen = drawTable(view);
		int table = screen.getPixel(LordView.SCREEN_WIDTH / 2, 120);
		// 工具条、三个头像、开始按钮都不是桌面的颜色
		assertNotEquals(table, screen.getPixel(ConstSet.getToolBarX() + 20, 10));
		for (int seat = 0; seat < 3; seat++) {
			android.graphics.Rect r = logic.ctlPlayers[seat].getLocation();
			assertNotEquals("seat " + seat, table, screen.getPixel(r.centerX(), r.centerY()));
		}
		android.graphics.Rect start = logic.ctlStartGame.getLocation();
		assertNotEquals(table, screen.getPixel(start.centerX(), start.centerY()));
	}
}
