package unnamed;

import android.view.Window;
import android.view.WindowManager;

/** From SDK 28 the layout reaches into the display cutout on the short edges. */
public class EdgeToEdgeSetup28 extends EdgeToEdgeSetup {

    @Override
    public void adjustCutoutMode(Window window) {
        window.getAttributes().layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
