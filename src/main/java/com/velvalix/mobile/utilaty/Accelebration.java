/*
 * Estimates acceleration from successive Location fixes as the change in speed over elapsed
 * seconds, then makes the current fix the baseline for the next call. The first call only records
 * the baseline and returns 0, and any call returns 0 while either acceleration setting is
 * negative.
 */
package com.velvalix.mobile.utilaty;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.velvalix.mobile.constant.YesSetting;

public class Accelebration {
	private static final String TAG = null;
	/**
	 * 起始速度
	 */
	private float startSpeed=-1;
	/**
	 * 起始时间
	 */
	private long startMoment=-1;
	/**
	 * 首个点的时间
	 */
	private long mMoment=-1;
	private float accelebration;
	private YesSetting setting;
	
	public Accelebration(Context context){
		setting = new YesSetting(context);
	}
	
	public float calculate(Location location) {
		Log.w(TAG, "MessageOverAccelebration...");
		float acc=0.0f;
		long currentMoment = location.getTime();
		float speed = location.getSpeed();
		float AccValue = setting.getAccelebrateUpValue();
		float AccTime = setting.getAccelebrateUpTime();
		if(AccValue<0||AccTime<0){
			return acc;//没有获取设置，则不运算
		}
		if (startSpeed == -1) {
			startSpeed = speed;
		}
		if(mMoment == -1){
			mMoment= currentMoment;
		}
		if (startMoment == -1) {
			startMoment = currentMoment;
		}else{
				// For example, 10 m/s followed by 13 m/s 1500 ms later gives 3 / 1.5 = 2.
				accelebration = (speed - startSpeed)/((currentMoment-startMoment)/1000f);
				acc = accelebration;
				startSpeed = speed;
				startMoment = currentMoment;
		}
		return acc;
	}

}
