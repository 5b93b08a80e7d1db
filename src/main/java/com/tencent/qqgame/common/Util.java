/*
 * Static helpers with no shared state. They write 16-bit and 32-bit values big-endian into byte
 * arrays, convert unsigned 32-bit values, read a string body of a given length from a stream, and
 * replace text in place. Others break text into lines, return a timestamp in seconds, sleep, and
 * mirror pixel arrays.
 */
package com.tencent.qqgame.common;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * 通用工具：字节序转换（大端）、字符串解码、文本替换与断行
 */
public class Util {

	/** 写入2字节（高位在前） */
	public static void word2Byte(byte[] buf, int index, short value) {
		// Example: 0x1234 written at index 0 gives buf[0] = 0x12 and buf[1] = 0x34. The caller
		// must leave room for 2 bytes.
		buf[index] = (byte) (value >> 8);
		buf[index + 1] = (byte) value;
	}

	/** 写入4字节（高位在前） */
	public static void word2Byte(byte[] buf, int index, int value) {
		buf[index] = (byte) (value >> 24);
		buf[index + 1] = (byte) (value >> 16);
		buf[index + 2] = (byte) (value >> 8);
		buf[index + 3] = (byte) value;
	}

	/** 写入long的低32位，4字节（用于无符号uin） */
	public static void word2Byte(byte[] buf, int index, long value) {
		// The cast drops the high 32 bits, so an unsigned value up to 0xFFFFFFFF keeps its bit
		// pattern.
		word2Byte(buf, index, (int) value);
	}

	/** 无符号32位数（存于long）转为int，位模式不变 */
	public static int convert2Unsigned(long value) {
		return (int) value;
	}

	/** int按无符号32位数读出 */
	public static long convertUnsigned2Long(int value) {
		// The mask undoes sign extension. Example: -1 becomes 4294967295.
		return value & 0xFFFFFFFFL;
	}

	/** 当前时间戳（秒） */
	public static long getCurrentTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 读取len字节的字符串：以0xFE 0xFF开头的按UTF-16BE解码，否则按UTF-8
	 */
	public static String getString(DataInputStream dis, int len) throws IOException {
		if (len <= 0) {
			return "";
		}
		byte[] b = new byte[len];
		// readFully blocks until len bytes arrive, or throws EOFException if the stream ends
		// first.
		dis.readFully(b);
		try {
			// The two marker bytes are skipped before decoding, so a string made only of the
			// marker decodes to "".
			if (len >= 2 && b[0] == (byte) 0xFE && b[1] == (byte) 0xFF) {
				return new String(b, 2, len - 2, "UTF-16BE");
			}
			return new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default charset.
			return new String(b);
		}
	}

	/** 每个字符写2字节，高位在前 */
	public static void getByteFromChars(byte[] dst, int offset, char[] src, int start, int count) {
		for (int i = 0; i < count; i++) {
			char c = src[start + i];
			dst[offset + i * 2] = (byte) (c >> 8);
			dst[offset + i * 2 + 1] = (byte) c;
		}
	}

	public static void threadSleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** 替换buffer中所有的from */
	public static void replace(StringBuffer buffer, String from, String to) {
		if (to == null) {
			to = "";
		}
		int index = buffer.indexOf(from);
		while (index != -1) {
			buffer.replace(index, index + from.length(), to);
			// The search resumes after the inserted text, so a replacement that contains from is
			// not replaced again. Example: replacing "a" with "aa" in "a" gives "aa".
			index = buffer.indexOf(from, index + to.length());
		}
	}

	/** 在数组中查找字符串，没有时返回-1 */
	public static int findIndexInArray(String str, String[] array) {
		if (str == null || array == null) {
			return -1;
		}
		for (int i = 0; i < array.length; i++) {
			if (str.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}

	/** 按每行最多maxChars个字符断行（换行符另起一行） */
	public static String[] breakLine(String str, int maxChars) {
		Vector<String> lines = new Vector<String>();
		// The limit of -1 keeps trailing empty parts, so "ab\n" yields the lines "ab" and "".
		String[] parts = str.split("\n", -1);
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			// The do-while emits at least one line per part, empty parts included. Example:
			// "abcde" with maxChars 2 gives "ab", "cd" and "e".
			do {
				int end = Math.min(part.length(), maxChars);
				lines.addElement(part.substring(0, end));
				part = part.substring(end);
			} while (part.length() > 0);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * 像素镜像：type 2 左右翻转，其余上下翻转
	 */
	public static int[] effect_mirror(int[] pixels, int width, int height, byte type) {
		// pixels is row-major and width*height long. A new array is returned and the input is left
		// unchanged.
		int[] result = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (type == 2) {
					result[y * width + x] = pixels[y * width + (width - 1 - x)];
				} else {
					result[y * width + x] = pixels[(height - 1 - y) * width + x];
				}
			}
		}
		return result;
	}
}
