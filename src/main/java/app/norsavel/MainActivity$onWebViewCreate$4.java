package app.norsavel;

import android.webkit.JavascriptInterface;

import unnamed.FullscreenTask;

public final class MainActivity$onWebViewCreate$4 {

    public final MainActivity activity;
    public final boolean isTv;

    public MainActivity$onWebViewCreate$4(MainActivity activity, boolean z) {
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
