/*
 * Shows one received media item for a limited time and closes itself when the countdown runs out.
 * The "mediatype" extra picks the view: 4 plays the "URI" extra as video for its own length, and 2
 * shows it as an image for "exptime" seconds. Any other value plays it as audio with an image
 * showing. Every branch goes through startTime, whose CountDownTimer shows the seconds left, moves
 * the progress bar down, and finishes the activity.
 */
package com.ralnerix.wave52.Activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralnerix.wave52.R;

import java.util.concurrent.TimeUnit;

public class VideoPlayerActivity extends AppCompatActivity {

    MediaController mediaController;
    VideoView video_player_view;
    TextView poof_expire_time_txt;
    int mediaType;

    ImageView img_music;


    int time;
    ImageView imgPoof;
    DisplayMetrics dm;
    private ProgressBar progressBar;
    private Uri uri;
    private MediaPlayer mp;
    private CountDownTimer countDownTimer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplay);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        // img_music and imgPoof are looked up by the same id, so both refer to one ImageView. In
        // each branch the last visibility call on either one decides whether it shows.
        img_music = (ImageView)findViewById(R.id.img_poof_image);
        video_player_view = (VideoView) findViewById(R.id.video_player_view);
        poof_expire_time_txt = (TextView) findViewById(R.id.poof_expire_time_txt);
        imgPoof = (ImageView) findViewById(R.id.img_poof_image);
        // Display time in seconds for images; it defaults to 0 when the extra is absent.
        time = getIntent().getIntExtra("exptime", 0);
        mediaType = getIntent().getIntExtra("mediatype", 0);


        uri = Uri.parse(getIntent().getStringExtra("URI"));

        if (mediaType == 4 && mediaType != 0) {
            video_player_view.setVisibility(View.VISIBLE);
            imgPoof.setVisibility(View.GONE);
            img_music.setVisibility(View.GONE);
            // The bar's maximum is the video length in whole seconds, matching the seconds that
            // startTime feeds it.
            progressBar.setMax(getDuration(Uri.parse(getIntent().getStringExtra("URI"))));


            playVideo(Uri.parse(getIntent().getStringExtra("URI")));
        } else if (mediaType == 2) {
            video_player_view.setVisibility(View.GONE);
            img_music.setVisibility(View.GONE);
            imgPoof.setVisibility(View.VISIBLE);
            imgPoof.setImageURI(uri);
            progressBar.setMax(time);

            startTime(time);
        }else{
            video_player_view.setVisibility(View.GONE);
            imgPoof.setVisibility(View.GONE);
            img_music.setVisibility(View.VISIBLE);
            // The player is kept in the mp field so onDestroy can release it.
            mp = MediaPlayer.create(this, uri);

            int duration = mp.getDuration();
            // Example: 95400 ms becomes 95 seconds of countdown.
            int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
            startTime(seconds);

            mp.start();


        }


    }

    /**
     * get video time and view play video
     */
    public void playVideo(Uri uri) {
        dm = new DisplayMetrics();
        mediaController = new MediaController(this);
        mediaController.setAnchorView(video_player_view);
        video_player_view.setMediaController(mediaController);
        video_player_view.setVideoURI(uri);
        video_player_view.requestFocus();
        video_player_view.start();
        // The countdown length comes from a separate probe of the same URI, not from the
        // VideoView.
        startTime(getDuration(uri));

    }

    /**
     * start time
     */
    public void startTime(int time) {

        // Example: time 10 gives a 10000 ms countdown. The text and bar show whole seconds left,
        // counting down towards 0 before the activity closes.
        countDownTimer = new CountDownTimer(time* 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                poof_expire_time_txt.setText("" + millisUntilFinished / 1000);

                // Progress falls as time runs out, so the bar drains from full to empty.
                progressBar.setProgress((int) (millisUntilFinished / 1000));
            }

            public void onFinish() {
                VideoPlayerActivity.this.finish();
            }

        }.start();
    }

    /**
     * Get Video duration
     */
    public int getDuration(Uri uri) {
        // A temporary player is created only to read the length, then released at once;
        // milliseconds are truncated to whole seconds.
        MediaPlayer mp = MediaPlayer.create(this, uri);
        int duration = mp.getDuration();
        mp.release();
        return (int) TimeUnit.MILLISECONDS.toSeconds(duration);

    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so it cannot finish an activity that is already gone. mp is only
        // set in the audio branch, hence the null check.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

}
