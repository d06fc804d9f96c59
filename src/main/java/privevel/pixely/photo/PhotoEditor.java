package privevel.pixely.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import privevel.pixely.editor.OnFinishLoadingRun;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes photos off the main thread, sampled down to the size they are shown at, and delivers
 * them on the main thread. Also holds the plain crop helpers.
 */
public class PhotoEditor {
    private static final ExecutorService loader = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Loads the photo at about screen size; mutable gives a bitmap that can be drawn on.
     */
    public static void loadBitmap(Activity activity, final File file, final OnFinishLoadingRun run, final boolean mutable) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        loader.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decodeSampledBitmapFromResource(file, width, height);
                if (bitmap != null && mutable && !bitmap.isMutable()) {
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                deliver(run, bitmap);
            }
        });
    }

    /**
     * Shows the photo in imageView unless the view has been given another file meanwhile, as a
     * recycled grid cell is.
     */
    public static void loadImageThumbnail(Context context, final File file, final ImageView imageView, final int width, final int height) {
        imageView.setTag(file);
        imageView.setImageDrawable(null);
        loadImageThumbnailBitmap(context, file, width, height, new OnFinishLoadingRun() {
            @Override
            public void OnFinishLoadingDo(Bitmap bmp) {
                if (file.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bmp);
                }
            }
        });
    }

    /**
     * Delivers a center-cropped thumbnail of exactly width x height; nothing is delivered if the
     * file cannot be decoded.
     */
    public static void loadImageThumbnailBitmap(Context context, final File file, final int width, final int height, final OnFinishLoadingRun run) {
        loader.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decodeSampledBitmapFromResource(file, width, height);
                if (bitmap != null) {
                    deliver(run, thumbnail(bitmap, width, height));
                }
            }
        });
    }

    private static void deliver(final OnFinishLoadingRun run, final Bitmap bitmap) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                run.OnFinishLoadingDo(bitmap);
            }
        });
    }

    private static Bitmap thumbnail(Bitmap bitmap, int width, int height) {
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        return crop(scaled, width, height, (scaledWidth - width) / 2, (scaledHeight - height) / 2);
    }

    public static Point getDimensions(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at or above the
     * requested size, so the result is never smaller than asked unless the photo is.
     */
    public static Bitmap decodeSampledBitmapFromResource(File file, int reqWidth, int reqHeight) {
        Point size = getDimensions(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (size.x / (options.inSampleSize * 2) >= reqWidth && size.y / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Cuts a width x height piece starting at (x, y), moved and shrunk as needed to stay inside
     * the bitmap.
     */
    public static Bitmap crop(Bitmap bitmap, int width, int height, int x, int y) {
        width = Math.min(width, bitmap.getWidth());
        height = Math.min(height, bitmap.getHeight());
        x = Math.max(0, Math.min(x, bitmap.getWidth() - width));
        y = Math.max(0, Math.min(y, bitmap.getHeight() - height));
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    /**
     * The largest centred square.
     */
    public static Bitmap cropSquare(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return crop(bitmap, side, side, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2);
    }
}
