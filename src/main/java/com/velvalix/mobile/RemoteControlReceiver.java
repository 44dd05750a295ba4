/*
 * Receives broadcasts and logs each one. For media-button intents it reads the attached KeyEvent
 * and logs a second message when the key code is media play; any other key code or action does
 * nothing further.
 */
package com.velvalix.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {
    private static final String TAG = RemoteControlReceiver.class.getSimpleName();

    /**
     * Callback pair with down and up hooks; onReceive here does not call it.
     */
    public interface Voice {
        void down();

        void up();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "ABCw");
        // Calling equals on the literal keeps a null action from throwing.
        if ("android.intent.action.MEDIA_BUTTON".equals(intent.getAction())) {
            KeyEvent event = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Log.i(TAG, "ABC");
                    return;
                default:
                    return;
            }
        }
    }
}
