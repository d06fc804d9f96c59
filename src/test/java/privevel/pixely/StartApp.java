package privevel.pixely;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the app as the README says: the pictures of the folder named by -Dphotos are copied into
 * the emulated DCIM folder, storage permission is granted, and the home screen is written to the
 * PNG named by -Dscreenshot. Not part of the test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // listFiles returns null when the folder is missing or is not a directory, and then
        // nothing is copied. Without -Dphotos, the working directory is used.
        File[] pictures = new File(System.getProperty("photos", ".")).listFiles();
        if (pictures != null) {
            for (File picture : pictures) {
                // Subfolders are skipped, and files keep their names.
                if (picture.isFile()) copy(picture, new File(TestSupport.dcim(), picture.getName()));
            }
        }
        HomeScreen home = TestSupport.startHome();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.galleryContent);
        // waitForImages only ends once the grid has a child, so an empty gallery is drawn without
        // waiting.
        if (grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0) {
            TestSupport.waitForImages(grid);
        }
        View root = home.getWindow().getDecorView();
        // Measures and lays out the window at its own size so the drawing holds the final
        // positions.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        OutputStream out = new FileOutputStream(System.getProperty("screenshot", "home.png"));
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void copy(File from, File to) throws Exception {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the file, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        out.close();
    }
}
