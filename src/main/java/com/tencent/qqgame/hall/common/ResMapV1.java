/*
 * Holds a fixed table of fifteen drawable sprite-sheet ids; SpriteV1 reads a one-byte image number
 * and indexes this array with it, so existing positions must not shift.
 */
package com.tencent.qqgame.hall.common;

import tencent.qqgame.lord.R;

public class ResMapV1 {

	/*
	 * 棋牌接入单机游戏的时候 请按照此规模增加原图编号
	 */
	public final static int[] MAP = new int[] { R.drawable.sprite_background,
			R.drawable.sprite_button, R.drawable.sprite_mainpage,
			R.drawable.sprite_commom_msg, R.drawable.sprite_del_buddy,
			R.drawable.sprite_lord_num, R.drawable.sprite_lord_ab,
			R.drawable.sprite_recommendation, R.drawable.sprite_common,
			R.drawable.sprite_channel_message, R.drawable.sprite_crads,
			R.drawable.sprite_lord_poker, R.drawable.sprite_popup,
			R.drawable.sprite_clock, R.drawable.sprite_bomb };
}
