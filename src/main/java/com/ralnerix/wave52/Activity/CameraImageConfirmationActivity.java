/*
 * Shows an image from the "imagePath" extra with Glide and lets the user type a caption before
 * returning both to the caller. OK returns the caption, path and type; poof returns the same with
 * isPoof set true. For type 2, poof first opens a dialog to pick a number of seconds, which is
 * saved under "poofTime" through SessionManager before returning. Cancel finishes without setting
 * a result.
 */
package com.ralnerix.wave52.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.R;

/**
 * this activity is used to display image taken from camera activity
 * user able to add a caption and send the image
 * POOF can send using this activity
 */
public class CameraImageConfirmationActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView cancelBtn;
    private TextView okBtn;
    private ImageView mImageView;
    private TextView poofBtn;
    private ImageButton rotateBtn;
    private EditText captionTextView;
    private ImageView playBtn;
    /**
     * Read from the "type" extra with a default of 0; 4 shows the play button and hides rotate,
     * and 2 makes poof ask for a time first.
     */
    private int type;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_image_confirmation);

        initialization();
    }

    private void initialization() {
        cancelBtn = (TextView) findViewById(R.id.camera_cancel);
        cancelBtn.setOnClickListener(this);
        okBtn = (TextView) findViewById(R.id.camera_ok);
        okBtn.setOnClickListener(this);
        poofBtn = (TextView) findViewById(R.id.camera_poof);
        poofBtn.setOnClickListener(this);
        rotateBtn = (ImageButton) findViewById(R.id.camera_rotate);
        rotateBtn.setOnClickListener(this);
        playBtn = (ImageView) findViewById(R.id.play_btn);
        mImageView = (ImageView) findViewById(R.id.camera_display_img);
        path = getIntent().getStringExtra("imagePath");
        Log.e(getClass().getSimpleName(), "path " + path);
        type = getIntent().getIntExtra("type", 0);
        if (type == 4) {
            playBtn.setVisibility(View.VISIBLE);
            rotateBtn.setVisibility(View.INVISIBLE);
        }
        Glide.with(this).load("file://" + path).into(mImageView);
        captionTextView = (EditText) findViewById(R.id.caption_text);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelBtn) {
            // No result is set, so the caller receives Android's default RESULT_CANCELED.
            finish();
        } else if (v == okBtn) {
            // The caption is trimmed and may be empty; it is sent either way.
            String caption = captionTextView.getText().toString().trim();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("caption", caption);
            resultIntent.putExtra("imagePath", path);
            resultIntent.putExtra("type", type);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else if (v == poofBtn) {
            // Only type 2 asks for a timer; every other type sends the poof at once.
            if (type == 2) {
                View v_View = LayoutInflater.from(CameraImageConfirmationActivity.this).inflate(R.layout.poof_dialog_layout, null);
                Button send, cancel;
                final Spinner seconds;
                send = (Button) v_View.findViewById(R.id.poof_send);
                cancel = (Button) v_View.findViewById(R.id.poof_cancel);
                seconds = (Spinner) v_View.findViewById(R.id.spinner);
                // Preselects the fifth spinner entry as the default time.
                seconds.setSelection(4);
                final AlertDialog.Builder Alertbuilder = new AlertDialog.Builder(CameraImageConfirmationActivity.this);
                // The dialog cannot be dismissed from outside, so only Send or Cancel closes it.
                Alertbuilder.setCancelable(false);
                Alertbuilder.setView(v_View);
                final AlertDialog poofDialog = Alertbuilder.create();
                poofDialog.show();
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The spinner entries must be plain integers, or parseInt throws.
                        int sec = Integer.parseInt(seconds.getSelectedItem().toString());
                        SessionManager sessionManager = new SessionManager(CameraImageConfirmationActivity.this);
                        // The chosen seconds are saved through SessionManager rather than put in
                        // the result intent.
                        sessionManager.setIntPref("poofTime", sec);
                        poofDialog.dismiss();
                        sendPoof();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes only the dialog; the activity stays open and OK or poof can still
                        // be pressed.
                        poofDialog.dismiss();
                    }
                });
            } else {
                sendPoof();
            }
        }
    }

    /**
     * Same result as the OK button, plus isPoof true so the caller can tell the two apart.
     */
    private void sendPoof() {
        String caption = captionTextView.getText().toString().trim();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("caption", caption);
        resultIntent.putExtra("imagePath", path);
        resultIntent.putExtra("isPoof", true);
        resultIntent.putExtra("type", type);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
