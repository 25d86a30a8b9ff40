/*
 * Runs user authentication and account calls against a REST backend and Parse. Login is a chain of
 * asynchronous steps: startLoginProcess sends a password-grant token request, the token listener
 * stores both tokens and fetches the protected profile with a Bearer header, and the profile
 * listener upserts a Parse user through a cloud function and then switches to the returned
 * session. The outcome of the chain reaches the LoginDelegate as one of the LOGIN_* codes.
 * Registration posts mUserProfile and reports to the RegistrationDelegate. Static helpers read the
 * stored access token for Bearer headers, refresh it after a 401 response, and log out, which
 * clears Parse and stored preferences and broadcasts "lbmLogout".
 */
package it.fenronor.lanottedellataranta.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import it.fenronor.lanottedellataranta.FenronorApplication;
import it.fenronor.lanottedellataranta.VolleySingleton;
import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;
import it.fenronor.lanottedellataranta.content.FenronorContentProvider;
import it.fenronor.lanottedellataranta.delegate.LoginDelegate;
import it.fenronor.lanottedellataranta.delegate.RegistrationDelegate;
import it.fenronor.lanottedellataranta.model.AccessTokenResponse;
import it.fenronor.lanottedellataranta.model.OAuth2Config;
import it.fenronor.lanottedellataranta.model.UserProfile;
import it.fenronor.lanottedellataranta.model.UserUpdateProfile;
import it.fenronor.lanottedellataranta.util.toolboxrest.GsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gestione utente: login OAuth2, registrazione in-app e profilo utente.
 */
public class UserManager {

	/**
	 * Field of a registration error body whose value is parsed as an int and passed as is to
	 * registrationTaskResult, so server codes and USER_ACCESS_EXCEPTION reach the delegate through
	 * the same int.
	 */
	private static final String REGISTER_ERROR_CODE__RESPONSE_FIELD = "errorCode";

	/**
	 * Values passed to LoginDelegate.loginTaskResult by the login chain.
	 */
	public static final int LOGIN_SUCCESSFUL = 0;
	public static final int LOGIN_WRONG_CREDENDTIALS = 1;
	public static final int LOGIN_GENERIC_ERROR = 2;
	/**
	 * At -1 it lies outside the 0 to 9 range of the USER_ACCESS_* codes that share
	 * registrationTaskResult, so success can't be confused with an error code.
	 */
	public static final int REGISTRATION_SUCCESS = -1;

	/**
	 * Of these, only USER_ACCESS_EXCEPTION is sent by code here; the others reach the delegate
	 * only as the parsed errorCode of a registration error response.
	 */
	public static final int USER_ACCESS_GENERIC_ERROR = 0;
	public static final int USER_ACCESS_MAIL_NOT_VALID_ERROR = 1;
	public static final int USER_ACCESS_MAIL_EXIST_ERROR = 2;
	public static final int USER_ACCESS_PASSWORD_ERROR = 3;
	public static final int USER_ACCESS_USERNAME_EXIST_ERROR = 4;
	public static final int USER_ACCESS_DATE_ERROR = 5;
	public static final int USER_ACCESS_USERNAME_NOT_FOUND = 6;
	public static final int USER_ACCESS_USERNAME_ERROR = 7;
	public static final int USER_ACCESS_BAD_CREDENTIALS = 8;
	public static final int USER_ACCESS_EXCEPTION = 9;

	/**
	 * Set by UserManagerBuilder.loginConfig; startLoginProcess reads it, and the token listener
	 * reads it again for step 3, so it must not change while a login is in progress.
	 */
	protected OAuth2Config mLoginConfig;

	/**
	 * Set by UserManagerBuilder.registrationConfig and serialized with Gson as the body of
	 * registrationUser.
	 */
	protected UserProfile mUserProfile;

	/**
	 * The network callbacks call these delegates directly, so they must be set before the matching
	 * process starts.
	 */
	private LoginDelegate mLoginDelegate;
	private RegistrationDelegate mRegistrationDelegate;

