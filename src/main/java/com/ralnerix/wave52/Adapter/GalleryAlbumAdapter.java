/*
 * Shows the gallery's folders in a RecyclerView. Each row shows its first file, loaded by Glide
 * from local storage, and the folder name with its file count. Each holder sets itself as the
 * click listener when it is created. A click passes the view and the holder's current position to
 * the listener set through SetOnItemClickListener, if one has been set.
 */
package com.ralnerix.wave52.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnerix.wave52.Model.AlbumsModel;
import com.ralnerix.wave52.R;

import java.util.ArrayList;

/**
 * The gallery's picture folders, each shown by its newest file and its name; a tap goes to the
 * OnItemClickListener.
 */
public class GalleryAlbumAdapter extends RecyclerView.Adapter<GalleryAlbumAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<AlbumsModel> albums;
    /**
     * This may stay null; taps are then ignored.
     */
    private OnItemClickListener onItemClickListener;

    public GalleryAlbumAdapter(Context context, ArrayList<AlbumsModel> albums) {
        mContext = context;
        this.albums = albums;
    }

    public void SetOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.gallery_album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AlbumsModel album = albums.get(position);
        // For example, a folder "Camera" with 12 files shows "Camera (12)".
        holder.name.setText(album.folderName + " (" + album.folderImages.size() + ")");
        // The cover is the folder's first entry, so every folder must hold at least one file;
        // get(0) throws on an empty list.
        Glide.with(mContext).load("file://" + album.folderImages.get(0)).centerCrop()
                .placeholder(R.drawable.image_loading).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.album_img);
            name = (TextView) itemView.findViewById(R.id.album_name);
            // The listener is set once per holder, when it is created, not on every bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The position is read at tap time; it is -1 (NO_POSITION) while the item is being
                // removed.
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
