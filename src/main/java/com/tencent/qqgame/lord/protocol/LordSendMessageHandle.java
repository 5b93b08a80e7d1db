/*
 * Builds raw request packets and hands them to the wrapped ISendGameMessageHandle; chat, handUp,
 * logout, quickPlay and tickPlayer simply delegate. Each built packet starts with a 2-byte total
 * length, a 4-byte uin, a 4-byte value, and two equal 2-byte body lengths of total minus 12. The
 * command byte sits at offset 14, followed by its arguments.
 */
package com.tencent.qqgame.lord.protocol;

import com.tencent.qqgame.common.Card;
import com.tencent.qqgame.common.Util;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.hall.protocol.ISendGameMessageHandle;
import com.tencent.qqgame.lord.common.AGameLogic;

import java.util.Vector;

public class LordSendMessageHandle {

	private ISendGameMessageHandle handle;

	public LordSendMessageHandle(ISendGameMessageHandle handle) {
		this.handle = handle;
	}

	public void callScore(byte fen) {
		// Sixteen bytes in all: the body length is 4 (16 − 12), CS_ORDER goes at offset 14 and the
		// score at 15.
		int len = 16;
		byte[] msg = new byte[len];

		Util.word2Byte(msg, 0, (short) len);
		// A byte is wide enough because the highest offset written is 15.
		byte pos = 0;
		pos += 2;

		Util.word2Byte(msg, pos, AGameLogic.uin);
		pos += 4;

		Util.word2Byte(msg, pos, 500);
		pos += 4;

		Util.word2Byte(msg, pos, (short) 4);
		pos += 2;

		Util.word2Byte(msg, pos, (short) 4);
		pos += 2;

		msg[pos] = CS_ORDER;
		pos++;

		msg[pos] = fen;

		Tools.debug("<<callScore...");

		this.handle.sendGameMessage(msg);
	}

	public void chat(String message) {
		this.handle.chat(message);
	}

	public void configPoker(byte[] cards) {
		// Null cards send an empty list. Uses SyncData.curUin rather than AGameLogic.uin; with 3
		// cards the packet is 18 bytes and the body length is 6.
		int i = cards != null ? cards.length : 0;
		byte[] msg = new byte[15 + i];
		Util.word2Byte(msg, 0, (short) (15 + i));

		Util.word2Byte(msg, 2, SyncData.curUin);

		Util.word2Byte(msg, 6, Util.getCurrentTimeStamp());

		Util.word2Byte(msg, 10, (short) (3 + i));

		Util.word2Byte(msg, 12, (short) (3 + i));
		msg[14] = CS_CONFIG_CARDS;
		if (cards != null) {
			System.arraycopy(cards, 0, msg, 15, i);
		}
		this.handle.sendGameMessage(msg);

		Tools.debug("<<configPoker...");
	}

	public void getGameInfo() {
		// Fifteen bytes, ending with the command byte at offset 14.
		int len = 15;
		byte[] msg = new byte[len];

		Util.word2Byte(msg, 0, (short) len);
		byte pos = 0;
		pos += 2;
		Util.word2Byte(msg, pos, AGameLogic.uin);
		pos += 4;

		Util.word2Byte(msg, pos, 500);
		pos += 4;

		Util.word2Byte(msg, pos, (short) 3);
		pos += 2;
		Util.word2Byte(msg, pos, (short) 3);
		pos += 2;

		msg[pos] = CS_REQUEST_BASE_INFO;

		Tools.debug("<<getGameInfo...");

		this.handle.sendGameMessage(msg);
	}

	public void handUp() {
		this.handle.handUp();
	}

	public void logout() {
		this.handle.logout();
	}

	public void outCard(Vector<Card> cards) {
		byte count = 0;
		byte[] cardNumbers = null;
		// Null or empty cards send a count of 0 in a 16-byte packet. With 5 cards the packet is 21
		// bytes, the body length is 9, and the numbers fill offsets 16 to 20.
		if ((cards != null) && (cards.size() > 0)) {
			count = (byte) cards.size();
			cardNumbers = new byte[count];
			for (byte index = 0; index < count; index++) {
				Card card = cards.elementAt(index);
				cardNumbers[index] = card.number;
			}
		}

		short len = (short) (count + 16);
		byte[] msg = new byte[len];

		Util.word2Byte(msg, 0, len);
		byte pos = 0;
		pos += 2;
		Util.word2Byte(msg, pos, AGameLogic.uin);
		pos += 4;

		Util.word2Byte(msg, pos, Util.getCurrentTimeStamp());
		pos += 4;

		Util.word2Byte(msg, pos, (short) (count + 4));
		pos += 2;
		Util.word2Byte(msg, pos, (short) (count + 4));

		// Written at fixed offsets because pos is not advanced after the last body-length write.
		msg[14] = CS_GIVE_CARDS;
		msg[15] = count;
		if (cardNumbers != null) {
			System.arraycopy(cardNumbers, 0, msg, 16, count);
		}

		Tools.debug("<<outCard...");

		this.handle.sendGameMessage(msg);
	}

	public void quickPlay(short id) {
		this.handle.quickPlay(id);
	}

	public void tickPlayer(long uin) {
		this.handle.tickPlayer(uin);
	}

	/**
	 * Command ids written at offset 14 of each built packet.
	 */
	private static final byte CS_REQUEST_BASE_INFO = 1;
	private static final byte CS_ORDER = 2;
	private static final byte CS_GIVE_CARDS = 3;
	private static final byte CS_CONFIG_CARDS = 96;
}
