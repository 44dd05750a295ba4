/*
 * Static registry of open screens that lets logout finish them all at once and then stop and clear
 * MessagePool.
 */
package com.velvalix.mobile;

import android.app.Activity;

import com.velvalix.mobile.controler.MessagePool;

import java.util.LinkedList;
import java.util.List;

public class ActBox {
	
	private static List<Activity> activities = new LinkedList<Activity>();
	/**
	 * True only while logout runs. removeAct ignores removals during that time, and the list is
	 * cleared once the loop has finished.
	 */
	private static boolean logout = false;
	
	public static void addAct(Activity act){
		activities.add(act);
	}
	
	public static void removeAct(Activity act){
		if(!logout && activities.contains(act)){
			activities.remove(act);
		}
	}
	
	public static void logout(){
		try {
			logout = true;
			for(Activity act : activities){
				act.finish();
			}
			activities.clear();
			MessagePool.stopAndClearAll();
			logout = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
