/*
 * Shared base for the app's screens. onCreate creates the settings and notification helpers that
 * subclasses use, and setContentView2 adds a custom title bar whose back button finishes the
 * screen. The options menu leads to an update check, the about screen or an exit prompt.
 * checkUpdate posts the installed version code to the server and, for a newer version, offers a
 * dialog that passes the download URL to ServDownload. The progress dialog opened at its start is
 * closed on each outcome. Confirming exit goes through ActBox.logout to finish every tracked
 * screen.
 */
package com.velvalix.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.velvalix.mobile.constant.Params;
import com.velvalix.mobile.constant.YesSetting;
import com.velvalix.mobile.net.YesNet;
import com.velvalix.mobile.service.ServDownload;
import com.velvalix.mobile.utilaty.NotificationExtend;

import org.json.JSONObject;

public class ActBase extends Activity{
	private static final String TAG = ActBase.class.getSimpleName();
	/**
	 * Set by wakeProgressDialog and null until its first call, which is why cancelProgressDialog
	 * checks for null.
	 */
	private ProgressDialog mProgDialog = null;
	/**
	 * Built lazily by dialogExit and kept for later calls, so it stays bound to the context passed
	 * on the first call.
	 */
	AlertDialog.Builder builder;
	protected YesSetting setting;
	protected NotificationExtend notification;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = new YesSetting(this);
		notification = new NotificationExtend(this, ActBase.class, null);
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Each time a screen returns from the stopped state, this sets ActMain's static
		// need_voice_alert flag and removes the helper's notification.
		ActMain.need_voice_alert = true;
		
		if (notification != null) {
			notification.cancelNotification();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void setContentView2(int layoutResID) {  
        // Android rejects feature requests made after the content is set, and the custom title
        // layout can only be applied after it, so these three calls must stay in this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
        super.setContentView(layoutResID);  
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.act_base);// 自定义标题栏 layout文件  
        
        TextView ab_title = (TextView) findViewById(R.id.ab_title);  
        ab_title.setText(getTitle());  
        ab_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));// 标题设置粗体  
        ab_title.getPaint().setFakeBoldText(true);
        
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			Log.i(TAG, "1");
			checkUpdate();
			break;
		case R.id.action_settings2:
			Log.i(TAG, "2");
			Intent intent = new Intent(this, ActAbout.class);
			startActivity(intent);
			break;
		case R.id.action_settings3:
			Log.i(TAG, "3");
			dialogExit(ActBase.this);
			break;
	
		default:
			break;
		}
		// Every branch still falls through to the framework handler, so the return value is
		// whatever super returns.
		return super.onMenuItemSelected(featureId, item);
	}
	
	public void wakeProgressDialog(Activity activity,String msg){
		// Indeterminate and cancelable, so the back key can dismiss it; the next lines move its
		// window to the bottom of the screen.
		mProgDialog=ProgressDialog.show(activity, null, msg, true, true);
	    WindowManager.LayoutParams params = mProgDialog.getWindow().getAttributes();
	    params.gravity =  Gravity.BOTTOM; //设置所在位置
	    mProgDialog.getWindow().setAttributes(params);
	}
	
	protected void cancelProgressDialog() {
		if (mProgDialog != null && mProgDialog.isShowing()) {	
			mProgDialog.cancel();
		}
	}
	
	public void toast(Context context, String msg){
		// The toast is created with empty text and then given the inflated custom view, which
		// carries the real message, centred on screen.
		Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
		View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
		TextView txt = (TextView) view.findViewById(R.id.toast_txt);
		txt.setText(msg);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public int getVersionCode(Context context) {
		// Stays 0 if the package lookup fails, so in checkUpdate any server version above 0 then
		// counts as newer.
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/*****
	 * 检查版本升级
	 */
	public void checkUpdate() {
		try {
			wakeProgressDialog(this, "请稍等..");
			// The request body is the shared header built from three empty strings plus the
			// installed version code.
			JSONObject obj = YesNet.ntspheader("", "", "");
			obj.put("clientversion", getVersionCode(this));

			String json = obj.toString();
			YesNet.post(this, Params.SERVICE_HOST + "/system/other/clientversion", json,
					new YesNet.HttpListner() {
						@Override
						public void success(String result) {
							try {
								cancelProgressDialog();
								JSONObject obj = new JSONObject(result);
								JSONObject header = obj
										.getJSONObject("ntspheader");
								// A nonzero errcode ends quietly: the progress dialog is already
								// closed and nothing is shown.
								if (header.getInt("errcode") == 0) {
									JSONObject version = obj
											.getJSONObject("version");
									int new_version = version.getInt("version");
									// Integer version codes are compared, not names. With 5
									// installed and 6 on the server the update dialog appears;
									// with 6 against 6 the up-to-date toast shows.
									if (getVersionCode(ActBase.this) < new_version) {
										dialogNewVersion(
												version.getString("introduction"),
												version.getString("versionname"),
												version.getString("url"));
									} else {
										toast(ActBase.this, "已是最新版本！");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Parse errors or missing keys land here; cancelling again is
								// harmless because cancelProgressDialog checks isShowing first.
								cancelProgressDialog();
							}
						}

						@Override
						public void failed(String result) {
							cancelProgressDialog();
							toast(ActBase.this, "网络异常，请稍后再试！");
						}
					});
		} catch (Exception e) {
			cancelProgressDialog();
			e.printStackTrace();
		}
	}
	
	/**
	 * url is final so the button listener can hand it to the download service; trim strips
	 * whitespace around the server's version name in the title.
	 */
	private void dialogNewVersion(String introduction, String versionname, final String url) {
		AlertDialog.Builder dialog;
		dialog = new AlertDialog.Builder(this);
		dialog.setMessage(introduction);
		
		TextView title = new TextView(this);
		title.setText("发现新版本" + versionname.trim());
		title.setTextSize(20);
		title.setPadding(0, 15, 0, 15);
		title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));// 标题设置粗体
		title.setGravity(Gravity.CENTER);
		dialog.setCustomTitle(title);

		dialog.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						toast(ActBase.this, "已转至后台更新！");
						Intent intent = new Intent(ActBase.this,
								ServDownload.class);
						// ServDownload receives the download action and the DOWNLOAD_URL extra;
						// the dialog closes first and the user carries on in the app.
						intent.setAction("ACTION_DOWNLOAD");
						intent.putExtra("DOWNLOAD_URL", url);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startService(intent);
					}
				});
		dialog.setNegativeButton("以后再说",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	protected void dialogExit(final Activity context){
		// Only the builder is cached. Message, title and both buttons are set again on every call,
		// so each dialog shown gets fresh listeners.
		if (builder == null) {
			builder = new AlertDialog.Builder(context);
		}
		builder.setMessage("是否退出？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//关闭所有页面和清空语音消息缓存
				ActBox.logout();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
}
