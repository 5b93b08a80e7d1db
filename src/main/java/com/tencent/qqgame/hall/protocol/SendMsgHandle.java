/*
 * Builds and sends the client's binary protocol requests: login and logout, zone, room, table and
 * server queries, seating, chat, kicks, verify codes, speed tests and raw in-game payloads. Most
 * senders call fixMsgHead to get a buffer sized to the whole message, whose first MSG_HEAD_LEN
 * bytes hold length, current uin and timestamp. They write their body fields from that offset,
 * wrap the buffer in a Msg of the same length, set the common routing fields (msgId picks the
 * request) and pass it to doSend. doSend checks the socket from the FactoryCenter: it either
 * connects first or, once logged in, reports the lost socket to the current activity instead of
 * sending. Many fields are read from static SyncData state, so that state must be filled before a
 * request is built.
 */
package com.tencent.qqgame.hall.protocol;

import com.tencent.qqgame.common.Msg;
import com.tencent.qqgame.common.Util;
import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.FactoryCenter;
import com.tencent.qqgame.hall.common.Report;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.hall.common.data.MProxyInfoV3;
import com.tencent.qqgame.hall.communication.SocketCommunicator;

import java.util.Arrays;

/**
 * 协议处理，封装各个协议的参数
 * 
 */
public class SendMsgHandle implements ISendGameMessageHandle {

	/**
	 * Values for login's infoType field; only LOGIN_REPLAY changes the packet layout, adding 20
	 * bytes of reconnect location data.
	 */
	public static final short LOGIN_NORMAL = 0;
	public static final short LOGIN_LOGIN_PLAY = 1;
	public static final short LOGIN_REPLAY = 2;
	/** socket 通信代理 */
	protected FactoryCenter factory;

	/**
	 * The factory supplies the socket communicator used by doSend and the HTTP handler used by
	 * logout's report.
	 */
	public SendMsgHandle(FactoryCenter factory) {
		this.factory = factory;
	}

	/**
	 * Header-only request: the 10-byte buffer from fixMsgHead is the whole message, sent with
	 * msgId 0x0074.
	 */
	public void cancelView() {
		byte[] buffer = fixMsgHead((short) MSG_HEAD_LEN);
		Msg msg = new Msg(buffer, MSG_HEAD_LEN);
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x0074;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<Sended Msg cancel view");
		doSend(msg);
	}

	/**
	 * 房间内聊天
	 * 
	 * @param context
	 */
	@Override
	public void chat(String context) {
		// The body is a 2-byte content length, then the bytes 0xFE 0xFF (the UTF-16 big-endian
		// byte order mark), then the characters at 2 bytes each; contentLen counts the marker plus
		// the characters. Example: "hi" gives contentLen 2*2+2 = 6 and len 12+6 = 18, where 12 is
		// the head plus the length field.
		char[] c = new char[context.length()];
		context.getChars(0, context.length(), c, 0);
		short contentLen = (short) (c.length * 2 + 2);
		short len = (short) (12 + contentLen);
		byte[] b = fixMsgHead(len);
		Util.word2Byte(b, MSG_HEAD_LEN, contentLen);
		// Offsets 12 and 13 are MSG_HEAD_LEN plus the 2-byte length field, so the marker sits
		// right after it and the text starts at 14.
		b[12] = (byte) 0xFE;
		b[13] = (byte) 0xFF;
		Util.getByteFromChars(b, 14, c, 0, c.length);
		Msg msg = new Msg(b, len);
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x007C;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<Sended Msg chat");
		doSend(msg);
	}
	
	/** 
	 * 发送消息。socket 未连接时：已登录则通知界面，否则先连接。
	 * @param msg 
	 */
	protected void doSend(Msg msg) {
		// When the socket is down after login, handler message -111 is posted to the current
		// activity and this msg is dropped, not queued. Before login, connect(true) is called and
		// the send goes ahead in the same call.
		if(!factory.getCommunicator().isConnected()){
			//登录成功后可能socket丢失。
			if(SyncData.isLogined){
				AActivity.currentActivity.handle.sendEmptyMessage(-111);
				return;
			}
			factory.getCommunicator().connect(true);
		}
		factory.getCommunicator().sendMsg(msg);
	}

