/*
 * Feeds a RecyclerView with one item per entry of a given color array, each shown as a colored
 * disc inside a white ring drawn into a new bitmap at bind time. Tapping an item passes that
 * item's color to the owning ColorPicker's pick method.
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

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

    private final Context context;
    private final ColorPicker colorPicker;
    private final int colors[];

    public ColorAdapter(Context context, ColorPicker colorPicker, int[] colors) {
        this.colorPicker = colorPicker;
        this.context = context;
        this.colors = colors;
    }

    /**
     * Draws on a square bitmap of getScaledHeight(200) pixels a side: a white disc of radius
     * width/3, then the color disc 20 pixels smaller on top, leaving a white ring.
     */
    private void setColor(ImageView imageView, int color) {
        final Paint paint = new Paint();
        paint.setStrokeWidth(10);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        final Paint paintBorder = new Paint();
        paintBorder.setStrokeWidth(10);
        paintBorder.setAntiAlias(true);
        paintBorder.setColor(Color.WHITE);
        paintBorder.setStyle(Paint.Style.FILL_AND_STROKE);

        int width = Utils.getScaledHeight(200);
        int height = Utils.getScaledHeight(200);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(width / 2, height / 2, (width / 3), paintBorder);
        canvas.drawCircle(width / 2, height / 2, (width / 3) - 20, paint);
        canvas.save();
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.color_preview, parent, false);
        return new ColorHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        // The holder stores the color at bind time because holders are reused for other positions,
        // so the click must read the current value, not the one at creation.
        holder.color = colors[position];
        setColor(holder.imageView, colors[position]);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imageView;
        /**
         * Set by onBindViewHolder and read by onClick.
         */
        int color;

        public ColorHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.bitmap);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Hands the tapped color back to the picker, which also hides the list.
            colorPicker.pick(color);
        }
    }
}
