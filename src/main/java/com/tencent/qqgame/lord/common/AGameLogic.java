/*
 * Abstract base for the card-table game logic. It keeps the table, the local player, the round
 * status and the tip and chat state, and it answers room events such as kicks, going offline,
 * reconnecting, leaving, standing up, sitting down and settlement. Each event updates the player
 * list, sets a tip and posts messages to the hall Handler. doHandleMessage drains messageList in
 * order while holding its lock, handling desk-change, dialog-cancel and foreground cases itself
 * and passing all but server-message parsing on to the subclass's handleMessage. Subclasses supply
 * restartGame, initControl, resetThinkTime and the per-frame run methods. The view field must be
 * assigned before events that play fog animations arrive, because those calls use it without a
 * null check.
 */
package com.tencent.qqgame.lord.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.qqgame.common.Player;
import com.tencent.qqgame.common.Table;
import com.tencent.qqgame.common.Util;
import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.IGameView;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.hall.protocol.IReceiveGameMessageHandle;
import com.tencent.qqgame.hall.protocol.ISendGameMessageHandle;
import com.tencent.qqgame.lord.protocol.LordSendMessageHandle;
import com.tencent.qqgame.lord.ui.LordView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import tencent.qqgame.lord.R;

public abstract class AGameLogic {

	/**默认的，桌子信息，玩家信息，外景状态*/
	public Table table;
	public Player me;
	/**
	 * Holds one of the STATUS_* constants; most event handlers branch on whether it equals
	 * STATUS_PLAY_ING or STATUS_JUST_ENTER.
	 */
	public byte curStatus;
	public String locationInfo;
	/**
	 * Chooses the exit path: when true, standing up sends a forced exit, and cancelling the
	 * progress dialog also forces an exit.
	 */
	public boolean isExitingGame;
	/**提示框的容器*/
	public ControlGroup cgTipDialog;
	/**控件容器*/
	public final Vector<ControlGroup> controlGroups;
	/**本地消息队列*/
	public final Vector<Message> messageList;
	/**消息传递*/
	public final Handler handle;
	/**资源*/
	public final Resources res;
	/**主控件*/
	public final ControlGroup mainControls;
	 /** 等待时间 */
	public int gameTimeOut = 0;
	/**发送游戏协议句柄*/
	protected LordSendMessageHandle sendHandle = null;
	/**GAME_TIP的显示计时，不显示，显示文字，显示字符串*/
	public byte timerTipShow = 1;
	/**提示居中的文字，一般是游戏中提示*/
	public String tipMessage = null;
	/** 在下方显示的提示 */
	public String continueTipMessage = null;
	/**聊天消息列表*/
	public final Vector<GameMessage> chatMessageList;
	/** 房间类型 可以使用常量来判断 */
	public byte roomType = -1;
	/** 定时时长 秒 */
	public byte thinkTime = -1;
	/** 是否托管 */
	public boolean isTrusteeship = false;
	/** 连续托管次数 */
	public byte forceTrusteeTimes = 0;
	/** 连续弃牌次数 */
	public byte continueOutTimes = 0;
	/** 连续重开的次数 */
	public byte continueReplayTimes = 0;
	/** 是否是旁观模式 */
	public boolean isViewGame = false;
	/** 是否可以发起旁观 */
	public boolean isCanViewCards = false;
	/** 是否有玩家叫分 */
	protected boolean isPlayerCalled = false;
	/***游戏中动画类，显示所有元素的类************************************/
	protected AGameView view;
	public final static int KEY_CONTROL_PARENT = 1;
	/** 当前用户的UIN */
	public static long uin = 0l;
	/**每局游戏的状态，刚进入游戏状态*/
	public static final byte STATUS_JUST_ENTER =      0; 
	/**游戏开始*/
	public static final byte STATUS_PLAY_ING =             -2; 
	/**一局游戏结束，准备下一局*/
	public static final byte STATUS_ROUND_END =        -3; 
	/**退出房间*/
	public static final byte STATUS_EXIT_GAME =        -4; 
	/**最大思考时间 */
	public static final byte MAX_THINK_TIME =  30;
	/**
	 * 说话的标识，1，2，3说话的人，-1是保留
	 */
	public byte talkWho = -1;

