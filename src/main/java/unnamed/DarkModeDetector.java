/*
 * Masks uiMode down to its night bits and compares them with the "yes" value, so an undefined
 * night mode counts as light.
 */
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

/** Tells whether the resources are in night mode. */
public final class DarkModeDetector {

    public static final DarkModeDetector INSTANCE = new DarkModeDetector();

    public boolean detect(Resources resources) {
        return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
