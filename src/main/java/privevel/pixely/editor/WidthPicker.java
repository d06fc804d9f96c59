/*
 * An image button that shows the current brush width as a white circle. A tap attaches a
 * horizontal width list inside rootView, above the view with id com. Picking from that list
 * removes it, stores the width, copies it into drawPhoto's radius and paint stroke width, and
 * redraws the button. rootView and drawPhoto are public fields that must be set before the first
 * tap. The list must be built by a tap before pick runs, and it is kept and reused on later taps.
 */
package privevel.pixely.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import privevel.pixely.R;
import privevel.pixely.utils.Utils;

public class WidthPicker extends ImageView implements View.OnClickListener {

    private final Context context;
    Bitmap bitmap;
    public DrawPhoto drawPhoto;
    public View rootView;
    private RecyclerView recyclerView;
    private Rect bounds;
    private int width;
    /**
     * The widths offered, shared by every picker; the starting width is the middle entry, 15.
     */
    private static final int[] widths = {5, 10, 15, 20, 25};

    public WidthPicker(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public WidthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    private void initialize() {
        setOnClickListener(this);
        // Must be set before draw, which reads width for the circle's radius.
        width = widths[2];
        draw();
    }

    private void draw() {
        Paint paintBorder = new Paint();
        paintBorder.setStrokeWidth(10);
        paintBorder.setAntiAlias(true);
        paintBorder.setColor(Color.WHITE);
        paintBorder.setStyle(Paint.Style.FILL_AND_STROKE);
        int bitmapWidth = Utils.getScaledHeight(200);
        int bitmapHeight = Utils.getScaledHeight(200);

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The radius follows the same formula as WidthAdapter.setWidth so the button matches the
        // list previews.
        canvas.drawCircle(bitmapWidth / 2, bitmapHeight / 2, width * bitmapWidth / 80, paintBorder);
        canvas.save();

        setImageBitmap(bitmap);
        invalidate();
    }

    public void onDraw (Canvas canvas) {
        super.onDraw(canvas);
    }

    protected boolean setFrame (int l, int t, int r, int b) {
        super.setFrame(l, t, r, b);
        bounds = new Rect(l, t, r, b);
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap imageBitmap) {
        super.setImageBitmap(imageBitmap);
        invalidate();
    }

    @Override
    public void onClick(View v) {
        // Runs before any scaled height is computed on this path.
        Utils.loadSize(context);

        // The list and its adapter are built only on the first tap and kept in recyclerView, so
        // later taps reuse the same view and id.
        if (recyclerView == null) {
            recyclerView = new RecyclerView(context);
            // View.generateViewId exists only from API 17, so older devices fall back to a fixed
            // resource id. Either way the id lets the findViewById checks tell whether the list is
            // attached.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) recyclerView.setId(R.id.id2);
            else recyclerView.setId(generateViewId());
            recyclerView.setBackgroundColor(Utils.getColor(context, R.color.colorAccent));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getScaledHeight(200));
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);

            WidthAdapter widthAdapter = new WidthAdapter(context, this, widths);
            recyclerView.setAdapter(widthAdapter);

            // The root must be a RelativeLayout for this rule and for the casts below.
            params.addRule(RelativeLayout.ABOVE, R.id.com);
            recyclerView.setLayoutParams(params);
        }

        // Adding only when the list is absent stops repeated taps from adding the same view twice.
        // A view can have only one parent, so a second addView would throw.
        if (rootView.findViewById(recyclerView.getId()) == null)
            ((RelativeLayout) rootView).addView(recyclerView);
    }

    /**
     * Called by WidthAdapter on a row tap. It reads recyclerView, so onClick must have run first.
     */
    public void pick(int width) {
        if (rootView.findViewById(recyclerView.getId()) != null)
            ((RelativeLayout) rootView).removeView(recyclerView);
        this.width = width;
        // The preview radius and the paint's stroke width on drawPhoto both take the same width
        // value.
        drawPhoto.radius = width;
        drawPhoto.paint.setStrokeWidth(width);
        draw();
    }
}
