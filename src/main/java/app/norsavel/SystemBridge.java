/*
 * Lets the page turn fullscreen on or off and ask whether the device counted as a TV when this
 * bridge was built.
 */
package app.norsavel;

import android.webkit.JavascriptInterface;

import unnamed.FullscreenTask;

public final class SystemBridge {

    public final MainActivity activity;
    public final boolean isTv;

    public SystemBridge(MainActivity activity, boolean isTv) {
        this.activity = activity;
        this.isTv = isTv;
    }

    @JavascriptInterface
    public final void fullscreen(boolean fullscreen) {
        // JavaScript interface calls arrive on a WebView background thread, so the window change
        // is posted to the UI thread.
        activity.runOnUiThread(new FullscreenTask(activity, fullscreen));
    }

    @JavascriptInterface
    public final boolean tv() {
        return this.isTv;
    }

}
