/*
 * Implements the rules of a landlord card game: it classifies a played set of cards, compares two
 * plays, and builds play hints for the local hand. Card values are 1 for the ace, 2, 3 to 13, and
 * 14 and 15 for the jokers; LeadCardsValueCompare ranks 3 to K below the ace, the ace below 2, and
 * 2 below the jokers. getCardType and getLeadCardValue pass results through the static tables
 * h_cardType, max_type and max_type_num, so a caller must read a lead value before it classifies
 * another list. Hints come either from the SearchHint helper or from SystemGetOutCard, which
 * records candidate hand indexes in cardIndexVector; later updateOutCard calls step through those
 * candidates with cursors. All state is static and shared by every call.
 */
package com.tencent.qqgame.lord.logic;

import com.tencent.qqgame.common.Card;
import com.tencent.qqgame.common.DDZCards;
import com.tencent.qqgame.common.LordCard;
import com.tencent.qqgame.common.SearchHint;
import com.tencent.qqgame.hall.common.Tools;

import java.util.Hashtable;
import java.util.Vector;

/**
 * All members are static, and LordCard objects are cached per card number, so the selected flag on
 * a card is shared by every vector that holds that card.
 */
public class CLogic {
	/**
	 * Shared hint searcher used by the hint methods; SearchHints runs its search and the other
	 * methods read its results.
	 */
	static SearchHint m_SearchHint = new SearchHint();
	/**
	 * Maps each card value to how many times it occurs in the last list passed to staple_CardList.
	 */
	private static Hashtable<Integer, Integer> h_cardType = new Hashtable<Integer, Integer>();
	/**
	 * Maps each card value to the position of its first occurrence in that same list.
	 */
	private static Hashtable<Integer, Integer> h_cardIndex = new Hashtable<Integer, Integer>();
	// 牌型
	public static final int NOTHING = 0; 		// 无出
	/**
	 * SystemGetOutCard derives group sizes from these numbers, e.g. THREE_TWO - 3 = 2, FOUR_ONE -
	 * 10 = 1 and TWO_TURN - 5 = 2, so the values must stay as they are.
	 */
	public static final int ONE = 1; 		// 单张
	public static final int TWO = 2; 		// 一对
	public static final int THREE = 3; 		// 三张
	public static final int THREE_ONE = 4; 	// 三带一
	public static final int THREE_TWO = 5; 	// 三带二
	public static final int ONE_TURN = 6; 	// 顺子
	public static final int TWO_TURN = 7; 	// 连对
	public static final int THREE_TURN = 8; // 三顺
	/**
	 * A run of consecutive triples with one pair per triple, e.g. 333 444 55 66.
	 */
	public static final int MULTI_THREE_TWO = 9;
	/**
	 * A run of consecutive triples with one single per triple, e.g. 333 444 5 9.
	 */
	public static final int MULTI_THREE_ONE = 10;
	public static final int FOUR_ONE = 11; 	// 四个带两个单牌
	public static final int FOUR_TWO = 12; 	// 四个带两个对牌
	public static final int BOMB = 13;	 	// 炸弹
	public static final int ROCKET = 14; 	// 火箭
	public static final int NOCARD = 99; 	// 空牌
	
	// 电脑托管提示相关数据
	public static boolean isFirstSelect; // 是否为第一次提示
	/**
	 * Largest copy count found by the last getCardType call, e.g. 3 for 555 8.
	 */
	public static int max_type = 0;
	public static int currentMaxCardType = 0;
	/**
	 * Number of values that hold the requested copy count, written by getLeadCardValue;
	 * getCardType reads it to check the length of plane plays.
	 */
	private static int max_type_num = 0;
	public static int maxCardTypeOpponent = 0;
	/**
	 * Lead value of the play to beat, compared with hand values in SystemGetOutCard and in the
	 * bomb check of updateOutCard.
	 */
	public static int maxValueOpponent = 0;
	/**
	 * Card count of the play to beat; dividing it by the group size gives the run length of
	 * straights and planes.
	 */
	public static int sizeCardOpponent = 0;
	/**
	 * Type code of the play to beat; it selects the branch in SystemGetOutCard and the special
	 * cases in updateOutCard.
	 */
	public static int typeOpponent = 0;
	/**
	 * Phase of updateOutCard: 0 for same-type candidates, 1 for bombs, 2 for the rocket, and -1
	 * right after a rocket was shown.
	 */
	public static int outCardType = 0; // 要出的牌的类型
	/**
	 * 手牌List按照张数存储的的下标
	 */
	public static Vector[] cardIndexVector; 
	/**
	 * 将要选择的是该List中的第几个
	 */
	public static int[] cardListIndex; 
	/**
	 * 将要出几手牌
	 */
	public static int[] cardListLen; 
	/**
	 * Hand indexes of the small (14) and big (15) joker, -1 when absent; a rocket is offered only
	 * when both are set.
	 */
	static byte[] rocketIndex;
	/**
	 * Set once a bomb has been offered since the last reset, which lets updateOutCard move on to
	 * the rocket phase instead of stopping.
	 */
	static boolean isHaveBomb = false;
	/**
	 * 手牌中各牌值
	 */
	static byte[] cardValue;
	/**
	 * 相同牌值牌的张数，如3张A，2张4，则对应为【3，2】
	 */
	static byte[] cardNum;
	/**
	 * 同一牌值在cardList中的下标
	 */
	static byte[] cardIndex;
	/**
	 * 为true时在staple_CardList中更新cardValue, cardNum, cardIndex
	 */
	public static boolean isAutoCard = false;
	/**
	 * getLordCard only appends to this cache and never removes from it, so each card number keeps
	 * one object for the life of the class.
	 */
	private static final Vector<LordCard> allLordCards = new Vector<LordCard>(); // 所有底层牌对象(包括自己的)
	private static final Vector<LordCard> selectedLordCards = new Vector<LordCard>();// 我已选的牌
	private static final Vector<LordCard> myLordCards = new Vector<LordCard>(); // 我的手牌
	private static final Vector<LordCard> lastPlayerOutLordCards = new Vector<LordCard>(); // 上一个打牌的人打出的牌

	/** 美术对象转成底层对象 */
	private static void Cards2LordCards(Vector<Card> list,
			Vector<LordCard> llc) {
		// Clears llc first, then appends the cached object for each card number with its selection
		// cleared.
		llc.removeAllElements();
		int cardLen = list.size();
		for (int i = 0; i < cardLen; i++) {
			LordCard card = getLordCard(list.elementAt(i).number);
			card.selected = false; // 全部没选中
			llc.add(card);
		}
	}

