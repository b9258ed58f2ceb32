/*
 * Starts its work as soon as it is constructed. On an AsyncTask background thread it reads every
 * phone-book row's name and number. It keeps only the digits of each number, saves each row with
 * any digits as a local Member through SQLController, and collects the digits in a JSONArray. Back
 * on the main thread, it POSTs that array to the server's synccontacts endpoint with the session's
 * access token and member id. It then calls the OnTaskComplete callback whatever the reply.
 */
package com.ralnerix.wave52.Classes;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.NetworkUtils.NwRequest;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.LoginResponse;
import com.ralnerix.wave52.SignalRModels.Member;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the phone book, keeps each entry as a local contact under its number in digits (the form
 * the server keeps MobileNo in), sends the numbers to the server so that it can tell which of them
 * are members, then calls complete() on the main thread. Creating it starts the work.
 */
public class ContactClass {

    private final Context context;
    private final OnTaskComplete onTaskComplete;

    /**
     * The task starts as soon as the object is built, so the callback must be ready before
     * construction.
     */
    public ContactClass(Context context, OnTaskComplete onTaskComplete) {
        this.context = context;
        this.onTaskComplete = onTaskComplete;
        new ReadContactsAsync().execute();
    }

    private class ReadContactsAsync extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(Void... params) {
            JSONArray numbers = new JSONArray();
            SQLController sqlController = new SQLController(context);
            // The projection fixes the column order: index 0 is the display name and index 1 is
            // the number.
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A null number becomes "", and the rest keep only digits: "+1 (555) 010-0199"
                    // becomes "15550100199".
                    String number = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("[^0-9]", "");
                    // Rows whose number has no digits are not stored or sent.
                    if (number.length() > 0) {
                        Member member = new Member();
                        // A contact with no name is stored under its digits instead.
                        member.setFirstName(cursor.getString(0) == null ? number : cursor.getString(0));
                        member.setMobileNo(number);
                        // Nothing is merged here: a number listed twice in the phone book is
                        // inserted twice and sent twice.
                        sqlController.insertLocalMembers(member);
                        numbers.put(number);
                    }
                }
                // The cursor is closed only after every row has been read.
                cursor.close();
            }
            return numbers;
        }

        @Override
        protected void onPostExecute(JSONArray numbers) {
            SessionManager sessionManager = new SessionManager(context);
            // The access token and member id go in the query string; the number list goes in the
            // body.
            String url = context.getString(R.string.server_url) + "api.svc/synccontacts?AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
            JSONObject param = new JSONObject();
            try {
                param.put("mobileNoList", numbers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NwRequest<LoginResponse> syncRequest = new NwRequest<>(context, Volley.newRequestQueue(context), LoginResponse.class);
            // No dialog is used, so the sync runs without blocking the screen.
            syncRequest.loadDataWithoutDialog(Request.Method.POST, param, url, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object result, String message) {
                    // complete() runs on success and on failure alike, so the callback cannot tell
                    // whether the server was updated.
                    onTaskComplete.complete();
                }
            });
        }
    }

    public interface OnTaskComplete {
        void complete();
    }
}
