/*
 * Builds the binary request packets for the hall and hands them to
 * factory.getHttpCommunicator().sendMsg. Each packet is one buffer sized up front: fixHead writes
 * the header (start byte 2, total length, protocol version, client version 400001, platform, then
 * channel, UUID, device name, uin, game type, APN type, network type, APN name), and the caller
 * writes a 2-byte command, its body and endFlag. getMsgHeadLen must count exactly what fixHead
 * writes, and every send recomputes it because SyncData.UUID changes after uuidReq. The
 * constructor fixes the network fields once and rebuilds the static StampInfo table that
 * ReceiveHallHttpMsgHandle updates.
 */
package com.tencent.qqgame.hall.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.qqgame.common.Util;
import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.FactoryCenter;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.hall.common.data.MProxyInfoV3;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**发送"大厅"相关协议*/
public class SendHallHttpMsgHandle {
	
	 /** cmd*/
	public static final short CMD_START_CS_V4 =27;
	/**
	 * START commands written into the body; their replies are parsed by ReceiveHallHttpMsgHandle.
	 */
	public static final short CMD_START_CS_V5 =30;
	public static final short MSG_ID_START_V2_REQ					= 0x11;
    public static final short MSG_ID_TAB_REQ = 3;// tab列表格、tab游戏类型列表等，命令TCP的命令号0x0006完全一致
    public static final short MSG_ID_GAME_UNIT_REQ = 5;// 获取游戏类型下的游戏列表
    public static final short MSG_ID_SYSTEM_MSG_REQ = 8;// 系统通知信息，包括公告、弹出广告等，和SystemMsgInitSC结构完全一致
    public static final short MSG_ID_MIX_REQ = 13;
    public static final short MSG_ID_REPORT_REQ = 0xC;// 上报大厅信息
    /** 大厅UUID*/
	public static final short MSG_ID_UUID_REQ = 14;

	protected FactoryCenter factory;
	
	private static final short PROTOCOL_VERION = 3; // 协议版本号
	
	/**大厅渠道号*/
	private final String Channel;
	
	/**
	 * Static, so it is shared by all instances; every send recomputes it before sizing its buffer.
	 */
	private static int msg_Head_Len = 0;// 消息头长度。
	/**
	 * Replaced with fresh zero timestamps on each construction, so ReceiveHallHttpMsgHandle always
	 * compares against the newest instance's table.
	 */
	public static CmdTimeStampInfo[] StampInfo = null;
	private static byte[] UA_deviceKey = new byte[1];//1字节
	private String UA_deviceName = "android";
	private static final byte  PLATFORM       = 'A';//入口、游戏平台ID 字节
	/**
	 * Chooses the length prefix written before a byte run: ARRAY2 gives 2 bytes, ARRAY4 gives 4.
	 */
	private static final byte  ARRAY2   = 0x01;//单字节标记，arraylen为2字节
	private static final byte  ARRAY4   = 0x02;//单字节标记，arraylen为4字节
	/**
	 * Written as the last byte of every packet built here, directly after the body.
	 */
	public static final byte  endFlag     = 0x03;//末尾单字节
	
	public static final byte APNTYPE_NONE = 0;
	public static final byte APNTYPE_CMNET = 1;
	public static final byte APNTYPE_CMWAP = 2;
	public static final byte APNTYPE_WIFI = 3;
	public static final byte APNTYPE_UNINET = 4;
    public static final byte APNTYPE_UNIWAP = 5;
    public static final byte APNTYPE_NET = 6;
    public static final byte APNTYPE_WAP = 7;
    public static final byte APNTYPE_CTNET = 8;
    public static final byte APNTYPE_CTWAP = 9;
	
    // 添加一个APN名称字段.
	private final byte APNType;
	private final String APNName;
	
	// 具体网络类型.
	private final String netWorkType;
	
