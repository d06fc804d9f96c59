/*
 * Feeds the horizontal filter list: each row shows one entry from Filters applied to a small
 * thumbnail of the image, except position 0, which shows a back drawable with no label. The
 * thumbnail arrives asynchronously through update and is kept unmodified in copyBitmap, and each
 * bind filters a fresh copy of it. Tapping a row applies that filter to a copy of the full photo,
 * swaps the list for the confirmation panel, and leaves apply or cancel in EditorViewer to commit
 * or revert it.
 */
package privevel.pixely.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import privevel.pixely.R;
import privevel.pixely.editor.filter.Filter;
import privevel.pixely.editor.filter.Filters;
import privevel.pixely.editor.filter.Original;
import privevel.pixely.photo.PhotoEditor;
import privevel.pixely.utils.Utils;

import java.io.File;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    private final EditorViewer editorViewer;
    private final Context context;
    /**
     * bitmap is the working copy a bind hands to a filter, and copyBitmap is the unfiltered
     * thumbnail; both start as the placeholder passed in from EditorViewer.
     */
    private Bitmap bitmap;
    private Bitmap copyBitmap;

    public FilterAdapter(Bitmap preview, EditorViewer editorViewer) {
        this.editorViewer = editorViewer;
        this.context = editorViewer;
        this.bitmap = preview;
        this.copyBitmap = preview;
    }

    public void update(File file) {
        // Requests a square thumbnail of Utils.getScaledHeight(200) per side; when it arrives,
        // every row is rebound against the new image.
        PhotoEditor.loadImageThumbnailBitmap(context, file, Utils.getScaledHeight(200), Utils.getScaledHeight(200), new OnFinishLoadingRun() {
            @Override
            public void OnFinishLoadingDo(Bitmap bmp) {
                bitmap = bmp;
                copyBitmap = bitmap.copy(bitmap.getConfig(), true);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public FilterAdapter.FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_preview, parent, false);
        FilterHolder holder = new FilterHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(FilterHolder viewHolder, int position) {
        Filter filter = Filters.getFilter(position);
        Bitmap bit;
        // A new copy for each bind, so a filter that changes its input never sees the output of a
        // previous row.
        bitmap = copyBitmap.copy(copyBitmap.getConfig(), true);
        // Position 0 is the back row: a scaled back drawable with its name label hidden.
        if (filter instanceof Original) {
            bit = BitmapFactory.decodeResource(editorViewer.getResources(), R.drawable.back);
            bit = Bitmap.createScaledBitmap(bit, Utils.getScaledHeight(200), Utils.getScaledHeight(200), true);
            viewHolder.filterNameWrapper.setVisibility(View.GONE);
        } else {
            bit = filter.apply(bitmap);
            viewHolder.filterNameWrapper.setVisibility(View.VISIBLE);
            viewHolder.filterName.setText(Filters.getFilterName(position));
        }
        viewHolder.imageView.setImageBitmap(bit);
    }

    @Override
    public int getItemCount() {
        return Filters.getLength();
    }

    public class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imageView;
        final FrameLayout filterNameWrapper;
        final TextView filterName;

        public FilterHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.bitmap);
            this.filterNameWrapper = (FrameLayout) itemView.findViewById(R.id.filterNameWrapper);
            this.filterName = (TextView) itemView.findViewById(R.id.filterName);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Row 0 leaves filter mode. Any other row saves the current photo bitmap into
            // photo.copyBitmap, which cancel restores, and shows the filter applied to that copy.
            if (getAdapterPosition() == 0) editorViewer.changeMode(EditorViewer.MENU_MODE);
            else if (Filters.getFilter(getAdapterPosition()) != null) {
                System.gc();
                editorViewer.photo.copyBitmap = editorViewer.photo.bitmap.copy(editorViewer.photo.bitmap.getConfig(), true);
                editorViewer.photo.setImageBitmap(Filters.getFilter(getAdapterPosition()).apply(editorViewer.photo.copyBitmap));
                editorViewer.hide(editorViewer.chooseMenu);
                editorViewer.show(editorViewer.confirmation);
            }
        }
    }
}
