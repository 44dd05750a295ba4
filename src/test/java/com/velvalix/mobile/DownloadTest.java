/*
 * Runs ServDownload through Robolectric against the local test server. A full download must end
 * with the installer intent and no notification left. A reply without Content-Length must report a
 * size of 0. The progress dialog must follow a large download and can be hidden, reopened and
 * cancelled. Answers come from another thread, so the checks poll with waitFor.
 */
package com.velvalix.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvalix.mobile.constant.HyUtil;
import com.velvalix.mobile.constant.Params;
import com.velvalix.mobile.net.YesNet;
import com.velvalix.mobile.service.ServDownload;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** 立即更新 fetches the new version through ServDownload. */
public class DownloadTest extends AppTestBase {
    /**
     * The path the service is expected to write to, under the external storage root.
     */
    private final File apk = new File(HyUtil.SDPATH + "abc/abc.apk");
    private final NotificationManager nm = (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    private ServiceController<ServDownload> start(String action) {
        Intent intent = new Intent(action).putExtra("DOWNLOAD_URL", Params.SERVICE_HOST + "/velvalix-update.apk");
        // create followed by startCommand with start id 1 delivers the intent the way the system
        // would.
        return Robolectric.buildService(ServDownload.class, intent).create().startCommand(0, 1);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadFetchesTheWholeFileAndOpensTheInstaller() throws Exception {
        // Deleting the file first ensures the bytes checked below come from this run.
        apk.delete();
        start("ACTION_DOWNLOAD");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Compared with the local copy of the package the server sends.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/velvalix-update.apk")), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The final progress report is expected to remove the download notification.
        waitFor(() -> shadowOf(nm).size() == 0);
    }

    @Test
    public void fileSizeOfAReplyWithoutContentLengthIsZero() throws Exception {
        Path dir = versionFile(2, "empty.apk");
        Files.createFile(dir.resolve("empty.apk")); // the stand-in sends an empty file chunked
        assertEquals(0, YesNet.getFileSizeByUrl(Params.SERVICE_HOST + "/empty.apk"));
    }

    @Test
    public void progressDialogFollowsTheDownloadAndCancelStopsIt() throws Exception {
        ServiceController<ServDownload> service = start("ACTION_PROCESS");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("下载", text(dialog, R.id.text_title));
        assertEquals("更新下载中,请稍后...", text(dialog, R.id.text_message));

        Path dir = versionFile(2, "big.apk"); // a package over 21 MB, which overflows count * 100 as an int
        try (RandomAccessFile big = new RandomAccessFile(dir.resolve("big.apk").toFile(), "rw")) {
            // 22,000,000 × 100 = 2,200,000,000, which is above the int maximum of 2,147,483,647,
            // yet the dialog must still reach 100%.
            big.setLength(22_000_000);
        }
        // A second start command, with start id 2, goes to the service that is already running.
        service.withIntent(new Intent("ACTION_DOWNLOAD").putExtra("DOWNLOAD_URL", Params.SERVICE_HOST + "/big.apk"))
                .startCommand(0, 2);
        waitFor(() -> text(dialog, R.id.text_loading).equals("100%"));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar_content)).getProgress());

        dialog.findViewById(R.id.btn_positive).performClick(); // 后台下载
        assertFalse(dialog.isShowing());

        // ACTION_PROCESS during a running download shows the same dialog again.
        service.withIntent(new Intent("ACTION_PROCESS")).startCommand(0, 3);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_negative).performClick(); // 取消下载
        assertFalse(dialog.isShowing());
        // Cancelling is expected to remove the notification and stop the service.
        assertEquals(0, shadowOf(nm).size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
