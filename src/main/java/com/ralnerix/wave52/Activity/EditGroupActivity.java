/*
 * Edits a group's name and picture and saves both to the server. The "name", "id" and "profile"
 * extras fill the screen. The picture button opens an image picker, then a square crop sized to
 * the image's shorter side; the cropped bitmap is shown and stored as Base64 PNG text. Save posts
 * only once editFlag is set by a name edit or a new crop. On success the returned group JSON
 * updates the local row through SQLController, and the new name and picture go back to the caller
 * with RESULT_OK.
 */
package com.ralnerix.wave52.Activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.LazyLoader.ImageLoader;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.NetworkUtils.NwRequest;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.FriendGroup;
import com.ralnerix.wave52.SignalRModels.LoginResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * activity is used to edit group name and profile
 */
public class EditGroupActivity extends Activity implements View.OnClickListener {

    private View backBtn;
    private Button saveBtn;
    private ImageView profileImg;
    private ImageButton profileEdtBtn;
    private ImageButton nameEdtBtn;
    private EditText userNameEdt;
    /**
     * Set by the name edit button or a finished crop; while it is false, save does nothing.
     */
    private Boolean editFlag = false;
    /**
     * Request code for the image picker; the crop step uses 102.
     */
    private static final int PICK_IMAGE = 0x101;

