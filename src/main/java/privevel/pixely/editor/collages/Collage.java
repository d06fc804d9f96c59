/*
 * Activity that builds a square collage from a strip of chosen photos, a strip of layout
 * thumbnails and a collage area where photos are dropped into cells. Photos come from the
 * launching intent's "path" extra or from a selection result. They are dragged from the strip onto
 * the area, and the drop handler passes the drop point and path to the current CollageInfo.
 * Tapping a layout thumbnail replaces collage and calls init to rebuild the area. Saving renders
 * that layout into a size-by-size bitmap, writes it through ImageDirectory, and returns the path
 * in the result intent with action "save"; other exits return "discard".
 */
package privevel.pixely.editor.collages;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import privevel.pixely.AnalyticsTrackers;
import privevel.pixely.ImageDirectory;
import privevel.pixely.R;
import privevel.pixely.photo.PhotoEditor;
import privevel.pixely.photo.PhotoViewer;
import privevel.pixely.utils.Utils;

import java.io.File;

public class Collage extends AppCompatActivity {

    /**
     * Request code for the photo-selection activity whose result onActivityResult reads.
     */
    public static final int SELECT_PHOTO = 1;
    private SelectedPhotosAdapter selectedPhotosAdapter;
    /**
     * The layout on screen. It is public so CollageAdapter can swap it, and it is read by the drop
     * handler, back press and save.
     */
    public CollageInfo collage;
    /**
     * Side of the square collage: the smaller screen dimension, so the square fits in either
     * orientation.
     */
    private int size;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
            // The result carries a String array under "selection". Each path is appended to the
            // strip in order; a missing array adds nothing.
            String[] selection = (String[]) data.getExtras().get("selection");
            if (selection == null) return;

