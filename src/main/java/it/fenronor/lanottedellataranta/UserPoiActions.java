/*
 * Sends a user's rating and check-in actions for one POI to two back ends and reports outcomes
 * through the delegate. Ratings are JSON requests queued on the shared Volley queue: ratingPoi
 * posts a vote with authentication headers, and getRatingPoi reads back a user's vote. checkInPoi
 * first refreshes the current Parse user and refuses a POI already in that user's check-in list.
 * It then saves a post, and only after that save succeeds does it append the check-in entry and
 * save the user.
 */
package it.fenronor.lanottedellataranta;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import it.fenronor.lanottedellataranta.delegate.UserPoiActionsDelegate;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.ParsePost;
import it.fenronor.lanottedellataranta.model.Poi;
import it.fenronor.lanottedellataranta.model.UserPoiRating;
import it.fenronor.lanottedellataranta.util.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPoiActions {

		/**
		 * Result codes passed to the delegate's checkinResult.
		 */
		public static final int CHECKIN_OK = 0;
		public static final int CHECKIN_ALREADY_EXIST = 1;
		public static final int CHECKIN_GENERIC_ERROR = 2;
		
		/**
		 * In kilometres: POIDetailActivity allows a check-in only within this distance of the POI.
		 */
		public static final double MAX_DISTANCE_CHECKIN = 0.1;

	/**
	 * Key read from both rating responses: a boolean after posting a vote, a number when reading
	 * one.
	 */
	private static final String JSON_RESPONSE_RESULT = "result";
	
	/**
	 * Name of the Parse user field holding the list of check-in maps, followed by the keys stored
	 * in each map.
	 */
	private static final String 
			CHECKIN_OBJECT                 = "checkInPoi",
			CHECKIN_ID_POI_FIELD             = "idPoi",
			CHECKIN_ID_POI_CATEGORY_FIELD    = "idPoiCategory",
			CHECKIN_TIMESTAMP_FIELD          = "timestamp";
	
	private UserPoiActionsDelegate mDelegate;
	
	private Poi mPoi;
	
	public UserPoiActions(Poi poi, UserPoiActionsDelegate delegate){
		mPoi = poi;
		mDelegate = delegate;
	}
	
	/**
	 * The rating is serialized with Gson and re-parsed into a JSONObject for the body. On success
	 * the delegate gets the boolean result, or false if that key is missing or not boolean. On a
	 * network or HTTP error the token is checked first and then false is reported. An exception
	 * while building the request is only printed, and the delegate then hears nothing.
	 */
	public void ratingPoi(float voto){
		try {	
		
			UserPoiRating userRating = new UserPoiRating(mPoi.getId(), voto);
			Gson gson = new Gson();
			String ratingJSON = gson.toJson(userRating);
	
			JsonObjectRequest rating = new JsonObjectRequest(Request.Method.POST, "https://api.example/api-poidss/poi/relevance",
			    new JSONObject(ratingJSON),
			    new Response.Listener<JSONObject>(){
			        @Override
			        public void onResponse(JSONObject response) {
			        	try {
							mDelegate.setRatingResult(response.getBoolean(JSON_RESPONSE_RESULT));
						} catch (JSONException e) {
							e.printStackTrace();
							mDelegate.setRatingResult(false);
						}
			        }
			        
			
			    } ,
			    new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
					    	// Check Token
							UserManager.checkTokenFromVolleyResponseError(error); 
					    	// notify result
				        	mDelegate.setRatingResult(false);
			        }
			    }) {
		
		    	/** Passing some request headers* */
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return UserManager.getAuthenticationHeader();
				}
			};
			
			// 5000 ms timeout, one retry, backoff multiplier 1.0 so the retry keeps the same
			// timeout.
			rating.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));

			VolleySingleton.getInstance().getRequestQueue().add(rating);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void getRatingPoi(String iduser){

			
		try {
			// With a null body this constructor issues a GET whose path carries the user id and
			// this POI's id, and no authentication headers are added. Every failure path reports
			// -1.
			JsonObjectRequest ratingpoi = new JsonObjectRequest("https://api.example/api-poidss/poi/"+iduser+"/"+mPoi.getId()+"/vote", null,
					new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									mDelegate.getRatingResult((float)response.getDouble(JSON_RESPONSE_RESULT));
								} catch (JSONException e) {
									e.printStackTrace();
									mDelegate.getRatingResult(-1);
								}
							}
					},
					new Response.ErrorListener() {
				        @Override
				        public void onErrorResponse(VolleyError error) {
				        	mDelegate.getRatingResult(-1);
		
		
				        }
				    }); 
			
			ratingpoi.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));

        	VolleySingleton.getInstance().getRequestQueue().add(ratingpoi);
		} catch (Exception e) {
			mDelegate.getRatingResult(-1);
		}
	}
	
    //Method to perform the check in
    public void checkInPoi(final int idPoi, final String idCategory, final String postPhotoFilename){
		// Without a network the delegate gets a generic error at once and Parse is not contacted.
		if(Utils.isNetworkAvailable()) {
			// Fetching first makes the duplicate test use the server's copy of the check-in list.
			ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
				@Override
				public void done(ParseObject object, ParseException e) {
					if (e == null) {

						List<HashMap> checkInObject = object.getList(CHECKIN_OBJECT);
						boolean poiAlreadyExists = checkPoiInMap(checkInObject,String.valueOf(idPoi));

						if ((poiAlreadyExists) && (checkInObject != null) && (!checkInObject.isEmpty()))
							mDelegate.checkinResult(CHECKIN_ALREADY_EXIST);
						else {
							// The post is saved before the user is touched, so a failed post
							// leaves no check-in entry behind.
							final ParsePost postCheckIn = new ParsePost();
							postCheckIn.setUsername(ParseUser.getCurrentUser().getUsername());
							postCheckIn.setImage(postPhotoFilename);
							postCheckIn.setOnline(true);
							postCheckIn.setTag(String.valueOf(idPoi));
							postCheckIn.saveInBackground(new SaveCallback() {
								@Override
								public void done(ParseException e) {
									if (e == null) {
										//Put the idPoi and idPoiCategory to the list for the first time
										HashMap hm = new HashMap();
										// idPoi is stored as an int, which checkPoiInMap later
										// reads back as an Integer.
										hm.put(CHECKIN_ID_POI_FIELD, idPoi);
										hm.put(CHECKIN_ID_POI_CATEGORY_FIELD, idCategory);
										hm.put(CHECKIN_TIMESTAMP_FIELD, new Date());
										ParseUser.getCurrentUser().add(CHECKIN_OBJECT, hm);
										ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
											@Override
											public void done(ParseException e) {
												if (e == null) {
													mDelegate.checkinResult(CHECKIN_OK);
												} else {
													mDelegate.checkinResult(CHECKIN_GENERIC_ERROR);
												}
											}
										});
									} else {
										mDelegate.checkinResult(CHECKIN_GENERIC_ERROR);
									}
								}
							});
						}
					} else {
						mDelegate.checkinResult(CHECKIN_GENERIC_ERROR);
					}
				}
			});
		} else{
			mDelegate.checkinResult(CHECKIN_GENERIC_ERROR);
		}
	}
    
    /**
     * Reads the locally held current user without fetching, so it reflects only what was last
     * fetched or saved on this device.
     */
    public static boolean getCheckInStatusForPoi(int idPoi){
    	 List<HashMap> checkInObject = ParseUser.getCurrentUser().getList(CHECKIN_OBJECT);
    	 return checkPoiInMap(checkInObject,String.valueOf(idPoi));
    }
    
    /**
     * Returns false for a null or empty list; otherwise it stops at the first entry whose idPoi
     * equals the given string parsed to an Integer, so "42" matches a stored 42.
     */
    private static boolean checkPoiInMap(List<HashMap> list,String idPoi){
    	boolean poiAlreadyExists = false;
		if ((list == null) || (list.isEmpty())) return false;
		for (int i = 0; i < list.size(); i++){
			Integer currentCheckinIdPoi = (Integer) list.get(i).get(CHECKIN_ID_POI_FIELD);
			if (currentCheckinIdPoi.equals(Integer.valueOf(idPoi))) {
				poiAlreadyExists = true;
				break;
			}
		}
		return poiAlreadyExists;
    }
 
}
