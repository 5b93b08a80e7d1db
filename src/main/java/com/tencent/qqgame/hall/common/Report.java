/*
 * Process-wide click counters kept as public static fields that callers increment directly.
 * Nothing here reads, resets or sends them. Each counter starts at zero, and chatTextHitNum has
 * one slot for each chat phrase, indexed 0 to 11.
 */
package com.tencent.qqgame.hall.common;

/**
 * 用户操作统计（点击次数）
 */
public class Report {
	public static int quickGameHitInRoomListNum;
	public static int quickGameHitInHallListNum;
	public static int quickGameHitInDeskListNum;
	public static int keyBackHitInHallNum;

	public static int toolbarHitNum;
	public static int toolbarExitHitNum;
	public static int toolbarChatHitNum;
	public static int toolbarSettingHitNum;
	public static int toolbarTrustShipHitNum;

	public static int vibrateOnHitInSettingNum;
	public static int vibrateOffHitInSettingNum;
	public static int bgMusicOnHitInSettingNum;
	public static int bgMusicOffHitInSettingNum;
	public static int effectMusicOnHitInSettingNum;
	public static int effectMusicOffHitInSettingNum;

	public static int leaveDeskHitNum;
	public static int changeDeskHitNum;
	public static int headHitNum;

	/** 12条聊天短语各自的点击次数 */
	public static int[] chatTextHitNum = new int[12];
}
