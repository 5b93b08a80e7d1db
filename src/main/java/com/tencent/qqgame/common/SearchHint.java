/*
 * Finds the plays in a hand that beat the previous play, and completes a partial selection into a
 * legal play. Hand groups the cards by value in ascending order. collect slides a window of n
 * adjacent values over it to form the main groups, pickWings adds the attached cards, and a
 * candidate is kept only if CLogic.Compare accepts it against the last play. search runs collect
 * for the last play's type, then for bombs, then for the rocket, and fit returns either the
 * selection itself or the first candidate that contains it. Instance methods keep the hint list
 * with a wrapping cursor, while the static helpers mark the completing cards as selected in place.
 */
package com.tencent.qqgame.common;

import com.tencent.qqgame.lord.logic.CLogic;

import java.util.Vector;

/**
 * 出牌提示：列出手牌中能压过上家的牌，并把玩家选中的牌补成一手完整的牌。
 * 牌型、大小和能否压过都由CLogic.Compare判定，这里只负责从手牌中组出候选牌。
 */
public class SearchHint
{
	// 本轮是否已经搜索过提示
	public static boolean haveSearched = false;

	/**
	 * 以CLogic的牌型常量为下标：{主牌每组张数, 带牌每组张数, 每组主牌带几组, 主牌能否连成多组}。
	 * 火箭按两张相邻的单牌来组（两王排在牌值的最后），由Compare认定。
	 */
	private static final int[][] SHAPE = {
			{ 0, 0, 0, 0 }, { 1, 0, 0, 0 }, { 2, 0, 0, 0 }, { 3, 0, 0, 0 }, { 3, 1, 1, 0 },
			{ 3, 2, 1, 0 }, { 1, 0, 0, 1 }, { 2, 0, 0, 1 }, { 3, 0, 0, 1 }, { 3, 2, 1, 1 },
			{ 3, 1, 1, 1 }, { 4, 1, 2, 0 }, { 4, 2, 2, 0 }, { 4, 0, 0, 0 }, { 1, 0, 0, 0 } };

	private Vector<DDZCards> m_Hints; // 提示列表

	private int m_Cursor; // 下一次提示的下标

	private DDZCards m_SelectHint; // 包含选中牌的整手牌

	public SearchHint()
	{
		m_Hints = new Vector<DDZCards>();
	}

	public static void init()
	{
		haveSearched = false;
	}

	public static void ClearFlags()
	{
		haveSearched = false;
	}

	/* == 搜索能压过last的所有牌，提示从第一手开始 == */

	public void SearchHint(Vector<LordCard> my, int nMy, Vector<LordCard> last, int nLast)
	{
		m_Hints.removeAllElements();
		m_Cursor = 0;
		// A null sel means there is no selection filter, and the empty selInfo gives pickWings'
		// first pass nothing to take.
		search(new Hand(my, nMy), toCards(last, nLast), null, new byte[16], m_Hints);
	}

	public int GetHintCount()
	{
		return m_Hints.size();
	}

	/* == 依次返回提示，到最后一个后从头再来 == */

	public DDZCards GetNextHint()
	{
		// Callers should check GetHintCount first, because with an empty list elementAt(0) throws.
		DDZCards hint = m_Hints.elementAt(m_Cursor);
		// Example: with 3 hints the cursor goes 0, 1, 2, then back to 0.
		m_Cursor = (m_Cursor + 1) % m_Hints.size();
		return hint;
	}

	/**
	 * 找出包含手牌中选中牌(selected为true)、并能压过last的整手牌；nLast为0时是自己先出。
	 */
	public boolean FindFitPokers(Vector<LordCard> my, int nMy, Vector<LordCard> last, int nLast)
	{
		// Selected cards are collected in hand order.
		DDZCards sel = new DDZCards();
		int i;
		for (i = 0; i < nMy; i++)
		{
			if (my.elementAt(i).selected)
				sel.AddCard(my.elementAt(i));
		}
		m_SelectHint = fit(my, nMy, sel, last, nLast);
		return m_SelectHint != null;
	}

	public DDZCards GetSelectHint()
	{
		return m_SelectHint;
	}

	/* == 自己先出：把选中的牌补成一手能出的牌 == */

	public static void FirstOutSelectAI(Vector<LordCard> selected, Vector<LordCard> my, int nMy)
	{
		complete(selected, my, nMy, fit(my, nMy, toDDZCards(selected), null, 0));
	}

	/* == 跟牌：把选中的牌补成一手能压过last的牌 == */

