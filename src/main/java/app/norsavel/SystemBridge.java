package app.norsavel;

import android.webkit.JavascriptInterface;

import unnamed.FullscreenTask;

public final class SystemBridge {

    public final MainActivity activity;
    public final boolean isTv;

    public SystemBridge(MainActivity activity, boolean z) {
        this.activity = activity;
        this.isTv = z;
    }

    @JavascriptInterface
    public final void fullscreen(boolean z) {
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new FullscreenTask(mainActivity, z));
    }

    @JavascriptInterface
    public final boolean tv() {
        return this.isTv;
    }

}
