/*
 * Edits one shared story in place. onCreate looks up the holder by its intent index, fills the
 * fields and hooks up the seek bar and three buttons, and every change to holder.entries is
 * followed by showEntries, which redraws all rows from scratch. Photos arrive from SelectPhoto
 * through onActivityResult under SELECT_PHOTO, while text comes from textInput at the bar's size.
 * Title and description stay only in the EditTexts until save, which must run before finish for
 * them to reach the holder.
 */
package privevel.pixely.story;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import privevel.pixely.R;
import privevel.pixely.photo.PhotoEditor;
import privevel.pixely.selectPhoto.SelectPhoto;
import privevel.pixely.tabs.Memories;
import privevel.pixely.utils.Utils;

import java.io.File;

/**
 * Shows and edits the story at the "story" index of Memories.storyLoader.storyHolders. Added and
 * removed entries change holder.entries at once; title and description are copied on Save, which
 * also writes the story and refreshes Memories.
 */
public class Story extends AppCompatActivity {
	/**
	 * Request code that onActivityResult matches before it accepts a SelectPhoto result.
	 */
	public static final int SELECT_PHOTO = 1;

	/**
	 * This is the element taken from the shared Memories list, not a copy, so entries added or
	 * removed here are seen there even if Save is never pressed.
	 */
	private StoryLoader.StoryHolder holder;
	private EditText title;
	private EditText description;
	private EditText textInput;
	private SeekBar textSize;
	private LinearLayout entries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story);
		// Without a "story" extra the first story is opened.
		holder = Memories.storyLoader.storyHolders.get(getIntent().getIntExtra("story", 0));

		title = findViewById(R.id.storyTitle);
		description = findViewById(R.id.storyDescription);
		textInput = findViewById(R.id.textInput);
		textSize = findViewById(R.id.textSize);
		entries = findViewById(R.id.entries);
		title.setText(holder.title);
		description.setText(holder.description);
		((TextView) findViewById(R.id.storyDate)).setText(holder.date);

		// The bar runs 0..MAX_SIZE-1 for the sizes 1..MAX_SIZE; it starts at the default size of a
		// Text, and the input shows the chosen size.
		textSize.setMax(StoryLoader.MAX_SIZE - 1);
		// A throwaway Text is built only to read its default size, and subtracting 1 turns a size
		// into a bar position, so a default size of s starts the bar at s - 1.
		textSize.setProgress(new StoryLoader.Text("").size - 1);
		textInput.setTextSize(StoryLoader.getSize(textSize.getProgress() + 1));
		textSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This uses the same +1 mapping as Add, so the preview matches the entry that Add
				// creates: bar position 4 means size 5.
				textInput.setTextSize(StoryLoader.getSize(progress + 1));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		findViewById(R.id.addText).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so input of only spaces adds nothing and stored text has no
				// outer blanks.
				String text = textInput.getText().toString().trim();
				if (!text.isEmpty()) {
					holder.entries.add(new StoryLoader.Text(text, textSize.getProgress() + 1));
					// The input is cleared only after a real add, and the bar keeps its position
					// for the next text.
					textInput.setText("");
					showEntries();
				}
			}
		});
		findViewById(R.id.addPhotos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked paths come back in onActivityResult, which appends them.
				startActivityForResult(new Intent(Story.this, SelectPhoto.class), SELECT_PHOTO);
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		// First draw of the entries the holder already had.
		showEntries();
	}

	/**
	 * Each path under "selection" becomes an image entry at the end of the story.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code or a null intent leaves the entries untouched.
		if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK && data != null) {
			String[] paths = data.getStringArrayExtra("selection");
			if (paths != null) {
				for (String path : paths) {
					// Paths are not checked against existing entries, so picking a photo already
					// in the story adds it a second time.
					holder.entries.add(new StoryLoader.Image(path));
				}
				showEntries();
			}
		}
	}

	/**
	 * The first image becomes the cover, as a reload would give.
	 */
	private void save() {
		holder.title = title.getText().toString();
		holder.description = description.getText().toString();
		// Cleared first so that a story left without images ends up with no cover.
		holder.hover = null;
		for (StoryLoader.Entry entry : holder.entries) {
			if (entry instanceof StoryLoader.Image) {
				holder.hover = new File(((StoryLoader.Image) entry).path);
				break;
			}
		}
		// The holder is written before Memories is restarted so the refreshed list shows the saved
		// values, and finish then closes the editor.
		holder.save();
		Memories.restart();
		finish();
	}

	/**
	 * Rebuilds the list: one row per entry, in order, with a Remove button unless the entry is
	 * nonRemovable.
	 */
	private void showEntries() {
		// Clearing first keeps each redraw from stacking a second copy of the rows.
		entries.removeAllViews();
		// Sizes are given for the 1080x1920 reference screen: on a 720x1280 screen this gives
		// 600*720/1080 = 400 wide and 400*1280/1920 = 266 high.
		int width = Utils.getScaledWidth(this, 600);
		int height = Utils.getScaledHeight(this, 400);

		// The entry is final so the Remove listener below captures this exact entry.
		for (final StoryLoader.Entry entry : holder.entries) {
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(0, 8, 0, 8);

			if (entry instanceof StoryLoader.Image) {
				ImageView image = new ImageView(this);
				// Every row reuses the same ids, so views must be looked up inside one row, not
				// from the activity.
				image.setId(R.id.storyEntryImage);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Zero width with weight 1 lets the picture take all the space the Remove button
				// leaves.
				row.addView(image, new LinearLayout.LayoutParams(0, height, 1f));
				PhotoEditor.loadImageThumbnail(this, new File(((StoryLoader.Image) entry).path), image,
						width, height);
			} else if (entry instanceof StoryLoader.Text) {
				TextView text = new TextView(this);
				text.setId(R.id.storyEntryText);
				text.setText(((StoryLoader.Text) entry).text);
				// The text is rendered through the same getSize mapping as the input preview.
				text.setTextSize(StoryLoader.getSize(((StoryLoader.Text) entry).size));
				row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}

			// Rows for nonRemovable entries get no button and so cannot be removed from this
			// screen.
			if (!entry.nonRemovable) {
				Button remove = new Button(this);
				remove.setId(R.id.storyEntryRemove);
				remove.setText(R.string.story_remove);
				remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing the captured entry and redrawing rebuilds all rows, so every
						// other row's listener is recreated too.
						holder.entries.remove(entry);
						showEntries();
					}
				});
				row.addView(remove, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			entries.addView(row);
		}
	}
}
