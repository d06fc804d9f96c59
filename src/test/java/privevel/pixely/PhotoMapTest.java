/*
 * Robolectric tests of the map screens. MapsActivity must place a marker for each photo that has a
 * GPS location, show a square preview and open PhotoViewer from the info window, and show its
 * tutorial dialog only on the first opening. ChooseMapActivity must write a tapped location into
 * the chosen photo's EXIF and report it back, or cancel when nothing is chosen. Helpers open
 * MapsActivity from the home menu, take the GoogleMap from a SupportMapFragment, add EXIF GPS
 * tags, and drive SelectPhoto by clicking grid cells and replaying its result.
 */
package privevel.pixely;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import privevel.pixely.maps.ChooseMapActivity;
import privevel.pixely.maps.MapsActivity;
import privevel.pixely.photo.PhotoViewer;
import privevel.pixely.selectPhoto.SelectPhoto;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static privevel.pixely.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class PhotoMapTest {

    /**
     * The request from MapsActivity to ChooseMapActivity, kept so its result can later be sent
     * back to MapsActivity with the same intent.
     */
    private ShadowActivity.IntentForResult choose;

    private static GoogleMap map(FragmentActivity activity, int id) {
        // A one-slot array lets the callback store the map. It is read right after getMapAsync, so
        // the helper gives a map only if the callback has already run, and null otherwise.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        return map[0];
    }

    private static MapsActivity openMap(HomeScreen home) {
        // The map menu item is expected to start MapsActivity for a result.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.item_map));
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
    }

    private static File geotaggedPhoto(String name, int color, int age) throws Exception {
        return geotag(photo(dcim(), name, color, 40, 30, age));
    }

    private static File geotag(File file) throws Exception {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // EXIF rationals give degrees, minutes and seconds: 10/1,20/1,30/1 N is 10 + 20/60 +
        // 30/3600 ≈ 10.3417, and 5/1,0/1,0/1 E is 5.0.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "10/1,20/1,30/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "5/1,0/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        return file;
    }

    @Test
    public void mapShowsGeotaggedPhotosWithPreviewOpensViewerAndTutorialOnce() throws Exception {
        File tagged = geotaggedPhoto("tagged.jpg", 0xFFFF0000, 100);
        photo(dcim(), "plain.jpg", 0xFF0000FF, 40, 30, 10);
        // a location but no picture that a decoder reads: its marker has a blank icon
        File blank = new File(dcim(), "blank.jpg");
        Files.write(blank.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // Made 100 seconds older than tagged, which is expected to keep tagged as the first
        // marker.
        geotag(blank).setLastModified(tagged.lastModified() - 100000);
        HomeScreen home = startHome();
        MapsActivity maps = openMap(home);

        // The tutorial dialog shows on the first opening.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        GoogleMap map = map(maps, R.id.map);
        // Two markers, because tagged and blank have locations and plain has none.
        assertEquals(2, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(tagged.getAbsolutePath(), marker.getTitle());
        assertEquals(10 + 20 / 60.0 + 30 / 3600.0, marker.getPosition().latitude, 1e-4);

        // The info window for a marker holds its photo preview in R.id.image.
        View contents = map.getInfoWindowAdapter().getInfoContents(marker);
        Bitmap preview = ((BitmapDrawable) ((ImageView) contents.findViewById(R.id.image)).getDrawable()).getBitmap();
        // The preview is square, and its centre pixel must be mostly red with little blue, as
        // tagged was made in red.
        assertEquals(preview.getWidth(), preview.getHeight());
        int pixel = preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2);
        // pixel >> 16 & 0xFF is the red channel and pixel & 0xFF the blue one; the hex value
        // serves as the failure message.
        assertTrue(Integer.toHexString(pixel), (pixel >> 16 & 0xFF) > 200 && (pixel & 0xFF) < 50);

        map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
        Intent viewer = shadowOf(maps).getNextStartedActivity();
        assertEquals(PhotoViewer.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the File itself as "image" and opens its pager at that file's index in
        // imageList.
        assertEquals(tagged, viewer.getSerializableExtra("image"));
        Robolectric.buildActivity(PhotoViewer.class, viewer).setup();
        assertEquals(ImageDirectory.imageList.indexOf(tagged), PhotoViewer.photoPager.getCurrentItem());

        openMap(home);
        // Opening the map again shows no further dialog, so the count stays at one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    private ActivityController<ChooseMapActivity> chooser(MapsActivity maps) {
        maps.findViewById(R.id.setLocation).performClick();
        // Stored in the field so the test can forward the chooser's result to MapsActivity.
        choose = shadowOf(maps).getNextStartedActivityForResult();
        assertEquals(ChooseMapActivity.class.getName(), choose.intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChooseMapActivity.class, choose.intent).setup();
    }

    private static void pick(ChooseMapActivity chooser, File... files) throws Exception {
        // The chooser is expected to have started SelectPhoto under its own SELECT_PHOTO code
        // during setup.
        ShadowActivity.IntentForResult select = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(SelectPhoto.class.getName(), select.intent.getComponent().getClassName());
        assertEquals(ChooseMapActivity.SELECT_PHOTO, select.requestCode);
        SelectPhoto selectPhoto = Robolectric.buildActivity(SelectPhoto.class, select.intent).setup().get();
        RecyclerView photos = (RecyclerView) selectPhoto.findViewById(R.id.photos);
        waitForImages(photos);
        for (File file : files) {
            // Each file is found by its index in filteredList and chosen by clicking its bitmap
            // view.
            photos.findViewHolderForAdapterPosition(ImageDirectory.filteredList.indexOf(file)).itemView.findViewById(R.id.bitmap).performClick();
        }
        selectPhoto.findViewById(R.id.done).performClick();
        // SelectPhoto's own result code and intent are replayed to the chooser, as if SelectPhoto
        // had returned.
        shadowOf(chooser).receiveResult(select.intent, shadowOf(selectPhoto).getResultCode(), shadowOf(selectPhoto).getResultIntent());
    }

    @Test
    public void choosingAPhotoAndTappingTheMapWritesItsLocationAndAddsAMarker() throws Exception {
        geotaggedPhoto("tagged.jpg", 0xFFFF0000, 100);
        File other = photo(dcim(), "other.jpg", 0xFF0000FF, 40, 30, 10);
        MapsActivity maps = openMap(startHome());
        ChooseMapActivity chooser = chooser(maps).get();
        GoogleMap chooseMap = map(chooser, R.id.chooseMap);
        // A tap with no photo chosen leaves the chooser open.
        chooseMap.getOnMapClickListener().onMapClick(new LatLng(1, 1));
        assertFalse(chooser.isFinishing());

        pick(chooser, other);
        // seconds with a fraction, in a locale that writes it after a comma
        Locale locale = Locale.getDefault();
        // setDefault is global, so the old locale is restored in finally to leave other tests
        // unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            chooseMap.getOnMapClickListener().onMapClick(new LatLng(45.5001, -73.5001));
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        ExifInterface exif = new ExifInterface(other.getAbsolutePath());
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        // A tolerance of one arc second, about 0.000278 degrees, covers the 0.0001 that the tap
        // adds.
        assertEquals(45.5, latLong[0], 1 / 3600.0);
        assertEquals(-73.5, latLong[1], 1 / 3600.0);
        assertEquals("N", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        // Negative coordinates are stored as W with positive values.
        assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));

        shadowOf(maps).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // Once the chooser result reaches MapsActivity, other's new location adds a second marker
        // beside tagged.
        assertEquals(2, map(maps, R.id.map).getMarkers().size());
    }

    @Test
    public void anEmptyChoiceCancelsTheChooser() throws Exception {
        photo(dcim(), "photo.jpg", 0xFF0000FF, 40, 30, 10);
        ChooseMapActivity empty = chooser(openMap(startHome())).get();
        // Pressing Done with nothing chosen finishes the chooser with RESULT_CANCELED.
        pick(empty);
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }
}
