/*
 * Sends the app's gaming calls through the shared Volley queue: location reports, nearby-user
 * searches, pinches, chat invites and replies, and balance syncs. Each call is a JSON POST to
 * ENDPOINT_GAMING plus an action path, carries headers from UserManager.getAuthenticationHeader
 * and is tagged with GAMING_TAG_REQUEST. Gson maps the "result" payload of a response to a model
 * class, and some results are written to the local database through GamingDao or ChatDao before
 * anything is announced. Outcomes reach screens as LocalBroadcastManager intents built by the
 * notify helpers. refreshGamingBalance reads the newest stored timestamp for the current user and
 * passes it to getPizzicaBalance.
 */
package it.fenronor.lanottedellataranta.manager;

import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.parse.ParseUser;

import it.fenronor.lanottedellataranta.FenronorApplication;
import it.fenronor.lanottedellataranta.VolleySingleton;
import it.fenronor.lanottedellataranta.content.dao.ChatDao;
import it.fenronor.lanottedellataranta.content.dao.GamingDao;
import it.fenronor.lanottedellataranta.model.ChatDBMapper;
import it.fenronor.lanottedellataranta.model.GamingChat;
import it.fenronor.lanottedellataranta.model.GamingDBMapper;
import it.fenronor.lanottedellataranta.model.GamingFindNearbyConfiguration;
import it.fenronor.lanottedellataranta.model.GamingNearMeCollection;
import it.fenronor.lanottedellataranta.model.GamingPizzicaBalance;
import it.fenronor.lanottedellataranta.model.GamingPizzicato;
import it.fenronor.lanottedellataranta.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamingManagerSingleton {

    private static final String TAG = "GMS";

    /**
     * Set on every request built here, so the whole group can be found in the Volley queue by this
     * one value, for example to cancel them together with RequestQueue.cancelAll.
     */
    public static final String GAMING_TAG_REQUEST = "gamingTagRequest";

    /**
     * Result codes placed in the broadcasts: NOT_ERROR matches a server "error" field of 0, and
     * ERROR_GENERIC is used locally for parse, build and network failures.
     */
    public static final int ERROR_GENERIC = 4;
    public static final int ERROR_TOKEN_EXPIRED = 3;
    public static final int NOT_ERROR = 0;

    /**
     * Server codes for a pinch; notifyPinchResult forwards the raw "error" value, so these arrive
     * unchanged in the pinch broadcast.
     */
    public static final int GAMING_PINCH_ERROR_ALREADY_PINCHED = 6001;
    public static final int GAMING_PINCH_ERROR_INBOUND = 6002;
    public static final int GAMING_PINCH_ERROR_SELF = 6003;

    /**
     * Server codes for a chat invite; only GAMING_CHAT_ERROR_ALREADY_INVITED gets its own branch
     * in chatInviteUser.
     */
    public static final int GAMING_CHAT_ERROR_PINCH_NOT_FOUND = 6004;
    public static final int GAMING_CHAT_ERROR_SELF = 6005;
    public static final int GAMING_CHAT_ERROR_ALREADY_INVITED = 6006;

    /**
     * Body keys for respond_invite; accepted and declined are both sent and hold opposite values.
     */
    private static final String PARAM_CHAT_RESPONSE_ID = "id";
    private static final String PARAM_CHAT_RESPONSE_ACCEPTED = "accepted";
    private static final String PARAM_CHAT_RESPONSE_DECLINED = "declined";

    /**
     * Base URL; each API_ constant below is appended to it to form the full action URL.
     */
    private static final String ENDPOINT_GAMING = "https://www.events-app.example/api-geolocation/gms/";

    private static final String API_REPORT = "report";
    private static final String API_FIND_NEAR = "find_near";
    private static final String API_PIZZICA = "pizzica";
    private static final String API_REQUEST_CHAT = "chat_request";
    private static final String API_RESPOND_INVITE_CHAT = "respond_invite";
    private static final String API_PIZZICA_BALANCE = "pizzica_balance";

    /**
     * Responses are JSON objects with the status code in "error" and the payload in "result"; the
     * payload is turned back into a string so Gson can map it.
     */
    private static final String ERROR_FIELD = "error";
    private static final String JSON_RESPONSE_RESULT = "result";

    /**
     * The location is sent as a two-element [latitude, longitude] array built by
     * formatUserLocation.
     */
    private static final String PARAMS_LOCATION = "location";
    private static final String PARAMS_MAX_USERS = "maxUsers";
    private static final String PARAMS_MIN_DISTANCE = "minDistance";
    private static final String PARAMS_MAX_DISTANCE = "maxDistance";

    private static final String PARAMS_GAMING_USERNAME = "userPinched";
    private static final String PARAMS_LAST_UPDATE = "last_update";

    private static final String PARAMS_CHAT_USERNAME = "userDestination";

    /**
     * Created lazily by getInstance; the class has no instance fields, so all shared state lives
     * in the queue and the databases.
     */
    private static GamingManagerSingleton mInstance;

    /**
     * Package-private, so code outside this package goes through getInstance.
     */
    GamingManagerSingleton() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static GamingManagerSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new GamingManagerSingleton();
        }
        return mInstance;
    }

    /**
     * Posts the device position without reporting back: the success body is ignored and a failure
     * only goes to the token check, so no broadcast follows either way. userLocation must be
     * non-null.
     */
    public void reportUserLocation(Location userLocation) {
        try {

            RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();

            JSONObject jsonParams = new JSONObject();

            jsonParams.put(PARAMS_LOCATION, formatUserLocation(userLocation.getLatitude(), userLocation.getLongitude()));

            JsonObjectRequest reportLocationRequest = new JsonObjectRequest(Request.Method.POST, ENDPOINT_GAMING + API_REPORT, jsonParams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Lets UserManager inspect the failure for an expired token.
                    UserManager.checkTokenFromVolleyResponseError(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return UserManager.getAuthenticationHeader();
                }
            };
            // 5000 ms first timeout; with Volley's defaults of one retry and backoff multiplier 1,
            // the retry waits 5000 + 5000 × 1 = 10000 ms.
            reportLocationRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            reportLocationRequest.setTag(GAMING_TAG_REQUEST);

            queue.add(reportLocationRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Searches for users around the configured point and always answers on "lbmNearby", with
     * either the parsed collection and NOT_ERROR or null and ERROR_GENERIC.
     */
    public void findUsersNearby(final GamingFindNearbyConfiguration findNearbyConfig) {

        try {
            RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();

            JSONObject jsonParams = new JSONObject();

            jsonParams.put(PARAMS_LOCATION, formatUserLocation(findNearbyConfig.getLatitude(), findNearbyConfig.getLongitude()));
            // Numeric limits go out as JSON strings, for example maxUsers 20 becomes "20".
            jsonParams.put(PARAMS_MAX_USERS, String.valueOf(findNearbyConfig.getMaxUsers()));
            jsonParams.put(PARAMS_MIN_DISTANCE, String.valueOf(findNearbyConfig.getMinDistance()));
            jsonParams.put(PARAMS_MAX_DISTANCE, String.valueOf(findNearbyConfig.getMaxDistance()));

            JsonObjectRequest findNearbyRequest = new JsonObjectRequest(Request.Method.POST, ENDPOINT_GAMING + API_FIND_NEAR, jsonParams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    GamingNearMeCollection listUsersNearby;
                    try {
                        Gson gson = new Gson();
                        // Success is judged only by the presence of "result"; if it is missing, a
                        // JSONException leads to ERROR_GENERIC with null content.
                        String json = jsonObject.get(JSON_RESPONSE_RESULT).toString();
                        listUsersNearby = gson.fromJson(json, GamingNearMeCollection.class);
                        notifyNearbyResult(NOT_ERROR, listUsersNearby);
                    } catch (JSONException e) {
                        notifyNearbyResult(ERROR_GENERIC, null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    UserManager.checkTokenFromVolleyResponseError(error);
                    // After the token check, a network failure is still reported, so listeners get
                    // an answer.
                    notifyNearbyResult(ERROR_GENERIC, null);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return UserManager.getAuthenticationHeader();
                }
            };
            findNearbyRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            findNearbyRequest.setTag(GAMING_TAG_REQUEST);

            queue.add(findNearbyRequest);
        } catch (JSONException e) {
            // A failure while building the body is reported the same way as a failed response.
            notifyNearbyResult(ERROR_GENERIC, null);
        }
    }

    /**
     * Sends a pinch for pinchUsername. On code 0 the returned record is stored before the
     * "lbmPinch" broadcast, so a receiver that reloads from the database sees the new row.
     */
    public void pinchUser(final String pinchUsername) {
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();

        params.put(PARAMS_GAMING_USERNAME, pinchUsername);

        JsonObjectRequest pinchUserRequest = new JsonObjectRequest(Request.Method.POST, ENDPOINT_GAMING + API_PIZZICA, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    // Any non-zero code, such as GAMING_PINCH_ERROR_ALREADY_PINCHED (6001), skips
                    // the save and is broadcast as received.
                    int error = result.getInt(ERROR_FIELD);
                    if (error == NOT_ERROR) {
                        Gson gson = new Gson();
                        String json = result.get(JSON_RESPONSE_RESULT).toString();
                        GamingPizzicato pizzicato = gson.fromJson(json, GamingPizzicato.class);

                        // The DAO is opened only around this one insert and closed right after it.
                        GamingDao gamingDao = new GamingDao(FenronorApplication.getAppCtx());
                        gamingDao.open();
                        gamingDao.insertGaming(GamingDBMapper.mapperPizzicato(pizzicato));
                        gamingDao.close();
                    }
                    notifyPinchResult(error, pinchUsername);
                } catch (JSONException e) {
                    notifyPinchResult(ERROR_GENERIC, pinchUsername);
                } catch (Exception e) {
                    Crashlytics.log("generi error on pinch user");
                    notifyPinchResult(ERROR_GENERIC, pinchUsername);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UserManager.checkTokenFromVolleyResponseError(error);
                notifyPinchResult(ERROR_GENERIC, pinchUsername);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return UserManager.getAuthenticationHeader();
            }
        };
        pinchUserRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        pinchUserRequest.setTag(GAMING_TAG_REQUEST);

        queue.add(pinchUserRequest);
    }

    /**
     * Asks the server to open a chat with chatUsername. The caller's callback runs first and the
     * "lbmInviteChat" broadcast second, with the server code or ERROR_GENERIC.
     */
    public void chatInviteUser(final String chatUsername, final Utils.GenericBooleanCallback callback) {
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();

        params.put(PARAMS_CHAT_USERNAME, chatUsername);
        JsonObjectRequest chatInviteUserRequest = new JsonObjectRequest(Request.Method.POST, ENDPOINT_GAMING + API_REQUEST_CHAT, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    int error = result.getInt(ERROR_FIELD);
                    switch (error) {
                        case NOT_ERROR:
                            //invite chat done successfully
                            Gson gson = new Gson();
                            String json = result.get(JSON_RESPONSE_RESULT).toString();
                            List<GamingChat> chatRelation = new ArrayList<GamingChat>();
                            // The single returned relation is wrapped in a list so it goes through
                            // the same saveChatRelations path as the balance sync.
                            chatRelation.add(gson.fromJson(json, GamingChat.class));
                            saveChatRelations(chatRelation);
                            callback.onResult(true);
                            break;
                        case GAMING_CHAT_ERROR_ALREADY_INVITED:
                            callback.onResult(true);
                            //unable to invite chat: already invited
                            break;
                        default:
                            //unexpected error code
                            callback.onResult(true);
                            break;
                    }
                    // The broadcast carries the server's raw code, so receivers can tell 6006
                    // apart from 0.
                    notifyInviteResult(error, chatUsername);
                } catch (JSONException e) {
                    callback.onResult(false);
                    notifyInviteResult(ERROR_GENERIC, chatUsername);
                } catch (Exception e) {
                    Crashlytics.log("error on invite chat user");
                    callback.onResult(false);
                    notifyInviteResult(ERROR_GENERIC, chatUsername);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UserManager.checkTokenFromVolleyResponseError(error);
                callback.onResult(false);
                notifyInviteResult(ERROR_GENERIC, chatUsername);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return UserManager.getAuthenticationHeader();
            }
        };
        chatInviteUserRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        chatInviteUserRequest.setTag(GAMING_TAG_REQUEST);

        queue.add(chatInviteUserRequest);
    }

    /**
     * Sends the user's answer to the chat request idChatRequest. On code 0 the local chat row is
     * updated through updateChatForAcceptedRequest, and only then do the callback and the
     * "lbmResponseInviteChat" broadcast run.
     */
    public void respondChatRequest(final String idChatRequest, Boolean isAccepted, final Utils.GenericBooleanCallback callback) {
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();

        params.put(PARAM_CHAT_RESPONSE_ID, idChatRequest);
        // The two flags mirror each other: isAccepted true sends accepted "true" and declined
        // "false".
        params.put(PARAM_CHAT_RESPONSE_ACCEPTED, String.valueOf(isAccepted));
        params.put(PARAM_CHAT_RESPONSE_DECLINED, String.valueOf(!isAccepted));
        JsonObjectRequest respondInviteChatRequest = new JsonObjectRequest(Request.Method.POST, ENDPOINT_GAMING + API_RESPOND_INVITE_CHAT, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    int error = result.getInt(ERROR_FIELD);
                    if (error == NOT_ERROR) {
                        ChatDao chatDao = new ChatDao(FenronorApplication.getAppCtx());
                        chatDao.open();
                        chatDao.updateChatForAcceptedRequest(idChatRequest);
                        chatDao.close();
                    }
                    callback.onResult(true);
                    notifyResponseInviteResult(error, idChatRequest);
                } catch (JSONException e) {
                    callback.onResult(false);
                    notifyResponseInviteResult(ERROR_GENERIC, idChatRequest);
                } catch (Exception e) {
                    Crashlytics.log("Error on response invite user");
                    callback.onResult(false);
                    notifyResponseInviteResult(ERROR_GENERIC, idChatRequest);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UserManager.checkTokenFromVolleyResponseError(error);
                callback.onResult(false);
                notifyResponseInviteResult(ERROR_GENERIC, idChatRequest);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return UserManager.getAuthenticationHeader();
            }
        };
        respondInviteChatRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        respondInviteChatRequest.setTag(GAMING_TAG_REQUEST);

        queue.add(respondInviteChatRequest);
    }

    /**
     * Fetches gaming records newer than lastUpdate, stores every list in the response, then
     * announces the result. refreshGamingBalance supplies lastUpdate from the database.
     */
    public void getPizzicaBalance(long lastUpdate) {
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();

        params.put(PARAMS_LAST_UPDATE, String.valueOf(lastUpdate));

        JsonObjectRequest pizzicaBalanceRequest = new JsonObjectRequest(Request.Method.POST, ENDPOINT_GAMING + API_PIZZICA_BALANCE, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                GamingPizzicaBalance balance;
                try {
                    Gson gson = new Gson();
                    String json = jsonObject.get(JSON_RESPONSE_RESULT).toString();
                    balance = gson.fromJson(json, GamingPizzicaBalance.class);

                    // Both lists and the chat relations are saved before any broadcast, so
                    // receivers read a database that is already updated. The lists must be
                    // non-null, because the mappers iterate over them directly.
                    saveGamingList(balance.getPizzicati(), balance.getPizzicatoDa());
                    saveChatRelations(balance.getChatRelations());

                    // The broadcast depends on incoming pinches: 2 entries in pizzicatoDa send
                    // "lbmBalance" with result true and the balance, while a null or empty list
                    // sends "lbmBalanceNull" without extras.
                    if (balance.getPizzicatoDa() != null && !balance.getPizzicatoDa().isEmpty()) {
                        notifyBalanceResult(true, balance);
                    } else {
                        notifyBalanceUpdate();
                    }
                } catch (JSONException e) {
                    // A missing "result" sends "lbmBalance" with result false and null content.
                    notifyBalanceResult(false, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UserManager.checkTokenFromVolleyResponseError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return UserManager.getAuthenticationHeader();
            }
        };
        // 5000 ms timeout, the same as the location report, with default retries and backoff.
        pizzicaBalanceRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        pizzicaBalanceRequest.setTag(GAMING_TAG_REQUEST);

        queue.add(pizzicaBalanceRequest);
    }

    /**
     * Builds the array with latitude first, so 40.35, 18.17 becomes [40.35, 18.17].
     * JSONArray.put(double) throws for NaN or infinite values, and in that case null is returned.
     */
    private JSONArray formatUserLocation(double latitude, double longitude) {
        JSONArray locationArray = new JSONArray();
        try {
            locationArray.put(latitude);
            locationArray.put(longitude);
        } catch (JSONException e) {
            locationArray = null;
        }
        return locationArray;
    }

    /**
     * Merges both lists into one batch, mapping pizzicati with mapperPizzicato and pizzicatoDa
     * with mapperPizzicatoDa, and writes the batch in a single insertAllGaming call while the DAO
     * is open.
     */
    private void saveGamingList(List<GamingPizzicato> listPizzicato, List<GamingPizzicato> listPizzicatoDa) {
        ArrayList<GamingDBMapper> gamingList = new ArrayList<GamingDBMapper>();
        GamingDao gamingDao = new GamingDao(FenronorApplication.getAppCtx());
        gamingDao.open();
        gamingList.addAll(mapperPizzicati(listPizzicato));
        gamingList.addAll(mapperPizzicatoDa(listPizzicatoDa));
        gamingDao.insertAllGaming(gamingList);
        gamingDao.close();
    }

    /**
     * Maps and stores the relations in one insertAllChat call. With no current ParseUser, the
     * mapper returns an empty list and that is what gets passed on.
     */
    private void saveChatRelations(List<GamingChat> chatRelations) {
        ArrayList<ChatDBMapper> chatList = new ArrayList<ChatDBMapper>();
        ChatDao chatDao = new ChatDao(FenronorApplication.getAppCtx());
        chatDao.open();
        chatList.addAll(mapperChatRelations(chatRelations));
        chatDao.insertAllChat(chatList);
        chatDao.close();
    }

    /**
     * Runs only when a ParseUser is logged in. It reads that user's latest stored timestamp and
     * starts the asynchronous balance request with it; results arrive later through the balance
     * broadcasts.
     */
    public void refreshGamingBalance() {
        if (ParseUser.getCurrentUser() != null) {
            GamingDao gamingDao = new GamingDao(FenronorApplication.getAppCtx());
            gamingDao.open();
            long timestamp = gamingDao.getLastTimestampGaming(ParseUser.getCurrentUser().getUsername());
            gamingDao.close();
            getInstance().getPizzicaBalance(timestamp);
        }
    }

    /**
     * Each relation is mapped together with the current username, so stored chat rows are tied to
     * the logged-in user.
     */
    private ArrayList<ChatDBMapper> mapperChatRelations(List<GamingChat> chatRelations) {
        ArrayList<ChatDBMapper> chatList = new ArrayList<ChatDBMapper>();
        if (ParseUser.getCurrentUser() != null) {
            for (GamingChat chat : chatRelations) {
                chatList.add(ChatDBMapper.mapperChatRelation(chat, ParseUser.getCurrentUser().getUsername()));
            }
        }
        return chatList;
    }

    /**
     * The two mappers are identical except for the GamingDBMapper function they apply, which tells
     * sent pinches apart from received ones.
     */
    private ArrayList<GamingDBMapper> mapperPizzicati(List<GamingPizzicato> pizzicati) {
        ArrayList<GamingDBMapper> gamingList = new ArrayList<GamingDBMapper>();
        for (GamingPizzicato pizzicato : pizzicati) {
            gamingList.add(GamingDBMapper.mapperPizzicato(pizzicato));
        }
        return gamingList;
    }

    private ArrayList<GamingDBMapper> mapperPizzicatoDa(List<GamingPizzicato> pizzicati) {
        ArrayList<GamingDBMapper> gamingList = new ArrayList<GamingDBMapper>();
        for (GamingPizzicato pizzicatoDa : pizzicati) {
            gamingList.add(GamingDBMapper.mapperPizzicatoDa(pizzicatoDa));
        }
        return gamingList;
    }

    /**
     * Sends "lbmBalance" with a boolean result and the balance, which can be null. Receivers must
     * use these exact action and extra keys.
     */
    private static void notifyBalanceResult(boolean result, GamingPizzicaBalance balance) {
        Intent intent = new Intent("lbmBalance");

        // Data to pass to the receivers
        intent.putExtra("bundleLbmBalanceContent", balance);
        intent.putExtra("bundleLbmBalanceResult", result);

        LocalBroadcastManager.getInstance(FenronorApplication.getAppCtx()).sendBroadcast(intent);
    }

    /**
     * Signals a finished sync with no incoming pinches; it has no extras, so receivers only react
     * to the action.
     */
    private static void notifyBalanceUpdate() {
        Intent intent = new Intent("lbmBalanceNull");

        LocalBroadcastManager.getInstance(FenronorApplication.getAppCtx()).sendBroadcast(intent);
    }

    /**
     * Delivers the nearby result through LocalBroadcastManager, which reaches receivers registered
     * in this app only and posts them asynchronously. The content extra is null on failure.
     */
    private static void notifyNearbyResult(int error, GamingNearMeCollection listUsersNearby) {
        Intent intent = new Intent("lbmNearby");

        // Data to pass to the receivers
        intent.putExtra("bundleLbmNearbyContent", listUsersNearby);
        intent.putExtra("bundleLbmNearbyResult", error);

        LocalBroadcastManager.getInstance(FenronorApplication.getAppCtx()).sendBroadcast(intent);
    }

    /**
     * The pinched username goes along as content so a receiver can match the reply to the user it
     * pinched.
     */
    private static void notifyPinchResult(int error, String username) {
        Intent intent = new Intent("lbmPinch");

        // Data to pass to the receivers
        intent.putExtra("bundleLbmPinchContent", username);
        intent.putExtra("bundleLbmPinchResult", error);

        LocalBroadcastManager.getInstance(FenronorApplication.getAppCtx()).sendBroadcast(intent);
    }

    /**
     * The invited username is the content, paired with the server code or ERROR_GENERIC.
     */
    private static void notifyInviteResult(int error, String username) {
        Intent intent = new Intent("lbmInviteChat");

        // Data to pass to the receivers
        intent.putExtra("bundleLbmInviteChatContent", username);
        intent.putExtra("bundleLbmInviteChatResult", error);

        LocalBroadcastManager.getInstance(FenronorApplication.getAppCtx()).sendBroadcast(intent);
    }

    /**
     * The chat request id is the content, so a receiver can tell which request the answer refers
     * to.
     */
    private static void notifyResponseInviteResult(int error, String idChatRequest) {
        Intent intent = new Intent("lbmResponseInviteChat");

        // Data to pass to the receivers
        intent.putExtra("bundleLbmResponseInviteChatContent", idChatRequest);
        intent.putExtra("bundleLbmResponseInviteChatResult", error);

        LocalBroadcastManager.getInstance(FenronorApplication.getAppCtx()).sendBroadcast(intent);
    }


}
