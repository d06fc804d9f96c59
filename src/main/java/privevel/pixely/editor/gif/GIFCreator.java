/*
 * Activity where the user gathers photos in a horizontal list and saves up to five of them as an
 * animated GIF. Photos come back from the picker through onActivityResult into GifAdapter, which
 * keeps them newest first. The floating button runs createGif, which registers a MediaStore image
 * entry, streams frames through AnimatedGIFEncoder into it, refreshes ImageDirectory and finishes
 * with an action extra of save plus the file path. Back press finishes with discard instead; both
 * report RESULT_OK, so the caller tells them apart by the extra.
 */
package privevel.pixely.editor.gif;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import privevel.pixely.AnalyticsTrackers;
import privevel.pixely.AnimatedGIFEncoder;
import privevel.pixely.ImageDirectory;
import privevel.pixely.R;
import privevel.pixely.photo.PhotoEditor;
import privevel.pixely.utils.Utils;

import java.io.File;
import java.io.OutputStream;

public class GIFCreator extends AppCompatActivity {

    /**
     * Request code shared with GifAdapter, whose add tile starts the picker with it;
     * onActivityResult reacts only to this code.
     */
    public static final int SELECT_PHOTO = 1;
    AnimatedGIFEncoder animatedGIFEncoder;
    private GifAdapter gifAdapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if((requestCode==SELECT_PHOTO)&&(resultCode== Activity.RESULT_OK)) {
            // The picker returns its paths as a String array extra named selection. Each path is
            // inserted at the front of the list, so the last path in the array ends up first.
            String[] selection=(String[])data.getExtras().get("selection");
            if(selection!=null) for(String path:selection) gifAdapter.add(path);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Utils.getColor(this,R.color.colorAccent));
        }

        Utils.loadSize(this);
        System.gc();
        AnalyticsTrackers.initialize(this);
        FloatingActionButton fab=(FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure while saving is only printed; finish is not reached, so the activity
                // stays open with its list intact.
                try {
                    createGif();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        RecyclerView selectedPhotos = (RecyclerView)findViewById(R.id.selectedPhotos);
        selectedPhotos.setLayoutManager(layoutManager);

        gifAdapter = new GifAdapter(this);
        selectedPhotos.setAdapter(gifAdapter);
    }

    @Override
    public void onBackPressed(){
        AnalyticsTrackers.getInstance().sendHit("Edit","Discard","GIF");

        Intent resultIntent = new Intent();
        resultIntent.putExtra("action","discard");
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }


    public void createGif() throws Exception{

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final String name = ImageDirectory.getDateTimeName() + ".gif";
        // This path is used only for the pre-Android 10 DATA column and as the file extra in the
        // result.
        final File file = new File(path, "/" + name);

        ContentValues values = new ContentValues();
        // From Android 10 MediaStore refuses a _data path: the file is named and placed instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        } else values.put(MediaStore.Images.Media.DATA, file.toString());
        values.put(MediaStore.Images.Media.TITLE,name);
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

        // This second put replaces the image/png value above, so the row is stored as image/gif.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
        // If the insert yields no uri, nothing is written and the activity stays open.
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
        if(uri != null){
            OutputStream outputStream = getContentResolver().openOutputStream(uri);
            animatedGIFEncoder = new AnimatedGIFEncoder();
            animatedGIFEncoder.setDelay(300);

            animatedGIFEncoder.start(outputStream);
            int added = 0;

            // At most five frames go into the GIF
            for(GifAdapter.SelectedPhoto selectedPhoto:gifAdapter.selectedPhotos){
                if(added >=5) break;
                if(selectedPhoto.path != null){
                    added++;
                    // Each frame is decoded with 300 by 300 requested, cropped square, then scaled
                    // to exactly 300 by 300, so all frames share one size whatever the source's
                    // aspect.
                    Bitmap bitmap = PhotoEditor.decodeSampledBitmapFromResource(new File(selectedPhoto.path),300,300);
                    bitmap = PhotoEditor.cropSquare(bitmap);
                    bitmap = Bitmap.createScaledBitmap(bitmap,300,300,true);
                    animatedGIFEncoder.addFrame(bitmap);
                }
            }

            // The encoder is finished before its stream is closed. Then the image list is reloaded
            // and its listeners are notified so they pick up the new file.
            animatedGIFEncoder.finish();
            if(outputStream != null) outputStream.close();
            ImageDirectory.load();
            ImageDirectory.notifyListeners();

            AnalyticsTrackers.getInstance().sendHit("Edit","Save","GIF");

            Intent resultIntent = new Intent();
            resultIntent.putExtra("action","save");
            resultIntent.putExtra("file",file.getAbsolutePath());
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
