/*
 * Hands the bitmap to PhotoProcessing.filterPhoto with filter number 2 and returns its result; the
 * float variant returns null.
 */
package privevel.pixely.editor.filter;

import android.graphics.Bitmap;

import privevel.pixely.PhotoProcessing;

public class Ansel implements Filter {
    @Override
    public Bitmap apply(Bitmap sourceBitmap) {
        return PhotoProcessing.filterPhoto(sourceBitmap,2);
    }
    @Override
    public Bitmap apply(Bitmap sourceBitmap,float v) {
        return null;
    }
}
