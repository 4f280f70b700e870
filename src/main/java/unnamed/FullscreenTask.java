/*
 * Runnable that the page's fullscreen request posts to the UI thread. It hides or shows status and
 * navigation bars together through the compat insets controller of the activity's window and decor
 * view.
 */
package unnamed;

import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.norsavel.MainActivity;

/** Hides the system bars (a swipe shows them for a while) or shows them again. */
public final class FullscreenTask implements Runnable {

    private final MainActivity activity;
    private final boolean fullscreen;

    public FullscreenTask(MainActivity activity, boolean fullscreen) {
        this.activity = activity;
        this.fullscreen = fullscreen;
    }

    @Override
    public void run() {
        Window window = activity.getWindow();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (fullscreen) {
            // This is set before hiding, so that while the bars are hidden a swipe from an edge
            // shows them only for a while.
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
        }
    }
}
