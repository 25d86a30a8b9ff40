/*
 * Collects a username and password, rejects blank input, and starts an OAuth2 password-grant login
 * through UserManager, with this activity registered as the LoginDelegate that receives the
 * outcome. While a login runs, the fields are disabled, the button is hidden and a progress view
 * is shown; loginTaskResult undoes this and chooses the next step by result code. A verified
 * successful login refreshes the gaming balance and finishes with RESULT_OK, so the caller learns
 * the outcome through its activity result. The toolbar's up arrow simply finishes, and the
 * recovery link opens a fixed page in the browser.
 */
package it.fenronor.lanottedellataranta.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.delegate.LoginDelegate;
import it.fenronor.lanottedellataranta.manager.GamingManagerSingleton;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.OAuth2Config;
import it.fenronor.lanottedellataranta.util.Utils;

public class LoginActivity extends AppCompatActivity implements LoginDelegate {

    private static final String URL_RECOVERYPASSWORD = "http://www.app-host.example/web-app/app/authentication?auth=passwordRecovery";

    private EditText mUsernameTxt;
    private EditText mPasswordTxt;

    private Toolbar mToolbar;

    private TextView mRecoveryPassword;

    private ProgressView mProgress;
    private Button mBtnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mUsernameTxt = findViewById(R.id.loginUsernameTxt);
        mPasswordTxt = findViewById(R.id.loginPasswordTxt);
        mRecoveryPassword = findViewById(R.id.recoveryPassword);
        mProgress = findViewById(R.id.progress);
        // Hidden at start; doLogin shows it only while a login request is pending.
        mProgress.setVisibility(View.GONE);

        mToolbar = findViewById(R.id.loginToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Finishing without setResult leaves Android's default result, RESULT_CANCELED, for
               // the caller.
               finish();
            }
        });

        mRecoveryPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_RECOVERYPASSWORD));
                startActivity(browserIntent);
            }
        });

        mBtnLogin = findViewById(R.id.loginBtn);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin();
                // The keyboard is hidden after every tap, whether validation passed or not.
                Utils.hideSoftKeyboard(LoginActivity.this);
            }
        });
    }


    private void checkLogin() {
         //Read the text fields
        Editable usernameTxt = mUsernameTxt.getText();
        Editable passwordTxt = mPasswordTxt.getText();

        /* Do control on the field, check if it's empty or null.
           show a snackbar in the case of error*/
        if ((TextUtils.isEmpty(usernameTxt) || usernameTxt.toString().trim().length() < 1) ||
                (TextUtils.isEmpty(passwordTxt) || passwordTxt.toString().trim().length() < 1)) {
            Snackbar.make(findViewById(android.R.id.content), R.string.mandatory_empty_field, Snackbar.LENGTH_LONG).show();
        } else {
            // Only the blank test trims, so "  bob " passes and is sent with its spaces, while "
            // " alone fails the trim test above and shows the snackbar.
            String username = usernameTxt.toString();
            String password = passwordTxt.toString();
            doLogin(username, password);
        }
    }



    private void doLogin(String username, String password){
        // The config pairs the typed credentials with fixed client values and host, and grant type
        // "password" makes the login exchange the username and password directly.
        final OAuth2Config oauthConfig = new OAuth2Config.OAuth2ConfigBuilder(username, password,
                "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "https://www.app-host.example")
                .grantType("password")
                .build();


        UserManager userManager = new UserManager.UserManagerBuilder().loginConfig(oauthConfig);
        // The listener is attached before the process starts, so loginTaskResult has a target
        // whenever the result arrives.
        userManager.setLoginListener(this);
        userManager.startLoginProcess();
        // The UI stays locked until loginTaskResult runs; hiding the button stops a second tap
        // from starting another login meanwhile.
        mUsernameTxt.setEnabled(false);
        mPasswordTxt.setEnabled(false);
        mProgress.setVisibility(View.VISIBLE);
        mBtnLogin.setVisibility(View.GONE);
    }



    private void resultActivityOK(){
        setResult(RESULT_OK);
        finish();
    }

    private void resultActivityCanceled(){
        setResult(RESULT_CANCELED);
        finish();
    }

    private void openLoginMessage(int title, int description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With cancel disabled, the only way out is the OK button, which finishes the activity
        // with RESULT_OK.
        builder.setCancelable(false);
        builder.setMessage(description)
                .setTitle(title);
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                resultActivityOK();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void loginTaskResult(int code) {
        // The array must hold at least ten entries, since indexes 8 and 9 are read; it is loaded
        // on every call, success included.
        String[] userAccessErrorMessage = getResources().getStringArray(R.array.user_access_error_message);
        //switch on the code result
        switch (code) {
            case UserManager.LOGIN_WRONG_CREDENDTIALS: //the login error
                Snackbar.make(findViewById(android.R.id.content), userAccessErrorMessage[8], Snackbar.LENGTH_LONG).show();
                mBtnLogin.setVisibility(View.VISIBLE);
                break;

            case UserManager.LOGIN_GENERIC_ERROR: //the users instance error
                Snackbar.make(findViewById(android.R.id.content), userAccessErrorMessage[9], Snackbar.LENGTH_LONG).show();
                mBtnLogin.setVisibility(View.VISIBLE);
                break;

            case UserManager.LOGIN_SUCCESSFUL: // the login is ok so redirect in the main activity
                //check for the email confirm
                if(!UserManager.isUserVerified()) {
                    // show does not block, so logout runs at once, while the dialog is still on
                    // screen and before OK is pressed.
                    openLoginMessage(R.string.title_verify_login, R.string.register_verify_registration);
                    UserManager.logout();
                } else {
                    // The balance is refreshed only for a verified user, just before returning to
                    // the caller.
                    GamingManagerSingleton.getInstance().refreshGamingBalance();
                    resultActivityOK(); //exit from activity with result ok
                }
                break;
            default:
                break;

        }
        // Runs for every code, default included, so the fields are always re-enabled; the button
        // is shown again only by the two error cases.
        mProgress.setVisibility(View.GONE);
        mUsernameTxt.setEnabled(true);
        mPasswordTxt.setEnabled(true);
    }
}
