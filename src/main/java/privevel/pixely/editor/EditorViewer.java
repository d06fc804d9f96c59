/*
 * Runs the photo editor screen. It loads the image File from the launching intent into an
 * EditorPhoto and switches between a main menu and crop, filter and sticker modes, each shown by
 * sliding a bottom panel in or out with show and hide. The filter and sticker adapters call back
 * into this activity through the public photo, chooseMenu and confirmation fields and through
 * changeMode. apply and cancel commit or revert a pending crop or filter, and each committed edit
 * sets needSave, so leaving then asks for confirmation first. Saving either overwrites the file or
 * writes a new one, then returns a RESULT_OK intent whose "action" extra is "save"; the brush and
 * collage screens close this one when they return the same action.
 */
package privevel.pixely.editor;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import privevel.pixely.AnalyticsTrackers;
import privevel.pixely.ImageDirectory;
import privevel.pixely.R;
import privevel.pixely.editor.collages.Collage;
import privevel.pixely.photo.PhotoEditor;
import privevel.pixely.photo.PhotoViewer;
import privevel.pixely.utils.Utils;

import java.io.File;

public class EditorViewer extends AppCompatActivity implements DialogInterface.OnClickListener {
    /**
     * Mode codes stored in currentMode; MENU_MODE is public because both adapters pass it back to
     * changeMode from their back item.
     */
    public static final int MENU_MODE = 0;
    public static final int STICKER_MODE = 3;
    private static final int CROP_MODE = 1;
    private static final int FILTER_MODE = 2;
    /**
     * Length in milliseconds of every panel slide in show and hide.
     */
    private static final int ANIM_DURATION = 300;
    /**
     * Request codes that onActivityResult uses to tell the brush result from the collage result.
     */
    private static final int BRUSH_CODE = 1;
    public static final int REQUEST_COLLAGE = 10;

    public RelativeLayout confirmation;
    public EditorPhoto photo;
    public RecyclerView chooseMenu;
    /**
     * Static handle set by brush just before the drawing screen starts, and cleared in onDestroy
     * only while it still points at this instance, so an older activity being destroyed cannot
     * clear a newer one.
     */
    public static EditorViewer instance;
    private int currentMode;
    private LinearLayout menu;
    private FilterAdapter filterAdapter;
    private File image;
    /**
     * Set by apply and applyRotation; while true, back and discard show the discard dialog instead
     * of finishing at once.
     */
    private boolean needSave = false;
    private StickerAdapter stickerAdapter;
    private RelativeLayout rotation;

    public int getMode() {
        return currentMode;
    }