    private String groupName;
    private String groupProfile;
    private int groupId;
    private SessionManager sessionManager;
    /**
     * Stays null until a crop finishes, so a name-only save passes null, and org.json's put then
     * leaves profilePicBinary out of the body.
     */
    private String encodedProfile;
    private Button okBtn;
    private DisplayMetrics matrix;
    private int size;
    private ImageLoader imageLoader;
    private SQLController sqlController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        matrix = getResources().getDisplayMetrics();
        // A square as wide as the screen less 20 dp; at 1080 px wide and density 3 that is 1080 -
        // 60 = 1020 px.
        size = (int) (matrix.widthPixels - 20 * matrix.density);
        imageLoader = new ImageLoader(this);
        sessionManager = new SessionManager(this);
        sqlController = new SQLController(this);
        groupName = getIntent().getStringExtra("name");
        groupId = getIntent().getIntExtra("id", 0);
        groupProfile = getIntent().getStringExtra("profile");
        initialization();
    }

    private void initialization() {
        backBtn = findViewById(R.id.back_arrow);
        backBtn.setOnClickListener(this);
        saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
        profileImg = (ImageView) findViewById(R.id.profile_img);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        profileImg.setLayoutParams(params);
        // Asks for the large variant of the stored picture; for example "g12.jpg" becomes
        // "g12_large.jpg".
        String name = groupProfile.replace(".jpg", "_large.jpg");
        imageLoader.DisplayImage(getString(R.string.server_url) + "/upload/profile/" + name, profileImg);
        userNameEdt = (EditText) findViewById(R.id.name_edit_txt);
        userNameEdt.setText(groupName);
        profileEdtBtn = (ImageButton) findViewById(R.id.profile_edt_btn);
        profileEdtBtn.setOnClickListener(this);
        nameEdtBtn = (ImageButton) findViewById(R.id.name_edit_btn);
        nameEdtBtn.setOnClickListener(this);
        okBtn = (Button) findViewById(R.id.name_edit_ok);
        okBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == profileEdtBtn) {
            Intent intent = new Intent();
            // Show only images, no videos or anything else
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // Always show the chooser (if there are multiple options available)
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
        } else if (v == nameEdtBtn) {
            editFlag = true;
            nameEdtBtn.setVisibility(View.INVISIBLE);
            userNameEdt.setEnabled(true);
            okBtn.setVisibility(View.VISIBLE);
        } else if (v == okBtn) {
            // Only locks the field again; nothing is saved, and editFlag stays true so a later
            // save still sends the name.
            nameEdtBtn.setVisibility(View.VISIBLE);
            userNameEdt.setEnabled(false);
            okBtn.setVisibility(View.INVISIBLE);
        } else if (v == backBtn) {
            finish();
        } else if (v == saveBtn) {
            if (Util.isConnectingToInternet(this)) {
                if (editFlag) {
                    // Sends the current text of the name field along with any cropped picture.
                    editGroup(userNameEdt.getText().toString(), encodedProfile);
                }
            } else {
                Util.showAlertDialog(this, "No Internet Connection", "You don't have internet connection.");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImageUri,
                    filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();
            // Reads the file path of the picked image from the MediaStore DATA column.
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imgDecodableString = cursor.getString(columnIndex);
            cursor.close();
            Bitmap image = BitmapFactory.decodeFile(imgDecodableString);
            try {
                // a picker with no file path (a cloud photo) gives the picture through its uri
                if (image == null)
                    image = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImageUri));
            } catch (IOException e) {
                e.printStackTrace();
                // If the stream cannot be opened, the crop step is skipped and the picture stays
                // unchanged.
                return;
            }
            // The crop output size is the shorter side, so a 3000 by 4000 image is cropped to 3000
            // by 3000.
            int dimension = Math.min(image.getHeight(), image.getWidth());

            Uri imageUri = data.getData();
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", dimension);
            intent.putExtra("outputY", dimension);
            // Asks the cropper to return the bitmap in the "data" extra, which the 102 branch
            // reads.
            intent.putExtra("return-data", true);

            startActivityForResult(intent, 102);
        } else if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            Log.e("onactivity", "crop intent result");
            // get the returned data
            Bundle extras = data.getExtras();
            // get the cropped bitmap
            Bitmap selectedBitmap = extras.getParcelable("data");
            profileImg.setImageBitmap(selectedBitmap);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on it.
            selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byte_arr = stream.toByteArray();
            // The DEFAULT flag puts line breaks into the Base64 text, and this string is sent as
            // the picture.
            encodedProfile = Base64.encodeToString(byte_arr, Base64.DEFAULT);
            Log.e("onactivity", "encode binary " + encodedProfile);
            // Marks the edit so save sends it even when the name was never touched.
            editFlag = true;
        }
    }

    /**
     * Builds the same kind of request as the create call in AddMemberActivity, but adds the group
     * Id and has no member list.
     */
    public void editGroup(String name, String encoded) {
        String params = "AccessToken=" + sessionManager.getIntPref("accessToken") +
                "&MemberID=" + sessionManager.getIntPref("memberId");
        String url = getString(R.string.server_url) + "api.svc/editgroup?" + params;
        JSONObject group = new JSONObject();
        try {
            group.put("Id", groupId);
            group.put("GroupName", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject object = new JSONObject();
        try {
            object.put("group", group);
            object.put("profilePicBinary", encoded);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without a connection, nothing is sent and no message is shown from here.
        if (Util.isConnectingToInternet(this)) {
            RequestQueue queue = Volley.newRequestQueue(this);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(this, queue, LoginResponse.class);
            LoginRequest.loadData(Request.Method.POST, object, url, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object result, String statusCode) {
                    if (result != null) {
                        LoginResponse serviceResponse = (LoginResponse) result;
                        ObjectMapper objectMapper = new ObjectMapper();
                        try {
                            if (serviceResponse.getScalarResult() != null && serviceResponse.getIsSuccess()) {
                                // The scalar result is a JSON string of the updated group, which
                                // Jackson maps onto FriendGroup.
                                FriendGroup friendGroup = objectMapper.readValue(serviceResponse.getScalarResult(), FriendGroup.class);
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("GroupName", friendGroup.getGroupName());
                                contentValues.put("ProfilePic", friendGroup.getProfilePic());
                                // The local row is updated using the id returned by the server,
                                // not the id from the intent.
                                sqlController.updateGroup(friendGroup.getId(), contentValues);
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("profile", friendGroup.getProfilePic());
                                resultIntent.putExtra("name",friendGroup.getGroupName());
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } catch (UnsupportedEncodingException e) {
                            // Parse failures are only logged; the activity stays open and the user
                            // sees no message.
                            Log.i("Jackson Error", e.getMessage());
                        } catch (JsonMappingException e) {
                            Log.i("Jackson Error", e.getMessage());
                        } catch (JsonParseException e) {
                            Log.i("Jackson Error", e.getMessage());
                        } catch (IOException e) {
                            Log.i("Jackson Error", e.getMessage());
                        }
                    }
                }
            });
        }
    }

}
