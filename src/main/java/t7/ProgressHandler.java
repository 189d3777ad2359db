package t7;

/**
 * Something that runs while a page shows progress.
 */
public interface ProgressHandler {
}
