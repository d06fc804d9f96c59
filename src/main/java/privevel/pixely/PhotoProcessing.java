package privevel.pixely;

import android.graphics.Bitmap;

/**
 * Pixel-level photo presets in plain Java. Every call returns a new ARGB_8888 bitmap of the same
 * size; the source is never modified, and alpha is always copied through unchanged.
 */
public class PhotoProcessing {

    /**
     * Applies preset 0, 2, 3, 4, 5, 9, 10 or 11; any other preset gives an unchanged copy.
     */
    public static Bitmap filterPhoto(Bitmap bitmap, int preset) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        process(px, w, h, preset);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Runs one preset in place on row-major ARGB pixels.
     */
    private static void process(int[] px, int w, int h, int preset) {
        switch (preset) {
            case 0: // Brightness: lifted mid-tones and shadows.
                int[] bright = lut(0.7f, 0f, 10f, 255f);
                applyLut(px, bright, bright, bright);
                break;
            case 2: // Ansel: grey, slightly darker mid-tones, strong S-curve.
                saturate(px, 0f);
                int[] ansel = lut(1.15f, 7f, 0f, 255f);
                applyLut(px, ansel, ansel, ansel);
                break;
            case 3: // Testrino: punchy contrast and colour.
                int[] punch = lut(1f, 5f, 0f, 255f);
                applyLut(px, punch, punch, punch);
                saturate(px, 1.45f);
                break;
            case 4: // XPro: hard red and green curves, blue squeezed into a narrow band.
                applyLut(px, lut(1f, 7f, 0f, 255f), lut(0.95f, 4.5f, 0f, 255f),
                        lut(1.1f, 0f, 50f, 195f));
                saturate(px, 1.2f);
                break;
            case 5: // Retro: washed-out colour, raised blacks, dull yellowed whites.
                saturate(px, 0.55f);
                applyLut(px, lut(0.9f, 0f, 50f, 240f), lut(0.95f, 0f, 40f, 222f),
                        lut(1.05f, 0f, 25f, 185f));
                break;
            case 9: // Georgia: bright, low-contrast, rosy warmth.
                applyLut(px, lut(0.78f, 0f, 28f, 255f), lut(0.88f, 0f, 16f, 248f),
                        lut(0.95f, 0f, 22f, 232f));
                saturate(px, 1.1f);
                break;
            case 10: // Sahara: muted colour, orange cast, firm blacks.
                saturate(px, 0.6f);
                applyLut(px, lut(0.92f, 3f, 8f, 255f), lut(1f, 3f, 4f, 232f),
                        lut(1.15f, 3f, 0f, 190f));
                break;
            case 11: // HDR: boosted local detail, opened shadows, richer colour.
                localContrast(px, w, h, Math.max(2, Math.min(w, h) / 60), 1.8f);
                int[] open = lut(0.8f, 0f, 0f, 255f);
                applyLut(px, open, open, open);
                saturate(px, 1.3f);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a 256-entry table: gamma, then an S-curve of strength contrast (0 for none), then a
     * linear map of 0..1 onto lo..hi.
     */
    private static int[] lut(float gamma, float contrast, float lo, float hi) {
        int[] t = new int[256];
        double s0 = sigmoid(-contrast / 2.0), s1 = sigmoid(contrast / 2.0);
        for (int i = 0; i < 256; i++) {
            double x = Math.pow(i / 255.0, gamma);
            if (contrast > 0.01f) x = (sigmoid(contrast * (x - 0.5)) - s0) / (s1 - s0);
            t[i] = clamp((int) Math.round(lo + (hi - lo) * x));
        }
        return t;
    }

    private static double sigmoid(double x) {
        return 1.0 / (1.0 + Math.exp(-x));
    }

    /**
     * Maps each colour channel through its own table.
     */
    private static void applyLut(int[] px, int[] r, int[] g, int[] b) {
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            px[i] = (p & 0xFF000000) | (r[(p >> 16) & 0xFF] << 16) | (g[(p >> 8) & 0xFF] << 8)
                    | b[p & 0xFF];
        }
    }

    /**
     * Scales each channel's distance from the pixel's luminance by s: 0 is grey, 1 unchanged.
     */
    private static void saturate(int[] px, float s) {
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
            float l = luma(p);
            px[i] = pack(p, l + (r - l) * s, l + (g - l) * s, l + (b - l) * s);
        }
    }

    /**
     * Unsharp mask on luminance: adds amount times (luma - blurred luma) to every channel.
     */
    private static void localContrast(int[] px, int w, int h, int radius, float amount) {
        int[] l = new int[px.length];
        for (int i = 0; i < px.length; i++) l[i] = Math.round(luma(px[i]));
        int[] blur = boxBlur(boxBlur(l, w, h, radius, 1, w), w, h, radius, w, 1);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            float d = (l[i] - blur[i]) * amount;
            px[i] = pack(p, ((p >> 16) & 0xFF) + d, ((p >> 8) & 0xFF) + d, (p & 0xFF) + d);
        }
    }

    /**
     * One-dimensional box blur of radius r along rows (step 1, line w) or columns (step w,
     * line 1), averaging only the samples inside the image.
     */
    private static int[] boxBlur(int[] src, int w, int h, int r, int step, int line) {
        int[] out = new int[src.length];
        int len = step == 1 ? w : h, lines = step == 1 ? h : w;
        long[] sum = new long[len + 1];
        for (int j = 0; j < lines; j++) {
            int base = j * line;
            for (int k = 0; k < len; k++) sum[k + 1] = sum[k] + src[base + k * step];
            for (int k = 0; k < len; k++) {
                int a = Math.max(0, k - r), b = Math.min(len, k + r + 1);
                out[base + k * step] = (int) ((sum[b] - sum[a]) / (b - a));
            }
        }
        return out;
    }

    private static float luma(int p) {
        return 0.299f * ((p >> 16) & 0xFF) + 0.587f * ((p >> 8) & 0xFF) + 0.114f * (p & 0xFF);
    }

    /**
     * Packs rounded, clamped channels with the alpha of p.
     */
    private static int pack(int p, float r, float g, float b) {
        return (p & 0xFF000000) | (clamp(Math.round(r)) << 16) | (clamp(Math.round(g)) << 8)
                | clamp(Math.round(b));
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
