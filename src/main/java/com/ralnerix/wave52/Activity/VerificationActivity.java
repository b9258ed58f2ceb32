/*
 * Checks the SMS code for the phone number passed in the "e164number" extra and signs the member
 * in. The verify button posts the number, with "+" removed, and a 4-character code to the login
 * endpoint. On success the returned member JSON is saved to SessionManager and SQLController, and
 * SyncActivity is opened. A three-minute countdown starts in onCreate; when it ends the resend
 * button is enabled, and a successful resend disables it again and restarts the countdown. The end
 * of the heading text links back to LoginActivity, and the back key is ignored.
 */
package com.ralnerix.wave52.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.NetworkUtils.NwRequest;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.LoginResponse;
import com.ralnerix.wave52.SignalRModels.Member;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity extends ActionBarActivity implements View.OnClickListener{
    private String number;
    private EditText codeEdt;
    private Button verifyBtn;
    private Button resendBtn;
    private TextView verifyTitle;
    private TextView timerTxt;
    private SQLController sqlController;
    private SessionManager sessionManager;
    /**
     * Holds the current countdown; it is replaced on each startTimer call and cancelled in
     * onDestroy.
     */
    private CountDownTimer timer;
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_verification );
        sessionManager = new SessionManager(this);
        number = getIntent().getStringExtra("e164number");
        codeEdt = (EditText) findViewById(R.id.code);

        verifyBtn = (Button) findViewById(R.id.verify_btn);
        verifyBtn.setOnClickListener(this);

        resendBtn = (Button) findViewById(R.id.resend_btn);
        resendBtn.setOnClickListener(this);

        String mess =  getResources().getString(R.string.sms_code_message);
        // sms_code_message is used as a format string, with the phone number as its argument.
        SpannableString ss = new SpannableString(String.format(mess, number));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                startActivity(new Intent(VerificationActivity.this, LoginActivity.class));
                finish();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour but removes the underline a ClickableSpan draws by
                // default.
                ds.setUnderlineText(false);
            }
        };

        // The last 14 characters of the formatted message become the clickable link. This relies
        // on the resource text ending with the link phrase and being at least 14 characters long.
        ss.setSpan(clickableSpan, ss.length()-14, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        verifyTitle = (TextView) findViewById(R.id.verify_title);
        verifyTitle.setText(ss);
        // LinkMovementMethod is what makes the span respond to taps; the transparent highlight
        // stops the tapped text from flashing a background.
        verifyTitle.setMovementMethod(LinkMovementMethod.getInstance());
        verifyTitle.setLinkTextColor(getResources().getColor(R.color.primaryColor));
        verifyTitle.setHighlightColor(Color.TRANSPARENT);

        timerTxt = (TextView) findViewById(R.id.timer_txt);
        sqlController = new SQLController(this);

        // The countdown starts as soon as the screen opens.
        startTimer();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_verification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick( View v ) {
        if( v == verifyBtn ){
            // Only the trimmed length is checked: " 1234 " passes as "1234", while "123" or
            // "12345" show the toast.
            if (codeEdt.getText().toString().trim().length()==4){
                RequestQueue queue = Volley.newRequestQueue(this);
                if (Util.isConnectingToInternet(VerificationActivity.this)) {
                    // Example: "+15550100" is sent as "15550100", and the code travels as the
                    // password.
                    login(queue, this, getString(R.string.server_url) + "api.svc/" + "login", number.replace("+", ""), codeEdt.getText().toString().trim());
                }else {
                    Util.showAlertDialog(
                            VerificationActivity.this,
                            "No Internet Connection",
                            "You don't have internet connection.");
                }
            }else {
                Toast.makeText(this, "Please Enter 4-Digit Code", Toast.LENGTH_SHORT).show();
            }
        }else if( v == resendBtn ){
            // Resend asks the server for a new code; the button state and timer only change after
            // a successful reply.
            RequestQueue queue = Volley.newRequestQueue(this);
            if (Util.isConnectingToInternet(VerificationActivity.this)) {
                getOtp(queue, this, getString(R.string.server_url) + "api.svc/" + "GetOTP", number.replace("+", ""));
            }else {
                Util.showAlertDialog(
                        VerificationActivity.this,
                        "No Internet Connection",
                        "You don't have internet connection.");
            }
        }
    }

    /**
     * Posts {"loginName","password"}. On success it persists the session and opens SyncActivity,
     * whose requests read memberId and accessToken from SessionManager.
     */
    private void login(RequestQueue queue, Context context, String url, String username, String password) {
        JSONObject object = new JSONObject();
        try {
            object.put("loginName", username);
            object.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NwRequest<LoginResponse> LoginRequest = new NwRequest<LoginResponse>(context, queue, LoginResponse.class);
        LoginRequest.loadData(Request.Method.POST, object, url, new NwRequest.NatworkTaskResult() {
            @Override
            public void onTaskCompleted(Object result, String status) {
                if (result != null) {
                    LoginResponse serviceResponse = (LoginResponse) result;
                    ObjectMapper objectMapper = new ObjectMapper();
                    try {
                        // Everything SyncActivity needs is written before the activity starts: the
                        // raw member JSON, the database row, the login flag, the id, the profile
                        // picture and the access token.
                        if (serviceResponse.getScalarResult() != null && serviceResponse.getIsSuccess()) {
                            sessionManager.setStringPref("loginUser", serviceResponse.getScalarResult());
                            Member member = objectMapper.readValue(serviceResponse.getScalarResult(), Member.class);
                            sqlController.insertMembers(member);
                            sessionManager.setBooleanPref("isLogin", true);
                            sessionManager.setIntPref("memberId", member.getId());
                            sessionManager.setStringPref("memberProf", member.getProfilePic());
                            sessionManager.setIntPref("accessToken", member.getAccessToken());
                            startActivity(new Intent(VerificationActivity.this, SyncActivity.class));
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } catch (UnsupportedEncodingException e) {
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

    private void getOtp(RequestQueue queue, Context context, String url, String username) {
        JSONObject object = new JSONObject();
        try {
            object.put("loginName", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NwRequest<LoginResponse> LoginRequest = new NwRequest<LoginResponse>(context, queue, LoginResponse.class);
        LoginRequest.loadData(Request.Method.POST, object, url, new NwRequest.NatworkTaskResult() {
            @Override
            public void onTaskCompleted(Object result, String status) {
                // Only a successful reply disables resend and restarts the countdown; a failure
                // leaves both unchanged.
                if (result != null && ((LoginResponse) result).getIsSuccess()) {
                    resendBtn.setEnabled(false);
                    startTimer();
                }
            }
        });
    }

    /**
     * The empty body swallows the back key. Leaving is only possible through the heading link or a
     * successful login.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // timer is always assigned by startTimer in onCreate, so cancelling here stops ticks after
        // the views are gone.
        timer.cancel();
        super.onDestroy();
    }

    private void startTimer(){
        timerTxt.setVisibility(View.VISIBLE);
        // 180 * 1000 ms is three minutes, ticking once per second.
        timer = new CountDownTimer(180*1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Example: 125000 ms gives 2 minutes, then 125 − 120 = 5 seconds, shown as
                // "02:05".
                String myTime=String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                timerTxt.setText(myTime);
            }

            public void onFinish() {
                // At zero the timer text is hidden and resend becomes available.
                timerTxt.setVisibility(View.INVISIBLE);
                resendBtn.setEnabled(true);
            }
        }.start();
    }

}
