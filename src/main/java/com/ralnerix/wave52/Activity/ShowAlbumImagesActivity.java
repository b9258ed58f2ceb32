/*
 * Shows the files of one gallery folder in a three-column grid, reusing the member-list layout for
 * its RecyclerView and Done button. The folder is taken from the serialized "albumsList" extra at
 * "position". Taps toggle file paths in the selected list, and the grid shows a grey background
 * and a "Selected" label for each selected file. Done wraps the selected paths as AlbumImages and
 * opens GalleryImagesConfirmationActivity. Its OK result comes back with this screen's "type"
 * added and is returned to the caller.
 */
package com.ralnerix.wave52.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnerix.wave52.Model.AlbumImages;
import com.ralnerix.wave52.Model.AlbumsModel;
import com.ralnerix.wave52.R;

import java.util.ArrayList;

/**
 * One gallery folder's files ("albumsList" at "position"); the member picks several and confirms
 * them in GalleryImagesConfirmationActivity, whose result goes back with the media "type".
 */
public class ShowAlbumImagesActivity extends AppCompatActivity {

    /**
     * Request code for the confirmation screen, checked in onActivityResult.
     */
    private static final int CONFIRM = 0x103;
    /**
     * Holds selected paths in the order they were tapped, and that is the order sent for
     * confirmation; a path is never held twice.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_select_member is reused because it already has the member_list RecyclerView and
        // done_btn used below.
        setContentView(R.layout.activity_select_member);
        // When the caller gives no "type", 2 is used.
        type = getIntent().getIntExtra("type", 2);
        ArrayList<AlbumsModel> albums = (ArrayList<AlbumsModel>) getIntent().getSerializableExtra("albumsList");
        // With no "position" extra, the first folder is shown.
        AlbumsModel album = albums.get(getIntent().getIntExtra("position", 0));
        setTitle(album.folderName);
        final ArrayList<String> files = album.folderImages;
        RecyclerView grid = (RecyclerView) findViewById(R.id.member_list);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to
                // hold the inflated item view.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_album_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                final String path = files.get(position);
                Glide.with(ShowAlbumImagesActivity.this).load("file://" + path).centerCrop()
                        .placeholder(R.drawable.image_loading).into((ImageView) holder.itemView.findViewById(R.id.album_img));
                ((TextView) holder.itemView.findViewById(R.id.album_name)).setText(selected.contains(path) ? "Selected" : "");
                holder.itemView.setBackgroundColor(selected.contains(path) ? Color.LTGRAY : Color.TRANSPARENT);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remove returns true when the path was there, so a tap on a selected file
                        // deselects it and a tap on any other file adds it.
                        if (!selected.remove(path)) {
                            selected.add(path);
                        }
                        // getAdapterPosition is used instead of the bound position because the
                        // holder may have moved since it was bound.
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return files.size();
            }
        });
        Button doneBtn = (Button) findViewById(R.id.done_btn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, Done does nothing.
                if (selected.size() > 0) {
                    ArrayList<AlbumImages> images = new ArrayList<>();
                    for (String path : selected) {
                        images.add(new AlbumImages(path));
                    }
                    Intent confirm = new Intent(ShowAlbumImagesActivity.this, GalleryImagesConfirmationActivity.class);
                    confirm.putExtra("selectedPath", images);
                    startActivityForResult(confirm, CONFIRM);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONFIRM && resultCode == RESULT_OK && data != null) {
            // The type is added to the confirmation screen's result so the caller knows which kind
            // of media the paths are.
            data.putExtra("type", type);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
