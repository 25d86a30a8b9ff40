/*
 * Drives the account screens under Robolectric and checks what each one shows in response to
 * input. The fill helper types into one TextInputLayout and checks three things together: the
 * error text, the visibility of the field's check mark and which border drawable the field got.
 * The registration test chains fill across the fields, then submits twice: once with empty fields
 * and once with valid fields but the terms left unchecked. The info test resolves each custom
 * action through the package manager before starting TermsActivity with it. The status test starts
 * ChangeStatusActivity with an extra and cancels. start and shows come from AccountJobsTest.
 */
package it.fenronor.lanottedellataranta;

import static it.fenronor.lanottedellataranta.AccountJobsTest.shows;
import static it.fenronor.lanottedellataranta.AccountJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.activity.ChangeStatusActivity;
import it.fenronor.lanottedellataranta.activity.RegistrationActivity;
import it.fenronor.lanottedellataranta.activity.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the account screens rest on: form checks, info texts, status editing. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Strings, arrays and integers are read from the application's resources, so the assertions
     * follow the resource values instead of repeating literal text.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getError returns a CharSequence, so it is turned into a String before comparing; passing
     * null as error means the field must show no error at all. The check mark is expected to be
     * visible whether the text is valid or not, and the border resource tells the two cases apart.
     */
    private static void fill(Activity a, int til, int img, String text, String error, boolean valid) {
        TextInputLayout layout = a.findViewById(til);
        layout.getEditText().setText(text);
        assertEquals(error, layout.getError() == null ? null : layout.getError().toString());
        assertEquals(View.VISIBLE, a.findViewById(img).getVisibility());
        assertEquals(valid ? R.drawable.edit_text_border : R.drawable.edit_text_border_error,
                shadowOf(layout.getEditText().getBackground()).getCreatedFromResId());
    }

    @Test
    public void registrationChecksEachFieldWhileTypingAndTheTermsOnSubmit() {
        RegistrationActivity form = start(RegistrationActivity.class, new Intent());
        String mail = app.getString(R.string.registration_email_not_valid);
        String password = app.getString(R.string.registration_password_not_valid);
        String username = app.getString(R.string.registration_username_not_valid);
        // "maria@" has no domain and is flagged; the next line types a full address into the same
        // field, which shows that the error clears once the text becomes valid.
        fill(form, R.id.registrationMailTIL, R.id.registrationMailCheckImg, "maria@", mail, false);
        fill(form, R.id.registrationMailTIL, R.id.registrationMailCheckImg, "maria@example.it", null, true);
        // Of these three passwords, letters only ("abcdef") and a slash ("abc/123") are refused,
        // and "abc123" is accepted.
        fill(form, R.id.registrationPasswordTIL, R.id.registrationPasswordCheckImg, "abcdef", password, false);
        fill(form, R.id.registrationPasswordTIL, R.id.registrationPasswordCheckImg, "abc/123", password, false);
        fill(form, R.id.registrationPasswordTIL, R.id.registrationPasswordCheckImg, "abc123", null, true);
        // The space in "mario rossi" is refused, while the underscore in "mario_r" is accepted.
        fill(form, R.id.registrationUsernameTIL, R.id.registrationUsernameCheckImg, "mario rossi", username, false);
        fill(form, R.id.registrationUsernameTIL, R.id.registrationUsernameCheckImg, "mario_r", null, true);
        fill(form, R.id.registrationNameTIL, R.id.registrationNameCheckImg, "Mario", null, true);
        // a cleared field drops its mark instead of being flagged
        ((TextInputLayout) form.findViewById(R.id.registrationNameTIL)).getEditText().setText("");
        // An empty field hides its mark (INVISIBLE) instead of taking the error border.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.registrationNameCheckImg).getVisibility());

        // submit: the empty name and surname are flagged, the valid fields pass
        String generic = app.getResources().getStringArray(R.array.user_access_error_message)[0];
        ((CheckBox) form.findViewById(R.id.registrationAcceptTermsCheckbox)).setChecked(true);
        // The terms are checked, so this refusal can only come from the fields: the name was just
        // cleared and the surname was never typed in.
        form.findViewById(R.id.registrationBtn).performClick();
        assertTrue(shows(form, generic));
        // The surname's mark appears only now, on submit, because it was never edited before.
        assertEquals(View.VISIBLE, form.findViewById(R.id.registrationSurnameCheckImg).getVisibility());
        assertNull(((TextInputLayout) form.findViewById(R.id.registrationMailTIL)).getError());

        // every field valid but the terms not accepted: refused, nothing is sent
        RegistrationActivity second = start(RegistrationActivity.class, new Intent());
        // values and tils line up by index: name, surname, mail, password, username.
        String[] values = {"Maria", "Rossi", "maria@example.it", "abc123", "mario_r"};
        int[] tils = {R.id.registrationNameTIL, R.id.registrationSurnameTIL, R.id.registrationMailTIL,
                R.id.registrationPasswordTIL, R.id.registrationUsernameTIL};
        for (int i = 0; i < tils.length; i++) {
            ((TextInputLayout) second.findViewById(tils[i])).getEditText().setText(values[i]);
        }
        second.findViewById(R.id.registrationBtn).performClick();
        assertTrue(shows(second, generic));
        // The button is still visible and the progress view GONE, so no request was started.
        assertEquals(View.VISIBLE, second.findViewById(R.id.registrationBtn).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void eachInfoActionShowsItsOwnText() {
        // actions and texts line up by index; each action name becomes "android.intent.action."
        // followed by that name.
        String[] actions = {"Terms", "Faq", "Privacy", "Acknowledgement", "Project"};
        int[] texts = {R.string.info_terms, R.string.info_faq, R.string.info_privacy, R.string.info_acknowledgement, R.string.info_project};
        for (int i = 0; i < actions.length; i++) {
            Intent intent = new Intent("android.intent.action." + actions[i]);
            // resolveActivity checks that the manifest maps this action to TermsActivity, before
            // the activity is started directly.
            assertEquals(TermsActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            TermsActivity terms = start(TermsActivity.class, intent);
            assertEquals(app.getString(texts[i]), ((TextView) terms.findViewById(R.id.termsText)).getText().toString());
        }
        // opened by the registration form, without an action
        assertEquals(app.getString(R.string.info_terms),
                ((TextView) start(TermsActivity.class, new Intent()).findViewById(R.id.termsText)).getText().toString());
    }

    @Test
    public void statusEditorStartsFromTheCurrentStatusAndCancelSendsNothing() {
        // The key "changeStatusBundle" carries the current status into the editor and is the key
        // checked on the result intent.
        ChangeStatusActivity status = start(ChangeStatusActivity.class,
                new Intent().putExtra("changeStatusBundle", "Sono al festival"));
        EditText edit = status.findViewById(R.id.changeStatusEdit);
        assertEquals("Sono al festival", edit.getText().toString());
        int max = app.getResources().getInteger(R.integer.max_lenght_status);
        // new char[n] is filled with '\0', and replace turns every one into 'a'; if max were 10,
        // the text would be nine 'a's, one below the limit, so no error shows.
        edit.setText(new String(new char[max - 1]).replace('\0', 'a'));
        assertEquals(View.INVISIBLE, status.findViewById(R.id.changeStatusError).getVisibility());
        status.findViewById(R.id.sendStatusCanceled).performClick();
        assertTrue(status.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(status).getResultCode());
        // Cancelling still sets a result intent, but that intent carries no status text.
        assertNull(shadowOf(status).getResultIntent().getStringExtra("changeStatusBundle"));
    }
}
