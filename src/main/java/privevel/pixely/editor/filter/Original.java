/*
 * Identity filter: returns the very bitmap it was given, not a copy; the float variant returns
 * null.
 */
package privevel.pixely.editor.filter;

import android.graphics.Bitmap;

public class Original implements Filter {
    @Override
    public Bitmap apply(Bitmap sourceBitmap) {
        return sourceBitmap;
    }

    @Override
    public Bitmap apply(Bitmap sourceBitmap,float v) {
        return null;
    }
}