    /**
     * Hides the panels of the mode being left, then shows the panels of the new one. The menu is
     * hidden for any mode other than MENU_MODE, so switching to MENU_MODE leaves it to be shown by
     * the switch.
     */
    public void changeMode(int mode) {
        if (mode != MENU_MODE) hide(menu);
        // Tear down the panels of the mode being left; filter and sticker modes share chooseMenu
        // and differ only in which adapter it holds.
        if (currentMode == CROP_MODE) photo.hideSelection();
        if (currentMode == FILTER_MODE) hide(chooseMenu);
        if (currentMode == STICKER_MODE) hide(chooseMenu);
        switch (mode) {
            case CROP_MODE:
                photo.showSelection();
                // Reset the selector to a plain crop rectangle, dropping any sticker image,
                // rotation mode and buttons left on it by sticker placement.
                photo.selector.rotationMode = false;
                photo.selector.displayButtons = false;
                photo.selector.image = null;
                photo.selector.displayImage = false;
                show(confirmation);
                break;
            case FILTER_MODE:
                show(chooseMenu);
                chooseMenu.setAdapter(filterAdapter);
                break;
            case STICKER_MODE:
                show(chooseMenu);
                chooseMenu.setAdapter(stickerAdapter);
                break;
            case MENU_MODE:
                show(menu);
        }
        currentMode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor is only available from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Utils.getColor(this, R.color.colorAccent));
        }
        setContentView(R.layout.activity_editor_viewer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utils.loadSize(this);
        this.rotation = (RelativeLayout) findViewById(R.id.rotation);
        this.menu = (LinearLayout) findViewById(R.id.menu);
        this.confirmation = (RelativeLayout) findViewById(R.id.confirmation);

        // A 100x100 black bitmap fills the photo view and serves as the filter preview until the
        // real image and its thumbnail finish loading asynchronously.
        Bitmap defaultBmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(defaultBmp);
        canvas.drawColor(Color.BLACK);
        canvas.save();
        Bundle bundle = getIntent().getExtras();

        // The launching intent must carry the image File under the "image" key; with no extras at
        // all, bundle is null and this line throws.
        this.image = (File) bundle.get("image");
        this.photo = (EditorPhoto) findViewById(R.id.photo);
        photo.setImageBitmap(this, defaultBmp);
        PhotoEditor.loadBitmap(this, image, new OnFinishLoadingRun() {
            @Override
            public void OnFinishLoadingDo(Bitmap bitmap) {
                // The decoded image replaces the black placeholder once loading completes.
                photo.setImageBitmap(bitmap);
            }
        }, true);
        RelativeLayout mainBackground = ((RelativeLayout) findViewById(R.id.main_background));
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        mainBackground.setBackground(colorDrawable);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.chooseMenu = (RecyclerView) findViewById(R.id.filterMenu);
        chooseMenu.setLayoutManager(layoutManager);
        Utils.loadSize(this);
        // Both bottom panels get a height of Utils.getScaledHeight(200) and bottom gravity; show
        // and hide animate bottomMargin and cast to FrameLayout.LayoutParams, so these params must
        // stay FrameLayout ones.
        FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.getScaledHeight(200));
        menuParams.gravity = Gravity.BOTTOM;
        menuParams.setMargins(0, 5, 0, 5);
        menu.setLayoutParams(menuParams);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.getScaledHeight(200));
        params.gravity = Gravity.BOTTOM;
        chooseMenu.setLayoutParams(params);
        this.filterAdapter = new FilterAdapter(defaultBmp, this);
        this.stickerAdapter = new StickerAdapter(this);
        chooseMenu.setAdapter(filterAdapter);
        // Starts loading the small thumbnail that every filter preview is drawn from.
        filterAdapter.update(image);
        filterAdapter.notifyDataSetChanged();
        // All secondary panels start hidden; hide slides each one down and then sets it GONE.
        hide(confirmation);
        hide(rotation);
        hide(chooseMenu);
    }

    /**
     * Reports every touch that no view consumed as handled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than item_save, whatever its id, is handled as a discard.
        if (item.getItemId() == R.id.item_save) {
            done();
        } else {
            discard();
        }
        return true;
    }

    /**
     * Asks whether to overwrite the original or save a new photo. Both buttons write photo.bitmap,
     * set RESULT_OK with action "save" and the file path, move PhotoViewer's pager when one
     * exists, and finish.
     */
    private void done() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.dialog_overwrite));
        builder.setMessage(getString(R.string.dialog_overwrite_question));
        builder.setPositiveButton(getString(R.string.overwrite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                ImageDirectory.saveOverwrite(photo.bitmap, image.getAbsolutePath());
                AnalyticsTrackers.getInstance().sendHit("Edit", "Overwrite", "Editor");

                Intent resultIntent = new Intent();
                resultIntent.putExtra("action", "save");
                resultIntent.putExtra("file", image.getAbsolutePath());
                EditorViewer.this.setResult(Activity.RESULT_OK, resultIntent);
                // Pages the viewer to the overwritten image's index in ImageDirectory.imageList.
                if (PhotoViewer.photoPager != null)
                    PhotoViewer.photoPager.setCurrentItem(ImageDirectory.imageList.indexOf(image));
                EditorViewer.this.finish();
            }
        });
        builder.setNegativeButton(getString(R.string.new_photo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                String saveName = ImageDirectory.saveNewBitmap(photo.bitmap);
                AnalyticsTrackers.getInstance().sendHit("Edit", "Save new photo", "Editor");

                Intent resultIntent = new Intent();
                resultIntent.putExtra("action", "save");
                resultIntent.putExtra("file", saveName);
                EditorViewer.this.setResult(Activity.RESULT_OK, resultIntent);
                // After saving a new photo the pager is moved to position 0.
                if (PhotoViewer.photoPager != null) PhotoViewer.photoPager.setCurrentItem(0);
                EditorViewer.this.finish();
            }
        });
        builder.show();
    }

    /**
     * Unlike onBackPressed, finishing here sets no result intent.
     */
    private void discard() {
        if (needSave) {
            showDiscard();
        } else {
            finish();
        }
    }

    private void showDiscard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.dialog_discard));
        builder.setMessage(getString(R.string.dialog_discard_question));
        // The positive button is routed to this activity's onClick, which logs the discard and
        // finishes; cancel only dismisses the dialog.
        builder.setPositiveButton(getString(R.string.discard), this);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    public void crop(View view) {
        changeMode(CROP_MODE);
    }

    public void sticker(View v) {
        changeMode(STICKER_MODE);
    }

    public void filter(View view) {
        changeMode(FILTER_MODE);
    }

    public void collage(View view) {
        Intent myIntent = new Intent(this, Collage.class);
        myIntent.putExtra("path", image.getAbsolutePath());
        this.startActivityForResult(myIntent, REQUEST_COLLAGE);
    }

    /**
     * Commits the pending edit of the current mode and returns to the menu. For a crop, the
     * selection rectangle, held in view coordinates sized by photo.bounds, is rescaled to bitmap
     * pixels before cutting; a filter is already showing on the view, so its bitmap is simply set
     * again.
     */
    public void apply(View view) {
        if (currentMode == CROP_MODE) {
            Rect selected = photo.selector.rectangle;
            int bitmapWidth = photo.bitmap.getWidth();
            int bitmapHeight = photo.bitmap.getHeight();
            int screenWidth = photo.bounds.right - photo.bounds.left;
            int screenHeight = photo.bounds.bottom - photo.bounds.top;
            // Multiplying before dividing keeps integer precision: with a 2000-pixel-wide bitmap
            // shown 500 pixels wide, left 100 becomes 100*2000/500 = 400. The edges are written
            // back into photo.selector.rectangle itself.
            selected.left = selected.left * bitmapWidth / screenWidth;
            selected.right = selected.right * bitmapWidth / screenWidth;
            selected.top = selected.top * bitmapHeight / screenHeight;
            selected.bottom = selected.bottom * bitmapHeight / screenHeight;

            // Width and height come from the rescaled edges, so the cut region matches the
            // selection in bitmap pixels.
            Bitmap bmp = Bitmap.createBitmap(photo.bitmap, selected.left, selected.top, selected.right - selected.left, selected.bottom - selected.top);
            photo.hideSelection();
            photo.setImageBitmap(this, bmp);
        }
        if (currentMode == FILTER_MODE) {
            // Sets the filtered bitmap through the same Activity-taking setImageBitmap that a crop
            // uses.
            photo.setImageBitmap(this, ((BitmapDrawable) photo.getDrawable()).getBitmap());
        }
        hide(confirmation);
        changeMode(MENU_MODE);
        show(menu);
        needSave = true;
    }

    /**
     * Drops the pending edit. In filter mode it restores photo.copyBitmap, the copy FilterAdapter
     * took before applying the filter, and reopens the filter list; in crop mode it shows the menu
     * and sets currentMode directly without calling changeMode.
     */
    public void cancel(View view) {
        photo.hideSelection();
        hide(confirmation);

        if (currentMode == FILTER_MODE) {
            show(chooseMenu);
            photo.setImageBitmap(this, photo.copyBitmap);
        }
        if (currentMode == CROP_MODE) {
            show(menu);
            currentMode = MENU_MODE;
        }

    }

    @Override
    public void onBackPressed() {
        // With no committed edits, finishes with RESULT_OK and action "discard"; otherwise asks
        // first through the discard dialog.
        if (needSave) {
            showDiscard();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("action", "discard");
            setResult(Activity.RESULT_OK, resultIntent);
            AnalyticsTrackers.getInstance().sendHit("Edit", "Discard", "Editor");
            finish();
        }
    }

    /**
     * Sets up the single rotationBar with the caller's range, position and listener, whitening its
     * progress track, and then slides the rotation panel in.
     */
    void showRotation(int currentRotation, int maxRotation, SeekBar.OnSeekBarChangeListener listener) {
        SeekBar rotationBar = (SeekBar) findViewById(R.id.rotationBar);
        rotationBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        rotationBar.setOnSeekBarChangeListener(listener);
        rotationBar.setMax(maxRotation);
        rotationBar.setProgress(currentRotation);
        show(rotation);
    }

    /**
     * Makes the view visible and animates its bottomMargin from -(height + bottom padding) up to
     * 0, so it slides up from below the bottom edge; a 200-pixel view with 10 pixels of padding
     * runs from -210 to 0. A view that has not been laid out yet has height 0 and just appears.
     */
    public void show(final View view) {
        view.setVisibility(View.VISIBLE);
        ValueAnimator anim = ValueAnimator.ofInt(-view.getHeight() - view.getPaddingBottom(), 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.bottomMargin = val;
                view.setLayoutParams(layoutParams);
            }
        });
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(ANIM_DURATION);
        anim.start();
    }

    /**
     * Mirror of show with acceleration; the view stays visible while sliding out and becomes GONE
     * only once the animation ends.
     */
    public void hide(final View view) {
        ValueAnimator anim = ValueAnimator.ofInt(0, -view.getPaddingBottom() - view.getHeight());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.bottomMargin = val;
                view.setLayoutParams(layoutParams);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(ANIM_DURATION);
        anim.start();
    }

    /**
     * Commits a placed sticker by merging photo.selector.image into the bitmap at
     * photo.lastRectangle through overlay, then closes the selection and rotation panel and
     * returns to the sticker list.
     */
    public void applyRotation(View view) {
        photo.setImageBitmap(photo.overlay(photo.bitmap, photo.selector.image, photo.lastRectangle));
        photo.hideSelection();
        hide(rotation);
        show(chooseMenu);
        needSave = true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsTrackers.getInstance().sendHit("Edit", "Discard", "Editor");
        finish();
    }

    /**
     * Gives DrawViewer the same image File and publishes this activity through the static instance
     * field before starting it.
     */
    public void brush(View view) {
        Intent myIntent = new Intent(this, DrawViewer.class);
        myIntent.putExtra("image", image);
        myIntent.putExtra("fromHome", false);
        instance = this;
        this.startActivityForResult(myIntent, BRUSH_CODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A "save" action returned by either the collage or the brush screen closes this editor as
        // well; non-OK results or any other action leave it open.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_COLLAGE) {
            Bundle extras = data.getExtras();
            String str = (String) extras.get("action");
            if (str != null) {
                if (str.equals("save")) {
                    finish();
                }
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == BRUSH_CODE) {
            Bundle extras = data.getExtras();
            String str = (String) extras.get("action");
            if (str != null) {
                if (str.equals("save")) {
                    finish();
                }
            }
        }
    }
}
