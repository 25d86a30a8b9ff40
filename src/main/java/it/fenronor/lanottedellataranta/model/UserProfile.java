/*
 * Data holder with no setters: the constructor fills the five fields a registration sends. The
 * remaining fields stay null unless a JSON mapper fills them when a profile is read.
 */
package it.fenronor.lanottedellataranta.model;

import java.util.List;

/**
 * User profile: sent as JSON to register a user and read back from the users' info calls.
 */
public class UserProfile {

	private String loginName;
	private String password;
	private String firstName;
	private String lastName;
	private String email;
	private String phoneNumber;
	private String avatar;
	private String userMessage;
	private String birthdate;
	private String country;
	private List<Integer> unlockedBadgeSet;

	/**
	 * The parameter order differs from the field order: first name, last name, email, password,
	 * then login name. Swapped string arguments still compile.
	 */
	public UserProfile(String firstName, String lastName, String email, String password, String loginName) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.password = password;
		this.loginName = loginName;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUserMessage() {
		return userMessage;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public String getCountry() {
		return country;
	}

	public List<Integer> getUnlockedBadgeSet() {
		return unlockedBadgeSet;
	}
}
