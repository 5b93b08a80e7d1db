/*
 * Plays whole rounds of the card game against the stub's robots with seed 188, sending touch
 * events to LordSurface and watching LordLogic fields. enterGame logs in with login-play checked,
 * builds GameActivity from the intent that was started, takes the surface and the logic from it,
 * and starts the game thread. Since the game runs on its own thread, each check polls with
 * waitFor. tearDown stops the activity and joins the thread, then waits for LordView.imgNums to be
 * cleared, so the next test gets a fresh table.
 */
package com.tencent.qqgame.lord;

import static com.tencent.qqgame.StubSession.drawTable;
import static com.tencent.qqgame.StubSession.field;
import static com.tencent.qqgame.StubSession.gameSurface;
import static com.tencent.qqgame.StubSession.lordLogic;
import static com.tencent.qqgame.StubSession.motion;
import static com.tencent.qqgame.StubSession.startGameThread;
import static com.tencent.qqgame.StubSession.tapSurface;
import static com.tencent.qqgame.StubSession.touchSurface;
import static com.tencent.qqgame.StubSession.typeAccountAndLogIn;
import static com.tencent.qqgame.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.tencent.qqgame.StubSession;
import com.tencent.qqgame.common.Card;
import com.tencent.qqgame.common.DDZCards;
import com.tencent.qqgame.common.LordCard;
import com.tencent.qqgame.common.SearchHint;
import com.tencent.qqgame.hall.ui.GameActivity;
import com.tencent.qqgame.hall.ui.LoginActivity;
import com.tencent.qqgame.lord.common.FrameControlV1;
import com.tencent.qqgame.lord.logic.CLogic;
import com.tencent.qqgame.lord.logic.LordLogic;
import com.tencent.qqgame.lord.ui.LordSurface;
import com.tencent.qqgame.lord.ui.LordView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import stub.StubServer;
import tencent.qqgame.lord.R;

