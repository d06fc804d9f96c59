/*
 * Lists the saved stories and opens or deletes them. onCreateView stores the activity, context,
 * view and adapter in static fields and loads the index from "story.data" into a static
 * StoryLoader. The static methods start, restart and deleteDialog rely on those fields, so they
 * work only after onCreateView has run. After the list changes, restart refreshes the adapter and
 * switches between the list and the empty view.
 */
package privevel.pixely.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import privevel.pixely.R;
import privevel.pixely.story.Story;
import privevel.pixely.story.StoryAdapter;
import privevel.pixely.story.StoryLoader;
import privevel.pixely.utils.Utils;

public class Memories extends Fragment {
	public static StoryLoader storyLoader;
	private static Context context;
	private static Activity activity;
	private static View view;
	private static StoryAdapter storyAdapter;

	public Memories() {
	}

	public static Memories newInstance() {
		Memories fragment = new Memories();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Passes the story's position as the "story" extra and animates coverView as a shared element.
	 * The opened activity must use the same transition name for the animation to match.
	 */
	public static void start(CardView coverView, int position) {
		Intent intent = new Intent(activity, Story.class);
		intent.putExtra("story", position);
		String transitionName = "test";

		ActivityOptionsCompat options =
				ActivityOptionsCompat.makeSceneTransitionAnimation(activity, coverView,
						transitionName);
		ActivityCompat.startActivity(activity, intent, options.toBundle());
	}

	/**
	 * Switches visibility between the list and the empty view according to whether any stories
	 * remain.
	 */
	public static void restart() {

		storyAdapter.notifyDataSetChanged();

		if (storyLoader.storyHolders.isEmpty()) {
			view.findViewById(R.id.story).setVisibility(View.GONE);
			view.findViewById(R.id.storyEmpty).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.story).setVisibility(View.VISIBLE);
			view.findViewById(R.id.storyEmpty).setVisibility(View.GONE);
		}
	}

	/**
	 * The position is captured when the dialog opens and used when Delete is tapped, so it must
	 * still refer to the same holder at that time.
	 */
	public static void deleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
		builder.setTitle(context.getString(R.string.delete_story));
		builder.setMessage(context.getString(R.string.delete_story_question));

		String positiveText = context.getString(R.string.delete);

		DialogInterface.OnClickListener positiveClick;
		positiveClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Removes only the index entry; saveList then rewrites "story.data" without that
				// path.
				storyLoader.storyHolders.remove(position);
				storyAdapter.notifyItemRemoved(position);
				storyLoader.saveList();
				restart();
			}
		};
		builder.setPositiveButton(positiveText, positiveClick);
		builder.setNegativeButton(context.getString(R.string.cancel), null);
		builder.show();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_memories, container, false);
		ImageView storyPhoto = view.findViewById(R.id.storyPhoto);

		activity = getActivity();
		context = getContext();

		// Sizes the empty-state picture from 600 by 700 reference dimensions scaled by Utils, and
		// places it centred below textEmpty.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				Utils.getScaledWidth(context, 600),
				Utils.getScaledHeight(context, 700));
		layoutParams.addRule(RelativeLayout.BELOW, R.id.textEmpty);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		storyPhoto.setLayoutParams(layoutParams);

		RecyclerView recList = view.findViewById(R.id.story);
		recList.setHasFixedSize(true);

		LinearLayoutManager llm = new PreCachingLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recList.setLayoutManager(llm);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Creating a new loader on every view creation rereads the index, or writes an empty one
		// if the file does not exist yet.
		storyLoader = new StoryLoader(getContext(), "story.data");

		if (storyLoader.storyHolders.isEmpty()) {
			recList.setVisibility(View.GONE);
			view.findViewById(R.id.storyEmpty).setVisibility(View.VISIBLE);
		} else {
			recList.setVisibility(View.VISIBLE);
			view.findViewById(R.id.storyEmpty).setVisibility(View.GONE);
		}

		// The screen width in pixels from dm is handed to the adapter.
		storyAdapter = new StoryAdapter(getContext(), storyLoader.storyHolders, dm.widthPixels);
		recList.setAdapter(storyAdapter);
		return view;
	}

	public class PreCachingLayoutManager extends LinearLayoutManager {
		private static final int DEFAULT_EXTRA_LAYOUT_SPACE = 600;

		public PreCachingLayoutManager(Context context) {
			super(context);
		}

		@Override
		protected int getExtraLayoutSpace(RecyclerView.State state) {
			return DEFAULT_EXTRA_LAYOUT_SPACE;
		}
	}
}
