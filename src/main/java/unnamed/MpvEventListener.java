package unnamed;

import org.json.JSONException;

/** Receives the player's events by their libmpv ids. */
public interface MpvEventListener {

    void onMpvEvent(int id) throws JSONException;
}
