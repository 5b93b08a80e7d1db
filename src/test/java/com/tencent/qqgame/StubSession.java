/*
 * Test support that runs the app against an in-process stub server and drives it the way a user or
 * a second client would. start points the app's proxy preference at the stub and clears the app's
 * static state. stop must follow at the end of each test, so the stub goes down only after the
 * app's HTTP queue has drained. waitFor is the shared polling loop: it runs queued main-looper
 * work between checks, and nextStarted, stop and SecondPlayer.await all poll through it.
 * SecondPlayer opens its own socket to the stub, frames requests with the app's Msg encoder, and
 * collects every reply on a reader thread until await takes it.
 */
package com.tencent.qqgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.qqgame.common.Msg;
import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.SysSetting;
import com.tencent.qqgame.hall.communication.HttpCommunicator;
import com.tencent.qqgame.hall.ui.HallListActivity;
import com.tencent.qqgame.hall.ui.LoginActivity;
import com.tencent.qqgame.hall.ui.TableListActivity;
import com.tencent.qqgame.hall.ui.controls.TableCellControl;
import com.tencent.qqgame.lord.logic.LordLogic;
import com.tencent.qqgame.lord.ui.LordSurface;
import com.tencent.qqgame.lord.ui.LordView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stub.StubServer;
import tencent.qqgame.lord.R;

/** 测试里程序对着进程内替身服务器的一次会话：起停替身、静态状态重来，以及各测试共用的等待、界面操作和第二个帐号 */
public final class StubSession {
	private StubSession() {
	}

