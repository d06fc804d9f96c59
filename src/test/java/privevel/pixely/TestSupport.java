package privevel.pixely;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import privevel.pixely.photo.PhotoEditor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: photos on the emulated storage, the granted storage permission, the
 * start, and waiting for the photo loader.
 */
public class TestSupport {

    /**
     * Creates DCIM and Pictures on the emulated storage and returns DCIM. mkdirs just returns
     * false when a folder already exists.
     */
    public static File dcim() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        return dir;
    }

    /**
     * A JPEG of one colour, with its modification time age seconds in the past.
     */
    public static File photo(File dir, String name, int color, int width, int height, int age) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // The format follows the name: a .png name is written lossless, and any other name as JPEG
        // at quality 95.
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // The long multiplier keeps age * 1000 from overflowing int.
        file.setLastModified(System.currentTimeMillis() - age * 1000L);
        return file;
    }

    public static HomeScreen startHome() {
        // Photos that an earlier test left loading land now, before this start changes the shared
        // image list under that test's views, which are still attached.
        try {
            // The loader has one thread, so this empty task ends only after every task queued
            // before it.
            loader().submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Delivers whatever those tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        Application application = RuntimeEnvironment.getApplication();
        // Granted before the home screen is built, so it can read the storage as it starts.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        dcim();
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        return controller.get();
    }

    /**
     * Runs the main looper until the condition holds; the photo loader works on its own threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline. The main looper runs before each check, since results reach the
        // views through it, and the sleep gives the loader threads time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /**
     * Keeps the photo loader's one thread busy, so nothing loads until the latch is counted down.
     */
    public static CountDownLatch holdLoader() throws Exception {
        // The wait gives up after ten seconds, so a test that never counts down still frees the
        // loader in the end.
        final CountDownLatch latch = new CountDownLatch(1);
        loader().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        });
        return latch;
    }

    /**
     * Reads PhotoEditor's static loader field by reflection, so the field name must match.
     */
    private static ExecutorService loader() throws Exception {
        Field loader = PhotoEditor.class.getDeclaredField("loader");
        loader.setAccessible(true);
        return (ExecutorService) loader.get(null);
    }

    /**
     * Lays the list out at 1080x1920 and waits until every child has a drawable. An empty list
     * never passes and times out.
     */
    public static void waitForImages(final RecyclerView list) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View image = list.getChildAt(i).findViewById(R.id.bitmap);
                    if (((ImageView) image).getDrawable() == null) return false;
                }
                return list.getChildCount() > 0;
            }
        });
    }
}
