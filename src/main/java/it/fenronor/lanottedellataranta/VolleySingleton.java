package it.fenronor.lanottedellataranta;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * One Volley request queue for the whole app, bound to the application context.
 */
public class VolleySingleton {

    private static VolleySingleton sInstance;

    private final Context mContext;
    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        mContext = context;
        // Built by hand over HttpURLConnection: Volley.newRequestQueue also links the Apache HTTP
        // client, which newer platforms no longer have.
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static synchronized VolleySingleton getInstance() {
        // A new application context (a new process start) gets a new queue.
        Context context = FenronorApplication.getAppCtx();
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new VolleySingleton(context);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
