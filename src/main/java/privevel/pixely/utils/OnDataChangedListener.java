package privevel.pixely.utils;

/**
 * Callback run when the shared image lists of ImageDirectory have changed.
 */
public interface OnDataChangedListener {
    /**
     * Carries no data; listeners read the lists again themselves.
     */
    void onChange();
}
