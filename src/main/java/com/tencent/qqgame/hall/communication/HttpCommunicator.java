/*
 * Queues outgoing byte messages in one static list and posts them one at a time over HTTP, handing
 * each parsed reply to the handler of AActivity.currentActivity. Every send call starts a thread
 * running run(); sendLock lets only one thread drain the queue at a time, so later threads find it
 * empty and exit. Failures post empty message 0x09 to the handler, and replies arrive as message
 * -108 with the body in obj and appCode in arg1.
 */
package com.tencent.qqgame.hall.communication;

import android.os.Handler;
import android.os.Message;

import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.FactoryCenter;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.hall.common.data.MProxyInfoV3;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Http专用消息通信器
 */

public class HttpCommunicator implements Runnable {
	public final static String METHOD_GET = "GET";
	public final static String METHOD_POST = "POST";
	public final static String PROXY_URL = "http://gamehall.example/ghall/m/";

	public final static byte startFlag = 0x02;
	/**
	 * Static, so all instances share one queue; both send methods lock it while adding.
	 */
	private static final Vector<byte[]> msgList = new Vector<byte[]>();
	/** 同一时间只有一个线程发送队列；队列本身不在收发期间锁住 */
	private static final Object sendLock = new Object();

	public URL mUrl;

	public HttpCommunicator(FactoryCenter center) throws Exception {
		// The saved URL wins when it is non-empty; otherwise the built-in PROXY_URL is used.
		SyncData.loadProxyUrl(AActivity.currentActivity);
		if(SyncData.Proxy_Url!=null&&SyncData.Proxy_Url.length()>0){
			mUrl = new URL(SyncData.Proxy_Url);
		}
		else{
			mUrl = new URL(PROXY_URL);
		}
	}

	/**
	 * Gets the Http connection.
	 * 
	 * @param url
	 *            the url
	 * 
	 * @return the http connection
	 */
	public static HttpURLConnection getHttpConnection(URL url, boolean isPost) {
		HttpURLConnection conn = null;
		if (url == null)
			return conn;
		int netType = MProxyInfoV3.getNetWorkType(AActivity.currentActivity);
		// For these wap-type flags the request goes to a fixed gateway address carrying only the
		// original path, and the real host travels in the X-Online-Host header.
		boolean isUseProxy = (netType == MProxyInfoV3.MPROXYTYPE_CMWAP
				|| netType == MProxyInfoV3.MPROXYTYPE_UNIWAP
				|| netType == MProxyInfoV3.MPROXYTYPE_WAP||netType == MProxyInfoV3.MPROXYTYPE_CTWAP);
		Tools.debug("url:" + url.toString() + " isUseProxy:" + isUseProxy);
		try {
			if (isUseProxy) {
				Tools.debug("=======================================use proxy!=======================================");
				String host = url.getHost();
				String path = url.getPath();
				Tools.debug("host:" + host + ", path:" + path);
				url = new URL("http://10.0.0.172:80" + path);
				if (netType == MProxyInfoV3.MPROXYTYPE_CTWAP) {
					url = new URL("http://10.0.0.200:80" + path);
				}
				conn = (HttpURLConnection) url.toURI().toURL().openConnection();
				conn.setRequestProperty("X-Online-Host", host);
			} else
				conn = (HttpURLConnection) url.toURI().toURL().openConnection();
			if (isPost) {
				conn.setDoInput(true);
				conn.setRequestMethod(METHOD_POST);
			}
			conn.setDoOutput(true);

			// 180000 ms is three minutes; any exception in this block, including from connect,
			// makes the method return null.
			conn.setConnectTimeout(180000);
			conn.setRequestProperty("accept", "*/*");
			conn.connect();
		} catch (Exception ex) {
			conn = null;
		}
		return conn;
	}