	/** 张数为type的牌值是否连续 */
	private static boolean CardsJudge(Hashtable<Integer, Integer> item_ht, int type) {
		// Collects the values whose count equals type exactly, storing the ace as 14. It then
		// walks down from the highest value, and each of the next type_count - 1 values must be
		// present. Example: pairs of Q, K and A give {12, 13, 14} with max 14; 13 and 12 are both
		// found, so the result is true. Fewer than two such values gives false, and jokers are
		// never examined.
		int array[] = new int[15];
		Integer type_key = new Integer(1);
		Integer i_type_count;
		int type_count = 0;
		int max = 0;

		for (int i = 1; i < 14; i++) {
			type_key = new Integer(i);
			i_type_count = item_ht.get(type_key);
			if (i_type_count != null) {
				if (i_type_count.intValue() == type) {
					if (type_key.intValue() == 2) {// 有2，不能连
						return false;
					}
					if (1 == i) {
						array[type_count] = 14;
						max = 14;
					} else {
						array[type_count] = i;
					}

					type_count++;
					if (i > max) {
						max = i;
					}
				}
			}
		}

		boolean result = false;

		for (int i = type_count; i > 1; i--) {
			result = false;
			max--;
			for (int k = 0; k < type_count; k++) {
				if (array[k] == max) {
					result = true;
				}
			}
			if (result == false) {
				break;
			}
		}
		return result;
	}

	/** 牌由大到小排序 */
	public static Vector CardsSort(Vector cardsList) {
		// An empty vector is returned as is. Otherwise cards are moved out of cardsList into a new
		// vector ordered big joker, small joker, 2, A, then K down to 3, so the caller's vector
		// loses every card that was moved.
		if (cardsList.size() <= 0) {
			return cardsList;
		}
		Vector sortCard = new Vector(cardsList.size());
		// 第一级排序(大小王)
		for (int j = 15; j >= 14; j--) {
			for (int i = 0; i < cardsList.size(); i++) {
				LordCard tempCard = (LordCard) (cardsList.elementAt(i));
				if (tempCard.value == j) {
					sortCard.addElement(tempCard);
					cardsList.removeElementAt(i);
					i--;
				}
			}
		}
		// 第二级排序(A 和 2)
		for (int j = 2; j >= 1; j--) {
			for (int i = 0; i < cardsList.size(); i++) {
				LordCard tempCard = (LordCard) (cardsList.elementAt(i));
				if (tempCard.value == j) {
					// sortColor counts the same-value cards at the tail that have a higher color;
					// inserting before them keeps each value's run in ascending color order.
					int index = sortColor(tempCard, sortCard);
					sortCard.insertElementAt(tempCard, sortCard.size() - index);
					cardsList.removeElementAt(i);
					i--;
				}
			}
		}
		// 第三级排序(普通牌3-K)
		for (int j = 13; j >= 3; j--) {
			for (int i = 0; i < cardsList.size(); i++) {
				LordCard tempCard = (LordCard) (cardsList.elementAt(i));
				if (tempCard.value == j) {
					int index = sortColor(tempCard, sortCard);
					sortCard.insertElementAt(tempCard, sortCard.size() - index);
					cardsList.removeElementAt(i);
					i--;
				}
			}
		}
		return sortCard;
	}
	
