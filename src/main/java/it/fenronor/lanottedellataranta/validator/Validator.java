/*
 * Validates form fields both live and on demand. The constructor attaches a TextWatcher to each
 * field's EditText, so every edit re-checks that one field. Empty text resets the field to a
 * neutral look; otherwise it is checked against its regex, or just for non-blank text when no
 * regex is set. validateForm resets every field, runs the same checks on all of them and returns
 * how many failed. Each check sets the field's border drawable and, when there is one, a check or
 * alert icon; TextInputLayout fields also have their error text switched on or off.
 */
package it.fenronor.lanottedellataranta.validator;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import it.fenronor.lanottedellataranta.R;

import java.util.List;

public class Validator {

    /**
     * Either list may be null, in which case that kind of field is skipped in watching, resetting
     * and validating.
     */
    private List<EditTextField> mEditTextFields;
    private List<TextInputLayoutField> mTextInputLayoutFields;

    private Context mContext;

    public Validator(Context mContext, List<EditTextField> mEditTextFields, List<TextInputLayoutField> mTextInputLayoutFields) {
        this.mContext = mContext;
        this.mEditTextFields = mEditTextFields;
        this.mTextInputLayoutFields = mTextInputLayoutFields;
        // Watchers are attached here, so every field's views must already exist, and each
        // TextInputLayout must already contain its EditText.
        this.setupTextWatchers();
    }

