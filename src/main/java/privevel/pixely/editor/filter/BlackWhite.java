/*
 * Produces a grayscale copy of a bitmap by drawing it through a zero-saturation color matrix onto
 * a new ARGB_8888 bitmap of the same size, leaving the source bitmap unchanged.
 */
package privevel.pixely.editor.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class BlackWhite  implements  Filter
{
    @Override
    public Bitmap apply(Bitmap sourceBitmap)
    {
        int height = sourceBitmap.getHeight();
        int width = sourceBitmap.getWidth();
        Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(ret);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 makes red, green and blue the same weighted sum of the three inputs, while
        // alpha passes through.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(sourceBitmap, 0, 0, paint);
        return ret;
    }

    @Override
    public Bitmap apply(Bitmap sourceBitmap,float v) {
        return null;
    }

}
