/*
 * Walks the app from its launcher through the guide and splash to the main screen under
 * Robolectric, printing each step; it is run by hand and asserts nothing. next() follows whatever
 * screen the current one started, so the walk needs no knowledge of the screen order beyond the
 * clicks it makes. The splash has to show the server's update offer and register the device before
 * the main screen is reached.
 */
package com.velvalix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.velvalix.mobile.constant.Params;
import com.velvalix.mobile.constant.YesSetting;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric from its launcher, with the server stand-in running, and prints
 * each screen it reaches: mvn test -Dtest=RunApp (not part of the test run).
 */
public class RunApp extends AppTestBase {

    /**
     * Follows the next started intent by class name and builds that activity with the same intent
     * so its extras arrive. The unchecked cast holds only when the intent targets an Activity.
     */
    @SuppressWarnings("unchecked")
    private Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("-> " + intent.getComponent().getShortClassName());
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        System.out.println("server stand-in: " + Params.SERVICE_HOST + ", " + Params.HOST);
        // Gives the telephony manager a device id before the splash runs, so registration has one
        // to send.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActGuide guide = Robolectric.buildActivity(ActGuide.class, launcher).setup().get();
        System.out.println("launcher: ActGuide, three guide pages");
        guide.findViewById(R.id.guide_finish).performClick();
        Activity flash = next(guide);
        // Waits for the update offer, recognised by its custom title view, and then declines it so
        // the splash goes on.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getCustomTitleView() != null);
        android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("splash: the server offers " + ((TextView) shadowOf(offer).getCustomTitleView()).getText() + ", 以后再说");
        offer.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(new YesSetting(app)::isRegist);
        System.out.println("splash: device registered with the server");
        // Two seconds of idle let the splash's delayed start of the next screen fire.
        idle(Duration.ofSeconds(2));
        Activity main = next(flash);
        main.findViewById(R.id.am_switch).performClick();
        // Feeds a location fix after the switch is clicked, so the printed switch text is the one
        // shown while reminding.
        fix(20, 0, 39.9835, 116.3160);
        System.out.println("main: " + ((TextView) main.findViewById(R.id.am_switch)).getText() + " shown while reminding");
    }
}
