/*
 * Downloads a file in the background and reports progress in a status-bar notification and an
 * optional floating progress dialog. An ACTION_DOWNLOAD intent hands the DOWNLOAD_URL extra to the
 * shared Downloader on a new thread. The Downloader's count callback turns counts into a
 * percentage, updates the notification and, once the dialog exists, posts the percentage to the
 * Handler, which moves the progress bar. An ACTION_PROCESS intent shows the dialog, building it on
 * first use, and cancelling from the dialog stops the Downloader, drops the dialog, clears the
 * notification and stops the service.
 */
package com.velvalix.mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvalix.mobile.ActDownloadProcess;
import com.velvalix.mobile.R;
import com.velvalix.mobile.constant.HyUtil;
import com.velvalix.mobile.net.Downloader;
import com.velvalix.mobile.utilaty.CustomDialog;
import com.velvalix.mobile.utilaty.NotificationExtend;

public class ServDownload extends Service {
	
	private static final String TAG = "ServDownload";
	
	public static final String DOWNLOAD_URL="DOWNLOAD_URL";
	public static final String ACTION_DOWNLOAD = "ACTION_DOWNLOAD";
	public static final String ACTION_PROCESS = "ACTION_PROCESS";

	/**
	 * 下载窗口
	 */
	private CustomDialog dialog=null;
	/**
	 * 进度条
	 */
	private ProgressBar progressBar = null;
	private TextView text_loading=null;

	
	protected NotificationExtend notification;
	/**
	 * Created while the service is constructed, so it runs messages on the main thread, and
	 * msg.what carries the percentage. progressBar and text_loading are assigned before dialog,
	 * and messages are only sent while dialog is non-null, so the views exist here. After a stop,
	 * the notification is cancelled now and again 500 ms later.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			progressBar.setProgress(msg.what);
			text_loading.setText(msg.what + "%");
			if(downloader.isStop()){
				notification.cancelNotification();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						notification.cancelNotification();
					}
				}, 500);
			}
		};
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notification=new NotificationExtend(this,ActDownloadProcess.class,ACTION_PROCESS);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no intent there is no action to read, so the superclass's default start result is
		// returned.
		if(intent==null){
			return super.onStartCommand(intent, flags, startId);
		}
		Log.i(TAG, "action : "+intent.getAction());
		if(ACTION_DOWNLOAD.equals(intent.getAction())){
			String url=intent.getStringExtra(DOWNLOAD_URL);
			download(url);
		}else if(ACTION_PROCESS.equals(intent.getAction())){
			showDownloadDialog();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Each call starts a new thread that writes to the same fixed path under HyUtil.SDPATH, so the
	 * download stays off the thread running onStartCommand.
	 */
	private void download(final String url){
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloader.downloadFile(HyUtil.SDPATH + "abc/abc.apk", url);
			}
		}).start();
	}

	Downloader downloader = new Downloader(this, new Downloader.DownloadCount() {

		@Override
		public void setCount(int count, int totalCount) {
			if(downloader.isStop()){
				notification.cancelNotification();
			}else{
				// Multiplying by 100L makes the product a long, so large counts do not overflow
				// int: 30,000,000 of 60,000,000 gives 3,000,000,000 / 60,000,000 = 50.
				int p = (int) (count * 100L / totalCount);
				notification.setLatestEventInfo(p + "%");
				if(dialog!=null){
					handler.sendEmptyMessage(p);
				}
			}
		}
	});
	
	private void showDownloadDialog(){
		if(dialog!=null){
			if(!dialog.isShowing()){
				dialog.show();
			}
			return;
		}
		/* 显示进度表 */
		CustomDialog.Builder builder = new CustomDialog.Builder(ServDownload.this);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.progressdialog_normal_layout, null);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar_content);
		text_loading = (TextView)v.findViewById(R.id.text_loading);
		builder.setPositiveButton("后台下载", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		TextView introduceView = (TextView)v.findViewById(R.id.text_message);
		introduceView.setText("更新下载中,请稍后...");
		builder.setContentView(v);
		builder.setTitle("下载");
		// Order matters: dialog is nulled after the stop, so later callbacks no longer post to the
		// Handler and the next ACTION_PROCESS builds a new dialog.
		builder.setNegativeButton("取消下载", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(ServDownload.this.dialog!=null&&ServDownload.this.dialog.isShowing()){
					ServDownload.this.dialog.cancel();
				}
				downloader.setStop(true);
				ServDownload.this.dialog=null;
				notification.cancelNotification();
				ServDownload.this.stopSelf();
			}
		});
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); // 宽和高
		// A system-alert window type lets the dialog appear from a Service context, which has no
		// activity window.
		dialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT); // 系统提示窗口类型
		dialog.show();
	}
}
