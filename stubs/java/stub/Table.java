/*
 * A stand-in for the hall/game servers, which can't be had here; this file holds one three-seat
 * table and its rounds: ready, deal, bidding, back cards, play, scores, and the robots that take
 * the seats no user holds (and the turns of users who went offline).
 * Seats on the wire are absolute; the client expects the turn to pass from seat s to (s + 2) % 3.
 */
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

final class Table {
	final Hall hall;
	final Hall.Room room;
	final int id;
	/** 三个机器人一直打，供旁观 */
	final boolean robotsOnly;
	final Hall.User[] seats = new Hall.User[3];
	final boolean[] ready = new boolean[3];
	final List<Hall.User> watchers = new ArrayList<>();

	/** 0 空闲，1 叫分，2 出牌 */
	int phase;
	private int roundNo;
	/** 开局、结束、中止时加一：过期的定时任务据此作废 */
	private int step;
	private int moveNo;
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private final List<Integer>[] hands = new List[] { new ArrayList<>(), new ArrayList<>(), new ArrayList<>() };
	/** 本轮各家最近一次出的牌（不出为空），断线重连和旁观的快照用 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private final List<Integer>[] out = new List[] { new ArrayList<>(), new ArrayList<>(), new ArrayList<>() };
	private final int[] back = new int[3];
	private int turn, bids, maxBid, bidder, lord, multiple = 1, lastSeat = -1;
	/** 要压的牌，null 为自由出牌 */
	private int[] last;

	Table(Hall hall, Hall.Room room, int id, boolean robotsOnly) {
		this.hall = hall;
		this.room = room;
		this.id = id;
		this.robotsOnly = robotsOnly;
	}

	static int next(int seat) {
		return (seat + 2) % 3;
	}

	/** 127 包体：i16 长度，i16 L，i16 L，u8 子命令，内容 */
	static byte[] game(int sub, Buf p) {
		byte[] d = p.done();
		return Buf.reply().i16(d.length + 3).i16(d.length + 3).i8(sub).bytes(d).done();
	}

	boolean hasUser() {
		for (Hall.User u : seats) {
			if (u != null && !u.robot) {
				return true;
			}
		}
		return false;
	}

	boolean empty() {
		return seats[0] == null && seats[1] == null && seats[2] == null;
	}

	/** 发给桌上在线的玩家和旁观者 */
	void toAll(int msgId, byte[] body, Hall.User except) {
		for (Hall.User u : seats) {
			if (u != null && u != except) {
				hall.send(u, msgId, body);
			}
		}
		for (Hall.User u : new ArrayList<>(watchers)) {
			if (u != except) {
				hall.send(u, msgId, body);
			}
		}
	}

	void handUp(int seat) {
		if (phase != 0 || seats[seat] == null) {
			return;
		}
		ready[seat] = true;
		toAll(410, hall.event(5, seats[seat], seat, null, null), null);
		maybeStart();
	}

	void maybeStart() {
		if (phase != 0) {
			return;
		}
		for (int i = 0; i < 3; i++) {
			if (seats[i] == null || !ready[i]) {
				return;
			}
		}
		toAll(410, hall.event(9, null, 0, null, null), null);
		deal();
	}

	private void deal() {
		step++;
		roundNo++;
		// 固定种子时，同一张桌子的第 n 局总是同一副牌
		Random r = new Random(hall.srv.seed ^ (room.id * 1000L + id) << 20 ^ roundNo);
		List<Integer> deck = new ArrayList<>();
		for (int c = 1; c <= 54; c++) {
			deck.add(c);
		}
		Collections.shuffle(deck, r);
		for (int i = 0; i < 3; i++) {
			hands[i].clear();
			hands[i].addAll(deck.subList(17 * i, 17 * i + 17));
			out[i].clear();
			back[i] = deck.get(51 + i);
		}
		phase = 1;
		bids = 0;
		maxBid = 0;
		bidder = -1;
		lord = -1;
		multiple = 1;
		last = null;
		lastSeat = -1;
		turn = r.nextInt(3);
		for (Hall.User u : seats) {
			hall.send(u, 127, game(51, new Buf(false).i8(17).i8(turn).cards(hands[u.seat])));
		}
		for (Hall.User u : watchers) {
			hall.send(u, 127, game(51, new Buf(false).i8(17).i8(turn).cards(hands[u.watchSeat])));
		}
		drive();
	}

	/** 叫分：0 不叫，1..3；叫 3 分或三家都叫过即结束 */
	void bid(int seat, int fen) {
		if (phase != 1 || seat != turn) {
			return;
		}
		if (fen > maxBid && fen <= 3) {
			maxBid = fen;
			bidder = seat;
		} else {
			fen = 0;
		}
		bids++;
		if (maxBid < 3 && bids < 3) {
			turn = next(seat);
			toAll(127, game(52, new Buf(false).i8(seat).i8(fen).i8(1).i8(turn)), null);
			drive();
			return;
		}
		if (maxBid == 0) {
			// 没人叫分：客户端重开，等再次举手
			toAll(127, game(64, new Buf(false).i8(28)), null);
			reset();
			return;
		}
		lord = bidder;
		toAll(127, game(52, new Buf(false).i8(lord).i8(maxBid).i8(0)), null);
		for (int c : back) {
			hands[lord].add(c);
		}
		toAll(127, game(53, new Buf(false).i8(lord).i8(3).cards(back)), null);
		phase = 2;
		turn = lord;
		lastSeat = lord;
		drive();
	}

