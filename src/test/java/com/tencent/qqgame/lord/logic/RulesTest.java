/*
 * Checks the client's card rules and seat mapping without a server. cards() turns a short text
 * such as "3 3 K s" into Card bytes, which the first three tests feed to CLogic.getCardType,
 * CLogic.Compare and the auto-play steps. The last test builds three Player objects and checks how
 * Table maps absolute seats to screen seats. CLogic keeps its state in static fields, so the
 * auto-play test sets each of them before every case.
 */
package com.tencent.qqgame.lord.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.tencent.qqgame.common.Card;
import com.tencent.qqgame.common.Player;
import com.tencent.qqgame.common.Table;

import org.junit.Test;

import java.util.Vector;

/** 出牌规则：牌型、能否压过；座位：服务器的绝对座位换成屏幕上的相对座位 */
public class RulesTest {
	/**
	 * A name's index plus one is its card value: A is 1, K 13, s 14 and b 15.
	 */
	private static final String NAMES = "A23456789TJQKsb";

	/** "3 3 K s"：同一牌值依次取花色1、2...，s小王，b大王 */
	private static Vector<Card> cards(String s) {
		Vector<Card> cards = new Vector<Card>();
		int[] used = new int[16];
		for (String t : s.split(" ")) {
			// Skipping empty tokens lets "" give an empty hand.
			if (t.length() > 0) {
				int v = NAMES.indexOf(t) + 1;
				// Values up to 13 add 13 for each copy already used: the first 3 is byte 3 and the
				// second 16, the first K 13 and the second 26; s and b give 39 + 14 = 53 and 39 +
				// 15 = 54.
				cards.add(new Card((byte) (v > 13 ? 39 + v : used[v]++ * 13 + v)));
			}
		}
		return cards;
	}

	@Test
	public void cardTypes() {
		// Runs that reach a 2, such as J Q K A 2, are expected to be rejected, and the empty hand
		// expects code 99.
		String[][] cases = { { "", "99" }, { "5", "1" }, { "5 5", "2" }, { "5 5 5", "3" }, { "5 5 5 9", "4" },
				{ "5 5 5 9 9", "5" }, { "3 4 5 6 7", "6" }, { "T J Q K A", "6" }, { "3 3 4 4 5 5", "7" },
				{ "3 3 3 4 4 4", "8" }, { "3 3 3 4 4 4 7 7 8 8", "9" }, { "3 3 3 4 4 4 7 8", "10" },
				{ "6 6 6 6 3 4", "11" }, { "6 6 6 6 3 3 4 4", "12" }, { "6 6 6 6", "13" }, { "s b", "14" },
				// 不成牌型
				{ "3 4", "0" }, { "3 3 4", "0" }, { "3 4 5 6", "0" }, { "3 3 4 4", "0" }, { "J Q K A 2", "0" },
				{ "K K A A 2 2", "0" }, { "5 5 5 9 T", "0" } };
		for (String[] c : cases)
			assertEquals(c[0], Integer.parseInt(c[1]), CLogic.getCardType(cards(c[0])));
	}

	@Test
	public void whatBeatsTheLastPlay() {
		// An empty reply is expected never to beat anything.
		String[][] cases = {
				// 上家, 自己, 能否压过（上家为空是自己先出）
				{ "8", "9", "true" }, { "9", "8", "false" }, { "9", "9", "false" }, { "K", "A", "true" },
				{ "A", "2", "true" }, { "2", "s", "true" }, { "s", "b", "true" }, { "5 5", "6 6 6", "false" },
				{ "5 5 5 9", "6 6 6 3", "true" }, { "3 4 5 6 7", "4 5 6 7 8", "true" },
				{ "3 4 5 6 7", "4 5 6 7 8 9", "false" }, { "K K", "3 3 3 3", "true" },
				{ "3 3 3 3", "4 4 4 4", "true" }, { "4 4 4 4", "3 3 3 3", "false" }, { "2 2 2 2", "s b", "true" },
				{ "s b", "2 2 2 2", "false" }, { "", "5", "true" }, { "", "3 4", "false" }, { "8", "", "false" } };
		for (String[] c : cases)
			assertEquals(c[0] + " ; " + c[1], Boolean.parseBoolean(c[2]), CLogic.Compare(cards(c[0]), cards(c[1])));
	}

	/** 托管时系统替自己选的牌（LordLogic.trusteeshipPlay的步骤）：飞机带翅膀按上家的组数压；凑不齐翅膀就不出 */
	@Test
	public void autoPlayAnswersPlanesOfEveryLength() {
		String[][] cases = { { "3 3 3 4 4 4 5 5 5 7 8 9", "6 6 6 7 7 7 8 8 8 T J Q K", "true" },
				{ "3 3 3 4 4 4 5 5 5 7 7 8 8 9 9", "6 6 6 7 7 7 8 8 8 T T J J Q Q", "true" },
				{ "3 3 3 4 4 4 7 8", "5 5 5 6 6 6 9 9 9", "false" } };
		for (String[] c : cases) {
			Vector<Card> last = cards(c[0]), my = cards(c[1]), out = new Vector<Card>();
			Card.sortCardList(my, (byte) 1);
			// The order matters: getCardType leaves the type it found in CLogic.max_type, which
			// the next two lines read.
			CLogic.sizeCardOpponent = last.size();
			CLogic.typeOpponent = CLogic.getCardType(last);
			CLogic.maxCardTypeOpponent = CLogic.max_type;
			CLogic.maxValueOpponent = CLogic.getLeadCardValue(CLogic.max_type);
			// With isAutoCard set, the hand is analysed and a play is chosen; a case passes only
			// when updateOutCard returns true and out then beats the last play.
			CLogic.isAutoCard = true;
			CLogic.currentMaxCardType = CLogic.staple_CardList(my);
			CLogic.SystemGetOutCard(my);
			assertEquals(c[0] + " ; " + c[1], Boolean.parseBoolean(c[2]), CLogic.updateOutCard(out, my) && CLogic.Compare(last, out));
		}
	}

	/** 服务器上轮到的人从s到(s+2)%3；屏幕上自己是1，下家（右）0，上家（左）2 */
	@Test
	public void turnsGoFromMeToTheRightToTheLeft() {
		Vector<Player> players = new Vector<Player>();
		for (short s = 0; s < 3; s++)
			players.add(new Player(10001 + s, "p" + s, (byte) 0, s, (short) 0, 0, 0, 0, (short) 2, (short) 0, (short) 0));
		for (short me = 0; me < 3; me++) {
			// Worked for me = 0: next is 2 and after is 1, so server seat 2 shows on screen seat 0
			// and server seat 1 on screen seat 2.
			int next = (me + 2) % 3, after = (next + 2) % 3;
			assertEquals(1, Table.getOppositeSeatId((byte) me, me));
			assertEquals(0, Table.getOppositeSeatId((byte) next, me));
			assertEquals(2, Table.getOppositeSeatId((byte) after, me));
			assertSame(players.get(next), Table.getPlayerByOppositeSeatId((short) 0, players, me));
			assertSame(players.get(after), Table.getPlayerByOppositeSeatId((short) 2, players, me));
		}
	}
}
