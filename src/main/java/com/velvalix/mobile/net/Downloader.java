/*
 * Streams a URL into a file on the calling thread, reporting the byte count after each read of up
 * to 1024 bytes, and opens the package installer only when the whole body arrived. stop is
 * volatile, so a setStop(true) from another thread ends the loop. downloadFile clears stop on
 * entry and sets it again on exit, so isStop tells a listener that the transfer has ended.
 */
package com.velvalix.mobile.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载，下载过程中报告进度，下载完整后打开安装
 */
public class Downloader {
	private static final String TAG = Downloader.class.getSimpleName();

	private Context context;
	private DownloadCount downloadCount;
	private volatile boolean stop = false;

	/** 下载进度 */
	public interface DownloadCount {
		void setCount(int count, int totalCount);
	}

	public Downloader(Context context, DownloadCount downloadCount) {
		this.context = context;
		this.downloadCount = downloadCount;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	/** 下载已结束或被停止 */
	public boolean isStop() {
		return stop;
	}

	public void downloadFile(String path, String url) {
		stop = false;
		File file = new File(path);
		file.getParentFile().mkdirs();
		int count = 0;
		// Stays -1 if the connection fails; getContentLength also gives -1 when the length is
		// unknown.
		int totalCount = -1;
		boolean whole = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			totalCount = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int length;
				while (!stop && (length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
					count += length;
					downloadCount.setCount(count, totalCount);
				}
				// Complete means not stopped, and either the length was unknown or every byte
				// arrived: 3000 of 3000 counts as complete, 2999 of 3000 does not.
				whole = !stop && (totalCount < 0 || count == totalCount);
			} finally {
				out.close();
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "download failed: " + url, e);
		}
		// 结束后再报告一次，调用方据此取消通知
		stop = true;
		// Also runs after a failure, with stop already true.
		downloadCount.setCount(count, totalCount);
		if (whole) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
