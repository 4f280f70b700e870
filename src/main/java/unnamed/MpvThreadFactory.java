package unnamed;

import java.util.concurrent.ThreadFactory;

/** The player's single thread, which every player call runs on. */
public final class MpvThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "norsavel-mpv");
        t.setDaemon(true);
        return t;
    }
}
