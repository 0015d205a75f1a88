package com.briverio.game;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.briverio.game.natives.Utils;

import java.util.Locale;

/**
 * The game's screen. It hands the device's details to the native game, which reads the expansion
 * file through the saved path, starts it, and ends it on destroy.
 */
public class GameActivity extends Activity {
    /** The running game; null while none runs. */
    public static GameActivity selfreference = null;
    private static String savedObbPath = null;

    public static void setSavedObbPath(String path) {
        savedObbPath = path;
    }

    /** Called by the native game to open the expansion file. */
    public static String getSavedObbPath() {
        return savedObbPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfreference = this;
        Utils.Android_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Utils.DevLocale = Locale.getDefault().getLanguage();
        Utils.SetDUID(Utils.Android_ID);
        Utils.SetDeviceLanguage(Utils.DevLocale);
        Utils.SetDeviceInfo(Build.MANUFACTURER, Build.MODEL, Build.PRODUCT);
        Utils.InitAll();
    }

    @Override
    protected void onDestroy() {
        Utils.DestroyAll();
        selfreference = null;
        super.onDestroy();
    }
}
