package it.fenronor.lanottedellataranta.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.parse.ParseUser;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.soundcloud.android.crop.Crop;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.cache.BitmapLruImageCache;
import it.fenronor.lanottedellataranta.cache.ImageCacheMemoryManager;
import it.fenronor.lanottedellataranta.manager.SocialManager;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.CountryWrapper;
import it.fenronor.lanottedellataranta.model.UserProfile;
import it.fenronor.lanottedellataranta.model.UserUpdateProfile;
import it.fenronor.lanottedellataranta.util.Utils;
import it.fenronor.lanottedellataranta.util.camera.CameraHelper;
import it.fenronor.lanottedellataranta.util.camera.PhotoCropHelper;
import it.fenronor.lanottedellataranta.validator.EditTextField;
import it.fenronor.lanottedellataranta.validator.Validator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity allows the users to modify their own profile.
 *
 */
public class ProfileActivity extends AppCompatActivity {

	// Intent Code Images
	private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1034;

	// General UI
	private TextView mStatus;
	private Spinner mCountryListSpinner;
	private Button mStatusButton;
	private CountryWrapper mCountries;

	// Progress notification
	private ProgressDialog mProgressDialog;

	// Picture
	private PhotoCropHelper mPhotoCropHelper;
	private FloatingActionButton mPhotoButton;
	private ImageView mEditUserAvatar;
	private Bitmap mBitmapPost = null;

	/**
	 * Insertion order matters: positions found by iterating this map are used as spinner
	 * positions, so they must follow the order of mSpinnerCountriesValues. Names are keys, so they
	 * must be unique for the two to stay aligned.
	 */
	private LinkedHashMap<String, String> mSpinnerCountriesMap = new LinkedHashMap<>();

	// Countries Array
	private String[] mSpinnerCountriesValues;

	/**
	 * These come from a shared singleton, so cache changes made here are seen by other screens
	 * too.
	 */
	private ImageLoader mImageLoader = ImageCacheMemoryManager.getInstance().getImageLoader();
	private BitmapLruImageCache mImageCache = ImageCacheMemoryManager.getInstance().getImageCache();

	// Fields
	private EditText mName;
	private EditText mSurname;
	private EditText mBirthdate;
	private EditText mPhone;
	private EditText mEMail;

	// Form validation
	private String[] mRegistrationErrorMessage;
	private Validator mValidator;

	// For setting the country spinner.
	private ArrayAdapter<String> mAdapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setting up the layout
		setContentView(R.layout.activity_profile);

		// Show a progress dialog while retrieving the information about the user.
		showProgress();

		// Getting localized strings for error messages.
		mRegistrationErrorMessage = getResources().getStringArray(R.array.user_access_error_message);

		// Must run before setCountriesSpinner, which builds its adapter from the array filled
		// here. It must also run before the profile callback, which reads the map.
		getCountries();

		// Setting up the custom action bar
		CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
		Toolbar mToolbar = findViewById(R.id.activityProfile_Home_Toolbar);

