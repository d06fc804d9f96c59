package privevel.pixely.selectPhoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import privevel.pixely.ImageDirectory;
import privevel.pixely.R;
import privevel.pixely.photo.PhotoEditor;
import privevel.pixely.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the gallery's photos; a tap toggles one, Done returns their absolute paths under
 * "selection" with RESULT_OK, and back leaves with RESULT_CANCELED.
 */
public class SelectPhoto extends AppCompatActivity {
    private static final int SPAN_SIZE = 3;
    private final ArrayList<File> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        final int size = Utils.getPhotoWidth(this, SPAN_SIZE);
        RecyclerView photos = (RecyclerView) findViewById(R.id.photos);
        photos.setLayoutManager(new GridLayoutManager(this, SPAN_SIZE));
        photos.setAdapter(new RecyclerView.Adapter<PhotoHolder>() {
            @Override
            public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new PhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mylist, parent, false));
            }

            @Override
            public void onBindViewHolder(PhotoHolder holder, int position) {
                File file = ImageDirectory.filteredList.get(position);
                PhotoEditor.loadImageThumbnail(SelectPhoto.this, file, holder.imageView, size, size);
                holder.mark(selected.contains(file));
            }

            @Override
            public int getItemCount() {
                return ImageDirectory.filteredList.size();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] selection = new String[selected.size()];
                for (int i = 0; i < selection.length; i++) {
                    selection[i] = selected.get(i).getAbsolutePath();
                }
                setResult(Activity.RESULT_OK, new Intent().putExtra("selection", selection));
                finish();
            }
        });
    }

    class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imageView;

        PhotoHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.bitmap);
            imageView.setOnClickListener(this);
        }

        void mark(boolean on) {
            imageView.setColorFilter(on ? Color.argb(100, 2, 119, 189) : Color.TRANSPARENT);
        }

        @Override
        public void onClick(View v) {
            File file = ImageDirectory.filteredList.get(getAdapterPosition());
            if (!selected.remove(file)) {
                selected.add(file);
            }
            mark(selected.contains(file));
        }
    }
}
