/*
 * Defines a two-photo collage stacked top over bottom: the constructor adds one entry per cell to
 * x, y, width and height, and initLayout rebuilds the R.id.collage layout as a vertical column
 * with cell 0 above cell 1.
 */
package privevel.pixely.editor.collages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import privevel.pixely.R;

public class OneOneVertical extends CollageInfo {
    public OneOneVertical(Context context, int wid, int heg) {
        super(context, 2, wid, heg);
        x.add(0f);
        y.add(0f);
        width.add(1f);
        height.add(0.5f);
        x.add(0f);
        y.add(0.5f);
        width.add(1f);
        height.add(0.5f);
    }

    @Override
    public void initLayout() {
        // The 4 px padding set on each side of the container below takes 8 px from each dimension,
        // so the size passed on is wid - 8, for example 992 for wid 1000.
        int padding = 8;
        set(wid - padding, heg - padding);
        LinearLayout linearLayout = ((Activity) context).findViewById(R.id.collage);
        linearLayout.setPadding(4, 4, 4, 4);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.getLayoutParams().width = wid;
        linearLayout.getLayoutParams().height = heg;
        linearLayout.removeAllViews();
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setWeightSum(2);
        photos.clear();
        for (int i = 0; i < 2; i++) {
            photos.add(getPhoto(paths.get(i), getW(i), getH(i), padding));
        }
        linearLayout.addView(photos.get(0));
        linearLayout.addView(photos.get(1));
    }
}
