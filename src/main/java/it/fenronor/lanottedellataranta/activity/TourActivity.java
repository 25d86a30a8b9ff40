/*
 * Intro tour shown before the main screen until the user dismisses it. It fills a pager with the
 * same five SignForSocialPagerFragment pages that SignForSocialActivity uses, links the circle
 * indicator and starts on the first page. The start button records the first-startup flag that
 * SplashActivity checks, then opens MainActivity and finishes.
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
import it.fenronor.lanottedellataranta.manager.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class TourActivity extends AppCompatActivity {

    /**
     * These match SignForSocialActivity's constants and are also page indices, because
     * getFragments adds pages in this order.
     */
    public static final int SIGN_DSS = 0;
    public static final int SIGN_FESTIVAL = 1;
    public static final int SIGN_SOCIAL = 2;
    public static final int SIGN_CONTEST = 3;
    public static final int SIGN_REGISTRATION = 4;
    
    private ViewPager mSignPager;
    private CircleIndicator mIndicator;
    private Toolbar mToolbar;
    
    private Button mBtnStart;
    
    private int mStartPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);
        
        mToolbar = findViewById(R.id.tourToolbar);
        mBtnStart = findViewById(R.id.tourStartApp);
        mSignPager = findViewById(R.id.tourPager);
        mIndicator = findViewById(R.id.tourCircleViewPagerIndicator);
        
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        
        List signInfoFragments = getFragments();
        SignForSocialAdapter signAdapter =
                new SignForSocialAdapter(
                        getSupportFragmentManager(), signInfoFragments);
        mSignPager.setAdapter(signAdapter);
        mIndicator.setViewPager(mSignPager);
        mBtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting this flag to true makes SplashActivity go straight to MainActivity on
                // later launches.
                PreferencesManager.getsInstance(TourActivity.this).setFirstStartup(true);
                Intent intent = new Intent(TourActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing here keeps the tour off the back stack, so back from MainActivity does
                // not return to it.
                finish();
            }
        });
        
        
        mSignPager.setCurrentItem(0);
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


}
