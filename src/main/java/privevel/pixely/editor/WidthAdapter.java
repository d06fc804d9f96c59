/*
 * Builds a horizontal list of brush-width previews. Each row shows a white filled circle, drawn
 * into a new bitmap, whose radius grows with that row's width value. A row's holder keeps its
 * width, and a tap on its image passes that value to the WidthPicker given at construction, which
 * applies it.
 */
package privevel.pixely.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import privevel.pixely.R;
import privevel.pixely.utils.Utils;

public class WidthAdapter extends RecyclerView.Adapter<WidthAdapter.WidthHolder> {

    private final WidthPicker widthPicker;
    private final Context context;
    /**
     * One width per row, in display order; the array's length is the row count.
     */
    private final int[] widths;

    public WidthAdapter(Context context, WidthPicker widthPicker, int[] widths) {
        this.widthPicker = widthPicker;
        this.context = context;
        this.widths = widths;
    }

    /**
     * Draws a new square bitmap on every bind, with a circle of radius wid * side / 80 at its
     * centre. For a 200-pixel side, width 20 gives radius 50, a circle half as wide as the bitmap,
     * and width 40 would fill it.
     */
    private void setWidth(ImageView imageView, int wid) {
        Paint paintBorder = new Paint();
        paintBorder.setStrokeWidth(10);
        paintBorder.setAntiAlias(true);
        paintBorder.setColor(Color.WHITE);
        paintBorder.setStyle(Paint.Style.FILL_AND_STROKE);
        int width = Utils.getScaledHeight(200);
        int height = Utils.getScaledHeight(200);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The multiplication runs before the division, so small widths are not cut to zero by
        // integer division: 5 * 200 / 80 gives 12.
        canvas.drawCircle(width / 2, height / 2, wid * width / 80, paintBorder);
        canvas.save();
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Listens on the image, not the whole row, so only taps on the circle pick a width.
     */
    public class WidthHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imageView;
        /**
         * Set on each bind, so a recycled holder always reports the width of its current row.
         */
        int width;

        public WidthHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.bitmap);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            widthPicker.pick(width);
        }
    }

    @Override
    public WidthHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_preview, parent, false);
        return new WidthHolder(itemView);
    }

    @Override
    public void onBindViewHolder(WidthHolder holder, int position) {
        holder.width = widths[position];
        // The holder's image is redrawn on every bind, so a reused holder never shows the previous
        // row's circle.
        setWidth(holder.imageView, widths[position]);
    }

    @Override
    public int getItemCount() {
        return widths.length;
    }
}
