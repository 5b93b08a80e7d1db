/*
 * Hosts the LordLayout game view and relays between it and the lobby side. Network and connection
 * messages arriving on the inherited handle become MSG_2GAME_* messages for the game. MSG_2HALL_*
 * requests from the game are carried out here: leaving the table, reconnecting, dialogs,
 * notifications and menu state. Key, menu and lifecycle events are forwarded too. The game's
 * receive handler is registered with the factory in onCreate and removed in onDestroy, and a
 * static reference to the running instance lets other screens bring it back to the front.
 */
package com.tencent.qqgame.hall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.IGameView;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.SysSetting;
import com.tencent.qqgame.hall.protocol.SendMsgHandle;
import com.tencent.qqgame.lord.ui.LordLayout;

import tencent.qqgame.lord.R;

/**
 * 游戏界面：承载游戏视图，把按键、菜单、网络状态转给游戏(MSG_2GAME_*)，
 * 并执行游戏发来的请求(MSG_2HALL_*)。
 */
public class GameActivity extends AActivity {

	/** 正在运行的游戏界面，没有时为null */
	private static GameActivity runningGame = null;

	/** 游戏在后台时提示玩家的通知id */
	private static final int NOTIFICATION_ID = 1;

	/**
	 * Created in onCreate, and every send2Game call goes through it.
	 */
	private LordLayout gameView;
	/** 1：从大厅列表进入（离开时退出房间）；2：从桌子列表等进入（离开时站起） */
	private byte gameFrom;
	/**
	 * Read from the IsViewGame extra. When true, leaving cancels the viewing instead of leaving
	 * the room or standing up.
	 */
	private boolean isViewGame;
	/** 已经请求离开牌桌 */
	private boolean isLeaving = false;
	/** 断线重连中，连上后要重新登录 */
	private boolean isReplaying = false;
	/**
	 * Updated in onResume and onPause, so notifications are posted only while the game is in the
	 * background.
	 */
	private boolean isForeground = false;

	// 菜单项的可用状态和标题，按IGameView.MENU_ID_*索引
	private final boolean[] menuEnabled = { true, true, true, true, true };
	private final int[] menuTitles = { R.string.menu_huanzhuo, R.string.menu_chat,
			R.string.menu_trusteeship, R.string.menu_setting, R.string.menu_exit };
	private static final int[] MENU_ICONS = { R.drawable.menu_changedesk, R.drawable.menu_chat,
			R.drawable.menu_substitute, R.drawable.menu_setting, R.drawable.menu_exit };

	/**
	 * 把正在运行的游戏界面带回前台。
	 */
	public static void back2Game(Activity act) {
		if (null != runningGame) {
			Intent intent = new Intent(act, GameActivity.class);
			// REORDER_TO_FRONT moves the existing instance to the front instead of starting a new
			// one. Nothing happens if no game screen exists.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			act.startActivity(intent);
		}
	}

	/**
	 * 发消息给游戏。
	 * @param runNow 为true时在当前线程立即处理，否则由游戏线程处理
	 */
	private void send2Game(int what, int arg1, Object obj, boolean runNow) {
		Message m = new Message();
		m.what = what;
		m.arg1 = arg1;
		m.obj = obj;
		gameView.sendMessage(m, runNow);
	}

	/**
	 * 断线由游戏自己决定重连，其余连接状态按默认处理。
	 */
	protected void handleNetState(Message msg) {
		// -104 and -111 skip the base handling, so the screen does not return to login.
		// handleMessage turns them into MSG_2GAME_DIS_CONNECTED and leaves the decision to the
		// game. Other states such as -103, -105 and -106 still get the default handling first.
		if (-104 != msg.what && -111 != msg.what)
			super.handleNetState(msg);
	}

