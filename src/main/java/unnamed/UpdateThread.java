package unnamed;

/** The thread an update downloads on. */
public final class UpdateThread extends Thread {

    public UpdateThread(Runnable task) {
        super(task);
    }
}
