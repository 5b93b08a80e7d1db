/*
 * Shows either the list of zones or the list of rooms in one zone, chosen by the hall type in the
 * starting intent's extras, and turns a tap or D-pad press on a row into a server request.
 * Choosing a zone stores it in SyncData and asks for its rooms; the room-list reply starts a
 * second instance of this activity in room mode, and choosing a room there asks for its tables.
 * Replies arrive as messages in handleMessage. It also runs a one-second tick that re-requests the
 * current list about every 31 seconds while the activity is resumed. In zone mode it also offers
 * to rejoin a saved game seat.
 */
package com.tencent.qqgame.hall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqgame.common.Util;
import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.Report;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.ui.controls.ViewWrapper;

import tencent.qqgame.lord.R;

/**
 *大厅和房间列表界面的逻辑处理。 
 */
public class HallListActivity extends AActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,View.OnKeyListener {

	public final static String KEY_PLAYERINHALLNUM = "PlayerInHallNum";
	public final static String KEY_SERVERID = "ServerID";
	public final static String KEY_HALL_TYPE = "HallType";
	public final static String KEY_HALL_NAMELIST = "HallNameList";
	public final static String KEY_HALL_IDLIST = "HallIdList";

	/**
	 * Period of the list resync in milliseconds; 30000 still fits in a short, whose limit is
	 * 32767.
	 */
	private final short SYNC_TIME = 30000;
	/**
	 * Countdown toward the next resync, lowered by 1000 on each -101 tick and reset to SYNC_TIME
	 * after each resync and by onRestart.
	 */
	private short timerSync = SYNC_TIME;
	
	/**
	 * Opaque yellow in ARGB, used to mark a pressed or clicked row; releasing a touch paints the
	 * row back to opaque white.
	 */
	private static final int ITEM_HIGH_LIGHT_COLOR = 0xffffff00;

	/**
	 * 消息句柄<br>
	 * -101定时同步<br>
	 */
	public final static int MSG_GET_ROOMLIST_ERROR = 1;
	public final static int MSG_GET_ROOMLIST_SUCC = 2;
	public final static int MSG_ENTER_ROOM_ERROR = 3;
	public final static int MSG_GET_ZONELIST_SUCC = 4;

	/**
	 * Results of the rejoin request sent in the MSG_ASK_REPLAY case.
	 */
	public final static int MSG_2HALL_REPLAY_SUCC = 5;
	public final static int MSG_2HALL_REPLAY_FAULT = 6;
	public final static int MSG_ASK_REPLAY = 7;

	//大厅列表
	public final static byte ZONE_LIST = 0;
	//房间列表
	public final static byte ROOM_LIST = 1;

	/**
	 * Names, ids and player counts are parallel arrays indexed by list position; the adapter reads
	 * names and counts, and fired reads names and ids at the same index.
	 */
	private String[] hallNameList;
	/**
	 * Per-room server ids, parallel to hallIdList; filled only in room mode.
	 */
	public short [] serverId;
	private short[] hallIdList = null;
	private int[] playerInHallNum = null;
	private ListView list;
	private byte curHallType = 0; //当前大厅类型

	private String[] hallDescription = null;
	public short totalItemInServer = 0;

	/**
	 * 创建大厅菜单。
	 * @param menu
	 * @return
	 */
	private boolean createHallListMenu(Menu menu) {
		// Item id 3 is the quick-game entry; createGeneralMenu adds the rest.
		menu.add(0, 3, 0, R.string.menu_quickGame).setIcon(
				R.drawable.menu_quickgame);
		createGeneralMenu(menu);
		return true;
	}

	/**
	 * 大厅列表按钮被按
	 * @param mark 列表项的索引，-1时不处理
	 */
	private void fired(int mark) {
		// -1 comes from a name lookup that found no match, so nothing is sent.
		if (-1 != mark) {
			// In zone mode the chosen zone becomes the current zone and its rooms are requested;
			// the MSG_GET_ROOMLIST_SUCC reply then opens the room list.
			if (ZONE_LIST == curHallType) {
				SyncData.myZoneID = this.hallIdList[mark];
				SyncData.myZoneName = this.hallNameList[mark];
				showDialog(0, res.getString(R.string.game_getRoom));//请求获取房间列表
				factory.getSendMsgHandle().getRoomList(this.hallIdList[mark]);
			} else {
				// In room mode the room id, name and server id are stored first because the table
				// request reads them from SyncData; it asks for the page starting at 0 with
				// TableListActivity.DESKS_OF_PAGE tables.
				SyncData.myRoomID = this.hallIdList[mark];
				SyncData.myRoomName = this.hallNameList[mark];
				SyncData.myRoomSvrID = this.serverId[mark];
				showDialog(0, res.getString(R.string.game_enterRoom));//请求获取桌子列表
				factory.getSendMsgHandle().getTableList(SyncData.myZoneID,
						SyncData.myRoomID, SyncData.myRoomSvrID,
						(short) 0, TableListActivity.DESKS_OF_PAGE, true);
			}
		}
	}

