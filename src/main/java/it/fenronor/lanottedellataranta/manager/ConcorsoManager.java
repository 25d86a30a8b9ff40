/*
 * Fetches the signed-in user's contest score with an authenticated Volley GET. Gson parses the
 * reply into a Concorso, which is sent as a local broadcast with the action "lbmConcorso". A 401
 * reply triggers an access-token refresh, and no broadcast is sent for any error. The static
 * notify methods each record a first-time milestone on the current Parse user. They store the
 * current date in a named field only when the user is verified and the field is still empty, then
 * save in the background.
 */
package it.fenronor.lanottedellataranta.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.parse.ParseUser;

import it.fenronor.lanottedellataranta.FenronorApplication;
import it.fenronor.lanottedellataranta.VolleySingleton;
import it.fenronor.lanottedellataranta.model.Concorso;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class ConcorsoManager {

    /**
     * getInstance creates this on first use and returns the same object afterwards.
     */
    private static ConcorsoManager mInstance = null;

    public void ConcorsoManager() {

    }

    public static ConcorsoManager getInstance() {
        if(mInstance == null)
            mInstance = new ConcorsoManager();

        return mInstance;
    };

    public void scoreConcorso(){
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        JsonObjectRequest concorsoRequest = new JsonObjectRequest(
                Request.Method.GET,
                "https://www.api-host.example/api-users/users/score",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The reply is turned back into a string so that Gson can map its fields
                        // onto Concorso.
                        Concorso concorso = gson.fromJson(jsonObject.toString(), Concorso.class);
                        // Only this success path broadcasts, and it always does so with result
                        // true.
                        notifyConcorsoResult(true, concorso);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // networkResponse is null when no HTTP reply arrived, as with a lost
                        // connection, so it is checked before reading the status.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                            UserManager.refreshAccessToken();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it sends the request, so they carry whatever token
                // UserManager holds at that moment.
                return UserManager.getAuthenticationHeader();
            }
        };
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        // The request runs asynchronously, and its result arrives only through the listeners
        // above.
        queue.add(concorsoRequest);
    }

    /**
     * Receivers must register for "lbmConcorso" with LocalBroadcastManager. The Concorso extra
     * compiles only because Concorso is Serializable or Parcelable.
     */
    private static void notifyConcorsoResult(boolean result, Concorso content) {
        Intent intent = new Intent("lbmConcorso");
        intent.putExtra("bundleLbmConcorsoContent", content);
        intent.putExtra("bundleLbmConcorsoResult", result);
        LocalBroadcastManager.getInstance(FenronorApplication.getAppCtx()).sendBroadcast(intent);
    }

    // PARSE Methods //
    private static String NOTIFY_SHARE = "shareApp";
    /**
     * Each string names a date field on the Parse user that records when that milestone first
     * happened.
     */
    private static String NOTIFY_TOUR = "firstTour";
    private static String NOTIFY_CONTENTAR = "contentAr";
    private static String NOTIFY_POST = "sharePost";
    private static String NOTIFY_MESSENGER = "downloadMessenger";

    public static void notifyShareApp() {
        if (UserManager.isUserVerified()) {
            // The date is written only while the field is empty, so the first occurrence is kept
            // and later calls change nothing.
            if(ParseUser.getCurrentUser().getDate(NOTIFY_SHARE) == null) {
                ParseUser.getCurrentUser().put(NOTIFY_SHARE, new Date());
                // The save is asynchronous and has no callback, so a failed save is not reported
                // here.
                ParseUser.getCurrentUser().saveInBackground();
            }
        }
    }


    public static void notifySharePost() {
        if (UserManager.isUserVerified()) {
            if(ParseUser.getCurrentUser().getDate(NOTIFY_POST) == null) {
                ParseUser.getCurrentUser().put(NOTIFY_POST, new Date());
                ParseUser.getCurrentUser().saveInBackground();
            }
        }
    }

    /**
     * This follows the same write-once pattern as notifyShareApp, for the "firstTour" field.
     */
    public static void notifyFirstTour() {
        if (UserManager.isUserVerified()) {
            if(ParseUser.getCurrentUser().getDate(NOTIFY_TOUR) == null) {
                ParseUser.getCurrentUser().put(NOTIFY_TOUR, new Date());
                ParseUser.getCurrentUser().saveInBackground();
            }
        }
    }

    public static void notifyContentAr() {
        if (UserManager.isUserVerified()) {
            if(ParseUser.getCurrentUser().getDate(NOTIFY_CONTENTAR) == null) {
                ParseUser.getCurrentUser().put(NOTIFY_CONTENTAR, new Date());
                ParseUser.getCurrentUser().saveInBackground();
            }
        }
    }

    public static void notifyDownloadMessenger() {
        if (UserManager.isUserVerified()) {
            if(ParseUser.getCurrentUser().getDate(NOTIFY_MESSENGER) == null) {
                ParseUser.getCurrentUser().put(NOTIFY_MESSENGER, new Date());
                ParseUser.getCurrentUser().saveInBackground();
            }
        }
    }
}
