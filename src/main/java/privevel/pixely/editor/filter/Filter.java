/*
 * Contract every editor filter implements: apply to a bitmap, optionally with a float value.
 */
package privevel.pixely.editor.filter;

import android.graphics.Bitmap;

public interface Filter {
    public Bitmap apply(Bitmap bitmap);
    public Bitmap apply(Bitmap bitmap,float value);
}
