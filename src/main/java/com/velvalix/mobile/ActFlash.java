/*
 * Splash screen that gates entry to ActMain. With the network up, it first checks for a newer
 * client version. It then registers the device by IMEI unless settings mark it as registered. On
 * first use with GPS off, it asks the user to open location settings. A failure at any step skips
 * ahead to alertMessage, which either shows the GPS prompt or schedules the two-second hand-off to
 * ActMain. Returning from the settings screen runs alertMessage again, so the GPS check repeats
 * until GPS is on or the user declines.
 */
package com.velvalix.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.velvalix.mobile.constant.Params;
import com.velvalix.mobile.constant.YesSetting;
import com.velvalix.mobile.net.YesNet;
import com.velvalix.mobile.service.ServDownload;

import org.json.JSONObject;

public class ActFlash extends ActBase {
	public static final String TAG = ActFlash.class.getSimpleName();
	private Handler handler = new Handler();
	/**
	 * Kept here because ActBase's dialog field is private; the overridden wakeProgressDialog and
	 * cancelProgressDialog both use this one.
	 */
	private ProgressDialog mProgDialog;
	/**
	 * Shadows ActBase's setting field; the methods in this class read this instance.
	 */
	private YesSetting setting;
	private LocationManager lm;
	private AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题
		setContentView(R.layout.act_flash);
		setting = new YesSetting(this);
		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// The first-use progress dialog opens before any network work and closes only in the
		// delayed hand-off.
		alertWaitProgress();
		
