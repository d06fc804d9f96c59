package privevel.pixely;

import android.graphics.Bitmap;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Thin wrapper over the squareup GifEncoder. The GIF loops forever and takes its screen size from
 * the first frame; later frames of another size are scaled to it. Alpha is ignored.
 */
public class AnimatedGIFEncoder {

    private int delay = 0;
    private OutputStream out;
    private GifEncoder encoder;
    private int width, height;

    /**
     * Delay between frames in milliseconds, used by frames added after this call.
     */
    public void setDelay(int ms) {
        delay = Math.max(0, ms);
    }

    /**
     * Remembers the stream; nothing is written until the first frame arrives.
     */
    public void start(OutputStream os) {
        out = os;
        encoder = null;
    }

    /**
     * Throws IllegalStateException if start was not called first.
     */
    public void addFrame(Bitmap bitmap) throws IOException {
        if (out == null) throw new IllegalStateException("start not called");
        if (encoder == null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            encoder = new GifEncoder(out, width, height, 0);
        }
        Bitmap frame = bitmap;
        if (frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] rgb = new int[width * height];
        frame.getPixels(rgb, 0, width, 0, 0, width, height);
        encoder.addImage(rgb, width, new ImageOptions().setDelay(delay, TimeUnit.MILLISECONDS));
    }

    /**
     * Writes the GIF trailer; the stream is left open for the caller to close. Does nothing if no
     * frame was added.
     */
    public void finish() throws IOException {
        if (encoder != null) encoder.finishEncoding();
        encoder = null;
        out = null;
    }
}
