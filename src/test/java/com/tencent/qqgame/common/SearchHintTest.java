/*
 * Checks the card-play hint search against hand-written cases. Given a hand and the previous
 * player's cards, SearchHint must list every beating play in order and cycle through them, and
 * CLogic's own check must agree on whether any such play exists. A second test checks that a
 * partial selection grows into one whole play, both through FindFitPokers and through the select
 * helpers that change the cards' selected flags. Hands are written as short text and turned into
 * LordCard values by hand, and text turns results back into text.
 */
package com.tencent.qqgame.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.qqgame.lord.logic.CLogic;

import java.util.Vector;

import org.junit.Test;

public class SearchHintTest
{
	/**
	 * Position + 1 is the card value: A = 1, 2 = 2, T = 10, K = 13, s = 14, b = 15.
	 */
	private static final String NAMES = "A23456789TJQKsb";

	/* == "3 3 K s"：同一牌值依次取花色1、2...，s小王，b大王 == */

	private static Vector<LordCard> hand(String s)
	{
		Vector<LordCard> cards = new Vector<LordCard>();
		int[] used = new int[16];
		for (String t : s.split(" "))
		{
			// Skips the empty token that "".split(" ") produces, so an empty string gives an empty
			// hand.
			if (t.length() == 0)
				continue;
			int v = NAMES.indexOf(t) + 1;
			// The first copy of value v is numbered v, the second v + 13, and so on, so "3 3"
			// gives 3 and 16. Jokers take 39 + v, so s is 53 and b is 54.
			cards.addElement(new LordCard((byte) (v > 13 ? 39 + v : used[v]++ * 13 + v)));
		}
		return cards;
	}

	private static Vector<Card> toCards(Vector<LordCard> list)
	{
		Vector<Card> cards = new Vector<Card>();
		for (LordCard card : list)
			cards.addElement(new Card(card.number));
		return cards;
	}

