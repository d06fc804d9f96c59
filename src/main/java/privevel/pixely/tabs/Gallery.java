/*
 * Shows the device's images in a grid. onCreateView picks 4 columns in landscape or 3 in portrait
 * and derives the photo width from that. It then loads the images right away if read-storage
 * permission is granted, or requests it and loads from onRequestPermissionsResult. loadImageList
 * resets and reloads the shared ImageDirectory lists, binds a PhotoAdapter to them and registers a
 * listener that refreshes the adapter when ImageDirectory reports a change.
 */
package privevel.pixely.tabs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import privevel.pixely.ImageDirectory;
import privevel.pixely.R;
import privevel.pixely.photo.PhotoAdapter;
import privevel.pixely.utils.OnDataChangedListener;
import privevel.pixely.utils.Utils;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class Gallery extends Fragment {
	/**
	 * Static and recomputed on every onCreateView, so it follows the current orientation's column
	 * count.
	 */
	public static int PHOTO_SIZE;
	private static int SPAN_SIZE;
	/**
	 * Request code that onRequestPermissionsResult matches to know the result belongs to this
	 * storage request.
	 */
	private static final int PERMISSION_REQUEST = 5;
	private View view;

	public Gallery() {
	}

	public static Gallery newInstance() {
		Gallery fragment = new Gallery();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SPAN_SIZE = Utils.landscape(getContext()) ? 4 : 3;
		PHOTO_SIZE = Utils.getPhotoWidth(getContext(), SPAN_SIZE);

		view = inflater.inflate(R.layout.fragment_gallery, container, false);
		// Only constructed here; the instance is not kept.
		new ImageDirectory(getContext());

		if (ContextCompat.checkSelfPermission(getContext(),
				READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{READ_EXTERNAL_STORAGE},
					PERMISSION_REQUEST);
		} else {
			loadImageList();
		}
		return view;
	}

	private void loadImageList() {
		// All three shared lists are cleared before load so a repeated call does not stack
		// duplicate images.
		ImageDirectory.imageList.clear();
		ImageDirectory.addList.clear();
		ImageDirectory.removeList.clear();
		ImageDirectory.load();

		RecyclerView recList =
				view.findViewById(R.id.galleryContent);
		recList.setHasFixedSize(true);
		GridLayoutManager llm =
				new PreCachingLayoutManager(getActivity(), SPAN_SIZE);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recList.setLayoutManager(llm);

		TextView emptyView = view.findViewById(R.id.empty);
		if (ImageDirectory.imageList.isEmpty()) {
			recList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			recList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

		photoAdapter = new PhotoAdapter(getContext(), ImageDirectory.imageList, view);
		recList.setAdapter(photoAdapter);
		ImageDirectory.addOnDataListener(new OnDataChangedListener() {
			@Override
			public void onChange() {
				// Refers to the photoAdapter field, so it refreshes whichever adapter was assigned
				// most recently.
				photoAdapter.notifyDataSetChanged();
			}
		});
	}

	public PhotoAdapter photoAdapter;

	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		switch (requestCode) {
		case PERMISSION_REQUEST:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loadImageList();
			}
		}
	}

	public class PreCachingLayoutManager extends GridLayoutManager {
		private static final int DEFAULT_EXTRA_LAYOUT_SPACE = 600;

		public PreCachingLayoutManager(Context context, int spanCount) {
			super(context, spanCount);
		}

		/**
		 * Asks RecyclerView to lay out 600 extra pixels beyond the visible area, so rows just off
		 * screen are bound before the user scrolls to them.
		 */
		@Override
		protected int getExtraLayoutSpace(RecyclerView.State state) {
			return DEFAULT_EXTRA_LAYOUT_SPACE;
		}
	}
}