		// Assumes a logged-in Parse user. The same user is read again for the avatar URL and the
		// upload.
		collapsingToolbarLayout.setTitle(ParseUser.getCurrentUser().getUsername());

		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The up arrow closes this screen instead of navigating to a parent.
				ProfileActivity.this.finish();
			}
		});

		// Creating the photo cropping helpers
		mPhotoCropHelper = new PhotoCropHelper(this);

		// Creating the general ui fields
		mEditUserAvatar = findViewById(R.id.editUserAvatar);
		mStatus = findViewById(R.id.editStatusText);
		mCountryListSpinner = findViewById(R.id.editCountrySpin);
		mStatusButton = findViewById(R.id.editStateBtn);
		mName = findViewById(R.id.editName);
		mSurname = findViewById(R.id.editSurname);
		mBirthdate = findViewById(R.id.editBirthdate);
		mPhone = findViewById(R.id.editTelephoneNumber);
		mEMail = findViewById(R.id.editEMail);
		mPhotoButton = findViewById(R.id.modifyUserProfilePictureBtn);

		// Setting the Countries Text
		setCountriesSpinner();

		// Request the big avatar image again.
		requestBigAvatarImage();


		// Called when you want to choose the date.
		mBirthdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the date picker
				instantiateWidgetDate();
			}
		});

		// Called when you want to choose photo.
		mPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open Photo thingy
				takePhoto();
			}
		});

		// Opening the Dialog for the status
		mStatusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyStatus();
			}
		});

		// Setting form validation fields.
		List<EditTextField> fields = new ArrayList<>();
		// A null pattern means only presence is checked. Name and surname are required.
		fields.add(new EditTextField.EditTextFieldBuilder(mName, null)
				.withMandatory(true));
		fields.add(new EditTextField.EditTextFieldBuilder(mSurname, null)
				.withMandatory(true));
		// The phone is optional. When it is filled, it is checked against the platform phone
		// pattern.
		fields.add(new EditTextField.EditTextFieldBuilder(mPhone, Patterns.PHONE.toString())
				.withMandatory(false));

		// Instantiating the Validator class.
		mValidator = new Validator(this, fields, null);


		// Retrieving the user full information from the backend
		UserManager.getCurrentUserProfile(new UserManager.UserProfileCallback() {
			@Override
			public void onResult(boolean success, UserProfile userProfile) {
				if(success){
					// setting the text fields with the user retrieved information.
					if(userProfile.getUserMessage() != null && !userProfile.getUserMessage().isEmpty()){
						mStatus.setText(userProfile.getUserMessage());
					}
					mName.setText(userProfile.getFirstName());
					mSurname.setText(userProfile.getLastName());
					mBirthdate.setText(userProfile.getBirthdate());
					mPhone.setText(userProfile.getPhoneNumber());
					mEMail.setText(userProfile.getEmail());
					// Setting the user country value (if any!).
					if(userProfile.getCountry() != null && !userProfile.getCountry().isEmpty()){
						// Spinner position is map index plus one, because position 0 holds the
						// empty entry added in getCountries. A country code not in the map leaves
						// the default selection as it is.
						int i = 0;
						for(Map.Entry<String, String> entry : mSpinnerCountriesMap.entrySet()){
							// If we have a country selected from the server side.
							if(entry.getValue().equals(userProfile.getCountry())){
								// Let's set it.
								mCountryListSpinner.setSelection(i+1);
								break;
							}
							i++;
						}
					}

				}

				else{
					Toast.makeText(ProfileActivity.this, getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
					// The screen cannot be edited without the loaded profile, so it closes.
					// hideProgress still runs after this.
					ProfileActivity.this.finish();
				}

				// Hide the progress dialog.
				hideProgress();
			}
		});
	}

	// Refresh the current cached big user avatar.
	private void refreshAvatarImageFromCache() {
		// Drops the cached avatar from the shared cache so that the next load of this username
		// fetches the new upload.
		mImageCache.removeByUsername(ParseUser.getCurrentUser().getUsername());
	}

	// Requesting the larger version of the user avatar.
	private void requestBigAvatarImage() {
		mImageLoader.get(SocialManager.getUserAvatarURLBig(ParseUser.getCurrentUser().getUsername()), new ImageLoader.ImageListener() {
			// Nothing to do if the image cannot be retrieved.
			@Override
			public void onErrorResponse(VolleyError volleyError) {

			}

			// Updating the image view
			@Override
			public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
				Bitmap image = imageContainer.getBitmap();
				if (image != null) {
					mEditUserAvatar.setImageBitmap(image);
				}

			}
		});
	}

	// Creating the right menu options.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_profile, menu);

		return true;
	}

	// Setting up the right menu options.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// Let's check who was selected
		switch (item.getItemId()) {
			case R.id.actionSaveProfile:
				// We need to update the information of the user on backend.
				// Hiding the keyboard.
				Utils.hideSoftKeyboard(this);
				// Validate the form and send it to the server.
				checkUpdate();
				// Returning true marks the save action as handled.
				result = true;
				break;

			default:
				// If I did not recognize the selected option
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	// User requested to save his/her profile
	private void checkUpdate() {
		showProgress();
		// Clears marks from an earlier attempt so that only current errors are counted.
		mValidator.resetFieldStatus();
		int errors = mValidator.validateForm();
		// We have empty fields.
		if(errors > 0){
			hideProgress();
			// Any number of errors shows the same first message from the array.
			snackSimpleMessage(mRegistrationErrorMessage[0]);
		}
		// Everything ok. We have to call the backend
		else{
			// Getting the country ISO code
			String country = mCountryListSpinner.getSelectedItem().toString();
			// The blank spinner entry is never looked up and is sent as an empty code. Any other
			// name maps to its ISO2 code.
			String countryISO = "";
			if(!country.isEmpty()) {
				countryISO = mSpinnerCountriesMap.get(country);
			}
			String name = mName.getText().toString();
			String surname = mSurname.getText().toString();
			String birthdate = mBirthdate.getText().toString();
			String phone = mPhone.getText().toString();
			String status = mStatus.getText().toString();

			UserUpdateProfile profileForUpdate = new UserUpdateProfile(name, surname, birthdate, phone, countryISO, status);
			try {
				UserManager.updateUserProfile(profileForUpdate, new UserManager.UserUpdateProfileCallback() {
					@Override
					public void onResult(boolean success) {
						// Hide the progress dialog
						hideProgress();
						// Success
						if(success){
							snackSimpleMessage(getResources().getString(R.string.profile_update_success));
						}
						// General Error
						else{
							snackSimpleMessage(getResources().getString(R.string.generic_error_message));
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// Instantiating the widget date picker in order to pick the user profile birthdate.
	private void instantiateWidgetDate() {
		DialogFragment dialogFragment = null;
		Dialog.Builder builder;
		//set Default Values
		int[] year_month_day_hour_minute_AmPm =
				getResources().getIntArray(R.array.registration_time_picker_deafult_values);
		// if the user has already set up the information.
		if(mBirthdate != null && mBirthdate.getText() != null && !mBirthdate.getText().toString().isEmpty()){
			// Day Month Values
			String date = mBirthdate.getText().toString();
			// Expects exactly "dd/MM/yyyy", the format written by getDataFromWidgetPicker. For
			// example, "07/03/1990" gives day 7, month index 2 (the picker counts months from 0)
			// and year 1990. A birthdate from the backend in any other layout will not parse here.
			int day = Integer.valueOf(date.substring(0,2));
			int month = Integer.valueOf(date.substring(3,5)) - 1;
			int year = Integer.valueOf(date.substring(6,date.length()));


			// The first six defaults are passed unchanged, and the stored day, month and year
			// replace the last three.
			builder = new DatePickerDialog.Builder(
					year_month_day_hour_minute_AmPm[0],
					year_month_day_hour_minute_AmPm[1],
					year_month_day_hour_minute_AmPm[2],
					year_month_day_hour_minute_AmPm[3],
					year_month_day_hour_minute_AmPm[4],
					year_month_day_hour_minute_AmPm[5],
					day, month, year) {

				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {

					getDataFromWidgetPicker(fragment);
					super.onPositiveActionClicked(fragment);
				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {

					super.onNegativeActionClicked(fragment);
				}
			};
		}
		// The date has never been set up. Let's show the default one.
		else {
			// The default array must hold at least nine values, indexes 0 to 8.
			builder = new DatePickerDialog.Builder(
					year_month_day_hour_minute_AmPm[0],
					year_month_day_hour_minute_AmPm[1],
					year_month_day_hour_minute_AmPm[2],
					year_month_day_hour_minute_AmPm[3],
					year_month_day_hour_minute_AmPm[4],
					year_month_day_hour_minute_AmPm[5],
					year_month_day_hour_minute_AmPm[6],
					year_month_day_hour_minute_AmPm[7],
					year_month_day_hour_minute_AmPm[8]) {

				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {

					getDataFromWidgetPicker(fragment);
					super.onPositiveActionClicked(fragment);
				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {

					super.onNegativeActionClicked(fragment);
				}
			};
		}

		builder.positiveAction(getResources().getString(R.string.ok_button))
				.negativeAction(getResources().getString(R.string.cancel_button));

		dialogFragment = DialogFragment.newInstance(builder);
		dialogFragment.show(getSupportFragmentManager(), null);
	}

	/**
	 * Method get data from widget Date
	 */
	private void getDataFromWidgetPicker(DialogFragment fragment) {
		DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();

		// Must stay in step with the substring parsing in instantiateWidgetDate.
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		String correctDate = formatter.format(dialog.getDate());
		mBirthdate.setText(correctDate);
	}

	/**
	 * Image Handler
	 **/
	private void takePhoto() {
		startActivityForResult(mPhotoCropHelper.getIntentForCamera(),
				CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	private void modifyStatus() {
		Intent i = new Intent(this, ChangeStatusActivity.class);

		// Passing the status field
		i.putExtra("changeStatusBundle", mStatus.getText());
		// Request code 3 must match the branch in onActivityResult. The extra key must match the
		// one ChangeStatusActivity reads and returns.
		startActivityForResult(i, 3);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {

			// If you are in the camera activity
			if (resultCode == RESULT_OK) {

				// The crop step reports back under Crop.REQUEST_CROP, not under the camera request
				// code.
				mPhotoCropHelper.beginCrop();
			}

			// If you cropped the picture
		} else if (requestCode == Crop.REQUEST_CROP) {
			if (resultCode == RESULT_OK || resultCode == Crop.RESULT_ERROR) {
				// Called on RESULT_OK and on a crop error.
				handleCropResult(resultCode, resultIntent);
			}
		}
		else if(requestCode == 3){
			if (resultCode == RESULT_OK) {
				// Uses the same extra key as the outgoing intent. When it is missing, the current
				// status is kept.
				String newStatus = resultIntent.getStringExtra("changeStatusBundle");

				if(newStatus != null){
					mStatus.setText(newStatus);
				}
			}
		}
	}

	private void handleCropResult(int resultCode, Intent result) {
		// If the operation was ok
		if (resultCode == RESULT_OK) {

			// Start Progress
			showProgress();

			// File for parse and set it on the ui
			mBitmapPost = BitmapFactory.decodeFile(Crop.getOutput(result).getPath());

			// set photo, and retrieve the possible new path too (due to rotation).
			Bitmap rotatedImage = CameraHelper.rotateImage(mBitmapPost, Crop.getOutput(result).getPath());
			// When rotation yields nothing, the decoded bitmap is kept as it is.
			if (rotatedImage != null) {
				mBitmapPost = rotatedImage;
			}

			// The avatar view is updated only after the server accepts the upload, so it never
			// shows an image that failed to save.
			Utils.uploadPhoto(mBitmapPost, ParseUser.getCurrentUser().getUsername(), new Utils.GenericJSONObjectCallback() {
				@Override
				public void onResult(boolean finished, JSONObject info) {
					// Everything went ok
					if (finished) {
						// Refresh the cache for the current user avatar.
						refreshAvatarImageFromCache();
						// Set in the layout the photo
						mEditUserAvatar.setImageBitmap(mBitmapPost);
					}
					// Something went wrong.
					else {
						snackSimpleMessage(getResources().getString(R.string.generic_error_message));
						Toast.makeText(getBaseContext(), "Errore", Toast.LENGTH_SHORT).show();
						Log.d("Fenronor Ndt App","upload image empty field url");
					}
					// Hide progress dialog
					hideProgress();
				}
			});

			// If you got an error back, do something about it.
		} else if (resultCode == Crop.RESULT_ERROR) {
			snackSimpleMessage(getResources().getString(R.string.generic_error_message));
		}
	}

	/**
	 * Making a simple Progress Dialog
	 */
	private void showProgress() {
		// A new dialog is made on each call, and hideProgress dismisses only the one most recently
		// stored here.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(getString(R.string.wait_send_post));
		mProgressDialog.show();
	}

	/**
	 * Hiding Progress Dialog
	 */
	private void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void snackSimpleMessage(String message) {
		Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
	}


	// Get the list of available countries from the raw resource file.
	private void getCountries() {
		String jsonString = Utils.readTextFile(this, R.raw.country);
		Gson json = new Gson();
		mCountries = json.fromJson(jsonString, CountryWrapper.class);

		// One extra slot so that index 0 is the blank "no country" choice. With 250 countries the
		// array has 251 entries and country k is at index k+1.
		mSpinnerCountriesValues = new String[mCountries.getCountries().size() + 1];
		mSpinnerCountriesValues[0] = "";
		for (int i = 0; i < mCountries.getCountries().size(); i++) {
			mSpinnerCountriesMap.put(mCountries.getCountries().get(i).getName(),
					mCountries.getCountries().get(i).getIso2());
			mSpinnerCountriesValues[i + 1] = mCountries.getCountries().get(i).getName();
		}
	}

	// Setting up the country spinner.
	private void setCountriesSpinner() {
		mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mSpinnerCountriesValues);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCountryListSpinner.setAdapter(mAdapter);

		// This sets a default before the profile arrives. The profile callback moves the selection
		// when the user has a stored country.
		setSpinnerItaly();
	}

	// If nothing is set, the default country is Italy.
	private void setSpinnerItaly() {
		// Possible Selected Value
		List<String> mValues = new ArrayList<>(mSpinnerCountriesMap.values());
		// Searches by ISO2 code, not by name. The index is into the map values, which line up with
		// the names.
		int position = mValues.indexOf("it");
		if (position != -1) {
			// Skips the blank first entry, like the lookup in the profile callback.
			mCountryListSpinner.setSelection(position+1);
		}
	}
}
