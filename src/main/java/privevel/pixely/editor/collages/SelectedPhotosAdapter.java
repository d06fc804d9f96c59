/*
 * Backs a RecyclerView strip of the photos picked for a collage, followed by an add tile. The list
 * starts with one placeholder entry, and add() inserts each new path at index 0, so the
 * placeholder stays last. onBindViewHolder gives real photos a square thumbnail, a remove button
 * and drag-on-long-press, and gives the placeholder a tinted add icon that opens SelectPhoto for a
 * result.
 */
package privevel.pixely.editor.collages;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import privevel.pixely.R;
import privevel.pixely.photo.PhotoEditor;
import privevel.pixely.selectPhoto.SelectPhoto;
import privevel.pixely.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class SelectedPhotosAdapter extends RecyclerView.Adapter<SelectedPhotosAdapter.SelectedPhotoHolder> {

    /**
     * Holds entries in display order; the entry with photo false and a null path is the add tile.
     */
    final ArrayList<SelectedPhoto> selectedPhotos = new ArrayList<>();
    private final Context context;

    public SelectedPhotosAdapter(Context context) {
        selectedPhotos.add(new SelectedPhoto(null, false));
        this.context = context;
    }

    @Override
    public SelectedPhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_photo, parent, false);
        return new SelectedPhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectedPhotoHolder holder, int position) {
        // Holders are recycled, so any state left by an earlier bind (an image hidden after a
        // failed decode, old listeners) is reset here and in each branch.
        holder.imageView.setVisibility(View.VISIBLE);
        if (selectedPhotos.get(position).photo) {
            holder.cancel.setVisibility(View.VISIBLE);
            // Replaces the add tile's click listener, which a recycled holder may still carry.
            holder.imageView.setOnClickListener(holder);
            System.gc();
            try {
                // Decodes the file sampled toward Utils.getScaledHeight(250), crops it square,
                // then scales it to exactly that size on both sides; any failure hides the image
                // instead of ending the bind.
                holder.imageView.setImageBitmap(Bitmap.createScaledBitmap(PhotoEditor.cropSquare(PhotoEditor.decodeSampledBitmapFromResource(
                        new File(selectedPhotos.get(position).path),
                        Utils.getScaledHeight(250), Utils.getScaledHeight(250))),
                        Utils.getScaledHeight(250), Utils.getScaledHeight(250),
                        true));
            } catch (Exception e) {
                holder.imageView.setVisibility(View.INVISIBLE);
            }
            holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read when the press happens, not at bind time, so it stays
                    // correct after inserts shift items; it travels as plain text in a ClipData
                    // labelled position.
                    ClipData.Item item = new ClipData.Item(holder.getAdapterPosition() + "");
                    ClipData dragData = new ClipData("position", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(holder.imageView);
                    holder.imageView.startDrag(dragData, shadowBuilder, null, 0);

                    return true;
                }
            });

        } else {
            holder.cancel.setVisibility(View.GONE);
            // Removes a photo's drag listener that a recycled holder may still carry, so the add
            // tile cannot be dragged.
            holder.imageView.setOnLongClickListener(null);
            Drawable drawable = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.add), Utils.getScaledHeight(250), Utils.getScaledHeight(250), true));
            // MULTIPLY tints the add icon with colorAccent.
            drawable.setColorFilter(new PorterDuffColorFilter(Utils.getColor(context, R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
            holder.imageView.setImageDrawable(drawable);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result comes back to the hosting Activity under request code
                    // Collage.SELECT_PHOTO; context must be an Activity, or the cast throws.
                    Intent intent = new Intent(context, SelectPhoto.class);
                    ((Activity) context).startActivityForResult(intent, Collage.SELECT_PHOTO);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return selectedPhotos.size();
    }

    public class SelectedPhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imageView;
        final ImageView cancel;


        public SelectedPhotoHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.bitmap);
            cancel = itemView.findViewById(R.id.removePhoto);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read twice; both reads happen before the list is re-laid
                    // out, so they return the same index. A second tap while the item is going
                    // reads NO_POSITION.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    selectedPhotos.remove(getAdapterPosition());
                    notifyItemRemoved(getAdapterPosition());
                }
            });
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * path is null for the add tile, and photo selects which onBindViewHolder branch runs.
     */
    public class SelectedPhoto {
        final String path;
        final boolean photo;

        public SelectedPhoto(String path, boolean photo) {
            this.path = path;
            this.photo = photo;
        }
    }

    /**
     * Inserting at index 0 keeps the add tile at the end, and notifyItemInserted(0) lets the list
     * animate just the new item.
     */
    public void add(String path) {
        selectedPhotos.add(0, new SelectedPhoto(path, true));
        notifyItemInserted(0);
    }
}
