/*
 * Actions the game side asks of the hall, from sending a raw message body to quickPlay, logout,
 * chat and tickPlayer by a long id.
 */
package com.tencent.qqgame.hall.protocol;

/**
 * 向大厅发送消息的接口
 * 
 */
public interface ISendGameMessageHandle {
	public void sendGameMessage(byte[] message);/*发送游戏消息*/
    public void quickPlay(short playerType);/*快速游戏*/
   public void logout();/*注销*/
   public void handUp();/* 挂断*/
   public void chat(String message);
   public void tickPlayer(long qqUin);
}
