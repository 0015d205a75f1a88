package com.briverio.game;

import com.briverio.game.natives.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A GET request that the native game asked for. The reply's body goes back with the request's
 * index, or null when the request failed.
 */
public class AsyncHttpRequest implements Runnable {
    private final String method;
    private final int index;

    public AsyncHttpRequest(String method, int index) {
        this.method = method;
        this.index = index;
    }

    @Override
    public void run() {
        String response = null;
        try (InputStream in = new URL(method).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int i;
            while ((i = in.read(buffer)) != -1)
                body.write(buffer, 0, i);
            response = body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Utils.HttpResponse(index, response);
    }
}
