/*
 * Starts the game: on creation it copies three bundled assets to external storage once, guarded by
 * an empty private marker file, then looks for the main expansion file and opens either
 * SampleDownloaderActivity or GameActivity before finishing itself. The expansion search tries
 * each version code from APKCodeVersion to APKCodeVersion2 in turn, first through the downloader
 * Helpers and then under a fixed list of obb directories. The first match is recorded through
 * GameActivity.setSavedObbPath. The PopUtils window is shown in onResume and hidden in onPause.
 */
package com.briverio.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;
import com.briverio.game.downloader.SampleDownloaderActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

public class StartupActivity extends Activity {
    /**
     * First version code used to build expansion file names; expansionFilesDelivered counts up
     * from here to APKCodeVersion2 inclusive, so 26 to 32 gives seven candidate names.
     */
    public static int APKCodeVersion = 26;
    public static int APKCodeVersion2 = 32;
    /**
     * Exact byte length an expansion file must have to count as present; both the Helpers check
     * and the directory scan compare against it.
     */
    public static long OBBFileSize = 981453123L;
	public static final boolean NAMCOBANDAIGAMES_VERSION = true;

	@Override
    public Resources getResources() {
    	try {
    	    // Gets the base context by reflection and returns its resources; if the call throws,
    	    // or returns null so that the dereference throws, the catch falls back to the
    	    // Activity's own resources.
    	    Method m = getClass().getMethod("getBaseContext");
            Context ctx = (Context)m.invoke(this);
            
            return ctx.getResources();
    	} catch (Exception e) {
            e.printStackTrace();
            return super.getResources();
    	}
    }	

    public void copyAssetsIfNeeded(Context context) {
        // Copying runs only while the marker is absent, so the assets are written once unless an
        // earlier copy failed before the marker was created.
        if (markerExists(context) == 0)
            fileCopy(context);
    }

    /**
     * Returns 1 when the private file sr_ggz can be opened and 0 when opening throws;
     * FileNotFoundException is an IOException, so a missing marker yields 0.
     */
    public static int markerExists(Context context) {
        // return 0 if marker not exist, 1 if file exist;
        int i = 1;
        try {
            context.openFileInput("sr_ggz").close();
            i = 1;
        } catch (IOException e) {
            i = 0;
        }
        return i;
    }

