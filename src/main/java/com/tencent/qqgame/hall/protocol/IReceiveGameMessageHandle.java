/*
 * Callback contract for hall messages: one method takes a raw id and body, the other an Android
 * Message.
 */
package com.tencent.qqgame.hall.protocol;

import android.os.Message;

/**
 * 接收大厅消息接口
 * 
 */
public interface IReceiveGameMessageHandle {
	public void parseGameMessage( short nMsgID, byte[] pMsgBody);/*解析游戏消息*/
    public void receiveGameMessage( Message msg);/*接收游戏消息*/
}
