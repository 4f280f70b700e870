/*
 * Lets the page fetch and install an app update through JavaScript-facing calls. download starts
 * one background thread, named for debugging, that runs UpdateDownloadTask with the URL, the
 * expected SHA-256 and this updater; apkFile fixes the cache path that both sides use. install
 * checks that file and the install permission. It then opens either the unknown-sources settings
 * screen or the system package installer on the UI thread, and answers the page with a status
 * word.
 */
package app.norsavel;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import androidx.core.content.FileProvider;

import java.io.File;

import unnamed.UpdateDownloadTask;

/** Downloads an APK update on a background thread and hands it to the system installer. */
public final class ApkUpdater {

    /**
     * Set by the first download call; while it is true, further calls return at once, so repeated
     * page requests start no second thread.
     */
    public volatile boolean downloadStarted;
    public final MainActivity activity;
    public final RustWebView webView;

    public ApkUpdater(MainActivity activity, RustWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void download(String url, String expectedSha256) {
        if (downloadStarted) return;
        downloadStarted = true;
        Thread t = new Thread(new UpdateDownloadTask(this, url, expectedSha256));
        t.setName("norsavel-update");
        t.start();
    }

    /** Where the update downloads to and installs from. */
    public File apkFile() {
        return new File(activity.getCacheDir(), "updates/Norsavel.apk");
    }

    @JavascriptInterface
    public String install() {
        File apk = apkFile();
        if (!apk.exists()) return "missing";
        if (!activity.getPackageManager().canRequestPackageInstalls()) {
            // ask the user to allow installs from this app
            activity.runOnUiThread(() -> activity.startActivity(new Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:" + activity.getPackageName()))));
            return "permission";
        }
        // The installer gets a content URI from the app's FileProvider under the authority
        // "<package>.fileprovider" rather than a file path to private cache storage;
        // FLAG_GRANT_READ_URI_PERMISSION below lends it read access.
        Uri uri = FileProvider.getUriForFile(
                activity, activity.getPackageName() + ".fileprovider", apk);
        // JavaScript interface calls arrive off the UI thread, so startActivity is posted there;
        // "started" is returned before the installer appears.
        activity.runOnUiThread(() -> {
            Intent i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            i.setData(uri);
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        });
        return "started";
    }
}