	/**
	 * Size of the common head that fixMsgHead writes: 2 bytes length, 4 bytes uin, 4 bytes
	 * timestamp. Every body field is written at or after this offset.
	 */
	protected final byte MSG_HEAD_LEN = 10;

	/**
	 * Returns a buffer of the full message size, not just the head, so callers must pass head plus
	 * body length. The first field records that same total, and the remaining bytes stay zero
	 * until the caller fills them.
	 */
	public byte[] fixMsgHead(short length) {
		byte index = 0;
		byte[] buffer = new byte[length];

		Util.word2Byte(buffer, index, length);
		index += 2;

		Util.word2Byte(buffer, index, Util.convert2Unsigned(SyncData.curUin));
		index += 4;

		// The timestamp is cast to int and fills offsets 6 to 9, completing the 10-byte head.
		Util.word2Byte(buffer, index, (int) Util.getCurrentTimeStamp());// 时间戳
		index += 4;

		return buffer;
	}

	/**
	 * 获取游戏信息
	 * 
	 * @param gameType
	 *            :游戏类型id
	 */
	public void getGameVisionInfo(int gameType) {
		// The 16-byte buffer carries the game type id right after the head; any bytes not written
		// keep the zero from allocation.
		byte[] buffer = fixMsgHead((short) 16);
		Util.word2Byte(buffer, MSG_HEAD_LEN, gameType);

		Msg msg = new Msg(buffer, (short) 16);
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x01F7;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		doSend(msg);
		Tools.debug("<<getGameVisi...");

	}

	/**
	 * 获取房间列表
	 * 
	 * @param zoneID
	 *            :区域id
	 */
	public void getRoomList(short zoneID) {
		// 20 bytes: the head plus five 2-byte fields, namely flag 0, zone id, -1, 0 and
		// SyncData.gameType.
		short len = (short) (MSG_HEAD_LEN + 2 + 2 + 2 + 2 + 2);
		byte[] buffer = fixMsgHead(len);

		short index = MSG_HEAD_LEN;
		short flag = 0;// 0~65535
		Util.word2Byte(buffer, index, flag);
		index += 2;

		Util.word2Byte(buffer, index + 0, zoneID);
		index += 2;

		Util.word2Byte(buffer, index + 0, (short) -1);
		index += 2;

		Util.word2Byte(buffer, index + 0, (short) 0);
		index += 2;

		Util.word2Byte(buffer, index + 0, SyncData.gameType);
		index += 2;

		Msg msg = new Msg(buffer, len);
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x0191;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<getRoomList... zoneId:" + zoneID);
		doSend(msg);

	}

	/**
	 * 获取服务列表
	 */
	public void getServerList() {
		// Two shorts follow the head, 0 and 50; the last two of the 16 bytes are never written and
		// stay zero.
		byte[] buffer = fixMsgHead((short) 16);
		Util.word2Byte(buffer, MSG_HEAD_LEN, (short) 0);// head
		byte index = (byte) (MSG_HEAD_LEN + 2);
		Util.word2Byte(buffer, index, (short) 50);// head
		index += 2;

		Msg msg = new Msg(buffer, (short) 16);
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x01F6;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<getServerList...");
		doSend(msg);
	}

