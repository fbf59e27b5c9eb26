/*
 * Told when a reveal animation starts, ends or is cancelled.
 */
package allaren;

/**
 * Hears the progress of a reveal animation.
 */
public interface RevealCallback {
    void onStart();

    void onEnd();

    void onCancel();
}
