/*
 * Invisible trampoline: it sends an ACTION_PROCESS request to ServDownload and finishes at once,
 * so opening it shows no screen of its own.
 */
package com.velvalix.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvalix.mobile.service.ServDownload;

public class ActDownloadProcess extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, ServDownload.class);
		intent.setAction("ACTION_PROCESS");
		startService(intent);
		finish();
	}

}
