/*
 * Drives DownloadService under Robolectric against a local HTTP server and checks what the service
 * does by reading the rows of Downloads.CONTENT_URI. Each test inserts rows that point at the
 * server, sends a start command, then polls the row columns with await until the expected status
 * appears. The server's /slow path keeps a response open long enough to watch rows that are
 * running, pending or deleted. When a write to a closed connection fails, the handler counts it in
 * slowAborted. setUp reports a mobile network first, so rows that ask for wifi are held back until
 * setNetwork switches the network.
 */
package com.igexin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private Context context;
    private ContentResolver resolver;
    private HttpServer server;
    private ServiceController<DownloadService> service;
    /**
     * The server handler counts this down once when writing a response fails, which happens when
     * the service drops a /slow connection.
     */
    private final CountDownLatch slowAborted = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Port 0 lets the system pick a free port; insert reads the real port back from
        // server.getAddress().
        server = serve(0);
        service = Robolectric.buildService(DownloadService.class).create();
    }

    @After
    public void tearDown() {
        server.stop(0);
        service.destroy();
    }

    /** /file/NAME answers "content of NAME"; /slow sends 40 small parts 50 ms apart; others 404. */
    private HttpServer serve(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", (HttpExchange exchange) -> {
            String path = exchange.getRequestURI().getPath();
            try (OutputStream out = exchange.getResponseBody()) {
                if (path.startsWith("/file/")) {
                    // "/file/" is six characters, so substring(6) of "/file/a" is "a" and the body
                    // is "content of a".
                    byte[] body = ("content of " + path.substring(6)).getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, body.length);
                    out.write(body);
                } else if (path.equals("/slow")) {
                    // A length of 0 makes the response chunked, so the 40 parts of 64 bytes (2560
                    // bytes over about 2 s) arrive while the row is still downloading.
                    exchange.sendResponseHeaders(200, 0);
                    for (int i = 0; i < 40; i++) {
                        out.write(new byte[64]);
                        out.flush();
                        Thread.sleep(50);
                    }
                } else {
                    // A length of -1 sends the 404 with no body.
                    exchange.sendResponseHeaders(404, -1);
                }
            } catch (IOException e) {
                slowAborted.countDown();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Without an executor the server handles exchanges one at a time, so several /slow
        // downloads could not be served at once.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http;
    }

    private void setNetwork(int type) {
        // Reports a connected network of the given type as the active one in the shadowed
        // ConnectivityManager.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * data9 is stored as given; the tests use "wifi" for a row that must wait for a wifi network
     * and null for a row with no condition.
     */
    private Uri insert(String path, File file, String data9, int method) {
        ContentValues values = new ContentValues();
        values.put("uri", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        values.put("_data", file.getPath());
        values.put("destination", 1);
        values.put("data_9", data9);
        values.put("method", method);
        return resolver.insert(Downloads.CONTENT_URI, values);
    }

    private File file(String name) {
        return new File(context.getCacheDir(), name);
    }

    /**
     * The tests call this after inserting rows, and the wifi test calls it again after switching
     * the network.
     */
    private void startCommand() {
        service.startCommand(0, 1);
    }

    /** The row's column as text, null once the row is gone. */
    private String column(Uri row, String column) {
        Cursor c = resolver.query(row, new String[]{column}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Counts every row in the table that has the given status.
     */
    private int countWithStatus(int status) {
        Cursor c = resolver.query(Downloads.CONTENT_URI, null, "status = ?", new String[]{String.valueOf(status)}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Polls every 50 ms for up to 20 s and fails with "timed out" past the deadline. Each round
     * also runs 50 ms of main-looper work, so anything posted to the main thread goes ahead.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void rowsAreDownloadedIntoTheirFiles() throws Exception {
        Uri a = insert("/file/a", file("a"), null, 0);
        Uri b = insert("/file/b", file("b"), null, 0);
        startCommand();
        await(() -> "200".equals(column(a, "status")) && "200".equals(column(b, "status")));
        assertEquals("content of a", read(file("a")));
        assertEquals("content of b", read(file("b")));
        // "content of b" is 12 ASCII bytes, so the byte count equals its length.
        assertEquals("12", column(b, "current_bytes"));
        assertEquals(file("b").getPath(), column(b, "_data"));
    }

    @Test
    public void rowsBeyondMaxDownloadsWaitPendingThenRun() throws Exception {
        // One row more than SdkDownLoader.maxDownloads, all on /slow, so none finishes while the
        // count is checked.
        Uri[] rows = new Uri[SdkDownLoader.maxDownloads + 1];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = insert("/slow", file("slow" + i), null, 0);
        }
        startCommand();
        // At the peak exactly maxDownloads rows are running (192). The last inserted row must
        // still be pending (190), and in the end every row reaches 200.
        await(() -> countWithStatus(192) == SdkDownLoader.maxDownloads);
        assertEquals("190", column(rows[rows.length - 1], "status"));
        await(() -> countWithStatus(200) == rows.length);
    }

    @Test
    public void wifiRowWaitsForWifi() throws Exception {
        Uri row = insert("/file/w", file("w"), "wifi", 0);
        Uri other = insert("/file/m", file("m"), null, 0);
        startCommand();
        await(() -> "200".equals(column(other, "status")));
        // The wifi row stays at 190 while the row with no condition finishes on the mobile
        // network.
        assertEquals("190", column(row, "status"));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        startCommand();
        await(() -> "200".equals(column(row, "status")));
        assertEquals("content of w", read(file("w")));
    }

    @Test
    public void deletingARowStopsItOrDeletesItsFile() throws Exception {
        Uri running = insert("/slow", file("running"), null, 0);
        Uri done = insert("/file/d", file("d"), null, 0);
        startCommand();
        // Waiting until the running file exists makes sure /slow is being written before the row
        // is deleted.
        await(() -> "200".equals(column(done, "status")) && file("running").exists());
        resolver.delete(running, null, null);
        // Deleting a running row must drop its connection within 3 s, which the server sees as a
        // failed write.
        assertTrue(slowAborted.await(3, TimeUnit.SECONDS));
        await(() -> !file("running").exists());
        // A finished row's file must go away with its row.
        resolver.delete(done, null, null);
        await(() -> !file("d").exists());
    }

    @Test
    public void failuresEndTheRowOrRetryAfterTheRestartTime() throws Exception {
        Uri missing = insert("/missing", file("missing"), null, 0);
        int port;
        // Opening and closing a socket on port 0 yields a port that nothing listens on, so the
        // first attempt for the retried row is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ContentValues values = new ContentValues();
        values.put("uri", "http://127.0.0.1:" + port + "/file/r");
        values.put("_data", file("r").getPath());
        // This row has no destination or data_9 and uses method 1, unlike the rows that insert
        // builds.
        values.put("method", 1);
        Uri retried = resolver.insert(Downloads.CONTENT_URI, values);
        startCommand();
        // The 404 ends the missing row. The refused connection leaves the retried row at 193 with
        // one failure counted.
        await(() -> "404".equals(column(missing, "status")) && "193".equals(column(retried, "status")));
        assertEquals("1", column(retried, "numfailed"));
        assertFalse(file("missing").exists());
        // Binding a server to the same port afterwards lets the retry succeed; await allows up to
        // 20 s for that.
        HttpServer later = serve(port);
        try {
            await(() -> "200".equals(column(retried, "status")));
            assertEquals("content of r", read(file("r")));
        } finally {
            later.stop(0);
        }
    }

    @Test(expected = UnsupportedOperationException.class)
    public void bindingIsRefused() {
        // onBind must throw UnsupportedOperationException, as the expected clause of the test
        // requires.
        service.get().onBind(new Intent());
    }
}
