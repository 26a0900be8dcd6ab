// Stand-in for the outside OTP field library com.mukesh:OtpView (not served by any registry):
// a plain text field that can be inflated from XML and whose getText() is read.
package com.mukesh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {

    public OtpView(Context context) {
        super(context);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
