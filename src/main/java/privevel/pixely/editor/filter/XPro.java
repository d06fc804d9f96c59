/*
 * Hands the bitmap to PhotoProcessing.filterPhoto with filter number 4; the float variant returns
 * null.
 */
package privevel.pixely.editor.filter;

import android.graphics.Bitmap;

import privevel.pixely.PhotoProcessing;

public class XPro implements Filter
{
    @Override
    public Bitmap apply(Bitmap sourceBitmap) {
        return  PhotoProcessing.filterPhoto(sourceBitmap,4);
    }

    @Override
    public Bitmap apply(Bitmap sourceBitmap,float v) {
        return  null;
    }
}
