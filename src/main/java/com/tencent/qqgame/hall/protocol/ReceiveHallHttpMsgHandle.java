/*
 * Decodes hall responses that arrive as a command id plus a big-endian body read through
 * DataInputStream. parseMsg checks a two-short prefix (result code and module id, both must be 0),
 * then dispatches by command to the UUID or START handler, which read the remaining fields
 * strictly in wire order. Results land in SyncData static fields and in
 * SendHallHttpMsgHandle.StampInfo. Outcomes are reported to AActivity.currentActivity.handle as
 * message codes: 13 after a UUID, 4 with a server list, 14 for an upgrade, 9 for failures.
 */
package com.tencent.qqgame.hall.protocol;

import android.os.Handler;
import android.os.Message;

import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.FactoryCenter;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.hall.common.data.MProxyInfoV3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

/**大厅有关处理*/
public class ReceiveHallHttpMsgHandle {
	/**服务器回应START命令*/
	private static final short CMD_START_SC_V2		= 0x1011;
	/**
	 * Both 0x1011 and 0x101B are routed to start_V4, while 0x101E goes to start_V5.
	 */
	private static final short CMD_START_SC_V4		= 0x101B;//大厅START_SC命令
	private static final short CMD_START_SC_V5       = 0x101E;
	/**服务器回应UUID命令*/
	public static final short MSG_ID_UUID_RESP		= 0x100E;
	
	FactoryCenter factory;
	public ReceiveHallHttpMsgHandle(FactoryCenter factory){
		this.factory = factory;
	}
	
	/**
	 * Reads exactly MgHallBaseUrlLen bytes as UTF-8; a length of 0 or less consumes nothing and
	 * yields "", so the following fields stay aligned. A body that ends first throws EOFException.
	 */
	private String byteArray2String( int MgHallBaseUrlLen,  DataInputStream dis) throws EOFException{
	    String str = "";
	    if( MgHallBaseUrlLen > 0 && dis != null ){
	        byte[] MgHallBaseUrl = null;
	        try{
	            MgHallBaseUrl = new byte[MgHallBaseUrlLen];
	            for( int i=0; i< MgHallBaseUrlLen; i++){
	                MgHallBaseUrl[i] = dis.readByte();
	            }
	            str =  new String(MgHallBaseUrl, "utf-8");
	        }catch( EOFException e ){
	            throw e;
	        }catch( Exception e ){
	            e.printStackTrace();
	            try {
	                str = new String(MgHallBaseUrl, "UTF-8");
	            } catch (Exception e2) {
	                str = new String(MgHallBaseUrl);
	            }
	        }
	    }
	    return str;
	}
	
	private void unpackage_UUIDSC(short stRet, short svrID, DataInputStream dis){
       try{
            // The body after the prefix is a short length and that many UTF-8 bytes; SyncData.UUID
            // is set before message 13 goes out, so the header fixHead builds afterwards carries
            // the new UUID.
            int UUIDLen = dis.readShort();
            SyncData.UUID = byteArray2String( UUIDLen, dis);
            
    		// Message 13 tells the UI thread to go on with START now that the UUID is set; 9
    		// signals failure.
            // 通知主线程去start.
            AActivity.currentActivity.handle.sendEmptyMessage(13);
		}catch(Exception e){
			// 请求失败
			AActivity.currentActivity.handle.sendEmptyMessage(9);
		}
	}
	
	/**解析大厅信息*/
	public void parseMsg(short cmd, byte[] pData){
		// A null body is dropped without notifying the UI thread.
		if(null == pData) return;
		Tools.debug("parseHallHttpMsg, cmd: "+cmd);
		
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(pData));
		
		short stRet = 0, svrID = 0;/** 错误码 */
		// A body shorter than four bytes throws here and the exception is swallowed; the unread
		// field stays 0, so the check passes and the handler's first read on the exhausted stream
		// fails instead.
		try{
			stRet = dis.readShort();// 大厅返回的命令码 0成功，非0失败
			svrID = dis.readShort();// 交换模块ID 
		}
		catch(Exception e){
		}
		
