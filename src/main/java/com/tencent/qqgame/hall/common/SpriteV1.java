package com.tencent.qqgame.hall.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class store sprite data, it can be used by single image animation
 * 
 * 1. copy binary data to bin 2. copy MultiModulePicture src file to raw
 * directory 3. add MultiModulePicture source file name to ResMap
 **/

public class SpriteV1 {

	// image res id
	private int imageId;

	// sprite module data array
	public short[] modules;

	// sprite frame data array
	public short[][] frames;

	// frames count
	private int framesCount;

	// module count of each frame
	public int[] numOfModulesInFrame;

	// sprite frame hot spot data
	public Rect[] bounds;

	// sprite frame alpha data
	public int[] alphas;

	// sprite binary data action data array
	public short[][] actionData;

	// sprite binary data action data array count
	private int actionDataCount;

	// frame count of each action
	public short[] numOfFramesInAction;

	// binary data source array
	private byte[] data;

	// read position in binary data
	private int position;

	// resource
	private Context context;

	// bitmap save original picture
	public Bitmap bitmap;

	/**
	 * Loads and parses the whole raw resource at once. A missing or short resource shows up here
	 * as an exception, not as a false result.
	 */
	public SpriteV1(Context context, int rawID) {
		this.context = context;
		open(rawID);
	}

	/*
	 * read multi-bytes
	 */
	private void readBytes(short[] dest, byte[] data, int count) {
		for (int i = 0; i < count; i++) {
			dest[i] = readUInt8(data);
		}
	}

	/**
	 * Little-endian: for bytes 0x34 0x12 at position, the result is 0x1234. The cast to short
	 * keeps the sign, so 0xFFFF reads as -1.
	 */
	private short readInt16(byte[] t) {
		int upperByte = (t[position + 1] & 0xFF) << 8;
		int lowerByte = (t[position + 0] & 0xFF);
		short val = (short) (upperByte | lowerByte);
		position += 2;
		return val;
	}

	private int readInt32(byte[] t) {
		int val = (t[position + 3] & 0xFF) << 24
				| (t[position + 2] & 0xFF) << 16
				| (t[position + 1] & 0xFF) << 8 | (t[position + 0] & 0xFF);
		position += 4;
		return val;
	}

	private byte readInt8(byte[] t) {
		byte val = t[position];
		position++;
		return val;
	}

	private int readUInt16(byte[] t) {
		int upperByte = (t[position + 1] & 0xFF) << 8;
		int lowerByte = (t[position + 0] & 0xFF);
		int val = upperByte | lowerByte;
		position += 2;
		return val;
	}

	/**
	 * The shifts are done in int before widening to long, so a top byte of 0x80 or above gives a
	 * negative value rather than an unsigned one.
	 */
	private long readUInt32(byte[] t) {
		long val = (t[position + 3] & 0xFF) << 24
				| (t[position + 2] & 0xFF) << 16
				| (t[position + 1] & 0xFF) << 8
				| (t[position + 0] & 0xFF);
		position += 4;
		return val;
	}

	/**
	 * Reads from the data field and ignores the array argument; every caller passes data, so the
	 * two agree.
	 */
	private short readUInt8(byte[] t) {
		short val = (short) (data[position] & 0xFF);
		position++;
		return val;

	}

	/**
	 * load datas from file.
	 * 
	 **/
	public byte[] loadData(int rawID) {
		InputStream fis = null;
		byte[] res = null;
		ByteArrayOutputStream s = null;

		try {
			fis = context.getResources().openRawResource(rawID);
			s = new ByteArrayOutputStream();
			int ch;

			// Copies the stream one byte at a time until end of stream. On any failure the method
			// returns null, not a partial array.
			while ((ch = fis.read()) != -1) {
				s.write(ch);
			}

			res = s.toByteArray();

		} catch (Exception e) {
			res = null;
		} finally {
			if (null != s) {
				try {
					s.close();
				} catch (IOException e) {
				}

			}

			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
				}

			}
		}

		return res;
	}

	/**
	 * The field order is fixed: image index, modules, frames, actions. Each read moves position
	 * forward, so the order of the reads below cannot change.
	 */
	public boolean open(int rawID) {
		boolean ret = true;
		data = loadData(rawID);
		position = 0;

		// read image id
		imageId = readUInt8(data);

		// The bitmap is decoded only once. Calling open again keeps the first image even if the
		// new file names another index.
		if (bitmap == null) {
			// create image object
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					ResMapV1.MAP[imageId]);
		}

		// read modules, frames, actions
		int count = readUInt16(data) * 8;
		modules = new short[count];
		readBytes(modules, data, count);
		// This field holds twice the frame count, so it is halved; a stored 10 means 5 frames.
		count = readUInt16(data) >> 1;

		framesCount = count;
		frames = new short[count][];
		numOfModulesInFrame = new int[count];
		bounds = new Rect[count];
		alphas = new int[count];

		// Each frame stores x, y, w, h as signed 16-bit values, then alpha and module count, then
		// 6 unsigned bytes per module.
		for (int i = 0; i < count; i++) {
			int x = readInt16(data);
			int y = readInt16(data);
			int w = readInt16(data);
			int h = readInt16(data);
			bounds[i] = new Rect(x, y, x + w, y + h);
			alphas[i] = readUInt16(data);
			numOfModulesInFrame[i] = readUInt16(data);
			frames[i] = new short[numOfModulesInFrame[i] * 6];
			readBytes(frames[i], data, numOfModulesInFrame[i] * 6);
		}

		// The action count is a single byte, so there are at most 255 actions, each with at most
		// 255 frames of 3 bytes each.
		count = readUInt8(data);
		actionDataCount = count;
		actionData = new short[count][];
		numOfFramesInAction = new short[count];

		for (int i = 0; i < count; i++) {
			numOfFramesInAction[i] = readUInt8(data);
			actionData[i] = new short[numOfFramesInAction[i] * 3];
			readBytes(actionData[i], data, numOfFramesInAction[i] * 3);
		}

		return ret;
	}

	/**
	 * recycle sprite data
	 */
	public void recycle() {
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}

		data = null;
		frames = null;
		modules = null;
		numOfModulesInFrame = null;
		bounds = null;
		alphas = null;
		actionData = null;
		numOfFramesInAction = null;
	}
}
