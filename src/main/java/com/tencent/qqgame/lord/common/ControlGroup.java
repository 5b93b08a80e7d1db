/*
 * Groups FrameControlV1 controls under an id, a type from the GROUP_TYPE constants and a bounding
 * rect. addFrame stores this group in each control under KEY_CONTROL_PARENT before appending it,
 * and draw paints the controls in the order they were added.
 */
package com.tencent.qqgame.lord.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class ControlGroup {
	public final static byte GROUP_TYPE_MAIN = 0;
	public final static byte GROUP_TYPE_SETTING_SOUND = 3;
	public final static byte GROUP_TYPE_SETTING_BRIGHT = 4;
	public final static byte GROUP_TYPE_SETTING_HINT = 5;
	public final static byte GROUP_TYPE_QUIT = 6;
	public final static byte GROUP_TYPE_RECHECK = 7;
	public final static byte GROUP_TYPE_CHECK = 8;
	public final static byte GROUP_TYPE_TIMER_CHECK = 9;
	public final static byte GROUP_TYPE_USER_INFO = 10;
	public final static byte GROUP_TYPE_CHAT_PANEL = 11;
	/**
	 * Constructors given a null rect create an empty Rect; a passed Rect is kept as the same
	 * object, so later changes by the caller show here.
	 */
	public final Rect rect;
	public byte type = 0;
	public String id = null;
	public Object obj;
	private List<FrameControlV1> list;

	public int arg1, arg2;

	public FrameControlV1 addFrame(FrameControlV1 frame) {
		frame.getSetObj(AGameLogic.KEY_CONTROL_PARENT, this, true);
		list.add(frame);
		return frame;
	}

	public ControlGroup(String id) {
		this.id = id;
		rect = new Rect();
		list = new ArrayList<FrameControlV1>();
	}

	public ControlGroup(String id, byte type) {
		this.id = id;
		this.type = type;
		rect = new Rect();
		list = new ArrayList<FrameControlV1>();
	}

	public ControlGroup(String id, Rect rect) {
		this.id = id;
		this.rect = rect == null ? new Rect() : rect;
		list = new ArrayList<FrameControlV1>();
	}

	public ControlGroup(String id, Rect rect, byte type) {
		this.id = id;
		this.type = type;
		this.rect = rect == null ? new Rect() : rect;
		list = new ArrayList<FrameControlV1>();
	}

	public void draw(Canvas g, Paint p) {
		for (FrameControlV1 tc : list) {
			tc.draw(g, p);
		}
	}

	/**
	 * Returns null for an index at or past the end; a negative index passes the check and makes
	 * the list throw IndexOutOfBoundsException.
	 */
	public FrameControlV1 elementAt(int index) {
		return list.size() > index ? list.get(index) : null;
	}
	public int size() {
		return list.size();
	}
	public void setRect(int x, int y, int width, int height) {
		rect.set(x, y, width, height);
	}
}
