/*
 * Hands the bitmap to PhotoProcessing.filterPhoto with filter number 3 and returns its result; the
 * float variant returns null.
 */
package privevel.pixely.editor.filter;

import android.graphics.Bitmap;

import privevel.pixely.PhotoProcessing;

public class Testrino implements Filter
{
    @Override
    public Bitmap apply(Bitmap sourceBitmap)
    {
        return PhotoProcessing.filterPhoto(sourceBitmap,3);
    }

    @Override
    public Bitmap apply(Bitmap sourceBitmap,float v)
    {
        return null;
    }
}