	/**
	 * Cleared whenever a desk-change reply arrives. While it is true, a change-desk success is
	 * accepted even in mid-round, and a cancelled progress dialog forces an exit.
	 */
	public boolean isChangingDesk = false;

	/**
	 * The static uin is overwritten by every new instance, so it always refers to the most
	 * recently constructed game's user.
	 */
	public AGameLogic(Activity act, Handler h, ISendGameMessageHandle sendh,
			Table t, Player p,long u,boolean isViewGame) {
		sendHandle = new LordSendMessageHandle(sendh);
		messageList = new Vector<Message>();
		chatMessageList =new Vector<GameMessage>();
		cgTipDialog =null;
		controlGroups = new Vector<ControlGroup>();
	
		mainControls = new ControlGroup("cgMain", new Rect(0, 0,
				LordView.SCREEN_WIDTH, LordView.SCREEN_HEIGHT));
		
		// The full-screen main group is always the first entry in controlGroups.
		controlGroups.add(mainControls);
		gameActivity =act;
		handle = h;
		// res must be set before setGameInfo is called below, because that method builds the
		// location text from a string resource.
		res =gameActivity.getResources();
		this.isViewGame =isViewGame;
		uin =u;
		// view has not been assigned yet, so this call only builds locationInfo and does not
		// render the image.
		setGameInfo(t, p);
	}
	/***
	 * 重新开始游戏后的动画表
	 */
	protected abstract void restartGame();
	/**
	 * 设置游戏信息,这里是内部逻辑的信息及GameView中的信息。一次性
	 * @param t
	 * @param m
	 */
	public final void setGameInfo(Table t,Player m){
		table =t;
		me =m;
		// If the table or its zone or room name is null, nothing is appended and locationInfo
		// becomes an empty string.
		StringBuffer buffer =new StringBuffer();
		//如果游戏信息不为空也开始设置游戏信息
		if(table != null && table.zoneName != null && table.roomName !=null){
			buffer.append(res.getString(R.string.game_info_location));
			//区域
			Util.replace(buffer, "{0}", table.zoneName);
			//房间
			Util.replace(buffer, "{1}", table.roomName);
			//桌子号
			Util.replace(buffer, "{2}", (table.tableId%100+1)+"");
		}	
		locationInfo =buffer.toString();
		//设置房间图片
		if(view != null){
			// Once a view exists, its location bitmap is rebuilt so that it matches the new text.
			view.initLocationInfoImg();
		}
	}
	//原始消息传递通道，与服务器交互
	public final Activity gameActivity;//游戏进程
	public IReceiveGameMessageHandle receiveHandle;//游戏接受消息类
	
	/***
	 * 设置基本信息
	 * @param dis
	 */
	public final void setBaseInfo(DataInputStream dis){
		try{
			// The room type is the byte at offset 11 of the remaining stream. If reading fails,
			// roomType keeps its previous value.
			dis.skipBytes(11);	
			roomType =dis.readByte();
		} catch (IOException e) {}
	}
	/**
	 * 设置桌上所有玩家的状态
	 * 
	 */
	protected final void setAllPlayerState(short status){
		int len =table.playerList.size();
		for(byte i=0;i< len;i++){
			table.playerList.elementAt(i).status =status;
		}
	}
	
	/***
	 * 游戏消息处理句柄，一般传输，网络消息处理，传过来是原始命令
	 */
	public abstract void run(short interval, int frame);
	/***
	 * 与服务器信息处理句柄
	 */
	public abstract void runLast(short interval, int frame);//后续处理
	/***
	 * 初始化按钮
	 */
	public abstract void initControl();

