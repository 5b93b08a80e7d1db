/*
 * Downloads an update APK from a URL on a background thread into an app-private file, then opens
 * the system package installer on that file. update() cancels any earlier run, sets isRunning, and
 * starts a new thread running run(). run() downloads and, on success, installs. If the download or
 * the installer launch fails, message 15 is posted to the current activity's handler.
 * interruptUpdate() clears isRunning, which ends the copy loop and skips the installer launch.
 */
package com.tencent.qqgame.hall.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.qqgame.hall.communication.HttpCommunicator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新.
 */
public class UpdateVersion implements Runnable {
	/**
	 * 缓冲区大小
	 */
	private final int BUFFER_SIZE = 4096;

	/**
	 * 临时文件名
	 */
	private static final String TMP_FILE_NAME = "TMPQQLord.apk";

	/**
	 * This flag is set only by update() and cleared by interruptUpdate(). It is read by run, the
	 * copy loop and installSoftWare.
	 */
	private boolean isRunning = false;

	private final String updateUrl;

	private final Context context;

	/**
	 * 用于下载更新apk
	 */
	private Thread thread;

	/**
	 * 创建版本更新器
	 * 
	 * @param context
	 *            用于保存下载文件及启动安装
	 * @param url
	 *            更新包下载地址
	 */
	public UpdateVersion(Context context, String url) {
		super();
		this.context = context;
		this.updateUrl = url;
	}

	public static void deleteDownloadFile(final Context context) {
		try {
			// Any exception while deleting is ignored.
			context.deleteFile(TMP_FILE_NAME);
		} catch (Exception e) {
		}
	}

	/**
	 * 下载文件
	 * 
	 * @return
	 */
	private boolean downloadFile() {
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		HttpURLConnection httpConn = null;
		byte[] buffer = new byte[BUFFER_SIZE];
		int length = 0;
		try {
			Tools.debug("updateUrl:" + updateUrl);
			httpConn = HttpCommunicator.getHttpConnection(new URL(updateUrl), false);
			if (httpConn == null) {
				return false;
			}
			bis = new BufferedInputStream(httpConn.getInputStream());
			// The file is opened only after the connection is obtained, so a null connection
			// leaves the existing file untouched.
			fos = context.openFileOutput(TMP_FILE_NAME, Context.MODE_WORLD_READABLE);
			// 中断时停止写入，但仍按成功返回
			while ((length = bis.read(buffer)) != -1 && isRunning) {
				fos.write(buffer, 0, length);
			}
			fos.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			// Each resource is closed in its own try, so one failed close does not skip the
			// others.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (Exception e) {
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return true;
	}

	/**
	 * 安装软件
	 */
	private boolean installSoftWare() {
		try {
			File file = context.getFileStreamPath(TMP_FILE_NAME);
			// If the update was interrupted, the installer is not launched, yet the method still
			// returns true, so run posts no failure message.
			if (file != null && isRunning) {
				Uri uri = Uri.parse(file.getAbsolutePath());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setClassName("com.android.packageinstaller",
						"com.android.packageinstaller.PackageInstallerActivity");
				context.startActivity(intent);
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * 中断更新线程
	 */
	public void interruptUpdate() {
		isRunning = false;
		if (thread != null) {
			thread.interrupt();
		}
		thread = null;
	}

	/**
	 * 运行软件更新
	 */
	public void run() {
		// Calling run directly, without update(), does nothing because the flag starts false.
		if (!isRunning) {
			return;
		}

		// 下载文件
		boolean isSuccess = downloadFile();
		if (isSuccess) {
			// 通知安装
			isSuccess = installSoftWare();
			if (!isSuccess) {
				// 显示更新失败
				AActivity.currentActivity.handle.sendEmptyMessage(15);
			}
		} else {
			// 显示更新失败
			AActivity.currentActivity.handle.sendEmptyMessage(15);
		}
		return;
	}

	/**
	 * 开始更新
	 */
	public void update() {
		// Any previous download is stopped first, so only one thread holds the flag when the new
		// thread starts.
		interruptUpdate();
		isRunning = true;
		thread = new Thread(this);
		thread.start();
	}
}
