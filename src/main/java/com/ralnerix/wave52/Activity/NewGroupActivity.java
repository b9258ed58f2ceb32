/*
 * Collects a group's name and an optional picture before AddMemberActivity picks the members.
 * Tapping the picture opens an image picker. The chosen image is shown, compressed to JPEG and
 * stored Base64-encoded in the static Util.PROFILE_PIC, which other screens can read. Next checks
 * the name and starts AddMemberActivity with it. When that screen returns OK, its result Intent
 * becomes this screen's result and the screen closes.
 */
package com.ralnerix.wave52.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A new group's name and optional picture; AddMemberActivity then chooses its members and creates
 * it, and its answer ("group") goes back to the caller.
 */
public class NewGroupActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The two request codes let onActivityResult tell the image picker's answer from the member
     * screen's answer.
     */
    private static final int PICK_IMAGE = 0x101;
    private static final int ADD_MEMBERS = 0x102;
    private EditText groupNameEdt;
    private ImageView groupImg;
    private Button nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        // Util.PROFILE_PIC is static and shared, so it is cleared here; a picture left by an
        // earlier screen is then not taken for this group.
        Util.PROFILE_PIC = "";
        groupNameEdt = (EditText) findViewById(R.id.group_name_edt);
        groupImg = (ImageView) findViewById(R.id.group_img);
        groupImg.setOnClickListener(this);
        nextBtn = (Button) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == groupImg) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // The chooser lets the member pick which app supplies the image.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
        } else if (v == nextBtn) {
            String name = groupNameEdt.getText().toString().trim();
            // The name is trimmed first, so a name of only spaces counts as empty and is rejected.
            if (name.length() == 0) {
                groupNameEdt.setError("Enter the group's name");
            } else {
                Intent addMember = new Intent(this, AddMemberActivity.class);
                addMember.putExtra("name", name);
                startActivityForResult(addMember, ADD_MEMBERS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, leaves the current picture and PROFILE_PIC as
        // they are.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                // getBitmap decodes the full image on the main thread; an IOException leaves
                // PROFILE_PIC unchanged.
                Bitmap picture = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                groupImg.setImageBitmap(picture);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 90 is JPEG's 0 to 100 scale; NO_WRAP keeps the Base64 text on a single
                // line with no line breaks.
                picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                Util.PROFILE_PIC = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == ADD_MEMBERS && resultCode == RESULT_OK && data != null) {
            // AddMemberActivity's Intent is passed on unchanged, so the caller reads its extras,
            // such as "group", directly.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
