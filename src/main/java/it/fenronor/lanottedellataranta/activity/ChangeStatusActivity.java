/*
 * Lets the user edit a status text and hands it back to the caller as an activity result. The
 * current status arrives in the "changeStatusBundle" extra and pre-fills the edit field. The OK
 * button returns the edited text under the same key with RESULT_OK, while the cancel button and
 * the toolbar's up arrow close the screen. A text watcher shows an error label once the text
 * reaches the length limit set in resources.
 */
package it.fenronor.lanottedellataranta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.R;

public class ChangeStatusActivity extends AppCompatActivity {

	private EditText mNewStatusEdtTxtView;
	private String mCurrentStatus;
	private Button mSendOKButton, mSendCanceledButton;
	private TextView mError;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_status);

		// The starting intent must carry extras; if the status string itself is missing, the field
		// is just left empty.
		mCurrentStatus = getIntent().getExtras().getString("changeStatusBundle");

		Toolbar mToolbar = findViewById(R.id.changeStatusToolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mNewStatusEdtTxtView = findViewById(R.id.changeStatusEdit);
		if (mCurrentStatus != null) {
			mNewStatusEdtTxtView.setText(mCurrentStatus);
		}
		
		mSendOKButton = findViewById(R.id.sendStatusOK);
		mSendCanceledButton = findViewById(R.id.sendStatusCanceled);

		mError = findViewById(R.id.changeStatusError);

		mSendOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultActivityOK();
			}
		});

		mSendCanceledButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultActivityCanceled();
			}
		});

		mNewStatusEdtTxtView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The label only signals the limit and does not stop sending: with a limit of 100,
				// a 100-character text shows it, and deleting one character hides it again.
				if (s.length() >= getResources().getInteger(R.integer.max_lenght_status)) {
					mError.setVisibility(View.VISIBLE);
				} else {
					mError.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	private void resultActivityOK() {
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		// The caller reads the new status under the same key it used to send the old one.
		returnIntent.putExtra("changeStatusBundle", mNewStatusEdtTxtView.getText().toString());
		finish();
	}

	private void resultActivityCanceled() {
		Intent returnIntent = new Intent();
		// Cancel returns an intent with no extras.
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}
}
