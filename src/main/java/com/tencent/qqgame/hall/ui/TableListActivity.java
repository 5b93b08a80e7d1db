/*
 * Shows the tables of the current game room as a scrolling grid, and lets the player quick-play,
 * watch a game or open a player's info panel. onCreate renders sprite frames into shared bitmaps,
 * fills a fixed array of 100 placeholder tables, overlays the tables decoded from the intent's
 * byte data, and builds one cell per table. A -101 message reposted every second works out the
 * visible page of 20 tables, requests it once scrolling stops, refreshes it on a countdown and
 * leaves the room after the timeout. Server replies arrive as -102 and are copied into the array
 * at the page where their first table ID already sits.
 */
package com.tencent.qqgame.hall.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.tencent.qqgame.common.Msg;
import com.tencent.qqgame.common.Player;
import com.tencent.qqgame.common.Table;
import com.tencent.qqgame.common.Util;
import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.AnimationPlayerV1;
import com.tencent.qqgame.hall.common.Report;
import com.tencent.qqgame.hall.common.SpriteV1;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.hall.ui.controls.TableCellControl;
import com.tencent.qqgame.hall.ui.controls.TableScrollView;
import com.tencent.qqgame.hall.ui.controls.UserInfoControl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import tencent.qqgame.lord.R;

/**
 * Runs on the handler inherited from AActivity, so every handleMessage branch runs on that
 * handler's thread and changes the views directly.
 */
public class TableListActivity extends AActivity implements View.OnClickListener{
	
	/**
	 * Values of msg.what posted to this activity's handler; handleMessage also reacts to the
	 * internal codes -101 (tick) and -102 (table list reply).
	 */
	public static final int MSG_ENTER_ROOM = 1;
	public static final int MSG_SITDOWN_ERROR = 2;

	public static final int MSG_CLOSE_INFO_DIALOG = 3;

	public static final int MSG_VIEW_GAME = 4;
	public static final int MSG_VIEW_GAME_ERROR = 5;
	public static final int MSG_VIEW_GAME_SUCC = 6;
	
	public static final int MSG_SHOW_USER_INFO = 7;


	//保存大厅绘制要用到的图片资源
	public Bitmap imgTable_light;
	public Bitmap imgTable_dark;
	public Bitmap imgCardBack;
	public Bitmap imgReady;
	public Bitmap imgBlue;

	private Bitmap imgNum;

	/**
	 * Frame indices into the table sprite; onCreate renders each into its own bitmap, and every
	 * table cell shares those bitmaps.
	 */
	public static final byte FRAME_TABLE_LIGHT = 0;
	public static final byte FRAME_TABLE_DARK = 1;
	public static final byte FRAME_TABLE_CARDS = 3;
	public static final byte FRAME_TABLE_HAND = 4;
	public static final byte FRAME_TABLE_BULUE = 5;
	
	public UserInfoControl ctlUserInfo ;
	
	public RelativeLayout rlTableList ;
	
	//每页显示桌子的数目
	public static final short DESKS_OF_PAGE = 20;
	//最大桌子数
	public static final short MAX_DESKS = 100;
	//保存返回的桌子信息列表
	private Table []tableList = null;
	//列表中的桌子总数
	private short totalItemInServer = 0 ;
	
	//同步定时
	private final short SYNC_TIME = 10000; 
	/**
	 * Countdown to the next periodic table request, lowered by 1000 per tick. From 10000 it
	 * reaches 0 on the tenth tick and the request goes out on the eleventh.
	 */
	private short timerSync = SYNC_TIME;
	/**
	 * Ticks left before the activity leaves the room; onResume resets it to 120.
	 */
	private short timerOut = 120; //两分钟超时
	
	
	/**
	 * Scroll offset seen on the previous tick; an unchanged value means scrolling has stopped.
	 */
	private int scrollY;
	
	//当前滚动所在页码
	private short curPage;
	//每页的高度,单位像素
	private int pageHeight ;
	//保存已经请求过数据的页面
	private boolean[] pageRequested;
	private TableLayout tl = null;
	
	/**
	 * Room identity captured by init, so onRestart can tell whether the player has since entered
	 * another room.
	 */
	private int curZoneID;
	private int curRoomID;
	private int curRoomSvrID;
	private TableScrollView sv;
	