	public static void SelectAI(Vector<LordCard> selected, Vector<LordCard> my, int nMy, Vector<LordCard> last, int nLast)
	{
		complete(selected, my, nMy, fit(my, nMy, toDDZCards(selected), last, nLast));
	}

	/**
	 * 手牌按牌值分组，牌值按大小从小到大排（3 ... K A 2 小王 大王）。
	 */
	private static class Hand
	{
		/**
		 * Each slot is a raw Vector that holds the cards of that card value, from 0 to 15.
		 */
		Vector[] cards = new Vector[16]; // 下标为牌值

		int[] vals = new int[16]; // 手中有的牌值，从小到大

		int nVals;

		Hand(Vector<LordCard> my, int nMy)
		{
			Vector<LordCard> copy = new Vector<LordCard>();
			int i;
			for (i = 0; i < nMy; i++)
				copy.addElement(my.elementAt(i));
			for (i = 0; i < cards.length; i++)
				cards[i] = new Vector();
			// CardsSort从大到小排并清空copy，倒着取就是从小到大
			Vector sorted = CLogic.CardsSort(copy);
			for (i = sorted.size() - 1; i >= 0; i--)
			{
				LordCard card = (LordCard) sorted.elementAt(i);
				// Only the first card of each value is recorded in vals, so vals ends up ascending
				// with no duplicates.
				if (cards[card.value].isEmpty())
					vals[nVals++] = card.value;
				cards[card.value].addElement(card);
			}
		}

		int count(int value)
		{
			return cards[value].size();
		}

		DDZCards build(int[] take)
		{
			DDZCards cs = new DDZCards();
			int i, j;
			for (i = 0; i < nVals; i++)
			{
				// build takes the first take[v] cards of each value and walks vals in ascending
				// order, so the result runs from small to large.
				for (j = 0; j < take[vals[i]]; j++)
					cs.AddCard((LordCard) cards[vals[i]].elementAt(j));
			}
			return cs;
		}
	}

	/**
	 * 包含sel并能压过last的牌：sel自己能压过就是它，否则取第一手（跟牌按提示的顺序，先出按牌型、组数从小到大）。
	 */
	private static DDZCards fit(Vector<LordCard> my, int nMy, DDZCards sel, Vector<LordCard> last, int nLast)
	{
		Vector<Card> lastCards = toCards(last, nLast);
		// If Compare accepts the selection as it stands, it is returned unchanged and no search is
		// run.
		if (CLogic.Compare(lastCards, toCards(sel)))
			return sel;
		Hand hand = new Hand(my, nMy);
		byte[] selInfo = new byte[16];
		sel.GetTupleInfo(selInfo);
		Vector<DDZCards> found = new Vector<DDZCards>();
		if (nLast > 0)
		{
			search(hand, lastCards, sel, selInfo, found);
		}
		else
		{
			int type, n;
			// 火箭里的选中牌（一张王或两王）自己就能出，上面已判定过
			for (type = CLogic.ONE; type < CLogic.ROCKET; type++)
			{
				// Chain types try every length n from 1 up to the number of distinct values, and
				// other types try only n = 1. Because the first candidate found is kept, the
				// earliest type with the shortest and lowest play wins.
				for (n = 1; n <= (SHAPE[type][3] == 1 ? hand.nVals : 1); n++)
					collect(hand, type, n, lastCards, sel, selInfo, found);
			}
		}
		return found.isEmpty() ? null : found.elementAt(0);
	}

	/* == 同牌型按主牌从小到大，再炸弹，最后火箭 == */

	private static void search(Hand hand, Vector<Card> last, DDZCards sel, byte[] selInfo, Vector<DDZCards> out)
	{
		int type = CLogic.getCardType(last);
		if (type > CLogic.NOTHING && type < CLogic.BOMB)
		{
			// The number of main groups is the number of cards in last divided by the cards per
			// group. Example: SHAPE[9] is {3,2,1,1}, so 10 cards give 10 / (3 + 2*1) = 2 groups.
			int groups = last.size() / (SHAPE[type][0] + SHAPE[type][1] * SHAPE[type][2]);
			collect(hand, type, groups, last, sel, selInfo, out);
		}
		// Bombs and the rocket are always collected as well, and Compare decides which of them
		// beat last.
		collect(hand, CLogic.BOMB, 1, last, sel, selInfo, out);
		// Here n = 2 with one card per value takes two adjacent values.
		collect(hand, CLogic.ROCKET, 2, last, sel, selInfo, out);
	}

