/*
 * Both forms hand the bitmap to PhotoProcessing.filterPhoto with filter number 0; the one-argument
 * form goes through the float form with 50.
 */
package privevel.pixely.editor.filter;

import android.graphics.Bitmap;

import privevel.pixely.PhotoProcessing;

public class Brightness implements  Filter
{
    @Override
    public Bitmap apply(Bitmap sourceBitmap)
    {

        return apply(sourceBitmap,50f);
    }

    @Override
    public Bitmap apply(Bitmap sourceBitmap,float v)
    {
        return PhotoProcessing.filterPhoto(sourceBitmap,0);
    }
}
