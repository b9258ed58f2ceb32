/*
 * Shows the images passed in the "selectedPath" extra as pager pages, with a strip of thumbnails,
 * and returns them to the caller. onCreate reads the list, and initialization then sizes the
 * thumbnails, builds the add button, sets up the pager and fills the thumbnail rows. Changing
 * pages moves a border onto the matching thumbnail, and tapping a thumbnail moves the pager. Send
 * returns the list with RESULT_OK. Poof first asks for a number of seconds, stores it under
 * "poofTime" in SessionManager, and adds isPoof to the result.
 */
package com.ralnerix.wave52.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnerix.wave52.Model.AlbumImages;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryImagesConfirmationActivity extends AppCompatActivity implements View.OnClickListener
{
    private TextView title, cancelBtn, sendBtn, poofBtn;
    /**
     * Static so that setCaption can write captions into the same objects that Send later returns.
     */
    private static ArrayList<AlbumImages> imageList = new ArrayList<>();
    private ViewPager mViewPager;
    private Float density;
    private int width, size, imageCount, i;
    private ImageView addimage;
    private ImageView[] image;
    private DisplayMetrics matrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_images_confirmation);

        //AlbumImages Path
        imageList = (ArrayList<AlbumImages>) getIntent().getSerializableExtra("selectedPath");
        // imageCount fixes the length of the thumbnail array and the number of pager pages.
        imageCount = imageList.size();
        initialization();
    }

    private void initialization()
    {
        //To get the width of device
        Display mDisplay = getWindowManager().getDefaultDisplay();
        width = mDisplay.getWidth();
        //Display metrics and density
        matrics = getResources().getDisplayMetrics();
        density = matrics.density;
        // A fifth of the width lets five thumbnails fill a row; a 1080-pixel screen gives
        // 216-pixel squares.
        size = width/5;

        //Title Bar
        title = (TextView) findViewById(R.id.gallery_title);
        title.setText("Send to ");
        cancelBtn = (TextView) findViewById(R.id.gallery_cancel);
        cancelBtn.setOnClickListener(this);
        sendBtn = (TextView) findViewById(R.id.gallery_send);
        sendBtn.setOnClickListener(this);
        poofBtn = (TextView) findViewById(R.id.gallery_poof);
        poofBtn.setOnClickListener(this);

        //Layout
        image = new ImageView[imageCount];

        //Add Image
        addimage = new ImageView(this);
        addimage.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        addimage.setImageResource(R.drawable.plus_icon);
        addimage.setScaleType(ImageView.ScaleType.CENTER);
        addimage.setPadding(2, 2, 2, 2);
        addimage.setOnClickListener(this);

        //View Pager
        setupViewPager();

        //Tabs
        setUpTabs();
    }

    //Method used to set image into the layout
    private void setUpTabs()
    {
        LinearLayout upperRow = (LinearLayout) findViewById(R.id.tabs_upper_layout);
        LinearLayout lowerRow = (LinearLayout) findViewById(R.id.tabs_lower_layout);
        for (i = 0; i < imageCount; i++)
        {
            image[i] = new ImageView(this);
            image[i].setLayoutParams(new ViewGroup.LayoutParams(size, size));
            Glide.with(this)
                    .load("file://" + imageList.get(i).getAlbumImages())
                    .centerCrop()
                    .placeholder(R.drawable.image_loading)
                    .crossFade()
                    .into(image[i]);
            image[i].setPadding(2, 2, 2, 2);
            // The first five thumbnails go in the upper row and the rest in the lower one, so
            // index 5, the sixth image, starts the lower row.
            if (i < 5)
            {
                upperRow.addView(image[i]);
            } else
            {
                lowerRow.addView(image[i]);
            }
            // This runs on every pass but always borders image[0], the page the pager starts on.
            image[0].setBackgroundResource(R.drawable.tab_border);
            // A final copy of the loop field is needed, because the click listener must keep this
            // pass's index rather than the field's later value.
            final int index = i;
            image[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
        }
        // The add button follows the last thumbnail in the row that has room: 3 images put it in
        // the upper row, 7 in the lower row, and with 10 or more it is not shown.
        if (imageCount < 5)
        {
            upperRow.addView(addimage);
        } else if (5 <= imageCount && imageCount < 10)
        {
            lowerRow.addView(addimage);
        }
    }

    /**
     * Adding image to the view pager
     */
    private void setupViewPager()
    {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Clears every border first, so only the selected page's thumbnail keeps one.
                for (int i = 0; i < imageCount; i++) {
                    image[i].setBackgroundColor(Color.TRANSPARENT);
                }
                image[position].setBackgroundResource(R.drawable.tab_border);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        //Adding fragments according to the image count
        for (int i = 0; i < image.length; i++) {
            // Each page gets its image path and the index it shares with imageList and image[].
            adapter.addFrag(FragmentGalleryImage.newInstance(imageList.get(i).getAlbumImages(), i), "");
        }
        mViewPager.setAdapter(adapter);
    }

    /**
     * ViewPager Adapter used to handle the Fragments
     */
    class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager manager)
        {
            super(manager);
        }
        @Override
        public Fragment getItem(int position)
        {
            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        public void addFrag(Fragment fragment, String title)
        {
            // The title argument is ignored; only the fragment is kept, in the order the pages are
            // added.
            mFragmentList.add(fragment);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == addimage)
        {
            // Finishing without setResult leaves the caller with RESULT_CANCELED.
            finish();
        } else if (v == cancelBtn)
        {
            finish();
        } else if (v == sendBtn)
        {
            Intent resultIntent = new Intent();
            // The returned list carries any captions written through setCaption.
            resultIntent.putExtra("selectedPath", imageList);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();

        } else if (v == poofBtn)
        {
            //Poof timer dialog
            final View dialogView = LayoutInflater.from(this).inflate(
                    R.layout.poof_dialog_layout, null);
            final  Button send = (Button) dialogView.findViewById(R.id.poof_send);
            Button cancel = (Button) dialogView.findViewById(R.id.poof_cancel);
            final Spinner seconds = (Spinner) dialogView.findViewById(R.id.spinner);
            // Preselects the spinner's fifth entry. The entries must be integer text, because Send
            // parses the selected item with Integer.parseInt.
            seconds.setSelection(4);

            final AlertDialog.Builder Alertbuilder = new AlertDialog.Builder(this);
            // The dialog cannot be dismissed by back or outside taps, so only its two buttons
            // close it.
            Alertbuilder.setCancelable(false);
            Alertbuilder.setView(dialogView);
            final AlertDialog poofDialog = Alertbuilder.create();
            poofDialog.show();

            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int sec = Integer.parseInt(seconds.getSelectedItem().toString());
                    poofDialog.dismiss();

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("selectedPath", imageList);
                    resultIntent.putExtra("isPoof", true);
                    // The chosen seconds are saved in SessionManager under "poofTime" rather than
                    // in the result intent, which carries only isPoof.
                    new SessionManager(GalleryImagesConfirmationActivity.this).setIntPref("poofTime", sec);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    poofDialog.dismiss();
                }
            });
        }
    }

    public static void setCaption(int position, String caption)
    {
        // position must fall within imageList, and the list must already be filled by onCreate.
        imageList.get(position).setAlbumCaptions(caption);
    }
}
