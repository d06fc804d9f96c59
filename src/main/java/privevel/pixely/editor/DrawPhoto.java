/*
 * Lets the user draw on the bitmap shown in this ImageView by touch, either as round-capped lines
 * or as a spray of random dots. setImageBitmap wraps the given bitmap in a Canvas so strokes
 * change that bitmap itself, which must therefore be mutable; ColorPicker sets the color on both
 * paints. Touches are ignored until a bitmap has been set, and each touch coordinate is scaled
 * from view size to bitmap size before drawing.
 */
package privevel.pixely.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Random;

public class DrawPhoto extends ImageView implements View.OnTouchListener {
    /**
     * Number of dots drawn per touch event in spray mode.
     */
    private static final int sprayNum = 15;
    Bitmap bitmap;
    Paint sprayPaint;
    Paint paint;
    /**
     * Line width in pixels for paint, and also sets the spread of the spray.
     */
    float radius;
    boolean spray;
    /**
     * Set by setFrame; its width and height are the divisors that map view coordinates to bitmap
     * coordinates.
     */
    private Rect bounds;
    private Canvas canvas;
    private int lastX;
    private int lastY;
    private Random random;

    public DrawPhoto(Context context) {
        super(context);
        initialize();
    }

    public DrawPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        random = new Random();
        setOnTouchListener(this);

        this.radius = 20;
        spray = false;
        paint = new Paint();
        paint.setStrokeWidth(radius);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.ROUND);

        sprayPaint = new Paint();
        sprayPaint.setStrokeWidth(10);
        sprayPaint.setAntiAlias(true);
        sprayPaint.setColor(Color.BLACK);
        sprayPaint.setStyle(Paint.Style.STROKE);
        sprayPaint.setStrokeJoin(Paint.Join.MITER);
        sprayPaint.setStrokeCap(Paint.Cap.ROUND);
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

    /**
     * Each call rebuilds the canvas on the new bitmap, so later strokes go to whichever bitmap was
     * set last.
     */
    @Override
    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        canvas = new Canvas(bitmap);
        invalidate();
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Nothing to draw on while the photo is still loading.
        if (canvas == null) return true;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                // Starting the previous point one pixel up and left gives the first segment a
                // nonzero length, so a tap leaves a round-capped dot; there is no break, so
                // control falls into the move case.
                lastX = x - 1;
                lastY = y - 1;
            case MotionEvent.ACTION_MOVE:
                // view coordinates are scaled to bitmap coordinates
                if (!spray) {
                    // Integer scaling: with a 1000-pixel-wide bitmap in a 500-pixel-wide view, a
                    // touch at x 100 draws at x 200.
                    canvas.drawLine(bitmap.getWidth() * x / bounds.width(), bitmap.getHeight() * y / bounds.height(), lastX * bitmap.getWidth() / bounds.width(), lastY * bitmap.getHeight() / bounds.height(), paint);
                } else {
                    for (int n = 0; n < sprayNum; n++) {
                        int radius = (int) this.radius;
                        // With radius 20 each offset is -30 plus a value from 0 to 59, so dots
                        // land from 30 pixels left to 29 pixels right of the touch, in view units
                        // before scaling.
                        int nX = x - radius * 3 / 2 + random.nextInt(radius * 3);
                        int nY = y - radius * 3 / 2 + random.nextInt(radius * 3);
                        canvas.drawPoint(bitmap.getWidth() * nX / bounds.width(), bitmap.getHeight() * nY / bounds.height(), sprayPaint);
                    }
                }
                canvas.save();
                // Re-setting the same bitmap refreshes the ImageView's display with the new
                // strokes.
                setImageBitmap(bitmap);
                invalidate();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }
        return true;
    }
}