	public TableListActivity() {
	}
	
	
	
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case -102:
			// The page is found from where the first returned table ID already sits in tableList,
			// falling back to curPage if it is absent. Example: a match at index 45 gives page 2,
			// offset 40, and copies min(reply length, 60) tables.
			if ((null != msg.obj) && ((Table[]) msg.obj).length > 0) {
				Table[] localTables = (Table[]) msg.obj;
				short page = (short) getRefreshPage(localTables);
				page = page < 0 ? curPage : page;
				int offset = page * DESKS_OF_PAGE;
				int count = Math.min(localTables.length, tableList.length - offset);
				if (offset >= 0 && count > 0) {
					System.arraycopy(localTables, 0, tableList, offset, count);
				}
				
				initTableItems();
				tl.invalidate();
				sv.invalidate();
			}
			
			// Dismissed whether or not tables arrived, so the "requesting" dialog never stays
			// open.
			removeDialog(curr_dialog_key);
			break;
			
		case -101:
			//根据滚动位置计算当前页码
			curPage = (short) (sv.getScrollY() / pageHeight);
			// Integer division gives the page at the top edge, and the page is moved on when the
			// next page starts above the middle of the view. Example: pageHeight 1390, scroll
			// 1000, height 800: 1000/1390 = 0, and 1390 < 1000 + 400, so curPage becomes 1.
			if ((curPage + 1) * pageHeight < sv.getScrollY() + sv.getHeight() / 2) {
				curPage++;
			}
			
			//滚动停止且该页未请求过时请求桌子数据
			if (scrollY == sv.getScrollY() && curPage < pageRequested.length && !pageRequested[curPage]) {
				showDialog(0, res.getString(R.string.game_requetdesk));
				timerSync = 0;
				pageRequested[curPage] = true;
			}
			scrollY = sv.getScrollY();
			
			// The room is left on the server before finishing, because finishing alone would not
			// tell the server.
			if (timerOut <= 0) {
				factory.getSendMsgHandle().leaveRoom(SyncData.myRoomSvrID, SyncData.myRoomID);
				Toast.makeText(this, R.string.game_tablelist_timeout, Toast.LENGTH_LONG).show();
				finish();
			} else {
				timerOut--;
			}
			
			if (timerSync <= 0) {
				factory.getSendMsgHandle().getTableList(SyncData.myZoneID, SyncData.myRoomID,
						SyncData.myRoomSvrID, curPage, DESKS_OF_PAGE, false);
			}
			timerSync = timerSync <= 0 ? SYNC_TIME : (short) (timerSync - 1000);
			
			// Reposting keeps the tick alive. onPause removes pending ticks, and
			// onResume starts them again.
			handle.sendMessageDelayed(handle
					.obtainMessage(-101), 1000);
			break;
			
		case MSG_SITDOWN_ERROR:
			removeDialog(curr_dialog_key);
			Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			break;
			
		// Closes any open info panel first. The table and seat are stored in SyncData so the later
		// game screen can read which seat is being watched.
		case MSG_VIEW_GAME:
			if (ctlUserInfo != null) {
				rlTableList.removeView(ctlUserInfo);
				ctlUserInfo.recycle();
				ctlUserInfo = null;
			}
			showDialog(0, res.getString(R.string.game_request_view_game));
			SyncData.myTableID = (short) msg.arg1;
			SyncData.mySeatID = (short) msg.arg2;
			factory.getSendMsgHandle().viewGame(SyncData.myZoneID, SyncData.myRoomSvrID,
					SyncData.myRoomID, SyncData.myTableID, SyncData.mySeatID);
			break;
			
		case MSG_VIEW_GAME_ERROR:
			Toast.makeText(this, R.string.game_view_game_error, Toast.LENGTH_LONG).show();
			removeDialog(curr_dialog_key);
			break;
			
		// GameFrom 2 and IsViewGame tell GameActivity it was opened from this list as a spectator.
		case MSG_VIEW_GAME_SUCC:
			Intent intent = new Intent(this, GameActivity.class);
			intent.putExtra("GameFrom", (byte) 2);
			intent.putExtra("IsViewGame", true);
			startActivity(intent);
			break;
			
