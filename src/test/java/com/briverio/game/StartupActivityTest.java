/*
 * Drives the app's launch through Start.run and checks which screens open. It covers the one-time
 * asset copy guarded by a marker file, routing to GameActivity or the downloader by the expansion
 * file's length, and downloads from a local server. reset restores the static fields the tests
 * change.
 */
package com.briverio.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.briverio.game.downloader.SampleDownloaderActivity;
import com.briverio.game.natives.Utils;
import com.google.android.vending.expansion.downloader.Helpers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Written on first launch; once it exists the second run copies nothing, as
     * firstLaunchCopiesAssetsOnce shows.
     */
    private final File marker = new File(app.getFilesDir(), "sr_ggz");
    private final long size = StartupActivity.OBBFileSize;

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No server is expected on port 1, so any download not meant by a test fails instead of
        // reaching a real host.
        SampleDownloaderActivity.BaseURL = "http://localhost:1/";
    }

    @After
    public void reset() {
        StartupActivity.OBBFileSize = size;
        // Left set, a later test's launch would act as if a game were running and open nothing.
        GameActivity.selfreference = null;
    }

    private File expansionFile(int versionCode) {
        return new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, versionCode)));
    }

    private File expansionFile(int versionCode, long length) throws Exception {
        File file = expansionFile(versionCode);
        file.getParentFile().mkdirs();
        // setLength gives a file of the wanted length without writing its bytes; only the length
        // is checked.
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(length);
        }
        return file;
    }

    /** Launches the app while a local server serves an expansion file of the given size. */
    private List<ActivityController<? extends Activity>> launchServing(int served) throws Exception {
        // Lowers the expected size so the served body stays small and its length alone decides
        // acceptance.
        StartupActivity.OBBFileSize = 1000;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The path is the version-32 file name, which the downloader appends to BaseURL.
        server.createContext("/" + expansionFile(32).getName(), x -> {
            x.sendResponseHeaders(200, served);
            x.getResponseBody().write(new byte[served]);
            x.close();
        });
        server.start();
        SampleDownloaderActivity.BaseURL = "http://localhost:" + server.getAddress().getPort() + "/";
        try {
            return Start.run();
        } finally {
            // Stopped in finally so a failing launch does not leave the server running.
            server.stop(0);
        }
    }

    @Test
    public void firstLaunchCopiesAssetsOnce() throws Exception {
        Start.run();
        File dir = new File(Environment.getExternalStorageDirectory(), "games/revo/sgas");
        // Each copied file must hold its placeholder text; deleting them lets the second run prove
        // nothing is copied again.
        for (String name : new String[] {"sr_add.bin", "sr_settings.bin", "tmpfile"}) {
            assertEquals("placeholder " + name + "\n", new String(Files.readAllBytes(new File(dir, name).toPath())));
            new File(dir, name).delete();
        }
        assertTrue(marker.exists());
        Start.run();
        assertEquals(0, dir.list().length);
    }

    @Test
    public void unmountedStorageLeavesNoMarker() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Start.run();
        // With storage removed no marker is written.
        assertFalse(marker.exists());
    }

    @Test
    public void unwritableMarkerStillStarts() throws Exception {
        // A directory at the marker's path cannot be written as a file, yet the launch must still
        // reach a second screen.
        marker.mkdirs();
        assertEquals(2, Start.run().size());
    }

    @Test
    public void noExpansionFileOpensDownloader() throws Exception {
        List<ActivityController<? extends Activity>> screens = Start.run();
        Activity startup = screens.get(0).get();
        assertTrue(startup.isFinishing());
        // Confirms the startup screen's resources are those of its base context.
        assertSame(startup.getBaseContext().getResources(), startup.getResources());
        assertEquals(SampleDownloaderActivity.class, screens.get(1).get().getClass());
    }

    @Test
    public void fileOfExactSizeOpensGame() throws Exception {
        // Gives ANDROID_ID a known value so the one GameActivity.onCreate reads can be compared.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        File obb = expansionFile(28, size);
        List<ActivityController<? extends Activity>> screens = Start.run();
        assertEquals(2, screens.size());
        assertSame(GameActivity.selfreference, screens.get(1).get());
        assertEquals(obb.getPath(), GameActivity.getSavedObbPath());
        assertEquals("device-1", Utils.Android_ID);
        assertEquals("en", Utils.DevLocale);
        screens.get(1).destroy();
        // Destroying the game clears the static reference onCreate set.
        assertNull(GameActivity.selfreference);
    }

    @Test
    public void fileOneByteShortOpensDownloader() throws Exception {
        // One byte under the expected size counts as no file.
        expansionFile(26, size - 1);
        assertEquals(SampleDownloaderActivity.class, Start.run().get(1).get().getClass());
    }

    @Test
    public void runningGameOpensNothing() throws Exception {
        expansionFile(32, size);
        // An unstarted GameActivity in selfreference stands for a running game, so only the
        // startup screen opens.
        GameActivity.selfreference = Robolectric.buildActivity(GameActivity.class).get();
        assertEquals(1, Start.run().size());
    }

    @Test
    public void downloadedFileIsSavedAndOpensGame() throws Exception {
        List<ActivityController<? extends Activity>> screens = launchServing(1000);
        // Three screens open: startup, downloader, then the game after the saved file is accepted.
        assertEquals(GameActivity.class, screens.get(2).get().getClass());
        assertEquals(1000, expansionFile(32).length());
    }

    @Test
    public void downloadOfOtherSizeShowsFailure() throws Exception {
        // All 999 bytes arrive but the expected size is 1000, so the downloader stays open with
        // its failure text.
        List<ActivityController<? extends Activity>> screens = launchServing(999);
        assertEquals(2, screens.size());
        TextView status = (TextView)shadowOf(screens.get(1).get()).getContentView();
        assertEquals("Download failed", status.getText().toString());
    }
}