	public void run() {
		synchronized (sendLock) {
			while (HttpCommunicator.msgList.size() > 0) {
				HttpURLConnection con = null;
				OutputStream writer = null;

				DataInputStream input = null;
				InputStream inputStream = null;
				try {
					Thread.sleep(2 * 1000);
					
					con = getHttpConnection(mUrl, true);
					// The message has not been removed yet, so after switching to PROXY_URL and
					// clearing the saved URL the loop retries it. If the connection fails when
					// already on PROXY_URL, the loop breaks and leaves the queue for the next run.
					if (con == null&&!mUrl.toString().equals(PROXY_URL)) {
						Tools.debug("create http connect error, use PROXY_URL retry.");
						mUrl = new URL(PROXY_URL);
						SyncData.Proxy_Url = null;
						SyncData.saveProxyUrl(AActivity.currentActivity);
						continue;
					}
					if (con == null) {
						Tools.debug("creat http connection error!");
						AActivity.currentActivity.handle.sendEmptyMessage(0x09);
						break;
					}
					writer = con.getOutputStream();
					writer.write(msgList.remove(0));
					writer.flush();
					writer.close();
					int res = con.getResponseCode();
					Tools.debug("responseCode: " + res);
					// The message was already removed, so a response other than 200 or 206 drops
					// it rather than retrying.
					if(res != 200 && res != 206){
						AActivity.currentActivity.handle.sendEmptyMessage(0x09);
						con.disconnect();
						continue;
					}
					input = null;
					inputStream = null;
					try {
						inputStream = con.getInputStream();
						input = new DataInputStream(inputStream);
						byte b = input.readByte();
						if (b != startFlag) {
							AActivity.currentActivity.handle.sendEmptyMessage(0x09);
							// The continue still runs the finally block, so the streams are closed
							// first.
							continue;
						}
						int bodyLen = input.readInt();
						short ver = input.readShort();
						int msgLen = input.readInt();
						// The fixed header fields are start byte, bodyLen, ver, msgLen and usrLen
						// (1+4+2+4+4 bytes), followed by usrLen bytes of user id and a 2-byte
						// appCode, so the fixed parts sum to 17.
						int usrLen = input.readInt();
						//消息长度=消息总长度-协议头-用户id-协议命令头
						long declaredLen = (long) bodyLen - 17 - usrLen;
						if (usrLen < 0 || declaredLen < 0 || declaredLen > Integer.MAX_VALUE) {
							throw new IOException("invalid message length");
						}
						input.skipBytes(usrLen);
						short appCode = input.readShort();
						byte[] msg = null;
						msgLen = (int) declaredLen;
						msg = readBody(input, msgLen);
						Handler handle = AActivity.currentActivity.handle;
						if (handle != null) {
							Message m = handle.obtainMessage(-108);
							m.obj = msg;
							m.arg1 = appCode;
							handle.sendMessage(m);
						}
					} catch (Exception e) {
						Tools.debug("read http message error!");
						e.printStackTrace();
						AActivity.currentActivity.handle.sendEmptyMessage(0x09);
					} finally {
						if(input!=null)
							input.close();
						if(inputStream!=null)
							inputStream.close();
					}

				} catch (Exception ex) {
					Tools.debug("send http message error.");
					ex.printStackTrace();
					AActivity.currentActivity.handle.sendEmptyMessage(0x09);
				}

			}
		}

	}

	/**
	 * Reads exactly length bytes in chunks of up to 8192 and throws EOFException if the stream
	 * ends early. The output buffer starts at min(length, 8192), so a large declared length is not
	 * allocated up front, and a length of 0 returns an empty array.
	 */
	private static byte[] readBody(DataInputStream input, int length) throws IOException {
		byte[] buf = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buf.length));
		int remaining = length;
		while (remaining > 0) {
			int n = input.read(buf, 0, Math.min(buf.length, remaining));
			if (n == -1)
				throw new EOFException();
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * 同步发送消息。
	 * 
	 * @param msg
	 *            the msg
	 */
	public void sendMsg(byte[] msg) {
		synchronized (msgList) {
			// Empty arrays are not queued, but a drain thread still starts.
			if(msg.length>0&&!msg.equals(null))
				msgList.add(msg);
		}
		new Thread(this).start();
	}

	/**
	 * 异步发送消息。
	 * 
	 * @param msg
	 *            the msg
	 */
	public void sendMsg_async(final byte[] msg) {
		// The add runs on its own thread so the caller never waits for the msgList lock; unlike
		// sendMsg, this method queues empty arrays too.
		new Thread(new Runnable() {
			public void run() {
				synchronized (msgList) {
					msgList.add(msg);
				}
				new Thread(HttpCommunicator.this).start();
			}
		}).start();
	}

}
