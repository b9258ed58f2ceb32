/*
 * Shows the device's video albums in a two-column grid. It queries MediaStore for video paths and
 * ids, newest taken first, and passes the cursor to the same GalleryUtils method the photo
 * fragment uses. Tapping an album queries again and opens ShowAlbumImagesActivity with the whole
 * list, the tapped position and type 4.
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

import com.ralnerix.wave52.Adapter.GalleryVideoAdapter;
import com.ralnerix.wave52.Model.AlbumsModel;
import com.ralnerix.wave52.Model.GalleryUtils;
import com.ralnerix.wave52.R;

import java.util.ArrayList;

public class FragmentGalleryVideo extends Fragment {
    private RecyclerView mRecyclerView;
    private GalleryVideoAdapter mVideoAdapter;
    private ArrayList<AlbumsModel> videoAlbumsModels;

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
        // The video album list is read once, when the view is created; it is not reloaded on
        // resume.
        mVideoAdapter = new GalleryVideoAdapter(getActivity(), getGalleryAlbumVideos());
        mRecyclerView.setAdapter(mVideoAdapter);
        mVideoAdapter.SetOnItemClickListener(new GalleryVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                Intent GalleryAlbumsIntent = new Intent(getActivity(), ShowAlbumImagesActivity.class);
                GalleryAlbumsIntent.putExtra("position", position);
                // Type 4 marks the list as videos, where the photo fragment passes 2 to the same
                // activity.
                GalleryAlbumsIntent.putExtra("type", 4);
                // Queries MediaStore again instead of reusing the adapter's list, so the tapped
                // position indexes a fresh list.
                ArrayList<AlbumsModel> VideoArray = getGalleryAlbumVideos();
                GalleryAlbumsIntent.putExtra("albumsList", VideoArray);
                // Request code 102 tells video results apart from the photo fragment's 101.
                startActivityForResult(GalleryAlbumsIntent, 102);
            }
        });
    }

    public static Fragment newInstance(String param1, String param2) {
        FragmentGalleryVideo fragment = new FragmentGalleryVideo();
        return fragment;
    }

    private ArrayList<AlbumsModel> getGalleryAlbumVideos() {
        String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};

        // order data by date
        String orderBy = MediaStore.Video.Media.DATE_TAKEN;

        // Get all data in individual cursor
        Cursor videocursor = getActivity().managedQuery(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null,
                null, orderBy + " DESC");
        videoAlbumsModels = GalleryUtils.getAllDirectoriesWithImages(videocursor);
        return videoAlbumsModels;
    }
}
