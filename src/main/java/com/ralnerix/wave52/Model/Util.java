package com.ralnerix.wave52.Model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: connectivity, alerts, the one stored date format, file sizes,
 * the media cache folder and a tap/long-press listener for RecyclerView rows.
 */
public class Util {

    /** Every date the app stores is written in this format; the server's dates carry a 'T'. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** A new group's picture, base64, waiting for AddMemberActivity to send it. */
    public static String PROFILE_PIC = "";

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** An alert needs an activity window; from any other context the message shows as a toast. */
    public static void showAlertDialog(Context context, String title, String message) {
        if (context instanceof Activity) {
            new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /** Now, in the stored format. */
    public static String getDate() {
        return convertDateToString(new Date(), DATE_FORMAT);
    }

    /** A stored or server date (with 'T') in the stored format; null stays null. */
    public static String getDate(String date) {
        if (date == null) {
            return null;
        }
        Date parsed = convertToDate(date.replace('T', ' '), DATE_FORMAT);
        return parsed == null ? date : convertDateToString(parsed, DATE_FORMAT);
    }

    /** A stored or server date shown in the given pattern; "" when it cannot be read. */
    public static String convertStringToDate(String date, String pattern) {
        Date parsed = date == null ? null : convertToDate(date.replace('T', ' '), DATE_FORMAT);
        return parsed == null ? "" : convertDateToString(parsed, pattern);
    }

    public static Date convertToDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String convertDateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** A byte count as B, KB or MB. */
    public static String fileSize(int size) {
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return (size / 1024) + " KB";
        }
        return String.format(Locale.ENGLISH, "%.1f MB", size / (1024f * 1024f));
    }

    /** The folder (created if needed) under the app's cache where downloaded media go, ending in '/'. */
    public static String getCatchDir(Context context, String folder) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, folder);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /** Reports taps and long presses on a RecyclerView's rows by their adapter position. */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector gestureDetector;
        private final ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, recyclerView.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
