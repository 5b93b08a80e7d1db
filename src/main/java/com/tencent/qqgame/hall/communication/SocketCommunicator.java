/*
 * Keeps one TCP connection to a game server chosen from SyncData.proxyList, writes queued Msg
 * objects on a send thread and reads framed replies on a separate receive thread, and reports
 * outcomes to AActivity.currentActivity.handle as numeric message codes. connect() works on a
 * background thread: it calls disConnect(true), then starts a send thread on the Runnable returned
 * by factory.getCommunicator(). run() connects while holding lock, starts the receive thread, then
 * drains sendQueue until isSRunning is cleared. sendMsg() only appends to that queue and wakes the
 * loop. The volatile flags isSRunning and isRRunning end the two loops; reconnect() and
 * disConnect() clear them.
 */
package com.tencent.qqgame.hall.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.qqgame.common.Msg;
import com.tencent.qqgame.common.Util;
import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.FactoryCenter;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.hall.common.data.MProxyInfoV3;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

/**
 * socket通信实现类 
 */
public class SocketCommunicator implements Runnable{
	/**
	 * Overwritten in run() with the chosen proxy's svrIP or cdmaIP before each connect attempt,
	 * and set to null when that attempt fails.
	 */
	private String server_ip = "203.0.113.30";						//服务器IP
	private int server_port = 6667;											//服务器端口
	private InputStream in;													//输入流
	private OutputStream out;
	/**
	 * curState moves through these values; connect() reads it only to skip starting a second
	 * attempt while one is OPENING.
	 */
	private   final byte CLOSED = 0;								 	//未连接状态
	private  final byte CLOSING = 1;									//连接关闭中状态
	private  final byte OPENING = 2;									//连接开启中状态
	private  final byte OPENED = 3;										//连接正常打开状态
	/**
	 * Written by one thread and read by another's loop condition, hence volatile.
	 */
	private volatile boolean isSRunning = false;								//发送线程运行标志
	private volatile boolean isRRunning = false;								//接收线程运行标志
	/**
	 * Becomes true only after the socket's streams have opened; removeConnResource() clears it.
	 */
	private volatile boolean isConnected = false;								//socket连接标志
	
	private Thread sendThread = null;									//发送消息线程
	private Thread receiveThread = null;								//接收消息线程
	private byte curState = 0;											//当前状态位置
	private Socket socket = null;
	
	/**
	 * Held by run() for the whole connect phase and by disConnect(), so a teardown cannot overlap
	 * a connection being set up.
	 */
	private final Object lock = new Object();							//当前数据锁
	
	/**
	 * Give each new thread a unique name suffix, e.g. send_c:0, send_c:1.
	 */
	private static int sendThreadCounter = 0;
	private static int receiveThreadCounter = 0;
	
	/**
	 * Also the monitor for the send loop: run() waits on it while it is empty, and sendMsg() and
	 * disConnect() notify it.
	 */
	private final Vector<Msg> sendQueue;
	private FactoryCenter factory;
	
	/**
	 * 构造函数
	 */
	public SocketCommunicator(FactoryCenter factory) {
		this.factory = factory;
		sendQueue = new Vector<Msg>();
	}

	/**
	 * 判断是否是wifi环境
	 * @return
	 */
	private boolean isInWifi(){
		boolean isWifi=false;			//结果标志,当是wifi时,返回true,否则返回false
		
    	// Needs AActivity.currentActivity to be set; the type check only passes when an active
    	// network exists.
    	ConnectivityManager conManager=(ConnectivityManager)AActivity.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetInfo = conManager.getActiveNetworkInfo();
    	
    	if(activeNetInfo!=null&&ConnectivityManager.TYPE_WIFI==activeNetInfo.getType()){
    		isWifi=true;
   		}
    	return isWifi;
	}
	/**
	 * Each close has its own try so a failure on one stream still lets the others close; a field
	 * whose close threw stays non-null, but isConnected is cleared either way.
	 */
	private void removeConnResource(){
		if (in != null) {
			try {
				in.close();
				in = null;
			} catch (Exception e) {
				Tools.debug("release resource exception. detail info: " + e.toString());
			}
		}
		if (out != null) {
			try {
				out.close();
				out = null;
			} catch (Exception e) {
				Tools.debug("close i/o stream exception. detail info: " + e.toString());
			}
		}
		if (socket != null) {
			try {
				socket.close();
				socket = null;
			} catch (Exception e) {
				Tools.debug("close socket exception. detail info: " + e.toString());
			}
		}
		isConnected=false;
	}


