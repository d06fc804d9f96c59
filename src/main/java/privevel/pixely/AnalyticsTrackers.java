package privevel.pixely;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: every hit is written to the log
 * and goes nowhere else.
 */
public class AnalyticsTrackers {
    private static final String TAG = "Analytics";
    private static AnalyticsTrackers instance;

    private AnalyticsTrackers() {
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new AnalyticsTrackers();
        }
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    public void sendHit(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
