package unnamed;

import android.view.View;
import android.view.Window;

/** From SDK 29 the system adds no contrast scrim of its own behind the bars. */
public class EdgeToEdgeSetup29 extends EdgeToEdgeSetup28 {

    @Override
    public void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view,
                      boolean statusBarDark, boolean navigationBarDark) {
        super.setUp(statusBarStyle, navigationBarStyle, window, view, statusBarDark, navigationBarDark);
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }
}
