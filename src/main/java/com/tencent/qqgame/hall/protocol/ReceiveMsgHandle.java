/*
 * Decodes binary server replies for the game hall and turns each one into UI work. parseMsg picks
 * a handler by msgId. Each handler reads the big-endian payload with a DataInputStream, mostly
 * after a leading 2-byte field. It then writes the current zone, room, table, seat, players and
 * own player into the static SyncData fields, and posts Message codes to the front activity's
 * Handler or starts a screen by intent action. Most handlers return early unless the user is
 * logged in and the expected activity is in front. Ids with no handler go raw to the game receiver
 * set through setGameReceiveHandle.
 */
package com.tencent.qqgame.hall.protocol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqgame.common.Msg;
import com.tencent.qqgame.common.Player;
import com.tencent.qqgame.common.Table;
import com.tencent.qqgame.common.Util;
import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.FactoryCenter;
import com.tencent.qqgame.hall.common.IGameView;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.hall.ui.GameActivity;
import com.tencent.qqgame.hall.ui.HallListActivity;
import com.tencent.qqgame.hall.ui.TableListActivity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import tencent.qqgame.lord.R;

/**
 * 新协议消息处理
 * 
 * 
 */
public class ReceiveMsgHandle {

	/**
	 * Game-level receiver; while it is null, sendMsg2Game drops every message.
	 */
	private IReceiveGameMessageHandle handle = null;

	/**
	 * Handler of the activity that was in front when parseMsg last ran. It is reassigned on every
	 * call, so handlers that post to it rely on parseMsg having run first.
	 */
	private Handler uiHandle = null;

	/**
	 * Set only by the one-argument constructor. parseQuickPlay, quickPlay and speedTest
	 * dereference it, so an instance built without it can't serve those packets.
	 */
	private FactoryCenter factory = null;

	public ReceiveMsgHandle() {
	}

	public ReceiveMsgHandle(FactoryCenter fac) {
		factory = fac;
	}

	/**
	 * Reads a signed 16-bit element count and throws IOException when it is negative, so callers
	 * can size arrays from it. Zero passes and gives empty arrays; for example the bytes 0xFF 0xFE
	 * read as -2 and throw.
	 */
	private static short readCount(DataInputStream in) throws IOException {
		short count = in.readShort();
		if (count < 0) {
			throw new IOException("invalid count: " + count);
		}
		return count;
	}

