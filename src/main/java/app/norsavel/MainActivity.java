/*
 * Hosts the web page over a native video layer. onCreate picks an edge-to-edge setup by SDK level
 * and applies it before the base activity builds its content. When the base class reports its web
 * view, onWebViewCreate creates a hidden SurfaceView and an MpvBridge, and registers four
 * JavaScript bridges, a back-press callback and an insets listener. Once that surface exists,
 * setContentView stacks the content over it. onStop hands a task to the player's executor before
 * the activity stops.
 */
package app.norsavel;

import android.app.UiModeManager;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import unnamed.BarScrims;
import unnamed.BarStyle;
import unnamed.DarkModeDetector;
import unnamed.EdgeToEdgeSetup;
import unnamed.EdgeToEdgeSetup28;
import unnamed.EdgeToEdgeSetup29;
import unnamed.EdgeToEdgeSetup30;
import unnamed.InsetsListener;
import unnamed.MpvTask;

public final class MainActivity extends TauriActivity {

    public SurfaceView videoSurface;
    public MpvBridge mpvBridge;

    /** Last window insets, reported to the page through NorsavelInsets. */
    public volatile float insetTop;
    public volatile float insetBottom;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // edge-to-edge system bars, set up before the activity content
        DarkModeDetector detector = DarkModeDetector.INSTANCE;
        // The status bar stays transparent in both themes, while the navigation bar takes the
        // BarScrims light and dark values.
        BarStyle statusBarStyle = new BarStyle(Color.TRANSPARENT, Color.TRANSPARENT, detector);
        BarStyle navigationBarStyle = new BarStyle(BarScrims.light, BarScrims.dark, detector);
        View decorView = getWindow().getDecorView();
        boolean statusBarDark = detector.detect(decorView.getResources());
        boolean navigationBarDark = detector.detect(decorView.getResources());
        int sdk = Build.VERSION.SDK_INT;
        EdgeToEdgeSetup setup;
        if (sdk >= Build.VERSION_CODES.R) {
            setup = new EdgeToEdgeSetup30();
        } else if (sdk >= Build.VERSION_CODES.Q) {
            setup = new EdgeToEdgeSetup29();
        } else if (sdk >= Build.VERSION_CODES.P) {
            setup = new EdgeToEdgeSetup28();
        } else {
            setup = new EdgeToEdgeSetup();
        }
        // Window setup must happen before super.onCreate creates the content; API 30 and up, 29,
        // 28 and older each get their own setup class.
        setup.setUp(statusBarStyle, navigationBarStyle, getWindow(), decorView, statusBarDark, navigationBarDark);
        setup.adjustCutoutMode(getWindow());
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onStop() {
        MpvBridge bridge = mpvBridge;
        // Queued on the player's single executor, so it runs after any mpv commands already
        // pending and off the UI thread.
        if (bridge != null) bridge.executor.execute(new MpvTask(bridge, 0));
        super.onStop();
    }

    /** Once the video surface exists, wrap the content in a frame with the video surface
     *  underneath. */
    @Override
    public void setContentView(View view) {
        // Until onWebViewCreate has made the surface, content is set unwrapped.
        if (videoSurface == null) {
            super.setContentView(view);
            return;
        }
        // The video surface is added first, so it lies beneath the transparent web view and shows
        // through it; the player_black background fills whatever neither covers.
        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(getColor(R.color.player_black));
        frame.addView(videoSurface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(frame);
    }

    @Override
    public final void onWebViewCreate(final RustWebView webView) {
        // A fixed 100% text zoom keeps page layout from following the system font scale.
        webView.getSettings().setTextZoom(100);
        webView.setBackgroundColor(Color.TRANSPARENT);
        SurfaceView video = new SurfaceView(this);
        video.setVisibility(View.GONE);
        video.setFocusable(false);
        videoSurface = video;
        mpvBridge = new MpvBridge(this, webView, video);
        webView.addJavascriptInterface(mpvBridge, "NorsavelMpv");
        webView.addJavascriptInterface(new ApkUpdater(this, webView), "NorsavelUpdate");
        webView.addJavascriptInterface(new InsetsBridge(this), "NorsavelInsets");
        // Counts as a TV when the UI mode is television or the device has the leanback feature.
        boolean tv = ((UiModeManager) getSystemService(UI_MODE_SERVICE))
                .getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                || getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        webView.addJavascriptInterface(new SystemBridge(this, tv), "NorsavelSystem");
        // back presses are offered to the page first
        PageBackCallback callback = new PageBackCallback(this, webView);
        getOnBackPressedDispatcher().addCallback(this, callback);

        ViewCompat.setOnApplyWindowInsetsListener(webView, new InsetsListener(this, webView));
    }

    public static final int INITIAL_INSET = 0;
}
