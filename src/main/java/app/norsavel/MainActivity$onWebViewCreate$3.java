package app.norsavel;

import android.webkit.JavascriptInterface;

public final class MainActivity$onWebViewCreate$3 {

    public final MainActivity activity;

    public MainActivity$onWebViewCreate$3(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final String get() {
        return "{\"top\":" + this.activity.insetTop + ",\"bottom\":" + this.activity.insetBottom + "}";
    }

}
