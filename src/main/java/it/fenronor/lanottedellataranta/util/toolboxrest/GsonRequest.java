/*
 * Turns a Volley response into an instance of the given class with Gson. On a worker thread,
 * parseNetworkResponse decodes the body with the charset from the response headers, maps it with
 * Gson and attaches a cache entry built from the headers. Volley then calls deliverResponse, which
 * hands the object to the listener. Parse failures become a ParseError, which goes to the error
 * listener given to super.
 */
package it.fenronor.lanottedellataranta.util.toolboxrest;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request whose JSON answer is parsed by Gson into the given class. Headers and form
 * parameters are optional (null).
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * One Gson per request; it carries no custom adapters, so mapping follows field names.
     */
    private final Gson mGson = new Gson();
    private final Class<T> mClazz;
    private final Map<String, String> mHeaders;
    private final Map<String, String> mParams;
    private final Response.Listener<T> mListener;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Map<String, String> params, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mHeaders = headers;
        mParams = params;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With no headers given, Volley's default header map is used.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A null map means Volley sends no form-encoded body.
        return mParams;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // HttpHeaderParser falls back to ISO-8859-1 when the Content-Type header names no
            // charset.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry comes from the response's HTTP cache headers, so Volley's cache
            // follows what the server allows.
            return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // Bad encoding and malformed JSON are both reported as a ParseError, which Volley
            // passes to the error listener.
            return Response.error(new ParseError(e));
        }
    }
}