		// A result of 0 skips both the update and registration steps and goes straight to the GPS
		// check.
		if (ActMain.checkNetState(this) != 0) {
			checkUpdate();
		} else {
			alertMessage();
		}
	}
	
	/*****
	 * 检查版本升级
	 */
	@Override
	public void checkUpdate() {
		try {
			JSONObject obj = YesNet.ntspheader("", "", "");
			obj.put("clientversion", getVersionCode(this));

			String json = obj.toString();
			YesNet.post(this, Params.SERVICE_HOST + "/system/other/clientversion", json,
					new YesNet.HttpListner() {
						@Override
						public void success(String result) {
							try {
								JSONObject obj = new JSONObject(result);
								JSONObject header = obj
										.getJSONObject("ntspheader");
								// Unlike ActBase, a nonzero errcode here still moves on, straight
								// to alertMessage, and skips registration.
								if (header.getInt("errcode") == 0) {
									JSONObject version = obj
											.getJSONObject("version");
									int new_version = version.getInt("version");
									// An up-to-date client goes on to registration; an older one
									// waits on the update dialog, which cannot be cancelled.
									if (getVersionCode(ActFlash.this) < new_version) {
										dialogNewVersion(
												version.getString("introduction"),
												version.getString("versionname"),
												version.getString("url"));
									} else {
										checkRegist();
									}
								} else {
									alertMessage();
								}
							} catch (Exception e) {
								e.printStackTrace();
								alertMessage();
							}
						}

						@Override
						public void failed(String result) {
							alertMessage();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			alertMessage();
		}
	}
	
	protected void checkRegist(){
		// Once a registration succeeds, the settings flag makes later launches skip this request.
		if (setting.isRegist()) {
			alertMessage();
		} else {
			try {
				String imei = getIMEI();
				// A null IMEI, including one left null by a lookup exception, skips registration
				// and continues the flow.
				if (imei != null) {
					JSONObject obj = new JSONObject();
					JSONObject apikey = new JSONObject();
					apikey.put("apikey", "YOUR_API_KEY");
					obj.put("ntspheader", apikey);
					obj.put("deviceid", imei);
					obj.put("phonetype", 1);

					String json = obj.toString();
					YesNet.post(this, Params.SERVICE_HOST + "/assist/user/reg", json,
							new YesNet.HttpListner() {
								@Override
								public void success(String result) {
									try {
										JSONObject obj = new JSONObject(result);
										int errcode = obj
												.getJSONObject("ntspheader")
												.getInt("errcode");
										// Both 0 and 1001 mark the device as registered; any other
										// code leaves the flag unset, so registration is tried
										// again on the next launch.
										switch (errcode) {
										case 0:
											setting.setRegisted();
											break;
										case 1001: // 已经注册
											setting.setRegisted();
											break;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Placed after the try so the flow continues even when the
									// reply cannot be parsed.
									alertMessage();
								}

								@Override
								public void failed(String result) {
									alertMessage();
								}
							});
				} else {
					alertMessage();
				}
			} catch (Exception e) {
				e.printStackTrace();
				alertMessage();
			}
		}
	}
	
	private String getIMEI(){
		//获取手机IMEI
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}
	
	private void alertMessage(){
		try {
			// The GPS prompt appears only while first use is flagged and the GPS provider is off;
			// the dialog is built once and reused when onRestart calls this again.
			if(setting.getFirstUse() && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				if(alertDialog == null) initAlertDialog(this);
				alertDialog.show();
			}else{
				wait_finish_start_next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void alertWaitProgress(){
		if(setting.getFirstUse()){
			Log.i(TAG, "首次运行，请耐心等待…");
			wakeProgressDialog(this, "首次运行，请耐心等待…");
		}
	}
	
	private void wait_finish_start_next(){
		// After 2000 ms this clears the first-use flag, closes the progress dialog, opens ActMain
		// and finishes the splash. Once the flag reads false, later launches skip the wait dialog
		// and the GPS prompt.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setting.setFirstUseNo();
				cancelProgressDialog();
				Intent intent = new Intent(ActFlash.this, ActMain.class);
				startActivity(intent);
				finish();
			}
		}, 2000);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from location settings re-runs the check, so the prompt returns if GPS is
		// still off.
		alertMessage();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The GPS dialog is dismissed whenever the screen stops; onRestart shows it again if it is
		// still needed.
		if(alertDialog != null){
			try {
				alertDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void wakeProgressDialog(Activity activity,String msg){
		mProgDialog = ProgressDialog.show(activity, null, msg, true, true);
	    WindowManager.LayoutParams params = mProgDialog.getWindow().getAttributes();
	    params.gravity =  Gravity.BOTTOM; //设置所在位置
	    mProgDialog.getWindow().setAttributes(params);
	}
	
	@Override
	protected void cancelProgressDialog() {
		if (mProgDialog != null && mProgDialog.isShowing()) {	
			mProgDialog.cancel();
		}
	}
	
	protected void initAlertDialog(final Activity context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("需要打开GPS才能更好的使用“智驾助手”服务，现在打开GPS吗？");
		builder.setTitle("提示");
		// Not cancelable, so the user must pick a button for the flow to continue.
		builder.setCancelable(false);
		builder.setPositiveButton("打开GPS", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openGPSSettings();
			}
		});
		builder.setNegativeButton("不了，谢谢", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Declining adds 2000 ms before wait_finish_start_next, which adds its own 2000
				// ms, so ActMain opens about four seconds after the tap.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						wait_finish_start_next();
					}
				}, 2000);
			}
		});
		alertDialog = builder.create();
	}
	
	/**
	 * 跳转到开启GPS界面
	 */
	private void openGPSSettings() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void toast(Context context, String msg){
		Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
		View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
		TextView txt = (TextView) view.findViewById(R.id.toast_txt);
		txt.setText(msg);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Same dialog as in ActBase, but it cannot be cancelled and both buttons continue the splash
	 * flow.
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

		dialog.setCancelable(false);
		dialog.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						toast(ActFlash.this, "已转至后台更新！");
						
						// The hand-off to ActMain is scheduled before the download starts, so the
						// app moves on while ServDownload works; registration is skipped on this
						// path.
						wait_finish_start_next();
						
						Intent intent = new Intent(ActFlash.this,
								ServDownload.class);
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
						
						// Declining the update resumes the normal path at the registration step.
						checkRegist();
					}
				});
		dialog.show();
	}

}
