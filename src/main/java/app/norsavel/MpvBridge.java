/*
 * Drives libmpv for the page and reports playback back to it. command, set, close and open run on
 * one executor thread, so mpv sees them in arrival order; get reads on the calling thread.
 * configure prepares files and options for a new player. mpv events and property changes become
 * small JSON objects in a lock-guarded list, handed on by a delayed main-thread task. Main-thread
 * surface callbacks attach and detach video output, and a latch signals a waiter once the surface
 * is attached.
 */
package app.norsavel;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.JavascriptInterface;

import dev.jdtech.mpv.MPVLib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MpvEventListener;
import unnamed.MpvOpenTask;
import unnamed.MpvPropertyListener;
import unnamed.MpvTask;
import unnamed.MpvThreadFactory;

/** libmpv binding for video playback. Events are batched and handed on 40 ms after the first
 *  queued one; commands come in through small @JavascriptInterface methods and all run on a
 *  single executor thread. */
public final class MpvBridge implements MpvEventListener, MpvPropertyListener, SurfaceHolder.Callback {

    public final MainActivity activity;
    public final RustWebView webView;
    public final SurfaceView surfaceView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new MpvThreadFactory());
    /**
     * Pending outgoing events in order; every access, and eventFlushScheduled, is guarded by
     * synchronizing on this list.
     */
    public final ArrayList<JSONObject> events = new ArrayList<>();
    public boolean eventFlushScheduled;
    public volatile boolean surfaceAttached;
    public CountDownLatch surfaceReadyLatch;
    public volatile MPVLib mpv;
    /**
     * True from FILE_LOADED until the next START_FILE or END_FILE; command reads it to tell
     * whether stop or loadfile replaces a loaded file.
     */
    public volatile boolean fileLoaded;
    /**
     * Counts END_FILE events expected from such replacements; each one consumes a count and is
     * reported as neither eof nor error.
     */
    public final AtomicInteger pendingLoads = new AtomicInteger();
    public volatile String loadError;

    public MpvBridge(MainActivity activity, RustWebView webView, SurfaceView surfaceView) {
        this.activity = activity;
        this.webView = webView;
        this.surfaceView = surfaceView;
        surfaceView.getHolder().addCallback(this);
    }

    /** JS -> Java. Returns immediately; commands are serialized on the MPV thread. */
    @JavascriptInterface
    public String command(String json) throws JSONException {
        json.getClass();
        if (mpv == null) return "not open";
        // The argument must be a JSON array such as ["seek","10"], otherwise JSONException is
        // thrown; each element becomes one mpv argument.
        JSONArray a = new JSONArray(json);
        String[] args = new String[a.length()];
        for (int i = 0; i < args.length; i++) args[i] = a.getString(i);
        // the end event of a file replaced by stop/loadfile is not a real end
        if (args.length != 0 && (
                Objects.equals(args[0], "stop") || Objects.equals(args[0], "loadfile")
        ) && fileLoaded) pendingLoads.incrementAndGet();
        // Example: loadfile while a file is loaded raises pendingLoads from 0 to 1, so the next
        // END_FILE is reported as eof false with a null error. "" is returned before mpv runs the
        // command, so mpv failures never reach the caller.
        executor.execute(() -> mpv.command(args));
        return "";
    }

    @JavascriptInterface
    public String set(String name, String value) {
        name.getClass();
        value.getClass();
        if (mpv == null) return "not open";
        executor.execute(() -> mpv.setPropertyString(name, value));
        return "";
    }

    @JavascriptInterface
    public String get(String name) {
        name.getClass();
        // A missing player and any thrown error both give null.
        try {
            MPVLib m = mpv;
            return m != null ? m.getPropertyString(name) : null;
        } catch (Throwable e) {
            return null;
        }
    }

    @JavascriptInterface
    public void close() {
        executor.execute(new MpvTask(this, 2));
    }

    /** Runs the open on the mpv thread and waits up to 8 seconds for it. */
    @JavascriptInterface
    public boolean open(String url) {
        url.getClass();
        try {
            // Blocks the calling JavaScript thread up to 8 seconds; timeout, error or interrupt
            // give false, but a timed-out task is not cancelled and may still finish.
            return executor.submit(new MpvOpenTask(this, url)).get(8, TimeUnit.SECONDS);
        } catch (Throwable e) {
            Log.e("NorsavelMpv", "open", e);
            return false;
        }
    }

    public final void configure(MPVLib m) throws IOException, IllegalAccessException, InvocationTargetException, GeneralSecurityException {
        // expose the bundled font to subtitle rendering
        File mpvDir = new File(activity.getFilesDir(), "mpv");
        mpvDir.mkdirs();

        File font = new File(mpvDir, "subfont.ttf");
        // The whole asset is read into memory; the copy in files/mpv is rewritten only when its
        // length differs, so an unchanged font is not rewritten on each configure.
        try (InputStream fis = activity.getAssets().open("norsavel/subfont.ttf")) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, fis.available()));
            byte[] chunk = new byte[8192];
            for (int read = fis.read(chunk); read >= 0; read = fis.read(chunk)) {
                buffer.write(chunk, 0, read);
            }
            byte[] bytes = buffer.toByteArray();
            if (font.length() != bytes.length) {
                try (FileOutputStream fos = new FileOutputStream(font)) {
                    fos.write(bytes);
                }
            }
        }

        m.setOptionString("config", "yes");
        String path = mpvDir.getPath();
        m.setOptionString("config-dir", path);

        m.setOptionString("vo", "gpu");
        m.setOptionString("gpu-context", "android");
        m.setOptionString("opengl-es", "yes");
        m.setOptionString("hwdec", "mediacodec,mediacodec-copy");
        m.setOptionString("hwdec-codecs", "h264,hevc,mpeg4,mpeg2video,vp8,vp9,av1");
        m.setOptionString("ao", "audiotrack,opensles");
        m.setOptionString("force-window", "no");
        m.setOptionString("idle", "yes");
        m.setOptionString("keep-open", "yes");
        m.setOptionString("input-default-bindings", "no");
        m.setOptionString("cache", "yes");
        m.setOptionString("demuxer-max-bytes", "64MiB");
        m.setOptionString("demuxer-max-back-bytes", "32MiB");
        m.setOptionString("tls-verify", "yes");
        // mpv takes the CAs the device trusts from one file
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore initializes the factory from the platform's default trust store; all its
        // accepted issuers are written as PEM to cacert.pem, replacing the file each time.
        tmf.init((KeyStore) null);
        File caFile = new File(mpvDir, "cacert.pem");
        try (FileOutputStream fos = new FileOutputStream(caFile)) {
            for (X509Certificate ca : ((X509TrustManager) tmf.getTrustManagers()[0]).getAcceptedIssuers())
                fos.write(("-----BEGIN CERTIFICATE-----\n" + Base64.encodeToString(ca.getEncoded(), Base64.DEFAULT)
                        + "-----END CERTIFICATE-----\n").getBytes());
        }
        m.setOptionString("tls-ca-file", caFile.getPath());
        String fontsDir = mpvDir.getPath();
        m.setOptionString("sub-fonts-dir", fontsDir);
        m.setOptionString("sub-font", "Noto Sans");
        m.setOptionString("sub-font-size", "42");
        m.setOptionString("sub-color", "#FFFFFFFF");
        // A negative return means this mpv build rejected the option, so the older border name is
        // set instead.
        if (m.setOptionString("sub-outline-size", "2.4") < 0)
            m.setOptionString("sub-border-size", "2.4");
        if (m.setOptionString("sub-outline-color", "#E6000000") < 0)
            m.setOptionString("sub-border-color", "#E6000000");
        m.setOptionString("sub-shadow-offset", "1.2");
        m.setOptionString("sub-shadow-color", "#80000000");
        m.setOptionString("sub-blur", "0.2");
        m.setOptionString("sub-filter-sdh", "yes");
        m.setOptionString("sub-margin-y", "34");
        m.setOptionString("sub-scale-with-window", "yes");
        m.setOptionString("sub-use-margins", "no");

        String cacheDir = activity.getCacheDir().getPath();
        m.setOptionString("screenshot-directory", cacheDir);
    }

    // ---- mpv events ----

    public final void onMpvEvent(int id) throws JSONException {
        if (id == MPV_EVENT_START_FILE) {
            fileLoaded = false;
            loadError = null;
            queueEvent(new JSONObject().put("e", "start"));
        } else if (id == MPV_EVENT_FILE_LOADED) {
            fileLoaded = true;
            queueEvent(new JSONObject().put("e", "loaded"));
        } else if (id == MPV_EVENT_END_FILE) {
            JSONObject end = new JSONObject().put("e", "end");
            // Checked in order: a pending replacement (count 1 becomes 0) gives eof false and a
            // null error; otherwise a file that never loaded gives eof false with loadError or
            // "loading failed"; otherwise eof true.
            if (pendingLoads.get() > 0) {
                pendingLoads.decrementAndGet();
                end.put("eof", false).put("error", JSONObject.NULL);
            } else if (!fileLoaded) {
                String error = loadError;
                end.put("eof", false).put("error", error != null ? error : "loading failed");
            } else {
                end.put("eof", true).put("error", JSONObject.NULL);
            }
            // Cleared in every branch, so a later END_FILE with no new FILE_LOADED counts as a
            // failed load.
            fileLoaded = false;
            queueEvent(end);
        } else if (id == MPV_EVENT_RESTART) {
            queueEvent(new JSONObject().put("e", "restart"));
        }
    }

    /** Coalesce property updates: only the latest per name survives. */
    public final void queueProperty(String name, Object value) throws JSONException {
        JSONObject event = new JSONObject().put("e", "prop").put("n", name).put("v", value);
        synchronized (events) {
            // Scans back only through the trailing run of prop entries, overwriting a same-name
            // entry in place. Example: [prop a, end, prop b] plus a new a checks b, stops at end
            // and appends, keeping the new a after the end event.
            for (int i = events.size() - 1; i >= 0; i--) {
                JSONObject e = events.get(i);
                if (!Objects.equals(e.getString("e"), "prop")) break;
                if (Objects.equals(e.getString("n"), name)) {
                    events.set(i, event);
                    return;
                }
            }
            events.add(event);
            // Only the first event into an unscheduled batch posts a flush, FLUSH_DELAY_MS later;
            // while the flag is set, later events just join the list.
            if (!eventFlushScheduled) {
                eventFlushScheduled = true;
                handler.postDelayed(new MpvTask(this, 1), FLUSH_DELAY_MS);
            }
        }
    }

    public final void queueEvent(JSONObject event) {
        synchronized (events) {
            events.add(event);
            if (!eventFlushScheduled) {
                eventFlushScheduled = true;
                handler.postDelayed(new MpvTask(this, 1), FLUSH_DELAY_MS);
            }
        }
    }

    // ---- SurfaceHolder.Callback (main thread) ----

    public final void attachSurfaceIfReady() {
        MPVLib m = mpv;
        if (m == null) return;
        SurfaceHolder holder = surfaceView.getHolder();
        // Attaches only when mpv exists, nothing is attached yet and the surface is valid, so
        // repeated calls do nothing.
        if (surfaceAttached || holder.getSurface() == null || !holder.getSurface().isValid()) return;
        Surface surface = holder.getSurface();
        m.attachSurface(surface);
        m.setOptionString("force-window", "yes");
        // Restores the video output that surfaceDestroyed switches off.
        m.setPropertyString("vo", "gpu");
        // tell mpv the current surface size
        Rect frame = holder.getSurfaceFrame();
        // A zero-width frame is skipped; surfaceChanged reports sizes later, e.g. 1920 by 1080 as
        // "1920x1080".
        if (frame.width() > 0)
            m.setPropertyString("android-surface-size", frame.width() + "x" + frame.height());
        surfaceAttached = true;

        CountDownLatch latch = surfaceReadyLatch;
        if (latch != null) latch.countDown();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        holder.getClass();
        attachSurfaceIfReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        holder.getClass();
        MPVLib m = mpv;
        if (m == null) return;
        m.setPropertyString("android-surface-size", width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        holder.getClass();
        MPVLib m = mpv;
        if (m == null) return;
        if (surfaceAttached) {
            // Output switches to vo=null before detaching, so mpv stops drawing into the surface
            // being destroyed.
            m.setPropertyString("vo", "null");
            m.setPropertyString("force-window", "no");
            m.detachSurface();
            surfaceAttached = false;
        }
    }

    private static final long FLUSH_DELAY_MS = 40;
    /**
     * Values of libmpv's mpv_event_id for start-file, end-file, file-loaded and playback-restart.
     */
    private static final int MPV_EVENT_START_FILE = 6;
    private static final int MPV_EVENT_END_FILE = 7;
    private static final int MPV_EVENT_FILE_LOADED = 8;
    private static final int MPV_EVENT_RESTART = 21;

}
