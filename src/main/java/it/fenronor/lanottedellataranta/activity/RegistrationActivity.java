/*
 * Registration screen: it checks a name, surname, email, password and username form, then sends it
 * to the server through UserManager. The register button runs checkRegistration, which asks the
 * Validator built in onCreate for a count of bad fields and adds one if the terms box is
 * unchecked. Only at zero does doRegistration build the profile, register this activity as the
 * listener and start the request. It also hides the button behind a progress view. The server's
 * answer comes back through registrationTaskResult, which restores the button and either finishes
 * with RESULT_OK or shows a Snackbar chosen by the result code.
 */
package it.fenronor.lanottedellataranta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.ProgressView;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.delegate.RegistrationDelegate;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.UserProfile;
import it.fenronor.lanottedellataranta.validator.TextInputLayoutField;
import it.fenronor.lanottedellataranta.validator.Validator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RegistrationActivity extends AppCompatActivity
        implements RegistrationDelegate {
    
    private TextInputLayout mNameTIL;
    private TextInputLayout mSurnameTIL;
    private TextInputLayout mEmailTIL;
    private TextInputLayout mPasswordTIL;
    private TextInputLayout mUsernameTIL;
    
    private ImageView mNameCheckImg;
    private ImageView mSurnameCheckImg;
    private ImageView mEMailCheckImag;
    private ImageView mPasswordCheckImg;
    private ImageView mUsernameCheckImg;
    
    private Button mBtnRegister;
    
    private Toolbar mToolbar;
    
    private Validator mValidator;
    
    /**
     * Three to twenty letters, digits, underscores, dots or hyphens, e.g. "ab" fails and "a.b"
     * passes.
     */
    private static final String USERNAME_REGEX_PATTERN = "^[a-zA-Z0-9_.-]{3,20}$";
    /**
     * Six to twenty non-whitespace characters with at least one digit and one letter and no '/',
     * e.g. "abc123" passes, "abcdef" fails for lacking a digit and "abc/12" fails for the slash.
     */
    private static final String PASSWORD_REGEX_PATTERN = "^(?=.*[0-9])(?=.*[a-zA-Z])(?!.*[\\/])([\\S]){6,20}$";
    private static final String EMAIL_REGEX_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    private CheckBox mCheckTerms;
    private TextView mTerms;
    private ProgressView mProgress;
    /**
     * Index 0 of this array is the message shown when local validation fails.
     */
    private String[] mRegistrationErrorMessage;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_registration);
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        mRegistrationErrorMessage = getResources().getStringArray(R.array.user_access_error_message);
        
        mNameTIL = findViewById(R.id.registrationNameTIL);
        mSurnameTIL = findViewById(R.id.registrationSurnameTIL);
        mEmailTIL = findViewById(R.id.registrationMailTIL);
        mPasswordTIL = findViewById(R.id.registrationPasswordTIL);
        mUsernameTIL = findViewById(R.id.registrationUsernameTIL);
        
        mNameCheckImg = findViewById(R.id.registrationNameCheckImg);
        mSurnameCheckImg = findViewById(R.id.registrationSurnameCheckImg);
        mEMailCheckImag = findViewById(R.id.registrationMailCheckImg);
        mPasswordCheckImg = findViewById(R.id.registrationPasswordCheckImg);
        mUsernameCheckImg = findViewById(R.id.registrationUsernameCheckImg);
        
        mTerms = findViewById(R.id.registrationTermsText);
        mCheckTerms = findViewById(R.id.registrationAcceptTermsCheckbox);
        
        mProgress = findViewById(R.id.progress);
        mProgress.setVisibility(View.GONE);
        
        mToolbar = findViewById(R.id.loginToolbar);
        setSupportActionBar(mToolbar);
        
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        mTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RegistrationActivity.this, TermsActivity.class));
            }
        });
        
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_CANCELED lets an activity that started this one for a result tell a back
                // navigation apart from a successful registration.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        
        mBtnRegister = findViewById(R.id.registrationBtn);
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRegistration();
            }
        });
        
        // Name and surname get no pattern; only email, password and username carry one, along with
        // the message tied to it. All five are mandatory and each is paired with its status image.
        List<TextInputLayoutField> fields = new ArrayList<>();
        fields.add(new TextInputLayoutField.TextInputLayoutFieldBuilder(mNameTIL, null).withStatusImg(mNameCheckImg).withMandatory(true));
        fields.add(new TextInputLayoutField.TextInputLayoutFieldBuilder(mSurnameTIL, null).withStatusImg(mSurnameCheckImg).withMandatory(true));
        fields.add(new TextInputLayoutField.TextInputLayoutFieldBuilder(mEmailTIL, EMAIL_REGEX_PATTERN).withStatusImg(mEMailCheckImag).withErrorMessage(getString(R.string.registration_email_not_valid)).withMandatory(true));
        fields.add(new TextInputLayoutField.TextInputLayoutFieldBuilder(mPasswordTIL, PASSWORD_REGEX_PATTERN).withStatusImg(mPasswordCheckImg).withErrorMessage(getString(R.string.registration_password_not_valid)).withMandatory(true));
        fields.add(new TextInputLayoutField.TextInputLayoutFieldBuilder(mUsernameTIL, USERNAME_REGEX_PATTERN).withStatusImg(mUsernameCheckImg).withErrorMessage(getString(R.string.registration_username_not_valid)).withMandatory(true));

        mValidator = new Validator(this, null, fields);
    }
    
    private void checkRegistration() {
        mValidator.resetFieldStatus();
        // The returned count is added to below, so a form whose fields all pass but whose terms
        // box is unchecked still totals 1 and shows the generic message.
        int numberOfErrors = mValidator.validateForm();

        if (!mCheckTerms.isChecked()) {
            numberOfErrors +=1;
        }
        
        if (numberOfErrors > 0) {
            snakeMessageError(mRegistrationErrorMessage[0]);
        } else {
            
            // Reached only at zero errors, so the texts read here are the values that passed
            // validation.
            String name = mNameTIL.getEditText().getText().toString();
            String surname = mSurnameTIL.getEditText().getText().toString();
            String mail = mEmailTIL.getEditText().getText().toString();
            String password = mPasswordTIL.getEditText().getText().toString();
            String username = mUsernameTIL.getEditText().getText().toString();
            
            doRegistration(name, surname, mail, password, username);
        }
    }
    
    /**
     * Builds the profile and a UserManager from it, sets this activity as the listener so
     * registrationTaskResult receives the outcome, and starts the request. Hiding the button stops
     * a second submission until the result arrives. If either constructor throws JSONException,
     * the trace is printed and the progress view is never shown, so the button stays usable.
     */
    private void doRegistration(String name, String surname, String email, String password, String username){
        try {
            UserProfile registrationUserProfile = new UserProfile(name,surname,email,password,username);
            UserManager mUserManager = new UserManager.UserManagerBuilder()
                                .registrationConfig(registrationUserProfile);
            mUserManager.setRegistrationListener(this);
            mUserManager.registrationUser();
            
            mProgress.setVisibility(View.VISIBLE);
            mBtnRegister.setVisibility(View.GONE);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registrationTaskResult(int code) {
        
        // Runs on every outcome, success included. After the switch the progress view is hidden
        // and the button shown again, so the form is usable whatever the code. A code with no case
        // shows no message.
        mValidator.resetFieldStatus();
        
        String[] userAccessErrorMessage = getResources().getStringArray(R.array.user_access_error_message);
        // Each code picks a fixed index in user_access_error_message: 0 to 4 in order for the
        // first five cases, then 7 for the username error and 9 for the exception. The array must
        // therefore hold at least ten entries.
        switch (code) {
            case UserManager.REGISTRATION_SUCCESS:
            Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.registration_success), Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            break;
            case UserManager.USER_ACCESS_GENERIC_ERROR:
                snakeMessageError(userAccessErrorMessage[0]);
            break;
            case UserManager.USER_ACCESS_MAIL_NOT_VALID_ERROR:
                snakeMessageError(userAccessErrorMessage[1]);
            break;
            case UserManager.USER_ACCESS_MAIL_EXIST_ERROR:
                snakeMessageError(userAccessErrorMessage[2]);
            break;
            case UserManager.USER_ACCESS_PASSWORD_ERROR:
                snakeMessageError(userAccessErrorMessage[3]);
            break;
            case UserManager.USER_ACCESS_USERNAME_EXIST_ERROR:
                snakeMessageError(userAccessErrorMessage[4]);
            break;
            case UserManager.USER_ACCESS_USERNAME_ERROR:
                snakeMessageError(userAccessErrorMessage[7]);
            break;
            case UserManager.USER_ACCESS_EXCEPTION:
                snakeMessageError(userAccessErrorMessage[9]);
            break;
        }
        mProgress.setVisibility(View.GONE);
        mBtnRegister.setVisibility(View.VISIBLE);
    }
    
    private void snakeMessageError(String message) {
        // The Snackbar is anchored to the window's content root, so it works whatever the layout's
        // top view is.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }
}
