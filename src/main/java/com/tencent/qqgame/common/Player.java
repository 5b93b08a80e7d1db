/*
 * Holds one player's profile and table state exactly as passed to the constructor. Only uid is
 * fixed; the other fields can be updated in place. status takes one of the PLAYER_STATUS_ codes, 1
 * to 6.
 */
package com.tencent.qqgame.common;

public class Player
{
  public final long uid;

  public String nickName;

  public byte sex;

  public short seatId;

  public short iconId;

  public int point;

  public int identity;

  public int money;

  public short status = 0;

  public short winP;// 玩家胜率

  public short runP;// 玩家逃跑率

  public short foreS = 0;// 玩家被迫逃跑得分

  public int continuS = 0;// 玩家连续游戏次数

  public Player(long uid, String nickName, byte sex, short seatId,
      short iconId, int point, int identity, int money, short status,
      short winP, short runP)
  {
    this.uid = uid;
    this.nickName = nickName;
    this.sex = sex;
    this.seatId = seatId;
    this.iconId = iconId;
    this.point = point;
    this.identity = identity;
    this.money = money;
    this.status = status;
    this.winP = winP;
    this.runP = runP;
  }

  /**
   * Status codes run from 1 (free) to 6 (viewing); the field defaults to 0 before a code is set.
   */
  public static final short PLAYER_STATUS_FREE = 1;

  public static final short PLAYER_STATUS_SIT = 2;

  public static final short PLAYER_STATUS_READY = 3;

  public static final short PLAYER_STATUS_PLAYING = 4;

  public static final short PLAYER_STATUS_OFFLINE = 5;

  public static final short PLAYER_STATUS_VIEW = 6;

  /**
   * 判断当前用户是不是超级用户
   */
  public boolean isSuperPlayer()
  {
    // 0xC0 tests bits 6 and 7, and either bit makes a super user. Example: identity 0x40 gives
    // true, 0x3F gives false.
    return (identity & 0xC0) != 0;
  }

}
