/*
 * Fetches the main expansion file over HTTP into its save path on a worker thread, then opens the
 * game or shows a failure. onCreate makes a bare TextView the whole screen and starts download.
 * download streams the reply to the file and posts whole-percent progress to the UI thread. It
 * then asks StartupActivity.expansionFilesDelivered about the saved file before starting
 * GameActivity.
 */
package com.briverio.game.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.briverio.game.GameActivity;
import com.briverio.game.StartupActivity;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shown while the main expansion file is missing. It fetches the file on a background thread,
 * then opens the game when StartupActivity finds it, or shows the failure.
 */
public class SampleDownloaderActivity extends Activity {
    /** Address the expansion file is fetched from; the file's name is appended to it. */
    public static String BaseURL = "http://localhost:8080/";
    /**
     * Set in onCreate before the worker thread starts, so every update the worker posts finds it.
     */
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        setContentView(status);
        status.setText("Downloading game data");
        // The network and file I/O run off the main thread; every view change is posted back with
        // runOnUiThread.
        new Thread(this::download).start();
    }

    private void download() {
        String fileName = Helpers.getExpansionAPKFileName(this, true, StartupActivity.APKCodeVersion2);
        File file = new File(Helpers.generateSaveFileName(this, fileName));
        boolean done = false;
        try {
            HttpURLConnection conn = (HttpURLConnection)new URL(BaseURL + fileName).openConnection();
            // A non-200 reply is thrown so it takes the same path as a network error, leaving done
            // false.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conn.getResponseCode());
            // This is -1 when the server sends no length; percent then stays 0 and no progress
            // text appears.
            long total = conn.getContentLengthLong();
            // The save directory may not exist yet, and FileOutputStream cannot create it.
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[65536];
                long got = 0;
                int i, shown = 0;
                while ((i = in.read(buffer)) != -1) {
                    out.write(buffer, 0, i);
                    got += i;
                    // Computed in long so large files cannot overflow; e.g. 650 of 1000 bytes
                    // gives 65.
                    final int percent = total > 0 ? (int)(got * 100 / total) : 0;
                    // Posting only on a rise caps the updates at 100, however many chunks arrive.
                    if (percent > shown) {
                        shown = percent;
                        runOnUiThread(() -> status.setText("Downloading game data " + percent + "%"));
                    }
                }
            }
            done = true;
        } catch (IOException e) {
            Log.e("Downloader", "download failed", e);
        }
        // done only says the stream ended; the check runs on the saved file, so a finished but
        // unaccepted download still fails.
        final boolean delivered = done && StartupActivity.expansionFilesDelivered(this);
        runOnUiThread(() -> {
            if (delivered) {
                startActivity(new Intent(this, GameActivity.class));
                // Finishing keeps the download screen out of the back stack once the game opens.
                finish();
            } else {
                status.setText("Download failed");
            }
        });
    }
}