	/**
	 * 刷新大厅、房间列表数据
	 * @param b
	 */
	private void refreshData(Bundle b) {
		setHallInfo(b.getByte(KEY_HALL_TYPE), b
				.getStringArray(KEY_HALL_NAMELIST), b
				.getShortArray(KEY_HALL_IDLIST), b
				.getIntArray(KEY_PLAYERINHALLNUM));
		// Server ids only exist for rooms, so zone data leaves the old array in place.
		if (ROOM_LIST == this.curHallType)
			this.serverId = b.getShortArray(KEY_SERVERID);

		// The selected position is saved and restored around the refresh so a resync does not move
		// the D-pad selection.
		int i = list.getSelectedItemPosition();
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		list.setSelection(i);
	}

	/**
	 * 设置大厅数据
	 * @param curHallType 大厅类型
	 * @param hallNameList 名字表
	 * @param hallIdList id表，为null时不进行数据更新
	 * @param playerInHallNum 在线人数
	 */
	private void setHallInfo(byte curHallType, String[] hallNameList,
			short[] hallIdList, int[] playerInHallNum) {
		// The type is always taken, but the three arrays are replaced only when ids arrive, so a
		// null id list keeps the names and counts already shown.
		if (this.curHallType != curHallType)
			this.curHallType = curHallType;
		if (null != hallIdList) {
			this.hallNameList = hallNameList;
			this.hallIdList = hallIdList;
			this.playerInHallNum = playerInHallNum;
		}
	}

	/**
	 * 消息处理。
	 */
	protected void handleMessage(Message msg) {
		switch (msg.what) {

		case MSG_GET_ROOMLIST_ERROR:
			removeDialog(curr_dialog_key);
			Toast.makeText(this, R.string.game_error_getRoomList,
					Toast.LENGTH_LONG).show();

			break;

		// One message answers both the request from fired in zone mode and the room-mode resync:
		// in zone mode it opens a new room-mode instance with the reply as its extras, in room
		// mode it redraws in place.
		case MSG_GET_ROOMLIST_SUCC: {
			if (ZONE_LIST == this.curHallType) {
				Intent intent = new Intent(this, HallListActivity.class);
				intent.putExtras(msg.getData());
				startActivity(intent);
			} else
				// 刷新房间列表界面
				refreshData(msg.getData());
			break;
		}

		case MSG_ENTER_ROOM_ERROR:
			removeDialog(curr_dialog_key);
			// Each of the codes 31, 8 and 84 selects its own error text; any other code gets the
			// fourth text.
			short marke = (short) msg.arg1;
			Toast
					.makeText(
							this,
							marke == 31 ? res
									.getString(R.string.game_error_enterRoom1)
									: marke == 8 ? res
											.getString(R.string.game_error_enterRoom2)
											: marke == 84 ? res
													.getString(R.string.game_error_enterRoom3)
													: res
															.getString(R.string.game_error_enterRoom4),
							Toast.LENGTH_LONG).show();
			break;

		// A room-mode instance ignores zone-list replies, which would otherwise overwrite its room
		// data.
		case MSG_GET_ZONELIST_SUCC:
			if (ZONE_LIST == this.curHallType)
				refreshData(msg.getData());
			break;

		case MSG_2HALL_REPLAY_SUCC:
			// Rejoin accepted: the game screen is started by its intent action, with GameFrom set
			// to 1, from the activity the base class keeps as current.
			Intent game = new Intent("com.tencent.qqgame.hall.ui.Game");
			game.putExtra("GameFrom", (byte) 1);
			currentActivity.startActivityIfNeeded(game, 0);
			break;

		case MSG_2HALL_REPLAY_FAULT:
			Toast.makeText(this, R.string.login_error_loginreplay,
					Toast.LENGTH_LONG).show();
			removeDialog(curr_dialog_key);
			
			// The stored rejoin info is rewritten with the flag true, the same call the Cancel
			// button of the rejoin dialog makes.
			SyncData.writeReplayInfo(getApplicationContext(), true);
			break;

		case MSG_ASK_REPLAY:
			showDialog(0, res.getString(R.string.login_tip_relaying));
			// Sends the saved zone, room server, room, table and seat from SyncData, which
			// onCreate checked to be all non-negative before offering the rejoin.
			factory.getSendMsgHandle().replay(SyncData.gameType,
					(short) 1,
					SyncData.myZoneID, SyncData.myRoomSvrID,
					SyncData.myRoomID, SyncData.myTableID,
					SyncData.mySeatID);
			break;
		// Resync tick, posted one second after onResume and then reposting itself every second
		// until onPause removes it. From 30000 the countdown reaches 0 after 30 ticks; the 31st
		// tick sends the request and resets it, so a list request goes out about every 31 seconds.
		case -101:
			if (0 >= timerSync) {
				if (curHallType == ZONE_LIST) {
					factory.getSendMsgHandle().getZoneList();
				} else {
					factory.getSendMsgHandle().getRoomList(SyncData.myZoneID);
				}
			}
			timerSync = 0 >= timerSync ? SYNC_TIME : (short) (timerSync - 1000);
			handle.sendMessageDelayed(handle.obtainMessage(-101), 1000);
			break;
		}
	}

