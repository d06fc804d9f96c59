/*
 * Defines a two-by-two grid of four equal photos. The constructor appends per-cell entries to x,
 * y, width and height in reading order, and initLayout rebuilds R.id.collage as a vertical column
 * of two horizontal rows, with cells 0 and 1 on top and cells 2 and 3 below.
 */
package privevel.pixely.editor.collages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import privevel.pixely.R;

public class TwoTwo extends CollageInfo {


    public TwoTwo(Context context, int wid, int heg) {
        super(context, 4, wid, heg);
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
        width.add(.5f);
        height.add(.5f);
        x.add(0.5f);
        y.add(0.5f);
        width.add(.5f);
        height.add(.5f);
    }

    @Override
    public void initLayout() {
        // Matches the 4 px padding set on each side of the container: wid 1000 gives 992 for the
        // photos.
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

        // Weight 1 of the outer sum 2 gives each row half the height, and the default orientation
        // lays the row's photos side by side.
        LinearLayout linearLayout1 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        linearLayout1.setLayoutParams(layoutParams1);
        linearLayout1.setWeightSum(2);

        LinearLayout linearLayout2 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        linearLayout2.setLayoutParams(layoutParams2);
        linearLayout2.setWeightSum(2);


        photos.clear();
        // The bound 4 matches the count passed to super, so both must change together; paths needs
        // at least four entries.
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
