/*
 * Feeds the sticker list from Stickers, whose static mode decides what the rows are: at mode 0 one
 * preview per category, otherwise the stickers of that category. Position 0 is always the back
 * item; at mode 0 it returns to the editor menu, and inside a category it goes back to mode 0.
 * Picking a sticker opens the photo's selector with its buttons and the chosen image for
 * placement.
 */
package privevel.pixely.editor;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import privevel.pixely.R;
import privevel.pixely.utils.Utils;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
    private final EditorViewer editorViewer;
    private final Stickers stickers;

    public StickerAdapter(EditorViewer editorViewer) {
        super();
        stickers = new Stickers(editorViewer.getBaseContext());
        this.editorViewer = editorViewer;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_preview, parent, false);
        StickerHolder holder = new StickerHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(StickerHolder viewHolder, int position) {
        // Each bind decodes the sticker again and scales it to a Utils-scaled 200 by 200 square.
        viewHolder.imageView.setImageBitmap(Bitmap.createScaledBitmap(stickers.getSticker(position), Utils.getScaledWidth(200), Utils.getScaledHeight(200), true));
    }

    @Override
    public int getItemCount() {
        return Stickers.getCurrentLength();
    }

    public class StickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imageView;

        public StickerHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.bitmap);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (Stickers.mode == 0) {
                if (getAdapterPosition() == 0) editorViewer.changeMode(EditorViewer.MENU_MODE);
                else {
                    // A category's position becomes the mode number (1 smiles, 2 xmas, in the
                    // order of Stickers' preview array), and rebinding lists that category.
                    Stickers.mode = getAdapterPosition();
                    notifyDataSetChanged();
                }
            } else {
                if (getAdapterPosition() == 0) {
                    Stickers.mode = 0;
                    notifyDataSetChanged();
                } else {
                    editorViewer.photo.showSelection();
                    editorViewer.photo.selector.createButtons();
                    // Places the sticker as the selector's image; applyRotation in EditorViewer
                    // later merges it into the photo.
                    editorViewer.photo.selector.setImage(stickers.getSticker(getAdapterPosition()));
                }
            }
        }
    }
}
