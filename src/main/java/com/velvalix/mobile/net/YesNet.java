/*
 * Sends request bodies by HTTP POST on a shared static thread pool and reports the outcome through
 * HttpListner, on the UI thread when an Activity is given. post builds the request, sets both
 * timeouts, reads the body on status 200 and routes the result to httpSuccess or httpFailed. Any
 * exception also goes to httpFailed with its message. getFileSizeByUrl reads the Content-Length
 * header, and ntspheader builds the header object that is wrapped into request bodies.
 */
package com.velvalix.mobile.net;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * HTTP 连接类，使用Post方式发送Json字符串,使用单独线程的ThreadPoolExecutor执行HTTP请求
 */
public class YesNet {
	private static final String TAG = YesNet.class.getSimpleName();

	/** 连接超时 10秒 */
	private static final int CONNECTION_TIMEOUT = 10 * 1000;
	/** socket超时 10秒 */
	private static final int SO_TIMEOUT = 10 * 1000;
	/** API_KEY */
	public static final String API_KEY = "YOUR_API_KEY";
	/** CORPID */
	public static final String CORPID = "1001";
	/** 使用单独的ThreadPoolExecutor执行Http请求 */
	private static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
			5, 10, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
			new ThreadPoolExecutor.DiscardOldestPolicy()); // 超负荷的工作策略

	/** http监听器 */
	public interface HttpListner {
		void success(String result);

		void failed(String result);
	}

	/**
	 * 向NTSP服务器发送内容为content的Post请求
	 * 
	 * @param activity
	 *            用于runOnUiThread，可为null
	 * @param url
	 *            发送内容的url地址
	 * @param content
	 *            发送的http信息的实体内容
	 * @param listener
	 *            http请求监听器
	 */
	public static void post(final Activity activity, final String url,
			final String content, final HttpListner listener) {
		Log.i(TAG, "request url: " + url);
		Log.i(TAG, "request content: " + content);

		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					HttpPost httpPost = new HttpPost(url);
					// 设置要求服务器返回的为Json格式的内容
					httpPost.addHeader("Content-Type",
							"application/json;charset=UTF-8");
					// Null or empty content sends a POST with no body.
					if (content != null && content.length() > 0) {
						// getBytes uses the platform default charset. Reading those bytes back as
						// ISO-8859-1, the default charset of StringEntity, makes the entity carry
						// the same bytes unchanged.
						StringEntity entity = new StringEntity(new String(
								content.getBytes(), "ISO-8859-1"));
						httpPost.setEntity(entity);
					}
					// A new client is made for each request, with 10 s limits both for connecting
					// and for waiting on data.
					DefaultHttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT,
							CONNECTION_TIMEOUT);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
					HttpResponse response = httpClient.execute(httpPost);
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						final String result = EntityUtils.toString(response
								.getEntity());
						Log.i(TAG, "request url: " + url);
						Log.i(TAG, "result: " + result);
						httpSuccess(activity, listener, result); // 返回HTTP应答
					} else {
						// Any status other than 200 is reported in text form, for example
						// "statusCode: 404".
						httpFailed(activity, listener, "statusCode: "
								+ statusCode);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					// getMessage can be null, and it is passed to failed unchanged.
					httpFailed(activity, listener, e.getMessage());
				}
			}
		};

		// 添加到线程池执行
		threadPoolExecutor.execute(runnable);
	}

	/**
	 * 调用HTTP请求监听器的success方法
	 * 
	 * @param activity
	 *            用于runOnUiThread，可为null
	 * @param listner
	 *            http请求监听器
	 * @param result
	 *            http请求返回的字符串
	 */
	private static void httpSuccess(Activity activity,
			final HttpListner listner, final String result) {
		// With a null activity, the listener runs on the pool thread, so it must not touch views
		// directly.
		if (activity == null) {
			listner.success(result);
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listner.success(result);
				}
			});
		}
	}

	/**
	 * 调用HTTP请求监听器的failed方法
	 * 
	 * @param activity
	 *            用于runOnUiThread，可为null
	 * @param listner
	 *            http请求监听器
	 * @param result
	 *            http请求失败的错误信息
	 */
	private static void httpFailed(Activity activity,
			final HttpListner listner, final String result) {
		if (activity == null) {
			listner.failed(result);
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listner.failed(result);
				}
			});
		}
	}

	/**
	 * 功能：根据地址获得文件的大小
	 * 
	 * @param urlString
	 *            文件的网络地址
	 * @return 文件的大小,单位B
	 */
	public static long getFileSizeByUrl(String urlString) {
		URL url;
		try {
			url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setAllowUserInteraction(true);
			conn.connect();
			// The header comes back as a string; conn is disconnected before the string is parsed.
			String strlength = conn.getHeaderField("Content-Length");
			conn.disconnect();
			// A missing Content-Length header makes parseLong throw NumberFormatException.
			return Long.parseLong(strlength);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
		}
		// Malformed URLs, I/O errors and a missing length end here with 0.
		return 0L;
	}

	/** 封装头 */
	public static JSONObject ntspheader(String sessionid, String zjid,
			String productid) {
		// Produces {"ntspheader": {...}} with fixed apikey, version and corpid, the three given
		// ids, and empty errcode and errmsg. If a put throws, the exception is caught and the
		// object built so far is returned.
		JSONObject object = new JSONObject();
		JSONObject ntpsheader = new JSONObject();
		try {

			ntpsheader.put("apikey", API_KEY);
			ntpsheader.put("version", "1.0");
			ntpsheader.put("sessionid", sessionid);
			ntpsheader.put("zjid", zjid);
			ntpsheader.put("productid", productid);
			ntpsheader.put("corpid", CORPID);
			ntpsheader.put("errcode", "");
			ntpsheader.put("errmsg", "");
			object.put("ntspheader", ntpsheader);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
