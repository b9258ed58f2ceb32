/*
 * Collects an email address and feedback text, checks them, and posts them to the feedback
 * endpoint along with the member's stored token and id. A text watcher keeps a counter of
 * remaining characters, counting down from 255. The submit handler validates the fields in order
 * and calls giveFeedback only when all pass. Any reply shows the server's message and closes the
 * screen.
 */
package com.ralnerix.wave52.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.NetworkUtils.NwRequest;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {

    /**
     * The back arrow view simply finishes the activity.
     */
    private View backbtn;
    private TextView count;
    private EditText mailTxt;
    private EditText commentTxt;
    private SessionManager sessionManager;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        sessionManager = new SessionManager(this);
        backbtn = findViewById(R.id.back_arrow);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        count = (TextView) findViewById(R.id.count_txt);
        mailTxt = (EditText) findViewById(R.id.email_txt);
        commentTxt = (EditText) findViewById(R.id.comment_txt);

        commentTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows 255 minus the current length; for example, 40 typed characters display
                // 215. The counter changes only after an edit, so it first shows whatever text the
                // layout sets.
                count.setText("" + (255 - (s.toString().length())));
            }
        });
        submit = (Button) findViewById(R.id.submit_btn);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and stop at the first failure, marking only that field.
                // The emptiness test uses the raw text while the pattern uses trimmed text, so an
                // address made only of spaces passes the first test and fails the second.
                if (TextUtils.isEmpty(mailTxt.getText())) {
                    mailTxt.setError("Enter your Email-id");
                } else if (!Patterns.EMAIL_ADDRESS.matcher(mailTxt.getText().toString().trim()).matches()) {
                    mailTxt.setError("Enter valid Email-id");
                } else if (TextUtils.isEmpty(commentTxt.getText())) {
                    commentTxt.setError("Enter your Feedback");
                } else {
                    giveFeedback();
                }

            }
        });

    }

    /**
     * Creates a new Volley queue on each submit rather than keeping one for the activity.
     */
    void giveFeedback() {
        RequestQueue queue = Volley.newRequestQueue(FeedbackActivity.this);

        JSONObject jsonObject;
        try {
            jsonObject = buildFeedbackJson();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Some thing wrong with building json ", Toast.LENGTH_SHORT).show();
            return;
        }
        String params = "AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");

        String url = getString(R.string.server_url) + "api.svc/feedback?" + params;

        if (Util.isConnectingToInternet(this)) {
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(FeedbackActivity.this, queue, LoginResponse.class);
            LoginRequest.loadData(Request.Method.POST, jsonObject, url, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object response, String error) {
                    // Any non-null reply shows the server's message and closes the screen, whether
                    // or not it reports success. A null reply leaves the form open, so the user
                    // can submit again.
                    if (response != null) {

                        LoginResponse loginResponse = (LoginResponse) response;
                        Toast.makeText(FeedbackActivity.this, loginResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        } else {
            Util.showAlertDialog(this, "No Internet Connection", "You don't have internet connection.");
        }
    }

    /**
     * Sends the member id together with the trimmed email and comment, and logs the body at error
     * level.
     */
    private JSONObject buildFeedbackJson() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("MemberID", sessionManager.getIntPref("memberId"));
        jsonObject.put("EmailID", mailTxt.getText().toString().trim());
        jsonObject.put("MessageContent", commentTxt.getText().toString().trim());
        Log.e(this.getClass().getSimpleName(), "Request : " + jsonObject.toString());
        return jsonObject;
    }
}
