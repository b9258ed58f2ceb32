/*
 * Lets a member sign in by phone number. If the session already says the member is signed in, it
 * goes home at once. Otherwise a tap on Next keeps only the digits of the entered number, checks
 * the length and the connection, and POSTs the number to the server's GetOTP endpoint through
 * NwRequest. On success it opens VerificationActivity with the number in E.164 form; on failure it
 * shows the server's message or the request's error message.
 */
package com.ralnerix.wave52.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.NetworkUtils.NwRequest;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first screen: a signed-in member goes straight home; anyone else gives a phone number, the
 * server sends a code to it by SMS and VerificationActivity takes the code.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText numberEdt;
    private Button nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check runs before setContentView, so a signed-in member never sees the login
        // layout; the return skips the rest of the setup.
        if (new SessionManager(this).getBooleanPref("isLogin")) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        numberEdt = (EditText) findViewById(R.id.number_edt);
        nextBtn = (Button) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Removes every non-digit, so "+44 7700-900123" becomes "447700900123".
        final String number = numberEdt.getText().toString().replaceAll("[^0-9]", "");
        // Fewer than 8 digits is rejected, for example "1234567"; the number is not sent and the
        // field shows the hint.
        if (number.length() < 8) {
            numberEdt.setError("Enter your mobile number with its country code");
        } else if (Util.isConnectingToInternet(this)) {
            JSONObject object = new JSONObject();
            // put is wrapped only because it declares JSONException.
            try {
                object.put("loginName", number);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new Volley queue is made on each tap that passes the checks.
            NwRequest<LoginResponse> otpRequest = new NwRequest<>(this, Volley.newRequestQueue(this), LoginResponse.class);
            otpRequest.loadData(Request.Method.POST, object, getString(R.string.server_url) + "api.svc/" + "GetOTP", new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object result, String message) {
                    if (result != null && ((LoginResponse) result).getIsSuccess()) {
                        Intent verify = new Intent(LoginActivity.this, VerificationActivity.class);
                        // The stored digits had the "+" removed, so it is added back:
                        // "447700900123" becomes "+447700900123".
                        verify.putExtra("e164number", "+" + number);
                        startActivity(verify);
                        // Finishing keeps Back from returning to the number screen after the code
                        // is requested.
                        finish();
                    } else {
                        // A server reply that failed shows its own message; with no parsed reply,
                        // the message from NwRequest is shown.
                        Toast.makeText(LoginActivity.this, result != null ? ((LoginResponse) result).getMessage() : message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Util.showAlertDialog(this, "No Internet Connection", "You don't have internet connection.");
        }
    }
}