	/**
	 * Assegna il listener che riceve i dati di ritorno relativo al login.
	 *
	 * @param loginDelegate
	 */
	public void setLoginListener(LoginDelegate loginDelegate) {
		mLoginDelegate = loginDelegate;
	}

	/**
	 * Assegna il listener che riceve i dati di ritorno relativo alla registrazione utente.
	 *
	 * @param registrationDelegate
	 */
	public void setRegistrationListener(RegistrationDelegate registrationDelegate) {
		mRegistrationDelegate = registrationDelegate;
	}

	/**
	 * Avvia il processo di login.
	 */
	public void startLoginProcess() {
		// With no config this does nothing, and no delegate callback ever fires.
		if (mLoginConfig != null) {
			getAccessToken(mLoginConfig);
		}
	}

	/**
	 * 1° passo. Step #1.  Determina la configurazione per il recupero del access token.
	 *
	 * @param oauth2Config
	 */
	private void getAccessToken(OAuth2Config oauth2Config) {
		// username, password and the client credentials are always sent; grant_type and scope are
		// added only when isValid accepts them, so null or blank values are left out of the
		// request.
		Map<String, String> url_params = new HashMap<>();
		url_params.put("username", oauth2Config.getUsername());
		url_params.put("password", oauth2Config.getPassword());
		url_params.put("client_id", oauth2Config.getClientId());
		url_params.put("client_secret", oauth2Config.getClientSecret());
		if (isValid(oauth2Config.getGrantType())) {
			url_params.put("grant_type", oauth2Config.getGrantType());
		}

		if (isValid(oauth2Config.getScope())) {
			url_params.put("scope", oauth2Config.getScope());
		}

		// The request runs asynchronously; control resumes in getAccessTokenResponseListener or
		// getAccessTokenErrorListener. The null headers argument means no custom headers.
		RequestQueue mRequestQueue = VolleySingleton.getInstance().getRequestQueue();
		GsonRequest<AccessTokenResponse> accessTokenResponseRequest = new GsonRequest<>(Request.Method.POST, oauth2Config.getAccessTokenUrl(), AccessTokenResponse.class, null, url_params,
				getAccessTokenResponseListener(), getAccessTokenErrorListener());
		mRequestQueue.add(accessTokenResponseRequest);
	}

	/**
	 * 3° passo. Step #3.  Determina la configurazione per recupero dati protetti.
	 *
	 * @param oauth2Config
	 * @param accessToken
	 */
	private void getProtectedResource(OAuth2Config oauth2Config, String accessToken) {
		// The Bearer value is the token just received from step 1, not the stored one.
		Map<String, String> custom_headers = new HashMap<>();
		custom_headers.put("Content-Type", "application/json");
		custom_headers.put("Authorization", "Bearer " + accessToken);

		RequestQueue mRequestQueue = VolleySingleton.getInstance().getRequestQueue();
		GsonRequest<UserProfile> accessProtectedResourceRequest = new GsonRequest<>(Request.Method.GET, oauth2Config.getProtectedResourceUrl(), UserProfile.class, custom_headers, null,
				getProtectedResourceResponseListener(), getProtectedResourceErrorListener());
		// 5000 ms initial timeout with Volley's default retry count and backoff multiplier; the
		// registration and profile requests below use the same policy.
		accessProtectedResourceRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mRequestQueue.add(accessProtectedResourceRequest);
	}

