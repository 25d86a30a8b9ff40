/*
 * Pairs an EditText with its validation settings. The nested builder is itself an EditTextField,
 * so the object returned by the chained with calls goes straight into Validator's list.
 */
package it.fenronor.lanottedellataranta.validator;

import android.widget.EditText;
import android.widget.ImageView;

public class EditTextField extends BaseField{
    protected EditText mEditText;
    /**
     * getRegex here returns this field, not BaseField's, and the builder constructor sets this
     * one.
     */
    protected String mRegex;

    public EditText getEditText() {
        return mEditText;
    }

    public String getRegex() {
        return mRegex;
    }

    public static class EditTextFieldBuilder extends EditTextField {
        public EditTextFieldBuilder(EditText field, String regex) {
            mEditText = field;
            mRegex = regex;
        }

        public EditTextFieldBuilder withMandatory(Boolean mandatory){
            this.mMandatory = mandatory;
            return this;
        }

        public EditTextFieldBuilder withStatusImg(ImageView statusImg){
            this.mStatusImg = statusImg;
            return this;
        }

        public EditTextFieldBuilder withErrorMessage(String errorMessage){
            this.mErrorMessage = errorMessage;
            return this;
        }
    }
}
