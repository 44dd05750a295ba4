package com.velvalix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.velvalix.mobile.controler.MessagePool;
import com.velvalix.mobile.message.MsgTurningOverSpeed;

import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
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
    /** A raw clip that MediaPlayer cannot open in this test, 0 for none. */
    protected int unopenable = 0;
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
            if (ds.equals(clip(unopenable))) return null;
            opened.add(ds);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @After
    public void resetStatics() throws Exception {
        MessagePool.stopAndClearAll();
        // the turn rule keeps its fixes in a static queue; a new trip in a new test starts it empty
        Field queue = MsgTurningOverSpeed.class.getDeclaredField("list");
        queue.setAccessible(true);
        ((List<?>) queue.get(null)).clear();
        ActMain.IS_REMINDING = false;
        ActMain.need_voice_alert = true;
        System.clearProperty("stub.versionFile");
        System.clearProperty("stub.placesFile");
    }

    /** Points the stand-in at a version file naming the given version number and file. */
    protected Path versionFile(int version, String file) throws Exception {
        Path dir = Files.createTempDirectory("stub");
        Path path = dir.resolve("version.properties");
        Files.writeString(path, "version=" + version + "\nversionname=" + version + ".0\nintroduction=说明\nfile=" + file + "\n");
        System.setProperty("stub.versionFile", path.toString());
        return dir;
    }

    /** Names of the clips played so far, after the queue has run. */
    protected List<String> clips() throws Exception {
        idle(Duration.ofSeconds(3));
        Map<DataSource, String> names = new HashMap<>();
        for (Field f : R.raw.class.getFields()) {
            if (f.getType() != int.class) continue; // instrumentation adds fields of its own
            names.put(clip(f.getInt(null)), f.getName());
        }
        List<String> result = new ArrayList<>();
        for (DataSource ds : opened) result.add(names.get(ds));
        return result;
    }

    private DataSource clip(int rawId) {
        return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + rawId);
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

    private static long fixTime = 1_700_000_000_000L;

    /** Sends a GPS fix one second of fix time after the one before; a negative bearing sends none. */
    protected Location fix(float speed, float bearing, double lat, double lon) {
        fixTime += 1000;
        idle(Duration.ofSeconds(1));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setTime(fixTime);
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        l.setSpeed(speed);
        if (bearing >= 0) l.setBearing(bearing);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        return l;
    }
}
