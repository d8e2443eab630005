/*
 * Callback reporting progress as a float percentage value.
 */
package d9;

public interface ProgressListener {
    void onProgress(float percent);
}
