package app.norsavel;

import android.content.Context;
import android.webkit.WebView;

/** The web view that shows the page; the Rust core tells its web views apart by their ids. */
public class RustWebView extends WebView {

    private final String webViewId;

    public RustWebView(Context context, String webViewId) {
        super(context);
        this.webViewId = webViewId;
    }

    public String getWebViewId() {
        return webViewId;
    }
}
