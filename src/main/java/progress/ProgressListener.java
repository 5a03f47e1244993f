package progress;

/** Receives the progress of the database setup; state 1 running, 2 done, 3 failed. */
public interface ProgressListener {
    void sendProgressStatus(int progress, int state, String step, String description);
}
