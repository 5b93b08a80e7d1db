/*
 * A stand-in for the hall/game servers, which can't be had here; this file holds the byte layouts
 * the stand-in writes: reply bodies, socket strings, the player record, the socket frame and the
 * verify-code picture.
 */
package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Random;

import javax.imageio.ImageIO;

/** 大端字节缓冲。回复包体以 i16 包体长度开头（客户端各解析器都跳过它）。 */
final class Buf {
	static final int VERSION = 1609;

	/** 七段数码管：gfedcba */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	private final ByteArrayOutputStream b = new ByteArrayOutputStream();
	private final boolean sized;

	Buf(boolean sized) {
		this.sized = sized;
		if (sized) {
			i16(0);
		}
	}

	/** 回复包体：先留出 i16 长度 */
	static Buf reply() {
		return new Buf(true);
	}

	Buf i8(int v) {
		b.write(v);
		return this;
	}

	Buf i16(int v) {
		b.write(v >> 8);
		b.write(v);
		return this;
	}

	Buf i32(long v) {
		i16((int) (v >> 16));
		return i16((int) v);
	}

	Buf zeros(int n) {
		for (int i = 0; i < n; i++) {
			b.write(0);
		}
		return this;
	}

	Buf bytes(byte[] a) {
		b.write(a, 0, a.length);
		return this;
	}

	/** socket 字符串：i16 长度 + FE FF + UTF-16BE */
	Buf str(String s) {
		byte[] t = text(s);
		return i16(t.length).bytes(t);
	}

	/** HTTP 字符串：i16 长度 + UTF-8 */
	Buf utf(String s) {
		byte[] t = s.getBytes(StandardCharsets.UTF_8);
		return i16(t.length).bytes(t);
	}

	/** u8 长度 + 单字节字符（IP、502 的地址） */
	Buf ascii(String s) {
		byte[] t = s.getBytes(StandardCharsets.ISO_8859_1);
		return i8(t.length).bytes(t);
	}

	Buf cards(Collection<Integer> cards) {
		for (int c : cards) {
			b.write(c);
		}
		return this;
	}

	Buf cards(int[] cards) {
		for (int c : cards) {
			b.write(c);
		}
		return this;
	}

	/** 玩家记录，与 Msg.getPlayerInfo 的读取顺序一致 */
	Buf player(Hall.User u, int status) {
		int games = Math.max(1, u.games);
		return i32(u.uin).str(u.nick).i8(u.sex).i16(u.seat).i16(u.face).i32(u.point).i32(u.identity)
				.i32(u.money).i16(status).i16(u.wins * 100 / games).i16(u.runs * 100 / games);
	}

	byte[] done() {
		byte[] a = b.toByteArray();
		if (sized) {
			a[0] = (byte) (a.length >> 8);
			a[1] = (byte) a.length;
		}
		return a;
	}

	static byte[] text(String s) {
		byte[] t = s.getBytes(StandardCharsets.UTF_16BE);
		byte[] a = new byte[t.length + 2];
		a[0] = (byte) 0xFE;
		a[1] = (byte) 0xFF;
		System.arraycopy(t, 0, a, 2, t.length);
		return a;
	}

	/** 与客户端 Util.getString 相同：FE FF 开头按 UTF-16BE，否则 UTF-8 */
	static String read(byte[] t) {
		if (t.length >= 2 && t[0] == (byte) 0xFE && t[1] == (byte) 0xFF) {
			return new String(t, 2, t.length - 2, StandardCharsets.UTF_16BE);
		}
		return new String(t, StandardCharsets.UTF_8);
	}

	/** 23 字节协议头 + 包体 */
	static byte[] frame(int msgId, int msgType, int dialogId, long uin, int seq, byte[] body) {
		return new Buf(false).i16(23 + body.length).i16(VERSION).i16(dialogId).i16(0x52B9).i8(0x93).i8(0)
				.i32(uin).i8(0).i16(msgId).i16(msgType).i32(seq).bytes(body).done();
	}

	/** 验证码图片：数字画成七段数码管，加些干扰点 */
	static byte[] png(String code, Random rnd) {
		BufferedImage img = new BufferedImage(16 + 20 * code.length(), 36, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xEEEEDD));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(new Color(0x9999AA));
		for (int i = 0; i < 60; i++) {
			g.fillRect(rnd.nextInt(img.getWidth()), rnd.nextInt(img.getHeight()), 2, 2);
		}
		g.setColor(new Color(0x2244AA));
		for (int i = 0; i < code.length(); i++) {
			int m = SEGMENTS[code.charAt(i) - '0'], x = 8 + 20 * i, y = 6;
			int[][] seg = { { 0, 0, 12, 3 }, { 10, 0, 3, 12 }, { 10, 11, 3, 13 }, { 0, 21, 12, 3 },
					{ 0, 11, 3, 13 }, { 0, 0, 3, 12 }, { 0, 10, 12, 3 } };
			for (int k = 0; k < 7; k++) {
				if ((m & 1 << k) != 0) {
					g.fillRect(x + seg[k][0], y + seg[k][1], seg[k][2], seg[k][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", o);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return o.toByteArray();
	}
}
