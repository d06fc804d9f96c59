package privevel.pixely.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

/**
 * Screen helpers. Sizes in the app are written for a 1080x1920 reference screen and scaled to the
 * real one, whose size loadSize stores for the static forms.
 */
public class Utils {
    private static final int REFERENCE_WIDTH = 1080;
    private static final int REFERENCE_HEIGHT = 1920;
    /**
     * Until loadSize runs, the screen counts as the reference size, so scaling is 1:1.
     */
    private static int screenWidth = REFERENCE_WIDTH;
    private static int screenHeight = REFERENCE_HEIGHT;

    public static boolean landscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Width of one grid cell when the screen width is shared by span columns.
     */
    public static int getPhotoWidth(Context context, int span) {
        loadSize(context);
        // Integer division: 1080 / 4 = 270; any remainder pixels are lost.
        return screenWidth / span;
    }

    public static void loadSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Never below 1, since bitmaps are created from the result.
     */
    public static int getScaledWidth(int width) {
        // 600 on a 720-wide screen gives 600 * 720 / 1080 = 400.
        return Math.max(1, width * screenWidth / REFERENCE_WIDTH);
    }

    public static int getScaledHeight(int height) {
        return Math.max(1, height * screenHeight / REFERENCE_HEIGHT);
    }

    public static int getScaledWidth(Context context, int width) {
        // Read again on every call, so a rotation is followed.
        loadSize(context);
        return getScaledWidth(width);
    }

    public static int getScaledHeight(Context context, int height) {
        loadSize(context);
        return getScaledHeight(height);
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