	/* 比较两个列表对应的牌的能否大过对方*/
	public static boolean Compare(Vector<Card> compareList, Vector<Card> toCompareList) {
		// Returns true when toCompareList beats compareList. toCompareList is classified first and
		// its lead value is read at once, because getCardType on compareList overwrites the shared
		// tables that getLeadCardValue reads.
		boolean isSuccess = false;
		if (toCompareList == null || toCompareList.size() == 0) {
			return false;
		}
		int maxTypeRef = CLogic.getCardType(toCompareList);
		int refMaxValue = CLogic.getLeadCardValue(CLogic.max_type);

		// With nothing to beat, any recognised play wins; NOTHING and NOCARD do not.
		if (compareList == null || compareList.size() == 0) {
			if (maxTypeRef == NOTHING || maxTypeRef == NOCARD) {
				isSuccess = false;
			} else {
				isSuccess = true;
			}
		} else {
			int maxType = CLogic.getCardType(compareList);
			int curMaxValue = CLogic.getLeadCardValue(max_type);
			if (maxType == ROCKET) {// 别人打的是王炸
				isSuccess = false;
			} else if (maxTypeRef == ROCKET) { // 自己打王炸了
				isSuccess = true;
			} else {
				if (maxType == maxTypeRef) {
					// Plays of the same type still need the same length, e.g. a 5-card straight
					// cannot beat a 6-card straight.
					if (compareList.size() != toCompareList.size()) {
						return false;
					}
					if (!LeadCardsValueCompare(curMaxValue, refMaxValue)) {
						isSuccess = false; // 比不过人家
					} else {
						isSuccess = true;
					}
				} else if (maxTypeRef == BOMB) { // 自己打炸弹
					isSuccess = true;
				} else {
					isSuccess = false; // 牌型不同
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * Selects the next hint from the search in the hand view. It rebuilds the three card vectors
	 * from the hand, the current selection and the cards on the table, then runs SearchHints
	 * without refreshing. It then replaces gridArrayList with the hint's UI cards and focuses the
	 * first one. With nothing on the table, or after a failed search, it only clears the
	 * selection.
	 */
	public static void GetNextHint(LordLogic lordLogic, Vector<Card> gridArrayList, Vector<Card> perGridArrayList, Vector<Card> grounCardList)
	{
		myLordCards.removeAllElements();
		int len = perGridArrayList.size();
		for (int i = 0; i < len; i++) {
			LordCard card = getLordCard(perGridArrayList.elementAt(i).number);
			card.selected = false;
			myLordCards.add(card);
		}

		selectedLordCards.removeAllElements();
		len = gridArrayList.size();
		for (int i = 0; i < len; i++) {
			LordCard card = getLordCard(gridArrayList.elementAt(i).number);
			// These are the same cached objects as in myLordCards, so this also marks those hand
			// cards; the loop after the search clears them again.
			card.selected = true;
			selectedLordCards.add(card);
		}

		lastPlayerOutLordCards.removeAllElements();
		if (grounCardList != null) {
			int lastLen = grounCardList.size();
			for (int i = 0; i < lastLen; i++) {
				lastPlayerOutLordCards.add(getLordCard(grounCardList.elementAt(i).number));
			}
		}
		
		boolean ret = SearchHints(false, null, null);
		if (!ret) {
			for (byte a = 0; a < gridArrayList.size(); a++) {
				gridArrayList.elementAt(a).isSelected = false;
			}
			gridArrayList.removeAllElements();
			return;
		}
		selectedLordCards.removeAllElements();
		// Clears the flags set through the shared objects, so that only the hint's cards end up
		// selected.
		for(int i = 0; i < myLordCards.size(); i++)
		{
			myLordCards.elementAt(i).selected = false;
		}
		if (m_SearchHint.GetHintCount() != 0) {
			DDZCards tempCards = m_SearchHint.GetNextHint();
			int selectedCount = 0; // 已选中的张数
			System.out.println("tempCards.getCurrentLength()="+tempCards.getCurrentLength());
			// For each hint value, marks the first hand card of that value that is not yet
			// selected, so two hint values of 7 pick two different 7s.
			for(int i = 0; i < tempCards.getCurrentLength(); i++)
			{
				for(int j = 0; j < myLordCards.size(); j++)
				{
					if(tempCards.getValueByIndex(i)==myLordCards.elementAt(j).value)
					{
						if(!myLordCards.elementAt(j).selected)
						{
							myLordCards.elementAt(j).selected = true;
							selectedCount++;
							break;
						}
					}
				}
			}

			// 在所有的选择中寻找第一个开始的选择
			int curIndex = 0;
			for (int i = 0; i < myLordCards.size(); i++) {
				if (myLordCards.elementAt(i).selected) {
					curIndex = i;
					break;
				}
			}
			// Rebuilds the selection in hand order from the flags just set.
			selectedLordCards.removeAllElements();
			for (int i = 0; i < myLordCards.size(); i++) {
				LordCard card = myLordCards.elementAt(i);
				if (card.selected) {
					selectedLordCards.addElement(card);
				}
			}
			
			// 已选的全部去掉
			len = gridArrayList.size();
			for (int i = 0; i < len; i++) {
				gridArrayList.elementAt(i).isSelected = false;
			}
			gridArrayList.removeAllElements();
			
			// 添加底层已给出的选择牌
			int k = 0;
			len = selectedLordCards.size();
			for (int i = 0; i < len; i++) {
				if (selectedLordCards.elementAt(i).selected) {
					Card tempCard = lordLogic
							.getCard(selectedLordCards.elementAt(i).number);
					tempCard.isSelected = true;
					// Focus goes to the first hint card's position in perGridArrayList, and the
					// other cards lose focus.
					if (k == 0) { // 第一张牌设置焦点
						lordLogic.setMyCardsFocused((byte) perGridArrayList
								.indexOf(tempCard));
					} else {
						tempCard.isFocused = false;
					}
					gridArrayList.add(tempCard);
					k++;
				}
			}
		}
	}
	

	/**
	 * Returns true when B ranks above A. Values 3 to 13 are shifted down by 100, so they rank
	 * below 1 (ace), 2 and the jokers. Example: A = 13 (king) and B = 1 (ace) compare as -87
	 * against 1, giving true; A = 1 and B = 13 give false.
	 */
	private static boolean LeadCardsValueCompare(int A, int B) { // B 大于 A 时返回 true
		if (B > 2 && B < 14)
			B -= 100;
		if (A > 2 && A < 14)
			A -= 100;
		return (B > A);
	}

	/**
	 * With isRefresh set, it first rebuilds the hand and table vectors from the given lists;
	 * otherwise it uses what the caller already put there. It returns false when the table is
	 * empty (the player leads) or when the search throws, and true otherwise. The search itself
	 * runs only while SearchHint.haveSearched is false, so later calls reuse the earlier result
	 * while the flag stays set.
	 */
	static boolean SearchHints(boolean isRefresh, Vector<Card> myList, Vector<Card> groundList) {
		if (isRefresh) {
			myLordCards.removeAllElements();
			if(myList != null) {
				int len = myList.size();
				for (int i = 0; i < len; i++) {
					LordCard card = getLordCard(myList.elementAt(i).number);
					card.selected = false;
					myLordCards.add(card);
				}
			}
			
			lastPlayerOutLordCards.removeAllElements();

			if (groundList != null && groundList != null) {
				int lastLen = groundList.size();
				for (int i = 0; i < lastLen; i++) {
					lastPlayerOutLordCards.add(getLordCard(groundList.elementAt(i).number));
				}
			}
		}

		try {
			if (lastPlayerOutLordCards.size() == 0) {// 轮到自己打牌了
				System.out.println("SearchHints轮到自己打牌");
				return false;
			}
			if (!SearchHint.haveSearched) {
				int lastOptSize = lastPlayerOutLordCards.size();
				m_SearchHint.SearchHint(myLordCards, myLordCards.size(),
						lastPlayerOutLordCards, lastOptSize);
				SearchHint.haveSearched = true;
				System.out.println("SearchHints本轮已经搜索");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Turns the player's current selection into a suggested selection. It builds the hand,
	 * selection and table vectors, and lets SearchHint adjust the selection for leading or
	 * following. If FindFitPokers succeeds, it marks the cards of GetSelectHint, preferring cards
	 * the player had already selected, and finally appends any newly selected UI cards to
	 * gridArrayList. It returns at once if the selection or the hand is empty.
	 */
	public static void SelectPokerAI(LordLogic lordLogic, Vector<Card> gridArrayList, Vector<Card> perGridArrayList, Vector<Card> grounCardList) 
	{
		myLordCards.removeAllElements();
		selectedLordCards.removeAllElements();
		lastPlayerOutLordCards.removeAllElements();
		if (gridArrayList == null || gridArrayList.size() <= 0
				|| perGridArrayList == null || perGridArrayList.size() <= 0) {
			return;
		}

		int len = perGridArrayList.size();
		for (int i = 0; i < len; i++) {
			LordCard card = getLordCard(perGridArrayList.elementAt(i).number);
			card.selected = false;
			myLordCards.add(card);
		}

		len = gridArrayList.size();
		for (int i = 0; i < len; i++) {
			LordCard card = getLordCard(gridArrayList.elementAt(i).number);
			// These are shared cached objects, so this marks the same cards in myLordCards as
			// selected.
			card.selected = true;
			selectedLordCards.add(card);
		}

		if (grounCardList != null) {
			int lastLen = grounCardList.size();
			for (int i = 0; i < lastLen; i++) {
				lastPlayerOutLordCards.add(getLordCard(grounCardList.elementAt(i).number));
			}
		}
		if (lastPlayerOutLordCards.size() == 0) {
			SearchHint.FirstOutSelectAI(selectedLordCards, myLordCards, myLordCards.size());
		} else {
			SearchHint.SelectAI(selectedLordCards, myLordCards, myLordCards.size(), lastPlayerOutLordCards, lastPlayerOutLordCards.size());
		}
		if (m_SearchHint.FindFitPokers(myLordCards, myLordCards.size(),	lastPlayerOutLordCards, lastPlayerOutLordCards.size())) {
			// Clears the marks so that the hint below decides which cards stay selected.
			len = selectedLordCards.size();
			for (int i = 0; i < len; i++) {
				selectedLordCards.elementAt(i).selected = false;
			}

			DDZCards tempCards = m_SearchHint.GetSelectHint();
			int curCardNum = tempCards.getCurrentLength();
			for (int i = 0; i < curCardNum; i++) {
				int curIndex = 0;
				boolean flag = false; // 标志位
				// Tries the player's selected cards first, so a hint value of 9 keeps the 9 the
				// player picked.
				for (int j = 0; j < len; j++) {
					if (tempCards.getValueByIndex(i) == selectedLordCards.elementAt(j).value) {
						if (!selectedLordCards.elementAt(j).selected) {
							selectedLordCards.elementAt(j).selected = true;
							flag = true;
							curIndex = j;
							break;
						}
					}
				}
				for (int j = 0; j < myLordCards.size(); j++) {
					// Because cards are cached per number, the hand entry with the same number is
					// the same object. Otherwise the first unselected hand card of that value is
					// taken.
					if (flag) {
						if (myLordCards.elementAt(j).number == selectedLordCards.elementAt(curIndex).number) {
							myLordCards.elementAt(j).selected = true;
						}
					} else {
						if (tempCards.getValueByIndex(i) == myLordCards.elementAt(j).value) {
							if (!myLordCards.elementAt(j).selected) {
								myLordCards.elementAt(j).selected = true;
								break;
							}
						}
					}
				}
			}

			System.out.println("LordLayout.selectCard.size()="+ selectedLordCards.size());
			for (int i = 0; i < selectedLordCards.size(); i++) {
				System.out.println("number=" + selectedLordCards.elementAt(i).value);
			}

			// Rebuilds the selection from the hand flags, in hand order.
			selectedLordCards.removeAllElements();
			for (int i = 0; i < myLordCards.size(); i++) {
				LordCard card = myLordCards.elementAt(i);
				if (card.selected) {
					selectedLordCards.addElement(card);
				}
			}
		}

		Tools.debug("selectedCards size: " + gridArrayList.size());
		int k = 0;
		len = selectedLordCards.size();
		// Cards already in gridArrayList stay there and are not added again; only missing selected
		// cards are appended and marked.
		for (int i = 0; i < len; i++) {
			if (selectedLordCards.elementAt(i).selected) {
				k++;
				Card tempCard = lordLogic.getCard(selectedLordCards.elementAt(i).number);
				if (gridArrayList.contains(tempCard)) {
					continue;
				}
				tempCard.isSelected = true;
				gridArrayList.add(tempCard);
			}
		}
	}

	/**
	 * 系统提示要打出的牌
	 * 
	 * @param referList
	 */
	public static void SystemGetOutCard(Vector<Card> referList) {

		// Fills cardIndexVector with hand indexes that can answer the opponent's play; group n - 1
		// holds the first-occurrence index of each value with at least n copies. It reads
		// cardValue, cardNum and cardIndex, which staple_CardList writes only while isAutoCard is
		// set, along with the opponent fields. cardListLen gets the number of group entries that
		// one play uses. A break inside a case only leaves the switch, so the bomb and rocket scan
		// below still runs.
		resetOutCardIndex();
		outCardType = 0;
		// 根据人家要出的牌以及我手里面的牌来提示要出的牌
		switch (typeOpponent) {
		case ONE:
		case TWO:
		case THREE: {
			// Example: the opponent plays a single 10. Hand values J (2 copies) and A (1 copy)
			// both beat it, since the ace ranks above K, so both indexes go into group 0.
			for (int i = 0; i < cardValue.length; i++) {
				if (cardNum[i] >= typeOpponent) {
					if (LeadCardsValueCompare(maxValueOpponent, cardValue[i])) {
						cardIndexVector[typeOpponent - 1].addElement(new Integer(
								cardIndex[i]));
					}
				}
			}
		}
			break;
		case THREE_ONE:
		case THREE_TWO:
		case FOUR_ONE:
		case FOUR_TWO: {
			int kind;
			int doCardIndex;
			// For three-with plays the kicker size is 1 or 2 and the main group is triples. For
			// four-with plays there are two kickers of 1 or 2 cards and the main group is quads.
			if (typeOpponent < FOUR_ONE) {
				doCardIndex = 3;
				kind = typeOpponent - 3;
				if (typeOpponent == THREE_ONE) {
					// referList must hold enough cards for the whole play, e.g. 4 for three with
					// one.
					if (referList.size() < 4) {
						break;
					}
				} else {
					if (referList.size() < 5) {
						break;
					}
					// Three with a pair needs two values with at least 2 copies: the triple and a
					// different pair.
					int dui = 0;
					for (int i = 0; i < cardValue.length; i++) {
						if (cardNum[i] >= 2) {
							dui++;
						}
					}
					if (dui < 2) {
						break;
					}
				}
			} else {
				kind = typeOpponent - 10;
				if (typeOpponent == FOUR_ONE) {
					if (referList.size() < 6) {
						break;
					}
					cardListLen[0] = 2;
					doCardIndex = 4;
				} else {
					if (referList.size() < 8) {
						break;
					}
					int dui = 0;
					for (int i = 0; i < cardValue.length; i++) {
						if (cardNum[i] >= 2) {
							dui++;
						}
					}
					// Four with two pairs needs three such values: the quad and two pairs.
					if (dui < 3) {
						break;
					}
					cardListLen[1] = 2;
					doCardIndex = 4;
				}
			}
			for (int i = 0; i < cardValue.length; i++) {
				if (cardNum[i] >= doCardIndex) {
					if (LeadCardsValueCompare(maxValueOpponent, cardValue[i])) {
						cardIndexVector[doCardIndex - 1]
								.addElement(new Integer(cardIndex[i]));
					}
				}
			}
			// Kickers are listed only when some main group beats the opponent. They include the
			// main group's own value, which updateOutCard skips.
			if (cardIndexVector[doCardIndex - 1].size() > 0) {
				for (int i = 0; i < cardValue.length; i++) {
					if (cardNum[i] >= kind) {
						cardIndexVector[kind - 1]
								.addElement(new Integer(cardIndex[i]));
					}
				}
			}
		}
			break;
		case ONE_TURN:
		case TWO_TURN:
		case THREE_TURN:
		case MULTI_THREE_ONE:
		case MULTI_THREE_TWO: {
			int kind;
			if (typeOpponent >= MULTI_THREE_TWO) {
				// Run length in triples: an 8-card plane with singles gives 8 / 4 = 2, and a
				// 10-card plane with pairs gives 10 / 5 = 2.
				cardListLen[2] = sizeCardOpponent / (typeOpponent == MULTI_THREE_ONE ? 4 : 5);
				if (typeOpponent == MULTI_THREE_ONE) {
					kind = 3;
					if (referList.size() < sizeCardOpponent) {
						break;
					}
				} else {
					kind = 3;
					if (referList.size() < sizeCardOpponent) {
						break;
					}
					int dui = 0;
					for (int i = 0; i < cardValue.length; i++) {
						if (cardNum[i] >= 2) {
							dui++;
						}
					}
					// The values with 2 or more copies include the triples themselves, so a
					// two-triple plane with pairs needs four such values.
					if (dui < 2 * cardListLen[2]) {
						break;
					}
				}
			} else {
				kind = typeOpponent - 5;
				// Run length in ranks, e.g. a 6-card pair run gives 6 / 2 = 3.
				cardListLen[kind - 1] = sizeCardOpponent / kind;
			}
			if (cardValue.length >= cardListLen[kind - 1]) {
				Vector tmpCardList = new Vector();
				for (int i = 0; i < cardValue.length; i++) {
					// A 2 or a joker cannot be part of a run; the temporary LordCards only carry a
					// value and a hand index.
					if (cardNum[i] >= kind && cardValue[i] != 2 && cardValue[i] < 14) {
						LordCard tempCard = new LordCard(cardValue[i]);
						tempCard.value = cardValue[i];
						tempCard.index = cardIndex[i];
						tmpCardList.addElement(tempCard);
					}
				}
				// CardsSort returns the cards strongest first, so the reversal below leaves the
				// list weakest first.
				Vector tmpCardListSort = CardsSort(tmpCardList);
				tmpCardList.removeAllElements();
				for (int i = tmpCardListSort.size() - 1; i >= 0; i--) {
					tmpCardList.addElement(tmpCardListSort.elementAt(i));
				}
				if (tmpCardList.size() >= cardListLen[kind - 1]) {
					for (int i = 0; i < tmpCardList.size(); i++) {
						LordCard tempCard1 = (LordCard) (tmpCardList.elementAt(i));
						if (LeadCardsValueCompare(maxValueOpponent, tempCard1.value)) {
							// A window of cardListLen cards ending at i is built from i downward,
							// so isTurn sees it strongest first.
							if ((i - cardListLen[kind - 1] + 1) >= 0) {
								Vector tmpCardList1 = new Vector();
								for (int j = i; j > i - cardListLen[kind - 1]; j--) {
									tmpCardList1.addElement((LordCard) (tmpCardList
											.elementAt(j)));
								}
								if (isTurn(tmpCardList1)) {
									// Indexes are added weakest first and duplicates are skipped.
									// Example: the opponent plays 3 to 7 and the hand holds 4 to
									// 9. The window ending at 8 adds 4 to 8, and the window ending
									// at 9 adds only 9, so the entries give the plays 4-8 and 5-9.
									for (int k = tmpCardList1.size() - 1; k >= 0; k--) {
										tempCard1 = (LordCard) (tmpCardList1
												.elementAt(k));
										boolean flag = true;
										for (int j = 0; j < cardIndexVector[kind - 1].size(); j++) {
											if (((Integer) cardIndexVector[kind - 1]
													.elementAt(j)).intValue() == tempCard1.index) {
												flag = false;
											}
										}
										if (flag) {
											cardIndexVector[kind - 1]
													.addElement(new Integer(tempCard1.index));
										}
									}
								}
							}
						}
					}
				}
			}

			if (typeOpponent >= MULTI_THREE_TWO) {
				int doCardIndex;
				if (typeOpponent == MULTI_THREE_ONE) {
					doCardIndex = 0;
					cardListLen[0] = cardListLen[2];
				} else {
					doCardIndex = 1;
					cardListLen[1] = cardListLen[2];
				}
				if (!(cardIndexVector[2].size() > 0)) {
					break;
				}
				// Wing candidates are the values not already used as a triple in the run that have
				// enough copies for a wing (1 or 2).
				for (int i = 0; i < cardValue.length; i++) {
					boolean flag = true;
					for (int j = 0; j < cardIndexVector[kind - 1].size(); j++) {
						if (((Integer) cardIndexVector[kind - 1].elementAt(j))
								.intValue() == cardIndex[i]) {
							flag = false;
						}
					}
					if (flag) {
						if (cardNum[i] >= doCardIndex + 1) {
							cardIndexVector[doCardIndex]
									.addElement(new Integer(cardIndex[i]));
						}
					}
				}
				// Too few other values to carry the wings: no plane is offered.
				if (cardIndexVector[doCardIndex].size() < cardListLen[doCardIndex]) {
					cardIndexVector[doCardIndex].removeAllElements();
					cardIndexVector[2].removeAllElements();
				}
			}
		}
			break;
		case NOTHING:
			break;
		case ROCKET:
			return;
		}
		// 炸弹和火箭
		for (int i = 0; i < cardValue.length; i++) {
			if (cardNum[i] >= 4) {
				boolean flag = true;
				for (int j = 0; j < cardIndexVector[3].size(); j++) {
					if (((Integer) cardIndexVector[3].elementAt(j)).intValue() == cardIndex[i]) {
						flag = false;
					}
				}
				if (flag) {
					cardIndexVector[3].addElement(new Integer(cardIndex[i]));
				}
			}
			// Each joker occurs once, so a count of 1 is enough to record its index.
			if (cardNum[i] == 1) {
				if (cardValue[i] == 14) {
					rocketIndex[0] = cardIndex[i];
				}
				if (cardValue[i] == 15) {
					rocketIndex[1] = cardIndex[i];
				}
			}
		}
	}
	/**
	 * @Description 判断玩家是否有大过上家出牌的牌；参数分别为玩家牌，参考牌
	 * @param selfCards
	 * @param compareCards
	 * @return false：没有能压过的牌  true：可能有能压过的牌
	 * 
	 */
	public static boolean checkHasBiggerCard(Vector<Card> selfCards,
			Vector<Card> compareCards){
		// Returns false only when the search ran and found no hint. Leading, or an exception
		// during the search, counts as possibly having a bigger card. If SearchHint.haveSearched
		// was already set, the count comes from the earlier search, not from these lists.
		boolean bFindBigger = true;
		
		boolean isSuccess = false;
		
		isSuccess = SearchHints(true, selfCards, compareCards);
		if(!isSuccess) {// 轮到自己出牌或搜索失败
			bFindBigger = true;
		} else {
			if(m_SearchHint.GetHintCount() == 0) {//无牌可压
				bFindBigger = false;
			}
		}
		return bFindBigger;
	}
	
	/**
	 * Classifies cardsList as one of the type constants: NOTHING when no shape fits, NOCARD for a
	 * null or empty list. It sets max_type and the tables, and its getLeadCardValue call sets
	 * max_type_num, which the triple branch reads. h_cardType.contains tests counts, which are the
	 * table's values, while containsKey tests card values.
	 */
	public static int getCardType(Vector<Card> cardsList) {
		if (cardsList == null || cardsList.isEmpty()) {
			return NOCARD;
		}
		max_type = CLogic.staple_CardList(cardsList);
		int leadValue = getLeadCardValue(max_type);
		// Zero means no value from 1 to 15 has max_type copies.
		if (leadValue == 0) {
			return NOCARD;
		}
		int cardType = NOTHING;
		switch (max_type) {
		// All the cards are singles: one card, the two jokers, or a straight of 5 or more.
		case 1: // 单张
			if (h_cardType.size() == 1) {
				cardType = ONE;
			} else {
				if (h_cardType.size() == 2) {
					if (h_cardType.containsKey(new Integer(14)) && h_cardType.containsKey(new Integer(15))) {
						cardType = ROCKET;
					} else if (isOne_Turn(cardsList) > 0) {
						cardType = ONE_TURN;
					}
				} else if (isOne_Turn(cardsList) > 0) {
					cardType = ONE_TURN;
				}
			}
			break;
		case 2: // 一对
			// Any single card makes a pairs play invalid. Two pairs, e.g. 33 44, also fall through
			// to NOTHING, because a pair run needs three or more pairs.
			if (h_cardType.contains(new Integer(1))) {
			} else if (h_cardType.size() == 1) {
				cardType = TWO;
			} else if (h_cardType.size() > 2) {
				if (h_cardType.containsKey(new Integer(2)) || h_cardType.containsKey(new Integer(14)) || h_cardType.containsKey(new Integer(15))){
					
				} else if (h_cardType.contains(new Integer(1))) {
					
				} else if (CardsJudge(h_cardType, 2)) {
					cardType = TWO_TURN;
				}
			}
			break;
		case 3: // 三张
			if (h_cardType.size() == 1) {
				cardType = THREE;
			} else if (h_cardType.size() == 2) {
				// Two values: a triple plus a single (555 8), a triple plus a pair (555 88), or
				// else two consecutive triples.
				if (h_cardType.contains(new Integer(1))) {
					cardType = THREE_ONE;
				} else if (h_cardType.contains(new Integer(2))) {
					cardType = THREE_TWO;
				} else if (CardsJudge(h_cardType, 3)) {
					cardType = THREE_TURN;
				}
			} else if (CardsJudge(h_cardType, 3)) {
				// A value with 2 copies is present. Eight cards with two triples (333 444 55)
				// still count as triples with singles; with no singles, a multiple of 5 cards (333
				// 444 55 66) is a plane with pairs.
				if (h_cardType.contains(new Integer(2))) {
					if (cardsList.size() == max_type_num * 4) {
						cardType = MULTI_THREE_ONE;
					} else if (!h_cardType.contains(new Integer(1))) {
						if (cardsList.size() % 5 <= 0) {
							cardType = MULTI_THREE_TWO;
						}
					}
				} else if (h_cardType.contains(new Integer(1))) {
					// Singles only: 333 444 5 9 has 8 = 2 * 4 cards.
					if (cardsList.size() == max_type_num * 4) {
						cardType = MULTI_THREE_ONE;
					}
				} else {
					cardType = THREE_TURN;
				}
			}
			break;

		case 4: // 四张
			// Exactly four cards is a bomb. Six cards with singles (7777 3 9) or with one pair
			// (7777 33) is four with two, and 8 cards with pairs (7777 33 99) is four with two
			// pairs.
			if (cardsList.size() == 4) { // 炸弹
				cardType = BOMB;
			} else if (h_cardType.contains(new Integer(1))) {
				if (cardsList.size() == 6)
					cardType = FOUR_ONE;
			} else if (h_cardType.contains(new Integer(2))) {
				if (h_cardType.contains(new Integer(1))) {
				} else {
					if (cardsList.size() == 6) {
						cardType = FOUR_ONE;
					} else if (cardsList.size() == 8) {
						cardType = FOUR_TWO;
					}
				}
			}
			break;
		default:
			break;
		}
		return cardType;
	}

	/** 获得张数为typeName的主牌牌值，并统计这样的牌值个数 */
	public static int getLeadCardValue(int typeName) {
		// Scans values 1 to 15 for those with exactly typeName copies, counting them in
		// max_type_num and keeping the strongest. The first match is taken; a later value replaces
		// it only when the kept value is 3 to 13, or when a 2 follows an ace. Example: KKK AAA
		// finds 1 first and 13 cannot replace an ace, so 1 is returned; 33 44 55 returns 5.
		int bigValue = 0;
		max_type_num = 0;
		Integer typeIter;
		Integer valueIter;
		typeIter = new Integer(typeName);
		for (int i = 1; i <= 15; i++) {
			valueIter = new Integer(i);
			if (h_cardType.containsKey(valueIter)) {
				if (typeIter.intValue() == h_cardType.get(valueIter).intValue()) {
					max_type_num++;
					if (bigValue < i) {
						if (bigValue == 0) {
							bigValue = i;
						} else {
							if (i < 3) {
								bigValue = i;
							} else if (bigValue > 2 && bigValue < 14) {
								bigValue = i;
							}
						}
					}
				}
			}
		}
		return bigValue;
	}
	

	
	/**
	 * Returns the cached LordCard for a card number, creating and caching it on first use. Numbers
	 * outside 1 to 54 all map to 55, so they share one object.
	 */
	private static LordCard getLordCard(byte number) {
		if (number < 1 || number > 54) {
			number = 55;
		}
		byte listSize = (byte) allLordCards.size();
		for (byte a = 0; a < listSize; a++) {
			if (allLordCards.elementAt(a).number == number) {
				return allLordCards.elementAt(a);
			}
		}
		LordCard tempCard = new LordCard(number);
		allLordCards.add(tempCard);
		return tempCard;
	}

	/** 判断是否为顺子（有2或王则不是），是则返回最大牌值 */
	private static int isOne_Turn(Vector<Card> cardsList) {
		// Needs at least 5 cards with no 2 or joker, and the ace counts as 14 for the top. It then
		// walks down from the top size - 1 times, requiring each lower value to be present.
		// Example: 10 J Q K A has top 14 and finds 13, 12, 11 and 10, so it returns 14; 3 4 5 6 6
		// needs a 2 below 3 and returns 0.
		if (cardsList.size() < 5) {
			return 0;
		}
		byte maxValue = 0;
		for (int i = 0; i < cardsList.size(); i++) {
			Card card = cardsList.elementAt(i);
			if (card.value != 1) {
				if (card.value <= 2 || card.value >= 14) { // 有王或者二的，无顺
					return 0;
				}
				maxValue = (maxValue < card.value) ? card.value : maxValue;
			} else {
				maxValue = 14;
			}
		}
		int nextValue = maxValue - 1;
		int len = 0;
		int k = 0;
		len = cardsList.size() - 1;
		for (k = 0; k < len; k++) {
			int tempValue = 0;
			for (int i = 0; i < cardsList.size(); i++) {
				if (nextValue == cardsList.elementAt(i).value) {
					tempValue = nextValue;
					break;
				}
			}
			if (tempValue > 0) {
				nextValue = nextValue - 1;
			} else {
				return 0;
			}
		}
		return maxValue;
	}

	/** 是否是连顺 */
	public static boolean isTurn(Vector cardsList) {
		// Expects the cards strongest first. Each card must be exactly one rank below the previous
		// one, an ace may be followed only by a king, and no 2 or joker may appear. [A, K, Q] and
		// [5, 4, 3] pass, while [3, 4, 5] fails the order check. Lists of zero or one card return
		// true.
		for (int i = 0; i < cardsList.size(); i++) {
			if (i < cardsList.size() - 1) {
				LordCard tempCard1 = (LordCard) (cardsList.elementAt(i));
				LordCard tempCard2 = (LordCard) (cardsList.elementAt(i + 1));
				if (tempCard1.value > 13 || tempCard1.value == 2)
					return false; // 不应该有王或二存在
				if (tempCard2.value > 13 || tempCard2.value == 2)
					return false; // 不应该有王或二存在

				if (LeadCardsValueCompare(tempCard1.value, tempCard2.value)) {
					return false;
				}
				if (tempCard1.value == 1) { // 如果是A
					if (tempCard2.value != 13)
						return false;
				} else {
					if ((tempCard1.value - tempCard2.value) != 1)
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * Allocates the vectors and arrays on the first call only. It then empties every group, sets
	 * each cursor to 0 and each length to 1, and marks both joker indexes absent with -1.
	 * updateOutCard reads these, so this must have run first; SystemGetOutCard calls it before
	 * anything else.
	 */
	public static void resetOutCardIndex() {
		isFirstSelect = true;
		if (cardIndexVector == null) {
			cardIndexVector = new Vector[4];
			for (int i = 0; i < cardIndexVector.length; i++) {
				cardIndexVector[i] = new Vector();
			}
			cardListIndex = new int[4];
			cardListLen = new int[4];
			rocketIndex = new byte[2];

		}
		for (int i = 0; i < cardIndexVector.length; i++) {
			cardIndexVector[i].removeAllElements();
			cardListIndex[i] = 0;
			cardListLen[i] = 1;
		}
		rocketIndex[0] = -1;
		rocketIndex[1] = -1;
		isHaveBomb = false;

	}

	/**
	 * Counts the cards at the tail of sortCard that have the same value and a higher color,
	 * stopping at the first different value; CardsSort inserts the new card before them.
	 */
	public static int sortColor(LordCard tempCard, Vector sortCard) {
		int colorNum = 0;
		int k = 0;
		k = sortCard.size() - 1;
		for (; k >= 0; k--) {
			LordCard temp = (LordCard) (sortCard.elementAt(k));
			if (tempCard.value == temp.value) {
				if (tempCard.color < temp.color) {
					colorNum++;
				}
				continue;
			} else {
				break;
			}
		}
		return colorNum;
	}
	/*
	 * 统计每个牌值的张数，更新h_cardType（Key为牌值，Value为该牌值张数）
	 * 和h_cardIndex（Key为牌值，Value为首次出现的下标），返回最大张数。
	 */
	public static int staple_CardList(Vector<Card> cardsList) {
		// Old entries are removed first, because getCardType and getLeadCardValue read these
		// tables right after this call.
		if (!h_cardType.isEmpty()) {
			h_cardType.clear();
			h_cardIndex.clear();
		}
		Vector tempList = new Vector();
		Vector cardTypeList = new Vector();
		Vector cardIndexList = new Vector();
		int curCardNumber = 0;
		int max = 0;
		for (int i = 0; i < cardsList.size(); i++) {
			Card temp = cardsList.elementAt(i);
			Integer curIdOfType = new Integer(temp.value);
			// A value already counted was handled at its first occurrence, so later duplicates are
			// skipped and h_cardIndex keeps the first index.
			if (h_cardType.containsKey(curIdOfType)) {
				continue;
			}
			curCardNumber = 1;
			for (int k = (i + 1); k < cardsList.size(); k++) {
				Card item = cardsList.elementAt(k);
				curCardNumber = ((temp.value == item.value) ? (curCardNumber + 1)
						: curCardNumber);
			}
			try {
				Integer key = new Integer(temp.value);
				h_cardType.put(key, new Integer(curCardNumber));
				h_cardIndex.put(key, new Integer(i));
				tempList.addElement(key);
				cardTypeList.addElement(new Integer(curCardNumber));
				cardIndexList.addElement(new Integer(i));
			} catch (Exception ex) {
			}
			if (max < curCardNumber) {
				max = curCardNumber;
			}
		}
		int size = h_cardType.size();
		
		/* 添加自身手牌信息 */
		if (isAutoCard) {
			// Copies the counts in reverse order of first appearance. For a hand ordered strongest
			// first, the arrays run weakest first, so hint candidates go from weak to strong. The
			// flag is then cleared, so only the next call after it is set updates these arrays.
			cardValue = new byte[size];
			cardNum = new byte[size];
			cardIndex = new byte[size];

			for (int j = 0; j < size; j++) {
				cardValue[size - j - 1] = ((Integer) tempList.elementAt(j))
						.byteValue();
				cardNum[size - j - 1] = ((Integer) cardTypeList.elementAt(j))
						.byteValue();
				cardIndex[size - j - 1] = ((Integer) cardIndexList.elementAt(j))
						.byteValue();
			}

			isAutoCard = false;
		}
		
	return max;
	}
	/**
	 * 找出出牌
	 */
	public static boolean updateOutCard(Vector<Card> outCardList, Vector<Card> cardList) {
		// Steps to the next hint among the candidates SystemGetOutCard recorded, replacing
		// outCardList with cards from cardList. cardList must be the hand those indexes came from,
		// with equal values adjacent, since a group n - 1 entry at index x adds cards x to x + n -
		// 1. Phases go from same-type plays to bombs to the rocket, then wrap. It returns false
		// for a null outCardList or when nothing can be offered.
		if (outCardList != null) { 			
			for (byte a = 0; a < outCardList.size(); a++) {
				outCardList.elementAt(a).isSelected = false;
			}
			outCardList.removeAllElements();
		} else {
			return false;
		}

		int cardListIndexLength = 0;
		// For four-with plays the quads are the main group; otherwise group 3 holds bombs, which
		// phase 1 handles.
		if (typeOpponent == FOUR_ONE || typeOpponent == FOUR_TWO) {
			cardListIndexLength = cardIndexVector.length;
		} else {
			cardListIndexLength = cardIndexVector.length  - 1;
		}

		// With no single, pair or triple candidates, the call goes straight to the bomb phase,
		// unless a rocket was just shown.
		if (outCardType == -1) {
		} else if ((cardIndexVector[0].size() > 0)
				|| (cardIndexVector[1].size() > 0)
				|| (cardIndexVector[2].size() > 0)) {
		} else {
			outCardType = 1;
		}
		
		boolean isOK = false;
		if (outCardType == 0) {
			for (int i = 0; i < cardListIndexLength; i++) {
				if (cardIndexVector[i].size() > 0) {
					isOK = true;
					boolean isNext = true;
					// Takes cardListLen[i] consecutive entries from the cursor, each adding i + 1
					// cards; e.g. a pair entry at hand index 7 adds cards 7 and 8.
					for (int j = 0; j < cardListLen[i]; j++) {
						byte cardIndexValue = 0;
						int tempCardOftypeIndex = cardListIndex[i];
						cardIndexValue = (byte) ((Integer) (cardIndexVector[i]
								.elementAt(tempCardOftypeIndex + j))).intValue();

						// For a single triple with a kicker, a kicker entry equal to the current
						// triple would reuse its cards, so the kicker cursor skips ahead. It wraps
						// to 0 and stays put for the next call. Example: with hand 555 8 and
						// kicker entries [5, 8], 5 is skipped and 555 8 is offered.
						if (((typeOpponent == THREE_ONE || typeOpponent == THREE_TWO))
								&& cardIndexVector[2].size() > 0
								&& cardListLen[2] < 2) {
							if (cardIndexValue == ((Integer) cardIndexVector[2]
									.elementAt(cardListIndex[2])).intValue()) {
								if (i < 2) {
									cardListIndex[i]++;
									if (cardListLen[i] > 1) {
										if (cardListIndex[i] >= (cardIndexVector[i]
												.size()
												- cardListLen[i] + 1)) {
											cardListIndex[i] = 0;
											isNext = false;
										}
									} else if (cardListIndex[i] >= cardIndexVector[i]
											.size()) {
										cardListIndex[i] = 0;
										isNext = false;
									}
									tempCardOftypeIndex = cardListIndex[i];
									cardIndexValue = (byte) ((Integer) (cardIndexVector[i]
											.elementAt(tempCardOftypeIndex + j)))
											.intValue();
								}
							}
						} else if (cardIndexVector[3].size() > 0
								&& (typeOpponent == FOUR_ONE || typeOpponent == FOUR_TWO)) {
							int kind;
							if (typeOpponent == FOUR_ONE || typeOpponent == FOUR_TWO) {
								kind = 3;
							} else {
								kind = 2;
							}
							if (cardIndexValue == ((Integer) cardIndexVector[kind]
									.elementAt(cardListIndex[kind])).intValue()) {
								if (i < 2) {
									cardListIndex[i]++;
									if (cardListLen[i] > 1) {
										if (cardListIndex[i] >= (cardIndexVector[i]
												.size()
												- cardListLen[i] + 1)) {
											cardListIndex[i] = 0;
											isNext = false;
										}
									} else if (cardListIndex[i] >= cardIndexVector[i]
											.size()) {
										cardListIndex[i] = 0;
										isNext = false;
									}
									tempCardOftypeIndex = cardListIndex[i];
									cardIndexValue = (byte) ((Integer) (cardIndexVector[i]
											.elementAt(tempCardOftypeIndex + j)))
											.intValue();
								}
							}
						}
						for (int k = 0; k < (i + 1); k++) {
							if ((cardIndexValue + k) >= cardList.size()) {
								continue;
							}
							Card addCard = cardList
									.elementAt(cardIndexValue + k);
							addCard.isSelected = true;
							outCardList.add(addCard);
						}
					}
					// Kicker and plain groups advance on every call. A main triple or quad
					// advances only when a kicker cursor is back at 0, so each main group is tried
					// with every kicker before the next one.
					if (i < 2) {
						if (isNext) {
							cardListIndex[i]++;
						}
					} else {
						if (cardIndexVector[0].size() > 0 && cardListIndex[0] == 0) {
							cardListIndex[i]++;
						} else if (cardIndexVector[1].size() > 0
								&& cardListIndex[1] == 0) {
							cardListIndex[i]++;
						}
						if (cardIndexVector[0].size() <= 0
								&& cardIndexVector[1].size() <= 0) {
							cardListIndex[i]++;
						}
					}

					// A run wraps after size - len + 1 start positions. When a main group, or a
					// plain single, pair or straight group, wraps, the next call moves to bombs.
					if (cardListLen[i] > 1) {
						if (cardListIndex[i] >= (cardIndexVector[i].size()
								- cardListLen[i] + 1)) {
							cardListIndex[i] = 0;
							if (i > 1) {
								outCardType = 1;
							} else {
								if (cardIndexVector[i].size() > 0
										&& cardIndexVector[2].size() <= 0
										&& typeOpponent != FOUR_ONE
										&& typeOpponent != FOUR_TWO) {
									outCardType = 1;
								}
							}
						} else {
							if(i < 2) {
								if(cardIndexVector[2].size() <= 0 
										 && typeOpponent != FOUR_ONE
										 && typeOpponent != FOUR_TWO) {
								// Plain singles, pairs and straights return here, so no other
								// group is added to the same play.
								return true;
								}
							}
						}
					} else {
						if (cardListIndex[i] >= cardIndexVector[i].size()) {
							cardListIndex[i] = 0;
							if (i > 1) {
								outCardType = 1;
							} else if (cardIndexVector[i].size() > 0
									&& cardIndexVector[2].size() <= 0
									&& typeOpponent != FOUR_ONE
									&& typeOpponent != FOUR_TWO) {
								outCardType = 1;
							}
						} else {
							if(i < 2) {
								if(cardIndexVector[2].size() <= 0 
										 && typeOpponent != FOUR_ONE
										 && typeOpponent != FOUR_TWO) {
								return true;
								}
							}
						}
					}
				}
			}
		} else if (outCardType == 1) {
			// Bomb phase: offers the next bomb from the cursor; against a bomb, it must have a
			// higher value.
			if (cardIndexVector[3].size() <= 0) {
				outCardType = 2;
			} else {
				for (int k = cardListIndex[3]; k < cardIndexVector[3].size(); k++) {
					byte cardIndexValue = (byte) ((Integer) cardIndexVector[3]
							.elementAt(k)).intValue();
					boolean isBomb = true;
					for (int i = 0; i < cardIndex.length; i++) {
						if (cardIndex[i] == cardIndexValue
								&& typeOpponent == BOMB) {
							if (!LeadCardsValueCompare(maxValueOpponent, cardValue[i])) {
								isBomb = false;
							}
						}
					}

					if (isBomb) {
						for (int i = 0; i < 4; i++) {
							if (cardIndexValue + i >= cardList.size()) {
								continue;
							}
							Card addCard = cardList
									.elementAt(cardIndexValue + i);
							addCard.isSelected = true;
							outCardList.add(addCard);
						}
						cardListIndex[3]++;
						isHaveBomb = true;
						return true;
					}
				}
				// No bomb is left. If none was shown in this cycle and the rocket is incomplete,
				// the phase resets to 0 and nothing is reported; otherwise the rocket is tried.
				cardListIndex[3] = 0;
				if (!isHaveBomb && (rocketIndex[0] == -1 || rocketIndex[1] == -1)) {
					outCardType = 0;
					return false;
				} else {
					outCardType = 2;
				}
			}
		} 

		// Rocket phase: offers both jokers and sets the phase to -1. Without a rocket it falls
		// through with phase 0, so the cycle starts again.
		if (outCardType == 2) {
			outCardType = 0;
			if (rocketIndex[0] != -1 && rocketIndex[1] != -1) {
				int j = 0;
				if (rocketIndex[j] < cardList.size()) {
					Card addCard = cardList.elementAt(rocketIndex[j]);
					addCard.isSelected = true;
					outCardList.add(addCard);
				}
				j = 1;
				if (rocketIndex[j] < cardList.size()) {
					Card addCard = cardList.elementAt(rocketIndex[j]);
					addCard.isSelected = true;
					outCardList.add(addCard);
				}
				outCardType = -1;
				return true;
			}
		} else if (outCardType == -1) {
			outCardType = 0;
			return true;
		}

		for (int i = 0; i < cardIndexVector.length; i++) {
			if (cardIndexVector[i].size() > 0) {
				return true;
			}
		}
		return isOK;
	}
}
