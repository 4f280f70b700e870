package unnamed;

import android.webkit.ValueCallback;

import androidx.activity.OnBackPressedCallback;

import app.norsavel.MainActivity;

/** The page's answer to a back press: "true" means the page took it; any other answer lets
 *  the press go on to the activity's default. */
public final class BackResultCallback implements ValueCallback<String> {

    private final OnBackPressedCallback callback;
    private final MainActivity activity;

    public BackResultCallback(OnBackPressedCallback callback, MainActivity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(String value) {
        if ("true".equals(value)) return;
        callback.setEnabled(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        callback.setEnabled(true);
    }
}