	/**
	 * 获取桌子列表和位置
	 * 
	 * @param zoneID
	 *            :区域ID
	 * @param roomID
	 *            :房间ID
	 * @param serverID
	 *            :
	 * @param isTableList
	 */
	public void getTableList(short zoneID, short roomID, short serverID,
			short tableID, short seatID, boolean isTableList) {
		// 24 bytes: the head plus seven shorts. The wire order is zone, server, room, table, seat,
		// game type, which differs from the parameter order, where room comes before server.
		short len = (short) (MSG_HEAD_LEN + 2 + 2 + 2 + 2 + 2 + 2 + 2);
		byte[] buffer = fixMsgHead(len);

		short index = MSG_HEAD_LEN;
		short flag = 0;// 0~65535
		Util.word2Byte(buffer, index, flag);
		index += 2;

		Util.word2Byte(buffer, index + 0, zoneID);
		index += 2;

		Util.word2Byte(buffer, index + 0, serverID);
		index += 2;

		Util.word2Byte(buffer, index + 0, roomID);
		index += 2;

		Util.word2Byte(buffer, index + 0, tableID);
		index += 2;

		Util.word2Byte(buffer, index + 0, seatID);
		index += 2;

		Util.word2Byte(buffer, index + 0, SyncData.gameType);
		index += 2;

		Msg msg = new Msg(buffer, len);
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		// The same body serves two requests; isTableList selects msgId 0x0192, otherwise 0x0198 is
		// used.
		if (isTableList) {
			msg.msgId = 0x0192;
		} else {
			msg.msgId = 0x0198;
		}
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<getTableList... roomId:" + roomID);
		doSend(msg);
	}

	/**
	 * 获取分区列表
	 */
	public void getZoneList() {
		// 22 bytes: four 2-byte fields (flag, max zone -1, query type 0, game type) and one 4-byte
		// build version, so 10+8+4.
		short len = (short) (MSG_HEAD_LEN + 2 + 2 + 2 + 2 + 4);
		byte[] buffer = fixMsgHead(len);
		byte index = MSG_HEAD_LEN;
		Util.word2Byte(buffer, index, (short) 0);// flag
		index += 2;
		Util.word2Byte(buffer, index, (short) -1);// maxZoneID
		index += 2;
		Util.word2Byte(buffer, index, (short) 0);// queryType=0
		index += 2;
		Util.word2Byte(buffer, index, SyncData.gameType);// gameType
		index += 2;
		// The same 400001 value is written as the game version in login.
		Util.word2Byte(buffer, index, 400001);// buildVersion
		index += 4;

		Msg msg = new Msg(buffer, len);
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x0190;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<getZoneList...");
		doSend(msg);
	}

	/**
	 * 举手：申请加入游戏
	 * 
	 */
	@Override
	public void handUp() {
		// Header-only request with msgId 0x0071; the buffer length and the Msg length are both 10.
		byte[] buffer = fixMsgHead((short) 10);

		Msg msg = new Msg(buffer, (short) 10);
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x0071;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<raiseHand...");
		doSend(msg);
	}

	/**
	 * 12 bytes: the head and one short set to 0, sent as msgId 0x01F4.
	 */
	public void helloMsg() {
		byte[] buffer = fixMsgHead((short) (MSG_HEAD_LEN + 2));

		Msg msg = new Msg(buffer, (short) (MSG_HEAD_LEN + 2));
		byte index = MSG_HEAD_LEN;

		Util.word2Byte(buffer, index, (short) 0);
		index += 2;

		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x01F4;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<helloMsg...");

		doSend(msg);

	}

	/**
	 * 离开房间
	 * 
	 * @param zoneId
	 *            : 区域id
	 * @param roomId
	 *            :房间id
	 */
	public void leaveRoom(short zoneId, short roomId) {
		// 16 bytes: zone id, room id and SyncData.gameType as three shorts at offsets 10, 12 and
		// 14.
		byte[] buffer = fixMsgHead((short) 16);

		Util.word2Byte(buffer, MSG_HEAD_LEN, zoneId);// head
		Util.word2Byte(buffer, MSG_HEAD_LEN + 2, roomId);
		Util.word2Byte(buffer, MSG_HEAD_LEN + 2 + 2, SyncData.gameType);

		Msg msg = new Msg(buffer, (short) 16);
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x0069;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;

		Tools.debug("<<leaveRoom...");
		doSend(msg);
	}

	
	/**
	 * Plain login: forwards -1 for every reconnect field, which the full overload writes only when
	 * infoType is LOGIN_REPLAY.
	 */
	public void login(long playerId, byte[] puin, short infoType){
		login(playerId, puin, infoType, (short)-1, (short)-1, (short)-1, (short)-1, (short)-1, (short)-1);
	}
	