            for (String path : selection) {
                selectedPhotosAdapter.add(path);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Utils.getColor(this, R.color.colorAccent));
        }

        Utils.loadSize(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // A 1080 by 1920 screen gives size 1080, and every layout and the saved image use a 1080
        // square.
        size = Math.min(width, height);

        System.gc();

        AnalyticsTrackers.initialize(this);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        final RecyclerView selectedPhotos = (RecyclerView) findViewById(R.id.selectedPhotos);
        selectedPhotos.getLayoutParams().height = Utils.getScaledHeight(250);
        selectedPhotos.setLayoutManager(layoutManager);

        selectedPhotosAdapter = new SelectedPhotosAdapter(this);
        selectedPhotos.setAdapter(selectedPhotosAdapter);

        LinearLayoutManager collageLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView collageLayout = (RecyclerView) findViewById(R.id.collageLayout);
        collageLayout.setLayoutManager(collageLayoutManager);

        CollageAdapter collageAdapter = new CollageAdapter(this, this);
        collageLayout.setAdapter(collageAdapter);

        // A single path passed by the launching screen is preloaded into the strip.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("path") != null)
            selectedPhotosAdapter.add((String) getIntent().getExtras().get("path"));

        // Thumbnails and layouts are added in pairs, so the adapter's index i matches layout i.
        // The first one added, TwoTwo, is the one shown when the activity opens.
        collageAdapter.add(R.drawable.collage1, new TwoTwo(this, size, size));
        collageAdapter.add(R.drawable.collage2, new OneOneVertical(this, size, size));
        collageAdapter.add(R.drawable.collage3, new OneOne(this, size, size));
        collageAdapter.add(R.drawable.collage4, new TwoTwo2(this, size, size));
        collageAdapter.add(R.drawable.collage5, new OneTwo(this, size, size));
        collageAdapter.add(R.drawable.collage6, new TwoOne(this, size, size));
        collageAdapter.add(R.drawable.collage7, new ThreeThree(this, size, size));

        findViewById(R.id.col).setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DROP:
                        // The clip text holds the index of the dragged photo in the selected list
                        String text = event.getClipData().getItemAt(0).getText().toString();
                        // Text that is not a whole number makes this throw NumberFormatException.
                        int pos = Integer.parseInt(text);
                        // These are passed unchanged to dropped, which tests them against each
                        // cell's on-screen rectangle.
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        
                        collage.dropped(x, y, selectedPhotosAdapter.selectedPhotos.get(pos).path);
                        break;
                    default:
                        break;
                }

                // Returning true for every action keeps this view receiving the drag's later
                // events, including the drop.
                return true;
            }
        });

        // Must be set before init, which calls initLayout on it.
        collage = collageAdapter.collageInfo.get(0);
        init();
    }

    @Override
    public void onBackPressed() {
        // nullImages counts empty cells. Once every cell holds a photo, the user is asked whether
        // to save; otherwise the activity finishes at once with a "discard" result.
        if (collage.nullImages <= 0) saveDialog();
        else {
            AnalyticsTrackers.getInstance().sendHit("Edit", "Discard", "GIFCreator");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("action", "discard");
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    private void saveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.dialog_save_photo));
        builder.setMessage(getString(R.string.dialog_save_photo_question));
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The collage is rendered and written synchronously, before the result intent is
                // built.
                String saveName = save();
                AnalyticsTrackers.getInstance().sendHit("Edit", "Save", "GIFCreator");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("file", saveName);
                resultIntent.putExtra("action", "save");
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTrackers.getInstance().sendHit("Edit", "Discard", "GIFCreator");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("action", "discard");
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });
        builder.show();
    }

    private String save() {
        Bitmap bitmap = createCollage(collage, size, size);
        File file = new File(ImageDirectory.saveNewBitmap(bitmap));

        // If the viewer's pager exists, it moves to the new file's place in the image list;
        // indexOf gives -1 when the file is not listed.
        if (PhotoViewer.photoPager != null)
            PhotoViewer.photoPager.setCurrentItem(ImageDirectory.imageList.indexOf(file));

        return file.getAbsolutePath();
    }

    /**
     * Fills a white square, then for each filled cell decodes the photo scaled to cover the cell.
     * It crops that photo to the cell using the on-screen photo's pan offset and draws it at the
     * cell's origin.
     */
    private Bitmap createCollage(CollageInfo collageInfo, int width, int height) {
        final int padding = 8;

        // Gives the layout fractions a base of size minus 8, the same base initLayout uses on
        // screen. With size 1080 a half-width cell is 536 wide, and 528 after the padding below.
        collageInfo.set(width - padding, height - padding);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(Color.WHITE);

        for (int cell = 0; cell < collageInfo.paths.size(); cell++) {
            // paths holds one entry per cell, so the cell index lines up with photos and the cell
            // geometry. A null path is a cell that is still empty: it stays white.
            String path = collageInfo.paths.get(cell);
            if (path == null) continue;
            int wid = collageInfo.getW(cell) - padding;
            int heg = collageInfo.getH(cell) - padding;

            Point point = PhotoEditor.getDimensions(new File(path));
            int sourceWidth = point.x;
            int sourceHeight = point.y;
            int mul, dem;
            double widthRatio = (double) sourceWidth / wid;
            double heightRatio = (double) sourceHeight / heg;
            // Scales by the smaller source-to-cell ratio so the photo covers the whole cell. For a
            // 4000x3000 photo in a 500x500 cell, the width ratio is 8 and the height ratio 6, so
            // the height drives the scale and the result is 666x500.
            if (widthRatio < heightRatio) {
                mul = wid;
                dem = sourceWidth;
            } else {
                mul = heg;
                dem = sourceHeight;
            }

            sourceWidth = sourceWidth * mul / dem;
            sourceHeight = sourceHeight * mul / dem;

            System.gc();
            Bitmap bitmapPhoto = PhotoEditor.decodeSampledBitmapFromResource(new File(path), sourceWidth, sourceHeight);
            // Rescaled to exactly the computed size, which is the scale getPhoto uses on screen,
            // so the on-screen pan offsets apply unchanged.
            Bitmap bitmapPhotoResized = Bitmap.createScaledBitmap(bitmapPhoto, sourceWidth, sourceHeight, true);
            // The crop starts at minus the photo's translation: a photo dragged 50 pixels left is
            // cropped from x = 50.
            Bitmap croppedPhoto = PhotoEditor.crop(bitmapPhotoResized, wid, heg, -(int) collageInfo.photos.get(cell).getTranslateX(), -(int) collageInfo.photos.get(cell).getTranslateY());
            // The two half-padding terms add 8, matching the on-screen 4-pixel layout padding plus
            // the cell's 4-pixel margin.
            canvas.drawBitmap(croppedPhoto, collageInfo.getX(cell) + padding / 2 + padding / 2, collageInfo.getY(cell) + padding / 2 + padding / 2, null);
        }

        return bitmap;
    }

    /**
     * Rebuilds the collage area for whatever layout collage holds, so callers set collage first.
     */
    public void init() {
        collage.initLayout();
    }
}