	public void onClick(View v) {
		// Counts the hit in Report under the current list mode, then asks the server for a quick
		// match.
		if (v.getId() == R.id.btn_hall_quickPlay) {
			// 统计快速开始按钮点中率
			if (curHallType == ROOM_LIST) 
				Report.quickGameHitInRoomListNum++;
			else
				Report.quickGameHitInHallListNum++;
			
			showDialog(0, res.getString(R.string.game_searchQuicking));
			factory.getSendMsgHandle().quickPlay((short) 0);
		}
	}

	/**
	 * 活动创建
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hall);
		vgTopLayout= (ViewGroup) this.findViewById(R.id.lTopLayout);
		
		// The starting intent must carry extras under the KEY_ constants; if getExtras returns
		// null the next call fails.
		Bundle b = getIntent().getExtras();
		setHallInfo(b.getByte(KEY_HALL_TYPE), b
				.getStringArray(KEY_HALL_NAMELIST), b
				.getShortArray(KEY_HALL_IDLIST), b
				.getIntArray(KEY_PLAYERINHALLNUM));
		if (ROOM_LIST == curHallType) {
			this.serverId = b.getShortArray(KEY_SERVERID);
		}

		Button btnQuickPlay = (Button) findViewById(R.id.btn_hall_quickPlay);
		btnQuickPlay.setOnClickListener(this);		
		
		// Swaps the quick-play background on press and release; returning false lets the click
		// still reach onClick.
		btnQuickPlay.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){   
					v.setBackgroundResource(R.drawable.quickstar_hghlight);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundResource(R.drawable.quickstart_normal);
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){    
					;
				}
				return false;
			}			
		});
		
		// Gives the same highlight when the button gains focus by keys.
		btnQuickPlay.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					v.setBackgroundResource(R.drawable.quickstar_hghlight);	
				else
					v.setBackgroundResource(R.drawable.quickstart_normal);
			}			
		});
		

		list = (ListView) findViewById(R.id.hall_list);
		list.setAdapter(new IconicAdapter(this));
		list.setOnItemClickListener(this);
		// The key listener lets the D-pad center key on a selected row act like a tap on its name
		// area.
		list.setOnKeyListener(this);

		// 尝试进行断线重连的功能实现
		if (curHallType == ZONE_LIST) {

			// Rejoin is offered only from the zone list, and only when every saved id is at least
			// 0 and both saved names are present.
			SyncData.readReplayInfo(getApplicationContext());

			if (!(SyncData.myZoneID > -1 && SyncData.myRoomID > -1
					&& SyncData.myRoomSvrID > -1 && SyncData.myTableID > -1
					&& SyncData.mySeatID > -1 && null != SyncData.myZoneName && null != SyncData.myRoomName))
				return;

			new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.game_tips_title).setMessage(
							res.getString(R.string.login_tip_replay))
					.setCancelable(false).setPositiveButton(R.string.cmd_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									
									// OK posts MSG_ASK_REPLAY so the rejoin request is sent from
									// handleMessage.
									handle.sendEmptyMessage(MSG_ASK_REPLAY);
								}
							}).setNegativeButton(R.string.cmd_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Cancel rewrites the stored rejoin info and reads it back, so
									// the SyncData fields match what was stored.
									SyncData.writeReplayInfo(
											getApplicationContext(), true);
									SyncData.readReplayInfo(getApplicationContext());

								}
							}).show();
		}

	}

	/**
	 * 选项创建监听器。
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return createHallListMenu(menu);
	}

	/**
	 * 析构。
	 */
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Paints the clicked row's name area yellow.
		View hallNameItem = v.findViewById(R.id.btn_hall);
		hallNameItem.setBackgroundColor(ITEM_HIGH_LIGHT_COLOR);
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Key code 23 is the D-pad center key. The selected row's name is looked up to get its
		// index, the same way as a tap. Both the press and the release are taken, and only the
		// release fires, so one key press sends one request.
		if (v.getId() == R.id.hall_list && KeyEvent.KEYCODE_DPAD_CENTER == keyCode) {
			View view = list.getSelectedView();

			if(null != view){
				Button btnZone = null;
				try{
					btnZone = (Button) view.findViewById(R.id.btn_hall);
				}catch(Exception e){
					;
				}
				if(null != btnZone){
					// The name area's tag is the row's name TextView, set in getView, and that
					// name is matched back to its index.
					int index = Util.findIndexInArray(((TextView) btnZone
							.getTag()).getText().toString(), hallNameList);
					if (KeyEvent.ACTION_UP == event.getAction())
						fired(index);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 按键按下监听器。
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Click Key Back
		case KeyEvent.KEYCODE_BACK:
			// 统计KEY_BACK点中数
			Report.keyBackHitInHallNum++;
			
			// Back from the zone list also logs out; from a room list it only closes this
			// instance.
			if (ZONE_LIST == curHallType)
				factory.getSendMsgHandle().logout();
			finish();
			break;
		default:
			super.onKeyDown(keyCode, event);
			break;
		}
		// Returns false in every case, including after Back is handled.
		return false;
	}

	/**
	 * 选项监听器。
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 0:
			break;
		}
		// Returns true for every item, after the base class has seen it.
		return true;
	}

	/**
	 * 活动暂停
	 */
	protected void onPause() {
		// Stops the resync tick while paused; onResume posts it again.
		handle.removeMessages(-101);
		super.onPause();
	}

	/**
	 * 活动重启动。
	 */
	protected void onRestart() {
		super.onRestart();
		// On return to this screen the current list is requested at once and the countdown
		// restarts from 30000.
		if (ZONE_LIST == curHallType) {
			factory.getSendMsgHandle().getZoneList();
		} else {
			factory.getSendMsgHandle().getRoomList(SyncData.myZoneID);
		}
		timerSync = SYNC_TIME;
	}

	/**
	 * 活动恢复。
	 */
	protected void onResume() {
		// 启定时同步大厅、房间列表时钟
		handle.sendMessageDelayed(handle.obtainMessage(-101), 1000);
		// Room mode shows the current zone name in the toolbar.
		if (ROOM_LIST == curHallType) {
			setToolbarTitle(SyncData.myZoneName);
		}
		super.onResume();
	}

	/**
	 * 活动停止。
	 */
	protected void onStop() {
		super.onStop();
	}

	// ////////////////////////////////////////////////////////////////////

	/**
	 * 大厅或是房间列表适配器。
	 */
	private class IconicAdapter extends BaseAdapter {
		Activity context;

		IconicAdapter(Activity context) {
			this.context = context;
		}

		public int getCount() {
			// hallNameList must be set before the list is drawn; the row count follows the names
			// only.
			return hallNameList.length;
		}

		public Object getItem(int position) {
			// Items and ids are just the position.
			return (position);
		}

		public long getItemId(int position) {
			return (position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewWrapper wrapper;

			// Icon and listeners are set only when a row is inflated; recycled rows keep them and
			// only get their text rebound below, and the icon reflects curHallType at inflation
			// time.
			if (row == null) {
				row = context.getLayoutInflater().inflate(R.layout.hall_row,
						null);
				ImageView zoneIcon = (ImageView) row
						.findViewById(R.id.icon_hall);
				if (curHallType == ZONE_LIST)
					zoneIcon.setImageResource(R.drawable.zone);
				else
					zoneIcon.setImageResource(R.drawable.room);

				
				View zoneArea = row.findViewById(R.id.btn_hall);
				zoneArea.setClickable(true);
				zoneArea.setOnClickListener(new View.OnClickListener() {
					// The index comes from the name shown in the row, not from its position, so
					// rows with the same name map to one index.
					public void onClick(View v) {
						String zoneName = ((TextView) v.getTag()).getText()
								.toString();
						int index = Util.findIndexInArray(zoneName, hallNameList);
						fired(index);
					}
				});
				
				// Returning false lets the press go on to the click listener above.
				zoneArea.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View touchedView,
							MotionEvent touchEvent) {
						if(touchEvent.getAction() == MotionEvent.ACTION_DOWN){
							touchedView.setBackgroundColor(ITEM_HIGH_LIGHT_COLOR);
						}else if(touchEvent.getAction() == MotionEvent.ACTION_UP || 
								touchEvent.getAction() == MotionEvent.ACTION_CANCEL){    
							touchedView.setBackgroundColor(0xffffffff);
						}
						return false;
					}
				
				});
				
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else
				wrapper = (ViewWrapper) row.getTag();

			// Each bind points the name area's tag at the row's name TextView, which the click and
			// key handlers read.
			wrapper.getButton().setTag(wrapper.getHallName());
			wrapper.getHallName().setText(hallNameList[position]);
			// playerInHallNum must be at least as long as hallNameList, since the count is read at
			// the same position.
			wrapper.getNumber().setText(
					playerInHallNum[position]
							+ res
									.getString(R.string.hall_label_people));

			return (row);
		}
	}
}
