/*
 * Holds an ordered Vector of LordCard objects for a group of cards, plus length, type and level
 * fields that only copy and ReleaseAll touch here. Cards can be added one at a time by number, by
 * color and value, as objects, or from another set. Contain matches card values as a multiset,
 * GetTupleInfo counts cards per value, and ReleaseAll empties the group for reuse.
 */
package com.tencent.qqgame.common;

import java.util.Vector;

public class DDZCards
{
  Vector cards;

  int nLen;

  int nType;

  int nLevel;

  public DDZCards()
  {
    cards = new Vector();
  }

  void AddCard(byte nN, int nColor, int nCardValue, boolean select)
  {
    LordCard _card = new LordCard(nN);
    _card.selected = select;
    cards.addElement(_card);
  }

  void AddCard(int nColor, int nCardValue, boolean select)
  {
    // Rebuilds the 1-54 number from color and value before the card is created.
    byte nN = getNumberFromColorValue(nColor, nCardValue);
    AddCard(nN, nColor, nCardValue, select);
  }

  void AddCard(LordCard _card)
  {
    cards.addElement(_card);
  }

  void AddCards(DDZCards cs)
  {
    int i;
    for (i = 0; i < cs.getCurrentLength(); i++)
    {
      AddCard(cs.getLordCardByIndex(i));
    }
  }

  boolean Contain(DDZCards cs)
  {
    return Contain(cs, false);
  }

  /**
   * Each card in cs must claim a different, not yet claimed card of this set with the same value.
   * bValue also demands equal sizes, which makes it an exact value match. flagArray holds 20
   * slots, so this set must not exceed 20 cards. Example: this [3,3,5] contains [3,5] but not
   * [3,3,3], since the third 3 finds no free match.
   */
  boolean Contain(DDZCards cs, boolean bValue)
  {
    boolean bExist = false;
    int i, j;
    final int nMAXCandidateNum = 20;
    int flagArray[] = new int[nMAXCandidateNum];
    for (i = 0; i < nMAXCandidateNum; i++)
      flagArray[i] = 0;

    if (!bValue && cs.getCurrentLength() <= getCurrentLength()
        || bValue && cs.getCurrentLength() == getCurrentLength())
    {
      for (i = 0; i < cs.getCurrentLength(); i++)
      {
        bExist = false;

        for (j = 0; j < getCurrentLength(); j++)
        {
          if (flagArray[j] == 0)
            if (cs.getValueByIndex(i) == getValueByIndex(j))
            {
              flagArray[j] = 1;
              bExist = true;
              break;
            }
        }
        if (!bExist)
          return false;
      }

      // An empty cs leaves bExist false, so it is reported as not contained.
      return bExist;
    }
    else
      return false;

  }

  /**
   * pTupleInfo is indexed by value 1-15 and must have at least 16 slots. Example: [3,3,5] sets
   * slot 3 to 2 and slot 5 to 1 and returns 2, the number of distinct values.
   */
  int GetTupleInfo(byte[] pTupleInfo)
  {
    int i, nNumCount;
    for (i = 0; i < pTupleInfo.length; i++)
    {
      pTupleInfo[i] = 0;
    }

    for (i = 0; i < getCurrentLength(); i++)
    {
      pTupleInfo[getValueByIndex(i)]++;
    }
    nNumCount = 0;

    for (i = 0; i < 16; i++)
    {
      if (pTupleInfo[i] > 0)
        nNumCount++;
    }
    return nNumCount;
  }

  /**
   * Desc : 拷贝给一个新的DDZCards对象
   * 
   * @param tarCard
   *          原DDZCards对象
   * @return DDZCards 新生成的DDZCards对象
   */
  public DDZCards copy(DDZCards tarCard)
  {
    // Copies the argument, not this; the new Vector holds the same LordCard objects, so changing a
    // card's selected flag shows in both sets.
    DDZCards newCard = new DDZCards();

    Object[] temp = new Object[tarCard.cards.size()];

    tarCard.cards.copyInto(temp);

    int i;

    for (i = 0; i < temp.length; i++)
    {
      newCard.cards.addElement((LordCard) temp[i]);
    }

    newCard.nLen = tarCard.nLen;
    newCard.nType = tarCard.nType;
    newCard.nLevel = tarCard.nLevel;

    return newCard;
  }

  public int getCurrentLength()
  {
    return cards.size();
  }

  int getLen()
  {
    return cards.size();
  }

  LordCard getLordCardByIndex(int i)
  {
    // Out-of-range indexes give null here and 0 in the number and value getters.
    return (i >= 0 && i < cards.size() ? (LordCard) cards.elementAt(i) : null);
  }

  int getNumberByIndex(int i)
  {
    return (i >= 0 && i < cards.size() ? ((LordCard) cards
        .elementAt(i)).number : 0);
  }

  byte getNumberFromColorValue(int nColor, int nCardValue)
  {
    // Example: color 2 and value 5 give (2 - 1) * 13 + 5 = 18; value 14 gives 53. Values above 15
    // give 0.
    byte bRet = 0;
    if (nCardValue > 13)
    {
      if (nCardValue == 14)
        bRet = 53;
      else if (nCardValue == 15)
        bRet = 54;
    }
    else
      bRet = (byte) ((nColor - 1) * 13 + nCardValue);

    return bRet;
  }

  public int getValueByIndex(int i)
  {
    return (i >= 0 && i < cards.size() ? ((LordCard) cards.elementAt(i)).value
        : 0);
  }

  /* == 该两个牌的位置交换 == */

  void swap(int m, int n)
  {
    LordCard temp;

    if (m >= 0 || n >= 0 || m < getCurrentLength() || n < getCurrentLength())
    {
      temp = getLordCardByIndex(m);
      cards.setElementAt(cards.elementAt(n), m);
      cards.setElementAt(temp, n);
    }
  }

  void SortDetail()
  {
  }

  /* == 释放该牌组 == */

  void ReleaseAll()
  {
    // Clears the cards and the derived fields so the object can hold a new group.
    cards.removeAllElements();
    nType = 0;
    nLen = 0;
    nLevel = 0;
  }
}
