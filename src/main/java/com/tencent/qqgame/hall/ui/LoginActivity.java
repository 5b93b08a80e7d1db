/*
 * Drives login in two stages and shows one of three views: the form, the loading view or the
 * verify-code view. startLogin hashes the password and asks over HTTP for a UUID if needed, then
 * for the server list, and replies 13, 4 and 9 lead to socketLogin, which queues the socket login.
 * step records the current stage, and handleMessage ignores replies meant for any other stage, so
 * results that arrive after the user has gone back to the form are dropped. On success, the
 * account moves to the front of a saved list and the hall list opens on top. onNewIntent handles
 * later returns to this screen from other screens.
 */
package com.tencent.qqgame.hall.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.UpdateVersion;
import com.tencent.qqgame.hall.protocol.SendMsgHandle;
import com.tencent.qqgame.hall.ui.controls.ViewWrapperListAccount;

import java.security.MessageDigest;
import java.util.ArrayList;

import tencent.qqgame.lord.R;

/**
 * 登录界面：先经http取服务器列表，再经socket登录，成功后打开大厅列表（本界面留在其下）。
 */
public class LoginActivity extends AActivity implements View.OnClickListener {

	// 登录进行到哪一步，不在该步的回应一律不理
	private static final byte STEP_NONE = 0;
	private static final byte STEP_HTTP = 1;
	private static final byte STEP_SOCKET = 2;
	/**
	 * showForm resets this to STEP_NONE, and so does the OK button of the update dialog.
	 */
	private byte step = STEP_NONE;

	// 登录过的帐号，最近的在前
	private static final String PREF_ACCOUNTS = "Accounts";
	private static final String KEY_ACCOUNTS = "KEY_Accounts";
	/**
	 * Loaded from one comma-joined preference string. A successful login moves the account to the
	 * front without creating a duplicate.
	 */
	private final ArrayList<String> accounts = new ArrayList<String>();
	private AlertDialog dlgAccounts = null;

	/**
	 * The three views are inflated once and swapped with setContentView, and show swaps only when
	 * the view is not already attached.
	 */
	private View loginView, loadingView, verifyView;
	private EditText edAccount, edPwd, edVerify;
	private CheckBox cbLoginPlay;
	private TextView tvTopTip, tvTips, tvQQ;
	private ImageView imgVerify;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		loginView = inflater.inflate(R.layout.layout_login, null);
		loadingView = inflater.inflate(R.layout.layout_loading, null);
		verifyView = inflater.inflate(R.layout.layout_verify, null);

		edAccount = (EditText) loginView.findViewById(R.id.login_edit_account);
		edPwd = (EditText) loginView.findViewById(R.id.login_edit_pwd);
		cbLoginPlay = (CheckBox) loginView.findViewById(R.id.login_cb_loginplay);
		tvQQ = (TextView) loadingView.findViewById(R.id.loading_text_qq);
		tvTopTip = (TextView) loadingView.findViewById(R.id.tvLoadingTopTip);
		tvTips = (TextView) loadingView.findViewById(R.id.loading_tips);
		edVerify = (EditText) verifyView.findViewById(R.id.login_verify_editText_verfiyInput);
		imgVerify = (ImageView) verifyView.findViewById(R.id.login_verify_imgView_verifyCode);

		// 等待动画：loading1..6循环
		AnimationDrawable ani = new AnimationDrawable();
		int[] frames = { R.drawable.loading1, R.drawable.loading2, R.drawable.loading3,
				R.drawable.loading4, R.drawable.loading5, R.drawable.loading6 };
		// Each frame lasts 150 ms, so the six frames make a 900 ms loop.
		for (int id : frames)
			ani.addFrame(res.getDrawable(id), 150);
		((ImageView) loadingView.findViewById(R.id.login_ani_loading)).setImageDrawable(ani);
		ani.start();