	/**
	 * 4° passo. Step #4. Aggiorna o inserisce (se ancora non è registrato) l'utente sul DB Parse.com.
	 * @param ldapUser
	 */
	private void upsertParseUser(UserProfile ldapUser) {
		Map<String, String> params = new HashMap<>();
		params.put("ldapUsername", ldapUser.getLoginName());
		params.put("mobile", ldapUser.getPhoneNumber());
		params.put("email", ldapUser.getEmail());
		params.put("avatar", ldapUser.getAvatar());
		// The cloud function returns a session token string, and becomeInBackground makes it the
		// current Parse user. isUserLogged later checks that user.
		ParseCloud.callFunctionInBackground("upsertLdapUserCloud", params, new FunctionCallback<String>() {
			public void done(final String sessionToken, ParseException e) {
				if (e == null) {
					ParseUser.becomeInBackground(sessionToken, new LogInCallback() {
						@Override
						public void done(ParseUser parseUser, ParseException e) {
							// The delegate hears of success before the content provider login
							// records the Parse username.
							if (parseUser != null) {
								mLoginDelegate.loginTaskResult(LOGIN_SUCCESSFUL);
								FenronorContentProvider fcp = new FenronorContentProvider();
								fcp.login(parseUser.getUsername());
							} else {
								mLoginDelegate.loginTaskResult(LOGIN_GENERIC_ERROR);
							}

						}
					});
				} else {
					mLoginDelegate.loginTaskResult(LOGIN_GENERIC_ERROR);
					Log.e("error", e.getMessage());
				}
			}
		});
	}

	/**
	 * Recupera l'access token dalla risposta al primo passo, lo salva e avvia il recupero dei dati protetti.
	 *
	 * @return
	 */
	private Response.Listener<AccessTokenResponse> getAccessTokenResponseListener() {
		return new Response.Listener<AccessTokenResponse>() {
			@Override
			public void onResponse(AccessTokenResponse response) {
				// Both tokens are saved before step 3, so getAuthenticationHeader and
				// refreshAccessToken can use them later from static calls.
				secureStoreAccessToken(response.getAccessToken(), response.getRefreshToken().getValue());
				getProtectedResource(mLoginConfig, response.getAccessToken());
			}
		};
	}

