/*
 * Binds the given StoryHolder list to story_card views for a RecyclerView. Each card shows its
 * story's text and, when a cover file is set, a thumbnail of width by width / 2. Clicks and long
 * presses pass the card's current adapter position to Memories.
 */
package privevel.pixely.story;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import privevel.pixely.R;
import privevel.pixely.photo.PhotoEditor;
import privevel.pixely.tabs.Memories;

import java.util.List;

/**
 * One CardView per story: its cover (hover), title, date and description. A tap opens the story
 * through Memories.start, a long press asks Memories.deleteDialog to delete it.
 */
public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.StoryCard> {
	private final Context context;
	private final List<StoryLoader.StoryHolder> stories;
	private final int width;
	private final int height;

	/**
	 * The list is used as it is, not copied, so changes to it show after a notify call.
	 */
	public StoryAdapter(Context context, List<StoryLoader.StoryHolder> stories, int width) {
		this.context = context;
		this.stories = stories;
		this.width = width;
		// Covers are half as high as they are wide, e.g. a width of 1080 gives 540.
		this.height = width / 2;
	}

	@Override
	public StoryCard onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView attaches the card itself.
		View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_card, parent, false);
		return new StoryCard(card);
	}

	@Override
	public void onBindViewHolder(StoryCard card, int position) {
		StoryLoader.StoryHolder story = stories.get(position);
		card.title.setText(story.title);
		card.date.setText(story.date);
		card.description.setText(story.description);

		// Both branches set visibility because cards are recycled: a card hidden for a story
		// without a cover must be shown again for one with a cover.
		if (story.hover != null) {
			card.cover.setVisibility(View.VISIBLE);
			PhotoEditor.loadImageThumbnail(context, story.hover, card.cover, width, height);
		} else {
			card.cover.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return stories.size();
	}

	public class StoryCard extends RecyclerView.ViewHolder {
		final ImageView cover;
		final TextView title;
		final TextView date;
		final TextView description;

		public StoryCard(final View card) {
			super(card);
			cover = card.findViewById(R.id.storyCover);
			title = card.findViewById(R.id.storyTitle);
			date = card.findViewById(R.id.storyDate);
			description = card.findViewById(R.id.storyDescription);
			// Set once per card, since width and height never change after construction.
			cover.getLayoutParams().height = height;

			card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time, so it stays correct after items move; it
					// is NO_POSITION (-1) while the card is being removed.
					Memories.start((CardView) card, getAdapterPosition());
				}
			});
			card.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Memories.deleteDialog(getAdapterPosition());
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
		}
	}
}
