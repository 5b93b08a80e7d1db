/*
 * Describes one table by zone, room, server and table ids along with its player list. The static
 * helpers work on any Vector of players: they add with a cap of three, remove by uin, and look up
 * by seat. getOppositeSeatId maps a player's absolute seat to a position relative to the local
 * seat, and the mapping depends on SyncData.maxPlayerOfTable.
 */
package com.tencent.qqgame.common;

import com.tencent.qqgame.hall.common.SyncData;

import java.util.Vector;

public class Table
{

  public short tableId;

  public short zoneId;

  public short roomId;

  public short serverId;

  public Vector<Player> playerList;

  public String zoneName = null;

  public String roomName = null;

  public static final byte maxPlayerInTable = 3;

  public Table(short zoneId, short roomId, short serverId, short tableId)
  {
    this.tableId = tableId;
    this.zoneId = zoneId;
    this.roomId = roomId;
    this.serverId = serverId;
    playerList = new Vector();
  }

  public Table(short zoneId, String zoneName, short roomId, String roomName,
      short serverId, short tableId)
  {
    this.tableId = tableId;
    this.zoneId = zoneId;
    this.zoneName = zoneName;
    this.roomId = roomId;
    this.roomName = roomName;
    this.serverId = serverId;
    playerList = new Vector();
  }

  public void reset(short zoneId, short roomId, short serverId, short tableId)
  {
    this.tableId = tableId;
    this.zoneId = zoneId;
    this.roomId = roomId;
    this.serverId = serverId;
    // Swaps in a new empty player list; zoneName and roomName keep their old values.
    playerList = new Vector();
  }

  public static synchronized void addPlayer(Player player, Vector<Player> plist)
  {
    // When three players are already present, the new player is dropped with no signal.
    if (plist.size() < maxPlayerInTable)
      plist.addElement(player);

  }

  /**
   * Only the first player whose uid equals uin is removed; the int uin is widened to long for the
   * comparison.
   */
  public static synchronized void removePlayerByUin(int uin, Vector<Player> plist)
  {
    int i = 0;
    for (i = 0; i < plist.size(); i++)
    {
      if (plist.elementAt(i).uid == uin)
      {
        plist.removeElementAt(i);
        break;
      }
    }
  }

  public static Player getPlayerByAbsoluteSeatId(byte absoluteSeatId, Vector<Player> ps)
  {
    if (ps != null)
    {
      int len = ps.size();
      for (byte i = 0; i < len; i++)
      {
        // seatId is narrowed to byte before comparing with the absolute seat.
        if ((byte) ps.elementAt(i).seatId == absoluteSeatId)
        {
          return ps.elementAt(i);
        }
      }

      return null;
    }
    return null;
  }

  public static Player getPlayerByOppositeSeatId(short sId, Vector<Player> player,
      short mseatid)
  {
    if (player != null)
    {
      int len = player.size();
      for (byte i = 0; i < len; i++)
      {
        // The first player whose relative seat equals sId is returned.
        if (getOppositeSeatId((byte) player.elementAt(i).seatId,
            mseatid) == sId)
          return player.elementAt(i);
      }
      return null;
    }
    return null;
  }

  public static byte getOppositeSeatId(byte oseat, short mseatId)
  {
    // 10 stays as the result when the seat is not the local one and maxPlayerOfTable is not 2, 3
    // or 4.
    byte oppositeSeatId = 10;
    // The local seat always maps to 1, and with two players the other seat maps to 0.
    if (oseat == mseatId)
      oppositeSeatId = 1;
    else if (SyncData.maxPlayerOfTable == 2)
      oppositeSeatId = 0;
    else if (SyncData.maxPlayerOfTable == 3)
    {
      // With three players, the seat just before the local one, including the wrap when oseat is
      // mseatId + 2, maps to 0 and the other maps to 2. Example: for mseatId 0, seat 2 gives 0 and
      // seat 1 gives 2.
      if (oseat + 1 == mseatId || oseat - 2 == mseatId)
        oppositeSeatId = 0;
      else
        oppositeSeatId = 2;
    }
    else if (SyncData.maxPlayerOfTable == 4)
    {
      // Example with mseatId 0: seat 1 gives (4 - 1) % 4 = 3, then 2; seat 2 gives 1; seat 3 gives
      // 1, then 0. With mseatId 3 and seat 0: 7 % 4 = 3, then 2.
      oppositeSeatId = (byte) ((4 - (oseat - mseatId)) % 4);
      if (oppositeSeatId == 0)
        oppositeSeatId = 3;
      else
        oppositeSeatId--;
    }
    return oppositeSeatId;
  }

  /**
   * 设置游戏区名和房间名
   * 
   * @param zoneName
   *          游戏区的名字
   * @param roomName
   *          房间的名字
   */
  public void setTableNameInfo(String zoneName, String roomName)
  {
    this.zoneName = zoneName;
    this.roomName = roomName;
  }

}
