/*
 * Shows the about screen: it registers with ActBox so the exit prompt can close it, builds the
 * custom title bar through setContentView2, and puts the package's version name into the version
 * label. It removes itself from ActBox when destroyed.
 */
package com.velvalix.mobile;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class ActAbout extends ActBase{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActBox.addAct(this);
		setContentView2(R.layout.act_about);
		
		((TextView)findViewById(R.id.aa_version)).setText("版本号：" + getVersionName());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActBox.removeAct(this);
	}
	
	/**
	 * Falls back to an empty string if the package lookup throws, so the label then shows only its
	 * prefix.
	 */
	private String getVersionName(){
		String version = "";
		try {
			PackageManager pm = getPackageManager();
			//给定PackageName 返回 PackageInfo，而PackageInfo中包括了AndroidManifest.xml中的一些数据信息：包名、VersionCode和VersonName等等。  
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(),0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

}
