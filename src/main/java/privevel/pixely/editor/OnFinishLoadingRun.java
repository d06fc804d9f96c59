/*
 * Callback through which asynchronous image loads deliver the decoded bitmap.
 */
package privevel.pixely.editor;

import android.graphics.Bitmap;

public interface OnFinishLoadingRun {
    void OnFinishLoadingDo(Bitmap bmp);
}
