/*
 * joinPaths joins components with "/", so ("a","b") gives "a/b"; no components give an empty
 * string.
 */
package app.norsavel;

import android.text.TextUtils;

public final class Logger {

    public static final class Companion {
        public static String joinPaths(String... components) {
            if (components.length == 0) {
                return "";
            }
            return TextUtils.join("/", components);
        }
    }

}
