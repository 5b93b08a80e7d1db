package com.tencent.qqgame.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class MsgTest {

	/** 按 SocketCommunicator 接收线程的顺序读回 encode() 的一帧 */
	@Test
	public void encodedFrameReadsBackAsSocketCommunicatorReadsIt() throws Exception {
		byte[] body = { 0, 12, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 99 };
		Msg.version = 1609;
		Msg.dialogId = 415;
		Msg out = new Msg(body, 12);
		out.playerId = 0xF0000001L;
		out.mobileTypeId = 0x52B9;
		out.msgId = 0x01F4;
		out.msgType = 10;
		byte[] frame = out.encode();
		assertEquals(23 + 12, frame.length);

		Msg.version = 0;
		Msg.dialogId = 0;
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(frame));
		Msg in = new Msg(null, 0);
		in.length = dis.readShort();
		Msg.version = dis.readShort();
		Msg.dialogId = dis.readShort();
		in.mobileTypeId = dis.readShort();
		in.userTypeId = dis.readByte();
		in.flag = dis.readByte();
		in.playerId = Util.convertUnsigned2Long(dis.readInt());
		in.optLen = dis.readByte();
		in.msgId = dis.readShort();
		in.msgType = dis.readShort();
		in.seqNo = dis.readInt();
		in.msgLen = in.length - 23 - in.optLen;
		in.msgData = new byte[in.msgLen];
		dis.readFully(in.msgData);

		assertEquals(frame.length, in.length);
		assertEquals(1609, Msg.version);
		assertEquals(415, Msg.dialogId);
		assertEquals(0x52B9, in.mobileTypeId);
		assertEquals(0xF0000001L, in.playerId);
		assertEquals(0, in.optLen);
		assertEquals(0x01F4, in.msgId);
		assertEquals(10, in.msgType);
		assertEquals(out.seqNo, in.seqNo);
		byte[] expected = new byte[12];
		System.arraycopy(body, 0, expected, 0, 12);
		assertArrayEquals(expected, in.msgData);
		assertEquals(0, dis.available());
	}

	/** 协议第3节的玩家记录；昵称为 FE FF + UTF-16BE，其后的 UTF-8 字符串同样可读 */
	@Test
	public void playerRecordAndStringsDecode() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytes);
		byte[] nick = "机器人A".getBytes("UTF-16BE");
		dos.writeInt(0xC0000005);
		dos.writeShort(2 + nick.length);
		dos.writeByte(0xFE);
		dos.writeByte(0xFF);
		dos.write(nick);
		dos.writeByte(1);
		dos.writeShort(2);
		dos.writeShort(37);
		dos.writeInt(-120);
		dos.writeInt(0x40);
		dos.writeInt(5000);
		dos.writeShort(Player.PLAYER_STATUS_READY);
		dos.writeShort(55);
		dos.writeShort(3);
		byte[] room = "新手房".getBytes("UTF-8");
		dos.writeShort(room.length);
		dos.write(room);

		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Player p = Msg.getPlayerInfo(dis);
		assertEquals(0xC0000005L, p.uid);
		assertEquals("机器人A", p.nickName);
		assertEquals(1, p.sex);
		assertEquals(2, p.seatId);
		assertEquals(37, p.iconId);
		assertEquals(-120, p.point);
		assertEquals(0x40, p.identity);
		assertEquals(5000, p.money);
		assertEquals(Player.PLAYER_STATUS_READY, p.status);
		assertEquals(55, p.winP);
		assertEquals(3, p.runP);
		assertEquals("新手房", Util.getString(dis, dis.readShort()));
		assertEquals(0, dis.available());
	}
}
