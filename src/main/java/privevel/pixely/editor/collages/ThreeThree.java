/*
 * Defines a three-by-three grid of nine photos. The constructor appends per-cell entries to x, y,
 * width and height in reading order, so cell i sits in row i / 3 and column i % 3. initLayout
 * rebuilds R.id.collage as a vertical column of three horizontal row layouts that hold those cells
 * in the same order.
 */
package privevel.pixely.editor.collages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import privevel.pixely.R;

public class ThreeThree extends CollageInfo {


    public ThreeThree(Context context, int wid, int heg) {
        super(context, 9, wid, heg);
        // Thirds are written as .33, and the last row and column take .34, so each row's widths
        // and each column's heights add to 1 (.33 + .33 + .34); the x and y entries step through
        // 0, .33 and .66.
        x.add(0f);
        y.add(0f);
        width.add(.33f);
        height.add(.33f);
        x.add(.33f);
        y.add(0f);
        width.add(.33f);
        height.add(.33f);
        x.add(.66f);
        y.add(0f);
        width.add(.34f);
        height.add(.33f);
        x.add(0f);
        y.add(.33f);
        width.add(.33f);
        height.add(.33f);
        x.add(.33f);
        y.add(.33f);
        width.add(.33f);
        height.add(.33f);
        x.add(.66f);
        y.add(.33f);
        width.add(.34f);
        height.add(.33f);
        x.add(0f);
        y.add(.66f);
        width.add(.33f);
        height.add(.34f);
        x.add(.33f);
        y.add(.66f);
        width.add(.33f);
        height.add(.34f);
        x.add(.66f);
        y.add(.66f);
        width.add(.34f);
        height.add(.34f);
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
        // Three rows of weight 1 each against a sum of 3 give each row a third of the height.
        linearLayout.setWeightSum(3);

        LinearLayout linearLayout1 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        linearLayout1.setLayoutParams(layoutParams1);
        linearLayout1.setWeightSum(3);

        LinearLayout linearLayout2 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        linearLayout2.setLayoutParams(layoutParams2);
        linearLayout2.setWeightSum(3);


        LinearLayout linearLayout3 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        linearLayout3.setLayoutParams(layoutParams3);
        linearLayout3.setWeightSum(3);

        // Cleared and refilled so that index i lines up with paths.get(i) and with the rows below;
        // paths must hold at least as many entries as getSize() returns.
        photos.clear();
        for (int i = 0; i < getSize(); i++) {
            photos.add(getPhoto(paths.get(i), getW(i), getH(i), padding));
        }

        // Row 0 gets cells 0 to 2, row 1 cells 3 to 5 and row 2 cells 6 to 8; for example, cell 5
        // lands in row 5 / 3 = 1, column 5 % 3 = 2.
        linearLayout1.addView(photos.get(0));
        linearLayout1.addView(photos.get(1));
        linearLayout1.addView(photos.get(2));

        linearLayout2.addView(photos.get(3));
        linearLayout2.addView(photos.get(4));
        linearLayout2.addView(photos.get(5));

        linearLayout3.addView(photos.get(6));
        linearLayout3.addView(photos.get(7));
        linearLayout3.addView(photos.get(8));

        linearLayout.addView(linearLayout1);
        linearLayout.addView(linearLayout2);
        linearLayout.addView(linearLayout3);
    }
}
