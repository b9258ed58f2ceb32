package com.ralnerix.wave52.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.ralnerix.wave52.Adapter.PagesAdapter;
import com.ralnerix.wave52.R;

/**
 * The gallery: picture and video folders as two tabs. What the member confirms on the screens
 * behind them goes back to the chat as this screen's result.
 */
public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Fragment[] pages = {FragmentGalleryPhoto.newInstance(null, null), FragmentGalleryVideo.newInstance(null, null)};
        String[] titles = {"Photos", "Videos"};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager(), pages, titles));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
