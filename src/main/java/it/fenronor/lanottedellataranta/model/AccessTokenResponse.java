/*
 * Gson target for the token answer: the access token is a plain string, while the refresh token
 * arrives as an object whose value field holds the string.
 */
package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth2 token endpoint answer: {"access_token": "...", "refresh_token": {"value": "..."}, ...}.
 */
public class AccessTokenResponse {

	@SerializedName("access_token")
	private String accessToken;
	@SerializedName("refresh_token")
	private RefreshToken refreshToken;

	public String getAccessToken() {
		return accessToken;
	}

	public RefreshToken getRefreshToken() {
		return refreshToken;
	}

	public static class RefreshToken {
		private String value;

		public String getValue() {
			return value;
		}
	}
}
