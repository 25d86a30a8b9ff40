package it.fenronor.lanottedellataranta.model;

/**
 * The editable part of the user profile, sent as JSON to the profile update call.
 */
public class UserUpdateProfile {

	private String firstName;
	private String lastName;
	private String birthdate;
	private String phoneNumber;
	private String country;
	private String userMessage;

	public UserUpdateProfile(String firstName, String lastName, String birthdate, String phoneNumber, String country, String userMessage) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.birthdate = birthdate;
		this.phoneNumber = phoneNumber;
		this.country = country;
		this.userMessage = userMessage;
	}
}
