/*
 * Treats a fix as stopped only when the stop setting is on; with it off, even a speed of 0 does
 * not count as a stop.
 */
package com.velvalix.mobile.controler;

import android.content.Context;
import android.location.Location;

import com.velvalix.mobile.constant.YesSetting;

/**
 * 停车判断
 */
public class StopJudge {

	private YesSetting setting;

	public StopJudge(Context context) {
		setting = new YesSetting(context);
	}

	/** 开车模式下，速度低于 1 m/s 视为停车 */
	public boolean isStop(Location location) {
		return setting.needJudgeStop() && location.getSpeed() < 1;
	}
}