	/**
	 * Returns true as soon as the background attempt is started, not when the socket is up;
	 * success is reported later as -109. Returns false without doing anything when already
	 * connected and forcelink is false.
	 */
	public boolean connect(boolean forcelink){
		Tools.debug("connect...");
		if(this.isConnected&&!forcelink){
			return false;
		}
		
		(new Thread(new Runnable(){

			@Override
			public void run() {
				if(curState==OPENING){
					return;
				}
				// Stops and joins any earlier send and receive threads before a new send thread is
				// created, so two send loops never share sendQueue.
				disConnect(true);
				// Set before start() so the new thread's send loop is entered.
				isSRunning=true;
				sendThread=null;
				sendThread = new Thread(factory.getCommunicator());
				sendThread.setName("send_c:"+sendThreadCounter++);
				sendThread.start();
			}
		})).start();
		return true;
	}
	
	/**
	 * Returns true at once if there is no connection and no receive thread left over from one
	 * that the send loop ended. It stops the receive thread first, then
	 * wakes the send thread so it can leave its wait. The flag is cleared before the interrupt, so
	 * the loop exits.
	 */
	public boolean disConnect(boolean needWaitReceiveThreadStop){
		
		Tools.debug("begin disConnect...");
		synchronized(lock){	
			
			if (!isConnected && receiveThread == null){
				Tools.debug("isConnected");
				Tools.debug("end disConnect...");
				return true;
			}
			// The teardown order is receive thread, then send thread, then the streams and socket,
			// so neither loop is still using a stream when it is closed.
			curState=CLOSING;
			try {
				if (receiveThread != null) {
					isRRunning = false;
					receiveThread.interrupt();
					if(needWaitReceiveThreadStop){
						try {
							receiveThread.join();//等待接收线程结束
						} catch (InterruptedException e) {}
					}
					
					receiveThread = null;
				}
				if (sendThread != null) {
					if(sendThread.isAlive()){
						synchronized(sendQueue){
							sendQueue.notifyAll();
						}
					}
					isSRunning=false;
					// During this pause the send loop may drain the queue and wait again; the
					// interrupt that follows wakes it to see the cleared flag.
					Util.threadSleep(1000);
					sendThread.interrupt();
					// One parameter decides both joins; with false, the threads are only signalled
					// and this method does not wait for them.
					if(needWaitReceiveThreadStop){
						try {
							sendThread.join();	//等待发送线程结束
						} catch (InterruptedException e) {}
					}
					sendThread = null;
				}
				removeConnResource();
				curState=CLOSED;
				Tools.debug("end disConnect...");
			} catch (Exception e) {
				Tools.debug("close connect exception! detail info: "+e.toString());
				e.printStackTrace();
				curState=CLOSED;
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 获得当前socket连接状态	
	 * @return
	 */
	public boolean isConnected(){
		// Can still be true after reconnect(), because that method only stops the loops and does
		// not close the socket.
		return isConnected;
	}
	
	/**
	 * Posts -104, then clears both run flags so each loop stops at its next check. It neither
	 * closes the socket nor starts a new connection; the send loop closes the resources when it
	 * exits, and receiveThread stays non-null, so a later disConnect() does not return early.
	 */
	public void reconnect(){
		Tools.debug("reconnect...");
		
		//向主窗口发送状态位置的信息
		Handler handle = AActivity.currentActivity.handle;
		if (handle != null)
			handle.sendEmptyMessage(-104);
		
		
		isRRunning = false;
		isSRunning = false;
		
	}
	
	/**
	 * Connects, starts the receive thread, then serves as the send loop; it returns early without
	 * sending if the connection cannot be made.
	 */
	@Override
	public void run() {
		
		
		synchronized (lock){
			/** 初始化连接 */
			/** 开始连接服务器  */
			isConnected = false;
			curState=OPENING;
			
			Socket socketTmp = null;
				int netWorkType=-1;			//当前网络特征类型
				byte isTryed=0;				//是否已经试探标志
				// item_size is captured once, so both selection passes see the list length as it
				// was here.
				int i=0,item_size=SyncData.proxyList.size();		//item_size本地代理服务器列表数量
				//获取当前网络特征类型
				netWorkType=MProxyInfoV3.getNetWorkType(AActivity.currentActivity);
			
				// The first pass only checks whether any usable proxy supports the detected
				// network type; if none does, the type falls back to MPROXYTYPE_DEFAULT so the
				// second pass can still match something.
				if(netWorkType!=-1){			//当能正常获得网络特征码时
					for (i = 0; i < item_size; i++)
					{
						//查找是否有支持当前网络类型的可用代理服务器
						MProxyInfoV3 temp = SyncData.proxyList.elementAt(i);

						// A proxy is unusable without an address for the current mode (cdmaIP when
						// isCtwap, svrIP otherwise) or with a port of 0 or less.
						if ((SyncData.isCtwap&&temp.cdmaIP== null)||(!SyncData.isCtwap&&temp.svrIP== null) || temp.svrPort <= 0)
						{
							continue;
						}

						//系统连接处理, 首先判断是否支持当前网络类型
						if(! (MProxyInfoV3.isCanUse(temp.supportedType, netWorkType)) )
						{
							continue;	
						}
						
						// isTryed is a found flag here and is reused below as an attempt count.
						isTryed=0x01;
						break;
					}
					if(isTryed==0x00)
					{
						netWorkType = MProxyInfoV3.MPROXYTYPE_DEFAULT;
					}
				}else{
					//是否有正确的从本地服务器获取的网络特征码
					if(0== SyncData.serverGuessNetType){
						netWorkType=MProxyInfoV3.MPROXYTYPE_DEFAULT;
					}else{
						netWorkType=SyncData.serverGuessNetType;
					}
					// Covers a serverGuessNetType of -1, which would otherwise stand as the
					// network type.
					if(netWorkType== -1){
						netWorkType = MProxyInfoV3.MPROXYTYPE_DEFAULT;
					}
				}

				Tools.debug("start connect socket, netWorkType: " + netWorkType);
				Log.v("debug_only", "start connect socket, netWorkType: " + netWorkType);
				// Clears the tried marks before the second pass; the pass skips marked entries so
				// each proxy is attempted at most once per run.
				for (i = 0; i < SyncData.proxyList.size(); i++)
				{
					//每次连接前要把所有本地代理服务器列表置为未试探
					MProxyInfoV3 temp = SyncData.proxyList.elementAt(i);
					temp.isTryed = false;
				}
				Handler handle = AActivity.currentActivity.handle;	
				// One Message is obtained for every failure path; each path sends it and returns,
				// so it is sent at most once.
				Message msg = handle.obtainMessage();
				for (i = 0, isTryed = 0x00; i < item_size; i++) {
					MProxyInfoV3 temp = SyncData.proxyList.elementAt(i);

					if ((SyncData.isCtwap&&temp.cdmaIP== null)||(!SyncData.isCtwap&&temp.svrIP== null) || temp.svrPort <= 0){
						continue;
					}

					if(temp.isTryed){
						continue;
					}
					if(!(MProxyInfoV3.isCanUse(temp.supportedType, netWorkType)) ){
						continue;
					}
					
					
					//判断连接总时间和重连次数,超过限制直接退出连接
					if(SyncData.isReconnecting)			//判断是否重新连接状态
					{
						
						// The attempt counters live in SyncData and are reset only after a
						// successful connect, so failures add up across runs. Example: the
						// local-list counter starts at 0, attempts 1 to 3 pass, and the fourth
						// raises it to 4, which posts 11 and stops.
						SyncData.continue_reconnect_times++;		//当前重连次数加1
						
						//判断重连次数是否超过规定的次数
						if (SyncData.continue_reconnect_times > SyncData.MAX_RECONNECT_TIMES)
						{
							msg.what = -105;	//连接超时，也就是网络状况不好
							handle.sendMessage(msg);
							curState=CLOSED;
							return;
						}
					}else if (SyncData.isCurrProxyFromServer){

						SyncData.timerTryServerProxyList++;
						if (SyncData.timerTryServerProxyList > 3)
						{
							msg.what = 12;
							handle.sendMessage(msg);
							curState=CLOSED;
							return;
						}
					}else{
						SyncData.timerTryLocalProxyList++;
						if (SyncData.timerTryLocalProxyList > 3){
							msg.what = 11;
							handle.sendMessage(msg);
							curState=CLOSED;
							return;
						}
					}

					isTryed++;
					temp.isTryed = true;
					
					// On Wi-Fi, svrIP is used even when isCtwap is set; cdmaIP is used only off
					// Wi-Fi in that mode.
					if(isInWifi())
					{
						server_ip = temp.svrIP;
						Log.v("debug_only", "is wifi " +server_ip); 
					}
					else if(SyncData.isCtwap)
					{
						server_ip =temp.cdmaIP;
						Log.v("debug_only", "is ctwap" +server_ip); 
					}
					else
					{
						server_ip = temp.svrIP;
						Log.v("debug_only", "is else" +server_ip); 
					}
					
					server_port = temp.svrPort;
					
					try{
						socketTmp = new Socket();
						Tools.debug("server address: " + server_ip + ":" + server_port + ", supportedType:" + temp.supportedType);
						InetSocketAddress address = new InetSocketAddress(server_ip, server_port);
						// Blocks up to 30 seconds per proxy while lock is held.
						socketTmp.connect(address, 30 * 1000);
						
						/* 启用或禁用TCP_NODELAY选项 */
						socketTmp.setTcpNoDelay(true);
						
						/* 启用 SO_LINGER。指定 close 方法的时延秒。 */
						socketTmp.setSoLinger(true, 2);
						
						break;

					}
					catch(Exception e){
						server_ip=null;
						server_port=0;
					}
				}
				// Null here only when no proxy got as far as a connect attempt.
				if(socketTmp==null)
				{
					msg.what = -110;
					handle.sendMessage(msg);
					curState=CLOSED;
					return;
				}
				else
				{
					socket = socketTmp;
				}
				
				/** 打开socket的i/o stream */
				try {
					out = socket.getOutputStream();
					in = socket.getInputStream();				
				} catch (Exception e) {
					Tools.debug("open stream exception, " + e.toString());
					msg.what = -110;
					handle.sendMessage(msg);
					curState=CLOSED;
					return;
				}
				
				
	
			 // Set only after both streams opened, so a true isConnected means the streams have
			 // been assigned.
			 isConnected = true;
				curState=OPENED;		//设置当前状态为已连接状态
				Tools.debug("curState: " + curState);
				
				// On success, the tried marks, retry counters and reconnect state are reset so the
				// next connection starts its limits from zero.
				for (i = 0; i < item_size; i++) {
					MProxyInfoV3 temp = SyncData.proxyList.elementAt(i);
					temp.isTryed = false;
				}
				
				SyncData.timerTryLocalProxyList = 0;
				SyncData.isTryLocalProxyList3 = false;
				SyncData.timerTryServerProxyList = 0;
				
	
				SyncData.isReconnecting = false;	//重连标志位为false
				SyncData.continue_reconnect_times=0;	//重连次数为0
	
				//通知主窗口连接成功
				AActivity.currentActivity.handle.sendEmptyMessage(-109);
				
				
			
		}
		
		/** 加入，开始接收数据  */
		if (receiveThread == null){
			// The receive thread is created only when none exists; disConnect() sets the field
			// back to null.
			isRRunning = true;
			receiveThread = new Thread(
				new Runnable() {
					public void run() {
						DataInputStream dis = new DataInputStream(in);
						int idleIndex=0;
						while (isRRunning) {
							try {
								// Polls available() instead of blocking in a read, so the loop
								// keeps checking isRRunning and can count idle ticks.
								if (in.available() > 0) {
									try {
										// Any incoming data pushes the heartbeat countdown back to
										// its maximum.
										SyncData.timerHeart = SyncData.MAX_HEART;
										if(SyncData.timerNetSpeedMayBe>5){
											AActivity.currentActivity.handle.sendEmptyMessage(-114);
										}
										SyncData.timerNetSpeedMayBe = -1;
										Msg msg = new Msg(null, 0);
										// Field order: length, version, dialogId, mobileTypeId
										// (shorts), userTypeId, flag (bytes), playerId (unsigned
										// int), optLen, option bytes, msgId, msgType (shorts),
										// seqNo (int) — 23 fixed bytes plus the options.
										msg.length = dis.readShort();
										msg.version = dis.readShort();
										msg.dialogId = dis.readShort();
										msg.mobileTypeId = dis.readShort();
										msg.userTypeId = dis.readByte();
										msg.flag = dis.readByte();
										msg.playerId = Util.convertUnsigned2Long(dis.readInt());
										msg.optLen = dis.readByte();
										if (msg.optLen > 0) {
											msg.optData = new byte[msg.optLen];
											dis.readFully(msg.optData, 0, msg.optLen);
										}
										msg.msgId = dis.readShort();
										msg.msgType = dis.readShort();
										msg.seqNo = dis.readInt();
										// Example: length 40 with optLen 5 gives a 12-byte body.
										// readShort is signed, so a length field above 32767 comes
										// back negative and ends up below zero here.
										msg.msgLen = msg.length - Msg.HEAD_LEN - msg.optLen;	//23为协议头长度
										if (msg.msgLen < 0) {
											Tools.debug("invalid message length: " + msg.msgLen);
											// The continue returns to the loop test, which
											// reconnect() has just made false, so the receive
											// thread then ends.
											reconnect();
											continue;
										}
										msg.msgData = new byte[msg.msgLen];
										int remainSize = msg.msgLen;
										// read may return fewer bytes than asked for, so it loops
										// until the body is full. End of stream before that is a
										// lost connection.
										while(remainSize>0){
											int readSize = dis.read(msg.msgData,msg.msgLen-remainSize,remainSize);
											if (readSize == -1) {
												throw new EOFException();
											}else{
												remainSize-=readSize;
											}
										}
										
										Tools.debug("read Message:" + msg.msgId);
										
										//将协议数据派发给察看对象窗口
										Handler handle = AActivity.currentActivity.handle; 
										if (handle != null) {
											Message message = handle.obtainMessage(-100);
											message.obj = msg;	
											handle.sendMessage(message);
										}
									} catch (IOException se) {
										// IOException includes EOFException from a short body
										// read, so a dropped stream leads to reconnect(); other
										// exceptions below are only logged and reading goes on.
										Tools.debug("receive msg exception inner! detail info: " + se.toString());
										reconnect();
									} catch (Exception te) {
										Tools.debug("receive msg exception inner! detail info: " + te.toString());
									}
								} else {
									try {
										Thread.sleep(500);
										// The wrap at 1000 keeps the counter small; with the
										// odd-tick skip below, the timer work runs about once per
										// second (two 500 ms sleeps).
										if(idleIndex>1000){				//idleIndex值，不断进行累加，当超过1000时，自动初始化为0
											idleIndex=0;
										}else{
											idleIndex++;			//每次循环，加1
										}
										if(0!=idleIndex%2){			//当idleIndex为偶数时，进行下面处理;为奇数时，不处理,返回
											continue;
										}
										// timerNetSpeedMayBe is 0 after a send unless the warning has
										// fired, counts up while no reply comes, and raises -113 after
										// six ticks. Any received data sets it to -1, which stops the
										// count, and sends -114 if the slow warning had fired.
										if(SyncData.timerNetSpeedMayBe>=0&&SyncData.timerNetSpeedMayBe<6){
											SyncData.timerNetSpeedMayBe++;
											if(SyncData.timerNetSpeedMayBe>5){
												AActivity.currentActivity.handle.sendEmptyMessage(-113);		//发送消息"实现网络速度可能慢"
											}
										}
										// Example: a countdown at 2 goes to 1, then 0, then the
										// next tick sends helloMsg and stores -1, so only one
										// heartbeat goes out until incoming data resets the
										// countdown.
										if(SyncData.isLogined){						//当已经被登录
											if(SyncData.timerHeart>0){				//心跳包计时变量＞0时，计时值减1，并且退出
												SyncData.timerHeart--;
											}else{
												if(SyncData.timerHeart==0){	//当心跳包时间为0时，则对服务器发送心跳包
													factory.getSendMsgHandle().helloMsg();
													SyncData.timerHeart=-1;	//标记心跳包已发送
												}
											}
										}
									} catch (InterruptedException e) {
										// An interrupt from disConnect() only cuts the sleep
										// short; the loop then checks isRRunning again.
										Tools.debug("receiveThread interrupted...");
									}
								}
							} catch (SocketException se1) {
								Tools.debug("out is null, reconnect");
								reconnect();
							} catch (Exception e) {
								Tools.debug("receive msg exception! detail info: " + e.toString());
								e.printStackTrace();
								reconnect();
							}
						}
						// Closing the DataInputStream also closes the socket's input stream under
						// it.
						if(dis!=null){
							try {
								dis.close();
							} catch (Exception e) {}
						}
					}
				}
			);
			receiveThread.setName("receive_c:"+receiveThreadCounter++);
			receiveThread.start();
		}
		/** 获取连接对象，开始发送数据 */
		
		while (isSRunning) {
			try {
				synchronized(sendQueue){
					// Messages go out in queue order; the head is removed only after its write and
					// flush succeed, so after an IOException it stays queued.
					while(sendQueue.size()>0) {
						Msg msg = sendQueue.elementAt(0);
						byte[] send_data = msg.encode();
						out.write(send_data);
						out.flush();
						sendQueue.removeElementAt(0);
						Tools.debug("send socket msg...");
						if(SyncData.timerNetSpeedMayBe<6) SyncData.timerNetSpeedMayBe=0;
					}//end while(sendQueue.size()>0) 
					try {
						// wait() releases the sendQueue monitor so sendMsg() can add messages; a
						// notify from sendMsg() or disConnect() wakes the loop to drain again or
						// exit.
						sendQueue.wait();
					} catch (InterruptedException e) {
						Tools.debug("sendThread interrupted...");
					}
					
				}
			
			} catch (IOException se) {
				Tools.debug("send message exception inner! detail info: " + se.toString());
				reconnect();
			} catch (Exception e) {
				Tools.debug("send message exception! detail info: " + e.toString());
				// Other exceptions lead to reconnect() only when there is no output stream.
				if (out == null) {
					Tools.debug("out is null");
					reconnect();
				}
		
			}	
		}
		// Runs when the send loop ends, whether stopped by disConnect() or reconnect().
		removeConnResource();
	}

	/** 发送消息协议头协议包，并遵循统一的格式 */
	public boolean sendMsg(Msg msg) {
		// Always true: the message is only queued, whether or not a connection exists, and is
		// written when a send loop next drains the queue.
		boolean result=true;
		
		synchronized(sendQueue){
			sendQueue.addElement(msg);
			sendQueue.notifyAll();
		}
		
		return result;
	}
}
