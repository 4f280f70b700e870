package unnamed;

import android.view.Window;
import android.view.WindowManager;

/** From SDK 30 the layout reaches into the display cutout on every edge. */
public class EdgeToEdgeSetup30 extends EdgeToEdgeSetup29 {

    @Override
    public void adjustCutoutMode(Window window) {
        window.getAttributes().layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
