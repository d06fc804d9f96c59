/*
 * Defines a four-photo collage in two rows with staggered splits: the top row is a narrow cell
 * (width .34) then a wide one (.66), and the bottom row is wide then narrow. The constructor
 * appends per-cell entries to x, y, width and height, and initLayout places cells 0 and 1 in the
 * first row layout and cells 2 and 3 in the second.
 */
package privevel.pixely.editor.collages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import privevel.pixely.R;

public class TwoTwo2 extends CollageInfo {


    public TwoTwo2(Context context, int wid, int heg) {
        super(context, 4, wid, heg);
        // Each row's widths add to 1 (.34 + .66 on top, .66 + .34 below), and each row's second x
        // entry equals its first cell's width (0.34, then 0.66).
        x.add(0f);
        y.add(0f);
        width.add(.34f);
        height.add(.5f);
        x.add(0.34f);
        y.add(0f);
        width.add(.66f);
        height.add(.5f);
        x.add(0f);
        y.add(.5f);
        width.add(.66f);
        height.add(.5f);
        x.add(0.66f);
        y.add(0.5f);
        width.add(.34f);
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
        linearLayout.removeAllViews();
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setWeightSum(2);

        LinearLayout linearLayout1 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        linearLayout1.setLayoutParams(layoutParams1);
        linearLayout1.setWeightSum(2);

        LinearLayout linearLayout2 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        linearLayout2.setLayoutParams(layoutParams2);
        linearLayout2.setWeightSum(2);


        photos.clear();
        // The bound 4 matches the count given to super; paths must hold at least four entries.
        for (int i = 0; i < 4; i++) {
            photos.add(getPhoto(paths.get(i), getW(i), getH(i), padding));
        }

        linearLayout1.addView(photos.get(0));
        linearLayout1.addView(photos.get(1));

        linearLayout2.addView(photos.get(2));
        linearLayout2.addView(photos.get(3));

        linearLayout.addView(linearLayout1);
        linearLayout.addView(linearLayout2);
    }
}
