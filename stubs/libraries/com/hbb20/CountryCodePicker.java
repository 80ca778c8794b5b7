// Stand-in for the CountryCodePicker library's view: shows the chosen country's phone code, e.g. "+90".
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountryCodePicker extends TextView {

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountryForPhoneCode(int phoneCode) {
        setText("+" + phoneCode);
    }

    /** The shown code with its plus sign; empty until a code is set. */
    public String getSelectedCountryCodeWithPlus() {
        return getText().toString();
    }
}
