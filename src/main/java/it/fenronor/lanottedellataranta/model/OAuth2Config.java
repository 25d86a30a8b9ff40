/*
 * Immutable settings built through the nested builder: the constructor copies every builder field.
 * The token and profile URLs are rebuilt on each call by appending fixed paths to site. grantType
 * is the only optional field on the builder and stays null if never set.
 */
package it.fenronor.lanottedellataranta.model;

/**
 * OAuth2 password-grant settings; the token and profile URLs hang off the site.
 */
public class OAuth2Config {

	private final String username;
	private final String password;
	private final String clientId;
	private final String clientSecret;
	private final String site;
	private final String grantType;

	private OAuth2Config(OAuth2ConfigBuilder builder) {
		username = builder.username;
		password = builder.password;
		clientId = builder.clientId;
		clientSecret = builder.clientSecret;
		site = builder.site;
		grantType = builder.grantType;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getGrantType() {
		return grantType;
	}

	// No caller sets a scope, so none is sent.
	public String getScope() {
		return null;
	}

	public String getAccessTokenUrl() {
		// site is joined without a separator, so a site X gives X/api-login/oauth/token. A site
		// ending in a slash would give two slashes in a row.
		return site + "/api-login/oauth/token";
	}

	public String getProtectedResourceUrl() {
		return site + "/api-users/users/me/info";
	}

	public static class OAuth2ConfigBuilder {
		private final String username;
		private final String password;
		private final String clientId;
		private final String clientSecret;
		private final String site;
		private String grantType;

		public OAuth2ConfigBuilder(String username, String password, String clientId, String clientSecret, String site) {
			this.username = username;
			this.password = password;
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			this.site = site;
		}

		/**
		 * Returns the builder for chaining; build copies the value into the config.
		 */
		public OAuth2ConfigBuilder grantType(String grantType) {
			this.grantType = grantType;
			return this;
		}

		public OAuth2Config build() {
			return new OAuth2Config(this);
		}
	}
}
