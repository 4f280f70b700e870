package unnamed;

/** A system bar's colours: its scrim in light and in dark mode (the caller detects the mode). */
public final class BarStyle {

    private final int lightScrim;
    private final int darkScrim;

    public BarStyle(int lightScrim, int darkScrim, DarkModeDetector detector) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
    }

    public int scrim(boolean dark) {
        return dark ? darkScrim : lightScrim;
    }
}
