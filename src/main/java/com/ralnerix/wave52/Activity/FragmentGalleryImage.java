/*
 * Builds one page of the caption screen for one image path and its index, with the arguments kept
 * in the fragment's Bundle. When the view is created, Glide loads the local file into the image
 * view. A TextWatcher on the caption field sends the trimmed text to the static
 * GalleryImagesConfirmationActivity.setCaption under this page's index each time the text changes.
 * That static method is the only link back to the activity, so the index must match that
 * activity's list of files.
 */
package com.ralnerix.wave52.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralnerix.wave52.R;

/**
 * One chosen file in GalleryImagesConfirmationActivity, with a caption field that writes its
 * caption back there.
 */
public class FragmentGalleryImage extends Fragment {

    /**
     * The path and index go into the arguments Bundle rather than fields, so a fragment that the
     * framework recreates still has them.
     */
    public static Fragment newInstance(String path, int index) {
        FragmentGalleryImage fragment = new FragmentGalleryImage();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_image, container, false);
        final int index = getArguments().getInt("index");
        Glide.with(this).load("file://" + getArguments().getString("path")).into((ImageView) view.findViewById(R.id.gallery_img));
        ((EditText) view.findViewById(R.id.caption_edt)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every keystroke, so the activity always holds the latest caption,
                // trimmed: typing "  sunset " stores "sunset".
                GalleryImagesConfirmationActivity.setCaption(index, s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }
}