	/**
	 * 自己登录游戏
	 * 
	 * @param playerId
	 *            :用户ID
	 * @param puin
	 *            :玩家登陆认证
	 */
	public void login(long playerId, byte[] puin, short infoType, short roomId, short tableId, short seatId, short gameVisionId, short serverID, short zoneID) {
		// Length 42 assumes a 16-byte puin: 10 head + 16 + 4 version + 2 game type + 4 area + 4
		// version + 2 infoType = 42. A reconnect adds six shorts, one int and two shorts (12+4+4 =
		// 20), giving 62. A longer puin pushes later fields past the end of the buffer, and a
		// shorter one leaves trailing zero bytes.
		byte index = 0;
		short len = 22 + 20;
		if (infoType == LOGIN_REPLAY){
			len += 20;
		}
		byte[] buffer = fixMsgHead(len);
		index += MSG_HEAD_LEN;

		System.arraycopy(puin, 0, buffer, index, puin.length);
		index += puin.length;

		Util.word2Byte(buffer, index, 400001);// 当前游戏版本
		index += 4;

		Util.word2Byte(buffer, index, SyncData.gameType);// 当前游戏类型
		index += 2;

		Util.word2Byte(buffer, index, 0x00000003);//当前游戏区域
		index += 4;

		Util.word2Byte(buffer, index, 400001);
		index += 4;

		Util.word2Byte(buffer, index, infoType);
		index += 2;

		if(infoType == LOGIN_REPLAY){
			//断线重连
			Util.word2Byte(buffer, index, roomId);
			index += 2;
			
			Util.word2Byte(buffer, index, tableId);
			index += 2;
			
			Util.word2Byte(buffer, index, seatId);
			index += 2;

			Util.word2Byte(buffer, index, gameVisionId);
			index += 2;
			
			Util.word2Byte(buffer, index, serverID);
			index += 2;
			
			Util.word2Byte(buffer, index, zoneID);
			index += 2;
			
			Util.word2Byte(buffer, index, 500);
			index += 4;
			
			Util.word2Byte(buffer, index, (short)3);
			index += 2;
			
			Util.word2Byte(buffer, index, (short)3);
			index += 2;
			
		}
		

		Msg msg = new Msg(buffer, len);
		// version and dialogId are static on Msg, so these assignments apply to every later Msg,
		// not just this login.
		Msg.version = SyncData.VERSION_P;
		Msg.dialogId = -1;
		// The Msg's playerId comes from the argument, while the uin in the head written by
		// fixMsgHead is SyncData.curUin, so the two can differ if curUin does not yet equal
		// playerId.
		msg.playerId = playerId;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x0064;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<login...type: " + infoType);
		doSend(msg);

	}

