/*
 * Represents one card of a 54-card deck by its number, with face value and suit derived from that
 * number in reset and with selection, focus, touch and animation flags. sortCardList reorders a
 * Vector of cards in place: first by value from high to low with smaller suit first on ties, then,
 * for SORT_TYPE 1, it moves each 2 and ace up behind the jokers.
 */
package com.tencent.qqgame.common;

import android.graphics.Bitmap;

import java.util.Vector;

public class Card
{
  public byte number;   // 1-54

  /*
   * 牌面值 1-13，小鬼 14，大鬼 15
   */
  public byte value;

  public boolean isSelected = false;

  public boolean isFocused = false;

  public boolean isTouched = false;

  public byte anim_type = 0;

  public final static byte MIN_MARGIN_H = 16;

  public final static byte MAX_MARGIN_H = 42;

  /**
   * Starts at the narrow margin; MIN_MARGIN_H and MAX_MARGIN_H give the range it is meant to stay
   * within.
   */
  public byte offset = MIN_MARGIN_H;

  public Bitmap imgCard = null;

  /**
   * 修改后的构造函数
   * 
   * @param number
   *          传入的是一个[1,54]的数：代表，扑克牌号码，53 小鬼，54 大鬼
   * 
   */
  public Card(byte number)
  {
    reset(number);
  }

  public byte color;

  public void reset(byte number)
  {
    this.number = number;
    // 设置牌面值
    value = (byte) (number == 54 ? 15 : (number == 53 ? 14 : number % 13));

    if (value == 0)
    {
      value = 13;
    }
    // 设置花色
    color = (byte) ((number - 1) / 13 + 1);
  }

  /**
   * 按牌面值从大到小排序，牌面值相同时花色小的在前
   * 
   * @param card_list
   *          需要排序的牌表
   * @param SORT_TYPE
   *          为1时再把2和A移到鬼牌之后、其余牌之前
   */
  public static void sortCardList(Vector<Card> card_list, byte SORT_TYPE)
  {
    int card_count = card_list.size();

    if (card_count < 2)
      return;
    byte i;
    // Bubble sort: each inner pass walks from the end and swaps adjacent cards so higher values,
    // or smaller colors on equal values, rise toward index 0.
    for (i = 0; i < card_count - 1; i++)
    {
      for (byte j = (byte) (card_count - 1); j > i; j--)
      {
        if ((card_list.elementAt(j).value > card_list.elementAt(j - 1).value)
            || ((card_list.elementAt(j).value == card_list.elementAt(j - 1).value) && (card_list
                .elementAt(j).color < card_list.elementAt(j - 1).color)))
        {
          Card tmp = card_list.elementAt(j);
          card_list.set(j, card_list.elementAt(j - 1));
          card_list.set(j - 1, tmp);
        }
      }
    }
    // Each 2 and then each ace is removed and reinserted before the first non-joker card of a
    // lower kind, or before a same-value card of higher color. Example: [15,14,13,2,1] becomes
    // [15,14,2,13,1] and then [15,14,2,1,13].
    if (SORT_TYPE == 1)
      for (i = 0; i < card_count; i++)
      {
        Card temp_card = card_list.elementAt(i);
        if (temp_card.value == 2)
        {
          for (byte j = 0; j < card_count; j++)
          {
            if (((card_list.elementAt(j).value < 14) && (card_list.elementAt(j).value != 2))
                || ((card_list.elementAt(j).value == 2) && (card_list.elementAt(j).color > temp_card.color)))
            {
              card_list.remove(i);
              card_list.insertElementAt(temp_card, j);
              break;
            }
          }
        }
        else if (temp_card.value == 1)
        {
          for (byte j = 0; j < card_count; j++)
          {
            if ((card_list.elementAt(j).value < 14) &&
            (card_list.elementAt(j).value != 2)
            && (card_list.elementAt(j).value != 1)
            || ((card_list.elementAt(j).value == 1) && (card_list.elementAt(j).color > temp_card.color)))
            {
              card_list.remove(i);
              card_list.insertElementAt(temp_card, j);
              break;
            }
          }
        }
      }
  }

}
