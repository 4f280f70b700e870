package unnamed;

import org.json.JSONException;

/** Receives the new values of the player's observed properties. */
public interface MpvPropertyListener {

    void queueProperty(String name, Object value) throws JSONException;
}
