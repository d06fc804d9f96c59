/*
 * Supplies sticker bitmaps from the app's assets, grouped into two categories plus a preview list
 * that holds the first sticker of each. The static mode picks the list, 0 for previews, 1 for
 * smiles and 2 for xmas, and both getCurrentLength and getSticker read it, so it sets the row
 * count as well as the images. Index 0 of every list is the back item, served from the back
 * drawable, so slot 0 of the arrays is never read.
 */
package privevel.pixely.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import privevel.pixely.R;

import java.io.InputStream;

class Stickers {

    private static final String smilesFolder = "stickers/smiles/";
    private static final String xmasFolder = "stickers/xmas/";

    private static final String[] xmas = new String[]{
            "", "xmas1.png", "xmas2.png", "xmas3.png", "xmas4.png", "xmas5.png", "xmas6.png", "xmas7.png",
            "xmas8.png", "xmas9.png", "xmas10.png", "xmas11.png", "xmas12.png", "xmas13.png", "xmas14.png",
            "xmas15.png", "xmas16.png"};

    private static final String[] smiles = new String[]{
            "", "angel.png", "angry.png", "cap.png", "clown.png", "confused.png", "cool.png", "crying.png",
            "cyber.png", "depression.png", "eyeglass.png", "geek.png", "happy.png", "humor.png",
            "kiss.png", "laughing.png", "love.png", "money.png", "mustache.png", "punk.png", "robot.png",
            "security.png", "sleepi.png", "smarth.png", "smile.png", "star.png", "sunglass.png", "sunglass2.png",
            "sunglass3.png", "surprise.png", "tongue.png", "wink.png"};

    /**
     * Preview entries already include their folder, and their order fixes the mode numbers the
     * adapter assigns.
     */
    private static final String[] preview = new String[]{"", smilesFolder + smiles[1],
            xmasFolder + xmas[1]};

    private final Context context;
    /**
     * Static, so a single value is shared by every instance and by the adapter.
     */
    public static int mode = 0;

    public Stickers(Context context) {
        this.context = context;
    }

    public static int getCurrentLength() {
        // Counts include the back slot: mode 1 gives 32 rows, the back item plus 31 smiles, and
        // mode 2 gives 17.
        return mode == 0 ? preview.length : mode == 1 ? smiles.length : mode == 2 ? xmas.length : -1;
    }

    public Bitmap getSticker(int i) {
        // In a category the file name gets that category's folder, so mode 2 with index 3 loads
        // stickers/xmas/xmas3.png.
        return i == 0 ? BitmapFactory.decodeResource(context.getResources(), R.drawable.back) : mode == 0 ? loadBitmapFromAssets(preview[i]) : mode == 1 ?
                loadBitmapFromAssets(smilesFolder + smiles[i]) : mode == 2 ?
                loadBitmapFromAssets(xmasFolder + xmas[i]) : null;
    }

    /**
     * Any exception while opening or decoding yields null, and the stream is closed whenever it
     * was opened.
     */
    private Bitmap loadBitmapFromAssets(String name) {
        InputStream ins = null;
        try {
            ins = context.getAssets().open(name);
            return BitmapFactory.decodeStream(ins);
        } catch (Exception ex) {
            return null;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
