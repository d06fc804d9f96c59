/*
 * Feeds the layout-thumbnail strip from two parallel lists that add fills together: a drawable id
 * and its CollageInfo share the same index. Each bind decodes the drawable, crops it square and
 * scales it to 150 by 150. Tapping a thumbnail makes its layout the activity's current one and
 * rebuilds the collage area.
 */
package privevel.pixely.editor.collages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import privevel.pixely.R;
import privevel.pixely.photo.PhotoEditor;

import java.util.ArrayList;

public class CollageAdapter extends RecyclerView.Adapter<CollageAdapter.CollageHolder> {

    private final ArrayList<Integer> collageLayouts;
    /**
     * Package-visible so Collage can take the first layout at start.
     */
    final ArrayList<CollageInfo> collageInfo;
    private final Context context;
    private final Collage collage;

    public CollageAdapter(Collage collage, Context context) {
        this.collage = collage;
        collageLayouts = new ArrayList<>();
        collageInfo = new ArrayList<>();
        this.context = context;
    }

    public class CollageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        public CollageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.bitmap);
        }
    }

    @Override
    public CollageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.collage_layout, parent, false);
        return new CollageHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CollageHolder holder, int position) {
        // The drawable is decoded, cropped and scaled again on every bind; nothing is cached.
        holder.imageView.setImageBitmap(Bitmap.createScaledBitmap(PhotoEditor.cropSquare(BitmapFactory.decodeResource(context.getResources(), collageLayouts.get(position))), 150, 150, true));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not bind time, so a reused holder selects the
                // layout of its current row.
                collage.collage = collageInfo.get(holder.getAdapterPosition());
                collage.init();
            }
        });
    }

    @Override
    public int getItemCount() {
        return collageLayouts.size();
    }

    public void add(int thumbnail, CollageInfo layout) {
        collageLayouts.add(thumbnail);
        collageInfo.add(layout);
        // Items are only appended, so the new row is always at the last index.
        notifyItemInserted(collageLayouts.size() - 1);
    }
}
