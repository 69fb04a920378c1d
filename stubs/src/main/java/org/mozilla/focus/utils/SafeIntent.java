// Stand-in for the Focus browser base's SafeIntent: reads an intent without letting a bad extra or data crash the caller.
package org.mozilla.focus.utils;

import android.content.Intent;

public class SafeIntent {
    private final Intent intent;

    public SafeIntent(Intent intent) {
        this.intent = intent;
    }

    public String getAction() {
        return intent == null ? null : intent.getAction();
    }

    public String getDataString() {
        try {
            return intent == null ? null : intent.getDataString();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
