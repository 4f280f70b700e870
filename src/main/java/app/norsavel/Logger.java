package app.norsavel;

import android.text.TextUtils;

public final class Logger {

    public static final class Companion {
        public static void joinPaths(String... components) {
            if (components.length == 0) {
                return;
            }
            TextUtils.join("/", components);
        }
    }

}
