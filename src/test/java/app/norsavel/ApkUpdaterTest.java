/*
 * Robolectric tests of the update bridge that the activity registers as NorsavelUpdate. One test
 * downloads from a local HTTP server, which keeps or rejects the file by its checksum. The other
 * checks that install's answer depends on the file and on the permission to request installs. Each
 * test gets a fresh activity, bridge and file path through the field initialisers.
 */
package app.norsavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdaterTest {

    private final MainActivity activity = MainActivityTest.start();
    private final ApkUpdater updater = (ApkUpdater) MainActivityTest.bridge(activity, "NorsavelUpdate");
    private final File apk = new File(activity.getCacheDir(), "updates/Norsavel.apk");

    /** Runs a download to its end and returns what the page was told. */
    private String download(String url, String sha256) throws Exception {
        // download returns before the work ends. The test finds the worker thread by its name and
        // joins it, then runs the main looper so that the hook call posted with runOnUiThread
        // reaches the shadow web view.
        updater.download(url, sha256);
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("norsavel-update")) t.join(20000);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(updater.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void onlyAnUpdateWithTheRightChecksumIsKept() throws Exception {
        byte[] update = "update".getBytes();
        // Upper-case hex of the real hash, which still matches because the updater compares
        // ignoring case.
        String sha256 = String.format("%064X", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(update)));
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, update.length);
            exchange.getResponseBody().write(update);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Norsavel.apk";
        try {
            assertEquals("window.__norsavelUpdate ? window.__norsavelUpdate({\"done\":true}) : false",
                    download(url, sha256));
            assertArrayEquals(update, Files.readAllBytes(apk.toPath()));
            // Sixty-four zeros form a well-formed hash that does not match, so the file is
            // downloaded, rejected and deleted.
            assertTrue(download(url, "0".repeat(64)).contains("checksum mismatch"));
            assertFalse(apk.exists());
        } finally {
            server.stop(0);
        }
        // With the server stopped the connection fails, and this must report an error and leave no
        // file behind.
        assertTrue(download(url, sha256).contains("\"done\":false,\"error\":"));
        assertFalse(apk.exists());
    }

    @Test
    public void installNeedsTheFileAndThePermission() throws Exception {
        // With no file yet, install answers "missing" before checking the permission.
        assertEquals("missing", updater.install());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "update".getBytes());
        // With the file present but without the permission, install answers "permission". Once the
        // looper runs, it opens the settings screen for unknown sources.
        assertEquals("permission", updater.install());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals("started", updater.install());
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        // The installer receives the file as a content URI from the app's file provider, mapped
        // from the cache path updates/Norsavel.apk.
        assertEquals("content://app.norsavel.fileprovider/updates/Norsavel.apk", installer.getData().toString());
    }
}
