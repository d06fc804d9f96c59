/*
 * Callback with a single no-argument run method, invoked when scrolling finishes.
 */
package privevel.pixely.photo;

public interface OnScrollFinishListener {
    void run();
}
