/*
 * Sends user interest preferences, tours and DSS calculation requests to a remote service, and
 * fetches the user's tour list, all through the shared Volley queue from VolleySingleton. Each
 * public method turns its model into JSON with Gson, wraps it in a JsonObjectRequest whose headers
 * come from UserManager, sets a short timeout with one retry and enqueues it. Results arrive later
 * in the listeners and are shown as toasts or handed to a DSSdelegate. A 401 status in any error
 * listener starts a token refresh through UserManager; the failed request itself is not sent
 * again.
 */
package it.fenronor.lanottedellataranta.manager;

import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.fenronor.lanottedellataranta.FenronorApplication;
import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.VolleySingleton;
import it.fenronor.lanottedellataranta.delegate.DSSdelegate;
import it.fenronor.lanottedellataranta.model.DSSListaTour;
import it.fenronor.lanottedellataranta.model.DSSPreferenceCollection;
import it.fenronor.lanottedellataranta.model.DSSTour;
import it.fenronor.lanottedellataranta.model.DSSrequest;
import it.fenronor.lanottedellataranta.model.DSSresponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DSSManager {

    /**
     * Created lazily by getInstance on first use and then reused for every later call.
     */
    private static DSSManager mInstance = null;

    private static final String PARAMS_PREFERENCES = "preferences";
    /**
     * Key of the boolean that the upsert and insert endpoints return to report success.
     */
    private static final String JSON_RESPONSE_RESULT = "result";

    /**
     * Returns the shared instance, creating it on the first call; the manager holds no per-call
     * state, so one instance serves all callers.
     */
    public static DSSManager getInstance() {
        if (mInstance == null) {
            mInstance = new DSSManager();
        }
        return mInstance;
    }

    DSSManager() {
    }

    /**
     * Posts the preference collection and shows a success or retry toast when the answer arrives;
     * nothing is returned to the caller.
     */
    public void upadateInterest(DSSPreferenceCollection preferenceList) {
        final Gson gson = new Gson();
        // The Gson output is parsed again into a JSONObject, because JsonObjectRequest takes its
        // body as a JSONObject; a string that is not a JSON object makes the constructor throw
        // JSONException.
        String jsonFromPreferences = gson.toJson(preferenceList);
        JsonObjectRequest preferencesRequest = null;
        try {
            preferencesRequest = new JsonObjectRequest(Request.Method.POST, "https://www.poi-service.example/api-poidss/poi/interest/upsert", new JSONObject(jsonFromPreferences), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // getBoolean throws when the key is missing or its value is not a boolean,
                        // and the catch below then reports failure instead.
                        notifyUpdateResponse(jsonObject.getBoolean(JSON_RESPONSE_RESULT));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyUpdateResponse(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // Only an HTTP 401 triggers a token refresh; timeouts and other errors have no
                    // networkResponse or a different status, and every error still ends in the
                    // failure toast.
                    if(volleyError.networkResponse != null)
                        if(volleyError.networkResponse.statusCode == 401){
                            UserManager.refreshAccessToken();
                        }

                    notifyUpdateResponse(false);
                }
            }) {
                // Headers are read from UserManager when Volley sends the request, not when it is
                // built.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return UserManager.getAuthenticationHeader();
                }
            };
            // Volley's retry policy: a 5000 ms first timeout and one retry; with the default
            // backoff multiplier of 1 the retry waits 5000 + 5000 × 1 = 10000 ms.
            preferencesRequest.setRetryPolicy(new DefaultRetryPolicy
                    (5000,
                            1,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        queue.add(preferencesRequest);
    }

    /**
     * Shows progress on the delegate, posts the request, and on success passes the parsed
     * DSSresponse to the delegate after ending the progress.
     */
    public void calculateDss(DSSrequest dssRequest, final DSSdelegate delegate) {
        // Joins city and visit date with a hyphen, so a city "A" and date "B" give "A-B"; it is
        // final so the response listener can attach it to the result.
        final String stringPaeseData = dssRequest.getCity() + "-" + dssRequest.getDateOfVisit();
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonFromDssCalculate = gson.toJson(dssRequest);


        // Progress starts before the request is built, so each path below ends it: success, a 401
        // and any other error all call dssTaskEndProgress.
        delegate.dssTaskStartProgress();
        JsonObjectRequest dssRequestCalculate = null;
        try {
            dssRequestCalculate = new JsonObjectRequest(Request.Method.POST, "https://www.poi-service.example/api-poidss/poi/dss", new JSONObject(jsonFromDssCalculate), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    DSSresponse dssResponse = gson.fromJson(jsonObject.toString(), DSSresponse.class);
                    dssResponse.setStringPaeseData(stringPaeseData);
                    //now notify the delegate
                    delegate.dssTaskEndProgress();
                    delegate.getResultDss(dssResponse);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // On 401 only the progress is closed and a refresh begins; any other error
                    // shows a connection error toast, and neither path calls getResultDss.
                    if(volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401){
                        delegate.dssTaskEndProgress();
                        UserManager.refreshAccessToken();
                    }else{
                        Toast.makeText(FenronorApplication.getAppCtx(),FenronorApplication.getAppCtx().getResources().getString(R.string.dss_messege_error_conection),Toast.LENGTH_LONG).show();
                        delegate.dssTaskEndProgress();
                    }

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return UserManager.getAuthenticationHeader();
                }
            };
            // 10000 ms first timeout and one retry, which with the default multiplier waits 20000
            // ms.
            dssRequestCalculate.setRetryPolicy(new DefaultRetryPolicy
                    (10000,
                            1,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } catch (JSONException e) {
            e.printStackTrace();

        }
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        queue.add(dssRequestCalculate);
    }

    /**
     * Posts a single tour and reports through the insert toasts, using the same result-key
     * handling as the preference upsert.
     */
    public void insertTour(DSSTour tourList) {
        final Gson gson = new Gson();
        String jsonFromTour = gson.toJson(tourList);
        JsonObjectRequest dssRequestInsertTour = null;
        try {
            dssRequestInsertTour = new JsonObjectRequest(Request.Method.POST, "https://www.poi-service.example/api-poidss/poi/tour/insert", new JSONObject(jsonFromTour), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        notifyInsertResponse(jsonObject.getBoolean(JSON_RESPONSE_RESULT));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyInsertResponse(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // As in the preference update: a 401 refreshes the token, and every error path
                    // shows the retry toast.
                    if(volleyError.networkResponse != null)
                        if(volleyError.networkResponse.statusCode == 401){
                            UserManager.refreshAccessToken();
                        }

                    notifyInsertResponse(false);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return UserManager.getAuthenticationHeader();
                }
            };
            dssRequestInsertTour.setRetryPolicy(new DefaultRetryPolicy
                    (5000,
                            1,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        queue.add(dssRequestInsertTour);
    }

    // select tour utente;

    public void selectListaTour(final DSSdelegate delegate) {
        // Fetches the user's tour list with a GET that has no body, so no JSONException can arise
        // while building it.
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        JsonObjectRequest dssRequestListTour = new JsonObjectRequest(Request.Method.GET, "https://www.poi-service.example/api-poidss/poi/tour/list", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The whole response object is parsed into DSSListaTour and handed to the delegate
                // without a progress callback.
                DSSListaTour dssListaTour = gson.fromJson(jsonObject.toString(), DSSListaTour.class);
                delegate.getDssListaTour(dssListaTour);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Only a 401 is acted on here; no toast is shown and the delegate gets no callback
                // on any error.
                if(volleyError.networkResponse != null)
                    if(volleyError.networkResponse.statusCode == 401){
                        UserManager.refreshAccessToken();
                    }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return UserManager.getAuthenticationHeader();
            }
        };
        // Same 5000 ms, one-retry policy as the other tour and preference calls.
        dssRequestListTour.setRetryPolicy(new DefaultRetryPolicy
                (5000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        queue.add(dssRequestListTour);
    }

    /**
     * Call it in order to notify the user about the insert response.
     *
     * @param result whether the tour was saved
     */
    private void notifyInsertResponse(boolean result) {

        // A true result shows the tour-saved message; false, including an unreadable result key or
        // a network error, shows the retry message.
        if (result)
            Toast.makeText(FenronorApplication.getAppCtx(), FenronorApplication.getAppCtx().getResources().getString(R.string.dss_message_salvataggio_tour), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(FenronorApplication.getAppCtx(), FenronorApplication.getAppCtx().getResources().getString(R.string.dss_message_riprova), Toast.LENGTH_LONG).show();

    }

    /**
     * Call it in order to notify the user about the update response.
     *
     * @param result whether the preferences were saved
     */
    private void notifyUpdateResponse(boolean result) {

        // Same pattern as notifyInsertResponse, but the success text is the preferences-saved
        // message.
        if (result)
            Toast.makeText(FenronorApplication.getAppCtx(), FenronorApplication.getAppCtx().getResources().getString(R.string.dss_message_save_preferences), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(FenronorApplication.getAppCtx(), FenronorApplication.getAppCtx().getResources().getString(R.string.dss_message_riprova), Toast.LENGTH_LONG).show();

    }

}
