/*
 * Shows the current drawing color as a colored disc with a white border and, when tapped, opens a
 * horizontal list of eight colors inside rootView. Choosing a color closes the list, sets it on
 * both paints of drawPhoto and redraws the disc. Callers must set rootView, which must be a
 * RelativeLayout holding a view with id com, and drawPhoto before the first tap.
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

public class ColorPicker extends ImageView implements View.OnClickListener {

    private static final int colors[] = new int[]{
            0xFF000000,
            0xFFFFFFFF,
            0xFFFF0000,
            0xFF00FFFF,
            0xFF0000FF,
            0xFF00FF00,
            0xFFFFFF00,
            0xFFFF00FF
    };
    /**
     * Its sprayPaint and paint get the picked color in pick, so it must be set before a color is
     * chosen.
     */
    public DrawPhoto drawPhoto;
    public View rootView;
    private Rect bounds;
    private Paint paint;
    private Paint paintBorder;
    private Canvas canvas;
    private Bitmap bitmap;
    private int color;
    private final Context context;
    private float radius;
    private RecyclerView recyclerView;
    public ColorPicker(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    /**
     * The initial color is black, matching the starting color of DrawPhoto's paints.
     */
    private void initialize() {
        setOnClickListener(this);
        this.color = Color.BLACK;
        draw();
    }

    /**
     * Builds a new 500x500 bitmap each time; the 20-pixel stroke on the fill style adds 10 pixels
     * outward, so the white disc reaches radius 160 and the color disc 130, leaving a white ring
     * 30 pixels wide.
     */
    private void draw() {
        this.radius = 20;
        paint = new Paint();
        paint.setStrokeWidth(radius);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        paintBorder = new Paint();
        paintBorder.setStrokeWidth(radius);
        paintBorder.setAntiAlias(true);
        paintBorder.setColor(Color.WHITE);
        paintBorder.setStyle(Paint.Style.FILL_AND_STROKE);

        bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        canvas.drawCircle(250, 250, 150, paintBorder);
        canvas.drawCircle(250, 250, 120, paint);
        canvas.save();
        setImageBitmap(bitmap);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        super.setFrame(l, t, r, b);
        bounds = new Rect(l, t, r, b);
        return true;
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
        invalidate();
    }

    /**
     * Builds the color list only on the first tap and reuses it after that.
     */
    @Override
    public void onClick(View v) {
        Utils.loadSize(context);

        if (recyclerView == null) {
            recyclerView = new RecyclerView(context);
            // View.generateViewId exists only from Jelly Bean MR1 on, so older devices get a fixed
            // resource id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                recyclerView.setId(R.id.id1);
            } else {
                recyclerView.setId(generateViewId());
            }
            recyclerView.setBackgroundColor(Utils.getColor(context, R.color.colorAccent));
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getScaledHeight(200));
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            final ColorAdapter colorAdapter = new ColorAdapter(context, this, colors);
            recyclerView.setAdapter(colorAdapter);

            // Places the list directly above the sibling with id com in the RelativeLayout.
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.com);
            recyclerView.setLayoutParams(layoutParams);
        }
        // The lookup keeps the list from being added to rootView twice when the picker is tapped
        // again while it is showing.
        if (rootView.findViewById(recyclerView.getId()) == null) {
            ((RelativeLayout) rootView).addView(recyclerView);
        }
    }

    /**
     * Only ColorAdapter calls this, after onClick has created recyclerView, so recyclerView is
     * never null here.
     */
    public void pick(final int color) {
        if (rootView.findViewById(recyclerView.getId()) != null) {
            ((RelativeLayout) rootView).removeView(recyclerView);
        }
        this.color = color;
        drawPhoto.sprayPaint.setColor(color);
        drawPhoto.paint.setColor(color);
        draw();
    }
}
