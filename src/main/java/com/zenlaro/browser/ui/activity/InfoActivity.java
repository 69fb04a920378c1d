/*
 * Builds intents for the inherited info screen, each pairing a web address with a page title read
 * from locale-aware resources. All four static methods go through the inherited getIntentFor, and
 * only the tracker help address is computed, by SupportUtils for the topic "trackers".
 */
package com.zenlaro.browser.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.zenlaro.browser.R;

import org.mozilla.focus.locale.Locales;
import org.mozilla.focus.utils.SupportUtils;

public class InfoActivity extends org.mozilla.focus.activity.InfoActivity {


    public static Intent getHelpIntent(final Context context) {
        // Titles are read through Locales.getLocalizedResources instead of the context's own
        // resources, and every method here does the same.
        Resources resources = Locales.getLocalizedResources(context);
        return getIntentFor(
                context,
                "http://vendor.example/mobile-application/",
                resources.getString(R.string.menu_help)
        );
    }

    public static Intent getTrackerHelpIntent(final Context context) {
        // Tracker help reuses the general help title, so only the address differs from
        // getHelpIntent.
        Resources resources = Locales.getLocalizedResources(context);
        return getIntentFor(
                context,
                SupportUtils.getSumoURLForTopic(context, "trackers"),
                resources.getString(R.string.menu_help)
        );
    }

    public static Intent getPrivacyNoticeIntent(final Context context) {
        Resources resources = Locales.getLocalizedResources(context);
        return getIntentFor(
                context,
                "https://vendor.example/privacy-policy/",
                resources.getString(R.string.preference_privacy_notice)
        );
    }

    public static Intent getTermOfServiceIntent(final Context context) {
        Resources resources = Locales.getLocalizedResources(context);
        return getIntentFor(
                context,
                "https://vendor.example/terms-of-service/",
                resources.getString(R.string.preference_term_of_service)
        );
    }
}
