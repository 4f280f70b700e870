package app.norsavel;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

/** Hosts the app's web view: the page, served by the Rust core, talks to Java through the
 *  `ipc` bridge and the bridges that {@link #onWebViewCreate} adds. */
public abstract class TauriActivity extends ComponentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RustWebView webView = new RustWebView(this, "main");
        RustWebViewClient client = new RustWebViewClient();
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Ipc(webView, client), "ipc");
        onWebViewCreate(webView);
        setContentView(webView);
        webView.loadUrl("http://tauri.localhost/");
    }

    /** Called once the web view exists, before it becomes the content and loads the page. */
    public void onWebViewCreate(RustWebView webView) {
    }
}
