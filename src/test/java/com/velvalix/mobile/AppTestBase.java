package com.velvalix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.velvalix.mobile.controler.MessagePool;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Shared set-up: the server stand-in on 127.0.0.1:9900, playable clips, and GPS fixes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected LocationManager lm;
    /** Every clip opened by a MediaPlayer, in order. */
    private final List<DataSource> opened = new ArrayList<>();

    @Before
    public void setUpApp() throws Exception {
        try {
            stubs.ServerStub.start(9900);
        } catch (BindException e) {
            // already started by another sandbox's copy of the class
        }
        app = RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            opened.add(ds);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @After
    public void resetStatics() {
        MessagePool.stopAndClearAll();
        ActMain.IS_REMINDING = false;
        ActMain.need_voice_alert = true;
    }

    /** Names of the clips played so far, after the queue has run. */
    protected List<String> clips() throws Exception {
        idle(Duration.ofSeconds(3));
        Map<DataSource, String> names = new HashMap<>();
        for (Field f : R.raw.class.getFields()) {
            names.put(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + f.getInt(null)), f.getName());
        }
        List<String> result = new ArrayList<>();
        for (DataSource ds : opened) result.add(names.get(ds));
        return result;
    }

    protected void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Runs the main looper until the condition holds, for answers that come from another thread. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    protected String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString();
    }

    private long fixTime = 1_700_000_000_000L;

    /** Sends a GPS fix one second of fix time after the one before. */
    protected Location fix(float speed, float bearing, double lat, double lon) {
        fixTime += 1000;
        idle(Duration.ofSeconds(1));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setTime(fixTime);
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        l.setSpeed(speed);
        l.setBearing(bearing);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        return l;
    }
}
