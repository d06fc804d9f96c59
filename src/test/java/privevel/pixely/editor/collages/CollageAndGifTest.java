/*
 * Robolectric tests that drive the collage and GIF screens the way a user would. Each test opens a
 * screen from the home menu and feeds it photos, either through a real SelectPhoto result or a
 * hand-built "selection" extra. It then saves through the back dialog or the fab and checks the
 * output: a decoded JPEG for collages, or GIF bytes walked block by block. The main looper is
 * idled after clicks and scrolls so that layout and any work the screens post have run before
 * views are measured or results are read.
 */
package privevel.pixely.editor.collages;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import privevel.pixely.HomeScreen;
import privevel.pixely.R;
import privevel.pixely.editor.gif.GIFCreator;
import privevel.pixely.photo.Photo2;
import privevel.pixely.selectPhoto.SelectPhoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static privevel.pixely.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class CollageAndGifTest {

    @Test
    public void photosPickedDroppedOnEveryCellAndPannedAreSavedAsShownInASquareJpeg() throws Exception {
        photo(dcim(), "green.jpg", Color.GREEN, 400, 400, 10);
        // The split photo makes a horizontal pan change which colour appears at the right cell's
        // centre.
        halves("halves.jpg");
        HomeScreen home = startHome();
        waitForImages((RecyclerView) home.findViewById(R.id.galleryContent));
        Collage collage = open(home, R.id.item_collage, Collage.class);

        ShadowActivity.IntentForResult pick = pickPhotos(collage);
        // SelectPhoto is built from the exact intent the collage started, then its result is
        // handed back through receiveResult.
        SelectPhoto select = Robolectric.buildActivity(SelectPhoto.class, pick.intent).setup().get();
        RecyclerView grid = (RecyclerView) select.findViewById(R.id.photos);
        waitForImages(grid);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        select.findViewById(R.id.done).performClick();
        shadowOf(collage).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(3, ((RecyclerView) collage.findViewById(R.id.selectedPhotos)).getAdapter().getItemCount());

        // Layout tile 2 must yield a two-cell OneOne collage; cell 0 is called left and cell 1
        // right below.
        tile(collage, R.id.collageLayout, 2).performClick();
        CollageInfo info = collage.collage;
        assertTrue(info instanceof OneOne);
        Photo2 left = info.photos.get(0), right = info.photos.get(1);
        // nullImages counts cells still empty: 1 after the first drop, 0 after the second.
        drop(collage, 0, left);
        assertEquals(1, info.nullImages);
        drop(collage, 1, right);
        assertEquals(0, info.nullImages);
        // MotionEvent.obtain takes (downTime, eventTime, action, x, y, metaState), so a down at x
        // 0 and a move to x -100 should pan by -100.
        right.proceedTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        right.proceedTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -100, 0, 0));
        assertEquals(-100, right.getTranslateX(), 0);
        // The panned cell is rendered on its own so the saved pixel can be compared with what was
        // actually shown, whatever its scaling.
        Bitmap shown = Bitmap.createBitmap(right.getWidth(), right.getHeight(), Bitmap.Config.ARGB_8888);
        right.draw(new Canvas(shown));

        collage.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(collage).getResultIntent();
        assertEquals("save", result.getStringExtra("action"));
        File saved = new File(result.getStringExtra("file"));
        assertEquals(dcim(), saved.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(bitmap.getWidth(), bitmap.getHeight());
        // Cell positions relative to their parent are used directly as pixels of the saved image,
        // so these checks assume the saved collage matches the on-screen layout one to one.
        assertColor(Color.GREEN, bitmap.getPixel(left.getLeft() + left.getWidth() / 2, left.getTop() + left.getHeight() / 2));
        assertColor(shown.getPixel(right.getWidth() / 2, right.getHeight() / 2),
                bitmap.getPixel(right.getLeft() + right.getWidth() / 2, right.getTop() + right.getHeight() / 2));
    }

    @Test
    public void everyLayoutLaysOutTheCellsItDeclaresAndBackWithAnEmptyCellDiscardsButSaveKeepsItWhite() {
        Collage collage = open(startHome(), R.id.item_collage, Collage.class);
        // Seven layout tiles are expected, and each is tried in turn below.
        assertEquals(7, ((RecyclerView) collage.findViewById(R.id.collageLayout)).getAdapter().getItemCount());
        int[] origin = new int[2], at = new int[2];
        for (int i = 0; i < 7; i++) {
            tile(collage, R.id.collageLayout, i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            CollageInfo info = collage.collage;
            collage.findViewById(R.id.collage).getLocationOnScreen(origin);
            assertEquals(info.paths.size(), info.photos.size());
            for (int c = 0; c < info.photos.size(); c++) {
                Photo2 cell = info.photos.get(c);
                cell.getLocationOnScreen(at);
                // Each cell sits 8 px inside the rectangle its CollageInfo declares and is 8 px
                // smaller, within 1 px. For example, getX 0 and getW 500 give an offset of 8 and a
                // width of 492.
                assertEquals(info.getX(c) + 8, at[0] - origin[0], 1);
                assertEquals(info.getY(c) + 8, at[1] - origin[1], 1);
                assertEquals(info.getW(c) - 8, cell.getWidth(), 1);
                assertEquals(info.getH(c) - 8, cell.getHeight(), 1);
            }
        }
        // With empty cells, back finishes at once with no dialog and reports "discard".
        collage.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(collage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(collage).getResultCode());
        assertEquals("discard", shadowOf(collage).getResultIntent().getStringExtra("action"));

        // The fab still asks for confirmation; saving with every cell empty must leave the centre
        // white.
        collage.findViewById(R.id.fab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(collage).getResultIntent().getStringExtra("file"));
        assertColor(Color.WHITE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void aGifOfThreePhotosHasThreeFramesAndOfSevenOnlyFive() throws Exception {
        String[] paths = new String[7];
        for (int i = 0; i < 7; i++) {
            // Seven 400x300 photos whose red grows by 30 per index (0, 30, … 180), so frames are
            // distinguishable.
            paths[i] = photo(dcim(), "p" + i + ".jpg", Color.rgb(30 * i, 0, 0), 400, 300, i).getPath();
        }
        GIFCreator gif = open(startHome(), R.id.item_gif, GIFCreator.class);
        ShadowActivity.IntentForResult pick = pickPhotos(gif);
        // The selection is injected directly as the "selection" extra of a RESULT_OK intent
        // instead of running SelectPhoto.
        shadowOf(gif).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("selection", new String[]{paths[0], paths[1], paths[2]}));
        assertGif(createGif(gif), 3);
        shadowOf(gif).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("selection", new String[]{paths[3], paths[4], paths[5], paths[6]}));
        // removePhoto is looked up inside the parent of tile 0's bitmap. It is clicked twice,
        // after which the adapter still reports seven items and the GIF must have five frames.
        View cancel = ((View) tile(gif, R.id.selectedPhotos, 0).getParent()).findViewById(R.id.removePhoto);
        cancel.performClick();
        cancel.performClick();
        assertEquals(7, ((RecyclerView) gif.findViewById(R.id.selectedPhotos)).getAdapter().getItemCount());
        assertGif(createGif(gif), 5);
    }

    /**
     * A 400x400 photo, red on the left half and blue on the right.
     */
    private static void halves(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        // After clipping to the right half, drawColor fills only x 200 to 400 with blue.
        canvas.clipRect(200, 0, 400, 400);
        canvas.drawColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(new File(dcim(), name));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    private static <T extends Activity> T open(HomeScreen home, int item, Class<T> screen) {
        home.onOptionsItemSelected(new RoboMenuItem(item));
        // The screen is built from the next intent that home started, so the menu item must start
        // exactly that activity.
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static View tile(Activity activity, int list, int position) {
        RecyclerView view = (RecyclerView) activity.findViewById(list);
        // Scrolling and then idling binds the holder; without it findViewHolderForAdapterPosition
        // can return null for off-screen positions.
        view.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return view.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bitmap);
    }

    private static ShadowActivity.IntentForResult pickPhotos(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.selectedPhotos);
        // The last tile of selectedPhotos is the one that opens the picker, which must be
        // SelectPhoto with request code 1.
        tile(activity, R.id.selectedPhotos, list.getAdapter().getItemCount() - 1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectPhoto.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1, pick.requestCode);
        return pick;
    }

    /**
     * Drops the photo at index of the selected list on the centre of cell, as the system does: a
     * drag start, then a drop in col's own coordinates.
     */
    private static void drop(Collage collage, int index, View cell) {
        // Idling first makes sure layout positions are current before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View col = collage.findViewById(R.id.col);
        int[] origin = new int[2], at = new int[2];
        col.getLocationOnScreen(origin);
        cell.getLocationOnScreen(at);
        // The clip text carries the index in the selected list as a decimal string.
        ClipData clip = ClipData.newPlainText("position", "" + index);
        col.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(clip.getDescription()).build());
        // Subtracting col's screen position converts the cell centre into col's coordinates. For
        // example, col at (0,100) and a 200x200 cell at (300,160) give x 400, y 160.
        col.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(clip)
                .setClipDescription(clip.getDescription())
                .setX(at[0] - origin[0] + cell.getWidth() / 2).setY(at[1] - origin[1] + cell.getHeight() / 2).build());
    }

    /**
     * Robolectric's MediaStore keeps the row; the GIF is read from the file it names.
     */
    private static byte[] createGif(GIFCreator gif) throws Exception {
        gif.findViewById(R.id.fab).performClick();
        assertEquals("save", shadowOf(gif).getResultIntent().getStringExtra("action"));
        // The newest MediaStore row by descending _ID is taken to be the GIF just saved.
        Cursor rows = gif.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, MediaStore.MediaColumns._ID + " DESC");
        assertTrue(rows.moveToFirst());
        File file = new File(rows.getString(0));
        rows.close();
        // The file must be inside a directory named like Environment.DIRECTORY_PICTURES.
        assertEquals(Environment.DIRECTORY_PICTURES, file.getParentFile().getName());
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Walks the GIF's blocks: 300x300 screen and frames, a 30/100 s delay before each frame.
     */
    private static void assertGif(byte[] b, int frames) {
        // GIF89a stores the logical screen width at bytes 6–7 and the height at 8–9. Byte 10 holds
        // the global colour table flags, and 13 bytes of header and screen descriptor precede that
        // table.
        assertEquals("GIF89a", new String(b, 0, 6, StandardCharsets.US_ASCII));
        assertEquals(300, u16(b, 6));
        assertEquals(300, u16(b, 8));
        int i = 13 + table(b[10]);
        int images = 0, delays = 0;
        // Blocks are read until the 0x3B trailer. 0x21 starts an extension and 0x2C an image
        // descriptor.
        while (b[i] != 0x3B) {
            if (b[i] == 0x21) {
                if ((b[i + 1] & 0xFF) == 0xF9) {
                    // In a graphic control extension (label 0xF9) the delay sits after the
                    // introducer, label, block size and packed byte.
                    assertEquals(30, u16(b, i + 4));
                    delays++;
                }
                // Skipping the introducer and label lands on the extension's data sub-blocks.
                i += 2;
            } else {
                assertEquals(0x2C, b[i]);
                assertEquals(300, u16(b, i + 5));
                assertEquals(300, u16(b, i + 7));
                images++;
                // The 10-byte image descriptor plus the LZW minimum code size byte make 11,
                // followed by any local colour table.
                i += 11 + table(b[i + 9]);
            }
            while (b[i] != 0) i += (b[i] & 0xFF) + 1;
            i++;
        }
        assertEquals(frames, images);
        assertEquals(frames, delays);
    }

    private static int table(byte packed) {
        // A table exists only when bit 0x80 is set, and holds 2^(N+1) RGB entries. For example,
        // packed 0xF7 has N 7, giving 3 << 8 = 768 bytes.
        return (packed & 0x80) != 0 ? 3 << ((packed & 7) + 1) : 0;
    }

    private static int u16(byte[] b, int at) {
        // Little-endian: bytes 0x2C, 0x01 give 300.
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    private static void assertColor(int expected, int actual) {
        // Blue, green and red are compared separately, each within 40 to allow for JPEG loss;
        // alpha is ignored.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 40);
        }
    }
}
