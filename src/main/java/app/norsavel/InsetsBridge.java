/*
 * Hands the page, on request, the activity's current top and bottom insets as a JSON string such
 * as {"top":24.0,"bottom":48.0}.
 */
package app.norsavel;

import android.webkit.JavascriptInterface;

public final class InsetsBridge {

    public final MainActivity activity;

    public InsetsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final String get() {
        return "{\"top\":" + this.activity.insetTop + ",\"bottom\":" + this.activity.insetBottom + "}";
    }

}
