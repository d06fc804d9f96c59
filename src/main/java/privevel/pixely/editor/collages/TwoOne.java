/*
 * Defines a three-photo collage with two half-width photos side by side on top and one full-width
 * photo below. The constructor appends per-cell entries to x, y, width and height, and initLayout
 * rebuilds R.id.collage as a vertical column of two horizontal rows, holding cells 0 and 1 and
 * then cell 2.
 */
package privevel.pixely.editor.collages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import privevel.pixely.R;

public class TwoOne extends CollageInfo {

    public TwoOne(Context context, int wid, int heg) {
        super(context, 3, wid, heg);
        x.add(0f);
        y.add(0f);
        width.add(.5f);
        height.add(.5f);
        x.add(0.5f);
        y.add(0f);
        width.add(.5f);
        height.add(.5f);
        x.add(0f);
        y.add(.5f);
        width.add(1f);
        height.add(.5f);
    }

    @Override
    public void initLayout() {
        // The container's 4 px padding on each side uses 8 px of each dimension, so 600 x 600
        // leaves 592 x 592.
        int padding = 8;
        set(wid - padding, heg - padding);
        LinearLayout linearLayout = ((Activity) context).findViewById(R.id.collage);
        linearLayout.setPadding(4, 4, 4, 4);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.getLayoutParams().width = wid;
        linearLayout.getLayoutParams().height = heg;
        // Needed because this layout may still hold views from an earlier call.
        linearLayout.removeAllViews();
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setWeightSum(2);

        // Each row has weight 1 of the outer sum 2, which gives it half the height; the rows keep
        // LinearLayout's default horizontal orientation.
        LinearLayout linearLayout1 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        linearLayout1.setLayoutParams(layoutParams1);
        linearLayout1.setWeightSum(2);

        LinearLayout linearLayout2 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        linearLayout2.setLayoutParams(layoutParams2);
        linearLayout2.setWeightSum(2);


        photos.clear();
        for (int i = 0; i < getSize(); i++) {
            photos.add(getPhoto(paths.get(i), getW(i), getH(i), padding));
        }

        linearLayout1.addView(photos.get(0));
        linearLayout1.addView(photos.get(1));

        linearLayout2.addView(photos.get(2));

        linearLayout.addView(linearLayout1);
        linearLayout.addView(linearLayout2);
    }
}