	/**
	 * Reads SyncData and AActivity.currentActivity, so it needs an activity to be current.
	 */
	public SendHallHttpMsgHandle(FactoryCenter factory){
		this.factory = factory;
		
		StampInfo = new CmdTimeStampInfo[4];
		StampInfo[0] = new CmdTimeStampInfo(MSG_ID_GAME_UNIT_REQ, 0);
		StampInfo[1] = new CmdTimeStampInfo(MSG_ID_TAB_REQ, 0);
		StampInfo[2] = new CmdTimeStampInfo(MSG_ID_SYSTEM_MSG_REQ, 0);
		StampInfo[3] = new CmdTimeStampInfo(MSG_ID_MIX_REQ, 0);
		
		// The network type maps to an APN code and name; an unmatched value keeps APNTYPE_NONE and
		// "unknown".
		int netType = MProxyInfoV3.getNetWorkType(AActivity.currentActivity);
		String apnName = "unknown";
		int apnType = APNTYPE_NONE;
		
		// 网络类型标志位
		switch (netType) {
            case MProxyInfoV3.MPROXYTYPE_CMNET:
                apnType = APNTYPE_CMNET;
                apnName = "cmnet";
                break;
            case MProxyInfoV3.MPROXYTYPE_CMWAP:
                apnType = APNTYPE_CMWAP;
                apnName = "cmwap";
                break;
            case MProxyInfoV3.MPROXYTYPE_WIFI:
                apnType = APNTYPE_WIFI;
                apnName = "wifi";
                break;
            case MProxyInfoV3.MPROXYTYPE_UNINET:
                apnType = APNTYPE_UNINET;
                apnName = "uninet";
                break;
            case MProxyInfoV3.MPROXYTYPE_UNIWAP:
                apnType = APNTYPE_UNIWAP;
                apnName = "uniwap";
                break;
            case MProxyInfoV3.MPROXYTYPE_NET:
                apnType = APNTYPE_NET;
                apnName = "net";
                break;
            case MProxyInfoV3.MPROXYTYPE_WAP:
                apnType = APNTYPE_WAP;
                apnName = "wap";
                break;
            case MProxyInfoV3.MPROXYTYPE_CTNET:
                apnType = APNTYPE_CTNET;
                apnName = "中国电信ctnet服务器列表";
                break;
            case MProxyInfoV3.MPROXYTYPE_CTWAP:
                apnType = APNTYPE_CTWAP;
                apnName = "中国电信ctwap服务器列表";
                break;
            default:
                break;
		}
		
		APNType = (byte)apnType;
		APNName = apnName;
		
		String nwTypeName = "";		
		try
		{
			// With no active network getActiveNetworkInfo returns null; the exception is swallowed
			// and netWorkType stays the empty string.
			ConnectivityManager conManager = (ConnectivityManager) AActivity.currentActivity.getSystemService(
					  Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conManager.getActiveNetworkInfo();
			if (info.getTypeName().toUpperCase().equals("WIFI")) nwTypeName = "wifi";
			else nwTypeName = info.getSubtypeName();
		}
		catch( Exception e ){
		}		
		netWorkType = nwTypeName;
		
		Tools.debug("APNType:"+APNType+" APNName:"+APNName+" netWorkType:"+netWorkType);
		
		//渠道号
		Channel	= Integer.toString( 1214721177 );//将该渠道值转成字符串
		Tools.debug("Channel: " + Channel);
		// The value computed here uses whatever SyncData.UUID holds now, which is why each send
		// computes it again.
		msg_Head_Len = getMsgHeadLen();
	}
	/**
	 * Serializes StampInfo as a short count followed by a short cmd and an int timestamp per
	 * entry: 2 + 6 × 4 = 26 bytes for the four entries; a failure yields an empty array.
	 */
	private byte[] arrayToByte(){
		byte[] tmp = null;
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream( baos );
			short len = (short) StampInfo.length;
			dos.writeShort( len );
			
			for( int m=0; m<StampInfo.length; m++){
				dos.writeShort( StampInfo[m].cmd );
				dos.writeInt( StampInfo[m].timeStamp );
			}
			tmp = baos.toByteArray();
		}catch(Exception e){
			tmp = new byte[0];
			e.printStackTrace();
		}
		return tmp;
	}
	  
    /**
     * Copies bts into sbf at sIndex behind a 4-byte or 2-byte length prefix and returns sbf.length
     * plus that prefix size.
     */
    private int bytesCopyToBuf( byte[] sbf, int sIndex,
        byte[] bts, byte arraytype ){
        
        int RetIndex = sIndex;
        int tmplen = 0;
        if(arraytype == ARRAY4){
            tmplen = bts.length;
            Util.word2Byte( sbf, RetIndex, tmplen );
            System.arraycopy( bts, 0, sbf, RetIndex + 4, tmplen );
            RetIndex = sbf.length + 4;
        }else{
            tmplen = (short)bts.length;
            Util.word2Byte( sbf, RetIndex, (short)tmplen );
            System.arraycopy( bts, 0, sbf, RetIndex + 2, tmplen );
            RetIndex = sbf.length + 2;
        }
        return RetIndex;
    }
    
