/*
 * Applies a fixed gamma curve to every channel except alpha, using 256-entry lookup tables built
 * once per call. The mapped pixels are written into a new bitmap with the source's size and
 * config.
 */
package privevel.pixely.editor.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GammaCorrection implements Filter
{
    @Override
    public Bitmap apply(Bitmap sourceBitmap) {
        double red=0.6f;
        double green=0.6f;
        double blue=0.6f;
 final int WIDTH = sourceBitmap.getWidth(), HEIGHT = sourceBitmap.getHeight();
        final int[] pixels = new int[WIDTH * HEIGHT + 100];
        final Bitmap ret = Bitmap.createBitmap(WIDTH, HEIGHT, sourceBitmap.getConfig());

        sourceBitmap .getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);

        int gammaR[] = new int[256];
        int gammaG[] = new int[256];
        int gammaB[] = new int[256];

        // Each table maps i to 255*(i/255)^(1/0.6), rounded. With an exponent of about 1.667, 128
        // becomes 81 while 0 and 255 stay put, so midtones darken.
        for (int i = 0; i < 256; ++i) {
            gammaR[i] = Math.min(255, (int) ((255.0 * Math.pow(i / 255.0, 1.0 / red)) + 0.5));
            gammaG[i] = Math.min(255, (int) ((255.0 * Math.pow(i / 255.0, 1.0 / green)) + 0.5));
            gammaB[i] = Math.min(255, (int) ((255.0 * Math.pow(i / 255.0, 1.0 / blue)) + 0.5));
        }

        int pixel, A, R, G, B;
        // x*HEIGHT+y covers 0 to WIDTH*HEIGHT-1 exactly once, so every pixel is mapped once even
        // though the order is not row by row; each pixel's mapping is independent, so order does
        // not change the result.
        for (int x = 0; x < (WIDTH); ++x) {
            for (int y = 0; y < HEIGHT; ++y) {
                pixel = pixels[x * HEIGHT + y];

                A = Color.alpha(pixel);
                R = gammaR[Color.red(pixel)];
                G = gammaG[Color.green(pixel)];
                B = gammaB[Color.blue(pixel)];

                pixels[x * HEIGHT + y] = Color.argb(A, R, G, B);
            }
        }

        ret.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        return ret;

    }

    @Override
    public Bitmap apply(Bitmap bitmap, float value) {
        return null;
    }
}