	/**
	 * Viene chiamato quando avviene un errore nella prima parte di autenticazione.
	 *
	 * @return
	 */
	private Response.ErrorListener getAccessTokenErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				int result;
				// A missing networkResponse means no HTTP reply came back, for example after a
				// timeout, and gives a generic error. Any HTTP error status, such as 400 or 401,
				// is reported as wrong credentials.
				if (error.networkResponse == null) {
					result = LOGIN_GENERIC_ERROR;
				} else {
					result = LOGIN_WRONG_CREDENDTIALS;
				}
				mLoginDelegate.loginTaskResult(result);
				Log.v("error", error.toString());
			}
		};
	}

	/**
	 * Recupera i dati protetti sul server attraverso un token di accesso.
	 * Il profilo ricevuto viene utilizzato per l'inserimento/aggiornamento dell'utente sul DB Parse.com.
	 *
	 * @return
	 */
	private Response.Listener<UserProfile> getProtectedResourceResponseListener() {
		return new Response.Listener<UserProfile>() {
			@Override
			public void onResponse(UserProfile response) {
				upsertParseUser(response);
			}
		};
	}

	/**
	 * Ritorna l'errore in caso di fallimento durante il recupero del profilo utente.
	 *
	 * @return
	 */
	private Response.ErrorListener getProtectedResourceErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every failure while fetching the profile counts as a generic error, whatever its
				// status. The log message falls back to an empty string when Volley gives none.
				mLoginDelegate.loginTaskResult(LOGIN_GENERIC_ERROR);
				String errorMessage = error.getMessage() != null ? error.getMessage() : "";
				Log.v("error", errorMessage);
			}
		};
	}


	/**
	 * registrationConfig must be called first. The Gson output is parsed again into a JSONObject
	 * because JsonObjectRequest takes one, and a parse failure is thrown as JSONException before
	 * anything is queued. Because the body is not null, this constructor makes the request a POST.
	 */
	public void registrationUser() throws JSONException {

		Gson gson = new Gson();
		String user = gson.toJson(mUserProfile);

		String url = "https://www.app-backend.example/api-users/users/create";

		JsonObjectRequest regJson = new JsonObjectRequest(url, new JSONObject(user), getRegistrationResultResponseListener(), getRegistrationResultErrorListener());
		regJson.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		RequestQueue mRequestQueue = VolleySingleton.getInstance().getRequestQueue();
		mRequestQueue.add(regJson);
	}

	/**
	 * Notifica il successo del processo di registrazione con il codice REGISTRATION_SUCCESS.
	 *
	 * @return
	 */
	private Response.Listener<JSONObject> getRegistrationResultResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Any successful response counts as registration success; its body is ignored.
				mRegistrationDelegate.registrationTaskResult(REGISTRATION_SUCCESS);
			}
		};
	}

	/**
	 * Ritorna l'errore in caso di fallimento durante il processo di registrazione.
	 *
	 * @return
	 */
	private Response.ErrorListener getRegistrationResultErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				try {
					// Example: the body {"errorCode":"2"} gives 2, USER_ACCESS_MAIL_EXIST_ERROR. A
					// numeric value also works because getString converts numbers to strings. With
					// no network response, a non-JSON body, a missing field or a non-numeric code,
					// control ends in one of the catches and the delegate gets
					// USER_ACCESS_EXCEPTION.
					String responseBody = new String( error.networkResponse.data, "utf-8" );
					JSONObject errorObject = new JSONObject( responseBody );
					String errorCode = errorObject.getString(REGISTER_ERROR_CODE__RESPONSE_FIELD);
					mRegistrationDelegate.registrationTaskResult(Integer.valueOf(errorCode));
				} catch (JSONException | UnsupportedEncodingException e) {
					mRegistrationDelegate.registrationTaskResult(USER_ACCESS_EXCEPTION);
				} catch (Exception e) {
					mRegistrationDelegate.registrationTaskResult(USER_ACCESS_EXCEPTION);
				}
			}
		};
	}

	/**
	 * Controlla se l'access token è scaduto (risposta 401) e in tal caso lo rinnova.
	 * @param error
	 */
	public static void checkTokenFromVolleyResponseError(VolleyError error){
		// Only status 401 starts a refresh. The failed request is not retried here: callers still
		// report failure, and the new token applies only to later calls.
		if (error.networkResponse != null){
			if (error.networkResponse.statusCode == 401){
				refreshAccessToken();
			}
		}
	}

	/**
	 * Exchanges the stored refresh token using the refresh_token grant. On success both stored
	 * tokens are replaced. On any error the user is logged out and sent to SignForSocialActivity
	 * at position 0.
	 */
	public static void refreshAccessToken(){
		String refreshToken = retrieveStoredRefreshToken();

		Map<String, String> url_params = new HashMap<>();
		url_params.put("grant_type", "refresh_token");
		url_params.put("client_id", "CLIENT_ID_PLACEHOLDER");
		url_params.put("client_secret", "CLIENT_SECRET_PLACEHOLDER");
		url_params.put("refresh_token", refreshToken);

		RequestQueue mRequestQueue = VolleySingleton.getInstance().getRequestQueue();
		GsonRequest<AccessTokenResponse> accessTokenResponseRequest =
				new GsonRequest<>(	Request.Method.POST,
									"https://www.app-backend.example/api-login/oauth/token",
									AccessTokenResponse.class, null, url_params,
									new Response.Listener<AccessTokenResponse>() {
										@Override
										public void onResponse(AccessTokenResponse response) {
											secureStoreAccessToken(response.getAccessToken(), response.getRefreshToken().getValue());
										}
									},
									new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											logout();
											Context context = FenronorApplication.getAppCtx();
											Intent signForSocialActivityIntent = new Intent(context, SignForSocialActivity.class);
											// Needed because the activity is started from the
											// application context, not from an Activity.
											signForSocialActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											Bundle bundle = new Bundle();
											bundle.putInt("signForSocialPositionBundle", 0);
											signForSocialActivityIntent.putExtras(bundle);
											FenronorApplication.getAppCtx().startActivity(signForSocialActivityIntent);
										}
									});
		mRequestQueue.add(accessTokenResponseRequest);
	}

	/**
	 * Salva il token di accesso e il refresh token.
	 *
	 * @param accessToken
	 * @param refreshToken
	 */
	public static void secureStoreAccessToken(String accessToken, String refreshToken) {
		// The access and refresh tokens are always written together through the PreferencesManager
		// instance bound to the application context.
		PreferencesManager.getsInstance(FenronorApplication.getAppCtx()).setAccessToken(accessToken, refreshToken);
	}

	/**
	 * Recupera il token di accesso salvato.
	 *
	 * @return il token di servizio.
	 */
	public static String retrieveStoredAccessToken() {
		return PreferencesManager.getsInstance(FenronorApplication.getAppCtx()).getAccessToken();
	}

	public static String retrieveStoredRefreshToken() {
		return PreferencesManager.getsInstance(FenronorApplication.getAppCtx()).getRefreshToken();
	}

	/**
	 * The username is URI-encoded into the path, so "mario rossi" becomes "mario%20rossi". The
	 * Bearer header is read from storage when the request is built.
	 */
	public static void getUserProfileByUsername(String username, final UserProfileCallback callback){
		RequestQueue mRequestQueue = VolleySingleton.getInstance().getRequestQueue();
		GsonRequest<UserProfile> accessGetProfile =
				new GsonRequest<>(Request.Method.GET,
								"https://www.app-backend.example/api-users/users/"+Uri.encode(username)+"/info",
								UserProfile.class, UserManager.getAuthenticationHeader(), null,
								new Response.Listener<UserProfile>() {
									@Override
									public void onResponse(UserProfile userProfile) {
										// On success the profile is passed on with true; on error
										// the callback gets false and null.
										callback.onResult(true, userProfile);
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										checkTokenFromVolleyResponseError(error);
										callback.onResult(false, null);
									}
								});
		accessGetProfile.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mRequestQueue.add(accessGetProfile);
	}

	/**
	 * Like getUserProfileByUsername, but the "me" endpoint finds the user by the Bearer token
	 * alone.
	 */
	public static void getCurrentUserProfile(final UserProfileCallback callback){
		RequestQueue mRequestQueue = VolleySingleton.getInstance().getRequestQueue();
		GsonRequest<UserProfile> accessGetProfile =
				new GsonRequest<>(Request.Method.GET, "https://www.app-backend.example/api-users/users/me/info",
									UserProfile.class, UserManager.getAuthenticationHeader(),
									null, new Response.Listener<UserProfile>() {
											@Override
											public void onResponse(UserProfile userProfile) {
												callback.onResult(true, userProfile);
											}
										},
									new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											checkTokenFromVolleyResponseError(error);
											callback.onResult(false, null);
										}
									});
		accessGetProfile.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mRequestQueue.add(accessGetProfile);
	}

	/**
	 * The Gson-serialized update profile is sent as an explicit POST. A JSONException from
	 * reparsing is thrown before the request is queued.
	 */
	public static void updateUserProfile(UserUpdateProfile userProfile, final UserUpdateProfileCallback callback) throws JSONException {
		RequestQueue mRequestQueue = VolleySingleton.getInstance().getRequestQueue();

		Gson gson = new Gson();
		String user = gson.toJson(userProfile);

		String url = "https://www.app-backend.example/api-users/users/me/update";

		JsonObjectRequest updateJson = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(user), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				callback.onResult(true);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				checkTokenFromVolleyResponseError(error);
				callback.onResult(false);
			}
		}) {
			// JsonObjectRequest has no header argument, so the Bearer header is supplied by
			// overriding getHeaders, which Volley calls when it sends the request.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return UserManager.getAuthenticationHeader();
			}
		};
		updateJson.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mRequestQueue.add(updateJson);
	}

	/**
	 * Steps in order: end the Parse session, clear stored user preferences, cancel queued requests
	 * tagged with the gaming tag, log out the content provider, then notify local receivers with
	 * "lbmLogout". Requests with other tags are not cancelled.
	 */
	public static void logout(){
		ParseUser.logOut();
		PreferencesManager.getsInstance(FenronorApplication.getAppCtx()).removeUserPreferences();
		RequestQueue mRequestQueue = VolleySingleton.getInstance().getRequestQueue();
		mRequestQueue.cancelAll(GamingManagerSingleton.GAMING_TAG_REQUEST);
		new FenronorContentProvider().logout();
		Intent intent = new Intent("lbmLogout");
		LocalBroadcastManager.getInstance(FenronorApplication.getAppCtx()).sendBroadcast(intent);
	}

	/*
		Avvia l'activity principale che gestisce i fragment per la registrazione tramite social.
		Richiede un ctx che può essere typecastato in Activity.
	 */
	public static void startSignForSocialActivity(Context context, int startPosition){
		// No FLAG_ACTIVITY_NEW_TASK is added, unlike the refresh error path. startPosition goes
		// under the same bundle key that the refresh error path sets to 0.
		Intent signForSocialPositionIntent = new Intent(context, SignForSocialActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("signForSocialPositionBundle", startPosition);
		signForSocialPositionIntent.putExtras(bundle);
		context.startActivity(signForSocialPositionIntent);
	}

	/**
	 * Controlla se l'utente è loggato attraverso il metodo ParseUser.getCurrentUser().isAuthenticated
	 * @return
	 */
	public static boolean isUserLogged(){
		// False when there is no current Parse user; otherwise the result of that user's
		// isAuthenticated.
		return ParseUser.getCurrentUser() != null ? ParseUser.getCurrentUser().isAuthenticated() : false;
	}

	public static boolean isUserVerified(){
		// Reads the "emailVerified" field of the current Parse user, and gives false when there is
		// no current user.
		return ParseUser.getCurrentUser() != null ? ParseUser.getCurrentUser().getBoolean("emailVerified") : false;
	}

	/**
	 * Builds a new map on each call from the token stored at that moment, so the header reflects
	 * any refresh that has completed.
	 */
	public static HashMap<String, String> getAuthenticationHeader(){
		String accessToken = retrieveStoredAccessToken();
		HashMap<String,String> params = new HashMap<>();
		params.put("Authorization", "Bearer " + accessToken);

		return params;
	}

	/**
	 * Verifica che la stringa in input ha senso logico.
	 *
	 * @param s
	 * @return
	 */
	private static boolean isValid(String s) {
		// null, "" and "   " are all rejected; "password" is accepted.
		return (s != null && !s.trim().isEmpty());
	}

	/**
	 * Classe per la creazione del manager.
	 */
	public static class UserManagerBuilder extends UserManager {

		/**
		 * Costruisce il manager per la gestione delle richieste di login.
		 *
		 * @param oauth2Config
		 * @return
		 */
		public UserManager loginConfig(OAuth2Config oauth2Config) {
			// The builder extends UserManager and returns itself, so new
			// UserManagerBuilder().loginConfig(cfg) is the manager to use. Both configs can be set
			// on the same instance.
			mLoginConfig = oauth2Config;
			return this;
		}

		/**
		 * Costruisce il manager per la gestione delle richieste di registrazione.
		 *
		 * @param userProfile
		 * @return
		 */
		public UserManager registrationConfig(UserProfile userProfile) {
			// Stores the profile that registrationUser later serializes; this call sends no
			// request.
			mUserProfile = userProfile;
			return this;
		}
	}

	/**
	 * result is true with the fetched profile, or false with a null profile when the request
	 * fails.
	 */
	public interface UserProfileCallback{
		public void onResult(boolean result, UserProfile userProfile);
	}

	/**
	 * result is true when the update request succeeds and false on any error.
	 */
	public interface UserUpdateProfileCallback{
		public void onResult(boolean result);
	}
}
