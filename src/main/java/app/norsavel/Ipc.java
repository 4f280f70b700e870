/*
 * Forwards page messages to native code: postMessage passes each non-null message to Rust.ipc with
 * the web view's id and the client's current URL, and drops null messages.
 */
package app.norsavel;

import android.webkit.JavascriptInterface;

public final class Ipc {

    public final RustWebView webView;

    public final RustWebViewClient webViewClient;

    public Ipc(final RustWebView webView, final RustWebViewClient webViewClient) {
        if (webView == null) throw new NullPointerException();
        if (webViewClient == null) throw new NullPointerException();
        this.webView = webView;
        this.webViewClient = webViewClient;
    }

    @JavascriptInterface
    public void postMessage(final String message) {
        if (message != null) {
            Rust.ipc(webView.getWebViewId(), webViewClient.currentUrl, message);
        }
    }
}
