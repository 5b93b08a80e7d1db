/*
 * Base class for the app's screens. It holds process-wide statics (the foreground screen, the
 * resources, the sound player and the factory), which the first onCreate creates and later screens
 * reuse. Its handle sends received socket messages and HTTP replies to the factory's parsers.
 * Every other message goes first through handleNetState and then to the subclass's handleMessage.
 * It also supplies the progress dialog tracked by curr_dialog_key, the shared menu, brightness
 * control and the path back to the login screen.
 */
package com.tencent.qqgame.hall.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqgame.common.Msg;
import com.tencent.qqgame.hall.communication.SocketCommunicator;
import com.tencent.qqgame.hall.ui.HelpAboutActivity;
import com.tencent.qqgame.hall.ui.LoginActivity;
import com.tencent.qqgame.hall.ui.SysSettingActivity;
import com.tencent.qqgame.hall.ui.controls.LoadingView;
import com.tencent.qqgame.lord.common.SoundPlayer;

import tencent.qqgame.lord.R;

/**
 * 所有界面的基类：共享的网络、声音、资源对象，进度框，工具栏，通用菜单，
 * 以及网络消息（-100、-108）和连接状态消息的默认处理。
 */
public abstract class AActivity extends Activity {

	/**
	 * 当前在前台的界面。网络线程通过它的handle派发消息，所以只替换、不置空。
	 */
	public static AActivity currentActivity = null;
	public static Resources res = null;
	public static SoundPlayer soundPlayer = null;
	/** 整个进程共用一个工厂（注销时只清掉其中的连接） */
	public static FactoryCenter factory = null;

	// 通用菜单项，3是各界面自己加的快速开始
	private static final int MENU_ID_QUICKPLAY = 3;
	private static final int MENU_ID_SETTING = 4;
	private static final int MENU_ID_HELPABOUT = 5;
	private static final int MENU_ID_EXIT = 6;

	/** 当前进度框的id */
	protected int curr_dialog_key = 0;
	/** 进度框的文字 */
	private String dialogText = null;
	protected float density = 1;
	/** 界面的顶层布局，设了就铺上背景 */
	protected ViewGroup vgTopLayout = null;