	private static String text(DDZCards cs)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cs.getCurrentLength(); i++)
			sb.append(i == 0 ? "" : " ").append(NAMES.charAt(cs.getValueByIndex(i) - 1));
		return sb.toString();
	}

	private static String selectedText(Vector<LordCard> my)
	{
		DDZCards cs = new DDZCards();
		for (LordCard card : my)
		{
			if (card.selected)
				cs.AddCard(card);
		}
		return text(cs);
	}

	@Test
	public void hintsListEveryBiggerPlayInOrderAndCycle()
	{
		String[][] cases = {
				// 手牌（从小到大）, 上家, 提示（按顺序，空为要不起）
				{ "3 5 5 9 K A 2", "8", "9|K|A|2" },
				{ "3 5 9", "K", "" },
				{ "4 4 7 7 7 J J 2 2 s", "6 6", "7 7|J J|2 2" },
				{ "9 9 9 2 2 2 s", "8 8 8", "9 9 9|2 2 2" },
				{ "7 7 7 9 K", "4 4 4 3", "7 7 7 9" },
				{ "9 9 9 K K", "4 4 4 6 6", "9 9 9 K K" },
				{ "8 8 8 Q K", "4 4 4 3 3", "" },
				{ "5 6 7 8 9 T J", "3 4 5 6 7", "5 6 7 8 9|6 7 8 9 T|7 8 9 T J" },
				{ "T J Q K A", "T J Q K A", "" },
				{ "3 3 4 4 5 5 6 6 7 7", "3 3 4 4 5 5", "4 4 5 5 6 6|5 5 6 6 7 7" },
				{ "5 5 5 6 6 6 7 7 7", "3 3 3 4 4 4", "5 5 5 6 6 6|6 6 6 7 7 7" },
				{ "3 4 5 5 8 8 8 9 9 9", "3 3 3 4 4 4 6 7", "3 4 8 8 8 9 9 9" },
				{ "3 3 5 5 8 8 8 9 9 9", "3 3 3 4 4 4 6 6 7 7", "3 3 5 5 8 8 8 9 9 9" },
				{ "6 6 6 6 7 8", "3 3 3 3 4 5", "6 6 6 6 7 8|6 6 6 6" },
				{ "3 3 5 5 9 9 9 9", "4 4 4 4 6 6 7 7", "3 3 5 5 9 9 9 9|9 9 9 9" },
				{ "4 4 4 4 6", "5 5 5 5 3 7", "4 4 4 4" },
				{ "3 3 3 3 5 6", "K", "3 3 3 3" },
				{ "5 s b", "2", "s|b|s b" },
				{ "5 5 5 5 7 s b", "3 3 3 3", "5 5 5 5|s b" },
				{ "4 4 4 4", "5 5 5 5", "" },
				{ "3 2 2 2 2", "s b", "" } };
		for (String[] c : cases)
		{
			Vector<LordCard> my = hand(c[0]), last = hand(c[1]);
			// An empty expected string means no hint; split would otherwise give one empty entry.
			String[] want = c[2].length() == 0 ? new String[0] : c[2].split("\\|");
			SearchHint sh = new SearchHint();
			sh.SearchHint(my, my.size(), last, last.size());
			assertEquals(c[0] + " ; " + c[1], want.length, sh.GetHintCount());
			// 多按一轮：到最后一个后回到第一个
			for (int i = 0; i < 2 * want.length; i++)
				assertEquals(c[0] + " ; " + c[1], want[i % want.length], text(sh.GetNextHint()));
			// CLogic自己的搜索：没有能压过的牌时才报要不起
			SearchHint.init();
			assertEquals(c[0] + " ; " + c[1], want.length > 0, CLogic.checkHasBiggerCard(toCards(my), toCards(last)));
			assertTrue(SearchHint.haveSearched);
		}
	}

	@Test
	public void selectionBecomesTheWholePlay()
	{
		String[][] cases = {
				// 手牌, 上家（空为自己先出）, 选中的下标, 整手牌（空为没有合适的，选择不变）
				{ "4 4 7 7 7 J J", "6 6", "2", "7 7" },
				{ "7 7 7 9 K", "4 4 4 3", "4", "7 7 7 K" },
				{ "5 6 7 8 9 T J", "3 4 5 6 7", "6", "7 8 9 T J" },
				{ "5 5 5 5 8", "6", "0", "5 5 5 5" },
				{ "3 5 9 K", "A", "3", "" },
				{ "3 3 3 3 4 5 6 7 8 9", "", "0 4 9", "3 4 5 6 7 8 9" },
				{ "3 4 5 6 7 9", "", "5", "9" },
				{ "5 5 5 6 8 9", "", "0 4", "5 5 5 8" } };
		for (String[] c : cases)
		{
			Vector<LordCard> my = hand(c[0]), last = hand(c[1]);
			Vector<LordCard> selected = new Vector<LordCard>();
			for (String i : c[2].split(" "))
			{
				// Indexes are positions in the hand as hand() built it; in "4 4 7 7 7 J J", index
				// 2 is the first 7.
				LordCard card = my.elementAt(Integer.parseInt(i));
				card.selected = true;
				selected.addElement(card);
			}
			// When no whole play is expected, the selection must stay as it was, so the expected
			// text is the current selection.
			String want = c[3].length() == 0 ? selectedText(my) : c[3];
			SearchHint sh = new SearchHint();
			// FindFitPokers must return true exactly for the cases that name a whole play.
			assertEquals(c[0] + " ; " + c[2], c[3].length() > 0, sh.FindFitPokers(my, my.size(), last, last.size()));
			if (c[3].length() > 0)
				assertEquals(c[0] + " ; " + c[2], want, text(sh.GetSelectHint()));
			// An empty previous play uses the leading-play variant.
			if (last.isEmpty())
				SearchHint.FirstOutSelectAI(selected, my, my.size());
			else
				SearchHint.SelectAI(selected, my, my.size(), last, last.size());
			assertEquals(c[0] + " ; " + c[2], want, selectedText(my));
			// The selected vector must end up holding exactly the cards of the play, all flagged.
			assertEquals(want.split(" ").length, selected.size());
			for (LordCard card : selected)
				assertTrue(card.selected);
		}
	}
}
