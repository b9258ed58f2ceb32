package com.ralnerix.wave52.Adapter;

import android.content.Context;

import com.ralnerix.wave52.Model.AlbumsModel;

import java.util.ArrayList;

/**
 * The gallery's video folders, shown as the picture folders are (Glide draws a video's frame).
 */
public class GalleryVideoAdapter extends GalleryAlbumAdapter {

    public GalleryVideoAdapter(Context context, ArrayList<AlbumsModel> albums) {
        super(context, albums);
    }
}
