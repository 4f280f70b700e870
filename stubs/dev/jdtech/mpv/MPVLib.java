// Stand-in for libmpv's MPVLib, a native player no registry serves; it plays nothing. It keeps
// options and properties, reports observed ones as they change, and answers loadfile, stop and
// seek with their events: a path or URL that can be opened loads, one that cannot ends.
package dev.jdtech.mpv;

import android.content.Context;
import android.view.Surface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;

import unnamed.MpvEventListener;
import unnamed.MpvPropertyListener;

public final class MPVLib {

    private static final int MPV_EVENT_START_FILE = 6;
    private static final int MPV_EVENT_END_FILE = 7;
    private static final int MPV_EVENT_FILE_LOADED = 8;
    private static final int MPV_EVENT_PLAYBACK_RESTART = 21;

    private final Map<String, String> values = new HashMap<>();
    private final Set<String> observed = new HashSet<>();
    private final List<MpvEventListener> eventListeners = new ArrayList<>();
    private final List<MpvPropertyListener> propertyListeners = new ArrayList<>();
    private String loadedPath;

    public MPVLib(Context context) {
    }

    public void init() {
    }

    public synchronized void destroy() {
        eventListeners.clear();
        propertyListeners.clear();
        loadedPath = null;
    }

    public synchronized void addEventListener(MpvEventListener listener) {
        eventListeners.add(listener);
    }

    public synchronized void addPropertyListener(MpvPropertyListener listener) {
        propertyListeners.add(listener);
    }

    public synchronized void observeProperty(String name) {
        observed.add(name);
    }

    public synchronized int setOptionString(String name, String value) {
        values.put(name, value);
        return 0;
    }

    public synchronized void setPropertyString(String name, String value) {
        if (Objects.equals(values.put(name, value), value) || !observed.contains(name)) return;
        try {
            for (MpvPropertyListener l : propertyListeners) l.queueProperty(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized String getPropertyString(String name) {
        return values.get(name);
    }

    /**
     * Does nothing in this stub, unlike libmpv's MPVLib, which hands the surface to the video
     * output; detachSurface is empty in the same way.
     */
    public void attachSurface(Surface surface) {
    }

    public void detachSurface() {
    }

    /**
     * Here the events fire synchronously inside command on the caller's thread, whereas libmpv
     * returns from the command first and delivers events later from its event loop.
     */
    public synchronized void command(String[] args) {
        if (args[0].equals("seek") && loadedPath != null) event(MPV_EVENT_PLAYBACK_RESTART);
        if (args[0].equals("stop") || args[0].equals("loadfile")) stop();
        if (!args[0].equals("loadfile")) return;
        event(MPV_EVENT_START_FILE);
        if (canOpen(args[1])) {
            loadedPath = args[1];
            event(MPV_EVENT_FILE_LOADED);
        } else {
            event(MPV_EVENT_END_FILE);
        }
    }

    private void stop() {
        if (loadedPath == null) return;
        loadedPath = null;
        event(MPV_EVENT_END_FILE);
    }

    private void event(int id) {
        try {
            for (MpvEventListener l : eventListeners) l.onMpvEvent(id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean canOpen(String path) {
        try (InputStream in = path.contains("://") ? new URL(path).openStream() : new FileInputStream(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