	/**销毁牌桌*/
	public abstract void exitGame(boolean sysExit);
	/**游戏被系统撤销强退*/
	public void disbandGame(boolean sys){
		// The tip is shown first, then the calling thread sleeps for one second. A system disband
		// exits the game, while any other disband restarts it and returns every player to the
		// seated state.
		if (sys) {
			setTipMessage(res.getString(R.string.game_tips_disbandGame_system));
		} else {
			setTipMessage(res.getString(R.string.game_tips_disbandGame_dismiss));
		}
		Util.threadSleep(1000);// 休眠
		if(sys){
			//退出游戏
			exitGame(true);
		}
		else{
			restartGame();
			setAllPlayerState(Player.PLAYER_STATUS_SIT);// 所有人设为旁观
		}
	}
	/** 触摸事件 */
	public abstract boolean doTouchEvent(MotionEvent e, int x, int y);
	/**当按键按下时触发*/
	public abstract boolean doKeyDown(int keyCode, KeyEvent event);

	public void roomEvenKicked(long uid, short reason, byte[] msg) {
		StringBuffer strBuff = new StringBuffer();
		// The hall is notified whenever the kicked uid is me.uid, including in view mode.
		if (uid == me.uid) {
			handle.sendEmptyMessage(IGameView.MSG_2HALL_GAME_EVENT);
		}
		if (!isViewGame && uid == me.uid) {// 自己被踢
			// For reason 4, msg starts with a 4-byte id of the kicking player, read as unsigned.
			// If the read fails, the text shows 0.
			if (reason == 4) {
				ByteArrayInputStream bis = new ByteArrayInputStream(msg);
				DataInputStream dis = new DataInputStream(bis);
				long operator = 0L;
				try {
					operator = Util.convertUnsigned2Long(dis.readInt());
				} catch (IOException e) {
				}
				strBuff.append(res.getString(R.string.game_tips_tick_by_player));
				Util.replace(strBuff, "{0}", String.valueOf(operator));
			} else if (reason == 6) {
				// For reason 6, bytes 4 and 5 form a big-endian short code, so msg must hold at
				// least 6 bytes. For example, 0x03 followed by 0xE8 gives 1000, which selects the
				// fifth system text. For any other reason, strBuff stays empty.
				byte[] tempBuf = new byte[2];
				tempBuf[0] = msg[4];
				tempBuf[1] = msg[5];
				ByteArrayInputStream bis = new ByteArrayInputStream(tempBuf);
				DataInputStream dis = new DataInputStream(bis);
				int num = 0;
				try {
					num = dis.readShort();
				} catch (IOException e) {
				}

				switch (num) {
				case 0:
					strBuff.append(res.getString(R.string.game_tips_tick_by_sys1));
					break;
				case 1:
					strBuff.append(res.getString(R.string.game_tips_tick_by_sys2));
					break;
				case 2:
					strBuff.append(res.getString(R.string.game_tips_tick_by_sys3));
					break;
				case 3:
					strBuff.append(res.getString(R.string.game_tips_tick_by_sys4));
					break;
				case 1000:
					strBuff.append(res.getString(R.string.game_tips_tick_by_sys5));
					break;
				case 1001:
					strBuff.append(res.getString(R.string.game_tips_tick_by_sys6));
					break;
				default:
					strBuff.append(res.getString(R.string.game_tips_tick_by_sys7));
					break;
				}
				// A common suffix is appended after whichever system reason text was chosen.
				strBuff.append(res.getString(R.string.game_tips_tick_by_sys));
			}

			setTipMessage(strBuff.toString());
			// The exit dialog receives the same text as the tip.
			Message msgd = handle.obtainMessage(IGameView.MSG_2HALL_CREATE_EXIT_DIALOG);
			msgd.obj = strBuff.toString();
			handle.sendMessage(msgd);
		} else if (isViewGame && (uid == AGameLogic.uin || uid == me.uid)) {//旁观模式
			Message m = handle.obtainMessage(IGameView.MSG_2HALL_CANCEL_VIEW);
			if (uid == AGameLogic.uin) {
				m.arg1 = R.string.game_view_game_me_tick;
			}else{
				m.arg1 = R.string.game_view_game_player_tick;
			}
			handle.sendMessage(m);			
		} else {
			strBuff.append(res.getString(R.string.game_tips_player_tick));
			Util.replace(strBuff, "{0}", String.valueOf(uid));
			// tipMessage is assigned directly here, so timerTipShow is not reset the way
			// setTipMessage resets it.
			tipMessage = strBuff.toString();
		}

		// This method does not remove the kicked player from the list; it only looks the player up
		// so the fog effect can be played if the player is still listed.
		int count =table.playerList.size();
		Player p =null;
		for(int i =0;i< count;i++){
			if(table.playerList.elementAt(i).uid == uid){
				p =table.playerList.elementAt(i);
				break;
			}
		}
		if(p != null){
			view.aniManager.playFogAni(p);//播放雾气特效
		}
		deletePlayerChatMessages(uid);
	}
	/**房间系统消息 玩家离线 */
	public void roomEvenOffLine(byte seatID, long uid) {
		// Players are looked up by absolute seat, and the uid must also match, so a seat now held
		// by someone else is left alone.
		Player p = Table.getPlayerByAbsoluteSeatId(seatID,table.playerList);
		if(p != null && uid == p.uid){
			p.status =Player.PLAYER_STATUS_OFFLINE;
			if(curStatus == STATUS_PLAY_ING){
				StringBuffer t =new StringBuffer(res.getString(R.string.game_tips_player_offline));
				Util.replace(t,"{0}", p.nickName);
				setTipMessage(t.toString());
			}
		}
	}
	/**房间系统消息 玩家重连回房间*/
	public void roomEvenReline(long uid) {
		// Outside a round nothing changes, including the player's status.
		if(curStatus == STATUS_PLAY_ING){
			for(int i =0;i<table.playerList.size();i++){
				Player p =table.playerList.elementAt(i);
				if(p.uid == uid){
					StringBuffer t =new StringBuffer(res.getString(R.string.game_tips_player_reline));
					Util.replace(t,"{0}", p.nickName);
					setTipMessage(t.toString());
					p.status =Player.PLAYER_STATUS_PLAYING;
					break;				
				}
			}
		}
	}
	/**房间系统消息 玩家结算*/
	public void roomEvenResult() {	
		// Only the first offline player is handled on each call. The break also keeps the loop
		// from running on after removeElementAt has shifted the indices.
		int count =table.playerList.size();
		Player p =null;
		for(int i =0;i< count;i++){
			p =table.playerList.elementAt(i);
			if(p.status == Player.PLAYER_STATUS_OFFLINE){
				StringBuffer t =new StringBuffer(res.getString(R.string.game_tips_player_runaway));
				Util.replace(t,"{0}", p.nickName);
				setTipMessage(t.toString());		
				table.playerList.removeElementAt(i);
				if(isViewGame){
					//被观看的玩家掉线，提示并退出旁观
					if(p.seatId == me.seatId ){
						Message m = handle.obtainMessage(IGameView.MSG_2HALL_CANCEL_VIEW);
						m.arg1 = R.string.game_view_game_cancel;
						handle.sendMessage(m);
					}
				}
				else{
					if(curStatus == AGameLogic.STATUS_PLAY_ING){			
						handle.sendEmptyMessage(IGameView.MSG_2HALL_GAME_EVENT);//有人逃跑
						// Mid-round runaway: the hall is notified, the thread waits 1.5 seconds,
						// then the table is restarted, everyone is seated and replay info is
						// removed.
						Util.threadSleep(1500);
						restartGame();
						setAllPlayerState(Player.PLAYER_STATUS_SIT);// 所有人设为旁观
						handle.sendEmptyMessage(IGameView.MSG_2HALL_REMOVE_REPLAY_INFO);
					}
				}
				break;
			}
		}
	}
	/** 房间系统 解散旁观游戏 */
	public void roomEventCancelViewGame(long operator) {
		// Only the viewer named as the operator leaves view mode; all other calls are ignored.
		if(isViewGame && operator == AGameLogic.uin){
			Message m = handle.obtainMessage(IGameView.MSG_2HALL_CANCEL_VIEW);
			m.arg1 = R.string.game_view_game_cancel;
			handle.sendMessage(m);
		}
	}
	/**
	 * 更新玩家积分信息
	 */
	public final void scoreChange(Player p){
		// The point, money, winP and runP fields are copied onto the listed player with the same
		// uid. Between rounds, that player is also set back to seated. If there is no match,
		// nothing changes.
		if(p != null){
			byte count =(byte)table.playerList.size();
			Player li =null;
			for(byte j=0;j< count;j++){
				li =table.playerList.elementAt(j);
				if(li.uid ==p.uid){
					li.point =p.point;
					//金币变化
					li.money =p.money;//金币
					li.winP =p.winP;
					li.runP =p.runP;//逃跑次数
					if(curStatus != STATUS_PLAY_ING){
						li.status =Player.PLAYER_STATUS_SIT;
					}
					return;
				}
			}
		}
	}
	/**
	 * 站起旁观
	 */
	public final void playerStandUp(byte id,long uin){
		// The parameter uin shadows the static field. Here it is compared only with p.uid and
		// me.uid.
		Player p=Table.getPlayerByAbsoluteSeatId(id,table.playerList);
		if(p != null && uin ==p.uid){
			// When the one standing up is the local player, the hall is only asked to exit,
			// forcibly if isExitingGame is set, and the list is left untouched.
			if(uin == me.uid){
				if(isExitingGame){
					handle.sendEmptyMessage(IGameView.MSG_2HALL_FORCE_EXIT_GAME);
				}
				else{
					handle.sendEmptyMessage(IGameView.MSG_2HALL_EXIT_GAME);
				}
			}
			else{
				//如果是刚进入状态，直接出现雾气移动
				if(curStatus == STATUS_JUST_ENTER){
					view.aniManager.playFogAni(p);
					//删除聊天消息
					deletePlayerChatMessages(uin);
				}
				StringBuffer t =new StringBuffer();
				if(curStatus == STATUS_PLAY_ING){
					t =new StringBuffer(res.getString(R.string.game_tips_player_runaway));
				}
				else{
					t =new StringBuffer(res.getString(R.string.game_tips_player_quit));
				}
				Util.replace(t, "{0}", p.nickName);
				setTipMessage(t.toString());
				table.playerList.removeElement(p);//删除已经走的玩家
				Tools.debug("curStatus:"+curStatus);
				//玩家逃跑，重置桌子状态
				if(curStatus ==STATUS_PLAY_ING){
					if (AActivity.soundPlayer != null) {
		                // 停止发牌声音
		                AActivity.soundPlayer.stopSendCardSound();
		                // 播放逃跑声音
		                AActivity.soundPlayer.playRunawaySound();
		            }
					handle.sendEmptyMessage(IGameView.MSG_2HALL_GAME_EVENT);//有人逃跑
					Util.threadSleep(1000);
					restartGame();
					Tools.debug("111:"+"");
					initControl();
					setAllPlayerState(Player.PLAYER_STATUS_SIT);// 所有人设为旁观
					handle.sendEmptyMessage(IGameView.MSG_2HALL_REMOVE_REPLAY_INFO);
				}				
			}
		}
	}
	/**
	 * 其他人坐下
	 */
	public final void playerSitDown(Player p){
		//坐下
		if(p != null){
			// p is appended as given, and then the foreS and continuS counters of every player,
			// including p, are cleared.
			table.playerList.add(p);//增加坐下的玩家信息
			byte count =(byte)table.playerList.size();
			Player li =null;
			for(byte j=0;j< count;j++){
				li =table.playerList.elementAt(j);
				li.foreS =0;
				li.continuS =0;
			}
			StringBuffer t =new StringBuffer(res.getString(R.string.game_tips_player_sitdown));
			Util.replace(t, "{0}", p.nickName);
			setTipMessage(t.toString());
			if(curStatus ==STATUS_JUST_ENTER){//播放雾气特效
				view.aniManager.playFogAni(p);
			}
		}
	}