	/**
	 * 退出登陆
	 */
	@Override
	public void logout() {
		// 设置退出标志
		SyncData.isLogined = false;
		// The login flag is cleared before sending. If the socket is already down, doSend
		// therefore reconnects and sends the logout rather than posting -111 to the activity.
		byte[] buffer = fixMsgHead((short) 10);

		Msg msg = new Msg(buffer, (short) 10);
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x0065;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<logout...");
		doSend(msg);
		// 注销时上报用户操作统计（名=值，以&分隔）
		factory.getSendHallHttpMsgHandle().sendReport("quickGameHitInRoomListNum=" + Report.quickGameHitInRoomListNum
				+ "&quickGameHitInHallListNum=" + Report.quickGameHitInHallListNum + "&quickGameHitInDeskListNum=" + Report.quickGameHitInDeskListNum
				+ "&keyBackHitInHallNum=" + Report.keyBackHitInHallNum + "&toolbarHitNum=" + Report.toolbarHitNum
				+ "&toolbarExitHitNum=" + Report.toolbarExitHitNum + "&toolbarChatHitNum=" + Report.toolbarChatHitNum
				+ "&toolbarSettingHitNum=" + Report.toolbarSettingHitNum + "&toolbarTrustShipHitNum=" + Report.toolbarTrustShipHitNum
				+ "&vibrateOnHitInSettingNum=" + Report.vibrateOnHitInSettingNum + "&vibrateOffHitInSettingNum=" + Report.vibrateOffHitInSettingNum
				+ "&bgMusicOnHitInSettingNum=" + Report.bgMusicOnHitInSettingNum + "&bgMusicOffHitInSettingNum=" + Report.bgMusicOffHitInSettingNum
				+ "&effectMusicOnHitInSettingNum=" + Report.effectMusicOnHitInSettingNum + "&effectMusicOffHitInSettingNum=" + Report.effectMusicOffHitInSettingNum
				+ "&leaveDeskHitNum=" + Report.leaveDeskHitNum + "&changeDeskHitNum=" + Report.changeDeskHitNum + "&headHitNum=" + Report.headHitNum
				+ "&chatTextHitNum=" + Arrays.toString(Report.chatTextHitNum));
		//先发log out 协议，然后再断连
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on a new thread after the logout has been handed to the communicator. The
				// local reference keeps the old communicator reachable for disConnect after the
				// factory's _comm field is nulled.
				SocketCommunicator communicator = factory.getCommunicator();
				factory._comm = null;
				communicator.disConnect(true);
			}
		}).start();
	}

	/**
	 * quick play
	 * 
	 * @param playerType
	 */
	@Override
	public void quickPlay(short playerType) {
		// Remembers the mode in SyncData before building the packet. The 15 bytes are the head,
		// game type, player type and one byte set to 1.
		SyncData.lastQuickPlayMode = playerType;

		byte[] buffer = fixMsgHead((short) 15);

		short index = MSG_HEAD_LEN;
		Util.word2Byte(buffer, index, SyncData.gameType);
		index += 2;

		Util.word2Byte(buffer, index, playerType);
		index += 2;

		buffer[index] = 0x01;
		index += 1;

		Msg msg = new Msg(buffer, (short) 15);
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x0197;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<quickPlay...");
		doSend(msg);

	}

	
	
	/**
	 * 更换桌位
	 * 
	 * @param comeBackState
	 *            : 1
	 */
	public void replay(short gameType, short comeBackState, short zoneId,
			short serverId, short roomId, short tableId, short seatId) {
		// 24 bytes: the head plus seven shorts in the order comeBackState, game type, zone,
		// server, room, table, seat.
		Tools.debug("gameType:" + gameType + ";isReplay:" + comeBackState
				+ ";zoneID:" + zoneId + ";serverID:" + serverId + ";roomID:"
				+ roomId + ";tableID:" + tableId + ";seatID:" + seatId);
		byte[] buffer = fixMsgHead((short) 24);

		short index = MSG_HEAD_LEN;

		Util.word2Byte(buffer, index, comeBackState);
		index += 2;

		Util.word2Byte(buffer, index, gameType);
		index += 2;

		Util.word2Byte(buffer, index, zoneId);
		index += 2;

		Util.word2Byte(buffer, index, serverId);
		index += 2;

		Util.word2Byte(buffer, index, roomId);
		index += 2;

		Util.word2Byte(buffer, index, tableId);
		index += 2;

		Util.word2Byte(buffer, index, seatId);
		index += 2;

		Msg msg = new Msg(buffer, (short) 24);
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x0088;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<Sended Msg replay");
		doSend(msg);
	}

	/**
	 * 游戏内协议
	 * 
	 * @param b
	 *            :游戏协议字段
	 */
	@Override
	public void sendGameMessage(byte[] b) {
		// The caller's array is the whole message: no head from fixMsgHead is added, and its
		// length becomes the Msg length. Null or empty arrays are ignored and nothing is sent.
		if (b != null && b.length > 0) {
			Msg msg = new Msg(b, b.length);
			msg.playerId = SyncData.curUin;
			msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
			msg.flag = 0x00;
			msg.optLen = 0x0000;
			msg.msgId = 0x007B;
			msg.msgType = 10;
			msg.sendIntervalTime = 500;
			msg.sendTimes = 2;
			doSend(msg);
		}
	}

	/**
	 * 发送测速包
	 * 
	 * @param fromUin
	 *            :发送方QQ号码
	 * 
	 * @param peerUin
	 *            :回应方QQ号码
	 */
	public void sendSpeedTest(long fromUin, long peerUin, long start_time) {
		// Builds its own 19-byte packet without fixMsgHead: length 2, fromUin 4, peerUin 4,
		// elapsed milliseconds 4, network type 1 and a zero int 4. It is sent as msgType 13, where
		// the other requests use 10.
		byte[] buffer = new byte[19];

		byte index = 0;

		Util.word2Byte(buffer, index, (short) buffer.length);
		index += 2;

		Util.word2Byte(buffer, index, Util.convert2Unsigned(fromUin));
		index += 4;

		Util.word2Byte(buffer, index, Util.convert2Unsigned(peerUin));
		index += 4;

		// socket_connect时间 + 发送测速包时间 = 从client 发送测速包到client收到测速包的时间
		int time = (int) (System.currentTimeMillis() - start_time);
		Util.word2Byte(buffer, index, time);
		index += 4;

		int mobileType = MProxyInfoV3.getNetWorkType(AActivity.currentActivity);
		int netType = 0;
		// Translates the proxy-info network constant into the HTTP handler's APN constant. Any
		// other value leaves netType 0, and only its low byte is stored.
		switch (mobileType) {
		case MProxyInfoV3.MPROXYTYPE_CMNET:
			netType = SendHallHttpMsgHandle.APNTYPE_CMNET;
			break;
		case MProxyInfoV3.MPROXYTYPE_CMWAP:
			netType = SendHallHttpMsgHandle.APNTYPE_CMWAP;
			break;
		case MProxyInfoV3.MPROXYTYPE_WIFI:
			netType = SendHallHttpMsgHandle.APNTYPE_WIFI;
			break;
		case MProxyInfoV3.MPROXYTYPE_UNINET:
			netType = SendHallHttpMsgHandle.APNTYPE_UNINET;
			break;
		case MProxyInfoV3.MPROXYTYPE_UNIWAP:
			netType = SendHallHttpMsgHandle.APNTYPE_UNIWAP;
			break;
		case MProxyInfoV3.MPROXYTYPE_NET:
			netType = SendHallHttpMsgHandle.APNTYPE_NET;
			break;
		case MProxyInfoV3.MPROXYTYPE_WAP:
			netType = SendHallHttpMsgHandle.APNTYPE_WAP;
			break;
		case MProxyInfoV3.MPROXYTYPE_CTNET:
			netType = SendHallHttpMsgHandle.APNTYPE_CTNET;
			break;
		case MProxyInfoV3.MPROXYTYPE_CTWAP:
			netType = SendHallHttpMsgHandle.APNTYPE_CTWAP;
			break;
		default:
			break;
		}

		buffer[index] = (byte) netType;
		index += 1;

		Util.word2Byte(buffer, index, 0);
		index += 4;

		Msg msg = new Msg(buffer, (short) buffer.length);
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x01A0;
		msg.msgType = 13;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<sendSpeedTest...");
		doSend(msg);
	}

	/**
	 * 坐位置
	 * 
	 * @param zoneID
	 *            :区域ID
	 * @param roomID
	 *            :房间ID
	 * @param tableID
	 *            :桌子ID
	 * @param seatID
	 *            :座位ID
	 */
	public void sitDown(short zoneID, short roomID, short serverID,
			short tableID, short seatID) {
		// 20 bytes: the head plus zone, server, room, table and seat, each a short; viewGame sends
		// the same fields with room and server swapped.
		byte[] buffer = fixMsgHead((short) (MSG_HEAD_LEN + 2 + 2 + 2 + 2 + 2));

		byte index = MSG_HEAD_LEN;
		Util.word2Byte(buffer, index, zoneID);
		index += 2;
		Util.word2Byte(buffer, index, serverID);
		index += 2;
		Util.word2Byte(buffer, index, roomID);
		index += 2;
		Util.word2Byte(buffer, index, tableID);
		index += 2;
		Util.word2Byte(buffer, index, seatID);
		index += 2;

		Msg msg = new Msg(buffer, (short) (MSG_HEAD_LEN + 2 + 2 + 2 + 2 + 2));
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x006F;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<sitdown... zoneId:" + zoneID);
		doSend(msg);
	}

	/**
	 * stand up
	 */
	public void standUp() {
		// Header-only request with msgId 0x0070; the Msg length is MSG_HEAD_LEN, matching the
		// 10-byte buffer.
		byte[] buffer = fixMsgHead((short) 10);
		Msg msg = new Msg(buffer, (short) (MSG_HEAD_LEN));
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x0070;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<standUp...");
		doSend(msg);
	}

	/**
	 * 踢玩家
	 * 
	 * @param peerUin
	 *            :被踢玩家ID
	 */
	@Override
	public void tickPlayer(long peerUin) {
		// 14 bytes: the head plus the kicked player's uin as a 4-byte value, converted the same
		// way fixMsgHead converts curUin.
		short len = (short) (MSG_HEAD_LEN + 4);
		byte[] buffer = fixMsgHead(len);
		Util.word2Byte(buffer, MSG_HEAD_LEN, Util.convert2Unsigned(peerUin));

		Msg msg = new Msg(buffer, len);
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x0072;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<Sended Msg Kick:" + peerUin);
		doSend(msg);
	}

	/**
	 * 输入验证码
	 * 
	 * @param state
	 *            : 0 输入验证码;1 未输入验证码
	 * @param code
	 *            :验证码字符串
	 */
	public void verifyCode(short state, String code) {
		// State 0 sends the code as a 2-byte count followed by one byte per char, keeping only the
		// low 8 bits of each char. Example: "ab12" gives len 10+2+2+4 = 18. Any other state sends
		// a zero count in 14 bytes, and code is then used only in the debug log.
		byte index;

		short len = MSG_HEAD_LEN + 2 + 2;
		if (state == 0x0000)// input verify code
		{
			len += code.length();
		}

		byte[] buffer = fixMsgHead(len);

		index = MSG_HEAD_LEN;

		Util.word2Byte(buffer, index, state);
		index += 2;

		if (state == 0x0000) {
			char[] c = new char[code.length()];
			code.getChars(0, code.length(), c, 0);
			Util.word2Byte(buffer, index, (short) c.length);
			index += 2;

			for (int i = 0; i < c.length; i++) {
				// Offset MSG_HEAD_LEN+2+2 skips the state and count fields; the loop computes
				// positions directly, so index is not advanced here.
				buffer[i + MSG_HEAD_LEN + 2 + 2] = (byte) c[i];
			}
		} else {
			Util.word2Byte(buffer, index, (short) 0);
			index += 2;
		}

		Msg msg = new Msg(buffer, len);
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x019F;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<Sended Msg Verify code=" + code + "; type=" + state);
		doSend(msg);
	}

	/***
	 * view game
	 * 
	 * @param zoneID
	 * @param roomID
	 * @param serverID
	 * @param tableID
	 *            :旁观游戏桌号
	 */
	public void viewGame(short zoneID, short roomID, short serverID,
			short tableID, short seatID) {
		// 20 bytes in the order zone, room, server, table, seat, whereas sitDown puts server
		// before room.
		byte[] buffer = fixMsgHead((short) (MSG_HEAD_LEN + 2 + 2 + 2 + 2 + 2));
		byte index = MSG_HEAD_LEN;

		Util.word2Byte(buffer, index, zoneID);
		index += 2;

		Util.word2Byte(buffer, index, roomID);
		index += 2;

		Util.word2Byte(buffer, index, serverID);
		index += 2;

		Util.word2Byte(buffer, index, tableID);
		index += 2;

		Util.word2Byte(buffer, index, seatID);
		index += 2;

		Msg msg = new Msg(buffer,
				(short) (MSG_HEAD_LEN + 2 + 2 + 2 + 2 + 2));
		msg.playerId = SyncData.curUin;
		msg.mobileTypeId = SyncData.MOBILE_TYPE_ID;
		msg.flag = 0x00;
		msg.optLen = 0x0000;
		msg.msgId = 0x0073;
		msg.msgType = 10;
		msg.sendIntervalTime = 500;
		msg.sendTimes = 2;
		Tools.debug("<<Sended Msg to veiw, tableID:" + tableID + ", seatID:"
				+ seatID);
		doSend(msg);
	}
}
