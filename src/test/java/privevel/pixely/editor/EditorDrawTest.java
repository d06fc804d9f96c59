/*
 * Robolectric tests of the editor (crop, filters, stickers with rotation, save and back) and of
 * the drawing screen (brush, spray, colour and width pickers). Each screen is reached as a user
 * would reach it. openViewer writes one 540x405 gradient PNG, starts the home screen, clicks the
 * first thumbnail and builds the viewer. The editor and draw screens are then built from the
 * intent the screen before them started. Touches are made with drag as down, one move and up.
 * Results are read back from bitmap pixels, from bounding boxes of changed pixels and from the
 * "action" and "file" extras of result intents. The photo is shown 1080 px wide, so view
 * coordinates map to bitmap pixels at half scale.
 */
package privevel.pixely.editor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import privevel.pixely.HomeScreen;
import privevel.pixely.R;
import privevel.pixely.editor.filter.Filters;
import privevel.pixely.photo.PhotoEditor;
import privevel.pixely.photo.PhotoViewer;
import privevel.pixely.utils.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static privevel.pixely.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class EditorDrawTest {
    /**
     * Set by openViewer in every test, and later compared with what a save writes.
     */
    private File source;

    @Test
    public void cropAppliesTheSelectedRectangleScaledToTheBitmap() throws Exception {
        EditorViewer editor = openEditor(openViewer());
        EditorPhoto photo = editor.photo;
        editor.crop(null);
        // The expected rectangle follows from a 300 px box at 0,0 in view pixels. The first drag
        // starts near its bottom-right corner and pulls that corner by -100,-50 to 200,250. The
        // second drag starts inside the box and moves it by 60,40.
        drag(photo, 330, 330, 230, 280);
        drag(photo, 100, 100, 160, 140);
        assertEquals(new Rect(60, 40, 260, 290), photo.selector.rectangle);
        Bitmap before = photo.bitmap;
        editor.apply(null);
        // the 540 px photo is shown 1080 px wide, so view pixels scale by 0.5
        assertTrue(photo.bitmap.sameAs(Bitmap.createBitmap(before, 30, 20, 100, 125)));
        assertEquals(EditorViewer.MENU_MODE, editor.getMode());

        Bitmap cropped = photo.bitmap;
        editor.crop(null);
        // Pulling the corner past the origin is expected to leave a 150x150 rectangle, not an
        // empty one.
        drag(photo, 330, 330, 0, 0);
        assertEquals(new Rect(0, 0, 150, 150), photo.selector.rectangle);
        editor.cancel(null);
        // Cancel must keep the very same Bitmap object, not just equal pixels.
        assertSame(cropped, photo.bitmap);
        assertEquals(EditorViewer.MENU_MODE, editor.getMode());
    }

    @Test
    public void eachFilterPreviewsAndAppliesAndCancelRestoresTheSource() throws Exception {
        EditorViewer editor = openEditor(openViewer());
        Bitmap src = editor.photo.bitmap;
        // Every filter from index 1 up must keep the 540x405 size and must change the pixels.
        for (int i = 1; i < Filters.getLength(); i++) {
            Bitmap out = Filters.getFilter(i).apply(src);
            assertEquals(540, out.getWidth());
            assertEquals(405, out.getHeight());
            assertFalse(Filters.getFilterName(i), out.sameAs(src));
        }
        // Filter 9 is expected to produce only greys.
        assertTrue(greys(Filters.getFilter(9).apply(src)));

        // Loads a thumbnail the way the editor does, at the scaled 200 size on both sides. Each
        // filter preview can then be compared with the filter applied to that thumbnail.
        int side = Utils.getScaledHeight(200);
        final Bitmap[] thumb = new Bitmap[1];
        PhotoEditor.loadImageThumbnailBitmap(editor, source, side, side, new OnFinishLoadingRun() {
            @Override
            public void OnFinishLoadingDo(Bitmap bitmap) {
                thumb[0] = bitmap;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return thumb[0] != null;
            }
        });
        editor.filter(null);
        RecyclerView list = editor.chooseMenu;
        layout(list);
        // Each preview must equal the filter applied to the thumbnail and must differ from the
        // plain thumbnail.
        for (int i = 1; i < Filters.getLength(); i++) {
            Bitmap preview = ((BitmapDrawable) item(list, i).getDrawable()).getBitmap();
            assertTrue(Filters.getFilterName(i), preview.sameAs(Filters.getFilter(i).apply(thumb[0])));
            assertFalse(Filters.getFilterName(i), preview.sameAs(thumb[0]));
        }

        // Clicking an item previews its filter on the full-size photo.
        item(list, 9).performClick();
        assertTrue(greys(editor.photo.bitmap));
        assertEquals(540, editor.photo.bitmap.getWidth());
        editor.cancel(null);
        // After cancel the bitmap only has to equal the source pixel for pixel; it does not have
        // to be the same object.
        assertTrue(editor.photo.bitmap.sameAs(src));
        item(list, 1).performClick();
        editor.apply(null);
        assertTrue(editor.photo.bitmap.sameAs(Filters.getFilter(1).apply(src)));
        assertEquals(EditorViewer.MENU_MODE, editor.getMode());
    }

    @Test
    public void aPlacedStickerIsMovedResizedRotatedAndApplied() throws Exception {
        // Stickers.mode is static, so it is reset here to stay independent of earlier tests.
        Stickers.mode = 0;
        EditorViewer editor = openEditor(openViewer());
        EditorPhoto photo = editor.photo;
        editor.sticker(null);
        layout(editor.chooseMenu);
        item(editor.chooseMenu, 1).performClick();
        layout(editor.chooseMenu);
        // plain is the view as drawn before the second click. Cancelling the placed sticker must
        // bring the drawing back to exactly this.
        Bitmap plain = shown(photo);
        item(editor.chooseMenu, 1).performClick();
        shown(photo);
        Rect cancel = photo.selector.cancel.getBounds(), view = new Rect(0, 0, photo.getWidth(), photo.getHeight());
        // Both icons must lie fully inside the view, or they could not be tapped.
        assertTrue(cancel + " " + view, view.contains(cancel) && view.contains(photo.selector.accept.getBounds()));
        // The copy is needed because cancel could change the same bitmap in place.
        Bitmap untouched = photo.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        // A drag with equal ends is a tap on the centre of the cancel icon.
        drag(photo, cancel.centerX(), cancel.centerY(), cancel.centerX(), cancel.centerY());
        assertTrue(shown(photo).sameAs(plain));
        assertTrue(photo.bitmap.sameAs(untouched));
        Rect accept = photo.selector.accept.getBounds();
        drag(photo, accept.centerX(), accept.centerY(), accept.centerX(), accept.centerY());
        assertFalse(photo.selector.rotationMode);

        item(editor.chooseMenu, 1).performClick();
        // The same arithmetic as in the crop test: the 300 px box is resized by -100,-100 to
        // 200x200, then moved by 60,60.
        drag(photo, 330, 330, 230, 230);
        drag(photo, 100, 100, 160, 160);
        assertEquals(new Rect(60, 60, 260, 260), photo.selector.rectangle);
        // Draws the view and throws the image away, so the accept bounds read next come from a
        // drawing of the moved rectangle.
        shown(photo);
        accept = photo.selector.accept.getBounds();
        drag(photo, accept.centerX(), accept.centerY(), accept.centerX(), accept.centerY());
        SeekBar bar = (SeekBar) editor.findViewById(R.id.rotationBar);
        bar.setProgress(270);
        // The test expects bar progress 270 to give 90 degrees.
        assertEquals(90f, photo.selector.degree, 0f);
        shadowOf(Looper.getMainLooper()).idle();
        View panel = editor.findViewById(R.id.rotation);
        Bitmap shot = shown(panel);
        Rect thumb = bar.getThumb().getBounds();
        // The thumb's bounds are relative to the bar's padded track, shifted by the thumb offset.
        // Adding the bar's left and top turns them into panel coordinates, which matches the panel
        // snapshot.
        int knob = shot.getPixel(bar.getLeft() + bar.getPaddingLeft() - bar.getThumbOffset() + thumb.centerX(), bar.getTop() + bar.getPaddingTop() + thumb.centerY());
        // The knob must be clearly lighter than colorAccent, with a luminance gap over 0.3.
        assertTrue(Color.luminance(knob) - Color.luminance(Utils.getColor(editor, R.color.colorAccent)) > 0.3);

        Bitmap before = photo.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        editor.applyRotation(null);
        Rect changed = changed(before, photo.bitmap);
        assertNotEquals(before.getPixel(80, 80), photo.bitmap.getPixel(80, 80));
        // The 60..260 view rectangle halves to bitmap pixels 30..130, centred on 80,80. under
        // widens that by 2 px on each side.
        Rect under = new Rect(28, 28, 132, 132);
        assertTrue(changed + " outside " + under, under.contains(changed));
        assertEquals(80, changed.centerX(), 3);
        assertEquals(80, changed.centerY(), 3);
    }

    @Test
    public void saveOverwritesOrWritesANewPhotoAndBackAsksBeforeDiscarding() throws Exception {
        PhotoViewer viewer = openViewer();
        EditorViewer editor = openEditor(viewer);
        editor.crop(null);
        editor.apply(null);
        // The positive button overwrites the source. The untouched 300 px box halves to 150 px.
        save(editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals(source.getAbsolutePath(), shadowOf(editor).getResultIntent().getStringExtra("file"));
        // the untouched 300 px box on the 1080 px wide view
        assertEquals(150, BitmapFactory.decodeFile(source.getPath()).getWidth());

        editor = openEditor(viewer);
        editor.crop(null);
        editor.apply(null);
        // The second editor loads the 150 px source, shown 1080 px wide. The 300 px box then
        // covers 300*150/1080 = 41.67 bitmap pixels, truncated to 41.
        save(editor, DialogInterface.BUTTON_NEGATIVE);
        File saved = new File(shadowOf(editor).getResultIntent().getStringExtra("file"));
        assertEquals(dcim(), saved.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap decoded = BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(41, decoded.getWidth());
        assertEquals(41, decoded.getHeight());
        // The negative button leaves the already overwritten source as it was.
        assertEquals(150, BitmapFactory.decodeFile(source.getPath()).getWidth());

        editor = openEditor(viewer);
        // With no change, back finishes at once with action "discard".
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals("discard", shadowOf(editor).getResultIntent().getStringExtra("action"));

        editor = openEditor(viewer);
        editor.crop(null);
        editor.apply(null);
        // After a change, back asks first, and the editor stays open until the positive button is
        // clicked.
        editor.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(editor.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void drawFromTheViewerWithAPickedColourBrushAndSprayThenSaveANewPhoto() throws Exception {
        PhotoViewer viewer = openViewer();
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.item_draw));
        Intent intent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertTrue(intent.getBooleanExtra("fromHome", false));
        // Holding the loader lets the first drag reach the draw view before its photo is loaded.
        // The test only needs that drag not to throw.
        CountDownLatch loading = holdLoader();
        DrawViewer draw = Robolectric.buildActivity(DrawViewer.class, intent).setup().get();
        drag(draw.findViewById(R.id.photo), 80, 200, 1000, 200);
        loading.countDown();
        DrawPhoto photo = loaded(draw);
        int accent = Utils.getColor(draw, R.color.lightAccent);
        // The brush is the selected tool at the start: it is tinted with the accent while the
        // spray shows white.
        assertLettersShow(draw, R.id.brush, accent);
        assertLettersShow(draw, R.id.spray, Color.WHITE);
        assertEquals(Color.RED, pick(draw, R.id.colorPicker, 2));
        pick(draw, R.id.widthPicker, 4);
        drag(photo, 80, 200, 1000, 200);
        // View y 200 is bitmap y 100. The stroke from view x 80 to 1000 covers bitmap x 40 to 500,
        // so red is checked every 20 px from 60 to 480.
        for (int x = 60; x <= 480; x += 20) assertEquals(Color.RED, photo.bitmap.getPixel(x, 100));
        // The line must stay within 20 bitmap pixels of its centre line.
        assertNotEquals(Color.RED, photo.bitmap.getPixel(200, 120));

        draw.spray(null);
        assertLettersShow(draw, R.id.brush, Color.WHITE);
        assertLettersShow(draw, R.id.spray, accent);
        Bitmap before = photo.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        // A tap at view 320,500 is bitmap 160,250. The dots must fall within 26 px of that point
        // in each direction.
        drag(photo, 320, 500, 320, 500);
        Rect dots = changed(before, photo.bitmap);
        assertTrue(dots.toString(), new Rect(134, 224, 186, 276).contains(dots));
        assertTrue(dots.width() > 20);
        int red = 0;
        for (int x = dots.left; x < dots.right; x++)
            for (int y = dots.top; y < dots.bottom; y++)
                if (photo.bitmap.getPixel(x, y) == Color.RED) red++;
        // dots with gaps: a solid disc would fill 78% of its box
        assertTrue(red > 0 && red < dots.width() * dots.height() * 2 / 3);

        save(draw, DialogInterface.BUTTON_NEGATIVE);
        File saved = new File(shadowOf(draw).getResultIntent().getStringExtra("file"));
        assertEquals(dcim(), saved.getParentFile());
        // JPEG is lossy, so the red channel is allowed to be 30 off 0xFF.
        assertEquals(0xFF, Color.red(BitmapFactory.decodeFile(saved.getPath()).getPixel(200, 100)), 30);
    }

    @Test
    public void drawFromTheEditorDrawsOnItsPhotoAndASaveEndsTheEditor() throws Exception {
        EditorViewer editor = openEditor(openViewer());
        editor.brush(null);
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        DrawViewer draw = Robolectric.buildActivity(DrawViewer.class, intent).setup().get();
        DrawPhoto photo = loaded(draw);
        // The draw screen shares the editor's Bitmap object, so strokes appear in the editor's
        // photo directly. The default colour is black.
        assertSame(editor.photo.bitmap, photo.bitmap);
        drag(photo, 80, 200, 1000, 200);
        assertEquals(Color.BLACK, editor.photo.bitmap.getPixel(200, 100));

        save(draw, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Color.red(BitmapFactory.decodeFile(source.getPath()).getPixel(200, 100)), 30);
        // An OK result from a save makes the editor finish too.
        shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, shadowOf(draw).getResultIntent());
        assertTrue(editor.isFinishing());
    }

    private PhotoViewer openViewer() throws Exception {
        // The gradient (red by x, green by y, blue fixed at 128) makes every region distinct. PNG
        // keeps it lossless, so crops and filters can be checked pixel for pixel.
        Bitmap bitmap = Bitmap.createBitmap(540, 405, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 405; y++)
            for (int x = 0; x < 540; x++) bitmap.setPixel(x, y, Color.rgb(x * 255 / 540, y * 255 / 405, 128));
        source = new File(dcim(), "a.png");
        FileOutputStream out = new FileOutputStream(source);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        HomeScreen home = startHome();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.galleryContent);
        waitForImages(grid);
        grid.getChildAt(0).findViewById(R.id.bitmap).performClick();
        return Robolectric.buildActivity(PhotoViewer.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private EditorViewer openEditor(PhotoViewer viewer) throws Exception {
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.item_edit));
        Intent intent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        final EditorViewer editor = Robolectric.buildActivity(EditorViewer.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // a 100x100 placeholder stands until the photo is loaded
                Bitmap bitmap = editor.photo.bitmap;
                // Also waits for the view bounds to match the loaded photo's shape. For example,
                // 1080*405/540 = 810.
                return bitmap.getWidth() != 100 && editor.photo.bounds.width() == 1080 && editor.photo.bounds.height() == 1080 * bitmap.getHeight() / bitmap.getWidth();
            }
        });
        return editor;
    }

    private static DrawPhoto loaded(DrawViewer draw) throws Exception {
        final DrawPhoto photo = (DrawPhoto) draw.findViewById(R.id.photo);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 810 is 1080 scaled by 405/540, the size the drawing view takes once the photo is
                // loaded.
                return photo.bitmap != null && photo.getWidth() == 1080 && photo.getHeight() == 810;
            }
        });
        return photo;
    }

    private static void drag(View view, int x0, int y0, int x1, int y1) {
        // Event times of 0, 10 and 20 ms with a single move, so the view sees one jump from the
        // start point to the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void layout(View list) {
        // The width of 4000 px lets a horizontal list lay out items up to position 9.
        // findViewHolderForAdapterPosition returns null for items that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 4000, list.getMeasuredHeight());
    }

    private static ImageView item(RecyclerView list, int position) {
        return (ImageView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bitmap);
    }

    /**
     * Returns the centre of the picked swatch.
     */
    private static int pick(Activity activity, int picker, int position) {
        activity.findViewById(picker).performClick();
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.main_background);
        // The picker's swatch strip is expected to be the last child of the main background.
        RecyclerView strip = (RecyclerView) root.getChildAt(root.getChildCount() - 1);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        layout(strip);
        ImageView swatch = item(strip, position);
        swatch.performClick();
        // Picking a swatch must remove the strip and ask for a new layout.
        assertNull(root.findViewById(strip.getId()));
        assertTrue(root.isLayoutRequested());
        Bitmap bitmap = ((BitmapDrawable) swatch.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Bitmap shown(View view) {
        // The view must already have a size; Bitmap.createBitmap throws on a zero width or height.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /**
     * Along a tool's middle row the tinted shape and the menu behind it alternate more often
     * than at the shape's two edges: its letters are cut out, so they read in either tint.
     */
    private static void assertLettersShow(Activity draw, int tool, int tint) {
        View menu = draw.findViewById(R.id.menu), view = draw.findViewById(tool);
        Bitmap shot = shown(menu);
        // Each pixel of the middle row counts as the tint, the menu colour or, if it is close to
        // neither, the class before it. The count starts from the menu colour, so the first step
        // onto the shape already counts as a change.
        int back = Utils.getColor(draw, R.color.colorAccent), last = back, changes = 0;
        for (int x = view.getLeft(); x < view.getRight(); x++) {
            int p = shot.getPixel(x, view.getTop() + view.getHeight() / 2);
            int near = close(p, tint) ? tint : close(p, back) ? back : last;
            if (near != last) changes++;
            last = near;
        }
        assertTrue(changes > 6);
    }

    private static boolean close(int a, int b) {
        // Alpha is ignored. For example, 0xFF0000 and 0xEE0A05 differ by 17+10+5 = 32 and count as
        // close.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    private static void save(Activity activity, int button) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_save));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work posted by the dialog click before the finish and result are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("save", shadowOf(activity).getResultIntent().getStringExtra("action"));
    }

    private static boolean greys(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) != Color.green(p) || Color.green(p) != Color.blue(p)) return false;
            }
        return true;
    }

    /**
     * Returns the bounding box of the pixels that differ, or null if none do. Both bitmaps must
     * have the same size.
     */
    private static Rect changed(Bitmap before, Bitmap after) {
        Rect box = null;
        for (int y = 0; y < before.getHeight(); y++)
            for (int x = 0; x < before.getWidth(); x++)
                if (before.getPixel(x, y) != after.getPixel(x, y)) {
                    if (box == null) box = new Rect(x, y, x + 1, y + 1);
                    else box.union(x, y);
                }
        return box;
    }
}
