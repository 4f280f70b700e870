package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.norsavel.MainActivity;
import app.norsavel.RustWebView;

/** Keeps the top and bottom insets of the system bars and the cutout in the activity, in CSS
 *  pixels, for NorsavelInsets. */
public final class InsetsListener implements OnApplyWindowInsetsListener {

    private final MainActivity activity;

    public InsetsListener(MainActivity activity, RustWebView webView) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        float density = activity.getResources().getDisplayMetrics().density;
        activity.insetTop = bars.top / density;
        activity.insetBottom = bars.bottom / density;
        return insets;
    }
}
