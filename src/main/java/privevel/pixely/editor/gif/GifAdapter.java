/*
 * Backs the GIF screen's horizontal list of chosen photos plus a trailing add tile. The list
 * starts with that tile, add inserts photos at index 0, and the remove button shows only on
 * photos, so the tile stays last. Photo items show a square thumbnail decoded on each bind and
 * start a drag on long press. The tile opens SelectPhoto, whose result GIFCreator feeds back
 * through add. GIFCreator reads selectedPhotos directly when building the GIF.
 */
package privevel.pixely.editor.gif;

import android.app.Activity;
import android.content.ClipData;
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

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.SelectedPhotoHolder> {
    /**
     * Package-visible so GIFCreator can read it. The entry with photo false and a null path is the
     * add tile.
     */
    final ArrayList<SelectedPhoto> selectedPhotos=new ArrayList<>();
    private final Context context;



    public GifAdapter(Context context) {
        // Last item is the "add photo" placeholder
        selectedPhotos.add(new SelectedPhoto(null,false));
        this.context=context;
    }

    @Override
    public SelectedPhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.selected_photo, parent, false);
        return new SelectedPhotoHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SelectedPhotoHolder holder, int position) {
        // Reset first because a recycled holder may still be invisible from an earlier failed
        // decode.
        holder.imageView.setVisibility(View.VISIBLE);
        // Visibility and click listeners are set in both branches because a view can be recycled
        // between photo items and the add tile.
        if(selectedPhotos.get(position).photo){
            holder.cancel.setVisibility(View.VISIBLE);
            holder.imageView.setOnClickListener(holder);
            System.gc();
            try {

                // The file is decoded, cropped square and scaled to Utils.getScaledHeight(250) on
                // each side every time the item binds. Any failure hides the image instead of
                // crashing the list.
                holder.imageView.setImageBitmap(Bitmap.createScaledBitmap(PhotoEditor.cropSquare(PhotoEditor.decodeSampledBitmapFromResource(new File(selectedPhotos.get(position).path), Utils.getScaledHeight(250), Utils.getScaledHeight(250))),
                                                    Utils.getScaledHeight(250),
                                                    Utils.getScaledHeight(250),true));
            } catch (Exception e) {
                holder.imageView.setVisibility(View.INVISIBLE);
            }

            holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                        // The drag payload is the item's current adapter position as plain text.
                        ClipData data = ClipData.newPlainText("position",holder.getAdapterPosition()+"");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                                holder.imageView);
                        holder.imageView.startDrag(data, shadowBuilder,null,0);

                    return true;
                }
            });
        }else {
            holder.cancel.setVisibility(View.GONE);
            // The add icon is scaled to thumbnail size and multiplied by the accent color.
            Drawable drawable=new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.add),Utils.getScaledHeight(250),Utils.getScaledHeight(250),true));
            drawable.setColorFilter(new PorterDuffColorFilter(Utils.getColor(context,R.color.colorAccent),PorterDuff.Mode.MULTIPLY));
            holder.imageView.setImageDrawable(drawable);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // context must be an Activity for this cast.
                    Intent intent=new Intent(context,SelectPhoto.class);
                    ((Activity)context).startActivityForResult(intent,GIFCreator.SELECT_PHOTO);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Counts the add tile too, so an empty selection still shows one item.
        return selectedPhotos.size();
    }

    public void add(String path){
        // Index 0 puts the newest photo first, ahead of older ones and the tile.
        // notifyItemInserted(0) animates just that item instead of refreshing the whole list.
        selectedPhotos.add(0,new SelectedPhoto(path,true));
        notifyItemInserted(0);
    }

    public class SelectedPhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        final ImageView imageView;
        final ImageView cancel;

        public SelectedPhotoHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.bitmap);
            cancel = (ImageView)itemView.findViewById(R.id.removePhoto);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel button is only visible on photo items, so the placeholder cannot
                    // be removed this way. Both reads come before the list is re-laid out, so they
                    // give the same index; a second tap while the item is going reads NO_POSITION.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    selectedPhotos.remove(getAdapterPosition());
                    notifyItemRemoved(getAdapterPosition());
                }
            });
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {

        }
    }


    public class SelectedPhoto{


        /**
         * Null for the add tile; otherwise a file path returned by the picker.
         */
        final String path;
        final boolean photo;

        public SelectedPhoto(String path, boolean photo) {
            this.path = path;
            this.photo = photo;
        }




    }
}
