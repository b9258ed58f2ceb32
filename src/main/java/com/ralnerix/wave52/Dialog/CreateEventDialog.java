/*
 * A dialog for creating a new event or editing an existing one: it collects title, description,
 * location, start and end dates, an invite-permission flag and a picture, then posts them as JSON
 * to the server. newInstance stores the event and an edit flag in the arguments. initialization
 * reads them and, when editing, fills the fields and hides both date fields. Tapping the picture
 * starts a pick and then a square crop, and the cropped result is sent as a Base64 JPEG. The
 * nested date picker writes dates through static fields it shares with this dialog. On a
 * successful reply an edit is saved to the local database, the listener is told and the dialog
 * closes.
 */
package com.ralnerix.wave52.Dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.LazyLoader.ImageLoader;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.NetworkUtils.NwRequest;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.Event;
import com.ralnerix.wave52.SignalRModels.LoginResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateEventDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Request code for the image pick; the crop step that follows uses the literal 102 instead.
     */
    private static final int PICK_IMAGE = 257;
    /**
     * Holds 0 before any picker opens, 1 while the start date is being picked and 2 for the end
     * date. It is static so the static DatePickerFragment can read it, as it can the static date
     * views below, without holding a reference to this dialog.
     */
    private static int dateType = 0;
    private EditText mEditTextTitle, mEditTextDescription, mEditTextLocation;
    private static TextView mEditTextStartDate, mEditTextEndDate;
    private TextView mDialogTitle;
    private Button mButtonCreateEvent;
    private ImageButton mButtonDismissDialog;
    private CheckBox mCheckBoxAllowOther;
    private SessionManager sessionManager;
    private Event event;
    private ImageView eventImg;
    /**
     * Null until setOnCreateEventListener is called; a successful reply skips the notice while it
     * is null.
     */
    private CreateEventListener createEventListener;
    /**
     * Kept from the pick result so the crop result can load the full picture from it when the crop
     * returns no bitmap.
     */
    private Uri fileUri;
    private boolean isEdit;
    RequestQueue queue;
    /**
     * Base64 text of the JPEG picture; it stays null when no picture is chosen or loading fails.
     */
    private String profilePic;

    public interface CreateEventListener {
        public void onCreateSuccess(boolean isEdit);
    }
    /**
     * The event is read only when isEdit is true, so a create can pass null. The dialog must be
     * built here, because initialization reads getArguments without a null check.
     */
    public static CreateEventDialog newInstance(Event event, boolean isEdit) {
        CreateEventDialog f = new CreateEventDialog();
        Bundle args = new Bundle();
        args.putSerializable("event", event);
        args.putBoolean("isEdit", isEdit);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // First step: the picked URI is handed to a crop activity with a 1:1 aspect, and its
        // result comes back under request code 102.
        if (requestCode == PICK_IMAGE) {
            if (resultCode == getActivity().RESULT_OK) {
                if (data != null) {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int height = displaymetrics.heightPixels;
                    int width = displaymetrics.widthPixels;

                    // The crop output edge equals the screen width, so a 1080-pixel-wide screen
                    // asks for a 1080 x 1080 crop.
                    int imgSize = width;
                    fileUri = data.getData();

                    Intent cropIntent = new Intent("com.android.camera.action.CROP");
                    cropIntent.setDataAndType(fileUri, "image/*");
                    cropIntent.putExtra("crop", "true");
                    cropIntent.putExtra("aspectX", 1);
                    cropIntent.putExtra("aspectY", 1);
                    cropIntent.putExtra("outputX", imgSize);
                    cropIntent.putExtra("outputY", imgSize);
                    // Asks the crop activity to return the bitmap in the "data" extra, which the
                    // 102 branch reads.
                    cropIntent.putExtra("return-data", true);

                    startActivityForResult(cropIntent, 102);
                }
            }
        }
        if (requestCode == 102) {
            if (resultCode == getActivity().RESULT_OK) {
                if (data != null) {
                    // the cropped picture, or the picked one where the crop returns none
                    Bitmap selectedBitmap = data.getParcelableExtra("data");
                    try {
                        if (selectedBitmap == null)
                            selectedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), fileUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On a load failure the preview and profilePic keep their earlier values.
                        return;
                    }
                    eventImg.setImageBitmap(selectedBitmap);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality 50 keeps the request body small. Base64.DEFAULT wraps the text with
                    // line breaks, and that text is sent as-is.
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    profilePic = Base64.encodeToString(byteArray, Base64.DEFAULT);
                }
            }
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before any content is set; here that holds because the view is
        // attached after onCreateDialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Resizes the window for the soft keyboard so the lower fields stay reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.create_event_dialog, container, false);
        initialization(rootView);
        return rootView;
    }

    private void initialization(View view) {
        // One queue per dialog, which createEvent later hands to NwRequest.
        queue = Volley.newRequestQueue(getActivity());
        sessionManager = new SessionManager(getActivity());
        mEditTextTitle = (EditText) view.findViewById(R.id.edit_text_title);
        mEditTextDescription = (EditText) view.findViewById(R.id.edit_text_description);
        mEditTextStartDate = (TextView) view.findViewById(R.id.edit_text_start_date);
        mEditTextStartDate.setOnClickListener(this);
        mEditTextEndDate = (TextView) view.findViewById(R.id.edit_text_end_date);
        mEditTextEndDate.setOnClickListener(this);
        mEditTextLocation = (EditText) view.findViewById(R.id.edit_text_location);
        mDialogTitle = (TextView)  view.findViewById(R.id.dialog_title);

        eventImg = (ImageView) view.findViewById(R.id.event_image);
        eventImg.setOnClickListener(this);

        mButtonCreateEvent = (Button) view.findViewById(R.id.button_create_event);
        mButtonCreateEvent.setOnClickListener(this);
        mButtonDismissDialog = (ImageButton) view.findViewById(R.id.btnDismiss);
        mButtonDismissDialog.setOnClickListener(this);
        mCheckBoxAllowOther = (CheckBox) view.findViewById(R.id.checkbox_allow_other);

        if(getArguments().getBoolean("isEdit")) isEdit = true; else isEdit = false;
        if (isEdit) {
            event = (Event) getArguments().getSerializable("event");
            ImageLoader imageLoader = new ImageLoader(getActivity());
            // Loads the existing picture from the server's upload/profile path using the name
            // stored on the event.
            imageLoader.DisplayImage(getString(R.string.server_url) + "/upload/profile/" + event.getProfilePic(), eventImg);
            mEditTextTitle.setText(event.getTitle());
            mEditTextDescription.setText(event.getDescription());
            mCheckBoxAllowOther.setChecked(event.isAllowOtherToInvite());
            mEditTextLocation.setText(event.getLocation());
            mDialogTitle.setText("Edit Event");
            // Dates are shown in dd-MMM-yyyy, the same pattern the date picker writes and
            // isGreater parses. Both fields are hidden, so an edit cannot change them.
            mEditTextStartDate.setText(Util.convertStringToDate(event.getStartDate(), "dd-MMM-yyyy"));
            mEditTextEndDate.setText(Util.convertStringToDate(event.getEndDate(), "dd-MMM-yyyy"));
            mEditTextStartDate.setVisibility(View.GONE);
            mEditTextEndDate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Checks the fields in order, marks the first empty one with an error and stops.
        // createEvent runs only when every field is filled. The date fields can be filled only
        // through the picker.
        if (v == mButtonCreateEvent) {
            if (TextUtils.isEmpty(mEditTextTitle.getText())) mEditTextTitle.setError("Enter Title");
            else if (TextUtils.isEmpty(mEditTextDescription.getText())) mEditTextDescription.setError("Enter Description");
            else if (TextUtils.isEmpty(mEditTextTitle.getText())) mEditTextTitle.setError("Enter Title");
            else if(TextUtils.isEmpty(mEditTextStartDate.getText())) mEditTextStartDate.setError("Enter StartDate");
            else if(TextUtils.isEmpty(mEditTextEndDate.getText())) mEditTextEndDate.setError("Enter EndDate");
            else if(TextUtils.isEmpty(mEditTextLocation.getText())) mEditTextLocation.setError("Enter Location");
            else
                createEvent();
        } else if (v == mButtonDismissDialog) {
            getDialog().dismiss();
        } else if (v == eventImg) {
            Intent getIntent = new Intent();
            getIntent.setType("image/*");
            getIntent.setAction(Intent.ACTION_PICK);
            // The chosen image returns to onActivityResult under PICK_IMAGE.
            startActivityForResult(Intent.createChooser(getIntent, "Select Image"), PICK_IMAGE);
        } else if (v == mEditTextStartDate) {
            // dateType must be set before the picker shows, because onDateSet uses it to pick the
            // target field and the check to run.
            dateType = 1;
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        } else if (v == mEditTextEndDate) {
            dateType = 2;
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        }
    }

    /**
     * Static, so it has no link to the dialog instance; it reaches dateType and the two date views
     * only through the outer class's static fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            // Today is formatted to day precision before the picked date is set. After isGreater
            // parses both strings back, picking today passes the start check.
            String todayDate = sdf.format(c.getTime());
            c.set(year, month, day);
            String formattedDate = sdf.format(c.getTime());
            // A start date must be today or later, and an end date must be on or after the shown
            // start date. If the start is still empty, parsing it throws, isGreater returns false
            // and the end field stays unchanged.
            if (dateType == 1 && isGreater(todayDate, formattedDate))
                mEditTextStartDate.setText(formattedDate);
            else if (dateType == 2 && isGreater(mEditTextStartDate.getText().toString(), formattedDate))
                mEditTextEndDate.setText(formattedDate);
        }
        /**
         * Returns true when date2 falls on or after date1 (same day included). Otherwise it shows
         * a toast chosen by dateType and returns false; a parse failure returns false with no
         * toast.
         */
        public Boolean isGreater(String date1, String date2) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                Date startDate = formatter.parse(date1);
                Date endDate = formatter.parse(date2);
                if (!startDate.after(endDate)) {
                    return true;
                } else {
                    if (dateType == 1)
                        Toast.makeText(getActivity().getApplicationContext(), "Start date should be greater than today", Toast.LENGTH_SHORT).show();
                    else if (dateType == 2)
                        Toast.makeText(getActivity().getApplicationContext(), "End date should be greater than start date", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Builds {"evnt": {...}, "profilePicBinary": ...}. A create also adds strStartDate and an
     * empty invitedMembers array. An edit leaves out the start date and adds OwnerID and Id from
     * the argument event.
     */
    private JSONObject buildEventJson() throws JSONException {
        JSONObject root = new JSONObject();
        JSONObject evnt = new JSONObject();
        JSONArray members = new JSONArray();
        evnt.put("Title", mEditTextTitle.getText().toString());
        evnt.put("Description", mEditTextDescription.getText().toString());
        evnt.put("Location", mEditTextLocation.getText().toString());
        if(!isEdit)
            evnt.put("strStartDate", mEditTextStartDate.getText().toString());
        evnt.put("strEndDate", mEditTextEndDate.getText().toString());
        evnt.put("AllowOtherToInvite", mCheckBoxAllowOther.isChecked());
        if (isEdit) {
            evnt.put("OwnerID", event.getOwnerID());
            evnt.put("Id", event.getId());
        } else {
            root.put("invitedMembers", members);
        }
        root.put("evnt", evnt);
        // org.json drops the key when the value is null, so a request without a new picture
        // carries no profilePicBinary.
        root.put("profilePicBinary", profilePic);
        // Logs the whole body, including the Base64 picture.
        Log.e(getClass().getSimpleName(), "Request : " + root.toString());
        return root;
    }

    void createEvent() {
        JSONObject object = null;
        try {
            object = buildEventJson();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Some thing wrong with building json ", Toast.LENGTH_SHORT).show();
            return;
        }

        // Access token and member id are read from the session as ints and passed as query
        // parameters.
        String token = "AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        String url  = "";
        // Edit and create go to different endpoints with the same body builder and token.
        if (isEdit)
            url = getString(R.string.server_url) + "api.svc/editevent?" + token;
        else
            url = getString(R.string.server_url) + "api.svc/createvent?" + token;

        // the answer may come after the dialog is dismissed
        final Context context = getActivity().getApplicationContext();
        // NwRequest parses the reply into LoginResponse and passes it to onTaskCompleted as an
        // Object.
        NwRequest<LoginResponse> LoginRequest = new NwRequest<LoginResponse>(getActivity(), queue, LoginResponse.class);
        LoginRequest.loadData(Request.Method.POST, object, url, new NwRequest.NatworkTaskResult() {
            @Override
            public void onTaskCompleted(Object response, String msg) {
                // When the response is null or reports no success, the dialog stays open and
                // nothing is shown.
                if (response != null) {
                    LoginResponse loginRequest = (LoginResponse) response;
                    Log.e(getClass().getSimpleName(), "create event " + loginRequest);

                    if (loginRequest.getIsSuccess()) {
                        Event event = null;
                        try {
                            // The saved event arrives as JSON text in the scalar result. If it
                            // fails to parse, the method returns without notifying or closing.
                            event = getEventObjet(loginRequest.getScalarResult());
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        if (isEdit) {
                            // Only an edit updates the local row, keyed by the returned event's
                            // id, using the application context captured above. A create writes
                            // nothing locally here.
                            SQLController sqlController = new SQLController(context);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("eventTitle", event.getTitle());
                            contentValues.put("eventDescription", event.getDescription());
                            contentValues.put("eventLocation", event.getLocation());
                            contentValues.put("eventEndDate", Util.getDate(event.getEndDate()));
                            contentValues.put("eventAllowOtherToInvite", event.isAllowOtherToInvite());
                            sqlController.updateEvent(event.getId(), contentValues);
                        }
                        if(createEventListener!=null)
                            createEventListener.onCreateSuccess(isEdit);
                        // dismissAllowingStateLoss lets the close happen even if the reply arrives
                        // after the activity has saved its state.
                        dismissAllowingStateLoss();
                    }
                }
            }
        });
    }

    /**
     * Builds a fresh Jackson mapper per call and maps the reply JSON onto Event.
     */
    private Event getEventObjet(String scalarResult) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(scalarResult, Event.class);
    }

    /**
     * Must be set before the server replies, or the success notice is skipped.
     */
    public void setOnCreateEventListener(CreateEventListener createEventListener) {
        this.createEventListener = createEventListener;
    }
}
