/*
 * Decodes the server's game messages for a three-seat card table and passes each result to the
 * LordLogic it was built with. receiveGameMessage does no parsing: it only queues Android messages
 * on the logic's messageList. parseGameMessage dispatches on the command number: play messages go
 * to parsePlayMsg, which reads an id byte after a 6-byte header, and room events go to roomEvent.
 * The replay and watcher snapshots are read from fixed-size layouts in which skipped bytes keep
 * later fields aligned. Most play messages convert server seat numbers with
 * Table.getOppositeSeatId relative to logic.me.seatId.
 */
package com.tencent.qqgame.lord.protocol;

import android.os.Message;

import com.tencent.qqgame.common.Msg;
import com.tencent.qqgame.common.Player;
import com.tencent.qqgame.common.Table;
import com.tencent.qqgame.common.Util;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.hall.protocol.IReceiveGameMessageHandle;
import com.tencent.qqgame.lord.common.AGameLogic;
import com.tencent.qqgame.lord.logic.LordLogic;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class LordReceiveMessageHandle implements IReceiveGameMessageHandle {
	/**
	 * Receives every decoded result; its me.seatId is used for seat conversion and its messageList
	 * is the queue for raw messages.
	 */
	private final LordLogic logic;

	public LordReceiveMessageHandle(LordLogic logic) {
		this.logic = logic;
	}

	/**
	 * Rejects a negative count before it sizes an array, so a bad byte such as -1 becomes an
	 * IOException for the callers' handlers instead of an unchecked NegativeArraySizeException; a
	 * count of 17 is returned unchanged.
	 */
	private static int checkCount(int count) throws IOException {
		if (count < 0) {
			throw new IOException("negative count: " + count);
		}
		return count;
	}

	/**
	 * Fields must be read in exactly this order from a stream already past the message id. On any
	 * IOException the method logs and returns without calling logic.replay, so a half-read
	 * snapshot is never delivered. Seat values here are passed on as sent, without seat
	 * conversion.
	 */
	private void replay(DataInputStream stream) {
		byte state = 0;
		byte lordSeat = 0;
		byte talker = 0;
		byte backPoint = 0;
		int multiple = 0;
		byte[] backCards = new byte[3];
		byte[] cardCounts = new byte[3];
		byte[] myCards = null;
		Vector[] outVectors = new Vector[3];
		byte roomType = 0;
		byte leftTime = 0;
		try {
			state = stream.readByte();

			stream.skipBytes(6);

			lordSeat = stream.readByte();

			talker = stream.readByte();

			backPoint = stream.readByte();

			multiple = stream.readInt();

			stream.skip(3L);

			for (int i = 0; i < 3; i++) {
				backCards[i] = stream.readByte();
			}

			stream.skip(5L);

			byte[] unusedBytes = new byte[4];
			for (int i = 0; i < 4; i++) {
				unusedBytes[i] = stream.readByte();
			}

			for (int i = 0; i < 3; i++) {
				cardCounts[i] = stream.readByte();
			}

			stream.skip(1L);

			// only my own hand is kept; the block always holds 33 slots
			myCards = new byte[checkCount(cardCounts[logic.me.seatId])];
			// With my own count at 17, the first 17 bytes are kept and 16 are read and discarded.
			for (int i = 0; i < 33; i++) {
				if (i < myCards.length) {
					myCards[i] = stream.readByte();
				} else {
					stream.readByte();
				}

			}

			byte[] unusedSeatBytes = new byte[3];
			for (int i = 0; i < 3; i++) {
				unusedSeatBytes[i] = stream.readByte();
			}

			stream.skip(1L);

			byte[] outCounts = new byte[3];
			for (int i = 0; i < 3; i++) {
				outCounts[i] = stream.readByte();
			}
			stream.skip(1L);

			// Each seat's played-card block is 33 bytes, so 99 bytes are consumed whatever the
			// counts are. With outCounts[i] = 4, the first four bytes become Integers and 29 are
			// dropped; a zero or negative count leaves an empty vector.
			for (int i = 0; i < 3; i++) {
				outVectors[i] = new Vector();
				for (int j = 0; j < 33; j++) {
					byte card = stream.readByte();
					if (j < outCounts[i]) {
						outVectors[i].addElement(new Integer(card));
					}
				}
			}

			stream.skip(33L);

			roomType = stream.readByte();

			stream.skip(5L);

			byte[] trailingBytes = new byte[3];
			for (int i = 0; i < 3; i++) {
				trailingBytes[i] = stream.readByte();
			}
			// Last field read; any bytes after it are ignored.
			leftTime = stream.readByte();
		} catch (IOException e) {
			Tools.debug("ERR in MSG:rePlay() " + e.toString());
			e.printStackTrace();

			return;
		}

		// Reached only when every read above succeeded.
		this.logic.replay(state, lordSeat, talker, backPoint, multiple, backCards, cardCounts,
				myCards, outVectors, roomType, leftTime);
	}

	/**
	 * Payload is a short, an event count, then variable-length records: id, an int, the unsigned
	 * uin, a short, seat, a player flag, an optional player record and a length-prefixed extra
	 * block. If the header read fails, count stays 0 and nothing is dispatched.
	 */
	private void roomEvent(byte[] data) {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(
				data);
		DataInputStream stream = new DataInputStream(
				byteStream);
		short count = 0;
		try {
			stream.readShort();

			count = stream.readShort();
		} catch (IOException e) {
		}
		for (int i = 0; i < count; i++)
			try {
				byte eventId = stream.readByte();

				stream.readInt();

				// Treats the 32-bit value as unsigned, so -1 becomes 4294967295.
				long uin = Util.convertUnsigned2Long(stream
						.readInt());

				stream.readShort();

				byte seatId = stream.readByte();
				byte hasPlayer = stream.readByte();
				Player player = null;
				// A player record is present only when the flag is exactly 1; otherwise null
				// reaches playerSitDown or scoreChange for ids 3 and 11.
				if (hasPlayer == 1) {
					player = Msg.getPlayerInfo(stream);
				}
				short extraLength = stream.readShort();
				// A negative length throws here; the catch below logs it and moves on to the next
				// event.
				byte[] extra = new byte[extraLength];
				for (int j = 0; j < extraLength; j++) {
					extra[j] = stream.readByte();
				}

				Tools.debug("room event id: " + eventId);
				// Ids 1 and 17 share one handler; unknown ids are read in full but produce no
				// call.
				switch (eventId) {
				case 3:
					Tools.debug(">>player sitDown...");
					this.logic.playerSitDown(player);

					break;

				case 1:
				case 17:
					Tools.debug("player enter or relogin...");
					this.logic.roomEvenReline(uin);

					break;
				case 2:
					Tools.debug(">>player leave...");
					this.logic.playerLeave(seatId, uin);

					break;
				case 16:
					Tools.debug("player offline...");
					this.logic.roomEvenOffLine(seatId, uin);

					break;

				case 5:
					Tools.debug(">>player hand up...");
					this.logic.playerHandUp(seatId, uin);

					break;
				case 10:
					Tools.debug(">>player game start...");
					this.logic.roomEvenResult();

					break;
				case 4:
					Tools.debug(">>player stand up...");
					this.logic.playerStandUp(seatId, uin);

					break;
				case 13:
					Tools.debug(">>player kicked...");
					this.logic.roomEvenKicked(uin, extraLength, extra);

					break;
				case 15:
					Tools.debug("player canceled view game...");
					this.logic.roomEventCancelViewGame(uin);

					break;
				case 9:
					Tools.debug(">>player game start...");
					this.logic.gameStart();

					break;
				case 11:
					Tools.debug(">>score change...");
					this.logic.scoreChange(player);

					break;
				default:
					break;
				}
			} catch (Exception e) {
				Tools.debug("roomEvent exception, detail info:"
						+ e.toString());
			}
	}

	/**
	 * Reads a spectator's view of a table. Back cards always occupy 3 bytes and the hand block 20
	 * slots, whether or not they are shown.
	 */
	private void viewGame(DataInputStream stream) {
		boolean hasBackCards = false;
		byte[] backCards = null;
		byte[] cardCounts = new byte[3];
		byte[] myCards = null;
		Vector[] outVectors = null;
		byte multiple = 0;
		byte talker = 0;
		byte state = 0;
		byte backPoint = 0;

		byte lordSeat = 0;
		// on a read error whatever was parsed so far is still handed on
		try {
			stream.skipBytes(6);

			state = stream.readByte();
			lordSeat = stream.readByte();

			backPoint = stream.readByte();
			multiple = stream.readByte();

			talker = stream.readByte();

			stream.readByte();

			hasBackCards = stream.readByte() == 1;

			if (hasBackCards) {
				backCards = new byte[3];
				for (int i = 0; i < 3; i++) {
					backCards[i] = stream.readByte();
				}

			} else {
				stream.skipBytes(3);
			}

			boolean showCards = stream.readByte() == 1;
			// A negative count throws here; the empty catch then leaves myCards null when viewGame
			// is called.
			int cardCount = checkCount(stream.readByte());
			myCards = new byte[cardCount];
			if (showCards)
				for (int i = 0; i < 20; i++) {
					if (i < cardCount) {
						myCards[i] = stream.readByte();
					} else {
						stream.readByte();
					}
				}
			else {
				// hidden cards are filled with a placeholder value
				for (int i = 0; i < cardCount; i++) {
					myCards[i] = 55;
				}

				stream.skipBytes(20);
			}

			// Each seat record is 22 bytes: a flag, then 21 bytes. When the flag is 1 those 21
			// bytes are a count, the cards and 20 minus count padding; with 5 cards that is 1 + 5
			// + 15. Seats without the flag leave outVectors[i] null.
			outVectors = new Vector[3];
			for (int i = 0; i < 3; i++) {
				if (stream.readByte() == 1) {
					byte outCount = stream.readByte();
					Vector outVector = new Vector();
					for (int k = 0; k < outCount; k++) {
						outVector.addElement(new Integer(stream
								.readByte()));
					}
					outVectors[i] = outVector;

					stream.skipBytes(20 - outCount);
				} else {
					stream.skipBytes(21);
				}
			}

			for (int i = 0; i < 3; i++)
				cardCounts[i] = stream.readByte();
		} catch (IOException e) {
		}

		this.logic.viewGame(state, lordSeat, backPoint, multiple, talker, hasBackCards, backCards,
				myCards, outVectors, cardCounts);
	}

	@Override
	public void parseGameMessage(short command, byte[] data) {
		// Reset for every incoming command, whatever its type; unlisted commands do nothing else.
		this.logic.gameTimeOut = 0;
		ByteArrayInputStream byteStream;
		DataInputStream stream;
		String text;
		long senderUin;

		switch (command) {
		case 127:
			Tools.debug(">>parsePlayMsg...");

			parsePlayMsg(data);

			break;
		case 410:
			Tools.debug(">>room_event...");

			roomEvent(data);

			break;
		case 112:
			Tools.debug(">>standUp...");

			// This command's payload is not read; my own seat and uid are used.
			this.logic.playerStandUp((byte) this.logic.me.seatId, this.logic.me.uid);

			break;
		case 114:
			Tools.debug("   >>KICK_PLARYER");
			byteStream = new ByteArrayInputStream(data);
			stream = new DataInputStream(byteStream);

			text = null;
			try {
				// The text begins after 8 skipped bytes; kickFault is called only if the string
				// was read without error.
				stream.skipBytes(8);

				short length = stream.readShort();
				text = Util.getString(stream, length);
			} catch (IOException e) {
			}
			if (text != null) {
				this.logic.kickFault(text);
			}
			break;
		case 129:
			Tools.debug(">>chat...");

			byteStream = new ByteArrayInputStream(data);
			stream = new DataInputStream(byteStream);

			senderUin = 0L;
			text = null;
			try {
				stream.readShort();

				short length = stream.readShort();
				if (length < 1) {
					// This break leaves the switch, so an empty chat is never delivered.
					break;
				}
				text = Util.getString(stream, length);

				senderUin = Util.convertUnsigned2Long(stream.readInt());
				System.out.println("    >>length:" + length + ",chat content:"
						+ text);
			} catch (IOException e) {
			}
			// Drops chats whose sender is my own uin and chats whose text could not be read.
			if ((AGameLogic.uin == senderUin) || (text == null))
				break;
			this.logic.chat(senderUin, text);
		}
	}

	/**
	 * After the 6-byte header and the id byte, each case reads its own body. An IOException is
	 * logged and abandons the rest of the message.
	 */
	protected void parsePlayMsg(byte[] data) {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(
				data);
		DataInputStream stream = new DataInputStream(
				byteStream);
		try {
			stream.skipBytes(6);

			byte msgId = stream.readByte();

			Tools.debug("play msg id: " + msgId);
			switch (msgId) {
			case SC_BASE_INFO:
				Tools.debug(">>get base info...");

				this.logic.setBaseInfo(stream);

				break;
			case SC_PLAYER_START:
				Tools.debug(">>player start...");

				break;
			case SC_DEAL_CARD: {
				Tools.debug(">>get my cards...");

				byte cardCount = stream.readByte();

				byte seat = Table.getOppositeSeatId(
						stream.readByte(), this.logic.me.seatId);

				byte[] cards = new byte[checkCount(cardCount)];
				for (int j = 0; j < cardCount; j++) {
					cards[j] = stream.readByte();
				}

				this.logic.setMyCards(cards, seat);

				break;
			}
			case SC_ORDER: {
				Tools.debug(">>call fen...");

				byte seat = Table.getOppositeSeatId(stream.readByte(),
						this.logic.me.seatId);

				byte fen = stream.readByte();

				// A 0 flag means calling is over: no next-seat byte is read and nextSeat equals
				// the caller's seat.
				boolean finished = stream.readByte() == 0;

				byte nextSeat = finished ? seat : Table
						.getOppositeSeatId(stream.readByte(),
								this.logic.me.seatId);

				this.logic.call(seat, fen, finished, nextSeat);

				break;
			}
			case SC_FINISH_ROUND: {
				Tools.debug(">>this round finish...");

				int[] scores = new int[3];
				for (int j = 0; j < 3; j++) {
					// Scores are stored at the converted seat, so scores[x] belongs to local seat
					// x.
					scores[Table.getOppositeSeatId((byte) j,
							this.logic.me.seatId)] = stream
							.readInt();
				}

				stream.readInt();

				stream.skipBytes(4);

				stream.skipBytes(132);

				// four count slots are sent, only three seats are used
				byte[] cardCounts = new byte[3];
				for (int j = 0; j < 4; j++) {
					byte cardCount = stream.readByte();
					if (j < cardCounts.length)
						cardCounts[j] = cardCount;
				}
				byte seat;
				byte card;
				byte[][] handCards = new byte[3][33];

				// Four 33-byte blocks (132 bytes) are consumed, but only the first three, up to
				// each seat's count, are written into handCards.
				for (int j = 0; j < 4; j++) {
					seat = Table.getOppositeSeatId((byte) j, this.logic.me.seatId);
					for (int k = 0; k < 33; k++) {
						card = stream.readByte();
						if ((j < 3) && (k < cardCounts[j]))
							handCards[seat][k] = card;
					}
				}
				this.logic.setGameResult(handCards, scores);

				break;
			}
			case SC_SHOW_BENEATH: {
				Tools.debug(">>set back cards...");

				byte seat = Table.getOppositeSeatId(stream.readByte(),
						this.logic.me.seatId);

				byte cardCount = stream.readByte();
				byte[] backCards = new byte[checkCount(cardCount)];
				for (int j = 0; j < cardCount; j++) {
					backCards[j] = stream.readByte();
				}

				this.logic.setBackCards(seat, backCards);

				break;
			}
			case SC_GIVE_CARD: {
				Tools.debug(">>out cards...");

				stream.skipBytes(1);

				byte firstSeat = Table.getOppositeSeatId(
						stream.readByte(), this.logic.me.seatId);

				byte secondSeat = Table.getOppositeSeatId(stream.readByte(),
						this.logic.me.seatId);

				byte cardCount = stream.readByte();

				byte cardType = -1;
				byte[] outCards = null;
				// The card block is fixed at 53 slots: with 4 cards, 4 are read, 49 skipped, then
				// the type byte. A count of zero or less passes null cards and type -1.
				if (cardCount > 0) {
					outCards = new byte[cardCount];
					for (int j = 0; j < cardCount; j++) {
						outCards[j] = stream.readByte();
					}

					stream.skipBytes(53 - cardCount);

					cardType = stream.readByte();
				}

				// The second seat read is passed first.
				this.logic.setOutCards(secondSeat, firstSeat, outCards, cardType);

				break;
			}
			case SC_MSG_NEWLORD: {
				Tools.debug(">>no body call fen,start new round...");

				byte value = stream.readByte();
				this.logic.newRound(value);

				break;
			}
			case SC_REPLAY_MSG:
				Tools.debug(">>replay succ...");

				replay(stream);

				break;
			case SC_FORCE_QUIT:
				Tools.debug(">>quit game...");

				this.logic.disbandGame(true);

				break;
			case SC_WATCHER_MSG:
				Tools.debug(">>view game msg...");

				viewGame(stream);

				break;
			case SC_EXIT_SERVER_SET:
				Tools.debug(">>over this round...");

				// Unlike SC_FORCE_QUIT, disbandGame is called with false here.
				this.logic.disbandGame(false);
			}
		} catch (IOException e) {
			Tools.debug("parserPlayMsg exception, detail info: "
					+ e.toString());
		}
	}

	@Override
	public void receiveGameMessage(Message message) {
		// Synchronizing on the list keeps this add from interleaving with other code that locks
		// the same list.
		synchronized (this.logic.messageList) {
			this.logic.messageList.add(message);
		}
	}

	/**
	 * Message ids found in the byte after the 6-byte header; SC_PLAYER_START is logged with no
	 * other action.
	 */
	private static final byte SC_BASE_INFO = 49;
	private static final byte SC_PLAYER_START = 50;
	private static final byte SC_ORDER = 52;
	private static final byte SC_SHOW_BENEATH = 53;
	private static final byte SC_FINISH_ROUND = 62;
	private static final byte SC_DEAL_CARD = 51;
	private static final byte SC_GIVE_CARD = 54;
	private static final byte SC_FORCE_QUIT = 59;
	private static final byte SC_EXIT_SERVER_SET = 60;
	private static final byte SC_REPLAY_MSG = 57;
	private static final byte SC_WATCHER_MSG = 58;
	private static final byte SC_MSG_NEWLORD = 64;
}
