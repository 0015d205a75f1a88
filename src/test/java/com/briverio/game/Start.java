package com.briverio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts the app under Robolectric as a device's launcher does, with external storage mounted at
 * -Dstorage (default target/sdcard), and opens each screen that the app starts, printing which.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageDirectory(
                new File(System.getProperty("storage", "target/sdcard")).getAbsoluteFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        run();
    }

    /** Opens the launcher activity, then each screen that the last one opened, and returns them. */
    static List<ActivityController<? extends Activity>> run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        while (next != null) {
            System.out.println("opens " + next.getComponent().getClassName());
            Set<Thread> before = threads();
            screens.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup());
            joinThreadsSince(before);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screens.get(screens.size() - 1).get()).getNextStartedActivity();
        }
        return screens;
    }

    /** The threads of this one's group, where the app starts its own. */
    static Set<Thread> threads() {
        Thread[] all = new Thread[Thread.activeCount() + 16];
        return new HashSet<>(Arrays.asList(all).subList(0, Thread.enumerate(all)));
    }

    /** Waits for the threads started since the set was taken. */
    static void joinThreadsSince(Set<Thread> before) throws InterruptedException {
        for (Thread t : threads())
            if (!before.contains(t))
                t.join();
    }
}
