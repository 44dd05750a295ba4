/*
 * Drives the launcher, the guide pages, the about, HUD, more, warning-switch and threshold screens
 * and the media-button receiver under Robolectric. Each test checks what the screen shows against
 * what it stores in YesSetting or what it starts next. Every test builds its activities fresh with
 * Robolectric.buildActivity(...).setup(), acts on views by id, and reads results back from
 * shadows: the next started intent, the resource id of a drawable, the latest dialog or toast. The
 * base class supplies the application, idle for letting time pass and clips() for the voice clip
 * names compared after exit. Some tests depend on settings that persist between two launches
 * inside one test.
 */
package com.velvalix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velvalix.mobile.bean.MessageBox;
import com.velvalix.mobile.constant.YesSetting;
import com.velvalix.mobile.controler.MessagePool;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The launcher, the screens and the options menu. */
public class LaunchTest extends AppTestBase {

    /**
     * Resolves the launch intent the manifest declares for the app and runs ActGuide with it, so
     * the app starts as it would from the home screen; setup() takes the activity through create,
     * start and resume.
     */
    private ActGuide launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ActGuide.class, launcher).setup().get();
    }

    /**
     * Pops the next intent the activity started and returns its target class name; with nothing
     * started it throws NullPointerException, so call it only after an action that must start a
     * screen.
     */
    private String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Returns the resource id the ImageView's current drawable was created from, so selected and
     * unselected images can be told apart without comparing bitmaps; the view must be an ImageView
     * with a drawable set.
     */
    private int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartShowsGuidePagesThenLaterStartsGoStraightToFlash() {
        // A first launch shows three guide pages, and the open button stays hidden until the last
        // page (index 2) is reached.
        ActGuide guide = launch();
        ViewPager pager = guide.findViewById(R.id.contentPager);
        assertEquals(3, pager.getAdapter().getCount());
        View open = guide.findViewById(R.id.guide_open);
        assertEquals(View.GONE, open.getVisibility());
        pager.setCurrentItem(2);
        // One second of idle lets the page change and the resulting visibility update run before
        // the check.
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        assertEquals(ActFlash.class.getName(), next(guide));
        assertTrue(guide.isFinishing());

        // A second launch in the same test: the state left by the first run makes ActGuide show no
        // pager and go straight to ActFlash.
        ActGuide again = launch();
        assertNull(again.findViewById(R.id.contentPager));
        assertEquals(ActFlash.class.getName(), next(again));
    }

    @Test
    public void guideFinishSkipsToFlash() {
        // The finish control skips the remaining pages from the first page onward.
        ActGuide guide = launch();
        guide.findViewById(R.id.guide_finish).performClick();
        assertEquals(ActFlash.class.getName(), next(guide));
    }

    @Test
    public void aboutShowsTheManifestVersionName() {
        ActAbout about = Robolectric.buildActivity(ActAbout.class).setup().get();
        // The expected text includes the manifest versionName 1.0, so changing the manifest
        // version breaks this assertion.
        assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.aa_version)).getText().toString());
        assertEquals("关于", ((TextView) about.findViewById(R.id.ab_title)).getText().toString());
    }

    @Test
    public void hudUsesTheSegmentFont() {
        ActHud hud = Robolectric.buildActivity(ActHud.class).setup().get();
        TextView direction = hud.findViewById(R.id.hud_direction);
        // The Typeface shadow keeps the asset path the font was created from, so its family name
        // equals the font file under assets.
        assertEquals("fonts/7segm.ttf", shadowOf(direction.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void menuOpensAboutAndExitFinishesEveryScreenAndClearsTheVoiceQueue() throws Exception {
        // Two screens are live at once, so the test can see the exit item's effect on a screen
        // other than the one it was chosen from.
        ActMore more = Robolectric.buildActivity(ActMore.class).setup().get();
        ActAbout about = Robolectric.buildActivity(ActAbout.class).setup().get();
        shadowOf(more).clickMenuItem(R.id.action_settings2);
        assertEquals(ActAbout.class.getName(), next(more));

        // Two voice messages are queued before exit. Afterwards only the first clip name appears
        // in clips(), so the waiting second message must have been dropped from the queue.
        MessageBox first = new MessageBox(null);
        first.id = R.raw.begin_0;
        MessageBox second = new MessageBox(null);
        second.id = R.raw.stop_0;
        MessagePool.addVoice(more, first);
        MessagePool.addVoice(more, second);
        // Exit is chosen from the about screen, yet both the about and the more screen must be
        // finishing afterwards.
        shadowOf(about).clickMenuItem(R.id.action_settings3);
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否退出？", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ten milliseconds of idle let the posted finish calls run.
        idle(Duration.ofMillis(10));
        assertTrue(more.isFinishing());
        assertTrue(about.isFinishing());
        assertEquals(Arrays.asList("begin_0"), clips());
    }

    @Test
    public void moreStoresTheChosenVoiceAndOpensItsScreens() {
        ActMore more = Robolectric.buildActivity(ActMore.class).setup().get();
        SlidingDrawer drawer = more.findViewById(R.id.amr_sd);
        TextView label = more.findViewById(R.id.amr_voice);
        assertEquals("童声", label.getText().toString());
        // Each row holds the layout to click, the voice code it must store and its image id. Boy
        // stores 1, girl 0 and child 2, and names[i] is the label expected after row i. The loop
        // ends on the child row, which matches the label shown at the start.
        int[][] rows = { { R.id.amr_boy_layout, 1, R.id.amr_boy_voice }, { R.id.amr_girl_layout, 0, R.id.amr_girl_voice },
                { R.id.amr_child_layout, 2, R.id.amr_child_voice } };
        String[] names = { "男声", "女声", "童声" };
        for (int i = 0; i < rows.length; i++) {
            // The voice row opens the sliding drawer; one second of idle lets its animation end
            // before isOpened is read.
            more.findViewById(R.id.amr_voice_layout).performClick();
            idle(Duration.ofSeconds(1));
            assertTrue(drawer.isOpened());
            more.findViewById(rows[i][0]).performClick();
            idle(Duration.ofSeconds(1));
            assertFalse(drawer.isOpened());
            assertEquals(rows[i][1], new YesSetting(app).getVoice());
            assertEquals(names[i], label.getText().toString());
            // Only the picked row shows the on image; rows are compared by reference. For example,
            // after i = 1 the girl row expects alert_select_on and the other two expect
            // alert_select_nomal.
            for (int[] row : rows) {
                assertEquals(row == rows[i] ? R.drawable.alert_select_on : R.drawable.alert_select_nomal, imageOf(more, row[2]));
            }
        }
        more.findViewById(R.id.warn_setup).performClick();
        assertEquals(ActWarnSetup.class.getName(), next(more));
        more.findViewById(R.id.amr_about).performClick();
        assertEquals(ActAbout.class.getName(), next(more));
        // Logout raises the same exit prompt as the menu item.
        more.findViewById(R.id.amr_logout).performClick();
        assertEquals("是否退出？", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void warnSetupFlipsEachSwitchAndStoresTheDraggedSpeed() throws Exception {
        ActWarnSetup warn = Robolectric.buildActivity(ActWarnSetup.class).setup().get();
        YesSetting setting = new YesSetting(app);
        // All seven switches start on, and a click flips only its own image. After the loop, every
        // one of the seven stored flags must be false.
        int[] switches = { R.id.aws_over_speed, R.id.aws_turn_over_speed, R.id.aws_drive_direction, R.id.aws_accelebrate,
                R.id.aws_accelebrate2, R.id.aws_drive_over_time, R.id.aws_park_over_time };
        for (int id : switches) {
            assertEquals(R.drawable.switch_on, imageOf(warn, id));
            warn.findViewById(id).performClick();
            assertEquals(R.drawable.switch_off, imageOf(warn, id));
        }
        assertFalse(setting.getOverSpeedAlert() || setting.getTurnOverSpeedAlert() || setting.getDriveDirectionAlert()
                || setting.getAccelebrateAlert() || setting.getAccelebrate2Alert() || setting.getDriveOverTimeAlert()
                || setting.getParkOverTimeAlert());

        TextView alert = warn.findViewById(R.id.aws_over_speed_alert);
        assertEquals("120Km/H", alert.getText().toString());
        SeekBar bar = warn.findViewById(R.id.aws_seekBar);
        // setProgress from code reports fromUser false, so confirming keeps the stored 120.
        bar.setProgress(3); // not a drag
        warn.findViewById(R.id.aws_progress_button).performClick();
        assertEquals(120f, setting.getOverSpeedValue(), 0);

        // a drag reports fromUser, as the bar's own touch handling does
        Method drag = android.widget.ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
        drag.setAccessible(true);
        // The arguments are progress 11, fromUser true and no animation. For progress 11 the
        // screen's bubble reads 60, and confirming stores 60 and updates the label.
        drag.invoke(bar, 11, true, false);
        assertEquals("60", ((TextView) warn.findViewById(R.id.aws_bubble)).getText().toString());
        warn.findViewById(R.id.aws_progress_button).performClick();
        assertEquals(60f, setting.getOverSpeedValue(), 0);
        assertEquals("60Km/H", alert.getText().toString());
    }

    @Test
    public void thresholdEditorStoresEveryFieldOrKeepsTheScreenOnAnEmptyOne() {
        ActSetup setup = Robolectric.buildActivity(ActSetup.class).setup().get();
        YesSetting setting = new YesSetting(app);
        // There are thirteen fields, in the same order as the getters read into stored below.
        // Field i is given the value i + 1, so a swapped mapping shows up as a wrong number; for
        // example, as_over_speed_value (index 6) must store 7.
        int[] fields = { R.id.as_direction_prompt_degree, R.id.as_direction_prompt_second, R.id.as_drive_time,
                R.id.as_over_accelebration_value, R.id.as_over_accelebration_time, R.id.as_down_accelebration,
                R.id.as_over_speed_value, R.id.as_over_speed_time, R.id.as_parking_time, R.id.as_turn_over_degrees,
                R.id.as_turn_over_speed, R.id.as_turn_over_time, R.id.as_drifting };
        ((EditText) setup.findViewById(R.id.as_over_speed_time)).setText("");
        // With one field empty, confirming shows the empty-data toast and leaves the screen open.
        setup.findViewById(R.id.as_yes).performClick();
        assertEquals("有空数据,请检验后再次确认...", ShadowToast.getTextOfLatestToast());
        assertFalse(setup.isFinishing());

        for (int i = 0; i < fields.length; i++) {
            ((EditText) setup.findViewById(fields[i])).setText(String.valueOf(i + 1));
        }
        setup.findViewById(R.id.as_yes).performClick();
        float[] stored = { setting.getDirectionDegrees(), setting.getDirectionTime(), setting.getDrivingTime(),
                setting.getAccelebrateUpValue(), setting.getAccelebrateUpTime(), setting.getAccelebrateDownValue(),
                setting.getOverSpeedValue(), setting.getOverSpeedTime(), setting.getParkingTime(), setting.getTurnOverDegree(),
                setting.getTurnOverSpeed(), setting.getTurnOverTime(), setting.getDriftAccelebration() };
        // The int i + 1 widens to float and is compared with delta 0, so every stored value must
        // match exactly.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(i + 1, stored[i], 0);
        }
        assertEquals("已设置...", ShadowToast.getTextOfLatestToast());
        assertTrue(setup.isFinishing());

        // The judge toggle starts checked; one click turns it off, and the stored setting follows
        // at once.
        ToggleButton judge = setup.findViewById(R.id.as_judge);
        assertTrue(judge.isChecked());
        judge.performClick();
        assertFalse(setting.needJudgeStop());
    }

    @Test
    public void mediaButtonReceiverLogsThePlayKey() throws Exception {
        // A media-button broadcast carrying a play key-down event, shaped like the one the system
        // delivers.
        Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
        intent.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        // the receiver the manifest declares for this action, handed the broadcast as the system would
        ResolveInfo info = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
        ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        // The receiver is built by reflection and handed the intent directly. The test passes when
        // any log line under the RemoteControlReceiver tag reads ABC.
        assertTrue(ShadowLog.getLogsForTag("RemoteControlReceiver").stream().anyMatch(l -> l.msg.equals("ABC")));
    }
}
