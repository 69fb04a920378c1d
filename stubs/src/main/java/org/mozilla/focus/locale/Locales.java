// Stand-in for the Focus browser base's Locales: the app has no locale switch, so the context's own resources.
package org.mozilla.focus.locale;

import android.content.Context;
import android.content.res.Resources;

public class Locales {
    public static Resources getLocalizedResources(Context context) {
        return context.getResources();
    }
}
