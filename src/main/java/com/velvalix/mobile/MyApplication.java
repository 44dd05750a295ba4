/*
 * Application object that holds a YesSetting built in onCreate and a notification helper, and
 * defines a receiver for system-dialog-close broadcasts. When that receiver sees the home key
 * reason while ActMain.IS_REMINDING is set, it shows the notification. It then queues, through
 * MessagePool, the background voice clip that matches the stored voice choice.
 */
package com.velvalix.mobile;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvalix.mobile.bean.MessageBox;
import com.velvalix.mobile.constant.YesSetting;
import com.velvalix.mobile.controler.MessagePool;
import com.velvalix.mobile.utilaty.NotificationExtend;

public class MyApplication extends Application {

    /**
     * Created in onCreate, so it is null before the application finishes starting.
     */
    protected YesSetting setting;

    protected NotificationExtend notification;

    public void onCreate() {
        super.onCreate();
        setting = new YesSetting(this);
    }

    private BroadcastReceiver homeKeyEventReceiver = new BroadcastReceiver() {

        final static String SYSTEM_HOME_KEY = "homekey";
        final static String SYSTEM_REASON = "reason";

        @Override
        public void onReceive(Context context, Intent intent) {
            // IS_REMINDING is tested first, so the broadcast's action is not read while reminding
            // is off.
            if (ActMain.IS_REMINDING && intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);

                // A missing reason extra, or any reason other than the home key, is ignored.
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        notification.showNotification();
                        MessageBox box = new MessageBox(null);
                        // Uses the same voice codes as the voice screen: 0, 1 and 2 each pick
                        // their own clip. Any other value leaves box.id unset by this switch.
                        switch (setting.getVoice()) {
                        case 0:
                            box.id = R.raw.background_0;
                            break;

                        case 2:
                            box.id = R.raw.background_2;
                            break;

                        case 1:
                            box.id = R.raw.background_1;
                            break;
                        }
                        MessagePool.addVoice(MyApplication.this, box);
                    }
                }
            }
        }
    };
}
