package listener;

/**
 * A page told when its screen resumes and pauses.
 */
public interface ResumeListener {
    void onResumed();

    void onPaused();
}
