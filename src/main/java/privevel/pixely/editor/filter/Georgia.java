/*
 * Hands the bitmap to PhotoProcessing.filterPhoto with filter number 9; the float variant returns
 * null.
 */
package privevel.pixely.editor.filter;

import android.graphics.Bitmap;

import privevel.pixely.PhotoProcessing;

public class Georgia implements Filter {
    @Override
    public Bitmap apply(Bitmap sourceBitmap) {
        return  PhotoProcessing.filterPhoto(sourceBitmap,9);
    }
    @Override
    public Bitmap apply(Bitmap sourceBitmap,float v) {
        return null;
    }
}
