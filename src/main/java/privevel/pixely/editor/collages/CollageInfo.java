/*
 * Base for collage layouts. Each cell is described by fractional x, y, width and height in
 * parallel lists that a subclass fills, and set gives the pixel base those fractions multiply.
 * paths holds one entry per cell, null while the cell is empty, and nullImages counts those empty
 * cells. photos holds the on-screen Photo2 views in the same order once initLayout builds them.
 * getPhoto builds one cell's view, and dropped assigns a path to each cell view that contains the
 * drop point.
 */
package privevel.pixely.editor.collages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import privevel.pixely.R;
import privevel.pixely.photo.Photo2;
import privevel.pixely.photo.PhotoEditor;

import java.io.File;
import java.util.ArrayList;

public abstract class CollageInfo {
    final Context context;
    /**
     * Parallel lists indexed by cell; each value is a fraction of the base set by set.
     */
    final ArrayList<Float> x, y, width, height;
    public final ArrayList<Photo2> photos;
    public final ArrayList<String> paths;

    private int photoWidth, photoHeight;

    /**
     * Full pixel size of the collage area, as passed by the activity.
     */
    final int wid, heg;
    /**
     * Starts at the cell count and drops by one only when an empty cell is filled, so replacing a
     * photo does not count twice.
     */
    int nullImages;

    CollageInfo(Context context, int size, int wid, int heg) {
        this.nullImages = size;
        this.context = context;
        this.x = new ArrayList<>(size);
        this.y = new ArrayList<>(size);
        this.width = new ArrayList<>(size);
        this.height = new ArrayList<>(size);
        this.photos = new ArrayList<>(size);
        this.paths = new ArrayList<>(size);
        // Pre-filled with nulls so get and set work for every cell before any drop.
        for (int i = 0; i < size; i++) paths.add(null);

        this.wid = wid;
        this.heg = heg;
    }

    /**
     * The cell count comes from x, so a subclass must add one x entry per cell.
     */
    int getSize() {
        return x.size();
    }

    public void set(int width, int height) {
        this.photoWidth = width;
        this.photoHeight = height;
    }

    private void drawCenter(Canvas canvas, Paint paint, String text) {
        int cHeight = canvas.getClipBounds().height();
        int cWidth = canvas.getClipBounds().width();
        Rect r = new Rect();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), r);
        // Subtracting r.left and r.bottom is needed because the text bounds are measured from the
        // baseline origin, not from the top-left of the glyphs.
        float x = cWidth / 2f - r.width() / 2f - r.left;
        float y = cHeight / 2f + r.height() / 2f - r.bottom;
        canvas.drawText(text, x, y, paint);
    }

    /**
     * An empty cell gets a black placeholder at the full cell size with the drop prompt centred. A
     * filled cell gets its photo scaled to cover the cell minus padding. In both cases the view is
     * sized to the cell minus padding, with padding / 2 margins on each side, so the view plus its
     * margins fills the cell.
     */
    Photo2 getPhoto(String path, int photoWidth, int photoHeight, int padding) {
        Bitmap bitmap;
        if (path == null) {
            bitmap = Bitmap.createBitmap(photoWidth, photoHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);

            final Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(50);

            drawCenter(canvas, paint, context.getString(R.string.drop_photo));

            canvas.save();
            canvas.save();
        } else {
            int wid = photoWidth - padding;
            int heg = photoHeight - padding;
            Point point = PhotoEditor.getDimensions(new File(path));
            int sourceWidth = point.x;
            int sourceHeight = point.y;
            int mul, dem;
            double widthRatio = (double) sourceWidth / wid;
            double heightRatio = (double) sourceHeight / heg;
            // Same cover scaling as Collage.createCollage, so a pan made on screen crops the saved
            // image the same way.
            if (widthRatio < heightRatio) {
                mul = wid;
                dem = sourceWidth;
            } else {
                mul = heg;
                dem = sourceHeight;
            }

            sourceWidth = sourceWidth * mul / dem;
            sourceHeight = sourceHeight * mul / dem;

            Bitmap bitmapPhoto = PhotoEditor.decodeSampledBitmapFromResource(new File(path), sourceWidth, sourceHeight);
            bitmap = Bitmap.createScaledBitmap(bitmapPhoto, sourceWidth, sourceHeight, true);
        }

        final Photo2 photo = new Photo2(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        layoutParams.width = photoWidth - padding;
        layoutParams.height = photoHeight - padding;
        layoutParams.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
        photo.setLayoutParams(layoutParams);
        photo.setImageBitmap(bitmap);

        // Every touch goes to Photo2.proceedTouch, and returning true keeps the whole gesture on
        // this view.
        photo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                photo.proceedTouch(event);
                return true;
            }
        });

        return photo;
    }

    /**
     * Fraction times base, truncated: 0.5 of a 1072 base gives 536.
     */
    public int getX(int idx) {
        return (int) (x.get(idx) * photoWidth);
    }

    public int getY(int idx) {
        return (int) (y.get(idx) * photoHeight);
    }

    public int getW(int idx) {
        return (int) (width.get(idx) * photoWidth);
    }

    public int getH(int idx) {
        return (int) (height.get(idx) * photoHeight);
    }

    /**
     * Compares the point with each cell's screen rectangle, whose right and bottom edges are
     * excluded, and sets every cell that contains it. The image is decoded at the whole collage
     * base size and set directly, not through getPhoto's cover scaling.
     */
    public void dropped(int x, int y, String path) {
        int idx = 0;
        for (Photo2 photo : photos) {
            int[] location = new int[2];
            photo.getLocationOnScreen(location);
            Rect rect = new Rect(location[0], location[1], location[0] + photo.getWidth(), location[1] + photo.getHeight());
            if (rect.contains(x, y)) {
                if (paths.get(idx) == null) nullImages--;
                paths.set(idx, path);
                photo.setImageBitmap(PhotoEditor.decodeSampledBitmapFromResource(new File(path), photoWidth, photoHeight));
            }
            idx++;
        }
    }

    public abstract void initLayout();
}
