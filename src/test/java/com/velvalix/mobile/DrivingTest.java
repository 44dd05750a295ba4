/*
 * Drives ActMain with simulated GPS fixes, each one second of fix time after the last. The tests
 * check the digit dials, the newest message bubble, toasts, dialogs and the clips played through
 * MessagePool. Most tests start a trip with the am_switch button. clips() lists clips in the order
 * they were opened, so an assertion on it also checks that each alert fired exactly once. Clip
 * names ending in _2 are the ones picked when the voice setting is 2.
 */
package com.velvalix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvalix.mobile.constant.YesSetting;
import com.velvalix.mobile.message.MsgOverSpeed;
import com.velvalix.mobile.utilaty.YesTimer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/** ActMain driven with GPS fixes from Robolectric's location manager. */
public class DrivingTest extends AppTestBase {
    private ActMain main;

    private ActMain open() {
        // The provider is enabled before setup, so the activity finds GPS on when it starts.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main = Robolectric.buildActivity(ActMain.class).setup().get();
        return main;
    }

    private ActMain startReminding() {
        open().findViewById(R.id.am_switch).performClick();
        return main;
    }

    /**
     * Returns the drawable resource the child digit image was created from, so R.drawable.n0 to n9
     * can be read as digits.
     */
    private int digit(int layout, int child) {
        ImageView v = (ImageView) ((ViewGroup) main.findViewById(layout)).getChildAt(child);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private int image(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The last child of ugc_layout holds the newest message text.
     */
    private String bubble() {
        ViewGroup ugc = main.findViewById(R.id.ugc_layout);
        return ((TextView) ugc.getChildAt(ugc.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void startCountsTripTimeAndStopZeroesTheDials() throws Exception {
        startReminding();
        TextView button = main.findViewById(R.id.am_switch);
        assertTrue(ActMain.IS_REMINDING);
        assertEquals("停止", button.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.am_number).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.am_compass_txt).getVisibility());
        // 61 s of looper time moves the fifth digit of the first dial to 1.
        idle(Duration.ofSeconds(61));
        assertEquals(R.drawable.n1, digit(R.id.am_number1, 4));

        button.performClick();
        assertFalse(ActMain.IS_REMINDING);
        assertEquals("开始", button.getText().toString());
        // Stopping the trip sets that digit back to 0.
        assertEquals(R.drawable.n0, digit(R.id.am_number1, 4));
        assertEquals(View.VISIBLE, main.findViewById(R.id.am_compass_txt).getVisibility());
        assertEquals(Arrays.asList("begin_2", "stop_2"), clips());
    }

    @Test
    public void startWithGpsOffShowsTheToastAndStays() {
        open();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.findViewById(R.id.am_switch).performClick();
        assertFalse(ActMain.IS_REMINDING);
        assertEquals("您的GPS开关未打开，请设置后再试！", toastText());
    }

    @Test
    public void overSpeedHeldForOverSpeedTimeAlertsAndTheDialsShowSpeedAndDistance() throws Exception {
        startReminding();
        for (int i = 0; i < 6; i++) {
            fix(35, 0, 30 + i * 0.005, 120); // 126 km/h, 556 m a fix
        }
        assertEquals("亲！速度有些快哟！", bubble());
        // Holding heading 0 across the fixes also produces the north announcement, which comes
        // before the speed alert.
        assertEquals(Arrays.asList("begin_2", "orientation_n2", "overspeed_2"), clips());
        // The speed dial reads 1, 2, 6 for 126 km/h. The distance dial shows 2 because five gaps
        // of about 556 m make about 2780 m, truncated to whole kilometres.
        assertEquals(R.drawable.n1, digit(R.id.am_number2, 1));
        assertEquals(R.drawable.n2, digit(R.id.am_number2, 2));
        assertEquals(R.drawable.n6, digit(R.id.am_number2, 3));
        assertEquals(R.drawable.n2, digit(R.id.am_number3, 3));
    }

    @Test
    public void hardBrakingAndHardAccelerationAlertOnceWhereverTheyFallAfterTheStart() throws Exception {
        open();
        TextView button = main.findViewById(R.id.am_switch);
        List<String> expected = new ArrayList<>();
        // Each pass starts a new trip with 3 to 7 steady fixes, so the brake and the acceleration
        // fall at different offsets from the start.
        for (int steady = 3; steady <= 7; steady++) {
            button.performClick(); // 开始: a new trip
            for (int i = 0; i < steady; i++) fix(20, -1, 30, 120);
            for (float speed : new float[] { 16, 12, 8, 4, 0 }) fix(speed, -1, 30, 120); // 4 m/s² over AccelebrateDownTime (5 s)
            // With a 5 s window, the last 20 m/s fix is the reference when the 0 arrives: (20 - 0)
            // / 5 = 4 m/s².
            assertEquals("亲！刹车有点急哟！", bubble());
            for (float speed : new float[] { 0, 0, 4, 8 }) fix(speed, -1, 30, 120); // 4 m/s² over AccelebrateUpTime (2 s)
            // The accelerating rule keeps its own window: 8 m/s against the second 0, two seconds
            // earlier, gives 4 m/s².
            assertEquals("亲！加速有点急哟！", bubble());
            // Two steady fixes after the alert must not trigger it again.
            fix(8, -1, 30, 120);
            fix(8, -1, 30, 120);
            button.performClick(); // 停止
            // One clip of each kind per trip, so no alert repeats.
            expected.addAll(Arrays.asList("begin_2", "braking_2", "accelebration_2", "stop_2"));
        }
        button.performClick();
        // a steady speed, then a brake of 3 m/s²
        for (float speed : new float[] { 20, 20, 20, 20, 20, 20, 17, 14, 11, 8, 5, 2, 0 }) fix(speed, -1, 30, 120);
        // Over any 5 s window the drop is at most 15 m/s, which is 3 m/s². The trip is never
        // stopped, so only begin_2 is added.
        expected.add("begin_2");
        assertEquals(expected, clips());
    }

    @Test
    public void fastTurnAlerts() throws Exception {
        startReminding();
        fix(15, 0, 30, 120);
        fix(15, 60, 30, 120); // 54 km/h through 60 degrees
        assertEquals("亲！转弯有点快哟！", bubble());
        // One turnover clip and no orientation clip, because heading 60 is seen for only one fix.
        assertEquals(Arrays.asList("begin_2", "turnover_2"), clips());
    }

    @Test
    public void aFastTurnOverTurnOverTimeAlertsOnce() throws Exception {
        new YesSetting(app).setTurnOverTime(3000);
        startReminding();
        for (float bearing : new float[] { 0, 0, 0, 60 }) fix(15, bearing, 30, 120); // 60 degrees over 3 s at 54 km/h
        // A turn spread over three seconds still alerts, and only once.
        assertEquals(Arrays.asList("begin_2", "turnover_2"), clips());
    }

    @Test
    public void newHeadingHeldForDirectionTimeIsAnnounced() throws Exception {
        startReminding();
        // The six fixes at 90 hold east for 5 s, so east is announced. The fixes at 120 stay
        // within range of east and keep resetting the timer, which restarts at the first fix at
        // 180.
        for (float bearing : new float[] { 90, 90, 90, 90, 90, 90, 120, 120, 120, 120, 120, 120, 180, 180, 180, 180, 180 }) {
            fix(5, bearing, 30, 120);
        }
        // Five fixes at 180 span only 4 s, so south is not announced yet.
        assertEquals("亲！当前行驶方向：东", bubble());
        fix(5, 180, 30, 120); // the sixth fix at 180 holds it for five seconds
        assertEquals("亲！当前行驶方向：南", bubble());
        // 30 degrees from east stays within DirectionDegrees, so it is not announced
        assertEquals(Arrays.asList("begin_2", "orientation_e2", "orientation_s2"), clips());
    }

    @Test
    public void idlingLongerThanParkingTimeAlertsOnlyWhenJudgingStops() throws Exception {
        YesSetting setting = new YesSetting(app);
        setting.setParkingTime(0.05f); // 3 s
        setting.setNeedJudgeStop(false); // walking: never a stop
        startReminding();
        // With judging off, StopJudge.isStop is false for every fix, and the five idle fixes queue
        // nothing.
        for (int i = 0; i < 5; i++) fix(0, -1, 30, 120);
        assertEquals(Arrays.asList("begin_2"), clips());
        setting.setNeedJudgeStop(true);
        // With judging on, a speed of 0 is below 1 m/s, and five fixes outlast the 3 s parking
        // time.
        for (int i = 0; i < 5; i++) fix(0, -1, 30, 120);
        assertEquals("亲！怠速时间有些长啊！", bubble());
        assertEquals(Arrays.asList("begin_2", "parking_2"), clips());
    }

    @Test
    public void drivingLongerThanDrivingTimeAlertsOnce() throws Exception {
        new YesSetting(app).setDrivingTime(1);
        startReminding();
        // 125 s on the looper clock with no fixes; the driving-time alert is expected exactly
        // once.
        idle(Duration.ofSeconds(125));
        assertEquals("亲！累了歇会儿吧！", bubble());
        assertEquals(Arrays.asList("begin_2", "drivingtime_2"), clips());
    }

    @Test
    public void aFixAtDriftAccelerationIsNotDispatched() throws Exception {
        startReminding();
        fix(0, -1, 30, 120);
        fix(30, -1, 30, 120); // 30 m/s² from the first fix
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("漂移"));
        // The flagged fix is not dispatched, so the speed dial stays at 0 and its tens digit stays
        // hidden.
        assertEquals(R.drawable.n0, digit(R.id.am_number2, 3));
        assertEquals(View.INVISIBLE, ((ViewGroup) main.findViewById(R.id.am_number2)).getChildAt(2).getVisibility());
    }

    @Test
    public void driftIsMeasuredFromTheFixBeforeInFractionalSeconds() throws Exception {
        startReminding();
        for (int i = 0; i < 4; i++) fix(5, -1, 30, 120);
        Location last = fix(30, -1, 30, 120); // 25 m/s² from the fix before, 6.25 m/s² from the first
        // Drift is judged against the fix just before, so 25 m/s² is flagged.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("漂移"));
        ShadowToast.reset();
        idle(Duration.ofMillis(1500));
        Location late = new Location(last);
        late.setTime(last.getTime() + 1500);
        late.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        late.setSpeed(55); // 16.7 m/s² over a second and a half
        shadowOf(lm).simulateLocation(late);
        idle(Duration.ofMillis(10));
        // (55 - 30) / 1.5 ≈ 16.7 m/s² is not flagged. Counting the gap as one whole second would
        // give 25 m/s², which was flagged above.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(R.drawable.n8, digit(R.id.am_number2, 3)); // 198 km/h
    }

    @Test
    public void gpsIconAndCompassFollowFixesAndTheProvider() throws Exception {
        startReminding();
        fix(5, 90, 30, 120);
        assertEquals(R.drawable.gps1, image(R.id.am_gps));
        assertEquals(View.VISIBLE, main.findViewById(R.id.am_compass_scale).getVisibility());
        assertTrue(main.findViewById(R.id.am_compass_scale).getAnimation() instanceof android.view.animation.RotateAnimation);
        // Nine seconds without a fix turn the icon to gps3 and mark the compass invalid.
        idle(Duration.ofSeconds(9));
        assertEquals(R.drawable.gps3, image(R.id.am_gps));
        assertEquals(View.VISIBLE, main.findViewById(R.id.am_compass_invalid).getVisibility());

        // Turning the provider off during a trip shows gps2 and a dialog whose positive button
        // ends the trip.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle(Duration.ofMillis(10));
        assertEquals(R.drawable.gps2, image(R.id.am_gps));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您的 GPS 开关未打开，不能使用智驾助手实时提醒功能！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(10));
        assertFalse(ActMain.IS_REMINDING);
        assertEquals("开始", ((TextView) main.findViewById(R.id.am_switch)).getText().toString());
    }

    @Test
    public void voiceOffQueuesNoClipButStillShowsTheText() throws Exception {
        // The voice button turns the sound setting off before the trip starts.
        open().findViewById(R.id.am_voice).performClick();
        assertFalse(new YesSetting(app).getSound());
        assertEquals(R.drawable.voice_off, image(R.id.am_voice));
        main.findViewById(R.id.am_switch).performClick();
        fix(15, 0, 30, 120);
        fix(15, 60, 30, 120);
        assertEquals("亲！转弯有点快哟！", bubble());
        // MessagePool still shows the text through warn, but it queues no clip while getSound() is
        // false.
        assertEquals(Collections.emptyList(), clips());
    }

    @Test
    public void homeKeyWhileRemindingPostsTheNotificationAndQueuesTheBackgroundClipOnce() throws Exception {
        ActivityController<ActMain> controller = Robolectric.buildActivity(ActMain.class).setup();
        main = controller.get();
        main.findViewById(R.id.am_switch).performClick();
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        // Sent twice to check that neither the notification nor the background clip is duplicated.
        app.sendBroadcast(home);
        app.sendBroadcast(home);
        idle(Duration.ofMillis(10));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals(Arrays.asList("begin_2", "background_2"), clips());

        // Returning to the foreground removes the notification.
        controller.pause().stop().restart().start().resume();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void screenOffWhileNotRemindingStopsLocationUpdatesAndUserPresentRestartsThem() {
        open();
        // With no trip running, screen off removes every location listener and unlocking adds one
        // back.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(Duration.ofMillis(10));
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(Duration.ofMillis(10));
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    public void aRestartedTripDoesNotDoubleTheRulesAndKeepsTheCompass() throws Exception {
        startReminding();
        TextView button = main.findViewById(R.id.am_switch);
        // Stop, then start again. If the first trip's rules had stayed, the turn would queue
        // turnover_2 twice.
        button.performClick();
        button.performClick();
        fix(15, 0, 30, 120);
        fix(15, 60, 30, 120);
        assertEquals(Arrays.asList("begin_2", "stop_2", "begin_2", "turnover_2"), clips());
        // The compass still animates after the restart.
        assertTrue(main.findViewById(R.id.am_compass_scale).getAnimation() instanceof android.view.animation.RotateAnimation);
    }

    @Test
    public void aNegativeSettingTurnsItsRuleOff() throws Exception {
        YesSetting setting = new YesSetting(app);
        // -1 switches off the accelerating and turning rules, so the 5 m/s² gain and the 60-degree
        // turns below queue no clip.
        setting.setAccelebrateUpValue(-1);
        setting.setTurnOverSpeed(-1);
        startReminding();
        fix(15, 0, 30, 120);
        fix(20, 60, 30, 120);
        fix(25, 120, 30, 120);
        assertEquals(Arrays.asList("begin_2"), clips());
    }

    @Test
    public void aClipThatCannotBeOpenedIsSkipped() throws Exception {
        // The media provider returns no info for begin_2, so that clip can't be opened and
        // playNext skips it; only stop_2 is opened.
        unopenable = R.raw.begin_2;
        startReminding();
        main.findViewById(R.id.am_switch).performClick();
        assertEquals(Arrays.asList("stop_2"), clips());
    }

    /**
     * Local-time milliseconds for the given clock time on one fixed day.
     */
    private static long at(int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.JANUARY, 5, hour, minute, second);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Score for a trip timed from start to stop and judged at end; setTime does nothing because no
     * display is needed.
     */
    private static int momentScore(long start, long end) {
        YesTimer trip = new YesTimer() {
            @Override
            public void setTime(int second) {
            }
        };
        trip.start(start);
        trip.stop();
        return trip.getDrivingMomentScore(end);
    }

    @Test
    public void tripScoresForATimedTrip() {
        YesTimer trip = new YesTimer() {
            @Override
            public void setTime(int second) {
            }
        };
        // Started 20 minutes earlier on the shadow clock, so the trip lasts about 20 minutes.
        trip.start(ShadowSystem.currentTimeMillis() - 20 * 60 * 1000); // the app's clock under Robolectric
        idle(Duration.ofSeconds(1));
        trip.stop();
        assertEquals(100, trip.getEcoScore());
        assertEquals(95, trip.getSafeDrivingScore());
        // Trips of 20, 60, 30.5 and 90 minutes starting at different hours. The last one adds a
        // day to its end so the end falls after the start.
        assertEquals(100, momentScore(at(16, 0, 0), at(16, 20, 0)));
        assertEquals(0, momentScore(at(13, 0, 0), at(14, 0, 0)));
        assertEquals(98, momentScore(at(10, 0, 0), at(10, 30, 30)));
        assertEquals(98, momentScore(at(23, 0, 0), at(0, 30, 0) + 24 * 3600 * 1000L)); // 89 safe minutes across midnight

        // The empty setMessage and warn keep the rule off any screen; only its eco score is read.
        MsgOverSpeed speeds = new MsgOverSpeed(app) {
            @Override
            public void setMessage(int speed) {
            }

            @Override
            public void warn(String message) {
            }
        };
        for (float speed : new float[] { 20, 20, 10, 10 }) { // 72 and 36 km/h
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setSpeed(speed);
            speeds.calculate(l);
        }
        assertEquals(62, speeds.getEcoScore());
    }
}
