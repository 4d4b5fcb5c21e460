/*
 * Checks that a script error posted through Dump is saved under the dump directory in a folder
 * named for its category, and is uploaded to a local HTTP server. The upload carries the project,
 * user name and category in its query and the error text as its body. The server queues each
 * request so the test can wait for it. The upload address is passed as a system property that is
 * set before AppRunner.start and cleared in the finally block, so it does not carry over into
 * other tests.
 */
package com.netease.messiah;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.engine.AppRunner;
import stubs.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class DumpTest {
    @Test
    public void scriptErrorIsFiledWithItsCategoryAndUploaded() throws Exception {
        BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // upload URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            // Each request is stored as "query|body", so the assertion can check parameters with
            // contains and the body with endsWith.
            uploads.add(exchange.getRequestURI().getQuery() + "|" + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("dump.upload_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
        try {
            // Clearing first means the registration check only sees calls made by this start.
            Engine.received.clear();
            AppRunner.start();
            Dump dump = Dump.getInstance();
            String dir = dump.getDumpDir();
            assertTrue(Engine.received.toString(), Engine.received.contains("NativeRegisterDumpDir " + dir));

            dump.setEntityParam("userName", "bob");
            dump.postScriptError("main", "Traceback: boom");
            AppRunner.idle(0);
            File filed = new File(dir, "SCRIPT_ERROR/main.script");
            assertEquals("Traceback: boom", new String(Files.readAllBytes(filed.toPath()), UTF_8));
            // poll waits up to ten seconds and returns null if nothing arrived.
            String upload = uploads.poll(10, TimeUnit.SECONDS);
            assertTrue(upload, upload.contains("project=aceracer") && upload.contains("username=bob")
                    && upload.contains("category=SCRIPT_ERROR") && upload.endsWith("|Traceback: boom"));
        } finally {
            System.clearProperty("dump.upload_url");
            server.stop(0);
        }
    }
}
