/*
 * Sets up a screen whose toolbar navigation button closes it, then picks one string resource from
 * the starting intent's action and shows it in the text view. The terms of use are the default,
 * and four fixed action strings select the FAQ, privacy, acknowledgement or project text instead.
 */
package it.fenronor.lanottedellataranta.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.R;

/**
 * Shows the terms of use, or the info text named by the action the settings tab starts it with.
 */
public class TermsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        Toolbar toolbar = findViewById(R.id.termsToolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set on the line before, which is why it can be
        // used without a null check here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Any other action keeps the terms text, including a null action from an intent that has
        // none. The comparisons call equals on the literal, so a null action cannot throw.
        int text = R.string.info_terms;
        String action = getIntent().getAction();
        if ("android.intent.action.Faq".equals(action)) {
            text = R.string.info_faq;
        } else if ("android.intent.action.Privacy".equals(action)) {
            text = R.string.info_privacy;
        } else if ("android.intent.action.Acknowledgement".equals(action)) {
            text = R.string.info_acknowledgement;
        } else if ("android.intent.action.Project".equals(action)) {
            text = R.string.info_project;
        }
        ((TextView) findViewById(R.id.termsText)).setText(text);
    }
}
