/*
 * Checks that a GET requested through Utils reaches the server and that a failing one ends
 * quietly. One request is served by a local HttpServer, and a second is sent after the server
 * stops. A default uncaught-exception handler collects anything thrown on their threads.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;

import com.briverio.game.natives.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpRequestTest {
    @Test
    public void repliesAndFailuresGoBackWithoutError() throws Exception {
        List<String> got = new Vector<>();
        // Port 0 lets the system pick a free port, read back to build the address.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", x -> {
            got.add(x.getRequestURI().toString());
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("ok".getBytes());
            x.close();
        });
        server.start();
        String address = "http://localhost:" + server.getAddress().getPort() + "/score?id=3";
        List<Throwable> errors = new Vector<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        Set<Thread> before = Start.threads();
        Utils.StartAsyncHttpRequest(address, 7);
        // Waits for the request's thread, so the server stops only after serving it.
        Start.joinThreadsSince(before);
        server.stop(0);
        Utils.StartAsyncHttpRequest(address, 8);
        Start.joinThreadsSince(before);
        // Only the first request arrived; the second found no server.
        assertEquals(Collections.singletonList("/score?id=3"), got);
        assertEquals(Collections.emptyList(), errors);
    }
}
