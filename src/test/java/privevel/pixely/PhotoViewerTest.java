/*
 * Robolectric tests of the home grid, its selection mode and the photo viewer opened from it. Each
 * test starts with three one-colour JPEGs in the emulated DCIM folder, starts the home screen and
 * waits until every grid thumbnail has a drawable. Tests click thumbnails and take the intent the
 * home screen started for a result. They build the viewer from that intent and hand the viewer's
 * result back to the home screen themselves. Static fields such as PhotoViewer.photoPager,
 * ImageDirectory.imageList and HomeScreen.toolbar are read directly, so they must belong to the
 * activities built in the current test.
 */
package privevel.pixely;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import privevel.pixely.editor.DrawViewer;
import privevel.pixely.editor.EditorViewer;
import privevel.pixely.photo.PhotoAdapter;
import privevel.pixely.photo.PhotoViewer;
import privevel.pixely.utils.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static privevel.pixely.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    private File first, second, third;
    private HomeScreen home;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        // The ages of 10, 20 and 30 seconds give each file a distinct modification time. The tests
        // expect b.jpg at grid and pager position 1.
        first = photo(dcim(), "a.jpg", 0xFFFF0000, 40, 30, 10);
        second = photo(dcim(), "b.jpg", 0xFF00FF00, 40, 30, 20);
        third = photo(dcim(), "c.jpg", 0xFF0000FF, 40, 30, 30);
        home = startHome();
        grid = (RecyclerView) home.findViewById(R.id.galleryContent);
        // Grid children exist only after a layout, and thumbnails arrive from the loader's
        // threads. Without this wait, thumb(i) could find no child or an empty image.
        waitForImages(grid);
    }

    /**
     * Takes the child index, not the adapter position. The two agree here because the tests never
     * scroll the grid.
     */
    private View thumb(int i) {
        return grid.getChildAt(i).findViewById(R.id.bitmap);
    }

    /**
     * The one-element array hands the caller the recorded start as well as the viewer.
     * removeFromAppHidesThePhotoUntilUndo needs that start to deliver the viewer's result back
     * with receiveResult.
     */
    private PhotoViewer openSecond(IntentForResult[] started) {
        thumb(1).performClick();
        // This call takes the recorded start off the queue. That is why the assertNull after the
        // second click only sees starts made after this point.
        started[0] = shadowOf(home).getNextStartedActivityForResult();
        return Robolectric.buildActivity(PhotoViewer.class, started[0].intent).setup().get();
    }

    /**
     * Each poll lays the pager out at 320x400 and looks for the page whose left edge equals the
     * pager's scroll offset, which is the page in view. It then returns that page's centre pixel.
     * The poll repeats until the page's bitmap has been set, because pages are filled after
     * loading.
     */
    private static int shownColor(final ViewPager pager) throws Exception {
        final Bitmap[] shown = new Bitmap[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
                pager.layout(0, 0, 320, 400);
                for (int i = 0; i < pager.getChildCount(); i++) {
                    ImageView page = (ImageView) pager.getChildAt(i);
                    if (page.getLeft() == pager.getScrollX() && page.getDrawable() != null) {
                        shown[0] = ((BitmapDrawable) page.getDrawable()).getBitmap();
                        return true;
                    }
                }
                return false;
            }
        });
        return shown[0].getPixel(shown[0].getWidth() / 2, shown[0].getHeight() / 2);
    }

    /**
     * Compares each of the four 8-bit channels (blue, green, red, alpha) with a tolerance of 8,
     * since JPEG output is lossy. For example, 0xFF00FF00 and 0xFF03FC02 match: the channel
     * differences are 2, 3, 3 and 0.
     */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 8);
        }
    }

    /**
     * The adapter's action mode is only reachable by reflection. The tests need it for the
     * selection title and for the delete menu item.
     */
    private ActionMode actionMode() throws Exception {
        Field field = PhotoAdapter.class.getDeclaredField("mActionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(grid.getAdapter());
    }

    /**
     * The tests expect this file to hold one removed path per line, and to be empty after an undo.
     */
    private String removedData() {
        return new privevel.pixely.utils.IO(home).read("removed.data");
    }

    @Test
    public void tapOnTheSecondThumbnailOpensTheViewerAtThatPhoto() throws Exception {
        IntentForResult[] started = new IntentForResult[1];
        openSecond(started);
        assertEquals(PhotoViewer.class.getName(), started[0].intent.getComponent().getClassName());
        assertEquals(PhotoAdapter.RQC, started[0].requestCode);
        assertEquals(second, started[0].intent.getSerializableExtra("image"));
        // photoPager is static and was set by the viewer that openSecond built.
        assertEquals(1, PhotoViewer.photoPager.getCurrentItem());
        assertColor(0xFF00FF00, shownColor(PhotoViewer.photoPager));
    }

    @Test
    public void removeFromAppHidesThePhotoUntilUndo() throws Exception {
        IntentForResult[] started = new IntentForResult[1];
        PhotoViewer viewer = openSecond(started);
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.item_remove));
        assertTrue(viewer.isFinishing());
        // The view is kept before the result arrives, because handling the result changes the grid
        // under it.
        View going = thumb(1);
        // Robolectric does not pass the finished viewer's result to the home screen, so the test
        // delivers it itself.
        shadowOf(home).receiveResult(started[0].intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        going.performClick();
        // A thumbnail that is being removed must not open the viewer again.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        // Runs the adapter updates posted by the removal before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, grid.getAdapter().getItemCount());
        assertFalse(ImageDirectory.imageList.contains(second));
        assertEquals(second.getAbsolutePath() + "\n", removedData());

        // The undo button is the design library's snackbar action, found through the window's
        // decor view.
        TextView undo = (TextView) home.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
        // The undo text must be clearly lighter than the snackbar background: the luminance gap
        // must exceed 0.3.
        assertTrue(Color.luminance(undo.getCurrentTextColor()) - Color.luminance(Utils.getColor(home, android.support.design.R.color.design_snackbar_background_color)) > 0.3);
        undo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(second, ImageDirectory.imageList.get(1));
        assertEquals("", removedData());
        // Removing from the app only hides the photo; the file on disk is never touched.
        assertTrue(second.exists());
    }

    @Test
    public void deleteTwoSelectedPhotos() throws Exception {
        // Two long clicks start selection mode and select both photos. The title counts them, and
        // the toolbar is hidden while the mode lasts.
        thumb(0).performLongClick();
        thumb(2).performLongClick();
        assertEquals("2 photos", actionMode().getTitle().toString());
        assertEquals(View.GONE, HomeScreen.toolbar.getVisibility());

        actionMode().getMenu().performIdentifierAction(R.id.item_delete, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Delete asks for confirmation, and only the positive button deletes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(first.exists());
        assertFalse(third.exists());
        assertTrue(second.exists());
        // The grid rebinds after the deletion, so the test waits for the thumbnails again before
        // counting children.
        waitForImages(grid);
        assertEquals(1, grid.getChildCount());
        assertEquals(View.VISIBLE, HomeScreen.toolbar.getVisibility());
    }

    @Test
    public void deselectingTheOnlySelectedPhotoEndsSelectionMode() throws Exception {
        thumb(0).performLongClick();
        assertEquals(View.GONE, HomeScreen.tabLayout.getVisibility());
        // A plain click in selection mode deselects the photo. With nothing left selected, the
        // mode ends and the toolbar and tabs come back.
        thumb(0).performClick();
        assertEquals(View.VISIBLE, HomeScreen.toolbar.getVisibility());
        assertEquals(View.VISIBLE, HomeScreen.tabLayout.getVisibility());

        // Once the mode has ended, a click opens the viewer again instead of selecting.
        thumb(1).performClick();
        assertEquals(PhotoViewer.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editAndDrawOpenTheShownPhoto() throws Exception {
        PhotoViewer viewer = openSecond(new IntentForResult[1]);
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.item_edit));
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditorViewer.class.getName(), edit.getComponent().getClassName());
        assertEquals(second, edit.getSerializableExtra("image"));

        // Edit and draw both pass the photo currently shown in the pager, not the one the viewer
        // was opened with.
        PhotoViewer.photoPager.setCurrentItem(2);
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.item_draw));
        Intent draw = shadowOf(viewer).getNextStartedActivity();
        assertEquals(DrawViewer.class.getName(), draw.getComponent().getClassName());
        assertEquals(third, draw.getSerializableExtra("image"));
        assertTrue(draw.getBooleanExtra("fromHome", false));
    }

    @Test
    public void aDrawingSavedAsANewPhotoIsShown() throws Exception {
        PhotoViewer viewer = openSecond(new IntentForResult[1]);
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.item_draw));
        IntentForResult draw = shadowOf(viewer).getNextStartedActivityForResult();
        final DrawViewer drawer = Robolectric.buildActivity(DrawViewer.class, draw.intent).setup().get();
        // The draw screen loads its photo asynchronously, so the test waits before saving.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) drawer.findViewById(R.id.photo)).getDrawable() != null;
            }
        });
        drawer.onOptionsItemSelected(new RoboMenuItem(R.id.item_save));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button of the save dialog writes a new file rather than overwriting.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(drawer).getResultCode());

        // Hands the draw screen's result to the viewer by hand, as with the home screen above.
        shadowOf(viewer).receiveResult(draw.intent, Activity.RESULT_OK, shadowOf(drawer).getResultIntent());
        File saved = new File(shadowOf(drawer).getResultIntent().getStringExtra("file"));
        assertEquals(saved, ImageDirectory.imageList.get(PhotoViewer.photoPager.getCurrentItem()));
        // No stroke was drawn, so the new file still shows the green of b.jpg.
        assertColor(0xFF00FF00, shownColor(PhotoViewer.photoPager));
    }
}
