/*
 * A settings-screen preference with no behaviour of its own. The two-argument constructor, used
 * when inflating from XML, passes a default style of zero.
 */
package com.zenlaro.browser.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class AccountPreference extends Preference {

    public AccountPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AccountPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