    /**
     * msg_total_len is the total packet length, so the buffer holds header and body; a total over
     * 32767 overflows the short cast.
     */
    private byte[] fixHead( short msg_total_len ){
    	// Layout: 1 + 4 + 2 + 4 + 1 = 12 fixed bytes, then length-prefixed strings and fixed ints;
    	// the offsets assume word2Byte writes 4 bytes for an int and 2 for a short.
    	byte[] tmp = null;
    	int NowIndex = 0;

        // The buffer covers header and body, so callers write their command at msg_Head_Len.
        tmp = new byte[ msg_total_len ];
        
        //填充1字节的起始标记
        tmp[NowIndex] = 2;
        NowIndex += 1;
        //填充4字节的消息长度
        Util.word2Byte( tmp, NowIndex, (int)msg_total_len );//该协议的长度
        NowIndex += 4;
        
        //填充2字节的协议版本号
        Util.word2Byte( tmp, NowIndex, PROTOCOL_VERION );
        NowIndex += 2;
        
        //填充4字节的ClientVersion（大厅版本）
        Util.word2Byte( tmp, NowIndex, 400001 );
        NowIndex += 4;
        
        //填充1字节的Platform（游戏平台）
        tmp[NowIndex] = PLATFORM;
        NowIndex += 1;

    	//填充分发渠道
    	NowIndex = string2UTF8Bytes2Buf( tmp, NowIndex, Channel, ARRAY2 );//Channel为游戏分发渠道号
    	// 返回值是写入长度，渠道从下标12开始，加12后即为结束位置
    	NowIndex += 12;
    	
        //填充PeerId（UUID）
    	NowIndex += string2UTF8Bytes2Buf( tmp, NowIndex, SyncData.UUID, ARRAY2 );//SyncData.UUID是UUID请求获得的UUID
    	
        //填充UA_deviceName（设备名）
    	NowIndex += string2UTF8Bytes2Buf( tmp, NowIndex, UA_deviceName, ARRAY2 );//deviceName为"android"
        
        //填充4字节的Uin（uin）
    	Util.word2Byte( tmp, NowIndex, Util.convert2Unsigned(SyncData.curUin) );
        NowIndex += 4; 
        //填充4字节的GameType
    	Util.word2Byte( tmp, NowIndex, (int)SyncData.gameType );
        NowIndex += 4;        
    
        //填充1字节的APNType
        tmp[NowIndex] = APNType;//APNType是网络的运营商id
        NowIndex += 1;

        //填充netWorkType
    	NowIndex += string2UTF8Bytes2Buf( tmp, NowIndex, netWorkType, ARRAY2 );//netWorkType是网络类型，如mobile, wap...
    	
        //填充APNName 
    	NowIndex += string2UTF8Bytes2Buf( tmp, NowIndex, APNName, ARRAY2 );//APNName是网络的运营商。如cmwap
    	
        // Only the header is filled; the body bytes stay zero until the caller writes them.
        return tmp;
    }
    
    /**
     * Space bts takes with its prefix, e.g. 7 bytes with ARRAY2 take 9.
     */
    private static int getBytesCopyLength( byte[] bts, byte arraytype ){
        if(arraytype == ARRAY4){
            return bts.length + 4;//该编码的前4位表示该编码的长度，所以这里+4
        }else{
            return (short)bts.length + 2;
        }
    }
    
    /**
     * Sizes must match fixHead field for field even where the order differs. Example: channel
     * "1214721177" is 10 bytes, so 12; "android" 9; uin, APN type and game type 9; APN name "wifi"
     * 6; plus UUID and network type each with 2 added.
     */
    private int getMsgHeadLen(){
        int hlen = 0;
        
        hlen += 12;//固定头：标记、长度、协议版本、大厅版本、平台
        hlen += getUTF8BytesLengthAdd( Channel, ARRAY2 ); 
        hlen += getUTF8BytesLengthAdd( SyncData.UUID, ARRAY2 );
        hlen += getUTF8BytesLengthAdd( UA_deviceName, ARRAY2 );
        hlen += 4;//uin
        hlen += 1;//APNType
        hlen += 4;//gameType
        hlen += getUTF8BytesLengthAdd( netWorkType, ARRAY2 );
        hlen += getUTF8BytesLengthAdd( APNName, ARRAY2 );
        
        return hlen;
    }
    
    private static int getUTF8BytesLengthAdd(String str, byte arraytype){
    	byte [] bts = string2UTF8Bytes( str );
        if(arraytype == ARRAY4){
            return bts.length + 4;//该编码的前4位表示该编码的长度，所以这里+4
        }else{
        	//前2字节表示长度
            return (short)bts.length + 2;
        }
    }
    