/**
 * 牌桌上的一局（对着替身服务器的机器人）：登录即玩坐到桌上，用真的触摸操作牌桌。
 * 种子188：第一局三家都不叫；第二局先叫，右家叫3分当地主；第三局左家先叫2分，自己叫3分。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRoundTest {
	private StubServer stub;
	private ActivityController<GameActivity> game;
	private LordSurface surface;
	private LordLogic l;

	@Before
	public void setUp() throws Exception {
		// The fixed seed makes the deals and the robots' bids the same on every run; the two delay
		// values set the range of the robots' delay.
		stub = StubSession.start().setSeed(188).setRobotDelay(100, 200);
	}

	@After
	public void tearDown() throws Exception {
		if (game != null) {
			// The activity is torn down first; the thread join and the image recycling that the
			// next lines wait for come after it.
			game.pause().stop().destroy();
			// 游戏线程停下、资源回收完，下一个测试才建新的牌桌
			surface.joinThread();
			waitFor("recycle", () -> LordView.imgNums == null);
		}
		StubSession.stop(stub);
	}

	/** 开始、发牌、叫分（没人叫则重开）、底牌、出牌（点选、拖出、不合规则被拒、不出、重选、提示轮换）、结算、下一局 */
	@Test
	public void roundFromStartToTheNextRound() throws Exception {
		enterGame();
		// 第一局：三家都不叫，重新发牌
		tap(l.ctlStartGame);
		// The round is checked while it is still dealing: 17 cards in hand and the dealing
		// animation running.
		waitFor("deal", () -> l.myCards.size() == 17 && l.view.aniManager.isSendingCard());
		waitFor("call turn", () -> l.isMeCall && l.ctlNoCall.isVisible());
		tap(l.ctlNoCall);
		// When nobody bids, the state returns to 0 with an empty hand and the start control
		// showing again.
		waitFor("new round", () -> l.curStatus == 0 && l.myCards.isEmpty() && l.ctlStartGame.isVisible());
		assertEquals(l.res.getString(R.string.game_tips_nocall_restart), l.tipMessage);

		// 第二局：发牌动画放完牌才排进手里；先叫1分（回显改最高分），右家叫3分当地主，翻开底牌
		tap(l.ctlStartGame);
		waitFor("deal", () -> l.myCards.size() == 17 && l.view.aniManager.isSendingCard());
		waitFor("call turn", () -> l.isMeCall && l.ctl1Fen.isVisible() && !l.view.aniManager.isSendingCard());
		// Index 0 is the right-hand player, who holds 17 cards before the bidding.
		assertEquals(17, l.allCardNum[0]);
		Bitmap screen = drawTable(l.view);
		for (int i = 0; i < 17; i++) {
			Rect r = l.ctlMyCards[i].getLocation();
			// A white pixel 3 px in and 50 px down from each card's top-left means that the card's
			// face is drawn.
			assertEquals(Color.WHITE, screen.getPixel(r.left + 3, r.top + 50));
		}
		// Before the bottom cards are revealed, the spot above the first of them is not white.
		assertFalse(Color.WHITE == screen.getPixel(LordView.SCREEN_WIDTH / 2 - 26, 68));
		// Robots are slowed to 1500 while bidding, so that the echo of our own bid can be seen
		// before the next robot bids; the delay goes back to 100–200 afterwards.
		stub.setRobotDelay(1500, 1500);
		tap(l.ctl1Fen);
		waitFor("echo of the bid", () -> l.maxScore == 1);
		// Our seat's say value is 12 after the 1-point bid.
		assertEquals(12, l.playerSay[1]);
		stub.setRobotDelay(100, 200);
		waitFor("back cards", () -> l.lordSeatId == 0 && l.backPoint == 3);
		assertTrue(myTurn());
		// The lord, seat 0, has 20 cards in all, counting those still held and those already
		// played.
		assertEquals(20, l.allCardNum[0] + l.allOutCards[0].size());
		screen = drawTable(l.view);
		for (int i = 0; i < 3; i++) {
			assertTrue(l.dCards.elementAt(i).number <= 54);
			// The three bottom cards are drawn 26 px apart, starting 26 px left of the centre, and
			// each is now face up.
			assertEquals(Color.WHITE, screen.getPixel(LordView.SCREEN_WIDTH / 2 - 26 + 26 * i, 68));
		}

		// Each pass of the loop handles one of our turns. We lead the end card when nothing is on
		// the table. The first time a single card cannot be beaten by it, the refusal, hint cycle
		// and drag are run. We pass once. Otherwise we play the first hint.
		boolean refused = false, passed = false;
		do {
			// Seat 2's last play is preferred, and seat 0's is used only when seat 2's is empty.
			Vector<Card> last = l.allOutCards[2].size() > 0 ? l.allOutCards[2] : l.allOutCards[0];
			int n = l.myCards.size();
			Card low = l.myCards.lastElement();
			if (last.isEmpty()) {
				tapCard(n - 1);
				waitFor("selection", () -> low.isSelected);
				tap(l.ctlOut);
				waitFor("play", () -> !l.myCards.contains(low));
			} else if (!refused && last.size() == 1 && !CLogic.Compare(last, one(low))) {
				// 点选最小的一张压不过：出牌被拒；点它露出的上沿再取消
				List<String> hints = hints(last);
				// At least two hints are needed, so that cycling through them shows a change and a
				// wrap back to the first.
				assertTrue(hints.size() >= 2);
				tapCard(n - 1);
				waitFor("selection", () -> low.isSelected);
				assertNull(l.view.aniManager.tipsPlayer);
				tap(l.ctlOut);
				waitFor("refusal tip", () -> l.view.aniManager.tipsPlayer != null);
				// The refusal tip starts at frame 0.
				assertEquals(0, l.view.aniManager.tipsPlayer.currentFrameID());
				assertEquals(n, l.myCards.size());
				assertTrue(l.allOutCards[1].isEmpty());
				tapCard(n - 1);
				waitFor("deselection", () -> !low.isSelected && l.selectedCards.isEmpty());
				// After the refused play and the deselection, it is still our turn.
				assertEquals(1, l.talkWho);
				// 提示依次选出SearchHint的每一手，最后回到第一手
				for (int i = 0; i <= hints.size(); i++) {
					tap(l.ctlTiShi);
					String want = hints.get(i % hints.size());
					waitFor("hint " + want, () -> want.equals(values(l.selectedCards)));
				}
				// With a hint selected, the out control's status is 0; after reset it goes back to
				// 1.
				assertEquals(0, l.ctlOut.getStatus());
				tap(l.ctlReset);
				waitFor("reset", () -> l.selectedCards.isEmpty() && 1 == l.ctlOut.getStatus());
				// 按住一张没选的、压得过的牌拖出手牌区：选上并打出
				int i = n - 1;
				// Walks from the end of the hand toward index 0 until a single card beats last.
				while (!CLogic.Compare(last, one(l.myCards.elementAt(i))))
					i--;
				Card pick = l.myCards.elementAt(i);
				dragOut(i);
				waitFor("dragged play", () -> !l.myCards.contains(pick) && l.myCards.size() == n - 1);
				refused = true;
			} else if (!passed || hints(last).isEmpty()) {
				tap(l.ctlPass);
				// Passing moves the turn away and sets our say value to 11, and the hand stays the
				// same size.
				waitFor("pass", () -> l.talkWho != 1 && l.playerSay[1] == 11);
				assertEquals(n, l.myCards.size());
				passed = true;
			} else {
				tap(l.ctlTiShi);
				waitFor("hint", () -> l.selectedCards.size() > 0);
				tap(l.ctlOut);
				waitFor("play", () -> l.myCards.size() < n);
			}
		} while (myTurn());
		// Both the refusal path and the pass path must have run during the round.
		assertTrue(refused && passed);

		// 结算：地主得两份；输赢动画放完后才能开始下一局
		int[] s = l.allPlayerScore;
		assertTrue(s[1] != 0);
		// The lord in seat 0 gets minus twice our score, and seat 2 gets the same as ours. For
		// example, s[1] = 5 gives s[0] = -10 and s[2] = 5.
		assertEquals(-2 * s[1], s[0]);
		assertEquals(s[1], s[2]);
		// The start control only comes back after the win/lose animation reaches full alpha.
		waitFor("win/lose animation", () -> l.view.aniManager.alpha == 255 && l.ctlStartGame.isVisible());
		tap(l.ctlStartGame);
		// State -2 with 17 cards in hand means the next deal is under way.
		waitFor("next deal", () -> l.curStatus == -2 && l.myCards.size() == 17);

		// 第三局：左家叫了2分，1分、2分按不下；叫3分当地主，拿到底牌
		waitFor("call turn", () -> l.isMeCall && l.ctl3Fen.isVisible() && l.maxScore == 2);
		// After a 2-point bid, the 1-point and 2-point controls have status 1, so tapping 2 points
		// does nothing and 3 points makes us lord.
		assertEquals(1, l.ctl1Fen.getStatus());
		assertEquals(1, l.ctl2Fen.getStatus());
		tap(l.ctl2Fen);
		tap(l.ctl3Fen);
		waitFor("lord", () -> l.lordSeatId == 1 && l.myCards.size() == 20);
		assertEquals(3, l.backPoint);
	}

	/** 托管：工具条上开、关；两次超时后系统托管，也能关掉 */
	@Test
	public void autoPlayFromTheToolbarAndAfterTwoTimeouts() throws Exception {
		enterGame();
		tap(l.ctlStartGame);
		waitFor("call turn", () -> l.isMeCall && l.ctl3Fen.isVisible());
		// The auto-play control has status 1 before the bidding and status 2 once auto play is on.
		assertEquals(1, l.ctlTrusteeship.getStatus());
		tap(l.ctl3Fen);
		waitFor("lord", () -> l.lordSeatId == 1 && l.myCards.size() == 20);
		assertTrue(myTurn());
		// 开托管：轮到自己时系统替自己出牌，一手接一手
		tap(l.ctlTrusteeship);
		// 游戏线程先替自己出牌，再放上机器人
		waitFor("auto play", () -> l.isTrusteeship && l.myCards.size() < 20 && null != l.view.aniManager.substitutePlayer);
		assertEquals(2, l.ctlTrusteeship.getStatus());
		int k = l.myCards.size();
		// Either auto play plays another hand, or it passes and sets our say value to 11.
		waitFor("next auto move", () -> l.myCards.size() < k || l.playerSay[1] == 11);
		// 再点取消：又轮到自己时等自己出
		tap(l.ctlTrusteeship);
		waitFor("cancelled", () -> !l.isTrusteeship && l.ctlTrusteeship.getStatus() == 0);
		assertTrue(myTurn());
		// 超时两次（把剩下的思考时间拨到1秒，省下两个30秒）：第一次替出一手，第二次转为托管
		l.thinkTime = 1;
		// The first timeout plays a hand for us and passes the turn on without turning on auto
		// play.
		waitFor("first timeout", () -> l.continueOutTimes == 1 && l.talkWho != 1);
		assertFalse(l.isTrusteeship);
		assertTrue(myTurn());
		l.thinkTime = 1;
		// The second timeout turns auto play on and counts one forced switch.
		waitFor("forced auto play", () -> l.isTrusteeship && l.forceTrusteeTimes == 1);
		assertEquals(l.res.getString(R.string.game_force_trusteeship), l.tipMessage);
		tap(l.ctlTrusteeship);
		waitFor("cancelled", () -> !l.isTrusteeship && l.ctlTrusteeship.getStatus() == 0);
		// 停下游戏线程，像它那样把点击交给牌桌：自己的机器人只放在substitutePlayer里，不同时排进动画队列
		surface.setRunning(false);
		surface.joinThread();
		Rect r = l.ctlTrusteeship.getLocation();
		// With the thread joined, doTouchEvent is called on this thread with the event and its
		// coordinates.
		l.doTouchEvent(motion(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY()), r.centerX(), r.centerY());
		l.doTouchEvent(motion(MotionEvent.ACTION_UP, r.centerX(), r.centerY()), r.centerX(), r.centerY());
		assertTrue(l.isTrusteeship);
		assertNotNull(l.view.aniManager.substitutePlayer);
		// The private animations queue is read by reflection.
		assertFalse(((Vector<?>) field(l.view.aniManager, "animations")).contains(l.view.aniManager.substitutePlayer));
	}

	/** 登录界面勾上“登录即玩”登录，打开分到的牌桌并起游戏线程 */
	private void enterGame() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.login_cb_loginplay)).setChecked(true);
		typeAccountAndLogIn(login, "10001", "111111");
		// A one-element array lets the lambda keep the intent it takes.
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes intents off the queue, so any started intent without the
		// Game action is dropped while waiting.
		waitFor("game screen", () -> null != (next[0] = shadowOf(login).getNextStartedActivity())
				&& "com.tencent.qqgame.hall.ui.Game".equals(next[0].getAction()));
		// setClass makes the intent explicit, so Robolectric builds GameActivity from it.
		game = Robolectric.buildActivity(GameActivity.class, next[0].setClass(login, GameActivity.class)).setup();
		surface = gameSurface(game.get());
		l = lordLogic(surface);
		startGameThread(surface);
	}

	/** 轮到自己出牌时返回true，一局结束时返回false */
	private boolean myTurn() throws InterruptedException {
		// The round is over at state -3. Otherwise it is our turn when seat 1 is talking with the
		// out control visible and nothing selected, and SearchHint has searched or neither other
		// player has played yet.
		waitFor("turn", () -> l.curStatus == -3 || l.talkWho == 1 && l.ctlOut.isVisible() && l.selectedCards.isEmpty()
				&& (SearchHint.haveSearched || l.allOutCards[0].isEmpty() && l.allOutCards[2].isEmpty()));
		return l.curStatus != -3;
	}

	/** SearchHint给出的能压过last的各手牌（牌值） */
	private List<String> hints(Vector<Card> last) {
		SearchHint sh = new SearchHint();
		Vector<LordCard> my = lordCards(l.myCards), lastCards = lordCards(last);
		// The method has the same name as its class; it is given both hands and their sizes before
		// hints are read.
		sh.SearchHint(my, my.size(), lastCards, lastCards.size());
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < sh.GetHintCount(); i++) {
			DDZCards cs = sh.GetNextHint();
			int[] v = new int[cs.getCurrentLength()];
			for (int j = 0; j < v.length; j++)
				v[j] = cs.getValueByIndex(j);
			// Values are sorted, so each hint string can be compared with values() of the selected
			// cards.
			Arrays.sort(v);
			list.add(Arrays.toString(v));
		}
		return list;
	}

	private static Vector<LordCard> lordCards(Vector<Card> cards) {
		Vector<LordCard> v = new Vector<LordCard>();
		for (Card c : cards)
			v.add(new LordCard(c.number));
		return v;
	}

	private static String values(Vector<Card> cards) {
		int[] v = new int[cards.size()];
		// Uses the card value, not its number, to match the hint strings.
		for (int i = 0; i < v.length; i++)
			v[i] = cards.elementAt(i).value;
		Arrays.sort(v);
		return Arrays.toString(v);
	}

	private static Vector<Card> one(Card c) {
		Vector<Card> v = new Vector<Card>();
		v.add(c);
		return v;
	}

	/** 点控件的中心 */
	private void tap(FrameControlV1 c) {
		Rect r = c.getLocation();
		tapSurface(surface, r.centerX(), r.centerY());
	}

	/** 点一张手牌露出的上沿，手指像真的一样动了一点 */
	private void tapCard(int i) {
		Rect r = l.ctlMyCards[i].getLocation();
		// Touches the card's exposed top edge, moves 3 px sideways and lifts there, as a real
		// finger would.
		touchSurface(surface, MotionEvent.ACTION_DOWN, r.left + 6, r.top + 8);
		touchSurface(surface, MotionEvent.ACTION_MOVE, r.left + 9, r.top + 8);
		touchSurface(surface, MotionEvent.ACTION_UP, r.left + 9, r.top + 8);
	}

	/** 按住一张手牌往上拖出手牌区再松开 */
	private void dragOut(int i) {
		Rect r = l.ctlMyCards[i].getLocation();
		// Touches at 40 px below the card's top, drags to the card's top and then to y 150, and
		// releases there.
		touchSurface(surface, MotionEvent.ACTION_DOWN, r.left + 6, r.top + 40);
		touchSurface(surface, MotionEvent.ACTION_MOVE, r.left + 6, r.top);
		touchSurface(surface, MotionEvent.ACTION_MOVE, r.left + 6, 150);
		touchSurface(surface, MotionEvent.ACTION_UP, r.left + 6, 150);
	}
}