	/**
	 * 消息句柄：先处理网络数据与连接状态，再交给界面自己的handleMessage。
	 * 创建界面时就有，子类在super.onResume之前也能用。
	 */
	public final Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -100:
				// This message carries a received Msg. The factory's receive handler parses it,
				// and handleMessage never sees it.
				factory.getReceiveMsgHandle().parseMsg((Msg) msg.obj);
				return;
			case -108:
				// arg1 is narrowed to a short command value, and obj holds the raw HTTP body.
				factory.getReceiveHallHttpMsgHandle().parseMsg((short) msg.arg1, (byte[]) msg.obj);
				return;
			}
			// The order matters: the default state handling, such as closing the dialog or
			// returning to login, runs before the subclass sees the same message.
			handleNetState(msg);
			AActivity.this.handleMessage(msg);
		}
	};

	/**
	 * 界面自己的消息处理。
	 */
	protected abstract void handleMessage(Message msg);

	/**
	 * 连接状态消息的默认处理（大厅界面），之后消息仍交给handleMessage。
	 */
	protected void handleNetState(Message msg) {
		switch (msg.what) {
		case -103: // 快速开始失败
			removeDialog(curr_dialog_key);
			// obj must be a String here, and it is the text shown to the user.
			Toast.makeText(this, (String) msg.obj, Toast.LENGTH_LONG).show();
			break;
		case -104: // 断线
		case -111:
			// 自己注销后连接断开不算断线
			if (SyncData.isLogined)
				back2Login(res.getString(R.string.base_connect_intterupted), false);
			break;
		case -106: // 帐号在别处登录
			// Unlike -104, this case returns to login whether or not the user is logged in, and
			// passes no message.
			back2Login(null, false);
			break;
		case -105:
			// 重连超过次数：计数清零，以后还能再连
			SyncData.continue_reconnect_times = 0;
			SyncData.isReconnecting = false;
			break;
		}
	}

	/**
	 * 注销（还连着时）或丢弃连接，清掉登录界面之上的所有界面并回到登录界面。
	 * @param message 登录界面要提示的原因，可为null
	 * @param isExit 为true时登录界面也关闭（退出程序）
	 */
	protected void back2Login(String message, boolean isExit) {
		// When logged in and connected, logout sends the logout request. Otherwise the connection
		// is detached from the factory and closed on a worker thread, so the UI thread does not
		// wait for it.
		if (SyncData.isLogined && factory.getCommunicator().isConnected()) {
			// 先发注销协议，再断开
			factory.getSendMsgHandle().logout();
		} else {
			SyncData.isLogined = false;
			final SocketCommunicator comm = factory.getCommunicator();
			// Detaching the connection before the close starts keeps it out of the factory while
			// the thread closes it.
			factory._comm = null;
			new Thread(new Runnable() {
				public void run() {
					comm.disConnect(true);
				}
			}).start();
		}
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP together with SINGLE_TOP finishes the screens above an existing login screen
		// and delivers this intent to its onNewIntent, instead of creating a new login screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("Message", message);
		if (isExit)
			intent.putExtra("Exit", true);
		startActivity(intent);
	}

	/**
	 * 显示进度框。
	 * @param id 进度框id，之后用removeDialog(curr_dialog_key)关闭
	 * @param text 提示文字
	 */
	public void showDialog(int id, String text) {
		// Set before showing, so that onPause and the callers remove the right dialog.
		curr_dialog_key = id;
		dialogText = text;
		// 去掉旧的，让文字重新生成
		removeDialog(id);
		showDialog(id);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = new Dialog(this, R.style.Theme_InfoDialog);
		// Every id gets the same loading view. dialogText is read here, so showDialog(int, String)
		// must set it first.
		dialog.setContentView(new LoadingView(this, dialog, dialogText));
		return dialog;
	}

	/**
	 * 设置工具栏标题。
	 */
	public void setToolbarTitle(String title) {
		TextView tvTitle = (TextView) findViewById(R.id.toolbar_tv_title);
		// Screens without the toolbar layout have no title view, and the call then does nothing.
		if (null != tvTitle)
			tvTitle.setText(title);
	}

	/**
	 * 给布局铺上大厅背景。
	 */
	public void setBackgroudDrawable(Resources res, ViewGroup vg) {
		vg.setBackgroundDrawable(res.getDrawable(R.drawable.bg));
	}

	/**
	 * 加上各大厅界面共有的菜单项：设置、帮助与关于、退出。
	 */
	public void createGeneralMenu(Menu menu) {
		menu.add(0, MENU_ID_SETTING, 0, R.string.menu_setting).setIcon(R.drawable.menu_setting);
		menu.add(0, MENU_ID_HELPABOUT, 0, R.string.menu_helpabout).setIcon(R.drawable.menu_help);
		menu.add(0, MENU_ID_EXIT, 0, R.string.menu_exit).setIcon(R.drawable.menu_exit);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_QUICKPLAY:
			// Dialog id 0 is the quick-start wait, and case -103 in handleNetState closes it.
			showDialog(0, res.getString(R.string.game_searchQuicking));
			factory.getSendMsgHandle().quickPlay(SyncData.QUICKPLAY_NORMAL);
			break;
		case MENU_ID_SETTING:
			startActivity(new Intent(this, SysSettingActivity.class));
			break;
		case MENU_ID_HELPABOUT:
			startActivity(new Intent(this, HelpAboutActivity.class));
			break;
		case MENU_ID_EXIT:
			back2Login(null, true);
			break;
		}
		// Returns true for every item, including items not handled here.
		return true;
	}

	/**
	 * 调节本界面的屏幕亮度，不低于SysSetting.MIN_LIGHT。
	 */
	public void adjustBright(float bright) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Example: a setting below MIN_LIGHT is raised to MIN_LIGHT. screenBrightness applies only
		// to this window.
		lp.screenBrightness = Math.max(bright, SysSetting.MIN_LIGHT);
		getWindow().setAttributes(lp);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here as well as in onResume, so handlers that go through currentActivity reach a
		// screen that is created but not yet resumed.
		currentActivity = this;
		res = getResources();
		density = res.getDisplayMetrics().density;
		// Only the first screen created makes the factory and the sound player, and the settings
		// are loaded once, together with the sound player.
		if (null == factory) {
			factory = new FactoryCenter();
		}
		if (null == soundPlayer) {
			soundPlayer = new SoundPlayer(getApplicationContext());
			SysSetting.getInstance(getApplicationContext()).load();
		}
		adjustBright(SysSetting.getInstance(this).getBright());
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The subclass must set vgTopLayout during onCreate for the background to be applied here.
		if (null != vgTopLayout)
			setBackgroudDrawable(res, vgTopLayout);
	}

	protected void onResume() {
		super.onResume();
		currentActivity = this;
	}

	protected void onPause() {
		// 换界面后没人关进度框，离开时关掉
		removeDialog(curr_dialog_key);
		super.onPause();
	}
}
