package com.tencent.qqgame.common;

public class LordCard
{
  // 表示斗地主牌的类
  public LordCard(byte number)
  {
    this.number = number;
    selected = false;

    drawX = 0;
    drawY = 0;
    // For example, number 26 gives value 13 and color 2. Both jokers get color 5.
    value = (number == 54 ? 15 : number == 53 ? 14 : number % 13);
    if (value == 0)
      value = 13;
    color = 1 + (number - 1) / 13;

  }

  public byte number;// 值 1-52=该张牌，53 小鬼，54 大鬼

  public int value;// 牌面值 1-13，小鬼 14，大鬼 15

  public int color;// 花色

  public boolean selected;// 该牌选中了

  public int drawX, drawY;// 绘制坐标

  public int index;
}
