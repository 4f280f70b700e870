/*
 * Opens media on the player thread. On first use it builds the player, configures it and registers
 * the bridge for its events and for three observed properties. It then makes the video surface
 * visible on the UI thread, waits for the surface to attach and issues loadfile. The true returned
 * only says that loadfile was sent; whether the file loaded reaches the bridge later as events.
 */
package unnamed;

import android.view.View;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.norsavel.MpvBridge;
import dev.jdtech.mpv.MPVLib;

/** Runs on the player thread: creates and starts the player where there is none, shows the
 *  video surface, waits a while for it, then loads the URL. */
public final class MpvOpenTask implements Callable<Boolean> {

    private final MpvBridge bridge;
    private final String url;

    public MpvOpenTask(MpvBridge bridge, String url) {
        this.bridge = bridge;
        this.url = url;
    }

    @Override
    public Boolean call() throws Exception {
        MPVLib m = bridge.mpv;
        if (m == null) {
            m = new MPVLib(bridge.activity);
            bridge.configure(m);
            m.init();
            m.addEventListener(bridge);
            m.addPropertyListener(bridge);
            for (String name : new String[] {"time-pos", "duration", "pause"}) m.observeProperty(name);
            bridge.mpv = m;
        }
        if (!bridge.surfaceAttached) {
            CountDownLatch latch = new CountDownLatch(1);
            bridge.surfaceReadyLatch = latch;
            bridge.handler.post(() -> {
                bridge.surfaceView.setVisibility(View.VISIBLE);
                bridge.attachSurfaceIfReady();
            });
            // The wait gives up after one second; loadfile is then sent even if no surface has
            // been attached.
            latch.await(1, TimeUnit.SECONDS);
        }
        m.command(new String[] {"loadfile", url});
        return true;
    }
}
