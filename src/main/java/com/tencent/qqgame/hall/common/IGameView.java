/*
 * Defines the contract between the hall framework and an embedded game view: a set of message
 * codes plus two methods. By their prefixes and comments, the int MSG_2GAME_ codes (1000 to 1015)
 * name events delivered to the game, and the byte MSG_2HALL_ codes (100 to 114) name requests the
 * game sends back to the hall. The MENU_ID_ bytes number five menu items from 0 to 4.
 */
package com.tencent.qqgame.hall.common;

import android.os.Message;

import com.tencent.qqgame.hall.protocol.IReceiveGameMessageHandle;

public interface IGameView {
	
	public static final int MSG_2GAME_DIS_CONNECTED = 1000;// 网络已经断开
	public static final int MSG_2GAME_REPLAY_SUCC = 1002;// 重接成功，进入游戏画面
	public static final int MSG_2GAME_REPLAY_FAULT = 1003;// 重接失败，重接回大厅
	public static final int MSG_2GAME_NET_SLOW = 1004;// 网络较慢
	public static final int MSG_2GAME_NET_NORMALED = 1005;// 网络恢复正常
	public static final int MSG_2GAME_BACK_PRESSED = 1006;// 游戏back按键按下

	public static final int MSG_2GAME_CHANGEDESK_FAULT = 1007;// 换桌失败
	public static final int MSG_2GAME_CHANGEDESK_SUCC = 1008;// 换桌成功
	public static final int MSG_2GAME_MENU_ITEM_SELECTED = 1009;// 菜单项点开
	public static final int MSG_2GAME_PARSE_SERVER_MSG = 1010;// 服务器消息交由游戏自己处理

	public static final int MSG_2GAME_EXIT_ACTIVITY = 1011;// 退出
	public static final int MSG_2GAME_PROGRESSDIALOG_CANCELED = 1012;//progressdialog canceled

	public static final int MSG_2GAME_CHAT_EDITVIEW = 1013;//显示chat输入框
	
	public static final int MSG_2GAME_FOREGROUND = 1014;//QQGame到前台
	public static final int MSG_2GAME_RUNAWAY = 1015;//游戏中逃跑

	/**
	 * Hall-bound codes are bytes, not ints, and their range 100 to 114 lies apart from the
	 * 1000-based game-bound range, so no value appears in both sets.
	 */
	public static final byte MSG_2HALL_CHANGE_MENU_STATUS = 100;// 改变某菜单项可点击状态

	public static final byte MSG_2HALL_GAME_EVENT = 101;// 游戏业务事件
	public static final byte MSG_2HALL_EXIT_GAME = 102;// 退出游戏

	public static final byte MSG_2HALL_FORCE_EXIT_GAME = 103;// 强行退出游戏(不断网弹出其它窗口)
	public static final byte MSG_2HALL_NOTIFICATION = 104;// 虚拟按键消息拦截消息通知

	public static final byte MSG_2HALL_CANCEL_VIEW = 105;// 通知框架回收View

	public static final byte MSG_2HALL_REPLAY = 106;// 游戏中断线，通知框架去进行重连

	public static final byte MSG_2HALL_FORCE_EXIT_TO_LOGIN = 107;// 强行退出到登录

	public static final byte MSG_2HALL_SAVE_REPLAY_INFO = 108;// 保存重接信息到本地
	public static final byte MSG_2HALL_REMOVE_REPLAY_INFO = 109;// 清空本地存储中的重接信息

	public static final byte MSG_2HALL_PROGRESS_DIALOG = 110;// 显示进度条弹窗
	public static final byte MSG_2HALL_REMOVE_PROGRESS = 111;// 隐藏进度条弹窗

	public static final byte MSG_2HALL_UI_REQUEST = 112;// 请求界面切换

	public static final byte MSG_2HALL_ADJUS_BRIGHT = 113;//通知框架调节背光	

	public static final byte MSG_2HALL_CREATE_EXIT_DIALOG = 114;//创建退出dialog（cmd退出弹窗）	

	/**
	 * Menu ids are a separate numbering starting at 0, not message codes, and sit below both
	 * message ranges.
	 */
	public static final byte MENU_ID_CHANGE_DESK = 0;// 换桌
	public static final byte MENU_ID_CHAT = 1;// 聊天
	public static final byte MENU_ID_TRUSTEESHIP = 2;// 托管
	public static final byte MENU_ID_SET = 3;// 设置
	public static final byte MENU_ID_EXIT = 4;// 退出游戏

	/**
	 * The boolean tells the implementation whether the message is to be run on the game thread;
	 * how that is honoured is left to each implementation.
	 */
	void sendMessage(Message msg, boolean isRunInGameThread);
	
	IReceiveGameMessageHandle getGameReceiveMessageHandle();
}
