package app.norsavel;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the URL of the page that started last, which ipc messages are sent with. */
public class RustWebViewClient extends WebViewClient {

    public volatile String currentUrl;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        currentUrl = url;
        super.onPageStarted(view, url, favicon);
    }
}
