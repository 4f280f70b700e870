package unnamed;

import android.graphics.Color;

/** The scrims behind the navigation bar's icons, for light and for dark mode. */
public final class BarScrims {

    public static final int light = Color.argb(0xE6, 0xFF, 0xFF, 0xFF);
    public static final int dark = Color.argb(0x80, 0x1B, 0x1B, 0x1B);
}