	/**
	 * 以每n个相邻牌值为主牌，配上带牌，留下Compare认可的（sel不为空时还要包含sel）。
	 */
	private static void collect(Hand hand, int type, int n, Vector<Card> last, DDZCards sel, byte[] selInfo, Vector<DDZCards> out)
	{
		int i, j;
		// Each i starts a window of n positions that are next to each other in vals. Whether those
		// values form a valid chain is left to Compare.
		for (i = 0; i + n <= hand.nVals; i++)
		{
			int[] take = new int[16];
			boolean[] main = new boolean[16];
			// The loop stops early at a value with too few cards. That leaves j < i + n, and the
			// window is skipped.
			for (j = i; j < i + n && hand.count(hand.vals[j]) >= SHAPE[type][0]; j++)
			{
				take[hand.vals[j]] = SHAPE[type][0];
				main[hand.vals[j]] = true;
			}
			// The number of wing units needed is the per-group count times n. Example: SHAPE[12]
			// is {4,2,2,0}, so with n = 1 it needs 2 pairs.
			if (j < i + n || !pickWings(hand, main, take, SHAPE[type][1], SHAPE[type][2] * n, selInfo))
				continue;
			DDZCards cs = hand.build(take);
			// When there is a selection, the candidate must contain every selected card. Without
			// one, any candidate that Compare accepts is kept.
			if ((sel == null || cs.Contain(sel)) && CLogic.Compare(last, toCards(cs)))
				out.addElement(cs);
		}
	}

	/**
	 * 带牌：先用选中的牌，再从小到大取；单牌先每个牌值取一张，对子取不同的牌值。
	 */
	private static boolean pickWings(Hand hand, boolean[] main, int[] take, int size, int wings, byte[] selInfo)
	{
		int pass, i;
		// Pass 0 takes each value up to its selected count. For singles, passes 1 to 4 allow up to
		// pass cards per value, so every value gives one card before any value gives two. For
		// pairs, the later passes use only values that have nothing taken yet. Main values are
		// never used as wings. Example: two single wings, with values 5 (one card) and 7: pass 1
		// takes one 5 and one 7.
		for (pass = 0; pass <= 4 && wings > 0; pass++)
		{
			for (i = 0; i < hand.nVals && wings > 0; i++)
			{
				int v = hand.vals[i];
				while (wings > 0 && !main[v] && hand.count(v) - take[v] >= size
						&& (pass == 0 ? take[v] < selInfo[v] : size == 1 ? take[v] < pass : take[v] == 0))
				{
					take[v] += size;
					wings--;
				}
			}
		}
		// This is false when the hand lacks enough non-main cards, and collect then drops the
		// window.
		return wings == 0;
	}

	/* == 把play中还没选的牌从手牌里选上 == */

	private static void complete(Vector<LordCard> selected, Vector<LordCard> my, int nMy, DDZCards play)
	{
		if (play == null)
			return;
		// need starts as the play's count for each value, minus the counts already selected. Any
		// value still above zero is a card that must still be selected.
		byte[] need = new byte[16];
		play.GetTupleInfo(need);
		int i;
		for (i = 0; i < selected.size(); i++)
			need[selected.elementAt(i).value]--;
		for (i = 0; i < nMy; i++)
		{
			LordCard card = my.elementAt(i);
			// Marks the first unselected cards of each needed value, in hand order, and adds them
			// to selected too, so the caller's vector and the selected flags stay in step.
			if (!card.selected && need[card.value] > 0)
			{
				card.selected = true;
				selected.addElement(card);
				need[card.value]--;
			}
		}
	}

	private static DDZCards toDDZCards(Vector<LordCard> list)
	{
		DDZCards cs = new DDZCards();
		int i;
		for (i = 0; i < list.size(); i++)
			cs.AddCard(list.elementAt(i));
		return cs;
	}

	/* == CLogic的判定用Card，按牌号新建，不动原来的牌 == */

	private static Vector<Card> toCards(Vector<LordCard> list, int n)
	{
		Vector<Card> cards = new Vector<Card>();
		int i;
		for (i = 0; i < n; i++)
			cards.addElement(new Card(list.elementAt(i).number));
		return cards;
	}

	private static Vector<Card> toCards(DDZCards cs)
	{
		Vector<Card> cards = new Vector<Card>();
		int i;
		for (i = 0; i < cs.getCurrentLength(); i++)
			cards.addElement(new Card((byte) cs.getNumberByIndex(i)));
		return cards;
	}
}
