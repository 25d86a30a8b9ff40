/*
 * Downloads the point-of-interest sync data with one GET and reports progress to a PoiDelegate.
 * downloadPoi first tells the delegate to start progress and then queues the request. The Volley
 * listeners later pass either the parsed PoiWrapper to poiTaskResult or the VolleyError to
 * poiTaskEndProgress.
 */
package it.fenronor.lanottedellataranta.manager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.fenronor.lanottedellataranta.VolleySingleton;
import it.fenronor.lanottedellataranta.activity.SplashActivity;
import it.fenronor.lanottedellataranta.delegate.PoiDelegate;
import it.fenronor.lanottedellataranta.model.PoiWrapper;
import it.fenronor.lanottedellataranta.util.toolboxrest.GsonRequest;

public class PoiManager {

    private PoiDelegate delegate;
    /**
     * Optional sync marker; when it is null, the request is sent without the last_update query
     * parameter.
     */
    private String lastUpdate;

    /**
     * The SplashActivity is stored as the PoiDelegate, so it must implement that interface for
     * this assignment to compile.
     */
    public PoiManager(String lastUpdate, SplashActivity delegate) {
        this.lastUpdate = lastUpdate;
        this.delegate = delegate;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void downloadPoi() {

        delegate.poiTaskStartProgress();

        getPoiFenronor();


    }


    /**
     * Scarica i poi dal server
     */
    private void getPoiFenronor() {

        String url = "https://www.events-app.example/sync-poi/poi/sync";

        // A marker of "123" gives ".../poi/sync?last_update=123".
        if (lastUpdate != null) {
            String paramLastUpdate = "?last_update=" + lastUpdate;
            url += paramLastUpdate;
        }

        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        // GsonRequest parses the response body into PoiWrapper, and the two listener getters send
        // the outcome to the delegate.
        GsonRequest<PoiWrapper> requestPoi = new GsonRequest<PoiWrapper>(Request.Method.GET, url, PoiWrapper.class, null, null, getPoiFenronorListener(), getPoiFolkureErrorListener());
        // Setto a 5 secondi il timeout della chiamata
        requestPoi.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requestPoi);
    }

    private Response.ErrorListener getPoiFolkureErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                delegate.poiTaskEndProgress(error);
            }
        };
    }


    private Response.Listener<PoiWrapper> getPoiFenronorListener() {
        return new Response.Listener<PoiWrapper>() {
            @Override
            public void onResponse(PoiWrapper response) {
                delegate.poiTaskResult(response);
            }
        };
    }


}
