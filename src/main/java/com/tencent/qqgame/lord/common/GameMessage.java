/*
 * Holds one chat message from a player, pre-split into lines no wider than maxWidth. It records
 * the widest line's pixel width at a 16 px text size, plus timing and scroll fields for a display
 * loop that reads and updates them.
 */
package com.tencent.qqgame.lord.common;

import com.tencent.qqgame.common.Util;
import com.tencent.qqgame.lord.ui.LordView;

/**
 * 发给指定玩家的即 时消息
 * 
 * 
 */
public class GameMessage {
	public String message[] = null;
	/** 最长的字符串长 */
	public int length;

	// 需要显示的原始消息
	public String originMsg = null;

	// 消息来源的玩家
	public long uid = -1;

	// 该段消息的显示时间
	public int timerShow = 4000;
	// 显示的暂停时间
	public int timerStop = TIMER_STOP_INTERVAL;

	public static final int TIMER_STOP_INTERVAL = 700;

	/** 当前显示行 */
	public int curLine;
	/** 显示的坐标 */
	public int offset;

	// 是否需要卷行
	public boolean needScroll;

	/**
	 * 
	 * @param msg
	 *            消息内容
	 * @param uid
	 *            发出消息的玩家uid
	 * @param maxWidth
	 *            断行宽度
	 */
	public GameMessage(String msg, long uid, int maxWidth) {
		init(msg, uid, maxWidth);
	}

	private void init(String msg, long uid, int maxWidth) {
		this.uid = uid;
		this.originMsg = msg;
		message = Util.breakLine(msg, maxWidth);

		// Setting the shared paint to 16 before measuring makes length match text drawn at that
		// size.
		LordView.paint.setTextSize(16.0F);
		length = 0;
		for (int i = 0; i < message.length; i++) {
			int tlen = (int) LordView.paint.measureText(message[i]);
			if (tlen > length) {
				length = tlen;
			}
		}

		needScroll = false;
		if (message.length > 1)
			needScroll = true;

		curLine = 0;
		offset = 0;
	}
}
