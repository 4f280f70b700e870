/*
 * Robolectric tests of the main activity as it is built. They cover the frame that holds the
 * hidden video surface under the web view, the five bridges the page sees, the page URL and the
 * edge-to-edge window settings. Further tests check ipc routing, insets, fullscreen, TV detection,
 * back handling and two helpers. The static helpers let the other test classes start an activity
 * and fetch a bridge by its JavaScript name.
 */
package app.norsavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.UiModeManager;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() drives the activity through create, start and resume, so the web view exists and its
     * bridges are added before any test touches them.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static RustWebView webView(MainActivity activity) {
        // This depends on the layout: the web view is the second child of the frame that holds the
        // video surface.
        return (RustWebView) ((ViewGroup) activity.videoSurface.getParent()).getChildAt(1);
    }

    static Object bridge(MainActivity activity, String name) {
        return shadowOf(webView(activity)).getJavascriptInterface(name);
    }

    @Test
    public void startsWithTheVideoSurfaceUnderTheWebViewAndTheBridges() {
        MainActivity activity = start();
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getColor(R.color.player_black), ((ColorDrawable) frame.getBackground()).getColor());
        // Child 0 is the video surface, which stays hidden until a video opens.
        assertEquals(View.GONE, frame.getChildAt(0).getVisibility());
        ShadowWebView page = shadowOf((RustWebView) frame.getChildAt(1));
        System.out.println("MainActivity shows " + frame + " holding " + frame.getChildAt(0) + " under "
                + frame.getChildAt(1) + " at " + page.getLastLoadedUrl() + "; the page sees:");
        for (String name : new String[] {"ipc", "NorsavelMpv", "NorsavelUpdate", "NorsavelInsets", "NorsavelSystem"}) {
            assertNotNull(name, page.getJavascriptInterface(name));
            System.out.println("  " + name + ": " + page.getJavascriptInterface(name).getClass().getName());
        }
        assertEquals("http://tauri.localhost/", page.getLastLoadedUrl());
        // A status bar colour of 0 is fully transparent, so the page shows through behind the bar.
        assertEquals(0, activity.getWindow().getStatusBarColor());
        // Only EdgeToEdgeSetup30 sets ALWAYS, so this checks that the setup for SDK 30 or later
        // was chosen.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void ipcMessagesReachTheRustCoreWithThePageUrl() {
        MainActivity activity = start();
        // The client keeps the URL from each onPageStarted, and the expected message below shows
        // that the later player page load is the one kept.
        shadowOf(webView(activity)).performSuccessfulPageLoadClientCallbacks();
        webView(activity).loadUrl("http://tauri.localhost/player");
        shadowOf(activity.getMainLooper()).idle();
        Ipc ipc = (Ipc) bridge(activity, "ipc");
        ipc.postMessage("hello");
        // Only one line is logged, so the null message never reaches the Rust core.
        ipc.postMessage(null);
        assertEquals(1, ShadowLog.getLogsForTag("Rust").size());
        // The message is formed from the web view id "main", then the page URL, then the text.
        assertEquals("ipc main http://tauri.localhost/player hello", ShadowLog.getLogsForTag("Rust").get(0).msg);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void insetsAreKeptInCssPixels() {
        MainActivity activity = start();
        ViewCompat.dispatchApplyWindowInsets(webView(activity), new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 48, 0, 96)).build());
        assertEquals("{\"top\":24.0,\"bottom\":48.0}",
                ((InsetsBridge) bridge(activity, "NorsavelInsets")).get());
    }

    private static SystemBridge system(MainActivity activity) {
        return (SystemBridge) bridge(activity, "NorsavelSystem");
    }

    @Test
    public void fullscreenHidesAndShowsTheSystemBars() {
        MainActivity activity = start();
        WindowInsetsController controller = activity.getWindow().getInsetsController();
        // Only the status and navigation bits are compared, because systemBars() can also cover
        // the caption bar.
        int bars = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
        // The test runs on the UI thread, so runOnUiThread runs the task at once and the result
        // can be checked without idling the looper.
        system(activity).fullscreen(true);
        assertEquals(0, controller.getRequestedVisibleTypes() & bars);
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.getSystemBarsBehavior());
        system(activity).fullscreen(false);
        assertEquals(bars, controller.getRequestedVisibleTypes() & bars);
    }

    @Test
    public void tvWhereTheUiModeIsTelevisionOrLeanbackIsPresent() {
        // Each start() builds a new activity, so the TV flag is worked out again after every
        // change of feature or UI mode.
        assertFalse(system(start()).tv());
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        assertTrue(system(start()).tv());
        // Leanback is switched off again so that the last case shows the television UI mode is
        // enough on its own.
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_LEANBACK, false);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(system(start()).tv());
    }

    @Test
    public void backIsOfferedToThePageFirst() {
        MainActivity activity = start();
        ShadowWebView page = shadowOf(webView(activity));
        // The page's callback is the enabled one, so the press only runs the back hook and waits
        // for its answer.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("window.__norsavelBack ? window.__norsavelBack() : false", page.getLastEvaluatedJavascript());
        // An answer of "true" means the page handled the press, and the activity stays open.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Any other answer replays the press with the page's callback disabled, so it reaches the
        // default handling, which finishes the activity.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsAreAskedForAndGranted() {
        MainActivity activity = start();
        assertTrue(PermissionHelper.hasPermission(activity, Manifest.permission.INTERNET));
        assertFalse(PermissionHelper.hasPermission(activity, Manifest.permission.CAMERA));
        String[] internet = {Manifest.permission.INTERNET};
        assertFalse(PermissionHelper.hasAllPermissions(activity, internet));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        assertTrue(PermissionHelper.hasAllPermissions(activity, internet));
    }

    @Test
    public void joinPathsReturnsTheJoinedPath() {
        // Joining no parts gives an empty string.
        assertEquals("a/b", Logger.Companion.joinPaths("a", "b"));
        assertEquals("", Logger.Companion.joinPaths());
    }
}
