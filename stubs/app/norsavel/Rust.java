// Stand-in for the app's native Rust core, which is not part of this project: it logs what the
// page sends through the `ipc` bridge.
package app.norsavel;

import android.util.Log;

public final class Rust {

    private Rust() {
    }

    public static void ipc(String webViewId, String url, String message) {
        Log.i("Rust", "ipc " + webViewId + " " + url + " " + message);
    }
}