	/** 出牌，空数组为不出。客户端发来的牌不做牌型检查，只出手里真有的牌 */
	void play(int seat, int[] cards) {
		if (phase != 2 || seat != turn) {
			return;
		}
		List<Integer> hand = hands[seat];
		List<Integer> done = new ArrayList<>();
		for (int c : cards) {
			if (hand.remove(Integer.valueOf(c))) {
				done.add(c);
			}
		}
		out[seat].clear();
		out[seat].addAll(done);
		int nxt = next(seat);
		Buf b = new Buf(false).i8(0).i8(nxt).i8(seat).i8(done.size());
		if (!done.isEmpty()) {
			last = done.stream().mapToInt(Integer::intValue).toArray();
			lastSeat = seat;
			int type = Cards.judge(last)[0];
			if (type == Cards.BOMB || type == Cards.ROCKET) {
				multiple *= 2;
			}
			b.cards(done).zeros(53 - done.size()).i8(multiple);
		}
		toAll(127, game(54, b), null);
		if (hand.isEmpty()) {
			end(seat);
			return;
		}
		if (nxt == lastSeat) {
			last = null;
		}
		out[nxt].clear();
		turn = nxt;
		drive();
	}

	private void end(int winner) {
		boolean lordWins = winner == lord;
		int base = maxBid * multiple;
		int[] score = new int[3];
		Buf b = new Buf(false);
		for (int i = 0; i < 3; i++) {
			score[i] = (i == lord ? 2 * base : -base) * (lordWins ? 1 : -1);
			b.i32(score[i]);
		}
		b.i32(0).zeros(4).zeros(132);
		for (int i = 0; i < 3; i++) {
			b.i8(hands[i].size());
		}
		b.i8(0);
		for (int i = 0; i < 3; i++) {
			b.cards(hands[i]).zeros(33 - hands[i].size());
		}
		b.zeros(33);
		toAll(127, game(62, b), null);
		reset();
		for (int i = 0; i < 3; i++) {
			Hall.User u = seats[i];
			u.point += score[i];
			u.games++;
			if (score[i] > 0) {
				u.wins++;
			}
			toAll(410, hall.event(11, u, i, u, null), null);
		}
	}

	/** 一局结束或中止：回到空闲，机器人稍后再举手 */
	void reset() {
		phase = 0;
		step++;
		for (int i = 0; i < 3; i++) {
			ready[i] = false;
		}
		final int st = step;
		for (int i = 0; i < 3; i++) {
			final Hall.User u = seats[i];
			final int seat = i;
			if (u != null && u.robot) {
				hall.later((robotsOnly ? hall.srv.roundPauseMs : 0) + hall.delay(), () -> {
					if (step == st && seats[seat] == u) {
						handUp(seat);
					}
				});
			}
		}
	}

	/** 轮到机器人或掉线的玩家时，稍后替他叫分/出牌 */
	void drive() {
		final int key = ++moveNo;
		if (phase == 0 || !auto(seats[turn])) {
			return;
		}
		hall.later(hall.delay(), () -> {
			if (moveNo != key || phase == 0 || !auto(seats[turn])) {
				return;
			}
			if (phase == 1) {
				bid(turn, Cards.bid(hands[turn], maxBid));
			} else {
				play(turn, Cards.choose(hands[turn], last));
			}
		});
	}

	private static boolean auto(Hall.User u) {
		return u != null && (u.robot || u.session == null);
	}

	/** 127/57 断线重连快照（LordReceiveMessageHandle.replay 的读取顺序） */
	byte[] replay(int seat) {
		Buf b = new Buf(false).i8(phase).zeros(6).i8(Math.max(lord, 0)).i8(turn).i8(maxBid).i32(multiple).zeros(3);
		if (phase == 2) {
			b.cards(back);
		} else {
			b.zeros(3);
		}
		b.zeros(5).zeros(4);
		for (int i = 0; i < 3; i++) {
			b.i8(hands[i].size());
		}
		b.zeros(1).cards(hands[seat]).zeros(33 - hands[seat].size()).zeros(3).zeros(1);
		for (int i = 0; i < 3; i++) {
			b.i8(out[i].size());
		}
		b.zeros(1);
		for (int i = 0; i < 3; i++) {
			b.cards(out[i]).zeros(33 - out[i].size());
		}
		// 33 字节保留，房间类型，5 保留，3 保留，剩余思考时间
		return game(57, b.zeros(33).i8(0).zeros(5).zeros(3).i8(30));
	}

	/** 127/58 旁观快照（LordReceiveMessageHandle.viewGame 的读取顺序），看得到被旁观座位的手牌 */
	byte[] view(int seat) {
		Buf b = new Buf(false).zeros(6).i8(phase).i8(Math.max(lord, 0)).i8(maxBid).i8(multiple).i8(turn).i8(0);
		if (phase == 2) {
			b.i8(1).cards(back);
		} else {
			b.i8(0).zeros(3);
		}
		List<Integer> h = phase == 0 ? new ArrayList<>() : hands[seat];
		b.i8(1).i8(h.size()).cards(h).zeros(20 - h.size());
		for (int i = 0; i < 3; i++) {
			if (phase != 0 && !out[i].isEmpty()) {
				b.i8(1).i8(out[i].size()).cards(out[i]).zeros(20 - out[i].size());
			} else {
				b.zeros(22);
			}
		}
		for (int i = 0; i < 3; i++) {
			b.i8(phase == 0 ? 0 : hands[i].size());
		}
		return game(58, b);
	}
}
