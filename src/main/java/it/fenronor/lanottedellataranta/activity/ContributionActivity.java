/*
 * Shows the social posts for one tag and lets verified users add a post to it. The tag comes in as
 * a string extra and is parsed to an integer for the SocialFragment placed in the layout. It is
 * also passed on to PostActivity when the floating button is pressed. A successful return from
 * PostActivity makes the fragment reload its posts.
 */
package it.fenronor.lanottedellataranta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.melnykov.fab.FloatingActionButton;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.SocialRecyclerAdapter;
import it.fenronor.lanottedellataranta.fragment.SocialFragment;
import it.fenronor.lanottedellataranta.manager.UserManager;

public class ContributionActivity extends AppCompatActivity {

	private Toolbar mToolbar;
	private FloatingActionButton mInsertContributionBtn;
	private String mContributionTag;

	// The fragment managed by this activity
	private SocialFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contribution);

		// The tag must be a number in string form, because createNewSocialFragment parses it with
		// Integer.valueOf, which throws NumberFormatException on anything else.
		mContributionTag = getIntent().getExtras().getString("tag");

		setToolbar();

		mInsertContributionBtn = findViewById(R.id.insertContributionBtn);
		mInsertContributionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Users who are not logged in or not verified are sent to the login screen
				// instead, with no result expected.
				if (UserManager.isUserLogged() && UserManager.isUserVerified()) {
					Intent newPostIntent = new Intent(getBaseContext(),PostActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("tag",mContributionTag);
					newPostIntent.putExtras(bundle);
					// Request code 1 is what onActivityResult checks before reloading the posts.
					startActivityForResult(newPostIntent, 1);
				} else {
					startActivity(new Intent(getBaseContext(), LoginActivity.class));
				}
			}
		});

		createNewSocialFragment();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Writes the tag back into the activity's intent so that onResume can read it again from
		// there.
		getIntent().putExtra("tag",mContributionTag);
	}

	@Override
	public void onResume() {
		super.onResume();
		mContributionTag = getIntent().getExtras().getString("tag");
	}


	private void createNewSocialFragment() {
		// Create a new Fragment to be placed in the activity layout
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Add the SocialFragment to the activity, with tag defined by the intent
		mFragment = SocialFragment.newInstance(SocialRecyclerAdapter.SECTION_SOCIAL, null, Integer.valueOf(mContributionTag), "updatedAt");
		// replace drops whatever fragment sits in the container, so the container holds only this
		// one list.
		ft.replace(R.id.fragmentContribution,mFragment);
		ft.commit();
	}

	private void setToolbar() {
		mToolbar = findViewById(R.id.contributionToolbar);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the post screen started with code 1 reloads the posts.
		// Other results pass straight to super.
		if (requestCode == 1) {

			if (resultCode == RESULT_OK) {

				if (mFragment != null) {
					mFragment.reloadPosts();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