	/***
	 * 删除该玩家的所有聊天消息
	 */
	protected final void deletePlayerChatMessages(long uin){
		//查找玩家，是否有消息
		while(true){
			// Each pass rescans from the start and removes one matching message, and the loop ends
			// on the first pass with no match. The unbraced for covers only the if statement.
			GameMessage tempMsg =null;
			int count =chatMessageList.size();
			for(int j=0;j< count;j++)
			if(chatMessageList.elementAt(j).uid ==uin){
				tempMsg =chatMessageList.elementAt(j);
				break;			
			}
			if(tempMsg != null){			
				chatMessageList.remove(tempMsg);
			}else{
				break;
			}
		}
	}

	/**
	 * 取得玩家仍在显示的聊天消息
	 */
	public final GameMessage getLastPlayerChatMessage(Player p){
		// Returns the lowest-index message from p whose timerShow is still positive, or null if
		// there is none.
		int count =chatMessageList.size();
		for(int i=0;i< count;i++){
			GameMessage msg =chatMessageList.elementAt(i);
			if(p.uid ==msg.uid && msg.timerShow > 0){
				return msg;
			}
		}
		return null;
	}

	/**
	 * 处理队列里面的消息
	 */
	public final void doHandleMessage() {
		// The queue is drained in FIFO order by always taking element 0. The lock is held for the
		// whole drain, including the handler calls, so others synchronizing on messageList wait
		// until the queue is empty.
		synchronized (messageList) {
			Message m;
			boolean runDefault = true;
			while (messageList.size() > 0) {
				m = messageList.elementAt(0);
				switch (m.what) {
				case IGameView.MSG_2GAME_CHANGEDESK_FAULT:// 解散游戏后，换桌的返回
					// After a failed change of desk, the countdown is reset to 10 seconds.
					resetThinkTime((byte)10);//设置时间
					isChangingDesk =false;
					runDefault = true;
					break;
				case IGameView.MSG_2GAME_CHANGEDESK_SUCC:
					// A success that arrives mid-round without a pending desk change is not
					// applied, but it is still passed to handleMessage.
					if (!isChangingDesk && curStatus == AGameLogic.STATUS_PLAY_ING) {
						Tools.debug("CHANGEDESK_SUCC, but game is started!");
						runDefault = true;
						break;
					}
					isChangingDesk =false;
					Table next = (Table) m.obj;
					if (next != null) {
						int count = next.playerList.size();
						// This local me shadows the field. It is found by the static uin and stays
						// null if the user is not on the new table.
						Player me = null;
						for (int i = 0; i < count; i++) {
							if (next.playerList.elementAt(i).uid == uin) {
								me = next.playerList.elementAt(i);
								break;
							}
						}
						setGameInfo(next, me);
						restartGame();
					}
					runDefault = true;
					break;
				case IGameView.MSG_2GAME_PARSE_SERVER_MSG:
					// Raw server messages go only to receiveHandle and never reach handleMessage.
					receiveHandle.parseGameMessage((short) m.arg1, (byte[]) m.obj);
					runDefault = false;
					break;
				case IGameView.MSG_2GAME_PROGRESSDIALOG_CANCELED:
					// A cancel after any replay goes back to login. A cancel during a desk change
					// or an exit forces the game to exit. Any other cancel is only passed on.
					if (continueReplayTimes > 0) {
						this.handle.sendEmptyMessage(IGameView.MSG_2HALL_FORCE_EXIT_TO_LOGIN);
						runDefault = true;
					}
					else if (!isChangingDesk && !isExitingGame) {
						runDefault = true;
					}
					else{
						handle.sendEmptyMessage(IGameView.MSG_2HALL_FORCE_EXIT_GAME);
						runDefault = true;
					}
					break;
				case IGameView.MSG_2GAME_FOREGROUND:
					// There is no break here, so this case falls through to default, which also
					// sets runDefault to true.
					view.gameSurface.setForeground(((Boolean)m.obj).booleanValue());
					runDefault = true;
				default:
					runDefault = true;
					break;
				}
				if (runDefault) {
					handleMessage(m);
				}
				// The handled head is removed only after processing, so messages added during
				// handling stay queued behind it.
				messageList.remove(m);
			}
		}

	}
	/** 重新设定倒计时 */
	protected abstract void resetThinkTime(byte time); // 重设定时
	/***
	 * 处理句柄
	 * @param m:具备五个属性
	 * int arg1,
	 * int egr2,
	 * Obj obj,
	 * int what,
	 * Runable c
	 * 
	 */
	protected abstract void handleMessage(Message m);
	/**
	 * 新的一局，子类重载
	 */
	public void newRound(byte reason){	
		// Only reason 28 is handled here: a tip is shown, everyone is seated and the table is
		// restarted, followed by a one-second sleep.
		if(reason ==28){
			Tools.debug("newRound!"+" type="+reason);
			setTipMessage(res.getString(R.string.game_tips_nocall_restart));
			setAllPlayerState(Player.PLAYER_STATUS_SIT);
			restartGame();
			Util.threadSleep(1000);
		}
	}
	//设置客户端提示消息，这样保证提示消息的唯一性
	public void setTipMessage(String message){
		// Each new tip restarts its display count at 3.
		this.timerTipShow =3;
		tipMessage =message;
	}
	/**游戏中的操作按钮 */
	public final void handUp() {
		// 我已出局
		this.me.status = Player.PLAYER_STATUS_READY;
		// A value of -1 cancels the local countdown before the hand-up request is sent.
		resetThinkTime((byte) -1);
		sendHandle.handUp();
	}
	/***
	 * 玩家出局
	 * @param seatId 座位号
	 * @param uid 出局玩家的uin
	 */
	public final void playerHandUp(byte seatId, long uid) {
		Player p = Table.getPlayerByAbsoluteSeatId(seatId,table.playerList);
		if (p != null && uid == p.uid) {
			// During a round, the player's status is left as it is, and only the tip is shown.
			if(curStatus != AGameLogic.STATUS_PLAY_ING){
				p.status = Player.PLAYER_STATUS_READY;
			}
			if(uid==this.me.uid){//如果是自己出局，取消定时
				resetThinkTime((byte)-1);
			}
			StringBuffer t = new StringBuffer(res.getString(R.string.game_tips_player_handup));
			Util.replace(t, "{0}", p.nickName);
			setTipMessage(t.toString());
		}
		// This block runs even if the seat lookup failed, and it assumes a full table of exactly
		// 3.
		if (me.status == Player.PLAYER_STATUS_SIT && table.playerList.size() == 3) {
			byte handUpNum = 0;
			for (byte i = 0; i < 3; i++) {
				if (table.playerList.elementAt(i).status == Player.PLAYER_STATUS_READY) {
					handUpNum++;
				}
			}
		
			// When the local player is still seated and both other players are ready, a longer
			// countdown is cut to 10 seconds. For example, a thinkTime of 25 becomes 10, while a
			// thinkTime of 8 is left unchanged.
			if (handUpNum == 2 && this.thinkTime>10) {
				resetThinkTime((byte) 10);
			}
		}
	}
	/***
	 * 玩家离开处理
	 * @param seatId 座位号
	 * @param uid 离开玩家的uin
	 */
	public final void playerLeave(byte seatId, long uid) {
		Player p = Table.getPlayerByAbsoluteSeatId(seatId,table.playerList);
		if (p != null && uid == p.uid) {
			StringBuffer t =new StringBuffer();
			if(curStatus == STATUS_PLAY_ING){
				t =new StringBuffer(res.getString(R.string.game_tips_player_runaway));
			}
			else{
				t =new StringBuffer(res.getString(R.string.game_tips_player_quit));
			}
			Util.replace(t, "{0}", p.nickName);
			setTipMessage(t.toString());
			// The player is removed before the restart, so restartGame and setAllPlayerState see
			// only the remaining players.
			table.playerList.removeElement(p);// 正式断线
			//玩家逃跑，重置桌子状态
			if(curStatus ==STATUS_PLAY_ING){
				handle.sendEmptyMessage(IGameView.MSG_2HALL_GAME_EVENT);//有人逃跑
				Util.threadSleep(1000);
				restartGame();
				setAllPlayerState(Player.PLAYER_STATUS_SIT);// 所有人设为旁观
			}
			deletePlayerChatMessages(uid);
			// The fog effect is played using the removed player's object, which still holds its
			// data.
			view.aniManager.playFogAni(p);//播放雾气特效
		}
	}
	//提示自己
	public final void showNotification(String notification){
		Message m =handle.obtainMessage(IGameView.MSG_2HALL_NOTIFICATION);
		m.obj =notification;
		handle.sendMessage(m);
	}
}
