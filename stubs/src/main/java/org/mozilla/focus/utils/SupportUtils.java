// Stand-in for the Focus browser base's SupportUtils: a support page address for a topic (placeholder host).
package org.mozilla.focus.utils;

import android.content.Context;
import android.net.Uri;

public class SupportUtils {
    static final String SUPPORT_BASE = "https://support.example/kb/";

    public static String getSumoURLForTopic(Context context, String topic) {
        return SUPPORT_BASE + Uri.encode(topic);
    }
}
