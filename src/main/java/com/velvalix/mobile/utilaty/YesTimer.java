/*
 * Ticks once a second on a Handler and passes the whole seconds elapsed since the start moment to
 * setTime, keeping the last value for the score methods. start schedules the first tick one second
 * later, and stop removes pending ticks and clears the prompt flag. The scores either map elapsed
 * minutes through fixed curves or measure how much of a trip falls in set time-of-day windows.
 */
package com.velvalix.mobile.utilaty;

import android.os.Handler;

import java.util.Calendar;

public abstract class YesTimer {
	private boolean drivingPrompt = false;
	private Handler mHandler = new Handler();
	private long mMoment;
	private int second=0;
	public static final int SECOND = 1000;
	public static final int MINITE = 60000;
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The cast binds to the millisecond difference before the integer division, so 65,400
			// ms gives 65.
			second = (int) (System.currentTimeMillis() - mMoment)/SECOND;
			setTime(second);
			mHandler.postDelayed(runnable, SECOND);
		}
	};
	
	public abstract void setTime(int second);
	
	public void start(long moment){
		mMoment = moment;
		mHandler.postDelayed(runnable, SECOND);
	}
	
	public void stop(){
		mHandler.removeCallbacks(runnable);
		drivingPrompt=false;
	}
	
	/**
	 * 提示已经开始
	 */
	public void setPrompted(){
		drivingPrompt = true;
	}
	/**
	 * 获取是否已提示可以开始计时了
	 * @return
	 */
	public boolean getPrompted(){
		return drivingPrompt;
	}
	
	/**
	 * Worked values: 0 min gives 0, 10 gives 50 + 100/4 = 75, 20 gives 100, 30 gives 75, and 45
	 * gives 2250/45 = 50.
	 */
	public int getEcoScore(){
		int score=0;
		int min = second/60;
		if(min>0&&min<=10){
			score = (int) (50+Math.pow(min, 2)/4);
		}else if(min>10&&min<=30){
			score = (int) (100 - Math.pow(min-20, 2)/4);
		}else if(min>30){
			score = 2250/min;
		}
		return score;
	}
	/**
	 * 30 min gives 100 - 900/90 = 90, 60 gives 60, and 61 gives 3600/61 = 59.
	 */
	public int getSafeDrivingScore(){
		int score=0;
		int min = second/60;
		if(min>0&&min<=60){
			score = (int) (100-Math.pow(min,2)/90);
		}else if(min>60){
			score = 3600/min;
		}
		return score;
	}
	/** 根据出发时间及结束时间计算驾驶的时刻分数 */
	public int getDrivingMomentScore(long endMoment) {
		// This is the percentage of trip time inside the windows. A trip from 10:00 to 11:00 on
		// the same day has 60 safe minutes out of 60, so it scores 100.
		int score = (int) (100 * (getSafeTime(mMoment, endMoment) * 60 * 1000f / (endMoment - mMoment))) ;
		return score;
	};
	/** 根据驾驶历史获得安全驾驶时间 单位：分钟 */
	private int getSafeTime(long startMoment, long endMoment){
		int safeTime = 0;
		long time = endMoment - startMoment;
		int safeHour = 0;
		int safeMinite = 0;
		int safeDate = 0;
        
		Calendar calendar = Calendar.getInstance();
        
		calendar.setTimeInMillis(startMoment);
		int startTimeHour = calendar.get(Calendar.HOUR_OF_DAY);
		int startTimeMiniteHour = calendar.get(Calendar.MINUTE);
		int startTimeHM = startTimeHour * 60 + startTimeMiniteHour;
		
		calendar.setTimeInMillis(endMoment);
		int endTimeHour = calendar.get(Calendar.HOUR_OF_DAY);
		int endTimeMiniteHour = calendar.get(Calendar.MINUTE);
		int endTimeHM = endTimeHour * 60 + endTimeMiniteHour;
		/********非驾驶时间换算*********/
		if(time>=(1000 * 60 * 24* 60l)){//一天以上需要换算过去的非驾驶时间
			safeDate = (int) (time / (1000 * 60 * 24* 60l)*18*60);//过一天的安全时间。
		}
		if(startTimeHM<endTimeHM){
			/*******计算驾驶时间中的安全时段********/
			safeHour = getTimeIntersection(0, 59, startTimeHM, endTimeHM);
			safeMinite = getTimeIntersection(300, 12*60+59, startTimeHM, endTimeHM);
			safeMinite += getTimeIntersection(15*60, 24*60-1, startTimeHM, endTimeHM);
			safeTime = safeDate + safeHour + safeMinite;
		}else if(startTimeHM>endTimeHM){
			// A trip that crosses midnight is split into start to 23:59 and 00:00 to end.
			safeHour = getTimeIntersection(0, 59, startTimeHM, 24*60-1);
			safeMinite = getTimeIntersection(300, 12*60+59, startTimeHM, 24*60-1);
			safeMinite += getTimeIntersection(15*60, 24*60-1, startTimeHM, 24*60-1);
			safeHour += getTimeIntersection(0, 59, 0, endTimeHM);
			safeMinite += getTimeIntersection(300, 12*60+59, 0, endTimeHM);
			safeMinite += getTimeIntersection(15*60, 24*60-1, 0, endTimeHM);
			safeTime = safeDate + safeHour + safeMinite;
		}
		return safeTime;
	}

	/** 比较两条时间线段的交集 返回交集的长度，如果为0则表示没有交集 */
	static int getTimeIntersection(int left1, int right1, int left2, int right2) {
		// Overlap is measured as a difference of endpoints, so (300, 779, 600, 660) gives 60 and
		// ranges that only touch give 0.
		if (right2 <= left1 || left2 > right1) {
			// 没有交集
			return 0;
		} else if (left2 <= left1) {
			if(right2 <= right1){
				return right2 - left1;
			}else if(right2 > right1){
				return right1 - left1 ;
			}
		} else if (left2 > left1) {
			if(right2 <= right1){
				return right2-left2;
			}else if(right2 > right1){
				return right1 - left2 ;
			}
		}
		return 0;
	}
}
