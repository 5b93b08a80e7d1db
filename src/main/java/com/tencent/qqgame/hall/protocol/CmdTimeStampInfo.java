/*
 * Pairs a hall request command with its last known table timestamp and a flag saying the request
 * must be sent again.
 */
package com.tencent.qqgame.hall.protocol;

public class CmdTimeStampInfo {
	public short cmd = 0;
	public int timeStamp = 0x0;
	
	/**
	 * 是否需要发包。完成之前处理收到的消息后被标记.
	 */
	public boolean needSendReq = false;
		
	public CmdTimeStampInfo( short cmd, int timeStamp){
		this.cmd = cmd;
		this.timeStamp = timeStamp;
	}
	
	public CmdTimeStampInfo( ){}
}
