/*
 * Keeps the client's session state in static fields shared across the app: protocol constants,
 * proxy addresses and ports, the user's zone, room, table and seat, heartbeat and reconnect
 * counters, and the proxy list. Two binary files in app-private storage persist the replay
 * position and the proxy list; each is written and read with DataOutputStream and DataInputStream
 * in one fixed field order, so a writer and its reader must change together. SharedPreferences
 * hold the UUID and proxy URL. Readers fall back to reset or default values when a file or key is
 * absent.
 */
package com.tencent.qqgame.hall.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqgame.common.Player;
import com.tencent.qqgame.common.Table;
import com.tencent.qqgame.hall.common.data.MProxyInfoV3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class SyncData
{
	public static final int PLATFROM_ID = 0xB71B00;// 手游平台段
	public static final int VERSION_P = 0x649;// p段版本
	public static final int VERSION_S = 0x61A81;// s段版本
	public static final short MOBILE_TYPE_ID = (short) 0x52B9;// 手机类型
	public static final byte USER_TYPEID = (byte) 0x93;// 用户类型
	public static final byte MAX_RECONNECT_TIMES = 3;// 最大重连接次数
	public static final String SERVER_IP_DEFAULT = "203.0.113.10";// 缺省的代理服务器IP地址
	/**
	 * Ports are non-final statics, unlike the addresses, so they can be reassigned at run time;
	 * readProxyList copies whatever values they hold when it builds its defaults.
	 */
	public static short SERVER_PORT_DEFAULT = 6666;

	public static final String SERVER_IP_CMWAP = "203.0.113.10";// 代理服务器IP地址
	public static short SERVER_PORT_CMWAP = 6666;

	public static final String SERVER_IP_CMNET = "203.0.113.10";// 代理服务器IP地址
	public static short SERVER_PORT_CMNET = 6666;

	public static final String SERVER_IP_CDMA = "10.199.3.230";// 代理服务器IP地址
	public static short SERVER_PORT_CDMA = 6666;

	public static final String SERVER_IP_WIFI = "203.0.113.20";// 代理服务器IP地址
	public static short SERVER_PORT_WIFI = 6666;

	// 缺省是斗地主
	public static byte currGame = 1;

	public static String matchCardFileName = "";

	// 最大斗地主人数
	public static final byte GAME_LORD = 1;
	public static byte maxPlayerOfTable = 3;

	// 我在哪个区域里面呆
	public static short myZoneID = -1;
	public static String myZoneName = null;

	// 我在哪个房间里面呆
	public static short myRoomID = -1;
	public static String myRoomName = null;
	// 我在哪个room所在服务器上呆
	public static short myRoomSvrID = -1;

	// 我在哪个桌子里面呆
	public static Table myTable = null;
	/**
	 * An id of -1 means no saved position: readReplayInfo resets the ids to -1 before reading, and
	 * a removal write stores -1.
	 */
	public static short myTableID = -1;

	// 我在桌子的哪个座位上
	public static short mySeatID = 0;

	// 当前登录用户
	public static Player me;

	// 当前登录用户的UIN
	public static long curUin = 0;

	// 记录登陆时的密码md5
	public static byte[] pswMD5 = null;

	// 是否登录过
	public static boolean isLogined = false;

	// 是否不再弹新版本信息
	public static boolean isCanceledUpdateTips = false;

	// 上次点击了即刻开始的模式
	public byte quickPlayNum = 0;
	public static final short QUICKPLAY_CHANGEDESK = 4;
	public static final short QUICKPLAY_NORMAL = 0;
	public static short lastQuickPlayMode = QUICKPLAY_NORMAL;

	/**
	 * volatile makes a write from one thread visible to others without locking; timerNetSpeedMayBe
	 * has no such guarantee.
	 */
	public static volatile byte timerHeart = -1;// 心跳
	public static byte timerNetSpeedMayBe = -1;// 用于网络速度判断

	public static final byte MAX_HEART = 25;// 心跳次数

	/**
	 * The reference is final, so the list is emptied and refilled in place; readProxyList rebuilds
	 * it from proxy.data or from four fixed defaults.
	 */
	public static final Vector<MProxyInfoV3> proxyList = new Vector<MProxyInfoV3>(); // 服务器代理列表
	
	// ua & device for proxy server
	public static String UA_Device = " ";

	// 使用服务器建议的网络类型
	public static int serverGuessNetType = -1;

	// 客户端设备信息, 用于同步
	public static String deviceInfo = null;

	public static short gameType = 69;

	FactoryCenter factory;

	/**
	 * Only factory and quickPlayNum belong to an instance; every other field is static and shared
	 * by all instances.
	 */
	public SyncData(FactoryCenter factory)
	{
		this.factory = factory;
	}

	public static byte continue_reconnect_times = 0;
	public static volatile boolean isReconnecting = false;

	// 是否在wap模式
	public static boolean isCtwap = false;

	public static int timerTryLocalProxyList = 0;
	public static boolean isTryLocalProxyList3 = false;
	public static int timerTryServerProxyList = 0;
	public static boolean isCurrProxyFromServer = true;

	public static String UUID = "0000000";
	public static String Proxy_Url=null;

	private final static String fileReplayInfo = "replay.data";
	private final static String fileProxyList = "proxy.data";

	/**
	 * Overwrites replay.data with five shorts (zone, room server, room, table, seat), then two UTF
	 * strings (zone name, room name). With isRemoveAll, each short is -1 and each string is empty,
	 * so a later read loads -1 ids and empty, not null, names. Exceptions are printed and
	 * swallowed, so the caller gets no failure signal.
	 */
	public static void writeReplayInfo(Context c, boolean isRemoveAll)
	{
		Tools.debug("writeReplayInfo" + " isRemoveAll: " + isRemoveAll
				+ ",myZoneID:" + myZoneID + ",myRoomSvrID:" + myRoomSvrID
				+ ",myRoomID:" + myRoomID + ",myTableID:" + myTableID
				+ ",mySeatID:" + mySeatID + ",myZoneName:" + myZoneName
				+ ",myRoomName:" + myRoomName);

		OutputStream out = null;
		DataOutputStream dos = null;

		try
		{
			out = c.openFileOutput(fileReplayInfo, Context.MODE_PRIVATE);
			dos = new DataOutputStream(out);

			dos.writeShort(isRemoveAll ? -1 : myZoneID);
			dos.writeShort(isRemoveAll ? -1 : myRoomSvrID);
			dos.writeShort(isRemoveAll ? -1 : myRoomID);
			dos.writeShort(isRemoveAll ? -1 : myTableID);
			dos.writeShort(isRemoveAll ? -1 : mySeatID);
			dos.writeUTF(isRemoveAll ? "" : myZoneName);
			dos.writeUTF(isRemoveAll ? "" : myRoomName);

			dos.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
				if (dos != null)
				{
					dos.close();
				}
			}
			catch (Exception e)
			{

			}
		}
	}

	/**
	 * Resets every field before opening the file, so a missing file leaves the no-position state,
	 * because openFileInput throws and the exception is caught. If reading stops part way, fields
	 * already read keep their new values and the rest stay reset.
	 */
	public static void readReplayInfo(Context c)
	{
		InputStream in = null;
		DataInputStream dis = null;

		try
		{
			myZoneID = -1;
			myRoomSvrID = -1;
			myRoomID = -1;
			myTableID = -1;
			// The seat resets to -1 here although its declared start value is 0.
			mySeatID = -1;
			myZoneName = null;
			myRoomName = null;

			in = c.openFileInput(fileReplayInfo);
			if (in == null)
			{
				return;
			}

			dis = new DataInputStream(in);

			myZoneID = dis.readShort();
			myRoomSvrID = dis.readShort();
			myRoomID = dis.readShort();
			myTableID = dis.readShort();
			mySeatID = dis.readShort();
			myZoneName = dis.readUTF();
			myRoomName = dis.readUTF();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (dis != null)
				{
					dis.close();
				}
			}
			catch (Exception e)
			{

			}
		}
		Tools.debug("readReplayInfo" + " myZoneID:" + myZoneID
				+ ",myRoomSvrID:" + myRoomSvrID + ",myRoomID:" + myRoomID
				+ ",myTableID:" + myTableID + ",mySeatID:" + mySeatID
				+ ",myZoneName:" + myZoneName + ",myRoomName:" + myRoomName);
	}

	/**
	 * Writes a count byte, then for each entry its id, IP, port, CDMA IP, GSM IP, online count,
	 * net flag, name and supported type, in exactly the order readProxyList reads them. Null
	 * strings are written as empty strings and read back as "" rather than null.
	 */
	public static void writeProxyList(Context c)
	{
		OutputStream out = null;
		DataOutputStream dos = null;
		try
		{
			out = c.openFileOutput(fileProxyList, Context.MODE_PRIVATE);
			dos = new DataOutputStream(out);

			final int listSize = proxyList.size();

			// The count is narrowed to one byte and read back signed. For example, 300 entries
			// store 44, and 200 entries store -56, which the reader's loop treats as zero entries,
			// so defaults replace the saved list.
			dos.writeByte((byte) listSize);
			if (listSize > 0)
			{
				for (int n = 0; n < listSize; n++)
				{
					final MProxyInfoV3 elem = proxyList
							.elementAt(n);
					dos.writeShort(elem.svrId);
					dos.writeUTF(elem.svrIP == null ? "" : elem.svrIP);
					dos.writeShort(elem.svrPort);
					dos.writeUTF(elem.cdmaIP == null ? "" : elem.cdmaIP);
					dos.writeUTF(elem.UnicomGSMIP == null ? "" : elem.UnicomGSMIP);
					dos.writeInt(elem.onlineNum);
					dos.writeByte(elem.netFlag);
					dos.writeUTF(elem.svrName == null ? "" : elem.svrName);
					dos.writeInt(elem.supportedType);
				}
			}
			dos.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
				if (dos != null)
				{
					dos.close();
				}
			}
			catch (Exception e)
			{

			}
		}

	}

	/**
	 * The list is cleared only after the file opens, so when proxy.data is missing the current
	 * entries remain. A failure part way through keeps the entries added before it.
	 */
	public static void readProxyList(Context c)
	{
		InputStream in = null;
		DataInputStream dis = null;

		try
		{
			in = c.openFileInput(fileProxyList);
			if (in == null)
			{
				return;
			}

			dis = new DataInputStream(in);
			proxyList.clear();

			final int listSize = dis.readByte();
			short svrId;
			String svrIP;
			short svrPort;
			String cdmaIP;
			String UnicomGSMIP;
			int onlineNum;
			byte netFlag;
			String svrName;
			int supportedType;

			for (int n = 0; n < listSize; n++)
			{
				svrId = dis.readShort();
				svrIP = dis.readUTF();
				svrPort = dis.readShort();
				cdmaIP = dis.readUTF();
				UnicomGSMIP = dis.readUTF();
				onlineNum = dis.readInt();
				netFlag = dis.readByte();
				svrName = dis.readUTF();
				supportedType = dis.readInt();

				MProxyInfoV3 elem = new MProxyInfoV3(svrId, svrIP, svrPort,
						cdmaIP, UnicomGSMIP, onlineNum, netFlag, svrName,
						supportedType);

				proxyList.add(elem);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (dis != null)
				{
					dis.close();
				}
			}
			catch (Exception e)
			{

			}
		}

		// Defaults are added only when nothing was kept or read. There are four entries, each with
		// id 0, online count 0 and name "fixed", differing in address, port and supported type.
		if (proxyList.size() <= 0)
		{
			// 要是列表为空，写缺省的进去
			MProxyInfoV3 elem = new MProxyInfoV3(
					(short) 0,
					SERVER_IP_WIFI,
					SERVER_PORT_WIFI,
					"10.199.3.230",
					null,
					0,
					(byte) 0,
					"fixed",
					MProxyInfoV3.MPROXYTYPE_WIFI);
			proxyList.add(elem);

			elem = new MProxyInfoV3(
					(short) 0,
					SERVER_IP_CMNET,
					SERVER_PORT_CMNET,
					"10.199.3.230",
					null,
					0,
					(byte) 0,
					"fixed",
					300);
			proxyList.add(elem);

			elem = new MProxyInfoV3(
					(short) 0,
					SERVER_IP_CMWAP,
					SERVER_PORT_CMWAP,
					"10.199.3.230",
					null,
					0,
					(byte) 0,
					"fixed",
					593);
			proxyList.add(elem);

			elem = new MProxyInfoV3(
					(short) 0,
					SERVER_IP_DEFAULT,
					SERVER_PORT_DEFAULT,
					"10.199.3.230",
					null,
					0,
					(byte) 0,
					"fixed",
					MProxyInfoV3.MPROXYTYPE_DEFAULT);
			proxyList.add(elem);

		}
	}

	/**
	 * Returns the stored value, or the current UUID when the key is absent, and assigns the result
	 * to UUID either way.
	 */
	public static String loadUUID(Context context)
	{
		UUID = context.getSharedPreferences("UUID", Context.MODE_PRIVATE)
				.getString("KEY_UUID", UUID);
		return UUID;
	}

	public static void saveUUID(Context context)
	{
		SharedPreferences pre = context.getSharedPreferences("UUID",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("KEY_UUID", UUID);
		// commit writes synchronously and returns a success flag that this method does not check.
		editor.commit();
	}
	
	public static String loadProxyUrl(Context context)
	{
		// Falls back to the current Proxy_Url, which may be null when nothing has been saved.
		Proxy_Url = context.getSharedPreferences("ProxyUrl", Context.MODE_PRIVATE)
				.getString("KEY_ProxyUrl", Proxy_Url);
		return Proxy_Url;
	}

	public static void saveProxyUrl(Context context)
	{
		SharedPreferences pre = context.getSharedPreferences("ProxyUrl",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		// A null Proxy_Url is stored as an empty string, so a later loadProxyUrl yields "" rather
		// than null.
		editor.putString("KEY_ProxyUrl", Proxy_Url==null?"":Proxy_Url);
		editor.commit();
	}
}