	protected void handleMessage(Message msg) {
		switch (msg.what) {
		// 大厅消息
		case 1: // 换桌成功
			removeDialog(curr_dialog_key);
			// The new table is passed from SyncData.myTable.
			send2Game(IGameView.MSG_2GAME_CHANGEDESK_SUCC, 0, SyncData.myTable, false);
			break;
		case 2: // 离开了房间，或重连时登录失败
			// During a reconnect, this message means the re-login failed, so the game is told
			// instead of the screen closing.
			if (isReplaying) {
				isReplaying = false;
				send2Game(IGameView.MSG_2GAME_REPLAY_FAULT, 0, null, false);
			} else {
				finish();
			}
			break;
		case 3: // 重连时登录成功，但没回到牌局
			if (isReplaying) {
				isReplaying = false;
				// The login itself succeeded, so isLogined is restored even though the game was
				// not rejoined.
				SyncData.isLogined = true;
				send2Game(IGameView.MSG_2GAME_REPLAY_FAULT, 0, null, false);
			}
			break;
		case -115: // 重连回到牌局
			isReplaying = false;
			SyncData.isLogined = true;
			send2Game(IGameView.MSG_2GAME_REPLAY_SUCC, 0, null, false);
			break;
		case -116:
			isReplaying = false;
			SyncData.isLogined = true;
			// Same handling as case 3, but without checking isReplaying.
			send2Game(IGameView.MSG_2GAME_REPLAY_FAULT, 0, null, false);
			break;
		case 5:
			send2Game(IGameView.MSG_2GAME_REPLAY_SUCC, 0, null, false);
			break;
		case 6:
			send2Game(IGameView.MSG_2GAME_REPLAY_FAULT, 0, null, false);
			break;
		case -103:
			send2Game(IGameView.MSG_2GAME_CHANGEDESK_FAULT, 0, null, false);
			break;
		case -104:
		case -111:
		case -110:
			send2Game(IGameView.MSG_2GAME_DIS_CONNECTED, 0, null, false);
			break;
		case -105:
			// The base class has already reset the reconnect counters, and here the game is told
			// the reconnect failed.
			isReplaying = false;
			send2Game(IGameView.MSG_2GAME_REPLAY_FAULT, 0, null, false);
			break;
		case -109:
			// Acts only during a reconnect started by MSG_2HALL_REPLAY. It logs in again in
			// LOGIN_REPLAY mode with the saved room, table, seat, room server and zone.
			if (isReplaying) {
				factory.getSendMsgHandle().login(SyncData.curUin, SyncData.pswMD5,
						SendMsgHandle.LOGIN_REPLAY, SyncData.myRoomID, SyncData.myTableID,
						SyncData.mySeatID, (short) -1, SyncData.myRoomSvrID, SyncData.myZoneID);
			}
			break;
		case -113:
			send2Game(IGameView.MSG_2GAME_NET_SLOW, 0, null, false);
			break;
		case -114:
			send2Game(IGameView.MSG_2GAME_NET_NORMALED, 0, null, false);
			break;

		// 游戏的请求
		case IGameView.MSG_2HALL_CHANGE_MENU_STATUS:
			// Out-of-range indexes are ignored. A null obj keeps the enabled state and an arg2 of
			// 0 keeps the title, so either can be changed on its own.
			if (msg.arg1 >= 0 && msg.arg1 < menuEnabled.length) {
				if (null != msg.obj)
					menuEnabled[msg.arg1] = ((Boolean) msg.obj).booleanValue();
				if (0 != msg.arg2)
					menuTitles[msg.arg1] = msg.arg2;
			}
			break;
		case IGameView.MSG_2HALL_GAME_EVENT:
			// 别的界面盖在游戏上时让它知道（帮助界面会关掉自己回到游戏）
			if (currentActivity != this)
				currentActivity.handle.sendEmptyMessage(IGameView.MSG_2HALL_GAME_EVENT);
			break;
		case IGameView.MSG_2HALL_EXIT_GAME:
			// The first exit request sends a leave, cancel or stand-up request and waits for the
			// reply. The screen finishes when message 2 arrives or when a second exit request
			// comes while isLeaving is set.
			if (isLeaving) {
				finish();
			} else {
				isLeaving = true;
				// The request depends on how the game was entered: a viewer cancels the viewing,
				// gameFrom 1 leaves the room, and anything else stands up.
				if (isViewGame)
					factory.getSendMsgHandle().cancelView();
				else if (1 == gameFrom)
					factory.getSendMsgHandle().leaveRoom(SyncData.myRoomSvrID, SyncData.myRoomID);
				else
					factory.getSendMsgHandle().standUp();
			}
			break;
		case IGameView.MSG_2HALL_FORCE_EXIT_GAME:
			finish();
			break;
		case IGameView.MSG_2HALL_NOTIFICATION:
			if (!isForeground)
				notifyPlayer((String) msg.obj);
			break;
		case IGameView.MSG_2HALL_CANCEL_VIEW:
			// arg1 is a string resource id, shown before the screen closes.
			Toast.makeText(this, msg.arg1, Toast.LENGTH_LONG).show();
			finish();
			break;
		case IGameView.MSG_2HALL_REPLAY:
			showDialog(0, res.getString(R.string.game_offline_replay));
			// The flags are set before connect. isReplaying makes -109 send the replay login, and
			// makes messages 2 and 3 report a fault instead of finishing.
			isReplaying = true;
			SyncData.isReconnecting = true;
			SyncData.isLogined = false;
			factory.getCommunicator().connect(true);
			break;
		case IGameView.MSG_2HALL_FORCE_EXIT_TO_LOGIN:
			back2Login(null, false);
			break;
		case IGameView.MSG_2HALL_SAVE_REPLAY_INFO:
			// false writes the replay info, while the next case passes true to remove it.
			SyncData.writeReplayInfo(getApplicationContext(), false);
			break;
		case IGameView.MSG_2HALL_REMOVE_REPLAY_INFO:
			SyncData.writeReplayInfo(getApplicationContext(), true);
			break;
		case IGameView.MSG_2HALL_PROGRESS_DIALOG:
			showDialog(0, (String) msg.obj);
			break;
		case IGameView.MSG_2HALL_REMOVE_PROGRESS:
			removeDialog(curr_dialog_key);
			break;
		case IGameView.MSG_2HALL_UI_REQUEST:
			// 要在界面线程里改聊天输入框
			send2Game(IGameView.MSG_2GAME_CHAT_EDITVIEW, msg.arg1, msg.obj, true);
			break;
		case IGameView.MSG_2HALL_ADJUS_BRIGHT:
			adjustBright(SysSetting.getInstance(this).getBright());
			break;
		case IGameView.MSG_2HALL_CREATE_EXIT_DIALOG:
			// The dialog cannot be cancelled, so the only way out is OK, which finishes the
			// screen.
			new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.game_tips_title).setMessage((String) msg.obj)
					.setCancelable(false).setPositiveButton(R.string.cmd_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}
							}).show();
			break;
		}
	}

	/**
	 * 游戏在后台时用通知提示玩家（轮到你了），点通知回到游戏。
	 */
	private void notifyPlayer(String text) {
		Intent intent = new Intent(this, GameActivity.class);
		// NEW_TASK lets the notification start the screen, and REORDER_TO_FRONT reuses the running
		// instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The id is fixed, so each new notification replaces the previous one, and onResume
		// cancels it.
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon).setTicker(text)
				.setContentTitle(getString(R.string.game_home_tip_title)).setContentText(text)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
				.setAutoCancel(true).build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(
				NOTIFICATION_ID, notification);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		runningGame = this;

		Intent intent = getIntent();
		// The default of 2 means leaving stands up instead of leaving the room.
		gameFrom = intent.getByteExtra("GameFrom", (byte) 2);
		isViewGame = intent.getBooleanExtra("IsViewGame", false);

		// 第六个参数是自己的uin
		gameView = new LordLayout(this, handle, factory.getSendMsgHandle(), SyncData.myTable,
				SyncData.me, SyncData.curUin, isViewGame);
		setContentView(gameView);
		// From here on, received game messages go to the game view's handler until onDestroy
		// clears it.
		factory.getReceiveMsgHandle().setGameReceiveHandle(gameView.getGameReceiveMessageHandle());
	}

	/**
	 * 进度框被取消时告诉游戏。
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		// Only a user cancel, such as the back key, reports to the game. Closing the dialog
		// through removeDialog does not call onCancel.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				send2Game(IGameView.MSG_2GAME_PROGRESSDIALOG_CANCELED, 0, null, false);
			}
		});
		return dialog;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, and the game decides whether to leave.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			send2Game(IGameView.MSG_2GAME_BACK_PRESSED, 0, null, false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Each item id is its array index, which is what findItem in onPrepareOptionsMenu and the
		// game's item handling rely on.
		for (int i = 0; i < menuTitles.length; i++)
			menu.add(0, i, 0, menuTitles[i]).setIcon(MENU_ICONS[i]);
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menuTitles.length; i++) {
			MenuItem item = menu.findItem(i);
			item.setEnabled(menuEnabled[i]);
			item.setTitle(menuTitles[i]);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item goes to the game with its id in arg1, so the base class's menu handling is
		// bypassed.
		send2Game(IGameView.MSG_2GAME_MENU_ITEM_SELECTED, item.getItemId(), null, false);
		return true;
	}

	protected void onResume() {
		super.onResume();
		// Clears the pending notification once the player is back.
		isForeground = true;
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		send2Game(IGameView.MSG_2GAME_FOREGROUND, 0, Boolean.TRUE, false);
	}

	protected void onPause() {
		isForeground = false;
		send2Game(IGameView.MSG_2GAME_FOREGROUND, 0, Boolean.FALSE, false);
		super.onPause();
	}

	protected void onDestroy() {
		// The reference is cleared only if it is still this instance, so a newer game screen stays
		// registered.
		if (runningGame == this)
			runningGame = null;
		// The handler is unregistered before the game is stopped, so no more messages reach the
		// destroyed view.
		factory.getReceiveMsgHandle().setGameReceiveHandle(null);
		// 停止游戏线程并回收资源，游戏线程可能没在跑，所以立即处理
		send2Game(IGameView.MSG_2GAME_EXIT_ACTIVITY, 0, null, true);
		super.onDestroy();
	}
}
