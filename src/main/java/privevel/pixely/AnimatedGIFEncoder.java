package privevel.pixely;

import android.graphics.Bitmap;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Animated GIF writer that hands the encoding on to com.squareup.gifencoder. The GIF loops forever
 * and takes its size from the first frame; every frame must have that size.
 */
public class AnimatedGIFEncoder {

    private int delay = 0;
    private OutputStream out;
    private GifEncoder encoder;

    /**
     * Delay between frames in milliseconds, used by frames added after this call.
     */
    public void setDelay(int ms) {
        delay = ms;
    }

    /**
     * Nothing is written until the first frame arrives.
     */
    public void start(OutputStream os) {
        out = os;
        encoder = null;
    }

    public void addFrame(Bitmap bitmap) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (encoder == null) {
            encoder = new GifEncoder(out, width, height, 0);
        }
        int[] rgb = new int[width * height];
        bitmap.getPixels(rgb, 0, width, 0, 0, width, height);
        encoder.addImage(rgb, width, new ImageOptions().setDelay(delay, TimeUnit.MILLISECONDS));
    }

    /**
     * Writes the GIF trailer; the stream is left for the caller to close.
     */
    public void finish() throws IOException {
        if (encoder != null) encoder.finishEncoding();
    }
}
