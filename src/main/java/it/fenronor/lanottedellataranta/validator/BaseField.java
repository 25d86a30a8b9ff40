/*
 * Holds the validation settings shared by both field kinds: a regex, a mandatory flag, an error
 * message and an optional status icon.
 */
package it.fenronor.lanottedellataranta.validator;

import android.widget.ImageView;

public class BaseField {
    protected String mRegex;
    protected Boolean mMandatory;
    protected String mErrorMessage;
    protected ImageView mStatusImg;

    public ImageView getStatusImg() {
        return mStatusImg;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getRegex() {
        return mRegex;
    }

    public boolean isMandatory() {
        return mMandatory;
    }
}
