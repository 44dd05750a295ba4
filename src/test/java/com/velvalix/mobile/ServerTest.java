/*
 * Exercises the jobs that reach the server: the splash's version check and device registration,
 * the update check from the more screen and the menu, the where-am-I lookup and the network image
 * loader. They run against the HTTP server from stubs/, and tests steer its answers through
 * versionFile and system properties. Each test first sets the device state: network off via
 * offline(), GPS on or off through lm, or a fresh device id. It then waits with waitFor and idle
 * until background work shows up as a started activity, a dialog, a toast or a stored setting.
 * Device ids are made unique with System.nanoTime, so a registration left by an earlier test does
 * not change the path taken.
 */
package com.velvalix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvalix.mobile.constant.Params;
import com.velvalix.mobile.constant.YesSetting;
import com.velvalix.mobile.net.NetImageLoader;
import com.velvalix.mobile.service.ServDownload;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The jobs that ask the server, against the stand-in in stubs/. */
public class ServerTest extends AppTestBase {

    /**
     * Marks both mobile and wifi as disconnected and clears the active network, so any
     * connectivity check the app makes finds no network.
     */
    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                    false, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private void setDeviceId(String id) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
    }

    /**
     * Returns null when nothing was started, so tests can assert that no further start happened.
     */
    private String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Runs the splash until it moves on, and checks that it starts ActMain exactly once. */
    private void startsMainOnce(ActFlash flash) throws Exception {
        // Polls in 500 ms steps until the splash has queued a start, using peek so the intent
        // stays queued. The extra four seconds then give a duplicate start time to be queued, and
        // the second started() call must find none.
        waitFor(() -> {
            idle(Duration.ofMillis(500));
            return shadowOf(flash).peekNextStartedActivity() != null;
        });
        idle(Duration.ofSeconds(4));
        assertEquals(ActMain.class.getName(), started(flash));
        assertNull(started(flash));
    }

    /**
     * The update offer is the alert dialog with a custom title view. Its title must name version
     * 1.1, which the server reports unless versionFile(1, ...) was called.
     */
    private AlertDialog newVersionDialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getCustomTitleView() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本1.1", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        return dialog;
    }

    @Test
    public void splashWithTheLatestVersionRegistersTheDeviceAndStartsMain() throws Exception {
        // versionFile(1, ...) makes the server report the installed version, so no offer dialog
        // holds up the splash.
        versionFile(1, "none.apk");
        String device = "86" + System.nanoTime();
        setDeviceId(device);
        YesSetting setting = new YesSetting(app);
        ActFlash flash = Robolectric.buildActivity(ActFlash.class).setup().get();
        // Once the flag is set, ActMain must have been started, and two more seconds must bring no
        // second start.
        waitFor(setting::isRegist);
        idle(Duration.ofSeconds(2));
        assertEquals(ActMain.class.getName(), started(flash));
        idle(Duration.ofSeconds(2));
        assertNull(started(flash));

        // registered: no request, and still one start
        startsMainOnce(Robolectric.buildActivity(ActFlash.class).setup().get());

        // the same device on a new install: the server answers 1001 and the flag is set as well
        app.getSharedPreferences("yes_aid_setting", Context.MODE_PRIVATE).edit().clear().commit();
        Robolectric.buildActivity(ActFlash.class).setup();
        waitFor(setting::isRegist);
    }

    @Test
    public void splashWithANewerVersionOffersTheUpdate() throws Exception {
        // first use with GPS off and no device id: 以后再说 still asks for GPS, then goes on
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // No device id is set here. Declining the offer leads to the GPS prompt, and declining
        // that lets the splash start ActMain exactly once.
        ActFlash noId = Robolectric.buildActivity(ActFlash.class).setup().get();
        newVersionDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ofMillis(10));
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要打开GPS才能更好的使用“智驾助手”服务，现在打开GPS吗？", shadowOf(gps).getMessage().toString());
        gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        startsMainOnce(noId);

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // reset() clears the earlier dialogs so newVersionDialog sees only this splash's offer.
        // With GPS on and a new device id, declining the offer goes on to registration.
        ShadowAlertDialog.reset();
        setDeviceId("86" + System.nanoTime());
        ActFlash later = Robolectric.buildActivity(ActFlash.class).setup().get();
        newVersionDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(new YesSetting(app)::isRegist);

        ShadowAlertDialog.reset();
        ActFlash now = Robolectric.buildActivity(ActFlash.class).setup().get();
        // Accepting the offer starts ServDownload with the update URL under DOWNLOAD_URL, and the
        // splash still goes on to ActMain.
        newVersionDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofSeconds(2));
        Intent service = shadowOf(now).getNextStartedService();
        assertEquals(ServDownload.class.getName(), service.getComponent().getClassName());
        assertEquals(Params.SERVICE_HOST + "/velvalix-update.apk", service.getStringExtra("DOWNLOAD_URL"));
        assertEquals(ActMain.class.getName(), started(now));
    }

    @Test
    public void splashGoesOnWhenTheVersionCheckAnswersAnError() throws Exception {
        // Adds a context on the version path that answers errcode 1. The finally block removes it
        // so later tests do not get this reply.
        HttpServer server = stubs.ServerStub.start(9900);
        server.createContext("/system/other/clientversion", ex -> {
            byte[] reply = "{\"ntspheader\":{\"errcode\":1,\"errmsg\":\"busy\"}}".getBytes();
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        try {
            startsMainOnce(Robolectric.buildActivity(ActFlash.class).setup().get());
        } finally {
            server.removeContext("/system/other/clientversion");
        }
    }

    @Test
    public void splashOfflineStartsMainWithoutAsking() {
        // Offline, ActMain starts within two seconds and the device stays unregistered.
        offline();
        setDeviceId("86" + System.nanoTime());
        ActFlash flash = Robolectric.buildActivity(ActFlash.class).setup().get();
        idle(Duration.ofSeconds(2));
        assertEquals(ActMain.class.getName(), started(flash));
        assertFalse(new YesSetting(app).isRegist());
    }

    @Test
    public void splashOnFirstUseWithGpsOffAsksThenGoesOn() {
        offline();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActFlash flash = Robolectric.buildActivity(ActFlash.class).setup().get();
        // On first use with GPS off, the prompt is already showing after setup and nothing has
        // started; only declining it lets ActMain start.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(started(flash));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ofSeconds(4));
        assertEquals(ActMain.class.getName(), started(flash));
    }

    @Test
    public void updateCheckFromMoreAndTheMenu() throws Exception {
        ActMore more = Robolectric.buildActivity(ActMore.class).setup().get();
        // The update item on the more screen shows the version 1.1 offer.
        more.findViewById(R.id.amr_update).performClick();
        newVersionDialog();

        versionFile(1, "none.apk");
        // After versionFile(1, ...), the menu check reports being up to date with a toast instead
        // of a dialog.
        shadowOf(more).clickMenuItem(R.id.action_settings);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已是最新版本！", toastText());

        System.setProperty("stub.versionFile", "/nonexistent/version.properties"); // the server gives no answer
        // The toast is reset so the wait below ends only on the new error toast and not on the
        // previous one.
        ShadowToast.reset();
        more.findViewById(R.id.amr_update).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络异常，请稍后再试！", toastText());
    }

    /**
     * The main screen that locate() taps on; each test sets it before calling locate().
     */
    private ActMain main;

    /**
     * Returns what one tap on the location button shows: the toast text if a toast appears,
     * otherwise the last child of the location bubble. The idle first lets the previous bubble
     * hide; without it the wait would end at once on the old bubble.
     */
    private String locate() throws Exception {
        idle(Duration.ofSeconds(8)); // the bubble of the answer before hides after 7 s
        ShadowToast.reset();
        main.findViewById(R.id.am_location).performClick();
        ViewGroup bubble = main.findViewById(R.id.am_location_bubble_layout);
        waitFor(() -> ShadowToast.getLatestToast() != null || bubble.getVisibility() == View.VISIBLE);
        return ShadowToast.getLatestToast() != null ? toastText()
                : ((TextView) bubble.getChildAt(bubble.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void whereAmIShowsTheNearestPlaceOrSaysWhyNot() throws Exception {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main = Robolectric.buildActivity(ActMain.class).setup().get();
        // Each call shows one outcome in turn: no fix yet, a fix the server resolves to a place, a
        // fix it has no place for, and a failing server once the places file points at a missing
        // path.
        assertEquals("当前GPS数据无效，请稍后再试！", locate());
        fix(0, -1, 39.9835, 116.3160);
        assertEquals("北京市,海淀区,中关村大街", locate());
        fix(0, -1, 10, 10);
        assertEquals("未取得有效位置，请稍后再试！", locate());
        System.setProperty("stub.placesFile", "/nonexistent/places.csv");
        assertEquals("服务器繁忙，请稍后再试！", locate());

        offline();
        assertEquals("当前网络不可用，请设置后再试！", locate());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both network and GPS off, the GPS message is the one shown, so the GPS switch is
        // checked before the network.
        assertEquals("您的GPS开关未打开，请设置后再试！", locate());
    }

    @Test
    public void netImageLoaderLoadsAPngAndServesTheSecondLoadFromItsCache() throws Exception {
        // versionFile returns the directory the server serves from, and the PNG copied there is
        // then fetched by URL.
        Path dir = versionFile(1, "picture.png");
        Files.copy(Paths.get("src/main/res/drawable/n1.png"), dir.resolve("picture.png"));
        String url = Params.SERVICE_HOST + "/picture.png";
        ImageView view = new ImageView(app);
        NetImageLoader loader = new NetImageLoader();
        // The callback puts the loaded drawable on the view it is handed.
        NetImageLoader.Complete show = (drawable, target) -> target.setImageDrawable(drawable);
        loader.loadDrawable(url, view, show, 0);
        waitFor(() -> view.getDrawable() != null);
        Drawable first = view.getDrawable();

        // With the file deleted, the second load can only come from the loader's cache. assertSame
        // needs the very same Drawable object, and no wait follows, so the cached result must be
        // delivered synchronously.
        Files.delete(dir.resolve("picture.png"));
        ImageView again = new ImageView(app);
        loader.loadDrawable(url, again, show, 0);
        assertSame(first, again.getDrawable());
    }
}
