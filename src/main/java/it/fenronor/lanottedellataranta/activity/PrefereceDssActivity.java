/*
 * Shows seven sliders, one per numbered category, each with a label that names the slider's
 * position in one of five words, and saves the positions when the user taps the save text.
 * onCreate loads the stored grades back into sliders and labels, but only when at least one grade
 * is nonzero. It then attaches listeners that refresh each label as its slider moves. On save, the
 * seven positions are sent to DSSManager as DSSPreference entries with ids 1 to 7 and also written
 * to PreferencesManager, which is the copy onCreate reads on the next visit. trasformValueInString
 * turns a position into its label, and toolbar navigation closes the screen without saving.
 */
package it.fenronor.lanottedellataranta.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.rey.material.widget.Slider;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.manager.DSSManager;
import it.fenronor.lanottedellataranta.manager.PreferencesManager;
import it.fenronor.lanottedellataranta.model.DSSPreference;
import it.fenronor.lanottedellataranta.model.DSSPreferenceCollection;

import java.util.ArrayList;
import java.util.List;

public class PrefereceDssActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * Text view that works as the save button; its click handler is the only place where slider
     * values are sent or stored.
     */
    TextView textViewSalva;
    /**
     * Sliders and labels pair by number: sliderCategoryN drives textViewCategoryN and is saved
     * under DSSPreference id N and in setGradeCategoryN.
     */
    Slider sliderCategory1;
    TextView textViewCategory1;
    Slider sliderCategory2;
    TextView textViewCategory2;
    Slider sliderCategory3;
    TextView textViewCategory3;
    Slider sliderCategory4;
    TextView textViewCategory4;
    Slider sliderCategory5;
    TextView textViewCategory5;
    Slider sliderCategory6;
    TextView textViewCategory6;
    Slider sliderCategory7;
    TextView textViewCategory7;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before setToolbar and the findViewById calls, which look up
        // views inside it.
        setContentView(R.layout.preference_dss_activity);
        setToolbar();

        sliderCategory1 = findViewById(R.id.slider_category_1);
        textViewCategory1 = findViewById(R.id.textView_category1);

        sliderCategory2 = findViewById(R.id.slider_category_2);
        textViewCategory2 = findViewById(R.id.textView_category2);

        sliderCategory3 = findViewById(R.id.slider_category_3);
        textViewCategory3 = findViewById(R.id.textView_category3);

        sliderCategory4 = findViewById(R.id.slider_category_4);
        textViewCategory4 = findViewById(R.id.textView_category4);

        sliderCategory5 = findViewById(R.id.slider_category_5);
        textViewCategory5 = findViewById(R.id.textView_category5);

        sliderCategory6 = findViewById(R.id.slider_category_6);
        textViewCategory6 = findViewById(R.id.textView_category6);

        sliderCategory7 = findViewById(R.id.slider_category_7);
        textViewCategory7 = findViewById(R.id.textView_category7);

        // Stored grades are restored only if at least one is nonzero; when all seven are 0, the
        // sliders keep their layout defaults, so a save with every slider at 0 looks the same on
        // the next visit as never having saved.
        if (PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory1() != 0 ||
                PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory2() != 0 ||
                PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory3() != 0 ||
                PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory4() != 0 ||
                PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory5() != 0 ||
                PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory6() != 0 ||
                PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory7() != 0) {

            // Each stored grade is the slider position written by the save handler, fed back to
            // both the slider and its label so the two agree on entry.
            sliderCategory1.setPosition(PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory1(), true);
            textViewCategory1.setText(trasformValueInString(PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory1()));

            sliderCategory2.setPosition(PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory2(), true);
            textViewCategory2.setText(trasformValueInString(PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory2()));

            sliderCategory3.setPosition(PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory3(), true);
            textViewCategory3.setText(trasformValueInString(PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory3()));

            sliderCategory4.setPosition(PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory4(), true);
            textViewCategory4.setText(trasformValueInString(PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory4()));

            sliderCategory5.setPosition(PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory5(), true);
            textViewCategory5.setText(trasformValueInString(PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory5()));

            sliderCategory6.setPosition(PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory6(), true);
            textViewCategory6.setText(trasformValueInString(PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory6()));

            sliderCategory7.setPosition(PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory7(), true);
            textViewCategory7.setText(trasformValueInString(PreferencesManager.getsInstance(getApplicationContext()).getGradeCategory7()));

        }

        // Labels are computed from newPos, the slider position, not from newValue, so they use the
        // same scale that the save handler stores and that trasformValueInString expects.
        sliderCategory1.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {

                textViewCategory1.setText(trasformValueInString(newPos));
            }

        });

        sliderCategory2.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
               textViewCategory2.setText(trasformValueInString(newPos));
            }
        });

        sliderCategory3.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                textViewCategory3.setText(trasformValueInString(newPos));
            }
        });

        sliderCategory4.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                textViewCategory4.setText(trasformValueInString(newPos));
            }
        });

        sliderCategory5.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                textViewCategory5.setText(trasformValueInString(newPos));
            }
        });

        sliderCategory6.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                textViewCategory6.setText(trasformValueInString(newPos));
            }
        });

        sliderCategory7.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                textViewCategory7.setText(trasformValueInString(newPos));
            }
        });


        textViewSalva = findViewById(R.id.textDssSalva);
        textViewSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A fresh collection is built on each tap, with entries in category order from 1
                // to 7 and each id matching the slider it came from.
                DSSPreferenceCollection mDssPreferenceCollection = new DSSPreferenceCollection();

                List<DSSPreference> mPreferenceList = new ArrayList<>();
                mPreferenceList.add(new DSSPreference(1, sliderCategory1.getPosition()));
                mPreferenceList.add(new DSSPreference(2, sliderCategory2.getPosition()));
                mPreferenceList.add(new DSSPreference(3, sliderCategory3.getPosition()));
                mPreferenceList.add(new DSSPreference(4, sliderCategory4.getPosition()));
                mPreferenceList.add(new DSSPreference(5, sliderCategory5.getPosition()));
                mPreferenceList.add(new DSSPreference(6, sliderCategory6.getPosition()));
                mPreferenceList.add(new DSSPreference(7, sliderCategory7.getPosition()));

                mDssPreferenceCollection.setDssPreferenceCollection(mPreferenceList);

                // The collection is handed to DSSManager before the local copy is written; nothing
                // is checked on the result, so the local values are stored in any case.
                DSSManager.getInstance().upadateInterest(mDssPreferenceCollection);

                // These stored grades are what onCreate reads back to restore the sliders on the
                // next visit.
                PreferencesManager.getsInstance(getApplicationContext()).setGradeCategory1(sliderCategory1.getPosition());
                PreferencesManager.getsInstance(getApplicationContext()).setGradeCategory2(sliderCategory2.getPosition());
                PreferencesManager.getsInstance(getApplicationContext()).setGradeCategory3(sliderCategory3.getPosition());
                PreferencesManager.getsInstance(getApplicationContext()).setGradeCategory4(sliderCategory4.getPosition());
                PreferencesManager.getsInstance(getApplicationContext()).setGradeCategory5(sliderCategory5.getPosition());
                PreferencesManager.getsInstance(getApplicationContext()).setGradeCategory6(sliderCategory6.getPosition());
                PreferencesManager.getsInstance(getApplicationContext()).setGradeCategory7(sliderCategory7.getPosition());

            }
        });
    }


    /**
     * Maps a slider position to a label in buckets 0.2 wide, each including its lower bound, for
     * example 0.19 gives perniente, 0.2 gives poco, 0.79 gives molto, and 0.8 or 1.0 gives
     * moltissimo. A value below 0, above 1 or NaN matches no bucket and returns null, which makes
     * setText show empty text.
     */
    private String trasformValueInString(float pos){
        String returnString = null;
        if(pos >= 0.0 && pos < 0.2) {
            returnString = getString(R.string.text_preference_perniente);
        } else if(pos >= 0.2 && pos < 0.4){
            returnString =  getString(R.string.text_preference_poco);
        }else if(pos >= 0.4 && pos < 0.6){
            returnString =  getString(R.string.text_preference_abbastanza);
        }else if(pos >= 0.6 && pos < 0.8){
            returnString = getString(R.string.text_preference_molto);
        }else if(pos >= 0.8 && pos <= 1){
            returnString = getString(R.string.text_preference_moltissimo);
        }
        return returnString;
    }

    private void setToolbar() {
        mToolbar = findViewById(R.id.activity_Preference_Dss_Toolbar);
        setSupportActionBar(mToolbar);
        // Up navigation only calls finish, so slider changes not yet saved are discarded.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