		// The info panel is created once and reused. It is placed from the scroll view's last
		// touch point plus the X and Y in the message bundle, and arg1 is passed through to init.
		case MSG_SHOW_USER_INFO:
			Player player = (Player) msg.obj;
			if (ctlUserInfo == null) {
				ctlUserInfo = new UserInfoControl(this);
				rlTableList.addView(ctlUserInfo);
			}
			Bundle data = msg.getData();
			int[] lastTouchedXY = sv.getLastTouchedXY();
			ctlUserInfo.init(player, (short) msg.arg1, lastTouchedXY[0], lastTouchedXY[1],
					data.getInt("X"), data.getInt("Y"));
			break;

		default:
			break;
		}
	}

	//刷新页码 
	private int getRefreshPage(Table[] table) {
		// Linear search over all 100 slots. It returns the matched index divided by 20, or -1 when
		// the table list is null or empty, or when no slot has that ID.
		int pageCount = -1;
		
		if ((null != table) && (table.length != 0)) {
			int rid = 0;
			while (rid < tableList.length) {
				if (tableList[rid].tableId == table[0].tableId) {
					break;
				} else {
					++rid;
				}
			}
			if (rid >= tableList.length) {
				rid = -1;
			}
			pageCount = (rid == -1) ? pageCount : (rid / DESKS_OF_PAGE);
		}
		return pageCount;
	}
	

	public void onClick(View v) {
		if (v.getId() == R.id.table_btn_quickplay) {
			Report.quickGameHitInDeskListNum++;
			showDialog(0, res.getString(R.string.game_searchQuicking));
			factory.getSendMsgHandle().quickPlay((short) 0);
		}
	}
	
	/**
	 * Rebuilds every cell from tableList. The column count is the screen width divided by the cell
	 * width scaled by density; for example, 480 px over a 96 px cell gives 5 columns. Cells are
	 * numbered from 1 in array order.
	 */
	private void initTableItems(){
	
		float d = getResources().getDisplayMetrics().density;
		
		int screenW = getWindowManager().getDefaultDisplay().getWidth();
		float itemw = TableCellControl.TABLE_WIDTH*d;
		int itemNumInRow = (int)(screenW/itemw);
		
		int padd = (screenW%TableCellControl.TABLE_WIDTH)/4;
		
		TableRow row = null;
		
		// Old rows are removed first, because this runs again after each reply and each
		// configuration change.
		tl.removeAllViews();
		
		 if(tableList!=null){
			 int count = tableList.length;
			for(int i=0;i<count;i++){
				if(i%itemNumInRow==0){
					row = new TableRow(this);
					tl.addView(row);//each row starts at a multiple of itemNumInRow, beginning with i=0
				}
				
				TableCellControl tc = new TableCellControl(this,factory,tableList[i],(short)(i+1),imgNum);
				tc.setClickable(true);
				tc.setImage(imgTable_light, imgTable_dark, imgCardBack, imgReady,d);
				row.addView(tc);
			}
		 }
	}
	
	//将图片画到画布,并返回图片
	public final Bitmap drawFrame2Bitmap(AnimationPlayerV1  player ,int index) {
		if(player!= null && index>= 0){
			int w = player.getFrameWidth(index);
			int h = player.getFrameHeight(index);
			
			Canvas c = new Canvas() ;
			
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);  
			c.setBitmap(b); 
			player.drawFrame(c, index,0,0);
			
			return  b;
		}
		
		return null ;
	}

	/**
	 * The quick-game item (id 3) is added before the shared menu items, so it is listed first.
	 */
	private boolean createDeskListMenu(Menu menu) {
		menu.add(0, 3, 0, R.string.menu_quickGame).setIcon(
				R.drawable.menu_quickgame);
		createGeneralMenu(menu);
		return true;
	}


	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return createDeskListMenu(menu);
	}


	/**
	 * Back tells the server the player is leaving the room, then passes the key on to the base
	 * class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			//从桌子列表返回
			Report.keyBackHitInHallNum++;
			//leave room
			factory.getSendMsgHandle().leaveRoom(SyncData.myRoomSvrID, SyncData.myRoomID);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		handle.removeMessages(-101);
		super.onPause();
	}


	@Override
	public boolean onOptionsItemSelected( MenuItem item) {
		super.onOptionsItemSelected(item);
		item.getItemId();
		return true;
	}
	
	/**
	 * Each slot gets a table with ID -1 and three empty players, so cells can draw empty seats
	 * before data arrives. sv must already be set, because the scroll position picks the starting
	 * page. pageRequested has 5 entries, which is 100 tables over 20 per page, and the current
	 * page is marked because the entry data already carries its tables.
	 */
	private void init(){
		tableList = null;
		tableList = new Table[MAX_DESKS];
		
		for(int i=0 ; i<MAX_DESKS ; i++){
			tableList[i] = new Table((short)-1,(short)-1,(short)-1,(short)-1);
			
			for(int j=0 ; j<3 ; j++){
				tableList[i].playerList.addElement(new Player(-1L, "", (byte) 0, (short) -1, (short) -1, 0, -1, 0, (short) 0, (short) 0,(short) 0)) ;
			}
		}
		
		// Page height in pixels, scaled by screen density; handleMessage divides scroll offsets by
		// it.
		pageHeight =(int)(1390*density) ;

		scrollY = sv.getScrollY();
		curPage = (short) (sv.getScrollY()/pageHeight);
		pageRequested = new boolean[5];
		pageRequested[curPage] = true;
		
		curZoneID =SyncData.myZoneID;
		curRoomID =SyncData.myRoomID ;
		curRoomSvrID =SyncData.myRoomSvrID ;
		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_table_list);
		
		//加载图片 
		SpriteV1 srite = new SpriteV1(getApplicationContext(),R.raw.table_);
		// After the five frames are copied into their own bitmaps, the sprite player is no longer
		// needed and is recycled.
		AnimationPlayerV1 player = new AnimationPlayerV1(srite, density);

		imgTable_light = drawFrame2Bitmap(player, FRAME_TABLE_LIGHT);
		imgTable_dark = drawFrame2Bitmap(player, FRAME_TABLE_DARK);
		imgCardBack = drawFrame2Bitmap(player, FRAME_TABLE_CARDS);
		imgReady = drawFrame2Bitmap(player, FRAME_TABLE_HAND);
		imgBlue = drawFrame2Bitmap(player, FRAME_TABLE_BULUE);

		imgNum = BitmapFactory.decodeResource(this.getResources(), R.drawable.number);

		player.recycle(true);

		sv = (TableScrollView) this.findViewById(R.id.svTableList);
		super.setBackgroudDrawable(res, sv);
		sv.act = this;
		
		rlTableList = (RelativeLayout) this.findViewById(R.id.rlTableList);
		
		Button qkPlay = (Button) this.findViewById(R.id.table_btn_quickplay);
		qkPlay.setOnClickListener(this);

		qkPlay.setOnTouchListener(new View.OnTouchListener(){
			// Returning false lets the click still reach onClick after the background is swapped.
			public boolean onTouch(View v,MotionEvent me){
				
				if(me.getAction() == MotionEvent.ACTION_DOWN){ 
					v.setBackgroundResource(R.drawable.quickstar_hghlight); 
                } 
                else if(me.getAction() == MotionEvent.ACTION_UP){ 
                	v.setBackgroundResource(R.drawable.quickstart_normal); 
                } 
				return false;
			}
		});
		
		qkPlay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					v.setBackgroundResource(R.drawable.quickstar_hghlight);
				}
				else{
					v.setBackgroundResource(R.drawable.quickstart_normal); 
				}
			}
		});
		
		
		// The order matters: init needs sv, decodeData writes into the array that init creates,
		// and initTableItems needs tl.
		init();
		
		byte[] data = getIntent().getByteArrayExtra("Data");
		if (null != data){
			decodeData(data);
		}
		tl = (TableLayout) this.findViewById(R.id.tlTableList);
		this.initTableItems();
	}

	/**
	 * Each bitmap is recycled at most once and then nulled; the cells share these bitmaps.
	 */
	protected void onDestroy() {
		
		tableList = null ;
		
		if(imgTable_light!=null){
			if(!imgTable_light.isRecycled()){
				imgTable_light.recycle() ;
			}
			imgTable_light = null ;
		}
		
		if(imgTable_dark!=null){
			if(!imgTable_dark.isRecycled()){
				imgTable_dark.recycle() ;
			}
			imgTable_dark = null ;
		}
		
		if(imgCardBack!=null){
			if(!imgCardBack.isRecycled()){
				imgCardBack.recycle() ;
			}
			imgCardBack = null ;
		}
		
		if(imgReady!=null){
			if(!imgReady.isRecycled()){
				imgReady.recycle() ;
			}
			imgReady = null ;
		}
		
		if(imgBlue!=null){
			if(!imgBlue.isRecycled()){
				imgBlue.recycle() ;
			}
			imgBlue = null ;
		}
		
		if(imgNum != null){
			if(!imgNum.isRecycled()){
				imgNum.recycle();
			}
			imgNum = null;
		}
		
		super.onDestroy();
	}

	

	
	/**
	 * Reads the room-entry record in order: room ID, grade, the player's ID as an unsigned int, a
	 * length-prefixed name, index, level, three ints, three shorts and gender. These build
	 * SyncData.me. Then come the server total and a table count, followed for each table by its
	 * ID, two skipped bytes, a player count and that many players.
	 */
	private void decodeData(byte[] data) {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(byteStream);
		int tableNum = 0;
		try {
			int roomID = dis.readShort();// 房间ID
			int grandLevel = dis.readShort();// 房间级别
			long playerID = Util.convertUnsigned2Long(dis.readInt());
			int nameLen = dis.readShort();
			String playerName = Util.getString(dis, nameLen);
			byte playerIndex = dis.readByte();
			short playerLevel = dis.readShort();
			
			short grandNo;
			// Example: level 7 gives 7/3 + 86 = 88; level 9 gives 3; level 300 gives 100, which is
			// clamped to 0.
			if (playerLevel % 3 != 0) {
				grandNo = (short) (playerLevel / 3 + 86);
			} else {
				grandNo = (short) (playerLevel / 3);
				if (grandNo >= 100) {
					grandNo = 0;
				}
			}
			
			int cztt = dis.readInt();
			int tt = dis.readInt();
			int ttwin = dis.readInt();
			
			
			short gambleCount = dis.readShort();
			short winCount = dis.readShort();
			short runAwayCount = dis.readShort();
			
			
			byte gender = dis.readByte();
			
			SyncData.me = new Player(playerID, playerName, playerIndex, (short) 0,
					grandNo, cztt, tt, ttwin, gambleCount, winCount, (short) gender);

			
			totalItemInServer = dis.readShort();
			
			tableNum = dis.readShort();
			Tools.debug("tableNum: " + tableNum);

			// Only the first 100 tables are stored. A replaced table holds only the players that
			// parsed to non-null, with no placeholder seats.
			for (int i = 0; i < tableNum && i < tableList.length; i++) {
				int tableID = dis.readShort();
				dis.skipBytes(2);
				
				
				int playerNum = dis.readShort();
				tableList[i] = new Table(SyncData.myZoneID,SyncData.myRoomID,
						SyncData.myRoomSvrID, (short)tableID);
				
				for (int j = 0; j < playerNum; j++) {
					Player player = Msg.getPlayerInfo(dis);
					if(player != null){
						tableList[i].playerList.addElement(player);
					}
				}
			}
		}catch (IOException e) {
			Tools.debug("decode enter room exception, detail info: "
					+ e.getMessage());
			e.printStackTrace();
			tableNum = 0;
		}
	}
	
	/**
	 * Swaps in the caller's array whole when it is not null; the cells are not rebuilt here.
	 */
	public void setTablesInfo(Table[] list , boolean chBet){
		if (list!= null) {
			this.tableList = list ;
		}
	}
	
	protected void onRestart(){
		super.onRestart();
		
		// A different room means the stored tables belong elsewhere, so the placeholders and page
		// flags are reset.
		if(curZoneID!=SyncData.myZoneID ||
				curRoomID!=SyncData.myRoomID||
				curRoomSvrID !=SyncData.myRoomSvrID){
			init();
		}
		
		// Asks for the current page at once on return and restarts the periodic countdown from
		// full.
		factory.getSendMsgHandle().getTableList(SyncData.myZoneID, SyncData.myRoomID, SyncData.myRoomSvrID, curPage, DESKS_OF_PAGE,false);
		timerSync = SYNC_TIME; 
	}
	
	protected void onResume() {
		
		// Resets the timeout and starts the tick chain that onPause stops.
		timerOut = 120; //两分钟超时
		handle.sendMessageDelayed(handle
				.obtainMessage(-101), 1000);
		
        this.setToolbarTitle(SyncData.myRoomName);
        super.onResume();
	}
	
	/**
	 * A rotation changes the screen width, so the column count and the rows are rebuilt.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.out.println("onConfigurationChanged");	
		this.initTableItems();
		tl.invalidate();
	}
}
