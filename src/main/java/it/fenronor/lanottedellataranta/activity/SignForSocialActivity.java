/*
 * Pager of five info pages with buttons that lead to the registration or login screen. onCreate
 * may take a start page from the intent extras, fills the pager with one
 * SignForSocialPagerFragment per constant, links the circle indicator to it and then jumps to that
 * page. Both buttons finish this activity after starting the next one.
 */
package it.fenronor.lanottedellataranta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.SignForSocialAdapter;
import it.fenronor.lanottedellataranta.fragment.SignForSocialPagerFragment;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * This activity contains two buttons: Login and Register.
 */
public class SignForSocialActivity extends AppCompatActivity {

    /**
     * These values double as page indices, because getFragments adds the pages in the same order;
     * for example SIGN_CONTEST = 3 is the fourth page.
     */
    public static final int SIGN_DSS = 0;
    public static final int SIGN_FESTIVAL = 1;
    public static final int SIGN_SOCIAL = 2;
    public static final int SIGN_CONTEST = 3;
    public static final int SIGN_REGISTRATION = 4;
    
    private ViewPager mSignPager;
    private CircleIndicator mIndicator;
    private Toolbar mToolbar;
    
    private Button mBtnSignup;
    private Button mBtnSignin;
    
    /**
     * Stays 0, the first page, when the intent carries no extras.
     */
    private int mStartPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_for_social);
        
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            // Bundle.getInt returns 0 when the key is missing, so extras without this key also
            // open the first page.
            mStartPosition = bundle.getInt("signForSocialPositionBundle");
        }
        
        mToolbar = findViewById(R.id.signForSocialToolbar);
        mBtnSignup = findViewById(R.id.signupBtn);
        mBtnSignin = findViewById(R.id.signinBtn);
        mSignPager = findViewById(R.id.signPager);
        mIndicator = findViewById(R.id.signCircleViewPagerIndicator);
        
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        
        // The list is untyped; the adapter receives it together with the support fragment manager.
        List signInfoFragments = getFragments();
        SignForSocialAdapter signAdapter =
                new SignForSocialAdapter(
                        getSupportFragmentManager(), signInfoFragments);
        mSignPager.setAdapter(signAdapter);
        mIndicator.setViewPager(mSignPager);
        
        mBtnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegisterActivity();
            }
        });
        
        mBtnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginActivity();
            }
        });
        
        // Called after the adapter is set, so the requested index refers to pages that already
        // exist.
        mSignPager.setCurrentItem(mStartPosition);
    }

    private List getFragments(){
        
        List signForSocialFragments = new ArrayList<>();
        signForSocialFragments.add(SignForSocialPagerFragment.newInstance(SIGN_DSS));
        signForSocialFragments.add(SignForSocialPagerFragment.newInstance(SIGN_FESTIVAL));
        signForSocialFragments.add(SignForSocialPagerFragment.newInstance(SIGN_SOCIAL));
        signForSocialFragments.add(SignForSocialPagerFragment.newInstance(SIGN_CONTEST));
        signForSocialFragments.add(SignForSocialPagerFragment.newInstance(SIGN_REGISTRATION));
        return signForSocialFragments;
    }
    
    /**
     * Calling finish after startActivity removes this screen from the back stack, so backing out
     * of registration does not return here.
     */
    private void startRegisterActivity(){
        Intent intent = new Intent(this, RegistrationActivity.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * Same as the register path: the login screen replaces this one on the back stack.
     */
    private void startLoginActivity(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