	/** Robolectric不记下startActivityIfNeeded打开的界面（快速开始、断线重连用它打开游戏界面）：当作startActivity记下 */
	@Implements(Activity.class)
	public static class ShadowStartActivityIfNeeded extends ShadowActivity {
		/**
		 * Always reports success and records the intent as an ordinary start, so tests can pop it
		 * with getNextStartedActivity like any other started screen.
		 */
		@Implementation
		protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
			realActivity.startActivity(intent);
			return true;
		}
	}

	/** 起替身服务器，ProxyUrl指向它，程序的静态状态重来 */
	public static StubServer start() throws Exception {
		StubServer stub = StubServer.start(0, 0);
		// commit writes synchronously, so the URL is stored before resetAppState runs and before
		// any activity reads the preference.
		RuntimeEnvironment.getApplication().getSharedPreferences("ProxyUrl", Context.MODE_PRIVATE).edit()
				.putString("KEY_ProxyUrl", stub.getBaseUrl()).commit();
		resetAppState();
		return stub;
	}

	/** 断开程序的连接；HTTP队列发完才停掉替身服务器，免得程序转去连代码里写死的地址 */
	public static void stop(StubServer stub) throws Exception {
		AActivity.factory.getCommunicator().disConnect(true);
		// msgList is a private static Vector of HttpCommunicator, so it is read reflectively with
		// a null receiver. The wait polls its isEmpty through the looper-idling loop and fails
		// after 60 seconds.
		Field queue = HttpCommunicator.class.getDeclaredField("msgList");
		queue.setAccessible(true);
		waitFor("HTTP queue sent", ((Vector<?>) queue.get(null))::isEmpty);
		stub.stop();
	}

	/** 进程里程序的静态状态回到刚启动时（Robolectric的各个测试在同一个进程里） */
	public static void resetAppState() throws Exception {
		// Every field below is static and outlives a test in the shared JVM, so each is set back
		// by hand. A static added to these classes and not reset here carries over from one test
		// into the next.
		AActivity.factory = null;
		AActivity.soundPlayer = null;
		// sysSetting is private, so it is cleared reflectively.
		// HallMenuTest.settingsApplyAndAreKeptAcrossRestarts relies on this clearing to show that
		// settings survive a restart.
		Field setting = SysSetting.class.getDeclaredField("sysSetting");
		setting.setAccessible(true);
		setting.set(null, null);
		SyncData.isLogined = false;
		SyncData.isCanceledUpdateTips = false;
		SyncData.myTable = null;
		SyncData.me = null;
		SyncData.lastQuickPlayMode = SyncData.QUICKPLAY_NORMAL;
		SyncData.isReconnecting = false;
		SyncData.continue_reconnect_times = 0;
		LordView.imgNums = null;
	}

	/** 空转主线程的消息循环，直到done成立，最多60秒 */
	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// The deadline uses wall-clock time, not Robolectric's paused clock, so real socket and
		// HTTP threads get the full 60 seconds.
		long end = System.currentTimeMillis() + 60000;
		// done is tested before any idling, so a condition that already holds returns at once
		// without running queued main-thread work.
		while (!done.getAsBoolean()) {
			assertTrue("no " + what + " within 60 s", System.currentTimeMillis() < end);
			// Runs every task queued on the main looper, which is where work posted from
			// background threads runs in a Robolectric test.
			shadowOf(Looper.getMainLooper()).idle();
			// A short real sleep gives socket and HTTP threads time to progress between polls.
			Thread.sleep(20);
		}
	}

	/** 等界面from打开下一个界面，取走它的Intent */
	public static Intent nextStarted(String what, Activity from) throws InterruptedException {
		// Peeks without removing, so the wait does not consume the intent; the next line removes
		// it, so each started intent is returned once.
		waitFor(what, () -> null != shadowOf(from).peekNextStartedActivity());
		return shadowOf(from).getNextStartedActivity();
	}

	/** 正显示着的最后一个对话框，没有则为null */
	public static AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog keeps the last dialog created even after it is dismissed, hence the
		// isShowing check.
		return null != dialog && dialog.isShowing() ? dialog : null;
	}

	/** 在登录界面填上帐号密码，点登录 */
	public static void typeAccountAndLogIn(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.login_edit_account)).setText(account);
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
	}

	/** 分区或房间列表第index行的按钮（先按320x400排好列表） */
	public static View hallRow(HallListActivity hall, int index) {
		ListView list = (ListView) hall.findViewById(R.id.hall_list);
		// A ListView creates row views only during layout, and only for rows that fit in the
		// 400-pixel height. getChildAt counts from the first visible row, which is row 0 right
		// after this layout.
		list.measure(0, 0);
		list.layout(0, 0, 320, 400);
		// An index past the rows that fit gives a null child and a NullPointerException here.
		return list.getChildAt(index).findViewById(R.id.btn_hall);
	}

	/** 桌子列表这一页的第index个桌子格子 */
	public static TableCellControl tableCell(TableListActivity tables, int index) {
		List<TableCellControl> cells = new ArrayList<>();
		ViewGroup rows = (ViewGroup) tables.findViewById(R.id.tlTableList);
		// Cells are collected row by row, left to right. With three cells per row, index 4 is the
		// second cell of the second row.
		for (int r = 0; r < rows.getChildCount(); r++)
			for (int c = 0; c < ((ViewGroup) rows.getChildAt(r)).getChildCount(); c++)
				cells.add((TableCellControl) ((ViewGroup) rows.getChildAt(r)).getChildAt(c));
		return cells.get(index);
	}

	/** 游戏界面的牌桌（LordLayout给它的id是1） */
	public static LordSurface gameSurface(Activity game) {
		return (LordSurface) game.findViewById(1);
	}

	/** 像系统那样调holder上的surfaceCreated回调，起游戏线程 */
	public static void startGameThread(LordSurface surface) {
		SurfaceHolder holder = surface.getHolder();
		// Every callback registered on the fake holder gets surfaceCreated with the surface's
		// holder; no surfaceChanged or surfaceDestroyed is sent.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
	}

	public static LordLogic lordLogic(LordSurface surface) throws Exception {
		// Reads the private logic field declared on LordSurface itself.
		return (LordLogic) field(surface, "logic");
	}

	/** 对象的私有字段 */
	public static Object field(Object object, String name) throws Exception {
		// getDeclaredField sees only fields declared by the object's runtime class, not inherited
		// ones, so a field from a superclass throws NoSuchFieldException.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** 牌桌现在的画面（和游戏线程一样锁住holder再画） */
	public static Bitmap drawTable(LordView view) {
		// The bitmap always has the view's fixed SCREEN_WIDTH x SCREEN_HEIGHT, whatever the
		// surface size.
		Bitmap bitmap = Bitmap.createBitmap(LordView.SCREEN_WIDTH, LordView.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
		synchronized (view.gameSurface.getHolder()) {
			view.doDraw(new Canvas(bitmap));
		}
		return bitmap;
	}

	public static MotionEvent motion(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same, and meta state is 0.
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	public static void touchSurface(LordSurface surface, int action, float x, float y) {
		// Calls onTouchEvent directly, skipping dispatchTouchEvent and any touch listener.
		surface.onTouchEvent(motion(action, x, y));
	}

	/** 在牌桌的(x, y)按下再抬起 */
	public static void tapSurface(LordSurface surface, float x, float y) {
		touchSurface(surface, MotionEvent.ACTION_DOWN, x, y);
		touchSurface(surface, MotionEvent.ACTION_UP, x, y);
	}

	/** 第二个帐号：不经界面，直接在socket上说协议；读线程收下发来的每个包 */
	public static final class SecondPlayer {
		private final Socket socket;
		private final DataOutputStream out;
		private final long uin;
		/**
		 * ids and bodies are parallel lists: the reader thread appends to both and the test thread
		 * reads and trims them, hence copy-on-write lists. Index i in both lists is the same
		 * packet.
		 */
		private final List<Integer> ids = new CopyOnWriteArrayList<>();
		private final List<byte[]> bodies = new CopyOnWriteArrayList<>();

		/** 连上替身服务器并登录 */
		public SecondPlayer(StubServer stub, long uin, String password) throws Exception {
			this.uin = uin;
			socket = new Socket("127.0.0.1", stub.getSocketPort());
			out = new DataOutputStream(socket.getOutputStream());
			// The reader runs for the life of the socket; close() ends it through an IOException.
			new Thread(this::read).start();
			ByteArrayOutputStream login = new ByteArrayOutputStream();
			// The login body is the 16-byte MD5 of the UTF-8 password, then 16 zero bytes.
			login.write(MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8")));
			login.write(new byte[16]);
			frame(0x64, login.toByteArray());
			// 0x64 is 100, so the constructor returns only after the stub's reply with the same
			// id, or fails after 60 seconds.
			await(100);
		}

		private void read() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					// Header bytes read per packet are 2 length + 12 skipped + 1 opt + opt more +
					// 2 id + 6 skipped = 23 + opt. length counts the whole packet, so the body is
					// what remains; for example, length 40 with opt 0 gives a 17-byte body.
					int length = in.readShort();
					in.skipNBytes(12);
					int opt = in.readUnsignedByte();
					in.skipNBytes(opt);
					int msgId = in.readShort();
					in.skipNBytes(6);
					byte[] body = new byte[length - 23 - opt];
					in.readFully(body);
					// The body is added before its id, so once await sees an id, the body at the
					// same index already exists.
					bodies.add(body);
					ids.add(msgId);
				}
			} catch (IOException e) {
				// 关闭
			}
		}

		/** 请求：i16 包体长，u32 uin，i32 时间，然后是内容 */
		private void frame(int msgId, byte[] payload) throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			// The length counts itself plus the uin and time fields (2 + 4 + 4 = 10) and the
			// payload.
			d.writeShort(10 + payload.length);
			// Only the low 32 bits of uin are written.
			d.writeInt((int) uin);
			d.writeInt(0);
			d.write(payload);
			// 协议头用程序自己的Msg编码
			Msg msg = new Msg(b.toByteArray(), b.size());
			msg.mobileTypeId = 0x52B9;
			msg.playerId = uin;
			msg.msgId = (short) msgId;
			msg.msgType = 10;
			out.write(msg.encode());
			out.flush();
		}

		/**
		 * Each value is written as a big-endian 16-bit short, so only its low 16 bits are sent.
		 */
		private void send(int msgId, int... shorts) throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int v : shorts)
				new DataOutputStream(b).writeShort(v);
			frame(msgId, b.toByteArray());
		}

		public void sendLong(int msgId, long v) throws IOException {
			// Writes the low 32 bits big-endian; higher bits of v are dropped.
			frame(msgId, new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v });
		}

		/** 进房间101，坐到桌子table的座位seat，返回坐下的回复111 */
		public DataInputStream sitDownInRoom101(int table, int seat) throws Exception {
			// 0x192 is 402, so await(402) takes the reply to this request before the sit-down is
			// sent.
			send(0x192, 0, 1, 1, 101, 0, 20, 69);
			await(402);
			// 0x6F is 111. The returned stream starts after the leading short that await drops,
			// ready for playerAt.
			send(0x6F, 1, 1, 101, table, seat);
			return await(111);
		}

		public void chat(String text) throws IOException {
			// The payload is a length short counting the two FE FF bytes plus the UTF-16BE text,
			// followed by those bytes and the text; for "hi" the length is 6.
			byte[] t = text.getBytes("UTF-16BE");
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			d.writeShort(t.length + 2);
			d.write(0xFE);
			d.write(0xFF);
			d.write(t);
			frame(0x7C, b.toByteArray());
		}

		/** 等到一个msgId的回应，取走它 */
		public DataInputStream await(int msgId) throws Exception {
			// This is a one-element array because the lambda cannot assign a local; it carries the
			// index of the first matching packet out of the wait.
			int[] at = new int[1];
			waitFor("reply " + msgId, () -> {
				// Scans from the oldest packet, so replies with the same id are taken in arrival
				// order.
				for (int i = 0; i < ids.size(); i++)
					if (msgId == ids.get(i)) {
						at[0] = i;
						return true;
					}
				return false;
			});
			// ids.remove(int) removes by index, not by value, because at[0] is an int. Both lists
			// lose the same position, so they stay aligned.
			ids.remove(at[0]);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bodies.remove(at[0])));
			// The first 16-bit value of every body is skipped before the caller reads.
			in.readShort();
			return in;
		}

		/** 111的玩家表里座位seat的uin */
		public long playerAt(DataInputStream in, int seat) throws IOException {
			// Consumes one more short before the player count. Fields are read in wire order, so
			// the stream must not have been read since await.
			in.readShort();
			for (int n = in.readShort(); n > 0; n--) {
				// Masking keeps uins above 2^31 positive.
				long uid = in.readInt() & 0xFFFFFFFFL;
				// Skips a field whose byte length is given by the short, plus one more byte.
				in.skipNBytes(in.readShort() + 1);
				int s = in.readShort();
				in.skipNBytes(20);
				if (s == seat)
					return uid;
			}
			// -1 means no listed player has that seat; either way the stream is left partly read.
			return -1;
		}

		/** 收到的聊天（129）文字 */
		public List<String> chat() {
			List<String> texts = new ArrayList<>();
			// Unlike await, this leaves packets in place, so each call returns every chat received
			// so far except ones already taken by await(129).
			for (int i = 0; i < ids.size(); i++)
				if (129 == ids.get(i)) {
					byte[] b = bodies.get(i);
					// Bytes 2-3 hold the length n, which counts two bytes before the text, as in
					// the request chat builds. The text therefore starts at offset 6 and is n - 2
					// bytes long; for example, n = 6 gives 4 bytes, two characters.
					int n = (b[2] & 0xFF) << 8 | b[3] & 0xFF;
					texts.add(new String(b, 6, n - 2, StandardCharsets.UTF_16BE));
				}
			return texts;
		}

		public void close() throws IOException {
			// Closing the socket makes the reader's blocked read throw, which ends its thread.
			socket.close();
		}
	}
}
