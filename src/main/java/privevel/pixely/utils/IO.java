/*
 * Gives whole-file text access to the app's private files folder. read sizes one buffer from the
 * file length and fills it in a loop, and write replaces a file's contents; both use UTF-8 and
 * close their stream through the shared helper, which ignores close errors.
 */
package privevel.pixely.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Reads and writes whole text files in the app's private files folder.
 */
public class IO {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final File dir;

    public IO(Context context) {
        dir = context.getFilesDir();
    }

    public boolean exist(String name) {
        return new File(dir, name).exists();
    }

    /**
     * A missing or unreadable file gives "".
     */
    public String read(String name) {
        File file = new File(dir, name);
        // A single read call may return fewer bytes than asked for, hence the loop below.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // The stream can end before the buffer fills, e.g. if the file shrank; only the
                // bytes actually read are decoded.
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, UTF8);
        } catch (IOException e) {
            return "";
        } finally {
            close(in);
        }
    }

    public void write(String name, String text) {
        FileOutputStream out = null;
        try {
            // The file is opened without append, so old content is replaced.
            out = new FileOutputStream(new File(dir, name));
            out.write(text.getBytes(UTF8));
        } catch (IOException e) {
            // Failures are only printed, and the caller cannot tell that the write did not happen.
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
