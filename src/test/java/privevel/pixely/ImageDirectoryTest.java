/*
 * Tests ImageDirectory.load against photos made on disk and the images.data and removed.data lists
 * written through IO. The cases cover how saved paths outside dcim merge with scanned ones, how
 * removed paths are kept out, and which extensions reach filteredList.
 */
package privevel.pixely;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privevel.pixely.utils.IO;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static privevel.pixely.TestSupport.dcim;
import static privevel.pixely.TestSupport.photo;

@RunWith(RobolectricTestRunner.class)
public class ImageDirectoryTest {
    private Context context;
    private IO io;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        io = new IO(context);
        // ImageDirectory is created with the test context before each test makes its static load
        // call.
        new ImageDirectory(context);
    }

    @Test
    public void savedPathsAreKeptOnceAndMissingOnesDropped() throws Exception {
        File outside = new File(context.getFilesDir(), "outside");
        outside.mkdirs();
        File saved = photo(outside, "saved.jpg", 0xFF0000FF, 8, 8, 30);
        File inDcim = photo(dcim(), "dcim.jpg", 0xFF00FF00, 8, 8, 20);
        File thumbnail = new File(dcim(), "thumbnails");
        thumbnail.mkdirs();
        photo(thumbnail, "t.jpg", 0xFF000000, 8, 8, 10);
        // Three saved paths: one only outside dcim, one the scan also finds, and one to a file
        // never created.
        io.write("images.data", saved + "\n" + inDcim + "\n" + new File(outside, "gone.jpg") + "\n");

        ImageDirectory.load();

        // The dcim photo appears once even though it is both saved and scanned, and the file in
        // the thumbnails folder is not listed. Order follows the last photo argument, smallest
        // first.
        assertEquals(Arrays.asList(inDcim, saved), ImageDirectory.imageList);
        // The rewritten list drops the path whose file is gone.
        assertEquals(saved + "\n" + inDcim + "\n", io.read("images.data"));
    }

    @Test
    public void removedPhotosStayOutAndDeletedOnesLeaveRemovedData() throws Exception {
        File kept = photo(dcim(), "kept.jpg", 0xFF0000FF, 8, 8, 20);
        File removed = photo(dcim(), "removed.jpg", 0xFF00FF00, 8, 8, 10);
        io.write("removed.data", removed + "\n" + new File(dcim(), "deleted.jpg") + "\n");

        ImageDirectory.load();

        assertEquals(Arrays.asList(kept), ImageDirectory.imageList);
        // The path to a file that does not exist is dropped from removed.data, while the existing
        // removed photo stays listed there and out of imageList.
        assertEquals(removed + "\n", io.read("removed.data"));
    }

    @Test
    public void filteredListHoldsOnlyLowerCaseJpgJpegAndPng() throws Exception {
        File jpg = photo(dcim(), "a.jpg", 0xFF0000FF, 8, 8, 50);
        File jpeg = photo(dcim(), "b.jpeg", 0xFF0000FF, 8, 8, 40);
        File png = photo(dcim(), "c.png", 0xFF0000FF, 8, 8, 30);
        photo(dcim(), "d.bmp", 0xFF0000FF, 8, 8, 20);
        photo(dcim(), "e.JPG", 0xFF0000FF, 8, 8, 10);

        ImageDirectory.load();

        // Of the five files, imageList takes four, while filteredList takes only the three with
        // lower-case jpg, jpeg and png endings.
        assertEquals(4, ImageDirectory.imageList.size());
        assertEquals(Arrays.asList(png, jpeg, jpg), ImageDirectory.filteredList);
    }
}
