/*
 * Builds outgoing socket frames and reads player records from incoming streams. A Msg holds the
 * header fields and the body, and encode writes them big-endian in a fixed order using Util's
 * writers, with the optional block's length byte placed before that block. The static version and
 * dialogId go into every frame. Each constructor call takes the next sequence number from one
 * process-wide counter under a class lock. getPlayerInfo reads one record, field by field in a
 * fixed order, from a DataInputStream.
 */
package com.tencent.qqgame.common;

import com.tencent.qqgame.hall.common.SyncData;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * socket协议包：23字节协议头 + 可选数据 + 包体（大端）
 * 
 * 长度(2) 版本(2) 对话ID(2) 终端类型(2) 用户类型(1) 标志(1) 玩家ID(4) 可选长度(1) 可选数据
 * 命令字(2) 消息类型(2) 序列号(4) 包体
 */
public class Msg {
	/** 协议头长度（不含可选数据） */
	public static final int HEAD_LEN = 23;

	/** 版本与对话ID为所有包共用：收到的包会改写它们 */
	public static short version = SyncData.VERSION_P;
	public static short dialogId = -1;

	private static int seqCounter = 0;

	public short length;
	public short mobileTypeId;
	public byte userTypeId = SyncData.USER_TYPEID;
	public byte flag;
	public long playerId;
	public byte optLen;
	public byte[] optData;
	public short msgId;
	public short msgType;
	public int seqNo;

	/** 包体 */
	public byte[] msgData;
	public int msgLen;

	/** 发送队列用：重发间隔(ms)与次数（不上线） */
	public int sendIntervalTime;
	public int sendTimes;

	public Msg(byte[] data, int len) {
		msgData = data;
		msgLen = len;
		synchronized (Msg.class) {
			// The lock stops two threads that build messages at the same time from getting the
			// same seqNo. The first message built in the process gets 1.
			seqNo = ++seqCounter;
		}
	}

	/** 编码为完整的一帧 */
	public byte[] encode() {
		// A negative optLen counts as no optional data, so the length byte and the total agree.
		// Example: optLen 0 and msgLen 10 give 23 + 0 + 10 = 33 bytes.
		int opt = optLen > 0 ? optLen : 0;
		int total = HEAD_LEN + opt + msgLen;
		// The length written into the frame covers the whole frame, header included, and is stored
		// as a 16-bit field.
		length = (short) total;
		byte[] buf = new byte[total];
		int pos = 0;
		Util.word2Byte(buf, pos, length);
		pos += 2;
		Util.word2Byte(buf, pos, version);
		pos += 2;
		Util.word2Byte(buf, pos, dialogId);
		pos += 2;
		Util.word2Byte(buf, pos, mobileTypeId);
		pos += 2;
		buf[pos++] = userTypeId;
		buf[pos++] = flag;
		// playerId is a long, but only its low 32 bits are written, through the long overload.
		Util.word2Byte(buf, pos, playerId);
		pos += 4;
		buf[pos++] = (byte) opt;
		if (opt > 0) {
			System.arraycopy(optData, 0, buf, pos, opt);
			pos += opt;
		}
		Util.word2Byte(buf, pos, msgId);
		pos += 2;
		Util.word2Byte(buf, pos, msgType);
		pos += 2;
		Util.word2Byte(buf, pos, seqNo);
		pos += 4;
		if (msgLen > 0) {
			System.arraycopy(msgData, 0, buf, pos, msgLen);
		}
		return buf;
	}

	/**
	 * 读取一个玩家记录：uid(u32) 昵称长度(i16) 昵称 性别(i8) 座位(i16) 头像(i16) 积分(i32)
	 * 身份(i32) 游戏币(i32) 状态(i16) 胜率(i16) 逃跑率(i16)
	 */
	public static Player getPlayerInfo(DataInputStream dis) throws IOException {
		// The uid is read as unsigned, so a value with the top bit set stays positive in the long.
		long uid = Util.convertUnsigned2Long(dis.readInt());
		// The name length is a signed 16-bit value. For zero or a negative length, getString
		// returns an empty string and reads no bytes.
		int nameLen = dis.readShort();
		String nickName = Util.getString(dis, nameLen);
		byte sex = dis.readByte();
		short seatId = dis.readShort();
		short iconId = dis.readShort();
		int point = dis.readInt();
		int identity = dis.readInt();
		int money = dis.readInt();
		short status = dis.readShort();
		short winP = dis.readShort();
		short runP = dis.readShort();
		return new Player(uid, nickName, sex, seatId, iconId, point, identity,
				money, status, winP, runP);
	}
}
