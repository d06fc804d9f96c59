package privevel.pixely.maps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import privevel.pixely.ImageDirectory;
import privevel.pixely.R;
import privevel.pixely.selectPhoto.SelectPhoto;

import java.io.IOException;

/**
 * Lets the user pick one photo and then tap the map where it was taken; the tapped point is
 * written into the photo's EXIF data and the activity finishes with RESULT_OK.
 */
public class ChooseMapActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Request code this activity starts SelectPhoto with.
     */
    public static final int SELECT_PHOTO = 1;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_map);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.chooseMap);
        mapFragment.getMapAsync(this);
        startActivityForResult(new Intent(this, SelectPhoto.class), SELECT_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SELECT_PHOTO) {
            return;
        }
        String[] selection = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            selection = data.getStringArrayExtra("selection");
        }
        if (selection == null || selection.length == 0) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // Only the first photo of the selection gets the location.
        path = selection[0];
    }

    /**
     * Waits for a tap on the map, which gives the chosen photo its location.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap before a photo is chosen does nothing.
                if (path == null) {
                    return;
                }
                try {
                    ImageDirectory.saveLocation(path, latLng.latitude, latLng.longitude);
                    setResult(Activity.RESULT_OK);
                } catch (IOException e) {
                    e.printStackTrace();
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }
        });
    }
}