    public static void createMarkerFile(Context context) {

        FileOutputStream fop = null;
        // Errors here are only printed, so a failed create leaves no marker and the copy is
        // retried on the next launch.
        try {
            // Opening and closing leaves an empty file, which is all the marker needs.
            fop = context.openFileOutput("sr_ggz", MODE_PRIVATE);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        try {
            if (fop != null)
                fop.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Replaces sr_add.bin, sr_settings.bin and tmpfile under games/revo/sgas with the asset of the
     * same name, then writes the marker. One try block covers every step, so an IOException on any
     * file stops the remaining copies and skips the marker, while files already copied stay in
     * place.
     */
    public void fileCopy(Context context) {
        try {

            // The folder is created only when storage is mounted; otherwise opening the output
            // stream below throws and the catch ends the copy.
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                final File file = new File(Environment.getExternalStorageDirectory().getPath()
                        + "/games/revo/sgas");
                if (!file.exists()) {
                    file.mkdirs();
                }

            }
            AssetManager assetManager = getAssets();
            File file = null;
            InputStream paramInputStream = null;
            int i = 0;
            byte[] buffer = null;
            BufferedOutputStream bufferedOut = null;
            String f = Environment.getExternalStorageDirectory().getPath()
                    + "/games/revo/sgas/sr_add.bin";

            file = new File(f);
            if (file.exists()) {
                file.delete();
            }
           
            paramInputStream = assetManager.open("sr_add.bin");
            buffer = new byte[2048];

            bufferedOut = new BufferedOutputStream(new FileOutputStream(file),
                    2048);

            // read returns how many bytes it filled, up to 2048, or -1 at the end of the asset;
            // writing only that count keeps a short last chunk from carrying stale bytes.
            while ((i = paramInputStream.read(buffer, 0, 2048)) != -1) {
                bufferedOut.write(buffer, 0, i);

            }
            bufferedOut.flush();
            bufferedOut.close();
            paramInputStream.close();

            f = Environment.getExternalStorageDirectory().getPath()
                    + "/games/revo/sgas/sr_settings.bin";

            file = new File(f);
            if (file.exists()) {
                file.delete();
            }
            paramInputStream = assetManager.open("sr_settings.bin");
            buffer = new byte[2048];
            bufferedOut = new BufferedOutputStream(new FileOutputStream(file),
                    2048);

            while ((i = paramInputStream.read(buffer, 0, 2048)) != -1) {
                bufferedOut.write(buffer, 0, i);

            }

            bufferedOut.flush();
            bufferedOut.close();
            paramInputStream.close();

            f = Environment.getExternalStorageDirectory().getPath()
                    + "/games/revo/sgas/tmpfile";

            file = new File(f);
            if (file.exists()) {
                file.delete();
            }

            paramInputStream = assetManager.open("tmpfile");
            buffer = new byte[2048];
            bufferedOut = new BufferedOutputStream(new FileOutputStream(file),
                    2048);
            while ((i = paramInputStream.read(buffer, 0, 2048)) != -1) {
                bufferedOut.write(buffer, 0, i);

            }
            bufferedOut.flush();
            bufferedOut.close();
            paramInputStream.close();

            // Reached only after all three copies succeed.
            createMarkerFile(context);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        PopUtils.hideWindow(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PopUtils.showWindow(this);
    }

    private boolean needStartApp() {
        // Takes the first of up to 1024 running tasks whose base activity belongs to this package
        // and returns true only if that task holds exactly one activity; with no matching task, or
        // an empty list, it returns true.
        boolean startApp = true;
        // Is task root
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rlist = am.getRunningTasks(1024);
        if(!rlist.isEmpty()) {
            String pname = getPackageName();
            int rlen = rlist.size();
            for(int i = 0; i < rlen; ++i) {
                ActivityManager.RunningTaskInfo recent = rlist.get(i);
                if(pname.equals(recent.baseActivity.getPackageName())) {
                    startApp = (recent.numActivities == 1);
                    break;
                }
            }
        }
        return startApp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PopUtils.xiaozemaliya(this);
        SDKUtils.setUnCaughtHandler(this);

        // The copy runs on the calling thread and finishes before the expansion check.
        copyAssetsIfNeeded(this);
        
        Log.d("OS_INFO", "OS_INFO : manuf  = " + Build.MANUFACTURER + ", model = " + Build.MODEL + ", product = " + Build.PRODUCT);
       
        // A missing expansion file opens the downloader; otherwise GameActivity starts only while
        // its selfreference is null. In every case this activity finishes, so it does not stay on
        // the back stack.
        if(!expansionFilesDelivered(this)) {
            Intent i = new Intent(StartupActivity.this, SampleDownloaderActivity.class);
            startActivity(i);
        }
        else if(GameActivity.selfreference == null) {
            Intent i = new Intent(StartupActivity.this, GameActivity.class);
            startActivity(i);
        }
        finish();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(null);
	}

    public static boolean expansionFilesDelivered(Context context) {
       int i=APKCodeVersion;
        String mainFile=null;
        do{
            // Helpers builds the main expansion file name for version code i; when Helpers finds
            // that file at OBBFileSize, the save path generated on the next line is the one kept.
            String fileName = Helpers.getExpansionAPKFileName(context, true, i);
            mainFile=Helpers.generateSaveFileName(context, fileName);
            if(!Helpers.doesFileExist(context, fileName, OBBFileSize, false)) {
                boolean exist = false;
                // Each directory is joined with the package name and file name, and the scan stops
                // at the first file that exists with a length equal to OBBFileSize.
                for(String dir: new String[] {"/mnt/shell/emulated/obb/","/mnt/sdcard/","/mnt/sdcard/Android/obb/","/sdcard/Android/obb/","/sdcard0/Android/obb/","/mnt/sdcard0/Android/obb/","/storage/sdcard0/Android/obb/","/storage/emulated/0/Android/obb/","/mnt/external_sd/Android/obb/"}) {
                    mainFile = dir + context.getPackageName() + "/" + fileName;
                    File mainExisted = new File(mainFile);
                    Log.d("OBB", "file [" + mainFile + "] exists " + (mainExisted.exists() ? "YES" : "NO") + " size " + mainExisted.length() + " == " + OBBFileSize);
                    // A file with the right name but any other length counts as absent, as a
                    // partial copy would.
                    exist = mainExisted.exists() && mainExisted.length() == OBBFileSize;
                    if(exist) break;
                }
                if(!exist) {
                    // Clearing the path makes the loop try the next version code.
                    mainFile = null;
                }
            }
            if(mainFile != null)
                break;
            i++;
        }
        while(i<= APKCodeVersion2);
        // If every code from 26 through 32 fails, mainFile stays null and false is returned
        // without storing a path.
        if (mainFile != null) {
            GameActivity.setSavedObbPath(mainFile);
            return true;
        }
        return false;

    }
}
