/*
 * Shows a map with one marker for each image in ImageDirectory.imageList whose EXIF data holds GPS
 * coordinates. onCreate asks for the map asynchronously, and onMapReady stores it and runs search,
 * which builds the markers. Each marker's title is the image's absolute path; the info window
 * adapter and the info-window click listener both rebuild the File from that title to load a
 * larger thumbnail or open PhotoViewer. When ChooseMapActivity returns RESULT_OK, the markers are
 * rebuilt. A tutorial dialog is shown only while a flag in the "settings" preferences is still
 * true.
 */
package privevel.pixely.maps;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import privevel.pixely.ImageDirectory;
import privevel.pixely.R;
import privevel.pixely.photo.PhotoEditor;
import privevel.pixely.photo.PhotoViewer;
import privevel.pixely.utils.Utils;

import java.io.File;
import java.io.IOException;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Holds this activity so the anonymous listener and InfoWindow can build intents and scale
     * sizes without qualifying the outer class.
     */
    private Context context;
    /**
     * Null until onMapReady runs; search and addMarker dereference it, so they must only run after
     * that callback.
     */
    private GoogleMap mMap;
    /**
     * Request code sent by setLocation and matched in onActivityResult, so only results from
     * ChooseMapActivity trigger a rebuild.
     */
    private final static int CHOOSE_PHOTO = 1;
    /**
     * Parallel with tutorialText; showTutorialDialog reads index 0 of both arrays, since the
     * tutorial has a single page.
     */
    private final int[] tutorialResource = {R.drawable.photo_map};
    private String[] tutorialText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        context = MapsActivity.this;
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so no marker work can happen here.
        mapFragment.getMapAsync(this);
        // Must be filled before showTutorialDialog runs on the next line, because the dialog reads
        // index 0.
        tutorialText = new String[] {getString(R.string.tutorialPhotoMap1)};
        showTutorialDialog();
    }

    /**
     * Called once the map is ready: sets up the photo info windows and adds a marker
     * for every image that has a location in its EXIF data.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setInfoWindowAdapter(new InfoWindow());
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(context, PhotoViewer.class);
                // A marker has no thumbnail view on screen to zoom from, so the source rectangle
                // is all zeros; the grid in PhotoAdapter passes real bounds instead.
                intent.putExtra("top", 0)
                        .putExtra("left", 0)
                        .putExtra("width", 0)
                        .putExtra("height", 0)
                        .putExtra("image", new File(marker.getTitle()));
                startActivity(intent);
            }
        });
        search();
    }

    private void search() {
        // Removing the existing markers first keeps a repeated call from onActivityResult from
        // stacking duplicate markers.
        mMap.clear();
        for (File file : ImageDirectory.imageList) {
            try {
                // Reading EXIF can throw for an unreadable file; the catch is inside the loop, so
                // a bad file loses only its own marker.
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                float[] actualLatLong = new float[2];
                // getLatLong returns false when the GPS tags are missing, and such images get no
                // marker.
                if (exif.getLatLong(actualLatLong)) {
                    addMarker(file,actualLatLong[0], actualLatLong[1]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returning null from getInfoWindow keeps the map's default window frame and makes the map
     * call getInfoContents for the body.
     */
    private class InfoWindow implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
        @Override
        public View getInfoContents(Marker marker) {
            View v = getLayoutInflater().inflate(R.layout.windowlayout, null);
            ImageView image = (ImageView) v.findViewById(R.id.image);
            // The file comes back from the marker title; the preview asks for 300 scaled units,
            // twice the marker icon size, and a null bitmap just leaves the image empty.
            Bitmap bitmap = getPhoto(new File(marker.getTitle()), Utils.getScaledWidth(context, 300));
            image.setImageBitmap(bitmap);
            return v;
        }
    }

    private void addMarker(File file, float latitude, float longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        final Bitmap mapBitmap = getPhoto(file, Utils.getScaledWidth(context, 150));
        // The canvas is 16 pixels wider and taller than the thumbnail, and drawing it at (8, 8)
        // leaves an 8-pixel white border on every side; if getScaledWidth returns 300, the icon is
        // 316×316.
        Bitmap bitmap = Bitmap.createBitmap(Utils.getScaledWidth(context, 150) + 16, Utils.getScaledWidth(context, 150) + 16, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // If both decoders in getPhoto fail, mapBitmap is null and the icon is the white frame.
        if (mapBitmap != null) canvas.drawBitmap(mapBitmap, 8f, 8f, null);
        // The absolute path in the title is the only link back to the file for the info window and
        // the click handler.
        mMap.addMarker(new MarkerOptions().position(latLng).title(file.getAbsolutePath()).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    /**
     * Tries the MediaStore mini thumbnail first and then decodes the file itself; each result is
     * cropped square and scaled to width×width, and null is returned when both attempts fail.
     */
    private Bitmap getPhoto(File f, int width) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createScaledBitmap(PhotoEditor.cropSquare(getThumbnail(context.getContentResolver(), f.getAbsolutePath())), width, width, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the first attempt threw or produced null, for example when the file has no
        // MediaStore row.
        if (bitmap == null) {
            try {
                bitmap = Bitmap.createScaledBitmap(PhotoEditor.cropSquare(PhotoEditor.decodeSampledBitmapFromResource(f, width, width)), width, width, true);
            } catch (Exception ignored) {
            }
        }
        return bitmap;
    }

    /**
     * Finds the MediaStore row whose DATA column equals the path, then uses that row's _ID to
     * fetch a MINI_KIND thumbnail; returns null when no row matches or the query gives no cursor.
     */
    private Bitmap getThumbnail(ContentResolver cr, String path) throws Exception {

        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID },
                MediaStore.Images.ImageColumns.DATA + "=?", new String[] {path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            // The id has already been read, so the cursor can be closed before the thumbnail is
            // fetched.
            cursor.close();
            return MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
        }
        // A cursor with no matching row still has to be closed.
        if (cursor != null) {
            cursor.close();
        }
        return null;

    }

    /**
     * Opens ChooseMapActivity for a result; onActivityResult acts only on CHOOSE_PHOTO with
     * RESULT_OK.
     */
    public void setLocation(View v) {
        Intent intent = new Intent(this, ChooseMapActivity.class);
        startActivityForResult(intent, CHOOSE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_PHOTO && resultCode == Activity.RESULT_OK) {
            // Markers are rebuilt from the EXIF data on disk; on Lollipop and later the status bar
            // is set to colorPrimaryDark, which needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take
            // effect.
            search();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Utils.getColor(this, R.color.colorPrimaryDark));
            }
        }
    }

    private void showTutorialDialog() {
        SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        // The flag defaults to true, so the first launch shows the tutorial; it is written false
        // before the dialog appears, so the tutorial shows once even if the activity closes while
        // it is open.
        if (preferences.getBoolean("tutorialPhotoMap", true)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("tutorialPhotoMap", false);
            editor.apply();
            final Dialog tutorialDialog = new Dialog(this);
            tutorialDialog.setContentView(R.layout.dialog);
            tutorialDialog.setTitle(getString(R.string.photoMap));
            TextView title = (TextView) tutorialDialog.findViewById(R.id.tutorial);
            title.setText(getString(R.string.photoMap));
            ImageView tutorialImage = (ImageView) tutorialDialog.findViewById(R.id.image);
            TextView tutorialText = (TextView) tutorialDialog.findViewById(R.id.text);
            tutorialImage.setImageResource(tutorialResource[0]);
            tutorialText.setText(this.tutorialText[0]);
            Button backButton = (Button) tutorialDialog.findViewById(R.id.close);
            Button nextButton = (Button) tutorialDialog.findViewById(R.id.next);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialDialog.dismiss();
                }
            });
            // With a single page, the "next" button is relabelled close and dismisses the dialog,
            // and the back button is hidden.
            nextButton.setText(R.string.close);
            backButton.setVisibility(View.GONE);
            tutorialDialog.show();
        }
    }

}
