package com.ralnerix.wave52.LazyLoader;

import android.content.Context;
import android.widget.ImageView;

import com.ralnerix.wave52.R;
import com.squareup.picasso.Picasso;

/**
 * Loads a picture from a URL into an ImageView in the background, showing the user placeholder
 * until it comes (Picasso does the loading and caching).
 */
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void DisplayImage(String url, ImageView imageView) {
        Picasso.with(context).load(url).placeholder(R.drawable.user).into(imageView);
    }
}
