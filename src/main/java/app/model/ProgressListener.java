/*
 * Callback contract for reporting a numeric progress value and, separately, completion.
 */
package app.model;

public interface ProgressListener {
    void onProgress(long progress);
    void onFinished();
}