	// 取消旁观者
	private void cancelView(Msg msg) {

		// Payload is a 2-byte field and then a 2-byte result. Only result 102 posts message 105
		// with the cancel string resource in arg1; any other result, or a payload too short to
		// read, posts nothing.
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				msg.msgData);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);

		try {

			// 跳过发送队列time
			dataInputStream.skipBytes(2);

			short result = dataInputStream.readShort();

			Tools.debug("    >>result:" + result);

			if (result == 102) {
				Message cmdMsg = uiHandle.obtainMessage(105);
				cmdMsg.arg1 = R.string.game_view_game_cancel;
				uiHandle.sendMessage(cmdMsg);
			}

		} catch (IOException ex) {
		}

	}

	// 进入房间
	private void enterRoom(Msg msg) {
		// A reply arriving after the user has left the hall list, or before login, is dropped
		// without reading.
		if (!SyncData.isLogined) {
			return;

		}
		if (!(AActivity.currentActivity instanceof HallListActivity)) {
			return;

		}

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				msg.msgData);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);

		try {

			// 跳过发送队列time
			dataInputStream.readShort();

			short result = dataInputStream.readShort();
			// A nonzero result posts MSG_ENTER_ROOM_ERROR with the raw code in arg1 and does not
			// open the table list.
			if (result != 0) {

				Message hMsg = uiHandle.obtainMessage();
				hMsg.what = HallListActivity.MSG_ENTER_ROOM_ERROR;

				hMsg.arg1 = result;

				uiHandle.sendMessage(hMsg);

				return;
			}

		} catch (IOException ex) {

		}

		// The whole payload, header included, goes to the table-list screen in the "Data" extra
		// for that screen to parse itself.
		Intent intent = new Intent("com.tencent.qqgame.hall.ui.TableList");
		intent.putExtra("Data", msg.msgData);
		AActivity.currentActivity.startActivity(intent);

	}

	// 选择桌子
	private void getTableList(Msg msg) {
		if (!SyncData.isLogined) {
			return;

		}
		if (!(AActivity.currentActivity instanceof TableListActivity)) {
			return;

		}

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				msg.msgData);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);

		// Zero defaults mean a header that can't be read leaves tableNum at 0, so the method
		// returns without posting.
		short result = 0, tableNum = 0;

		try {
			dataInputStream.readShort();

			result = dataInputStream.readShort();
			tableNum = dataInputStream.readShort();
		} catch (IOException ex) {

		}

		if (result != 0 || tableNum <= 0) {
			return;
		}

		// Per table the payload holds the table id, a skipped short, a player count and that many
		// player records. Each Table takes zone, room and server ids already stored in SyncData
		// rather than from this packet.
		Table[] tables = new Table[tableNum];

		// If the stream runs out partway, the loop stops, later slots stay null, and the array is
		// still posted as message -102.
		try {
			for (int i = 0; i < tableNum; i++) {
				short tableID = dataInputStream.readShort();
				dataInputStream.readShort();
				short playerNum = dataInputStream.readShort();

				tables[i] = new Table(SyncData.myZoneID, SyncData.myRoomID,
						SyncData.myRoomSvrID, tableID);

				for (int j = 0; j < playerNum; j++) {
					Player player = Msg.getPlayerInfo(dataInputStream);
					tables[i].playerList.addElement(player);
				}
			}
		} catch (IOException ex) {

		}

		Message tMsg = uiHandle.obtainMessage();
		tMsg.what = -102;
		tMsg.obj = tables;
		uiHandle.sendMessage(tMsg);

	}

	private void getVerifyCode(Msg msg) {

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				msg.msgData);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);

		System.out.println("    >>MsgType:" + msg.msgType);

		// Type 12 layout: 2-byte field, dialog id (stored globally in Msg.dialogId), code, 4
		// reserved bytes, a verify flag and a data length. Bytes are copied only when the flag is
		// 1 and the length is 21 to 4095. For example, a length of 20 leaves obj null, but -112 is
		// still posted with the code in arg1.
		if (msg.msgType == 12) {

			byte[] data = null;
			try {
				// 跳过发送队列time
				dataInputStream.skipBytes(2);

				// dialog id
				Msg.dialogId = dataInputStream.readShort();

				short code = dataInputStream.readShort();

				// reserve
				dataInputStream.skipBytes(4);

				// verify code data
				short verifyCode = dataInputStream.readShort();
				short verifyDataLen = dataInputStream.readShort();

				if (verifyCode == 1 && verifyDataLen > 20
						&& verifyDataLen < 4096) {
					data = new byte[verifyDataLen];

					for (int i = 0; i < verifyDataLen; i++) {
						data[i] = dataInputStream.readByte();
					}
				}

				Message dMsg = uiHandle.obtainMessage(-112);
				dMsg.obj = data;
				dMsg.arg1 = code;
				uiHandle.sendMessage(dMsg);

			} catch (IOException ex) {

			}

		} else if (msg.msgType == 11) {

			// Type 11 skips two shorts and reads a length-prefixed tips string. A length of zero
			// or less leaves tips null, and message 6 carries whatever was read. Any other msgType
			// is ignored.
			String tips = null;
			try {
				// 跳过发送队列time
				dataInputStream.skipBytes(2);
				dataInputStream.readShort();

				short tipsLen = dataInputStream.readShort();

				if (tipsLen > 0) {
					tips = Util.getString(dataInputStream, tipsLen);
				}

				Message dMsg = uiHandle.obtainMessage(6);
				dMsg.obj = tips;
				uiHandle.sendMessage(dMsg);
			} catch (IOException ex) {

			}

		}

	}

	// 分区列表
	private void getZoneList(Msg msg) {
		if (!SyncData.isLogined) {
			return;

		}
		if (!(AActivity.currentActivity instanceof HallListActivity)) {
			return;

		}

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				msg.msgData);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);

		// Three leading shorts are skipped. Then come the count and, per zone, a name length, the
		// name, a short zone id and an int player count.
		short listNum = 0;
		String zoneName[] = null;
		short zoneID[] = null;
		int playerInZone[] = null;

		try {
			// 跳过发送队列time
			dataInputStream.readShort();
			dataInputStream.readShort();
			dataInputStream.readShort();

			listNum = readCount(dataInputStream);
			zoneName = new String[listNum];
			zoneID = new short[listNum];
			playerInZone = new int[listNum];

			for (int i = 0; i < listNum; i++) {

				short nameLen = dataInputStream.readShort();
				zoneName[i] = Util.getString(dataInputStream, nameLen);
				zoneID[i] = dataInputStream.readShort();
				playerInZone[i] = dataInputStream.readInt();
			}

		} catch (IOException ex) {

		}

		// listNum stays 0 when the header can't be read or the list is empty, so nothing is
		// posted. A failure partway still posts the arrays with null or zero trailing entries.
		if (listNum <= 0) {
			return;
		}

		// Same bundle keys as login's zone list. HallType 0 marks zones, while getRoomList uses 1
		// and adds ServerID.
		Bundle bd = new Bundle();
		bd.putByte("HallType", (byte) 0);
		bd.putStringArray("HallNameList", zoneName);
		bd.putShortArray("HallIdList", zoneID);
		bd.putIntArray("PlayerInHallNum", playerInZone);

		Message hMsg = uiHandle.obtainMessage();
		hMsg.what = HallListActivity.MSG_GET_ZONELIST_SUCC;
		hMsg.setData(bd);
		uiHandle.sendMessage(hMsg);

	}

	/**
	 * Reads no payload; only the game screen is told, through what=2 on its own handler.
	 */
	private void leaveRoom() {
		if (AActivity.currentActivity instanceof GameActivity) {
			AActivity.currentActivity.handle.sendEmptyMessage(2);
		}

	}

	/**
	 * Ignored once logged in, so a repeated reply doesn't rebuild the hall. This method never sets
	 * isLogined itself.
	 */
	private void login(Msg msg) {
		if (SyncData.isLogined) {
			return;

		}

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				msg.msgData);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);

		String zoneName[] = null;
		short zoneID[] = null;
		int playerInZone[] = null;

		// One Message is shared by all outcomes, and every path sends it at most once before
		// returning.
		Message hMsg = uiHandle.obtainMessage();

		// Any read failure lands in the empty catch, so a truncated reply posts nothing at all.
		try {
			// 跳过发送队列time
			dataInputStream.readShort();

			short result = dataInputStream.readShort();

			Tools.debug("result: " + result);

			// Known result codes each pick their own string resource and any other code gets
			// game_error_login10. The text is posted as what=2.
			if (result != 0) {

				String failed = null;

				if (result == 82) {
					failed = AActivity.res
							.getString(R.string.game_error_login1);
				} else if (result == 8) {
					failed = AActivity.res
							.getString(R.string.game_error_login2);
				} else if (result == 81) {
					failed = AActivity.res
							.getString(R.string.game_error_login3);
				} else if (result == 95) {
					failed = AActivity.res
							.getString(R.string.game_error_login4);
				} else if (result == 101) {
					failed = AActivity.res
							.getString(R.string.game_error_login5);
				} else if (result == 96) {
					failed = AActivity.res
							.getString(R.string.game_error_login6);
				} else if (result == 102) {
					failed = AActivity.res
							.getString(R.string.game_error_login7);
				} else if (result == 99) {
					failed = AActivity.res
							.getString(R.string.game_error_login8);
				} else {
					failed = AActivity.res
							.getString(R.string.game_error_login10);
				}

				hMsg.what = 2;
				hMsg.obj = failed;
				uiHandle.sendMessage(hMsg);

				return;
			}

			Bundle bd = new Bundle();

			// After a zero result come the dialog id and the zone list, laid out as in getZoneList
			// but without the three skipped shorts. Then come six ignored extension shorts and an
			// action selector.
			Msg.dialogId = dataInputStream.readShort();

			short listNum = readCount(dataInputStream);
			zoneName = new String[listNum];
			zoneID = new short[listNum];
			playerInZone = new int[listNum];

			for (int i = 0; i < listNum; i++) {
				short nameLen = dataInputStream.readShort();
				zoneName[i] = Util.getString(dataInputStream, nameLen);
				zoneID[i] = dataInputStream.readShort();
				playerInZone[i] = dataInputStream.readInt();
			}

			bd.putByte("HallType", (byte) 0);
			bd.putStringArray("HallNameList", zoneName);
			bd.putShortArray("HallIdList", zoneID);
			bd.putIntArray("PlayerInHallNum", playerInZone);

			// extend
			dataInputStream.readShort();
			dataInputStream.readShort();
			dataInputStream.readShort();
			dataInputStream.readShort();
			dataInputStream.readShort();
			dataInputStream.readShort();

			short extAction = dataInputStream.readShort();

			Tools.debug("extAction:" + extAction);

			// Action 1 embeds a quick-play reply. It posts 10 if that reply seated us at a table
			// with players and found our own player, and 8 otherwise; both carry the zone bundle.
			if (extAction == 1) { // quick play action

				short quick_result = parseQuickPlay(dataInputStream);

				if (quick_result == 0 && SyncData.myTable != null
						&& SyncData.myTable.playerList.size() >= 1
						&& SyncData.me != null) // quick play success
				{

					hMsg.what = 10;
					hMsg.obj = bd;
					uiHandle.sendMessage(hMsg);
				} else {

					hMsg.what = 8;
					hMsg.obj = bd;
					uiHandle.sendMessage(hMsg);
				}

				return;

			} else if (extAction == 2) { // course game action

				// Action 2 skips a short and reads a stand result. On 0 it loads location and
				// players into SyncData, skips two shorts, posts -115 and returns without the
				// bundle. Otherwise it posts -116 and falls through to what=3.
				dataInputStream.readShort();
				short result_stand = dataInputStream.readShort();

				if (result_stand == 0) // course play success
				{
					SyncData.myZoneID = dataInputStream.readShort();
					SyncData.myRoomSvrID = dataInputStream.readShort();
					SyncData.myRoomID = dataInputStream.readShort();
					SyncData.myTableID = dataInputStream.readShort();
					SyncData.mySeatID = dataInputStream.readShort();

					short num = dataInputStream.readShort();
					SyncData.myTable = new Table(SyncData.myZoneID,
							SyncData.myZoneName, SyncData.myRoomID,
							SyncData.myRoomName, SyncData.myRoomSvrID,
							SyncData.myTableID);

					for (byte r = 0; r < num; r++) {
						Player player = Msg.getPlayerInfo(dataInputStream);

						Table
								.addPlayer(player, SyncData.myTable.playerList);

						// The record whose uid equals curUin becomes SyncData.me, and its seatId
						// overrides the seat read just above.
						if (player.uid == SyncData.curUin) {
							SyncData.me = player;
							SyncData.mySeatID = player.seatId;
						}
					}

					dataInputStream.readShort();
					dataInputStream.readShort();

					uiHandle.sendEmptyMessage(-115);
					return;
				} else {
					uiHandle.sendEmptyMessage(-116);
				}
			}

			// Reached for any other action value and after a failed action 2, so the hall still
			// gets its zone list.
			hMsg.what = 3;
			hMsg.obj = bd;
			uiHandle.sendMessage(hMsg);

		} catch (IOException ex) {

		}

	}

	/**
	 * Reads no payload; it only posts -111.
	 */
	private void logout() {

		Message msg = uiHandle.obtainMessage(-111);

		uiHandle.sendMessage(msg);
	}

	/**
	 * Reads from the caller's stream at its current position, which lets login parse an embedded
	 * reply mid-packet. result starts at 0, so a stream that ends before the result returns 0.
	 * Callers therefore also check myTable and me.
	 */
	private short parseQuickPlay(DataInputStream dataInputStream) {
		short result = 0;
		try {
			dataInputStream.readShort();

			result = dataInputStream.readShort();

			if (result == 0) {

				// A successful reply resets the retry counter that quickPlay increments on
				// failure.
				factory.getSync().quickPlayNum = 0;

				SyncData.myZoneID = dataInputStream.readShort();

				SyncData.myRoomSvrID = dataInputStream.readShort();
				SyncData.myRoomID = dataInputStream.readShort();
				SyncData.myTableID = dataInputStream.readShort();
				SyncData.mySeatID = dataInputStream.readShort();

				// After the count come the player records and then two length-prefixed strings,
				// the zone name and the room name.
				short num = dataInputStream.readShort();

				// Built before the names are read; setTableNameInfo fills them in once both
				// strings are parsed.
				SyncData.myTable = new Table(SyncData.myZoneID,
						SyncData.myRoomID, SyncData.myRoomSvrID,
						SyncData.myTableID);

				// Cleared first so a reply without our uid leaves me null, which callers treat as
				// a failed quick play.
				SyncData.me = null;
				for (byte r = 0; r < num; r++) {
					Player player = Msg.getPlayerInfo(dataInputStream);

					if (player != null)
						Table.addPlayer(player,
								SyncData.myTable.playerList);

					if (player != null && player.uid == SyncData.curUin) {
						SyncData.me = player;
					}
				}

				short nameLen = dataInputStream.readShort();
				SyncData.myZoneName = Util.getString(dataInputStream, nameLen);

				short groupLen = dataInputStream.readShort();
				SyncData.myRoomName = Util.getString(dataInputStream, groupLen);

				SyncData.myTable.setTableNameInfo(SyncData.myZoneName,
						SyncData.myRoomName);

				Tools.debug("myZoneName:" + SyncData.myZoneName
						+ ", myRoomName:" + SyncData.myRoomName);
			}

		} catch (IOException ex) {
		}

		return result;
	}

	// 立即开玩
	private void quickPlay(Msg msg) {
		if (!SyncData.isLogined) {
			return;
		}

		// In change-desk mode, a reply that arrives while the game screen isn't in front is
		// answered with a stand-up request and not parsed.
		if (SyncData.lastQuickPlayMode == SyncData.QUICKPLAY_CHANGEDESK
				&& !(AActivity.currentActivity instanceof GameActivity)) {
			factory.getSendMsgHandle().standUp();
			return;
		}

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				msg.msgData);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);

		short quick_result = parseQuickPlay(dataInputStream);

		// Failures retry with lastQuickPlayMode while the counter is below 3. With the counter at
		// 0, 1 and 2 the request is resent and the counter ends at 3. The next failure posts -103
		// with the sitDown4 text for code 30, or the quickPlay1 text otherwise.
		if (quick_result != 0) // quick play failed
		{
			if (factory.getSync().quickPlayNum < 3) {
				if (quick_result == 104) {
					factory.getSendMsgHandle().quickPlay(
							SyncData.lastQuickPlayMode);
				} else {
					factory.getSendMsgHandle().quickPlay(
							SyncData.lastQuickPlayMode);
				}
				factory.getSync().quickPlayNum++;

			} else {
				String failed = null;
				if (quick_result == 30) {
					failed = AActivity.res
							.getString(R.string.game_error_sitDown4);
				} else {
					failed = AActivity.res
							.getString(R.string.game_error_quickPlay1);
				}

				Message failedMsg = uiHandle.obtainMessage();
				failedMsg.what = -103;
				failedMsg.obj = failed;
				uiHandle.sendMessage(failedMsg);
			}

			return;
		}

		// A zero result that still leaves no table, no players or no own player counts as failure
		// and shows the quickPlay2 text.
		if (SyncData.myTable == null || SyncData.myTable.playerList.size() < 1
				|| SyncData.me == null) {
			Message failedMsg = uiHandle.obtainMessage();
			failedMsg.what = -103;

			failedMsg.obj = AActivity.res
					.getString(R.string.game_error_quickPlay2);

			uiHandle.sendMessage(failedMsg);

			return;
		}

		// Already in game, what=1 tells the game screen about the new table. Otherwise the game
		// screen starts with GameFrom 1 from the hall list and 2 from any other screen.
		if (AActivity.currentActivity instanceof GameActivity) {
			Message gameMsg = uiHandle.obtainMessage(1);
			uiHandle.sendMessage(gameMsg);
		} else {
			// enter game
			Intent intent = new Intent("com.tencent.qqgame.hall.ui.Game");

			if (AActivity.currentActivity instanceof HallListActivity) {
				intent.putExtra("GameFrom", (byte) 1);
			} else {
				intent.putExtra("GameFrom", (byte) 2);
			}

			AActivity.currentActivity.startActivityIfNeeded(intent, 0);
		}
	}

	private void replay(Msg msg) {
		if (!SyncData.isLogined) {
			return;
		}

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				msg.msgData);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);

		// The -1 defaults are kept only when the location fields are never read.
		boolean isReplaySucc = true;

		short zoneID = -1, roomID = -1, roomSvrID = -1, tableID = -1, seatID = -1;

		Player[] players = null;

		try {
			// 跳过发送队列time
			dataInputStream.readShort();

			short result = dataInputStream.readShort();
			Tools.debug("result:" + result);

			if (result != 0) {
				isReplaySucc = false;
			} else {
				zoneID = dataInputStream.readShort();

				roomSvrID = dataInputStream.readShort();
				roomID = dataInputStream.readShort();
				tableID = dataInputStream.readShort();
				seatID = dataInputStream.readShort();
				// The count is checked non-negative before sizing the array; each player record
				// follows it in order.
				short playerSize = readCount(dataInputStream);

				players = new Player[playerSize];
				for (int i = 0; i < playerSize; i++) {
					players[i] = Msg.getPlayerInfo(dataInputStream);
				}
			}
		} catch (IOException ex) {

		}

		// Failure clears myTable and posts the fault code. Success copies the location into
		// SyncData and builds the table with the names stored earlier. It then appends players
		// with a plain add, not Table.addPlayer, and picks the own player by uid.
		if (!isReplaySucc) {
			SyncData.myTable = null;
			uiHandle.sendEmptyMessage(HallListActivity.MSG_2HALL_REPLAY_FAULT);
		} else {
			SyncData.myZoneID = zoneID;
			SyncData.myRoomID = roomID;
			SyncData.myRoomSvrID = roomSvrID;
			SyncData.mySeatID = seatID;
			SyncData.myTableID = tableID;
			SyncData.myTable = new Table(zoneID, SyncData.myZoneName, roomID,
					SyncData.myRoomName, roomSvrID, tableID);

			if (players != null) {
				for (byte i = 0; i < players.length; i++) {
					SyncData.myTable.playerList.add(players[i]);
					if (players[i].uid == SyncData.curUin) {
						SyncData.me = players[i];
						SyncData.mySeatID = SyncData.me.seatId;
					}
				}
			}

			uiHandle.sendEmptyMessage(HallListActivity.MSG_2HALL_REPLAY_SUCC);
		}
	}

	/**
	 * Neither parsed nor posted. The raw payload and msg id are wrapped in a Message taken from
	 * uiHandle and handed straight to receiveGameMessage. They are dropped when no receiver is set
	 * or the user isn't logged in.
	 */
	private void sendMsg2Game(byte[] msgData, short msgID) {
		Tools.debug(">>receiveGameMessage...");

		if (handle != null && SyncData.isLogined) {

			Message receiveMsg = uiHandle.obtainMessage(IGameView.MSG_2GAME_PARSE_SERVER_MSG);
			receiveMsg.obj = msgData;
			receiveMsg.arg1 = msgID;
			handle.receiveGameMessage(receiveMsg);
		}
	}

	// 坐下
	private void sitDown(Msg msg) {
		// Acts only on the table-list screen, so a reply that arrives after navigation is dropped.
		if (!SyncData.isLogined)
			return;

		if (!(AActivity.currentActivity instanceof TableListActivity)) {
			return;

		}

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				msg.msgData);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);

		try {

			// 跳过发送队列time
			dataInputStream.skipBytes(2);

			short result = dataInputStream.readShort();
			// Result codes are grouped into four texts (15 and 16, 17, 20 and 21, and all others),
			// posted as MSG_SITDOWN_ERROR.
			if (result != 0) {

				String failed = null;

				if (result == 15 || result == 16) {
					failed = AActivity.res
							.getString(R.string.game_error_sitDown1);
				} else if (result == 17) {
					failed = AActivity.res
							.getString(R.string.game_error_sitDown2);
				} else if (result == 20 || result == 21) {
					failed = AActivity.res
							.getString(R.string.game_error_sitDown3);
				} else {
					failed = AActivity.res
							.getString(R.string.game_error_sitDown4);
				}

				Message sitMsg = uiHandle.obtainMessage(TableListActivity.MSG_SITDOWN_ERROR);
				sitMsg.obj = failed;
				uiHandle.sendMessage(sitMsg);

				return;
			}

			// The table takes the zone, room, server and table ids already stored in SyncData;
			// only the players come from this packet.
			short num = dataInputStream.readShort();
			SyncData.myTable = new Table(SyncData.myZoneID, SyncData.myZoneName,
					SyncData.myRoomID, SyncData.myRoomName, SyncData.myRoomSvrID,
					SyncData.myTableID);

			for (byte r = 0; r < num; r++) {
				Player player = Msg.getPlayerInfo(dataInputStream);

				Table.addPlayer(player, SyncData.myTable.playerList);

				if (player.uid == SyncData.curUin) {
					SyncData.me = player;
					SyncData.mySeatID = player.seatId;
				}
			}

		} catch (IOException ex) {

		}

		// Any path that doesn't return on an error opens the game screen with GameFrom 2.
		Intent intent = new Intent("com.tencent.qqgame.hall.ui.Game");

		intent.putExtra("GameFrom", (byte) 2);
		AActivity.currentActivity.startActivity(intent);

	}

	private void speedTest(Msg msg) {

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				msg.msgData);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);

		// After a skipped short, two 32-bit values are passed through Util.convertUnsigned2Long
		// and sent back with the local time. The catch takes every Exception, so a missing factory
		// is swallowed as well.
		long range = 0;
		long acc = 0;
		try {
			dataInputStream.readShort();
			range = Util.convertUnsigned2Long(dataInputStream.readInt());
			acc = Util.convertUnsigned2Long(dataInputStream.readInt());

			factory.getSendMsgHandle().sendSpeedTest(range, acc, System.currentTimeMillis());
		} catch (Exception e) {

		}
	}

	/**
	 * 获得玩家自定义的行为
	 */
	public final void callPlayerAction(Msg msg) {
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				msg.msgData);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);

		// After the 2-byte field come an action id byte and a string whose length is one byte; the
		// string is read and discarded.
		byte actionID = 0;
		try {

			// 跳过发送队列time
			dataInputStream.readShort();

			actionID = dataInputStream.readByte();
			System.out.println("    >>ActionID:" + actionID);

			Util.getString(dataInputStream, dataInputStream
					.readByte());

		} catch (Exception ex) {
		}

		// Only action 1 does anything: a dialog that can't be dismissed. Its OK button reads the
		// uiHandle field at click time, so -106 goes to whichever handler the latest parseMsg set.
		if (actionID == 3) {
		} else if (actionID == 1 || actionID == 2) {
			if (actionID == 1) {
				new AlertDialog.Builder(AActivity.currentActivity).setIcon(
						R.drawable.alert_dialog_icon).setTitle(
						R.string.game_tips_title).setMessage(
						R.string.game_tips_player_action_mulitpe)
						.setCancelable(false).setPositiveButton(
								R.string.cmd_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										uiHandle.sendEmptyMessage(-106);
									}
								}).show();
			}
		}
	}

	// 点击房间列表
	public void getRoomList(Msg msg) {
		if (!SyncData.isLogined) {
			return;

		}

		if (!(AActivity.currentActivity instanceof HallListActivity)) {
			return;

		}

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				msg.msgData);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);

		// Per room the order differs from zones: server id first, then the length-prefixed name,
		// room id and int player count.
		short listNum = 0;
		String roomName[] = null;
		short roomID[] = null;
		int playerInRoom[] = null;
		short roomSvrID[] = null;

		try {
			// 跳过发送队列time
			dataInputStream.readShort();
			dataInputStream.readShort();
			dataInputStream.readShort();

			listNum = readCount(dataInputStream);

			roomSvrID = new short[listNum];
			roomName = new String[listNum];
			roomID = new short[listNum];
			playerInRoom = new int[listNum];

			for (int i = 0; i < listNum; i++) {

				roomSvrID[i] = dataInputStream.readShort();
				roomName[i] = Util.getString(dataInputStream, dataInputStream
						.readShort());
				roomID[i] = dataInputStream.readShort();
				playerInRoom[i] = dataInputStream.readInt();
			}
		} catch (IOException ex) {

		}

		// Unlike getZoneList, an empty or unreadable list posts MSG_GET_ROOMLIST_ERROR. The
		// success bundle uses HallType 1 and adds ServerID as a fourth array parallel to the
		// others.
		if (listNum <= 0) {
			Message listMsg = uiHandle.obtainMessage(HallListActivity.MSG_GET_ROOMLIST_ERROR);
			uiHandle.sendMessage(listMsg);
		} else {
			Bundle bd = new Bundle();
			bd.putByte("HallType", (byte) 1);
			bd.putStringArray("HallNameList", roomName);
			bd.putShortArray("HallIdList", roomID);
			bd.putIntArray("PlayerInHallNum", playerInRoom);
			bd.putShortArray("ServerID", roomSvrID);

			Message hallMsg = uiHandle.obtainMessage();
			hallMsg.what = HallListActivity.MSG_GET_ROOMLIST_SUCC;
			hallMsg.setData(bd);
			uiHandle.sendMessage(hallMsg);
		}
	}

	public void getServerList(Msg msg) {
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				msg.msgData);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);
		try {
			// Six bytes are skipped, then a server count. Each entry holds 2 skipped bytes, a byte
			// length, that many bytes cast one by one to char, and a short port.
			dataInputStream.skipBytes(6);
			int serverCount = dataInputStream.readShort();
			for (int i = 0; i < serverCount; i++) {
				dataInputStream.skipBytes(2);
				int decode_len = dataInputStream.readByte();
				char[] chars = new char[decode_len];
				for (int j = 0; j < decode_len; j++) {
					chars[j] = (char) dataInputStream.readByte();
				}
				// Only the first entry is used: the stream is closed, message 4 carries the port
				// in arg1 and the text in obj, and the loop breaks. Errors are only logged.
				String url = String.valueOf(chars);
				int url_port = dataInputStream.readShort();
				dataInputStream.close();
				Message msg_url = uiHandle.obtainMessage(4);
				msg_url.arg1 = url_port;
				msg_url.obj = url;
				uiHandle.sendMessage(msg_url);
				break;
			}
		} catch (Exception e) {
			Tools.debug("getServerList parse exception, detail info: "
					+ e.toString());
		}

	}

	/**
	 * 解析协议包
	 */
	public boolean parseMsg(Msg msg) {
		Tools.debug("parseMsg, msg id: " + msg.msgId);
		boolean result = true;

		// Must come before the switch, because every handler that posts uses this field.
		uiHandle = AActivity.currentActivity.handle;

		// result is never changed, so the method always returns true whatever the id.
		switch (msg.msgId) {

		case 100:
			Tools.debug(">>login...");
			login(msg);
			break;
		case 101:
			Tools.debug(">>logout...");
			logout();
			break;
		case 105:
			Tools.debug(">>leave room...");
			leaveRoom();
			break;
		case 111:
			Tools.debug(">>sitDown...");
			sitDown(msg);
			break;
		case 115:
			System.out.println(">>VIEWGAME");
			viewGame(msg);
			break;
		case 116:
			Tools.debug(">>CANCEL VIEW");
			cancelView(msg);
			break;
		case 136:
			Tools.debug(">>HALL_REPLAY");
			replay(msg);
			break;
		case 400:
			Tools.debug(">>getZoneList...");
			getZoneList(msg);
			break;
		case 401:
			Tools.debug(">>getRoomList...");
			getRoomList(msg);
			break;
		case 402:
			Tools.debug(">>enterRoom...");
			enterRoom(msg);
			break;
		case 407:
			Tools.debug(">>quickPlay...");
			quickPlay(msg);
			break;
		case 408:
			Tools.debug(">>getTableList...");
			getTableList(msg);
			break;
		case 411:
			Tools.debug(">>NOTIFY_CALL_PLAYER");
			callPlayerAction(msg);
			break;
		case 415:
			Tools.debug("   >>Verify Code");

			getVerifyCode(msg);

			break;
		case 416:
			Tools.debug(">>get speedTest...");
			speedTest(msg);
			break;
		case 500:
			Tools.debug(">>get hello...");
			// Same forwarding as the default branch; only the log text differs.
			sendMsg2Game(msg.msgData, msg.msgId);
			break;
		case 502: // 获取动态的url和端口
			Tools.debug(">>get serverlist...");
			getServerList(msg);
			break;
		default:
			sendMsg2Game(msg.msgData, msg.msgId);
			break;
		}

		return result;
	}

	/**
	 * 设置游戏接收句柄
	 */
	public void setGameReceiveHandle(IReceiveGameMessageHandle h) {
		// Passing null stops all forwarding in sendMsg2Game.
		handle = h;
	}

	// 进入旁观模式
	public void viewGame(Msg msg) {

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				msg.msgData);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);

		Player[] players = null;
		boolean isViewSucc = true;

		try {
			// 跳过发送队列time
			dataInputStream.skipBytes(2);

			// After a zero result come 6 reserved bytes and two length-prefixed names that are
			// skipped, since lengths of zero or less skip nothing. Then come the player count and
			// records.
			short result = dataInputStream.readShort();
			Tools.debug("    >>result:" + result);

			if (result != 0) {
				isViewSucc = false;
			} else {
				dataInputStream.skipBytes(6); // reserve

				short nameLen = dataInputStream.readShort();
				if (nameLen > 0) {
					dataInputStream.skipBytes(nameLen);
				}
				short groupLen = dataInputStream.readShort();
				if (groupLen > 0) {
					dataInputStream.skipBytes(groupLen);
				}
				short playerNum = readCount(dataInputStream);
				players = new Player[playerNum];

				for (int r = 0; r < playerNum; r++) {
					players[r] = Msg.getPlayerInfo(dataInputStream);
				}
			}

		} catch (IOException ex) {

		}

		// The table reuses the ids in SyncData. Unlike other handlers, the own player is matched
		// by seatId equal to mySeatID rather than by uid, and success and failure post different
		// view-game codes.
		if (isViewSucc) {
			SyncData.myTable = new Table(SyncData.myZoneID, SyncData.myZoneName,
					SyncData.myRoomID, SyncData.myRoomName, SyncData.myRoomSvrID,
					SyncData.myTableID);
			if (players != null) {
				for (byte r = 0; r < players.length; r++) {
					Player player = players[r];
					SyncData.myTable.playerList.add(player);
					if (player.seatId == SyncData.mySeatID) {
						SyncData.me = player;
					}
				}
			}

			uiHandle.sendEmptyMessage(TableListActivity.MSG_VIEW_GAME_SUCC);
		} else {
			uiHandle.sendEmptyMessage(TableListActivity.MSG_VIEW_GAME_ERROR);
		}

	}
}
