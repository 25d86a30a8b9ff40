/*
 * Static helpers shared by the screens: raw-resource text reading, a connectivity check through
 * the application context, matching a stage's leading date against today, hiding the keyboard,
 * badge lookup by resource name, and two Volley calls (photo upload and public IP). The two
 * network methods build a request, add it to the shared VolleySingleton queue and return at once.
 * Their outcome arrives later through the small callback interfaces declared here, with success
 * false and a null payload on any failure.
 */
package it.fenronor.lanottedellataranta.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import it.fenronor.lanottedellataranta.FenronorApplication;
import it.fenronor.lanottedellataranta.VolleySingleton;
import it.fenronor.lanottedellataranta.util.camera.CameraHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: raw files, network state, festival dates, keyboard,
 * photo upload, public IP and badges.
 */
public class Utils {

    /**
     * Endpoint for uploadPhoto; the public-IP call below goes to the same host and port.
     */
    public static final String URL_UPLOAD_PHOTO = "http://www.media.example:10280/media/upload";
    public static final String URL_PUBLIC_IP = "http://www.media.example:10280/ip";

    /** Dates of festival stages, as the first characters of their Italian fruibility text. */
    private static final String TAPPA_DATE_FORMAT = "dd/MM/yyyy";

    /**
     * Used by uploadPhoto: true with the server's JSON answer, or false with null when the body
     * cannot be built or the request fails.
     */
    public interface GenericJSONObjectCallback {
        void onResult(boolean success, JSONObject object);
    }

    /**
     * Used by getPublicIPAddress: true with the trimmed response text, or false with null on a
     * request error.
     */
    public interface GenericStringCallback {
        void onResult(boolean success, String result);
    }

    public interface GenericBooleanCallback {
        void onResult(boolean result);
    }

    /**
     * Reads a raw resource as UTF-8 text; null when it cannot be read.
     */
    public static String readTextFile(Context context, int resId) {
        // try-with-resources closes the stream on both the return and the catch path; only
        // IOException is turned into null here.
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are gathered in 8 KB chunks and decoded once at the end, so a multi-byte UTF-8
            // character split across two chunks still decodes correctly.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isNetworkAvailable() {
        // Uses the application context, so it can be called without an Activity at hand.
        ConnectivityManager cm = (ConnectivityManager) FenronorApplication.getAppCtx()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network getActiveNetworkInfo returns null, which counts as unavailable. A
        // network that exists but is not yet connected also gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the text starts with today's date (dd/MM/yyyy).
     */
    public static boolean isTodayThisTappa(String fruibility) {
        // The text must hold at least the 10 characters of the pattern; null or shorter text
        // answers false instead of throwing on substring.
        if (fruibility == null || fruibility.length() < TAPPA_DATE_FORMAT.length()) {
            return false;
        }
        // A new formatter on each call, since SimpleDateFormat keeps mutable state and cannot be
        // shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(TAPPA_DATE_FORMAT, Locale.ITALY);
        try {
            // Only the first 10 characters are parsed, so any time or note after the date is
            // ignored.
            Date tappa = format.parse(fruibility.substring(0, TAPPA_DATE_FORMAT.length()));
            // Both sides are formatted back to day/month/year strings before comparing. This drops
            // the time of day: the parsed date is at midnight while new Date() is now, so
            // comparing Date objects directly would never match.
            return format.format(tappa).equals(format.format(new Date()));
        } catch (ParseException e) {
            return false;
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Sends the photo (JPEG, base64) to the media server; a username makes it that user's
     * avatar. The answer carries data.image_filename.
     */
    public static void uploadPhoto(Bitmap bitmap, String username, final GenericJSONObjectCallback callback) {
        JSONObject body = new JSONObject();
        // A JSONException means the body could not be built; the callback is then called at once,
        // synchronously, and no request is sent.
        try {
            body.put("image", CameraHelper.convertBitmapToBase64(bitmap));
            body.put("username", username);
        } catch (JSONException e) {
            callback.onResult(false, null);
            return;
        }
        // JsonObjectRequest sends the body as JSON and expects a JSON object back; an answer that
        // does not parse comes through the error listener as false with null.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_UPLOAD_PHOTO, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onResult(true, response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onResult(false, null);
                    }
                });
        // Only enqueues: the method returns before the upload finishes, and the callback runs when
        // Volley delivers the result.
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Answers the device's public IP address, or success false and null when it is not known.
     */
    public static void getPublicIPAddress(final GenericStringCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, URL_PUBLIC_IP,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Trimming drops surrounding whitespace such as a trailing newline from
                        // the plain-text answer.
                        callback.onResult(true, response.trim());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onResult(false, null);
                    }
                });
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Shows badge N: drawable badge_N in the image and string badge_N as its name.
     */
    public static void setBadgeById(Context context, Integer badgeId, ImageView image, TextView name) {
        // For example badgeId 3 gives "badge_3", looked up first as a drawable and then as a
        // string in the app's own package. getIdentifier answers 0 when no resource has that name.
        String resName = "badge_" + badgeId;
        String pkg = context.getPackageName();
        image.setImageResource(context.getResources().getIdentifier(resName, "drawable", pkg));
        name.setText(context.getResources().getIdentifier(resName, "string", pkg));
    }
}
