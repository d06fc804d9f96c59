/*
 * Two-cell layout: a left and a right half, each full height, placed side by side in the
 * horizontal LinearLayout with id collage.
 */
package privevel.pixely.editor.collages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import privevel.pixely.R;

public class OneOne extends CollageInfo {

    public OneOne(Context context, int wid, int heg) {
        super(context, 2, wid, heg);

        x.add(0f); y.add(0f); width.add(1f / 2); height.add(1f);
        x.add(1f / 2); y.add(0f); width.add(1f / 2);  height.add(1f);
    }

    @Override
    public void initLayout() {
        // The padding of 8 matches Collage.createCollage, so on-screen cells and the saved image
        // share one base. With 1080 the base is 1072 and each cell is 536 wide.
        int padding = 8;
        set(wid - padding, heg - padding);

        // The context must be the activity that holds the collage view.
        LinearLayout layout = (LinearLayout) ((Activity) context).findViewById(R.id.collage);
        layout.setPadding(4, 4, 4, 4);
        layout.setBackgroundColor(Color.WHITE);
        layout.getLayoutParams().width = wid;
        layout.getLayoutParams().height = heg;
        // Clearing the views here and photos below makes repeated calls rebuild the area, not
        // stack views. paths is kept, so dropped photos come back when this layout is chosen
        // again.
        layout.removeAllViews();
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setWeightSum(2f);

        photos.clear();

        for (int i = 0; i < getSize(); i++) {
            photos.add(getPhoto(paths.get(i), getW(i), getH(i), padding));
        }

        layout.addView(photos.get(0));
        layout.addView(photos.get(1));
    }
}
