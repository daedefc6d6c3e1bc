package com.synevia.medicare.scott.mmq.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.synevia.medicare.scott.mmq.fragment.LogInFragment;

import org.json.JSONObject;

import java.util.Locale;

public class Utils {

    /**
     * The method that called the caller of calledFrom, as "Class.method(File:line)", for log text.
     */
    public static String calledFrom() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // 0 getStackTrace, 1 calledFrom, 2 the method asking, 3 its caller
        if (trace.length < 4) {
            return "";
        }
        StackTraceElement caller = trace[3];
        return caller.getClassName() + "." + caller.getMethodName()
                + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ")";
    }

    /**
     * Seconds as "m:ss", or "h:mm:ss" from one hour on; 125 gives "2:05".
     */
    public static String convertTimeFromDuration(Context context, long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * The file path behind a file:// or content:// uri; "" (never null) when there is none.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (context == null || uri == null) {
            return "";
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(projection[0]);
                    if (index >= 0) {
                        path = cursor.getString(index);
                    }
                }
            } catch (RuntimeException e) {
                Log.e("Utils", "getRealPathFromURI: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            path = uri.getPath();
        }
        return path == null ? "" : path;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * For a body whose "data" object carries code 401 (number or string), the server message,
     * which contains "invalid" so that the Sync tasks send the user to login. "" for any other
     * body, including null, non-JSON text and a "data" array.
     */
    public static String invalidApiMsg(String response) {
        if (response == null) {
            return "";
        }
        try {
            JSONObject data = new JSONObject(response).optJSONObject("data");
            if (data == null || !"401".equals(data.optString("code"))) {
                return "";
            }
            String message = data.optString("message");
            return message.contains("invalid") ? message : ("invalid api key " + message).trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isEmailValid(String email) {
        return LogInFragment.isEmailValid(email);
    }

    public static boolean isZipCodeValid(String zipCode) {
        return zipCode != null && zipCode.matches("[0-9]{5}");
    }

    /**
     * Shows the home screen, leaving this task in the background.
     */
    public static void returnHomeLauncher(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
