/*
 * Shows the device's image albums in a two-column grid. It queries MediaStore for image paths and
 * ids, newest modified first, and GalleryUtils.getAllDirectoriesWithImages turns the cursor into a
 * list of AlbumsModel. Tapping an album queries again and opens ShowAlbumImagesActivity with the
 * whole list, the tapped position and type 2.
 */
package com.ralnerix.wave52.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnerix.wave52.Adapter.GalleryAlbumAdapter;
import com.ralnerix.wave52.Model.AlbumsModel;
import com.ralnerix.wave52.Model.GalleryUtils;
import com.ralnerix.wave52.R;

import java.util.ArrayList;

public class FragmentGalleryPhoto extends Fragment {

    private RecyclerView mRecyclerView;
    private GalleryAlbumAdapter mPhotoAdapter;
    private int itemHeight;
    private ArrayList<AlbumsModel> albumsModels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.chatList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The album list is read once, when the view is created; it is not reloaded on resume.
        mPhotoAdapter = new GalleryAlbumAdapter(getActivity(), getGalleryAlbumImages());
        mRecyclerView.setAdapter(mPhotoAdapter);
        mPhotoAdapter.SetOnItemClickListener(new GalleryAlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                Intent GalleryAlbumsIntent = new Intent(getActivity(), ShowAlbumImagesActivity.class);
                GalleryAlbumsIntent.putExtra("position", position);
                GalleryAlbumsIntent.putExtra("type", 2);
                // Queries MediaStore again instead of reusing the adapter's list, so the position
                // maps onto a fresh list that could differ if the media changed in between.
                ArrayList<AlbumsModel> PhotoArray = getGalleryAlbumImages();
                GalleryAlbumsIntent.putExtra("albumsList", PhotoArray);
                // Request code 101 tells photo results apart from the video fragment's 102.
                startActivityForResult(GalleryAlbumsIntent, 101);
            }
        });
    }

    public static Fragment newInstance(String param1, String param2) {
        FragmentGalleryPhoto fragment = new FragmentGalleryPhoto();
        return fragment;
    }

    private ArrayList<AlbumsModel> getGalleryAlbumImages() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

        // order data by date
        String orderBy = MediaStore.Images.Media.DATE_MODIFIED;

        // Get all data in individual cursor
        Cursor imagecursor = getActivity().managedQuery(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
                null, orderBy + " DESC");
        albumsModels = GalleryUtils.getAllDirectoriesWithImages(imagecursor);

        return albumsModels;
    }
}
