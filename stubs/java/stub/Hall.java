/*
 * A stand-in for the hall/game servers, which can't be had here; this file holds the socket side:
 * connections, accounts and login (verify code, reconnect, second login), zones, rooms and table
 * pages, sitting, standing, quick play, watching, chat, kicks and the game messages.
 * All state lives on the one "world" thread, so nothing here needs a lock.
 */
package stub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class Hall {
	static final int TABLES = 100, PAGE = 20;

	/** 一条 socket 连接 */
	static final class Session {
		final Socket socket;
		final OutputStream out;
		User user;
		int dialog = -1, seq;
		/** 等待验证码时暂存的登录 */
		long pendingUin;
		int pendingInfo;
		String code;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = new BufferedOutputStream(socket.getOutputStream());
		}
	}

	/** 帐号或机器人 */
	static final class User {
		final long uin;
		final boolean robot;
		String nick;
		byte[] pwd;
		int identity, point, money = 1000, face, sex, games, wins, runs;
		Session session;
		Room room;
		Table table;
		int seat = -1;
		Table watching;
		int watchSeat;

		User(long uin, boolean robot) {
			this.uin = uin;
			this.robot = robot;
		}
	}

	static final class Room {
		final int zone, id, svr;
		final String zoneName, name;
		final Table[] tables = new Table[TABLES];

		Room(int zone, String zoneName, int id, int svr, String name) {
			this.zone = zone;
			this.zoneName = zoneName;
			this.id = id;
			this.svr = svr;
			this.name = name;
		}
	}

	final StubServer srv;
	final ScheduledExecutorService world;
	final Map<Long, User> users = new ConcurrentHashMap<>();
	final Set<Session> sessions = ConcurrentHashMap.newKeySet();
	final List<Room> rooms = new ArrayList<>();
	private final Random rnd = new Random();
	private long robots = 900000;
	private int dialogs = 1000;

	Hall(StubServer srv, ScheduledExecutorService world) {
		this.srv = srv;
		this.world = world;
		rooms.add(new Room(1, "新手区", 101, 1, "新手房一"));
		rooms.add(new Room(1, "新手区", 102, 1, "新手房二"));
		rooms.add(new Room(2, "高手区", 201, 2, "高手房"));
		for (Room r : rooms) {
			for (int i = 0; i < TABLES; i++) {
				r.tables[i] = new Table(this, r, i, i == 0);
			}
		}
		run(() -> {
			for (Room r : rooms) {
				fillRobots(r.tables[0], -1);
				r.tables[0].maybeStart();
			}
		});
	}

	void run(Runnable task) {
		later(0, task);
	}

	void later(int ms, Runnable task) {
		try {
			world.schedule(() -> guard(task), ms, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			// 已停止
		}
	}

	private static void guard(Runnable task) {
		try {
			task.run();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	int delay() {
		int min = srv.robotMinMs, max = Math.max(min, srv.robotMaxMs);
		return min + rnd.nextInt(max - min + 1);
	}

	/** 每条连接一个读线程，读到的包交给 world 线程处理 */
	void open(Socket socket) throws IOException {
		socket.setTcpNoDelay(true);
		Session s = new Session(socket);
		sessions.add(s);
		Thread t = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					int length = in.readShort();
					in.skipNBytes(8);
					long uin = in.readInt() & 0xFFFFFFFFL;
					int opt = in.readUnsignedByte();
					in.skipNBytes(opt);
					int msgId = in.readShort();
					in.skipNBytes(6);
					byte[] body = new byte[length - 23 - opt];
					in.readFully(body);
					run(() -> onFrame(s, msgId, uin, body));
				}
			} catch (IOException | RuntimeException e) {
				run(() -> onClose(s));
			}
		}, "stub-conn");
		t.setDaemon(true);
		t.start();
	}

	void send(Session s, int msgId, int msgType, byte[] body) {
		try {
			s.out.write(Buf.frame(msgId, msgType, s.dialog, s.user == null ? 0 : s.user.uin, ++s.seq, body));
			s.out.flush();
		} catch (IOException e) {
			// 连接已断，读线程会收尾
		}
	}

	void send(User u, int msgId, byte[] body) {
		if (u.session != null) {
			send(u.session, msgId, 10, body);
		}
	}

	/** 410 房间事件：u8 id, i32, u32 uin, i16, u8 座位, u8 有无玩家, [玩家], i16 附加长度, 附加 */
	byte[] event(int id, User who, int seat, User player, byte[] extra) {
		Buf b = Buf.reply().i16(1).i8(id).i32(0).i32(who == null ? 0 : who.uin).i16(0).i8(seat).i8(player != null ? 1 : 0);
		if (player != null) {
			b.player(player, status(player));
		}
		extra = extra == null ? new byte[0] : extra;
		return b.i16(extra.length).bytes(extra).done();
	}

	/** 1 空闲，2 坐下，3 举手，4 游戏中，5 掉线，6 旁观 */
	static int status(User u) {
		if (u.watching != null) {
			return 6;
		}
		if (u.table == null) {
			return 1;
		}
		if (!u.robot && u.session == null) {
			return 5;
		}
		return u.table.phase != 0 ? 4 : u.table.ready[u.seat] ? 3 : 2;
	}

	private void onFrame(Session s, int msgId, long uin, byte[] body) {
		try {
			handle(s, msgId, uin, new DataInputStream(new ByteArrayInputStream(body)));
		} catch (IOException e) {
			// 包体太短：不理会
		}
	}

	private void handle(Session s, int msgId, long uin, DataInputStream d) throws IOException {
		if (msgId == 0x1A0) {
			srv.speedTests.add(uin);
			return;
		}
		d.skipNBytes(10);
		switch (msgId) {
		case 0x64:
			login(s, uin, d);
			return;
		case 0x19F:
			verify(s, d);
			return;
		case 0x1F4:
			send(s, 500, 10, Buf.reply().i16(0).done());
			return;
		case 0x1F6:
			send(s, 502, 10, Buf.reply().zeros(4).i16(1).i16(1).ascii("127.0.0.1").i16(srv.getSocketPort()).done());
			return;
		}
		User u = s.user;
		if (u == null) {
			return;
		}
		switch (msgId) {
		case 0x65:
			// 注销：离桌离房，连接由客户端自己断开
			leaveAll(u);
			u.session = null;
			s.user = null;
			break;
		case 0x69:
			leaveAll(u);
			send(u, 105, Buf.reply().i16(0).done());
			break;
		case 0x6F:
			d.skipNBytes(6);
			sitDown(u, d.readShort(), d.readShort());
			break;
		case 0x70:
			if (u.table != null) {
				leaveSeat(u, 4);
			}
			send(u, 112, Buf.reply().i16(0).done());
			break;
		case 0x71:
			if (u.table != null) {
				u.table.handUp(u.seat);
			}
			break;
		case 0x72:
			kick(u, d.readInt() & 0xFFFFFFFFL);
			break;
		case 0x73:
			d.skipNBytes(6);
			watch(u, d.readShort(), d.readShort());
			break;
		case 0x74:
			stopWatching(u);
			send(u, 116, Buf.reply().i16(102).done());
			break;
		case 0x7B:
			gameMessage(u, d);
			break;
		case 0x7C: {
			byte[] t = new byte[d.readShort()];
			d.readFully(t);
			Table table = u.table != null ? u.table : u.watching;
			if (table != null) {
				table.toAll(129, Buf.reply().str(u.nick + ":" + Buf.read(t)).i32(u.uin).done(), null);
			}
			break;
		}
		case 0x88: {
			Buf b = Buf.reply();
			if (u.table != null) {
				where(b.i16(0), u);
				players(b, u.table);
			} else {
				b.i16(1);
			}
			send(u, 136, b.done());
			break;
		}
		case 0x190:
			send(u, 400, zones(Buf.reply().i16(0).i16(0)).done());
			break;
		case 0x191: {
			d.readShort();
			int zone = d.readShort();
			Buf b = Buf.reply().i16(0).i16(0);
			List<Room> list = new ArrayList<>();
			for (Room r : rooms) {
				if (r.zone == zone) {
					list.add(r);
				}
			}
			b.i16(list.size());
			for (Room r : list) {
				b.i16(r.svr).str(r.name).i16(r.id).i32(count(r));
			}
			send(u, 401, b.done());
			break;
		}
		case 0x192:
			d.skipNBytes(6);
			enterRoom(u, d.readShort());
			break;
		case 0x197: {
			d.readShort();
			Buf b = Buf.reply();
			quickPlay(u, d.readShort(), b);
			send(u, 407, b.done());
			break;
		}
		case 0x198: {
			d.skipNBytes(8);
			int page = d.readShort(), size = d.readShort();
			if (u.room != null) {
				send(u, 408, tables(Buf.reply().i16(0), u.room, page, size > 0 ? size : PAGE).done());
			}
			break;
		}
		default:
			break;
		}
	}

	private void onClose(Session s) {
		sessions.remove(s);
		try {
			s.socket.close();
		} catch (IOException e) {
			// 已关闭
		}
		User u = s.user;
		if (u == null || u.session != s) {
			return;
		}
		// 掉线：座位保留（可断线重连、回到游戏），轮到他时由机器人代打
		u.session = null;
		stopWatching(u);
		if (u.table != null) {
			u.table.toAll(410, event(16, u, u.seat, null, null), u);
			u.table.drive();
		} else {
			u.room = null;
		}
	}

	private void login(Session s, long uin, DataInputStream d) throws IOException {
		byte[] puin = new byte[16];
		d.readFully(puin);
		d.skipNBytes(14);
		int info = d.readShort();
		User u = users.get(uin);
		if (u == null && srv.autoCreate) {
			u = new User(uin, false);
			u.nick = "玩家" + uin;
			u.pwd = puin;
			u.face = (int) (uin % 100);
			users.put(uin, u);
		}
		if (u == null || !Arrays.equals(u.pwd, puin)) {
			// 81 帐号不存在，82 密码错误
			send(s, 100, 10, Buf.reply().i16(u == null ? 81 : 82).done());
			return;
		}
		if (srv.verifyAccounts.contains(uin)) {
			s.pendingUin = uin;
			s.pendingInfo = info;
			askCode(s, 0);
			return;
		}
		finishLogin(s, u, info);
	}

	/** 415：要求输入验证码，图片为 PNG */
	private void askCode(Session s, int code) {
		s.code = String.format("%04d", rnd.nextInt(10000));
		srv.codes.put(s.pendingUin, s.code);
		byte[] png = Buf.png(s.code, rnd);
		s.dialog = ++dialogs;
		send(s, 415, 12, Buf.reply().i16(s.dialog).i16(code).zeros(4).i16(1).i16(png.length).bytes(png).done());
	}

	private void verify(Session s, DataInputStream d) throws IOException {
		if (s.code == null) {
			return;
		}
		if (d.readShort() != 0) {
			askCode(s, 0);
			return;
		}
		byte[] t = new byte[d.readShort()];
		d.readFully(t);
		if (!s.code.equalsIgnoreCase(new String(t, "ISO-8859-1"))) {
			askCode(s, 1);
			return;
		}
		s.code = null;
		finishLogin(s, users.get(s.pendingUin), s.pendingInfo);
	}

	/** 100：登录成功，附分区列表；infoType 1 带快速开始，2（断线重连）带原来的桌子 */
	private void finishLogin(Session s, User u, int info) {
		Session old = u.session;
		if (old != null && old != s) {
			old.user = null;
			if (info != 2) {
				// 411：u8 动作（1 = 帐号在别处登录），u8 长度，文字
				byte[] t = Buf.text("您的帐号已在别处登录");
				send(old, 411, 10, Buf.reply().i8(1).i8(t.length).bytes(t).done());
			}
		}
		u.session = s;
		s.user = u;
		s.dialog = dialogs = dialogs >= 30000 ? 1001 : dialogs + 1;
		Buf b = zones(Buf.reply().i16(0).i16(s.dialog)).zeros(12);
		if (info == 1) {
			quickPlay(u, 0, b.i16(1).i16(0));
		} else if (info == 2) {
			b.i16(2).i16(0);
			if (u.table != null) {
				where(b.i16(0), u);
				players(b, u.table).i16(0).i16(0);
			} else {
				b.i16(1);
			}
		} else {
			b.i16(0);
		}
		send(s, 100, 10, b.done());
		if (u.table != null) {
			u.table.toAll(410, event(17, u, u.seat, null, null), u);
		}
		send(s, 416, 10, Buf.reply().i32(300).i32(u.uin).done());
	}

	private Buf zones(Buf b) {
		List<Integer> ids = new ArrayList<>();
		for (Room r : rooms) {
			if (!ids.contains(r.zone)) {
				ids.add(r.zone);
			}
		}
		b.i16(ids.size());
		for (int id : ids) {
			int n = 0;
			String name = null;
			for (Room r : rooms) {
				if (r.zone == id) {
					n += count(r);
					name = r.zoneName;
				}
			}
			b.str(name).i16(id).i32(n);
		}
		return b;
	}

	private int count(Room r) {
		int n = 0;
		for (Table t : r.tables) {
			for (User x : t.seats) {
				n += x != null ? 1 : 0;
			}
		}
		for (User x : users.values()) {
			n += x.room == r && x.table == null ? 1 : 0;
		}
		return n;
	}

	private Room room(int id) {
		for (Room r : rooms) {
			if (r.id == id) {
				return r;
			}
		}
		return null;
	}

	private void where(Buf b, User u) {
		Room r = u.table.room;
		b.i16(r.zone).i16(r.svr).i16(r.id).i16(u.table.id).i16(u.seat);
	}

	private Buf players(Buf b, Table t) {
		int n = 0;
		for (User x : t.seats) {
			n += x != null ? 1 : 0;
		}
		b.i16(n);
		for (User x : t.seats) {
			if (x != null) {
				b.player(x, status(x));
			}
		}
		return b;
	}

	private Buf tables(Buf b, Room r, int page, int size) {
		int from = Math.min(TABLES, page * size), to = Math.min(TABLES, from + size);
		b.i16(to - from);
		for (int i = from; i < to; i++) {
			players(b.i16(i).i16(0), r.tables[i]);
		}
		return b;
	}

	/** 402：TableListActivity.decodeData 读的自己信息块和第一页桌子 */
	private void enterRoom(User u, int roomId) {
		Room r = room(roomId);
		if (r == null) {
			send(u, 402, Buf.reply().i16(31).done());
			return;
		}
		leaveAll(u);
		u.room = r;
		Buf b = Buf.reply().i16(0).i32(u.uin).str(u.nick).i8(u.sex).i16(3 * u.face).i32(u.point).i32(u.identity)
				.i32(u.money).i16(u.games).i16(u.wins).i16(u.runs).i8(u.sex).i16(TABLES);
		send(u, 402, tables(b, r, 0, PAGE).done());
	}

	private void sitDown(User u, int tableId, int seat) {
		Room r = u.room;
		Table t = r != null && tableId >= 0 && tableId < TABLES ? r.tables[tableId] : null;
		int code = t == null || seat < 0 || seat > 2 ? 20 : t.robotsOnly || t.seats[seat] != null ? 16 : 0;
		if (code != 0) {
			send(u, 111, Buf.reply().i16(code).done());
			return;
		}
		take(u, t, seat);
		send(u, 111, players(Buf.reply().i16(0), t).done());
	}

	/** 坐到 t 的 seat，其余空位坐上机器人 */
	private void take(User u, Table t, int seat) {
		if (u.table != null) {
			leaveSeat(u, 4);
		}
		stopWatching(u);
		// 机器人先坐：它们已在给 u 的回复里，不再另发坐下事件给 u
		fillRobots(t, seat);
		seat(u, t, seat);
	}

	private void seat(User u, Table t, int seat) {
		t.seats[seat] = u;
		t.ready[seat] = u.robot;
		u.table = t;
		u.seat = seat;
		u.room = t.room;
		t.toAll(410, event(3, u, seat, u, null), u);
	}

	private void fillRobots(Table t, int skip) {
		for (int i = 0; i < 3; i++) {
			if (t.seats[i] == null && i != skip) {
				User r = new User(++robots, true);
				r.nick = "机器人" + (robots - 900000);
				r.face = (int) (robots % 100);
				r.sex = (int) (robots % 2);
				seat(r, t, i);
			}
		}
	}

	/** 离座（4 站起，2 离开）；游戏中离座即逃跑，本局作废 */
	private void leaveSeat(User u, int eventId) {
		Table t = u.table;
		int seat = u.seat;
		if (t.phase != 0) {
			u.runs++;
			t.reset();
		}
		t.seats[seat] = null;
		t.ready[seat] = false;
		u.table = null;
		u.seat = -1;
		t.toAll(410, event(eventId, u, seat, null, null), u);
		if (t.robotsOnly) {
			return;
		}
		if (!t.hasUser()) {
			// 没有真人了：机器人散去，旁观者收到“旁观取消”
			for (int i = 0; i < 3; i++) {
				User x = t.seats[i];
				if (x != null) {
					x.table = null;
					t.seats[i] = null;
					t.toAll(410, event(2, x, i, null, null), null);
				}
			}
			for (User w : new ArrayList<>(t.watchers)) {
				send(w, 410, event(15, w, w.watchSeat, null, null));
				stopWatching(w);
			}
		} else {
			later(delay(), () -> {
				if (t.seats[seat] == null && t.hasUser()) {
					fillRobots(t, -1);
					t.maybeStart();
				}
			});
		}
	}

	private void leaveAll(User u) {
		if (u.table != null) {
			leaveSeat(u, 2);
		}
		stopWatching(u);
		u.room = null;
	}

	private void stopWatching(User u) {
		if (u.watching != null) {
			u.watching.watchers.remove(u);
			u.watching = null;
		}
	}

	/** 快速开始（0 普通，4 换桌）：写 407 的结果块（不含开头的 i16） */
	private void quickPlay(User u, int mode, Buf b) {
		Table from = u.table;
		Room r = u.room != null ? u.room : rooms.get(0);
		Table t = null;
		for (Table x : r.tables) {
			if (t == null && !x.robotsOnly && x != from && x.empty()) {
				t = x;
			}
		}
		if (t == null || mode == 4 && from != null && from.phase != 0) {
			b.i16(t == null ? 104 : 30);
			return;
		}
		take(u, t, t.id % 3);
		where(b.i16(0), u);
		players(b, t).str(r.zoneName).str(r.name);
	}

	private void watch(User u, int tableId, int seat) {
		Room r = u.room;
		Table t = r != null && tableId >= 0 && tableId < TABLES ? r.tables[tableId] : null;
		if (t == null || seat < 0 || seat > 2 || t.seats[seat] == null) {
			send(u, 115, Buf.reply().i16(1).done());
			return;
		}
		if (u.table != null) {
			leaveSeat(u, 2);
		}
		stopWatching(u);
		u.watching = t;
		u.watchSeat = seat;
		t.watchers.add(u);
		send(u, 115, players(Buf.reply().i16(0).zeros(6).str(r.zoneName).str(r.name), t).done());
	}

	/** 踢人：只有超级玩家（identity & 0xC0）能踢，且不在游戏中 */
	private void kick(User u, long peer) {
		Table t = u.table;
		int seat = -1;
		for (int i = 0; t != null && i < 3; i++) {
			if (t.seats[i] != null && t.seats[i].uin == peer && t.seats[i] != u) {
				seat = i;
			}
		}
		String why = (u.identity & 0xC0) == 0 ? "您不是超级玩家，不能踢人"
				: seat < 0 ? "该玩家不在本桌" : t.phase != 0 ? "游戏进行中，不能踢人" : null;
		if (why != null) {
			send(u, 114, Buf.reply().i16(1).i32(0).str(why).done());
			return;
		}
		User v = t.seats[seat];
		t.toAll(410, event(13, v, seat, null, new Buf(false).i32(u.uin).done()), null);
		leaveSeat(v, 2);
	}

	/** 0x7B：子命令 1 取游戏信息，2 叫分，3 出牌 */
	private void gameMessage(User u, DataInputStream d) throws IOException {
		d.skipNBytes(4);
		int sub = d.readUnsignedByte();
		Table t = u.table;
		if (sub == 1) {
			if (t != null) {
				send(u, 127, t.phase != 0 ? t.replay(u.seat) : Table.game(49, new Buf(false).zeros(12)));
			} else if (u.watching != null) {
				send(u, 127, u.watching.view(u.watchSeat));
			}
		} else if (sub == 2 && t != null) {
			t.bid(u.seat, d.readUnsignedByte());
		} else if (sub == 3 && t != null) {
			int[] cards = new int[d.readUnsignedByte()];
			for (int i = 0; i < cards.length; i++) {
				cards[i] = d.readUnsignedByte();
			}
			t.play(u.seat, cards);
		}
	}
}
