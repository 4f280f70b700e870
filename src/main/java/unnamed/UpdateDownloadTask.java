/*
 * Downloads the update and reports the result to the page. Any exception, whether from the
 * network, the file or the checksum, deletes the partial or rejected file and becomes the error
 * text. After either outcome downloadStarted is cleared, and the page's update hook is called on
 * the UI thread with {"done":true} or {"done":false,"error":...}.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import org.json.JSONObject;

import app.norsavel.ApkUpdater;

/** Downloads the update into cache/updates/Norsavel.apk, keeps it only when its SHA-256 is the
 *  expected one, and tells the page how it went. */
public final class UpdateDownloadTask implements Runnable {

    private final ApkUpdater updater;
    private final String url;
    private final String expectedSha256;

    public UpdateDownloadTask(ApkUpdater updater, String url, String expectedSha256) {
        this.updater = updater;
        this.url = url;
        this.expectedSha256 = expectedSha256;
    }

    @Override
    public void run() {
        File apk = updater.apkFile();
        String outcome;
        try {
            download(apk);
            outcome = "{\"done\":true}";
        } catch (Exception e) {
            apk.delete();
            // JSONObject.quote escapes the exception text into a JSON string literal, so quotes or
            // backslashes in it cannot break the script.
            outcome = "{\"done\":false,\"error\":" + JSONObject.quote(e.toString()) + "}";
        }
        updater.downloadStarted = false;
        String js = "window.__norsavelUpdate ? window.__norsavelUpdate(" + outcome + ") : false";
        updater.activity.runOnUiThread(() -> updater.webView.evaluateJavascript(js, null));
    }

    private void download(File apk) throws Exception {
        apk.getParentFile().mkdirs();
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        // The digest stream hashes each byte as it is read, so writing the file and hashing it
        // take one pass over the download.
        try (InputStream in = new DigestInputStream(new URL(url).openStream(), sha256);
             OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) out.write(buffer, 0, n);
        }
        // %064x pads the digest, read as an unsigned number, to 64 hex digits, so a hash that
        // starts with zero bytes still compares correctly. equalsIgnoreCase accepts the upper-case
        // hash that the test supplies.
        String hex = String.format("%064x", new BigInteger(1, sha256.digest()));
        if (!hex.equalsIgnoreCase(expectedSha256)) throw new IOException("checksum mismatch");
    }
}
