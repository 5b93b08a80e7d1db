/*
 * A stand-in for the hall/game servers, which can't be had here; this file starts it: the hall HTTP
 * server (UUID, start V5 with the server list, update download, reports) and the socket server for
 * the hall and the game, both on 127.0.0.1, plus the settings tests use.
 * Run: java stub.StubServer [httpPort [socketPort]]   (0 = a free port)
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class StubServer {
	/** 客户端的大厅版本 */
	public static final int CLIENT_VERSION = 400001;
	private static final String DOWNLOAD_PATH = "/download/update.apk";
	private static final byte[] UPDATE_FILE = "stand-in update package\n".getBytes(StandardCharsets.UTF_8);

	volatile long seed = System.nanoTime();
	volatile boolean autoCreate = true;
	volatile int robotMinMs = 300, robotMaxMs = 800, roundPauseMs = 1500;
	private volatile boolean newerVersion, forcedUpdate;
	final Set<Long> verifyAccounts = ConcurrentHashMap.newKeySet();
	final Map<Long, String> codes = new ConcurrentHashMap<>();
	final List<Long> speedTests = new CopyOnWriteArrayList<>();
	private final List<String> reports = new CopyOnWriteArrayList<>();

	private final ScheduledExecutorService world;
	private final Hall hall;
	private final HttpServer http;
	private final ServerSocket server;

	private StubServer(int httpPort, int socketPort) throws IOException {
		world = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "stub-world");
			t.setDaemon(true);
			return t;
		});
		hall = new Hall(this, world);
		addAccount(10001, "111111", "小明", 0);
		addAccount(10002, "222222", "小红", 0);
		addAccount(10003, "333333", "管理员", 0x80);
		server = bind(socketPort);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 0);
		http.createContext("/", this::serve);
		http.start();
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					hall.open(server.accept());
				} catch (IOException e) {
					// 关闭时退出
				}
			}
		}, "stub-accept");
		t.setDaemon(true);
		t.start();
	}

	/** 启动；端口 0 = 任取空闲端口 */
	public static StubServer start(int httpPort, int socketPort) throws IOException {
		return new StubServer(httpPort, socketPort);
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("HTTP port: " + s.getHttpPort());
		System.out.println("Socket port: " + s.getSocketPort());
		System.out.println("Base URL: " + s.getBaseUrl());
		Thread.currentThread().join();
	}

	/** 客户端按 i16 读端口（ReceiveHallHttpMsgHandle:216, ReceiveMsgHandle:941），空闲端口取在 32767 以内 */
	private static ServerSocket bind(int port) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		if (port != 0) {
			return new ServerSocket(port, 50, lo);
		}
		Random r = new Random();
		for (int i = 0;; i++) {
			try {
				return new ServerSocket(20000 + r.nextInt(12768), 50, lo);
			} catch (BindException e) {
				if (i > 200) {
					throw e;
				}
			}
		}
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getSocketPort() {
		return server.getLocalPort();
	}

	/** 大厅 HTTP 地址，即 ProxyUrl 首选项要填的值 */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getHttpPort() + "/";
	}

	/** 新版本的下载地址（一个小文件） */
	public String getDownloadUrl() {
		return "http://127.0.0.1:" + getHttpPort() + DOWNLOAD_PATH;
	}

	public void stop() {
		http.stop(0);
		try {
			server.close();
		} catch (IOException e) {
			// 已关闭
		}
		for (Hall.Session s : hall.sessions) {
			try {
				s.socket.close();
			} catch (IOException e) {
				// 已关闭
			}
		}
		world.shutdownNow();
	}

	/** 发牌种子：同一张桌子的第 n 局总是同一副牌 */
	public StubServer setSeed(long seed) {
		this.seed = seed;
		return this;
	}

	/** 添加或改写帐号；客户端发来密码的 MD5 */
	public StubServer addAccount(long uin, String password, String nick, int identity) {
		byte[] md5 = md5(password);
		hall.run(() -> {
			Hall.User u = hall.users.computeIfAbsent(uin, k -> new Hall.User(k, false));
			u.pwd = md5;
			u.nick = nick;
			u.identity = identity;
			u.face = (int) (uin % 100);
		});
		return this;
	}

	/** 不认识的帐号是否自动建立（以首次登录的密码为准） */
	public StubServer setAutoCreate(boolean on) {
		autoCreate = on;
		return this;
	}

	/** 该帐号每次登录都先要验证码（415） */
	public StubServer setVerifyCode(long uin, boolean on) {
		if (on) {
			verifyAccounts.add(uin);
		} else {
			verifyAccounts.remove(uin);
		}
		return this;
	}

	/** 最近一次发给该帐号的验证码，没有为 null */
	public String getVerifyCode(long uin) {
		return codes.get(uin);
	}

	/** 报告有新版本：forced 为 false 时可选升级（客户端版本在范围内），true 时强制（在范围外） */
	public StubServer setNewerVersion(boolean newer, boolean forced) {
		newerVersion = newer;
		forcedUpdate = forced;
		return this;
	}

	/** 机器人每步的间隔 */
	public StubServer setRobotDelay(int minMs, int maxMs) {
		robotMinMs = minMs;
		robotMaxMs = maxMs;
		return this;
	}

	/** 机器人桌两局之间的停顿 */
	public StubServer setRoundPause(int ms) {
		roundPauseMs = ms;
		return this;
	}

	/** 收到的上报（0xC）文字 */
	public List<String> getReports() {
		return reports;
	}

	/** 回了测速包（0x1A0）的 uin */
	public List<Long> getSpeedTests() {
		return speedTests;
	}

	private static byte[] md5(String s) {
		try {
			return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			byte[] in = ex.getRequestBody().readAllBytes();
			byte[] reply = ex.getRequestURI().getPath().equals(DOWNLOAD_PATH) ? UPDATE_FILE : hallReply(in);
			if (reply == null) {
				ex.sendResponseHeaders(400, -1);
				return;
			}
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
		} finally {
			ex.close();
		}
	}

	/**
	 * 请求：0x02, i32 总长, i16 协议版本, i32 大厅版本, u8 平台, 渠道, UUID, 设备名, u32 uin, i32 游戏类型,
	 * u8 APN 类型, 网络类型, APN 名, i16 命令, 内容, 0x03（字符串为 i16 长度 + UTF-8）
	 */
	private byte[] hallReply(byte[] in) {
		DataInputStream d = new DataInputStream(new ByteArrayInputStream(in));
		try {
			if (d.readByte() != 2) {
				return null;
			}
			d.skipNBytes(11);
			for (int i = 0; i < 3; i++) {
				d.skipNBytes(d.readShort());
			}
			d.skipNBytes(9);
			for (int i = 0; i < 2; i++) {
				d.skipNBytes(d.readShort());
			}
			int cmd = d.readShort();
			Buf p = new Buf(false).i16(0).i16(0);
			switch (cmd) {
			case 14:
				return hallFrame(0x100E, p.utf(UUID.randomUUID().toString()));
			case 30:
				return hallFrame(0x101E, startV5(p));
			case 0xC: {
				byte[] t = new byte[d.readInt()];
				d.readFully(t);
				reports.add(new String(t, StandardCharsets.UTF_8));
				return hallFrame(0x100C, p);
			}
			default:
				return hallFrame(0x1000 | cmd, p);
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** 回应：0x02, i32 总长 (17 + 内容), i16 版本, i32 内容长, i32 用户数据长 0, i16 命令, 内容 */
	private static byte[] hallFrame(int appCode, Buf p) {
		byte[] pay = p.done();
		return new Buf(false).i8(2).i32(17 + pay.length).i16(3).i32(pay.length).i32(0).i16(appCode).bytes(pay).done();
	}

	/** 0x101E：版本范围、自己的地址、下载地址、服务器列表（127.0.0.1 和 socket 端口） */
	private Buf startV5(Buf p) {
		boolean newer = newerVersion;
		int max = newer ? CLIENT_VERSION + 1 : CLIENT_VERSION;
		int min = newer && forcedUpdate ? CLIENT_VERSION + 1 : CLIENT_VERSION - 1;
		String down = newer ? getDownloadUrl() : "";
		p.i32(min).i32(max).utf(getBaseUrl()).utf(down).utf(down).utf("").i16(0);
		p.i16(1).i16(1).ascii("127.0.0.1").i16(getSocketPort()).ascii("127.0.0.1").ascii("127.0.0.1")
				.i32(hall.sessions.size()).i8(0).utf("本机服务器").i32(0x3FF);
		return p.i8(0).i32(0);
	}
}
