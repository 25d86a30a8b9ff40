/*
 * Shows the diary of one user: the posts listed by a SocialFragment in diary mode, with the
 * username from the "usernameBundle" extra as the toolbar title. The username is written back to
 * the intent on pause and read again on resume.
 */
package it.fenronor.lanottedellataranta.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.SocialRecyclerAdapter;
import it.fenronor.lanottedellataranta.fragment.SocialFragment;

public class DiaryActivity extends AppCompatActivity {

	private Toolbar mToolbar;
	private String mUsername;
	private TextView mTitleOfToolbar;

	// The fragment managed by this activity
	private SocialFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_diary);

		mUsername = getIntent().getExtras().getString("usernameBundle");

		// mUsername must be read before setToolbar, which shows it as the title, and before the
		// fragment is created, which receives it.
		setToolbar();
		createNewDiaryFragment();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stores the username in the intent so that onResume reads the same value.
		getIntent().putExtra("usernameBundle",mUsername);
	}

	@Override
	public void onResume() {
		super.onResume();
		mUsername = getIntent().getExtras().getString("usernameBundle");
	}

	private void createNewDiaryFragment() {
		// Create a new Fragment to be placed in the activity layout
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Add the SocialFragment to the activity, showing the posts of the given user
		mFragment = SocialFragment.newInstance(SocialRecyclerAdapter.SECTION_DIARY, mUsername, 0, "updatedAt");
		// Unlike ContributionActivity, this passes the username and a tag of 0 to the fragment.
		ft.replace(R.id.fragmentDiary,mFragment);
		ft.commit();
	}

	private void setToolbar() {
		mToolbar = findViewById(R.id.diaryToolbar);
		mTitleOfToolbar = findViewById(R.id.titleOfToolbar);
		mTitleOfToolbar.setText(mUsername);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