		// Either value non-zero aborts with message 9 before any command-specific field is read.
		if( (stRet != 0) || (svrID != 0) ){
			Tools.debug("get Hall Msg error resultId:" + stRet);
			// 请求失败
			AActivity.currentActivity.handle.sendEmptyMessage(9);
			return;
		}
		
		// A command id matching no case is ignored and sends no message.
		switch(cmd){
			case MSG_ID_UUID_RESP:
				unpackage_UUIDSC(stRet, svrID, dis);
				break;
			case CMD_START_SC_V2:
			case CMD_START_SC_V4:
                start_V4(stRet, svrID, dis);
                break;
			case CMD_START_SC_V5:
                start_V5(stRet, svrID, dis);
                break;
		}
	}

	/** V4 */
    public void start_V4(short stRet, short svrID, DataInputStream dis){

    }
   

   /**V5*/
    public void start_V5(short stRet, short svrID, DataInputStream dis){
        // Every branch below reports through this Handler; the upgrade branches return without
        // reading the tables or the server list.
        Handler handler = AActivity.currentActivity.handle;
        try{
            int iMinProxyVersion = dis.readInt();
            int iMaxProxyVersion = dis.readInt();
            Tools.debug("MinVersion:" + iMinProxyVersion + ", MaxVersion:" + iMaxProxyVersion );

            // 大厅main地址
            int MgHallBaseUrlLen = dis.readShort();
            String MgHallBaseUrl = byteArray2String(MgHallBaseUrlLen, dis);
            Tools.debug("MgHallBaseUrl: " + MgHallBaseUrl);
            SyncData.Proxy_Url = MgHallBaseUrl;
            SyncData.saveProxyUrl(AActivity.currentActivity.getApplicationContext());
            
            // 大厅升级下载地址
            int MgHallDownUrlLen = dis.readShort();
            String MgHallDownUrl = byteArray2String( MgHallDownUrlLen, dis);
            Tools.debug("MgHallDownUrl: " + MgHallDownUrl);
            

            // 游戏升级通用下载地址
            int MgGameUpDownUrlLen = dis.readShort();
            String MgGameUpDownUrl = byteArray2String( MgGameUpDownUrlLen, dis);

            // 游戏升级更新日志url
            int MgGameUpInfoUrlLen = dis.readShort();
            String MgGameUpInfoUrl = byteArray2String( MgGameUpInfoUrlLen, dis);
            
            // The tab count is read here, but its entries are consumed only when the client
            // version is accepted.
            short iHallTabCount = dis.readShort();

           // 400001为当前大厅版本
           if( 400001 >= iMinProxyVersion && 400001 <= iMaxProxyVersion ){
               // Inside the range but below the maximum means a newer build exists; arg1 0 marks
               // the prompt as optional, and once SyncData.isCanceledUpdateTips is set the prompt
               // is skipped and parsing goes on.
               if( 400001 >= iMinProxyVersion && 400001 < iMaxProxyVersion ){
                   if( !SyncData.isCanceledUpdateTips ){
                       // 当前大厅版本是旧版本，需要升级.
                	   Tools.debug("current version is out! need update software");
                       Message msg = handler.obtainMessage( 14);
                       msg.arg1 = 0;
                       msg.obj = MgHallDownUrl;
                       handler.sendMessage(msg);
                       return;
                   }
               }
               // Each entry is a short table id and an int timestamp. A matching StampInfo entry
               // that is older takes the server value and is flagged: local 0 with server 5
               // becomes 5 with needSendReq true, while local 5 with server 3 is left alone.
               for( int i=0; i< iHallTabCount; i++){
                   short tableId = dis.readShort();
                   int tableTimeStamp = dis.readInt();//时间戳。
                   System.out.println("cmd="+tableId+",TimeStamp="+tableTimeStamp );
                   CmdTimeStampInfo[] infos = SendHallHttpMsgHandle.StampInfo;
                   // infos is null until a SendHallHttpMsgHandle has been constructed, in which
                   // case the entries are read but nothing is updated.
                   for(int m=0; infos != null && m<infos.length; m++){
                       if( infos[m].cmd == tableId ){
                           if( infos[m].timeStamp < tableTimeStamp ){
                               System.out.println(">>> \u9700\u8981\u53d1\u8d77\u8bf7\u6c42 >>> "+m+",cmd ="+tableId+","+infos[m].timeStamp+","+tableTimeStamp);
                               infos[m].timeStamp = tableTimeStamp;// 更新以后.
                               infos[m].needSendReq = true;
                           }
                           // Only the first entry with that cmd is considered.
                           break;
                       }
                   }
               }
               
               // serverinfo
               int MProxyInfosLength  = dis.readShort();
               Tools.debug("MProxyInfosLength="+MProxyInfosLength);
               
               // The old list is cleared first; if a read fails midway, the entries parsed so far
               // stay and message 9 is sent.
               SyncData.proxyList.removeAllElements();
               
               String[] IpPort = new String[MProxyInfosLength];
               
               for (int i = 0; i < MProxyInfosLength; i++) {
                   short SvrID = dis.readShort();
                   // IP lengths are a single byte, unlike the short lengths used for the URLs and
                   // the server name.
                   int SvrIPLength = dis.readByte();
                   String SvrIP = byteArray2String( SvrIPLength, dis);
                   short SvrPort = dis.readShort();
                   
                   int CDMAGSMIPLength = dis.readByte();
                   String CDMAGSMIP =  byteArray2String( CDMAGSMIPLength, dis);
                   
                   int UnicomGSMIPLength = dis.readByte();
                   String UnicomGSMIP = byteArray2String( UnicomGSMIPLength, dis);
                   
                   int OnlineNum = dis.readInt();
                   byte NetFlag = dis.readByte();
                   int SvrNameLen = dis.readShort();
                   String SvrName = byteArray2String(SvrNameLen, dis);
                   int supportedType = dis.readInt();
                   IpPort[i] = SvrIP + ":" + SvrPort;
                   
                   SyncData.proxyList.add(new MProxyInfoV3(SvrID, SvrIP, SvrPort, CDMAGSMIP, UnicomGSMIP, OnlineNum, NetFlag, SvrName, supportedType));
                   Tools.debug("SvrID =" + SvrID + ",SvrIP=" + SvrIP + ",SvrPort=" + SvrPort + ",CDMAIP=" + CDMAGSMIP
                           + ",UnicomGSMIP=" + UnicomGSMIP + ",OnlineNum=" + OnlineNum + ",NetFlag=" + NetFlag
                           + ",SvrName=" + SvrName + ",supportedType =" + supportedType);
               }
               // An empty list is treated as failure because without a server neither the server
               // list nor the game list can be fetched.
               if(MProxyInfosLength > 0){
                   // 已获得server列表
                   handler.sendEmptyMessage(4);
               }else{
                   //主IP解析失败，此时既获得不到server列表。 也获得不到游戏列表
                   handler.sendEmptyMessage(9);
               }
               
               // 服务器网络类型
               SyncData.serverGuessNetType = dis.readByte();
               Tools.debug("serverGuessNetType:" + SyncData.serverGuessNetType);
               //每日推博配置值
               int diliyAuthenMask = dis.readInt();
           }else{
               // 当前大厅版本是最旧版本，不能玩,需要升级.
        	   Tools.debug("current version is out! must update software");
        	   // Outside the min..max range the client may not play; arg1 1 marks the upgrade as
        	   // mandatory.
        	   Message msg = handler.obtainMessage( 14);
               msg.arg1 = 1;
               msg.obj = MgHallDownUrl;
               handler.sendMessage(msg);
           }
        }
        catch(Exception e){
        	// Fields stored before the failing read, such as Proxy_Url and updated timestamps, are
        	// not rolled back.
        	handler.sendEmptyMessage(9);
        }
    
    }
}