		int[] buttons = { R.id.login_btn_login, R.id.login_imgview_account_list };
		for (int id : buttons)
			loginView.findViewById(id).setOnClickListener(this);
		loadingView.findViewById(R.id.login_loading_btn_ok).setOnClickListener(this);
		int[] verifyButtons = { R.id.login_verify_btn_ok, R.id.login_verify_btn_refresh,
				R.id.login_verify_btn_cancel };
		for (int id : verifyButtons)
			verifyView.findViewById(id).setOnClickListener(this);

		String saved = getSharedPreferences(PREF_ACCOUNTS, MODE_PRIVATE).getString(KEY_ACCOUNTS, "");
		// Empty pieces are skipped, so an empty saved string gives an empty list.
		for (String a : saved.split(","))
			if (a.length() > 0)
				accounts.add(a);
		setContentView(loginView);
	}

	/**
	 * 断线、被挤下线或退出时回到这里："Message"为要提示的原因，"Exit"时关闭。
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String text = intent.getStringExtra("Message");
		if (intent.getBooleanExtra("Exit", false))
			finish();
		else if (null != text)
			showError(text);
		else
			showForm();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:
			startLogin();
			break;
		case R.id.login_imgview_account_list:
			// The dialog opens only when there are saved accounts. AccountAdapter dismisses it
			// through dlgAccounts.
			if (!accounts.isEmpty())
				dlgAccounts = new AlertDialog.Builder(this).setTitle(R.string.login_selectAccount)
						.setAdapter(new AccountAdapter(), null).show();
			break;
		case R.id.login_loading_btn_ok:
		case R.id.login_verify_btn_cancel:
			// Returning to the form resets step, so any late reply for the abandoned attempt is
			// ignored.
			showForm();
			break;
		case R.id.login_verify_btn_ok:
			String code = edVerify.getText().toString().trim();
			if (code.length() == 0) {
				Toast.makeText(this, R.string.login_no_verifyCode, Toast.LENGTH_SHORT).show();
				break;
			}
			showLoading(R.string.login_verify_ing);
			// Sends 0 with the typed code. The refresh button below sends 1 with empty text.
			factory.getSendMsgHandle().verifyCode((short) 0, code);
			break;
		case R.id.login_verify_btn_refresh:
			factory.getSendMsgHandle().verifyCode((short) 1, "");
			break;
		}
	}

	/**
	 * 检查输入，记下帐号与密码md5，先取服务器列表（没有UUID时先取UUID）。
	 */
	private void startLogin() {
		String account = edAccount.getText().toString().trim();
		String pwd = edPwd.getText().toString();
		// An empty account shows login_no_account even when the password is also empty.
		if (account.length() == 0 || pwd.length() == 0) {
			Toast.makeText(this, account.length() == 0 ? R.string.login_no_account
					: R.string.login_no_pwd, Toast.LENGTH_SHORT).show();
			return;
		}
		SyncData.curUin = Long.parseLong(account);
		try {
			// login()的定长包体要求16字节的md5
			SyncData.pswMD5 = MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8"));
		} catch (Exception e) {
			return;
		}
		// 代理重试计数只在连上时清零，这里重新开始
		SyncData.timerTryServerProxyList = 0;
		SyncData.timerTryLocalProxyList = 0;

		tvQQ.setText(account);
		// step is set before the request, so replies 13, 4 and 9 pass the STEP_HTTP check.
		step = STEP_HTTP;
		showLoading(R.string.login_getservers);
		// When loadUUID returns this fixed string, a UUID request goes first. Reply 13 saves the
		// UUID and continues with start_V5.
		if ("0000000".equals(SyncData.loadUUID(this)))
			factory.getSendHallHttpMsgHandle().uuidReq();
		else
			factory.getSendHallHttpMsgHandle().start_V5();
	}

	/**
	 * 服务器列表已定，socket登录（连接由doSend发起，登录包在队列里等连接）。
	 */
	private void socketLogin() {
		step = STEP_SOCKET;
		showLoading(R.string.login_connecting_game_server);
		factory.getSendMsgHandle().login(SyncData.curUin, SyncData.pswMD5,
				cbLoginPlay.isChecked() ? SendMsgHandle.LOGIN_LOGIN_PLAY : SendMsgHandle.LOGIN_NORMAL);
	}

	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 13: // 取到UUID
			if (STEP_HTTP == step) {
				SyncData.saveUUID(this);
				factory.getSendHallHttpMsgHandle().start_V5();
			}
			break;
		case 4: // 服务器下发了列表
			if (STEP_HTTP == step) {
				// Stores the list and marks it as coming from the server. Cases 9 and 12 switch to
				// the local list instead.
				SyncData.writeProxyList(this);
				SyncData.isCurrProxyFromServer = true;
				socketLogin();
			}
			break;
		case 9: // http失败，用本地列表
			if (STEP_HTTP == step) {
				SyncData.readProxyList(this);
				SyncData.isCurrProxyFromServer = false;
				socketLogin();
			}
			break;
		case 14:
			// An arg1 of 1 means the update is forced, and obj is the URL passed to UpdateVersion.
			if (STEP_HTTP == step)
				askUpdate(1 == msg.arg1, (String) msg.obj);
			break;
		case 15:
			// Not limited to a stage, so an update failure always returns to the form.
			showError(getString(R.string.login_error_update_fault));
			break;
		case 6:
			// Only the tip text changes, and the current view stays.
			if (null != msg.obj)
				tvTips.setText((String) msg.obj);
			break;
		case -109:
			if (STEP_SOCKET == step)
				tvTopTip.setText(R.string.login_logining);
			break;
		case 12: // 服务器列表都连不上，改用本地列表再连（登录包仍在队列里）
			if (STEP_SOCKET == step) {
				SyncData.readProxyList(this);
				SyncData.isCurrProxyFromServer = false;
				tvTopTip.setText(R.string.login_readlocalservers);
				// step stays STEP_SOCKET, so the result of this new connect is still handled here.
				factory.getCommunicator().connect(true);
			}
			break;
		case 11:
		case -110:
		case -104:
			if (STEP_SOCKET == step)
				showError(getString(R.string.login_error_connectgame));
			break;
		case 2:
			// obj is the failure text sent back with the message.
			if (STEP_SOCKET == step)
				showError((String) msg.obj);
			break;
		case -112:
			if (STEP_SOCKET == step) {
				// Null data shows a different error and clears the image.
				byte[] data = (byte[]) msg.obj;
				// arg1非0：上次输入的验证码不对
				if (null == data || 0 != msg.arg1)
					Toast.makeText(this, null == data ? R.string.login_error_verifyCode1
							: R.string.login_error_verifyCode, Toast.LENGTH_SHORT).show();
				imgVerify.setImageBitmap(null == data ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
				edVerify.setText("");
				// The input is cleared each time, so a rejected code is not sent again.
				show(verifyView);
			}
			break;
		case 3:
		case 8:
		case 10:
			// Messages 3, 8 and 10 all count as success. obj must be a Bundle, which becomes the
			// hall list's extras.
			if (STEP_SOCKET == step)
				loginSucc(msg);
			break;
		}
	}

	/**
	 * 登录成功：记下帐号，打开大厅列表（10时快速开始也成功了，再打开游戏）。
	 */
	private void loginSucc(Message msg) {
		SyncData.isLogined = true;
		String account = String.valueOf(SyncData.curUin);
		// Removing and then inserting at 0 moves an existing account to the front. Example: [A, B,
		// C] with B logging in becomes [B, A, C].
		accounts.remove(account);
		accounts.add(0, account);
		saveAccounts();
		// step is reset before the hall list opens, so socket messages that reach this screen
		// later are ignored.
		showForm();

		Intent intent = new Intent(this, HallListActivity.class);
		intent.putExtras((Bundle) msg.obj);
		startActivity(intent);
		if (10 == msg.what) {
			// The game is started by action string. GameFrom 1 makes leaving exit the room, as
			// GameActivity reads it.
			Intent game = new Intent("com.tencent.qqgame.hall.ui.Game");
			game.putExtra("GameFrom", (byte) 1);
			startActivity(game);
		} else if (8 == msg.what) {
			Toast.makeText(this, R.string.login_error_loginplay, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 新版本提示：可选时取消则继续登录，强制时取消则退出。
	 */
	private void askUpdate(final boolean isForce, final String url) {
		new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.game_tips_title)
				.setMessage(isForce ? R.string.login_error_must_update : R.string.login_error_need_update)
				.setCancelable(false)
				.setPositiveButton(R.string.cmd_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// step is reset, so HTTP replies that arrive during the update are
						// ignored.
						step = STEP_NONE;
						tvTopTip.setText(R.string.login_update_ing);
						new UpdateVersion(LoginActivity.this, url).update();
					}
				}).setNegativeButton(R.string.cmd_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (isForce) {
							finish();
						} else {
							// Declining an optional update runs start_V5 again with
							// isCanceledUpdateTips set. step is still STEP_HTTP, so the replies
							// are handled.
							SyncData.isCanceledUpdateTips = true;
							factory.getSendHallHttpMsgHandle().start_V5();
						}
					}
				}).show();
	}

	private void show(View v) {
		// setContentView is called only when the view has no parent, that is, when it is not
		// already shown.
		if (null == v.getParent())
			setContentView(v);
	}

	private void showLoading(int tipId) {
		tvTopTip.setText(tipId);
		show(loadingView);
	}

	private void showForm() {
		step = STEP_NONE;
		show(loginView);
	}

	private void showError(String text) {
		showForm();
		new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.game_tips_title).setMessage(text)
				.setPositiveButton(R.string.cmd_ok, null).show();
	}

	private void saveAccounts() {
		// Saved accounts come from String.valueOf of a long, so joining on commas splits back
		// cleanly in onCreate. commit writes synchronously.
		getSharedPreferences(PREF_ACCOUNTS, MODE_PRIVATE).edit()
				.putString(KEY_ACCOUNTS, TextUtils.join(",", accounts)).commit();
	}

	/**
	 * 帐号列表：点帐号填入输入框，点删除按钮从列表中删去。
	 */
	private class AccountAdapter extends BaseAdapter implements View.OnClickListener {

		public int getCount() {
			return accounts.size();
		}

		public Object getItem(int position) {
			// The adapter works on the outer class's list, and changes made here are saved right
			// away.
			return accounts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewWrapperListAccount wrapper;
			// Listeners are attached once for each new row. A recycled row gets its wrapper back
			// through the tag.
			if (null == row) {
				row = getLayoutInflater().inflate(R.layout.login_list_account_row, null);
				wrapper = new ViewWrapperListAccount(row);
				wrapper.getLabel().setOnClickListener(this);
				wrapper.getButton().setOnClickListener(this);
				row.setTag(wrapper);
			} else
				wrapper = (ViewWrapperListAccount) row.getTag();

			wrapper.getLabel().setText(accounts.get(position));
			// The button's tag is the account string, which onClick reads to find the account to
			// delete.
			wrapper.getButton().setTag(accounts.get(position));
			return row;
		}

		public void onClick(View v) {
			// A click on the name fills the field and closes the dialog. Any other view registered
			// here is the delete button.
			if (v.getId() == R.id.tv_account_name) {
				edAccount.setText(((TextView) v).getText());
				dlgAccounts.dismiss();
				return;
			}
			accounts.remove(v.getTag());
			saveAccounts();
			// The dialog closes when the list becomes empty, and otherwise the rows are refreshed.
			if (accounts.isEmpty())
				dlgAccounts.dismiss();
			else
				notifyDataSetChanged();
		}
	}
}
