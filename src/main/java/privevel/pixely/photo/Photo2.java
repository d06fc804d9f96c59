package privevel.pixely.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A collage cell: shows its photo scaled to cover the cell from the top-left corner, and lets a
 * drag pan it so long as the photo still covers the cell. The pan is in the cell's pixels.
 */
@SuppressLint("AppCompatCustomView")
public class Photo2 extends ImageView {
    private float translateX;
    private float translateY;
    private float lastX;
    private float lastY;

    public Photo2(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        translateX = 0;
        translateY = 0;
        super.setImageBitmap(bitmap);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private float scale() {
        Drawable drawable = getDrawable();
        return Math.max((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
    }

    public void proceedTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                Drawable drawable = getDrawable();
                if (drawable == null) break;
                // The pan stays between 0 and the overhang of the photo past the cell.
                translateX = clamp(translateX + event.getX() - lastX, getWidth() - drawable.getIntrinsicWidth() * scale());
                translateY = clamp(translateY + event.getY() - lastY, getHeight() - drawable.getIntrinsicHeight() * scale());
                lastX = event.getX();
                lastY = event.getY();
                updateMatrix();
                break;
        }
    }

    private static float clamp(float value, float min) {
        return Math.max(Math.min(min, 0), Math.min(0, value));
    }

    private void updateMatrix() {
        if (getDrawable() == null) return;
        Matrix matrix = new Matrix();
        matrix.setScale(scale(), scale());
        matrix.postTranslate(translateX, translateY);
        setImageMatrix(matrix);
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }
}
