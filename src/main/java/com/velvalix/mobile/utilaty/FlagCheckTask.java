/*
 * Calls examine every 9 seconds with whether schedule ran since the previous check, and clears the
 * flag after each check. schedule also calls examine(true) at once and starts the loop only if it
 * is not already running, and stop ends the loop.
 */
package com.velvalix.mobile.utilaty;

import android.os.Handler;

public abstract class FlagCheckTask{
	private boolean useful = false;
	private Handler mHandler = new Handler();
	private boolean isStated = false;
	public static final int SECOND = 1000;
	public static final int MINITE = 60000;
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			examine(useful);
			useful = false;
			mHandler.postDelayed(runnable, 3*3000l);
		}
	};
	
	public abstract void examine(boolean flag);
	
	public void stop(){
		if(isStated){
			mHandler.removeCallbacks(runnable);
		}
		isStated = false;
	}
	
	public void schedule(){
		useful = true;
		examine(useful);
		if(!isStated){
			isStated = true;
			mHandler.post(runnable);
		}
	}
}
