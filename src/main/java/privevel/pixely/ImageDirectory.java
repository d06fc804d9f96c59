/*
 * Builds and keeps the app's list of image files on external storage, saving it between runs in
 * app files through IO. The constructor must run first, since it sets the shared static Context
 * and IO that load and the save methods use. load merges the saved list with a recursive scan of
 * the DCIM and Pictures folders and a MediaStore query, drops paths listed as removed, saves the
 * result, sorts it newest first and derives filteredList. The save methods write bitmaps as JPEG
 * and then call every registered OnDataChangedListener; saveLocation writes GPS EXIF tags into an
 * existing file.
 */
package privevel.pixely;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import privevel.pixely.utils.IO;
import privevel.pixely.utils.OnDataChangedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ImageDirectory {
    /**
     * Every known image file; after load it is sorted by last-modified time, newest first, and
     * holds no path from removeList.
     */
    public static final ArrayList<File> imageList = new ArrayList<>();
    /**
     * Rebuilt by each load from imageList, keeping only files that still exist and whose paths end
     * in .png, .jpg or .jpeg, so .bmp files found by the scan stay out of it.
     */
    public static final ArrayList<File> filteredList = new ArrayList<>();
    private static final String FILENAME = "images.data";
    private static final String REMOVED_FILENAME = "removed.data";
    private static final ArrayList<OnDataChangedListener> listeners = new ArrayList<>();
    /**
     * Scratch list of files found during load; it is cleared at the start and end of each load.
     */
    public static final ArrayList<File> addList = new ArrayList<>();
    /**
     * Files whose paths are listed in removed.data and still exist; load subtracts them from
     * imageList.
     */
    public static final ArrayList<File> removeList = new ArrayList<>();
    /**
     * Static and set only by the constructor, so load, save and saveRemoved fail if no
     * ImageDirectory was built first.
     */
    private static IO io;
    private static Context mContext;

    public ImageDirectory(final Context context) {
        mContext = context;
        io = new IO(mContext);
    }

    /**
     * Adds the file path of every MediaStore external image row to addList, skipping files that no
     * longer exist on disk.
     */
    private static void getAllShownImagesPath(Context activity) {
        Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // these are the columns we're interested in
        String[] proj = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);

        if (cursor != null) {
            int imageIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            while (cursor.moveToNext()) {
                String absolutePathOfImage = cursor.getString(imageIndex);
                final File file = new File(absolutePathOfImage);
                // The contains check keeps files already found by the folder scan from being added
                // twice.
                if (file.exists() && !addList.contains(file)) {
                    addList.add(file);
                }
            }
            cursor.close();
        }
    }

    /**
     * Order matters: the saved list is read first, the scans then add to addList, and removeAll
     * against imageList keeps only newly found files, so each path ends up in imageList once
     * before the removed ones are subtracted.
     */
    public static void load() {
        imageList.clear();
        addList.clear();
        removeList.clear();
        if (io.exist(FILENAME)) {
            // images.data holds one absolute path per line, as written by save; lines whose files
            // have vanished are dropped.
            final String filePaths[] = io.read(FILENAME).split("[\n]");
            for (final String s : filePaths) {
                final File file = new File(s);
                if (file.exists()) {
                    imageList.add(file);
                }
            }
        }
        File dcimFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        listImages(dcimFolder);
        listImages(pictureFolder);
        getAllShownImagesPath(mContext);
        // Entries in removed.data whose files are gone are dropped, and the file is rewritten only
        // when at least one was dropped.
        if (io.exist(REMOVED_FILENAME)) {
            boolean needUpdate = false;
            final String filePaths[] = io.read(REMOVED_FILENAME).split("[\n]");
            for (final String s : filePaths) {
                final File file = new File(s);
                if (file.exists()) {
                    removeList.add(file);
                } else {
                    needUpdate = true;
                }
            }
            if (needUpdate) {
                saveRemoved();
            }
        }
        addList.removeAll(imageList);
        imageList.addAll(addList);
        imageList.removeAll(removeList);
        // Saved before sorting, so images.data keeps merge order: older known paths first, new
        // finds after.
        save();
        addList.clear();

        // Compares the long timestamps directly instead of subtracting them, so no long difference
        // has to be squeezed into the int result.
        Collections.sort(imageList, new Comparator<File>() {
            @Override
            public int compare(final File lhs, final File rhs) {
                return lhs.lastModified() > rhs.lastModified() ? -1 : (lhs.lastModified() < rhs.lastModified()) ? 1 : 0;
            }
        });

        filteredList.clear();
        for (File file : imageList) {
            if (file.exists() && (file.getAbsolutePath().endsWith(".png") || file.getAbsolutePath().endsWith(".jpg") || file.getAbsolutePath().endsWith(".jpeg"))) {
                filteredList.add(file);
            }
        }
    }

    /**
     * Rewrites images.data from imageList, one absolute path per line with a trailing newline, the
     * layout load splits on.
     */
    private static void save() {
        String saveString = "";
        for (File file : imageList) {
            saveString += file.getAbsolutePath() + "\n";
        }
        io.write(FILENAME, saveString);
    }

    /**
     * Same one-path-per-line layout as save, but for removeList; the next load reads it back and
     * subtracts these paths from imageList.
     */
    public static void saveRemoved() {
        String saveString = "";
        for (File file : removeList) {
            saveString += file.getAbsolutePath() + "\n";
        }
        io.write(REMOVED_FILENAME, saveString);
    }

    /**
     * Walks dir and all its subfolders depth first; listFiles returns null for an unreadable or
     * missing folder, which ends that branch.
     */
    private static void listImages(File dir) {
        final File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    listImages(f);
                } else {
                    // Unlike the MediaStore query, this step does not check addList for
                    // duplicates.
                    if (isImage(f) && !isThumbnail(f)) {
                        addList.add(f);
                    }
                }
            }
        }
    }

    /**
     * Any path containing "thumbnails", in a folder or file name, counts as a thumbnail.
     */
    private static boolean isThumbnail(File file) {
        return file.getAbsolutePath().contains("thumbnails");
    }

    /**
     * The suffix test is case-sensitive, so a name ending in .JPG is not an image here.
     */
    private static boolean isImage(File file) {
        final String name = file.getName();
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".bmp") || name.endsWith(".png");
    }

    public static void addOnDataListener(OnDataChangedListener listener) {
        listeners.add(listener);
    }

    public static void notifyListeners() {
        for (OnDataChangedListener listener : listeners) {
            listener.onChange();
        }
    }

    /**
     * Gives "photo" followed by 14 digits, year down to seconds in the device's time zone; two
     * calls in the same second give the same name.
     */
    public static String getDateTimeName() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String formattedDate = df.format(c.getTime());
        return "photo" + formattedDate;
    }

    /**
     * Overwrites path with a JPEG at quality 100; write errors are only printed, and listeners are
     * called either way.
     */
    public static void saveOverwrite(final Bitmap bitmap, final String path) {
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        for (OnDataChangedListener listener : listeners) {
            listener.onChange();
        }
    }

    /**
     * The new file, once written, is put at the front of imageList without a new save, so it is
     * persisted only by the next load.
     */
    public static String saveNewBitmap(final Bitmap bitmap) {
        File dcimFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Built from getDateTimeName, e.g. <DCIM>/photo followed by 14 digits and .jpg, so two
        // saves in one second target the same file.
        final String path = dcimFolder.getAbsolutePath() + "/" + getDateTimeName() + ".jpg";

        FileOutputStream out = null;
        boolean written = false;
        try {
            out = new FileOutputStream(path);
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final File file = new File(path);
        // Added only when compress reported success, yet listeners are called and the path is
        // returned even on failure.
        if (written) imageList.add(0, file);
        for (OnDataChangedListener listener : listeners) {
            listener.onChange();
        }
        return path;
    }

    /**
     * Writes latitude and longitude as whole-degree, whole-minute and whole-second EXIF rationals
     * plus their hemisphere letters, then saves the file in place; ExifInterface errors are thrown
     * as IOException.
     */
    public static void saveLocation(String filePath, double lat, double lon)
            throws IOException {
        ExifInterface exif = new ExifInterface(filePath);
        // degrees:minutes:seconds, seconds truncated to whole numbers
        String latitudeStr = "";
        // Location.convert on 12.5001 gives "12:30:0.36", so splits[2] holds the seconds with a
        // fraction, after a comma instead of a dot in locales that write decimals so.
        String[] splits = Location.convert(Math.abs(lat), Location.FORMAT_SECONDS)
                        .split(":");
        // Splitting "0.36" or "0,36" gives ["0", "36"]; a string of only separators gives an
        // empty array, hence the fallback.
        String[] secondParts = (splits[2]).split("[.,]");
        String seconds;
        if (secondParts.length == 0) {
            seconds = splits[2];
        } else {
            seconds = secondParts[0];
        }
        // For the 12.5001 example this gives "12/1,30/1,0/1", each part a rational with
        // denominator 1.
        latitudeStr = splits[0] + "/1," + splits[1] + "/1," + seconds + "/1";
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitudeStr);
        // A latitude of exactly 0 gets "S" because the test is strictly greater than zero.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat > 0 ? "N" : "S");

        String longitudeStr = "";
        splits = Location.convert(Math.abs(lon), Location.FORMAT_SECONDS).split(
                ":");
        secondParts = (splits[2]).split("[.,]");

        if (secondParts.length == 0) {
            seconds = splits[2];
        } else {
            seconds = secondParts[0];
        }

        longitudeStr = splits[0] + "/1," + splits[1] + "/1," + seconds + "/1";
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitudeStr);
        // Same rule as latitude: a longitude of exactly 0 is marked "W".
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon > 0 ? "E" : "W");

        exif.saveAttributes();
    }
}
