/*
 * Runs one of three jobs chosen by kind, reading the bridge's player once at the start; any other
 * kind does nothing.
 */
package unnamed;

import android.view.View;

import org.json.JSONArray;

import app.norsavel.MpvBridge;
import dev.jdtech.mpv.MPVLib;

/** The bridge's small jobs: 0 pauses playback, 1 hands the queued events to the page,
 *  2 closes the player. */
public final class MpvTask implements Runnable {

    private final MpvBridge bridge;
    private final int kind;

    public MpvTask(MpvBridge bridge, int kind) {
        this.bridge = bridge;
        this.kind = kind;
    }

    @Override
    public void run() {
        MPVLib m = bridge.mpv;
        if (kind == 0) {
            if (m != null) m.setPropertyString("pause", "yes");
        } else if (kind == 1) {
            JSONArray batch;
            // The queue is copied and cleared, and the flush flag reset, in one block under the
            // queue's lock. An event queued meanwhile therefore lands either in this batch or
            // after the flag is false again.
            synchronized (bridge.events) {
                batch = new JSONArray(bridge.events);
                bridge.events.clear();
                bridge.eventFlushScheduled = false;
            }
            bridge.webView.evaluateJavascript(
                    "window.__norsavelMpv ? window.__norsavelMpv(" + batch + ") : false", null);
        } else if (kind == 2) {
            // Closing detaches the surface and clears the bridge's player before destroying it,
            // then resets the load state and hides the surface on the UI thread.
            bridge.surfaceDestroyed(bridge.surfaceView.getHolder());
            bridge.mpv = null;
            if (m != null) m.destroy();
            bridge.fileLoaded = false;
            bridge.pendingLoads.set(0);
            bridge.handler.post(() -> bridge.surfaceView.setVisibility(View.GONE));
        }
    }
}
