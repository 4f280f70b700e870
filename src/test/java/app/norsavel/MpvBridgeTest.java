/*
 * Robolectric tests of the NorsavelMpv bridge and the player behind it. Opening configures the
 * player and hands the page its events, repeated property changes coalesce and file ends report
 * their reason. The surface is attached, resized and detached, stopping the activity pauses
 * playback and close ends the player. Each test starts a fresh activity and creates an empty media
 * file in the cache, which the player can open.
 */
package app.norsavel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import dev.jdtech.mpv.MPVLib;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class MpvBridgeTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MpvBridge mpv;
    private File media;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        mpv = (MpvBridge) MainActivityTest.bridge(activity, "NorsavelMpv");
        media = new File(activity.getCacheDir(), "video.mkv");
        media.createNewFile();
    }

    /** What the page is handed once the player thread is done and 40 ms have passed. */
    private String page() throws Exception {
        // Submitting an empty job and waiting for it drains everything queued earlier on the
        // single player thread.
        mpv.executor.submit(() -> null).get();
        // Advancing the main looper by 40 ms lets the delayed event flush run before the last
        // evaluated script is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        return shadowOf(mpv.webView).getLastEvaluatedJavascript();
    }

    private static String hook(String events) {
        return "window.__norsavelMpv ? window.__norsavelMpv(" + events + ") : false";
    }

    @Test
    public void openConfiguresAndLoadsAndThePageIsHandedTheEvents() throws Exception {
        // Before open there is no player, so command and set answer "not open".
        assertEquals("not open", mpv.command("[\"stop\"]"));
        assertEquals("not open", mpv.set("pause", "yes"));
        assertTrue(mpv.open(media.getPath()));
        // Opening copies the subtitle font asset into files/mpv and points sub-fonts-dir at that
        // folder.
        assertEquals(new File("src/main/assets/norsavel/subfont.ttf").length(),
                new File(activity.getFilesDir(), "mpv/subfont.ttf").length());
        assertEquals(new File(activity.getFilesDir(), "mpv").getPath(), mpv.get("sub-fonts-dir"));
        assertEquals("yes", mpv.get("tls-verify"));
        // The first batch holds start then loaded, which is the player's answer to loadfile for a
        // file that exists.
        assertEquals(hook("[{\"e\":\"start\"},{\"e\":\"loaded\"}]"), page());
        assertEquals(View.VISIBLE, activity.videoSurface.getVisibility());
    }

    @Test
    public void propertiesAreCoalescedAndEndsSayWhy() throws Exception {
        mpv.open(media.getPath());
        page();
        // Three changes of pause inside one flush window reach the page as a single entry holding
        // the last value.
        mpv.set("pause", "yes");
        mpv.set("pause", "no");
        mpv.set("pause", "yes");
        assertEquals(hook("[{\"e\":\"prop\",\"n\":\"pause\",\"v\":\"yes\"}]"), page());
        String path = media.getPath();
        // A wait after each command keeps the events in order. Seek gives restart. Loadfile ends
        // the loaded file, then starts and loads the new one. Stop ends it. Loading a missing path
        // starts and then ends with an error.
        for (String command : new String[] {"seek\",\"10", "loadfile\",\"" + path, "stop", "loadfile\",\"" + path + ".missing"}) {
            mpv.command("[\"" + command + "\"]");
            mpv.executor.submit(() -> null).get();
        }
        // An end with eof false and a null error is what stop or a new loadfile produces while a
        // file is loaded.
        String replaced = "{\"e\":\"end\",\"eof\":false,\"error\":null}";
        assertEquals(hook("[{\"e\":\"restart\"}," + replaced + ",{\"e\":\"start\"},{\"e\":\"loaded\"}," + replaced
                + ",{\"e\":\"start\"},{\"e\":\"end\",\"eof\":false,\"error\":\"loading failed\"}]"), page());
    }

    @Test
    public void aValidSurfaceIsAttachedResizedAndDetached() {
        Surface surface = new Surface(new SurfaceTexture(0));
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }

            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 640, 360);
            }
        };
        SurfaceView view = new SurfaceView(activity) {
            @Override
            public ShadowSurfaceView.FakeSurfaceHolder getHolder() {
                return holder;
            }
        };
        // A separate bridge with the overriding view and a directly set player exercises the
        // surface callbacks without opening any media.
        MpvBridge bridge = new MpvBridge(activity, mpv.webView, view);
        MPVLib player = new MPVLib(activity);
        bridge.mpv = player;
        bridge.surfaceCreated(holder);
        assertTrue(bridge.surfaceAttached);
        // Attaching sets android-surface-size from the holder's frame, written as width x height.
        assertEquals("640x360", player.getPropertyString("android-surface-size"));
        bridge.surfaceChanged(holder, 0, 1280, 720);
        assertEquals("1280x720", player.getPropertyString("android-surface-size"));
        bridge.surfaceDestroyed(holder);
        assertFalse(bridge.surfaceAttached);
        // Detaching switches vo to the null output.
        assertEquals("null", player.getPropertyString("vo"));
        surface.release();
    }

    @Test
    public void stopPausesAndCloseEndsThePlayer() throws Exception {
        mpv.open(media.getPath());
        // Stopping the activity pauses playback; page() waits for the player thread before pause
        // is read.
        controller.pause().stop();
        page();
        assertEquals("yes", mpv.get("pause"));
        mpv.close();
        page();
        // After close the player is gone, so commands answer "not open" again, and the surface is
        // hidden.
        assertEquals("not open", mpv.command("[\"stop\"]"));
        assertEquals(View.GONE, activity.videoSurface.getVisibility());
    }
}
