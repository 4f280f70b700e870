/*
 * Offers each back press to the page first. The press runs the page's back hook, if one is
 * defined, and BackResultCallback uses the answer to decide whether the activity handles it. The
 * callback is enabled from construction.
 */
package app.norsavel;

import androidx.activity.OnBackPressedCallback;

import unnamed.BackResultCallback;

public final class PageBackCallback extends OnBackPressedCallback {

    public final RustWebView webView;

    public final MainActivity activity;

    public PageBackCallback(MainActivity activity, RustWebView webView) {
        super(true);
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        webView.evaluateJavascript("window.__norsavelBack ? window.__norsavelBack() : false", new BackResultCallback(this, activity));
    }

}
