/*
 * Pairs a TextInputLayout with its validation settings. Validator checks the EditText inside the
 * layout and shows the error message on the layout itself. The nested builder is itself a
 * TextInputLayoutField, so the chained object is used directly.
 */
package it.fenronor.lanottedellataranta.validator;

import android.support.design.widget.TextInputLayout;
import android.widget.ImageView;

public class TextInputLayoutField extends BaseField {
    protected TextInputLayout mTextInputLayout;
    /**
     * getRegex here returns this field, which the builder constructor sets, rather than the one in
     * BaseField.
     */
    protected String mRegex;

    public TextInputLayout getTextInputLayout() {
        return mTextInputLayout;
    }

    public String getRegex() {
        return mRegex;
    }

    public static class TextInputLayoutFieldBuilder extends TextInputLayoutField {
        public TextInputLayoutFieldBuilder(TextInputLayout field, String regex) {
            mTextInputLayout = field;
            mRegex = regex;
        }

        public TextInputLayoutFieldBuilder withMandatory(boolean mandatory){
            this.mMandatory = mandatory;
            return this;
        }

        public TextInputLayoutFieldBuilder withStatusImg(ImageView statusImg){
            this.mStatusImg = statusImg;
            return this;
        }

        public TextInputLayoutFieldBuilder withErrorMessage(String errorMessage){
            this.mErrorMessage = errorMessage;
            return this;
        }
    }
}