    /**字符串转字节**/
    private static byte[] string2UTF8Bytes(String str){
    	byte[] bts = null;	
        // Falls back from "utf-8" to "UTF-8" and then to the platform default charset.
        try {
            bts = str.getBytes("utf-8");
        } catch (Exception e) {
            try {
                bts = str.getBytes("UTF-8");
            } catch (Exception e2) {
                bts = str.getBytes();
            }
        }
        return bts;
    }
    
    /**
     * Returns the bytes written (prefix plus data), not the new index, so callers add it to their
     * index.
     */
    private int string2UTF8Bytes2Buf(byte[] dest, int startIndex, String str, byte arraytype){
    	byte [] bts = string2UTF8Bytes(str);
        if(arraytype == ARRAY4){
        	//先4字节表示长度
            Util.word2Byte( dest, startIndex, bts.length );
            startIndex += 4;
            System.arraycopy( bts, 0, dest, startIndex, bts.length );
            return bts.length + 4;
        }else{
        	//先2字节表示长度
            Util.word2Byte( dest, startIndex, (short)bts.length );
            startIndex += 2;
            System.arraycopy( bts, 0, dest, startIndex, bts.length );
            return bts.length + 2;
        }
    }
    
    /**上报大厅信息*/
    public void sendReport(String str)
    {
    	// The UUID may have changed since the last packet, so the header length is recomputed
    	// first.
    	msg_Head_Len = getMsgHeadLen();
    	
    	int strLen = getUTF8BytesLengthAdd(str, ARRAY4);
        // Total is header, 2-byte command, 4-byte length plus string, and the end flag: "abc"
        // gives msg_Head_Len + 2 + 7 + 1.
        byte[] tmp = fixHead( (short)( msg_Head_Len + 2 + strLen + 1 ) );
        
        Util.word2Byte( tmp, msg_Head_Len, MSG_ID_REPORT_REQ);
        int StartIndex = msg_Head_Len + 2;
        
        StartIndex += string2UTF8Bytes2Buf( tmp, StartIndex, str, ARRAY4 );
        // StartIndex now equals the last byte of the buffer, where the end flag goes.
        tmp[StartIndex] = endFlag;
        
        factory.getHttpCommunicator().sendMsg(tmp);//调用HttpCommunicator.sendMsg(byte[] data)
    }
	
	/**V4*/
	public void start_V4(){
		msg_Head_Len = getMsgHeadLen();
        // Body is command, a short vTab of 0, an int 0 and the end flag, nine bytes after the
        // header.
        byte[] tmp = fixHead( (short)( msg_Head_Len + 2 + 2 + 4 + 1 ) );
		
    	Util.word2Byte( tmp, msg_Head_Len, CMD_START_CS_V4);
    	Util.word2Byte( tmp, msg_Head_Len+2, (short)0);//vTab
    	Util.word2Byte( tmp, msg_Head_Len+2+2, 0);
        tmp[msg_Head_Len+2+2+4] = endFlag;
		
		factory.getHttpCommunicator().sendMsg(tmp);
	}
	
	/**V5*/
    public void start_V5(){
        msg_Head_Len = getMsgHeadLen();
        // Same layout as start_V4, differing only in the command; its reply 0x101E is parsed by
        // start_V5.
        byte[] tmp = fixHead( (short)( msg_Head_Len + 2 + 2 + 4 + 1 ) );
        
        Util.word2Byte( tmp, msg_Head_Len, CMD_START_CS_V5);
        Util.word2Byte( tmp, msg_Head_Len+2, (short)0);//vTab
        Util.word2Byte( tmp, msg_Head_Len+2+2, 0);
        tmp[msg_Head_Len+2+2+4] = endFlag;
        
        factory.getHttpCommunicator().sendMsg(tmp);
    }
	
	/**发送请求UUID的请求*/
	public void uuidReq(){
		msg_Head_Len = getMsgHeadLen();
		
		// The body is only the command and end flag; the header sent carries whatever UUID
		// SyncData holds at this moment.
		byte[] tmp = fixHead( (short)( msg_Head_Len + 2 + 0 + 1 ) );
		Util.word2Byte( tmp, msg_Head_Len, MSG_ID_UUID_REQ);
		
		tmp[msg_Head_Len+2] = endFlag;
		
		factory.getHttpCommunicator().sendMsg(tmp);
	}
}
