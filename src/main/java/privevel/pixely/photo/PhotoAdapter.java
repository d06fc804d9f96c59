/*
 * Binds the photo grid in a RecyclerView, one thumbnail per file. A tap opens PhotoViewer with the
 * tapped view's screen bounds. A long press starts an action mode that hides the HomeScreen bars,
 * tracks chosen files, and offers deletion. remove takes a file out of the list with an undo
 * snackbar and records it in ImageDirectory.removeList. The row count comes from files, while
 * thumbnails and selection look up ImageDirectory.imageList by the same position, so the two lists
 * must line up index for index.
 */
package privevel.pixely.photo;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import privevel.pixely.HomeScreen;
import privevel.pixely.ImageDirectory;
import privevel.pixely.R;
import privevel.pixely.tabs.Gallery;
import privevel.pixely.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.FileHolder> {

    private final Context context;
    private final Activity activity;
    private final List<File> files;
    /**
     * Files picked during action mode; deselectAll empties it when the mode ends.
     */
    private final List<File> selectedFiles;
    /**
     * Routes taps either to selection or to zoomImage; set by the first long press and cleared in
     * onDestroyActionMode.
     */
    private boolean selectionMode;
    private final View view;
    /**
     * Every ImageView any holder has created, including recycled ones not currently bound, so
     * deselectAll can clear the highlight on all of them.
     */
    private final ArrayList<ImageView> imageList = new ArrayList<>();
    /**
     * Request code for every PhotoViewer launch from this grid.
     */
    public static final int RQC = 1;


    /**
     * Set in onCreateActionMode; Activity.startActionMode runs that callback before returning, so
     * the first selection call in onLongClick finds it set.
     */
    private ActionMode mActionMode;

    public PhotoAdapter(Context context, List<File> fileList, View view) {
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        this.files = fileList;
        this.view = view;
        this.selectedFiles = new ArrayList<File>();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mylist, viewGroup, false);
        final ImageView imageView = (ImageView) itemView.findViewById(R.id.bitmap);
        imageView.setPadding(5, 0, 5, 3);
        return new FileHolder(itemView);
    }

    public class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final ImageView imageView;

        public FileHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.bitmap);
            imageView.setOnClickListener(this);
            imageView.setOnLongClickListener(this);
            // Registers the view so deselectAll can reach it later.
            imageList.add(imageView);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION (-1) for an item that is being removed, which
            // the lookups by position cannot take.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (selectionMode) {
                selection(view, getAdapterPosition());
            } else {
                zoomImage(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
            // Only the first long press starts the action mode and hides the bars; later long
            // presses during selection just toggle the item.
            if (!selectionMode) {
                activity.startActionMode(new ActionBarCallBack());
                HomeScreen.toolbar.setVisibility(View.GONE);
                HomeScreen.tabLayout.setVisibility(View.GONE);
                HomeScreen.appBarLayout.setPadding(0, 0, 0, 0);
            }
            selectionMode = true;
            // selection always returns true, which consumes the long press so no click follows it.
            return selection(v, getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(FileHolder fileHolder, int i) {
        fileHolder.imageView.setVisibility(View.VISIBLE);
        // A recycled view may still carry the highlight of another position, so it is reset here
        // and loadBitmap reapplies it if the file is in selectedFiles.
        deselect(fileHolder.imageView);
        loadBitmap(i, fileHolder.imageView);
    }

    private void zoomImage(View v, int position) {
        Intent intent = new Intent(context, PhotoViewer.class);
        int[] screenLocation = new int[2];
        // The screen location and size let PhotoViewer animate the zoom from the thumbnail's exact
        // place.
        v.getLocationOnScreen(screenLocation);
        intent.putExtra("left", screenLocation[0])
                .putExtra("top", screenLocation[1])
                .putExtra("width", v.getWidth())
                .putExtra("height", v.getHeight())
                .putExtra("image", ImageDirectory.imageList.get(position));
        // On Lollipop and later the status bar and navigation bar join the scene transition; if
        // building the transition throws, the activity is launched without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View statusBar = activity.findViewById(android.R.id.statusBarBackground);
            View navigationBar = activity.findViewById(android.R.id.navigationBarBackground);
            Pair<View,String>[] pairs = new Pair[]{
                Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME),
                Pair.create(navigationBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME)
            };
            try {
                Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(activity, pairs).toBundle();
                activity.startActivityForResult(intent, RQC, bundle);
            } catch (Exception ignored) {
                activity.startActivityForResult(intent, RQC);
            }
        } else {
            activity.startActivityForResult(intent, RQC);
        }
    }

    /**
     * Matches by absolute path rather than by object identity, and removes only the first match.
     */
    public void remove(final File file) {
        for (File listed : files) {
            if (listed.getAbsolutePath().equals(file.getAbsolutePath())) {
                // The index is taken before removal so undo reinserts at the same place; removing
                // index 3 of 10 leaves 9 items, and undo adds the file back at 3.
                final int position = files.indexOf(listed);
                files.remove(listed);
                notifyItemRemoved(position);
                PhotoViewer.photoPagerAdapter.notifyDataSetChanged();
                // The removal is saved at once, and undo removes the file from removeList and
                // saves again, so the stored list matches the visible grid.
                ImageDirectory.removeList.add(file);
                ImageDirectory.saveRemoved();
                Snackbar.make(view, "Photo removed from app.", Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        files.add(position, file);
                        notifyItemInserted(position);
                        PhotoViewer.photoPagerAdapter.notifyDataSetChanged();
                        ImageDirectory.removeList.remove(file);
                        ImageDirectory.saveRemoved();
                    }
                }).show();
                // The for-each iterator must not advance after files was modified, or it throws
                // ConcurrentModificationException.
                break;
            }
        }
    }

    private void select(ImageView imageView) {
        imageView.setSelected(true);
        // A blue tint at alpha 100 of 255, so the photo stays visible under the highlight.
        imageView.setColorFilter(Color.argb(100, 2, 119, 189));
        imageView.setBackgroundColor(Utils.getColor(context, R.color.colorPrimaryDark));
    }

    private void deselect(ImageView imageView) {
        imageView.setSelected(false);
        imageView.setColorFilter(Color.TRANSPARENT);
        imageView.setBackgroundColor(Color.WHITE);
    }

    /**
     * Restores the highlight only for files already in selectedFiles; it never adds or removes
     * files from that list.
     */
    private void setSelection(View v, int position) {
        deselect((ImageView) v);
        final File file = ImageDirectory.imageList.get(position);
        if (file != null) {
            if (selectedFiles.contains(file)) {
                select((ImageView) v);
            }
        }
    }

    private void deselectAll() {
        for (ImageView imageView : imageList) {
            deselect(imageView);
        }
        selectedFiles.clear();
    }

    /**
     * Toggles the file at this position; deselecting the last one finishes the action mode, which
     * runs onDestroyActionMode. The title shows the count, for example "3 photos".
     */
    private boolean selection(View v, int position) {
        File file = ImageDirectory.imageList.get(position);
        if (selectedFiles.contains(file)) {
            deselect((ImageView) v);
            selectedFiles.remove(file);
            if (selectedFiles.isEmpty()) {
                mActionMode.finish();
            }
        } else {
            select((ImageView) v);
            selectedFiles.add(file);
        }
        mActionMode.setTitle(selectedFiles.size() + " photos");
        return true;
    }

    private void loadBitmap(int position, ImageView imageView) {
        PhotoEditor.loadImageThumbnail(context, ImageDirectory.imageList.get(position), imageView, Gallery.PHOTO_SIZE, Gallery.PHOTO_SIZE);
        setSelection(imageView, position);
    }

    private class ActionBarCallBack implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            android.view.MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_selection, menu);
            mActionMode = mode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Utils.getColor(context, R.color.colorMenuSelection));
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.item_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle(context.getString(R.string.dialog_delete_photo1) + selectedFiles.size() + context.getString(R.string.dialog_delete_photos2));
                    builder.setMessage(context.getString(R.string.dialog_delete_photos) + selectedFiles.size() + context.getString(R.string.dialog_delete_photos2));
                    builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the chosen files from storage, then reloads ImageDirectory
                            // and notifies its listeners so the lists are rebuilt; finishing the
                            // mode clears the selection.
                            for (File file : selectedFiles) {
                                file.delete();
                            }
                            ImageDirectory.load();
                            ImageDirectory.notifyListeners();
                            mActionMode.finish();
                        }
                    });
                    builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Undoes what onCreateActionMode and onLongClick changed: clears every highlight,
            // restores the status bar colour, shows the bars again, and brings back the app bar's
            // top padding.
            deselectAll();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Utils.getColor(context, R.color.colorPrimaryDark));
            }
            HomeScreen.toolbar.setVisibility(View.VISIBLE);
            HomeScreen.tabLayout.setVisibility(View.VISIBLE);
            HomeScreen.appBarLayout.setPadding(0, (int)context.getResources().getDimension(R.dimen.appbar_padding_top),0, 0);
            selectionMode = false;
        }
    }
}