    private void setupTextWatchers(){
        if(this.mEditTextFields != null){
            for (final EditTextField currentField : this.mEditTextFields) {
                currentField.getEditText().addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Clearing a field removes its error look instead of flagging it, even
                        // when the field is mandatory; only validateForm reports an empty
                        // mandatory field.
                        if (s.length() == 0) {
                            resetSingleEditTextField(currentField);
                        } else {
                            if (currentField.getRegex() == null || currentField.getRegex().isEmpty()) {
                                // no regex check
                                checkFieldError(s, currentField.getEditText(), currentField.getStatusImg(), currentField.isMandatory());
                            } else {
                                // regex check
                                checkFieldErrorWithMatcher(s, currentField.getRegex(), currentField.getEditText(), currentField.getStatusImg(), currentField.isMandatory());
                            }
                        }
                    }
                });
            }
        }
        if(this.mTextInputLayoutFields != null){
            for (final TextInputLayoutField currentField : this.mTextInputLayoutFields) {
                currentField.getTextInputLayout().getEditText().addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() == 0) {
                            // Besides the border and icon, the reset also turns off the layout's
                            // error text.
                            resetSingleTextInputLayoutField(currentField);
                        } else {
                            int result;
                            if (currentField.getRegex() == null || currentField.getRegex().isEmpty()) {
                                // no regex check
                                result = checkFieldError(s, currentField.getTextInputLayout().getEditText(), currentField.getStatusImg(),currentField.isMandatory());
                            } else {
                                // regex check
                                result = checkFieldErrorWithMatcher(s, currentField.getRegex(), currentField.getTextInputLayout().getEditText(), currentField.getStatusImg(), currentField.isMandatory());
                            }
                            // The error text is shown only when the check failed and a message was
                            // configured; otherwise error display is turned off.
                            if(result > 0 && currentField.getErrorMessage() != null){
                                setErrorMessageField(currentField.getTextInputLayout(),currentField.getErrorMessage(),true);
                            }else{
                                setErrorMessageField(currentField.getTextInputLayout(),currentField.getErrorMessage(),false);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Method to validate field checking with Regex expression
     * @param editableField field to check
     * @param regularExpression regex string to check
     * @param field editText object
     * @param iconOfField imageview to set ok status
     * @param isMandatory true if the field is mandatory
     * @return return 0 or 1 depend of error
     */
    private int checkFieldErrorWithMatcher(Editable editableField, String regularExpression, EditText field, ImageView iconOfField, Boolean isMandatory) {
        int errors = 0;
        // String.matches needs the whole text to match. With "[0-9]+", the text "12a" fails and
        // "123" passes.
        boolean isValidField = false;
        // check regex
        if (editableField.toString().matches(regularExpression)) {
            isValidField = true;
        }
        // The field is judged unless it is optional and blank. With isMandatory false and only
        // spaces typed, its look is left as it is and 0 is returned. A mandatory blank field is
        // still run through the regex.
        if((isMandatory == null) || (editableField.toString().trim().length() >= 1) || (isMandatory && editableField.toString().trim().length() == 0)) {
            setStatusFieldLayout(field, isValidField);

            if (iconOfField != null) {
                setCheckStatusToImage(iconOfField, isValidField);
            }

            if (!isValidField) {
                errors++;
            }
        }

        return errors;
    }

    /**
     * Method to validate field checking with only not empty field
     * @param editableField field to check
     * @param field editText object
     * @param iconOfField imageview to set ok status
     * @param isMandatory true if the field is mandatory
     * @return return 0 or 1 depend of error
     */
    private int checkFieldError(Editable editableField, EditText field, ImageView iconOfField, Boolean isMandatory) {

        int errors = 0;
        boolean isValidField = false;

        // Uses the same gate as the regex check: an optional field holding only blanks is left
        // alone and counts no error.
        if((isMandatory == null) || (editableField.toString().trim().length() >= 1) || isMandatory){
            // Valid means at least one non-whitespace character, so "   " fails for a mandatory
            // field.
            if (editableField != null && editableField.toString().trim().length() > 0) {
                isValidField = true;
            }

            setStatusFieldLayout(field, isValidField);

            if (iconOfField != null) {
                setCheckStatusToImage(iconOfField, isValidField);
            }

            if (!isValidField) {
                errors++;
            }
        }
        return errors;
    }

    /**
     * true selects the normal border and false the error border; the reset methods pass true to
     * get the neutral look.
     */
    private void setStatusFieldLayout(EditText field, boolean status) {
        int idDrawable = 0;

        if (status) {
            idDrawable = R.drawable.edit_text_border;
        } else {
            idDrawable = R.drawable.edit_text_border_error;
        }

        if (idDrawable != 0) {
            // setBackground exists only from API 16 (Jelly Bean); older devices use the deprecated
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                field.setBackground(ContextCompat.getDrawable(mContext,idDrawable));
            } else {
                field.setBackgroundDrawable(mContext.getResources().getDrawable(idDrawable));
            }
        }
    }

    private void setCheckStatusToImage(ImageView checkFieldImg, boolean status) {
        // The icon is made visible on every check because a reset leaves it INVISIBLE.
        checkFieldImg.setVisibility(View.VISIBLE);
        if (status) {
            checkFieldImg.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.icon_form_check));
        } else {
            checkFieldImg.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.icon_form_alert));
        }
    }

    private void setErrorMessageField(TextInputLayout field, String message, boolean isEnabled){
        if(isEnabled){
            field.setError(message);
        }else{
            // When disabling, message is ignored and the error display is simply turned off.
            field.setErrorEnabled(isEnabled);
        }
    }

    /**
     * Method to reset all signed field form status.
     */
    public void resetFieldStatus() {
        // Each field gets the normal border, its icon hidden and, for TextInputLayout fields,
        // error display off; the typed text is not touched.
        if(this.mEditTextFields != null){
            for(EditTextField currentEDTField : this.mEditTextFields){
                resetSingleEditTextField(currentEDTField);
            }
        }
        if(this.mTextInputLayoutFields != null){
            for(TextInputLayoutField currentTILField : this.mTextInputLayoutFields){
                resetSingleTextInputLayoutField(currentTILField);
            }
        }
    }

    private void resetSingleEditTextField(EditTextField currentField){
        setStatusFieldLayout(currentField.getEditText(), true);

        if (currentField.getStatusImg() != null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when
            // it reappears.
            currentField.getStatusImg().setVisibility(View.INVISIBLE);
        }
    }

    private void resetSingleTextInputLayoutField(TextInputLayoutField currentField){
        setStatusFieldLayout(currentField.getTextInputLayout().getEditText(), true);

        if (currentField.getStatusImg() != null) {
            currentField.getStatusImg().setVisibility(View.INVISIBLE);
        }

        setErrorMessageField(currentField.getTextInputLayout(),"",false);
    }

    /**
     * Method to validate signed field forms
     * @return number of errors on validation
     */
    public int validateForm(){
        // Resetting first matters because the checks skip an optional blank field, which would
        // otherwise keep the look left by an earlier run or edit.
        this.resetFieldStatus();

        // Each field adds 0 or 1, so the result counts failing fields. For example, three fields
        // with one failing give 1.
        int error = 0;

        if(this.mEditTextFields != null){
            for(EditTextField currentField : this.mEditTextFields){
                if (currentField.getRegex() == null || currentField.getRegex().isEmpty()) {
                    // no regex check
                    error += checkFieldError(currentField.getEditText().getText(), currentField.getEditText(), currentField.getStatusImg(), currentField.isMandatory());
                } else {
                    // regex check
                    error += checkFieldErrorWithMatcher(currentField.getEditText().getText(), currentField.getRegex(), currentField.getEditText(), currentField.getStatusImg(), currentField.isMandatory());
                }
            }
        }
        if(this.mTextInputLayoutFields != null){
            for(TextInputLayoutField currentField : this.mTextInputLayoutFields){
                int result;
                if (currentField.getRegex() == null || currentField.getRegex().isEmpty()) {
                    // no regex check
                    result = checkFieldError(currentField.getTextInputLayout().getEditText().getText(), currentField.getTextInputLayout().getEditText(), currentField.getStatusImg(),currentField.isMandatory());
                } else {
                    // regex check
                    result = checkFieldErrorWithMatcher(currentField.getTextInputLayout().getEditText().getText(), currentField.getRegex(), currentField.getTextInputLayout().getEditText(), currentField.getStatusImg(), currentField.isMandatory());
                }

                if(result > 0 && currentField.getErrorMessage() != null){
                    setErrorMessageField(currentField.getTextInputLayout(),currentField.getErrorMessage(),true);
                }else{
                    setErrorMessageField(currentField.getTextInputLayout(),currentField.getErrorMessage(),false);
                }

                error += result;
            }
        }

        return error;
    }
}
