package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

import com.zennora.reader.tianman.R;

/**
 * The "I agree to the user agreement and privacy policy" box under a pay button. Unchecked at
 * first; a tap toggles it before the owner's click listener runs.
 */
public class PrivacyCheckBox extends CheckBox {

    public PrivacyCheckBox(Context context) {
        this(context, null);
    }

    public PrivacyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(getResources().getString(R.string.agree) + getResources().getString(R.string.privacy_agreement_link_text));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(0xFF999999);
        setChecked(false);
    }
}
