/*
 * End-to-end Robolectric tests of stories. The first test builds a story from the HomeScreen menu
 * through a SelectPhoto result, edits it in Story and checks the JSON files that Save writes. The
 * second loads hand-written story files and checks the card, opening it and deleting it by long
 * press. Started activities are not run: the tests take their intents from the shadow and either
 * replay a result or build the next activity from them. The helpers drive Story's inputs, wait for
 * thumbnails to decode, force the story list to lay out and read files directly.
 */
package privevel.pixely;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import privevel.pixely.selectPhoto.SelectPhoto;
import privevel.pixely.story.Story;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static privevel.pixely.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class MemoriesTest {

    @Test
    public void newStoryFromTwoPhotosIsSavedAndEditedInStory() throws Exception {
        File a = photo(dcim(), "a.jpg", 0xFFFF0000, 40, 30, 100);
        File b = photo(dcim(), "b.jpg", 0xFF00FF00, 40, 30, 10);
        HomeScreen home = startHome();
        // The menu item only starts SelectPhoto for a result, and the test answers it with two
        // paths instead of running SelectPhoto.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.item_story));
        Intent select = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SelectPhoto.class.getName(), select.getComponent().getClassName());
        shadowOf(home).receiveResult(select, Activity.RESULT_OK,
                new Intent().putExtra("selection", new String[]{a.getAbsolutePath(), b.getAbsolutePath()}));

        // story.data is a JSON array of file names, each file holding one story.
        JSONArray list = new JSONArray(read(home, "story.data"));
        assertEquals(1, list.length());
        JSONArray saved = new JSONObject(read(home, list.getString(0))).getJSONArray("entries");
        assertEquals(2, saved.length());
        assertEquals(a.getAbsolutePath(), saved.getJSONObject(0).getString("path"));
        // Only the first image is marked as cover; the second has no cover key at all.
        assertTrue(saved.getJSONObject(0).getBoolean("cover"));
        assertEquals(b.getAbsolutePath(), saved.getJSONObject(1).getString("path"));
        assertFalse(saved.getJSONObject(1).has("cover"));
        // Creating a story switches to the Memories tab and hides its empty text.
        assertEquals(1, HomeScreen.tabLayout.getSelectedTabPosition());
        assertEquals(View.GONE, home.findViewById(R.id.storyEmpty).getVisibility());

        // The new story is opened at once, and the test builds Story from that intent.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Story.class.getName(), open.getComponent().getClassName());
        Story story = Robolectric.buildActivity(Story.class, open).setup().get();
        assertEquals(home.getString(R.string.new_story), text(story.findViewById(R.id.storyTitle)));
        // A new story is dated today in the long date format of the default locale.
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(new Date()), text(story.findViewById(R.id.storyDate)));
        ViewGroup entries = waitForPictures(story, 2);
        // The cover entry has no Remove button, and removing the second row leaves one row.
        assertNull(entries.getChildAt(0).findViewById(R.id.storyEntryRemove));
        entries.getChildAt(1).findViewById(R.id.storyEntryRemove).performClick();
        assertEquals(1, entries.getChildCount());
        story.findViewById(R.id.addPhotos).performClick();
        Intent more = shadowOf(story).getNextStartedActivityForResult().intent;
        assertEquals(SelectPhoto.class.getName(), more.getComponent().getClassName());
        // Picking b again appends it, so two pictures show once more.
        shadowOf(story).receiveResult(more, Activity.RESULT_OK, new Intent().putExtra("selection", new String[]{b.getAbsolutePath()}));
        waitForPictures(story, 2);

        ((TextView) story.findViewById(R.id.storyTitle)).setText("Trip");
        // Bar positions 4 and 2 give sizes 5 and 3.
        addText(story, "Big", 4);
        addText(story, "Plain", 2);
        // This is the third row, since two images come before the first text.
        TextView big = entries.getChildAt(2).findViewById(R.id.storyEntryText);
        // Size 5 is expected to render at 40 sp.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, story.getResources().getDisplayMetrics()), big.getTextSize(), 0.01);
        story.findViewById(R.id.save).performClick();
        assertTrue(story.isFinishing());

        JSONObject written = new JSONObject(read(home, list.getString(0)));
        assertEquals("Trip", written.getJSONObject("information").getString("title"));
        saved = written.getJSONArray("entries");
        // The exact JSON string also fixes the key order: type, text, size.
        assertEquals("{\"type\":\"text\",\"text\":\"Big\",\"size\":5}", saved.getJSONObject(2).toString());
        // The size-3 entry is written with no size key.
        assertEquals("{\"type\":\"text\",\"text\":\"Plain\"}", saved.getJSONObject(3).toString());
        // The card in HomeScreen already shows the title saved in Story.
        assertEquals("Trip", text(card(home).findViewById(R.id.storyTitle)));
    }

    @Test
    public void aSavedStoryShowsAsACardThatOpensAndIsDeletedOnLongPress() throws Exception {
        File a = photo(dcim(), "a.jpg", 0xFFFF0000, 40, 30, 100);
        File b = photo(dcim(), "b.jpg", 0xFF00FF00, 40, 30, 10);
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Both files are written before HomeScreen starts so that it loads them: the list names
        // s.data, whose first image is the cover.
        write(new File(files, "story.data"), "[\"s.data\"]");
        write(new File(files, "s.data"), "{\"information\":{\"title\":\"Trip\",\"description\":\"Sea\",\"date\":\"May 1\"},"
                + "\"entries\":[{\"type\":\"image\",\"path\":\"" + a + "\",\"cover\":true},{\"type\":\"image\",\"path\":\"" + b + "\"}]}");
        HomeScreen home = startHome();
        assertEquals(View.GONE, home.findViewById(R.id.storyEmpty).getVisibility());
        final View card = card(home);
        assertEquals("Trip", text(card.findViewById(R.id.storyTitle)));
        assertEquals("May 1", text(card.findViewById(R.id.storyDate)));
        assertEquals("Sea", text(card.findViewById(R.id.storyDescription)));
        // The cover thumbnail may not be set at bind time, so the test waits for a drawable.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) card.findViewById(R.id.storyCover)).getDrawable() != null;
            }
        });

        card.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // Card position 0 becomes the story index extra.
        assertEquals(0, open.getIntExtra("story", -1));
        Story story = Robolectric.buildActivity(Story.class, open).setup().get();
        assertEquals("Trip", text(story.findViewById(R.id.storyTitle)));
        ViewGroup entries = waitForPictures(story, 2);
        // As with a new story, the cover entry cannot be removed while the other entry can.
        assertNull(entries.getChildAt(0).findViewById(R.id.storyEntryRemove));
        assertNotNull(entries.getChildAt(1).findViewById(R.id.storyEntryRemove));

        // A long press opens the delete dialog; after confirming, the main looper is idled to run
        // posted work before the empty text and a story.data of [] are checked.
        card.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.storyEmpty).getVisibility());
        assertEquals("[]", read(home, "story.data"));
    }

    /**
     * Sets the text and the bar before clicking Add; setProgress also fires the listener that
     * resizes the input.
     */
    private static void addText(Story story, String text, int progress) {
        ((TextView) story.findViewById(R.id.textInput)).setText(text);
        ((SeekBar) story.findViewById(R.id.textSize)).setProgress(progress);
        story.findViewById(R.id.addText).performClick();
    }

    /**
     * Polls until exactly count rows show a decoded picture; text rows have no storyEntryImage and
     * are skipped. Returns the container for further checks.
     */
    private static ViewGroup waitForPictures(Story story, final int count) throws Exception {
        final ViewGroup entries = story.findViewById(R.id.entries);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int shown = 0;
                for (int i = 0; i < entries.getChildCount(); i++) {
                    ImageView image = entries.getChildAt(i).findViewById(R.id.storyEntryImage);
                    if (image != null && image.getDrawable() != null) shown++;
                }
                return shown == count;
            }
        });
        return entries;
    }

    private static View card(HomeScreen home) {
        RecyclerView list = home.findViewById(R.id.story);
        // RecyclerView adds child views only during layout, so the list is measured and laid out
        // at 1080x1920 before the first card is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Reads the file straight from the files folder as UTF-8, without going through IO.
     */
    private static String read(HomeScreen home, String name) throws Exception {
        return new String(Files.readAllBytes(new File(home.getFilesDir(), name).toPath()), "UTF-8");
    }
}
