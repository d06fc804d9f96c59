/*
 * Shows a drawing screen over one image and hands a result back to the activity that started it.
 * It wires a DrawPhoto surface to a colour picker and a width picker, and switches between brush
 * and spray tools. The bitmap comes straight from the editor's live photo or, when launched from
 * home, from an asynchronous load of the passed file. Every exit that sets a result uses RESULT_OK
 * and names the outcome in the "action" extra ("save", "discard" or "back"), adding "file" on
 * save. The back key and the non-save menu path finish without setting a result.
 */
package privevel.pixely.editor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import privevel.pixely.AnalyticsTrackers;
import privevel.pixely.ImageDirectory;
import privevel.pixely.R;
import privevel.pixely.photo.PhotoEditor;
import privevel.pixely.photo.PhotoViewer;
import privevel.pixely.utils.Utils;

import java.io.File;

/**
 * Implements DialogInterface.OnClickListener so the discard dialog can pass this activity as its
 * positive-button handler.
 */
public class DrawViewer extends AppCompatActivity implements DialogInterface.OnClickListener {
    private final boolean needSave = false;

    /**
     * File being drawn on, taken from the "image" extra; an overwrite save writes back to its
     * path.
     */
    private File image;
    /**
     * Drawing surface, also shared with both pickers through their drawPhoto fields.
     */
    private DrawPhoto photo;

    /**
     * Tool icons: the active tool is tinted lightAccent and the other white.
     */
    private ImageView mBrush;
    private ImageView mSpray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.loadSize(this);

        // The status bar colour call exists only from Lollipop, and the flag is needed for the
        // window to paint that bar's background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Utils.getColor(this, R.color.colorAccent));
        }
        setContentView(R.layout.activity_draw_viewer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mBrush = (ImageView) findViewById(R.id.brush);
        mSpray = (ImageView) findViewById(R.id.spray);

        // Brush is the starting tool, so its icon starts highlighted.
        mSpray.setColorFilter(Color.WHITE);
        mBrush.setColorFilter(Utils.getColor(this, R.color.lightAccent));

        ColorPicker colorPicker = (ColorPicker) findViewById(R.id.colorPicker);
        WidthPicker widthPicker = (WidthPicker)findViewById(R.id.widthPicker);
        RelativeLayout mainBackground = (RelativeLayout) findViewById(R.id.main_background);
        // Both pickers get the same root layout here and, further down, the same drawing view.
        colorPicker.rootView = mainBackground;
        widthPicker.rootView = mainBackground;

        // The launching intent must carry extras with "image" and "fromHome"; the next lines read
        // them without a null check.
        Bundle extras = getIntent().getExtras();

        image = (File) extras.get("image");
        boolean fromHome = extras.getBoolean("fromHome");
        photo = (DrawPhoto) findViewById(R.id.photo);
        // When not launched from home, the editor's current bitmap is shown directly, so
        // EditorViewer.instance must already hold a loaded photo. Otherwise the file is decoded
        // through PhotoEditor and shown once the callback delivers it.
        if (!fromHome)
            photo.setImageBitmap(EditorViewer.instance.photo.bitmap);
        else
            PhotoEditor.loadBitmap(this, image, new OnFinishLoadingRun() {
                @Override
                public void OnFinishLoadingDo(Bitmap bitmap) {
                    photo.setImageBitmap(bitmap);
                }
            }, true);

        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        mainBackground.setBackground(colorDrawable);

        colorPicker.drawPhoto = photo;
        widthPicker.drawPhoto = photo;

        LinearLayout menu = (LinearLayout) findViewById(R.id.menu);
        Utils.loadSize(this);
        // Pins the bottom menu to the bottom edge with a height of 200 scaled units, which relies
        // on the sizes loaded by Utils.loadSize.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.getScaledHeight(200));
        params.gravity = Gravity.BOTTOM;
        params.setMargins(0, 5, 0, 5);
        menu.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view handled are consumed here.
        return true;
    }

@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than save finishes at once, with no dialog and no result set.
        if (item.getItemId() == R.id.item_save)
            done();
        else discard();

        return true;
    }

    /**
     * Asks whether to overwrite the original image or save the drawing as a new photo.
     */
    private void done() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.dialog_overwrite));
        builder.setMessage(getString(R.string.dialog_overwrite_question));
        builder.setPositiveButton(getString(R.string.overwrite), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Writes over the original path; the result's "file" is that same path, and an
                // open PhotoViewer pager moves to the image's position in
                // ImageDirectory.imageList.
                ImageDirectory.saveOverwrite(photo.bitmap, image.getAbsolutePath());
                AnalyticsTrackers.getInstance().sendHit("Edit", "Overwrite", "Editor");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("action", "save");
                resultIntent.putExtra("file", image.getAbsolutePath());
                setResult(Activity.RESULT_OK,resultIntent);
                if (PhotoViewer.photoPager != null)
                    PhotoViewer.photoPager.setCurrentItem(ImageDirectory.imageList.indexOf(image));
                finish();
            }
        });

        builder.setNegativeButton(getString(R.string.new_photo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Stores the drawing as a new file and reports the name ImageDirectory returns; an
                // open pager moves to its first item.
                String saveName = ImageDirectory.saveNewBitmap(photo.bitmap);
                AnalyticsTrackers.getInstance().sendHit("Edit", "Save new photo", "Editor");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("action", "save");
                resultIntent.putExtra("file", saveName);
                setResult(Activity.RESULT_OK,resultIntent);
                if (PhotoViewer.photoPager != null)
                    PhotoViewer.photoPager.setCurrentItem(0);
                finish();
            }
        });

        // Dismissing the dialog without pressing a button leaves the drawing screen open.
        builder.show();
    }

    private void discard() {
        finish();
    }

    /**
     * Show an alert to discard changes to the current entry
     */
    private void showDiscard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        builder.setTitle(getString(R.string.dialog_discard));
        builder.setMessage(getString(R.string.dialog_discard_question));
        // The positive button routes to this activity's onClick, which returns the "discard"
        // result.
        builder.setPositiveButton(getString(R.string.discard), this);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Records a discard but sets no result, so the caller receives RESULT_CANCELED with no
        // data.
        AnalyticsTrackers.getInstance().sendHit("Edit", "Discard", "Editor");
        finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AnalyticsTrackers.getInstance().sendHit("Edit", "Discard", "Editor");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("action", "discard");
        setResult(Activity.RESULT_OK,resultIntent);
        finish();
    }

    /**
     * Returns the "back" action, letting the caller tell this exit apart from save and discard.
     */
    public void back(View view) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("action", "back");
        setResult(Activity.RESULT_OK,resultIntent);
        finish();
    }

    /**
     * Switches the drawing view to brush strokes and moves the highlight to the brush icon; spray
     * below mirrors it.
     */
    public void brush(View view) {
        photo.spray = false;
        mSpray.setColorFilter(Color.WHITE);
        mBrush.setColorFilter(Utils.getColor(this, R.color.lightAccent));
    }

    public void spray(View view) {
        photo.spray = true;
        mBrush.setColorFilter(Color.WHITE);
        mSpray.setColorFilter(Utils.getColor(this, R.color.lightAccent));
    }
}
