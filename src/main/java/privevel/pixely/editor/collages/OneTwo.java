/*
 * Defines a three-photo collage with one full-width photo on top and two half-width photos side by
 * side below. The constructor appends per-cell entries to x, y, width and height, and initLayout
 * rebuilds R.id.collage as a vertical column of two row layouts, with cell 0 in the first row and
 * cells 1 and 2 in the second.
 */
package privevel.pixely.editor.collages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import privevel.pixely.R;

public class OneTwo extends CollageInfo {


    public OneTwo(Context context, int wid, int heg) {
        super(context, 3, wid, heg);
        x.add(0f);
        y.add(0f);
        width.add(1f);
        height.add(0.5f);
        x.add(0f);
        y.add(0.5f);
        width.add(.5f);
        height.add(.5f);
        x.add(0.5f);
        y.add(0.5f);
        width.add(.5f);
        height.add(.5f);
    }

    @Override
    public void initLayout() {
        int padding = 8;
        set(wid - padding, heg - padding);
        LinearLayout linearLayout = ((Activity) context).findViewById(R.id.collage);
        linearLayout.setPadding(4, 4, 4, 4);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.getLayoutParams().width = wid;
        linearLayout.getLayoutParams().height = heg;
        // Drops the views from any earlier call so that rows are not appended a second time.
        linearLayout.removeAllViews();
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setWeightSum(2);

        // Each row takes weight 1 of the column's sum 2, so each row gets half the height; no
        // orientation is set, so a row keeps LinearLayout's default horizontal direction.
        LinearLayout linearLayout1 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        linearLayout1.setLayoutParams(layoutParams1);
        linearLayout1.setWeightSum(2);

        LinearLayout linearLayout2 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        linearLayout2.setLayoutParams(layoutParams2);
        linearLayout2.setWeightSum(2);

        // Cleared and refilled so that photos index i matches cell i and paths.get(i).
        photos.clear();
        for (int i = 0; i < getSize(); i++) {
            photos.add(getPhoto(paths.get(i), getW(i), getH(i), padding));
        }

        linearLayout1.addView(photos.get(0));
        linearLayout2.addView(photos.get(1));
        linearLayout2.addView(photos.get(2));

        linearLayout.addView(linearLayout1);
        linearLayout.addView(linearLayout2);
    }
}
