/*
 * Creates the socket and HTTP communicators, the socket and HTTP send and receive message
 * handlers, and the sync data on first request, then keeps and returns that same instance on later
 * calls. Each object is built with this factory, so those objects can reach one another through
 * it.
 */
package com.tencent.qqgame.hall.common;

import com.tencent.qqgame.hall.communication.HttpCommunicator;
import com.tencent.qqgame.hall.communication.SocketCommunicator;
import com.tencent.qqgame.hall.protocol.ReceiveHallHttpMsgHandle;
import com.tencent.qqgame.hall.protocol.ReceiveMsgHandle;
import com.tencent.qqgame.hall.protocol.SendHallHttpMsgHandle;
import com.tencent.qqgame.hall.protocol.SendMsgHandle;

/**
 * 游戏的对象工场，
 * 
 * 创建游戏的管理器对象
 */
public class FactoryCenter
{
	/**
	 * These two fields are public, so outside code can set them directly; the getters then return
	 * whatever is stored and build a new object only when the field is null.
	 */
	public SocketCommunicator _comm;
	public HttpCommunicator _httpComm;
	private SendMsgHandle _sendMsgHandle;
	private ReceiveMsgHandle _receiveMsgHandle;
	private SendHallHttpMsgHandle _sendHallHttpMsgHandle;
	private ReceiveHallHttpMsgHandle _receiveHallHttpMsgHandle;
	private SyncData _syncData;

	/** 创建网络通信对象 */
	public SocketCommunicator getCommunicator()
	{
		if (_comm == null)
		{
			_comm = new SocketCommunicator(this);
		}
		return _comm;
	}

	/** 创建HTTp对象 **/
	public HttpCommunicator getHttpCommunicator()
	{
		if (_httpComm == null)
		{
			// If the constructor throws, the exception is dropped and the field stays null, so
			// this call returns null and the next call tries again.
			try
			{
				_httpComm = new HttpCommunicator(this);
			} catch (Exception e)
			{
			}
		}
		return _httpComm;
	}

	public ReceiveHallHttpMsgHandle getReceiveHallHttpMsgHandle()
	{
		if (_receiveHallHttpMsgHandle == null)
		{
			_receiveHallHttpMsgHandle = new ReceiveHallHttpMsgHandle(this);
		}
		return _receiveHallHttpMsgHandle;
	}

	public ReceiveMsgHandle getReceiveMsgHandle()
	{
		if (_receiveMsgHandle == null)
		{
			_receiveMsgHandle = new ReceiveMsgHandle(this);
		}
		return _receiveMsgHandle;
	}

	public SendHallHttpMsgHandle getSendHallHttpMsgHandle()
	{
		if (_sendHallHttpMsgHandle == null)
		{
			_sendHallHttpMsgHandle = new SendHallHttpMsgHandle(this);
		}
		return _sendHallHttpMsgHandle;
	}

	public SendMsgHandle getSendMsgHandle()
	{
		if (_sendMsgHandle == null)
		{
			_sendMsgHandle = new SendMsgHandle(this);
		}
		return _sendMsgHandle;
	}

	public SyncData getSync()
	{
		if (_syncData == null)
		{
			_syncData = new SyncData(this);
		}
		return _syncData;
	}
}
