// Stand-in for the Focus browser base's InfoActivity: a page in a web view under its title.
package org.mozilla.focus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InfoActivity extends AppCompatActivity {
    static final String EXTRA_URL = "extra_url";
    static final String EXTRA_TITLE = "extra_title";

    /** Opens the subclass of this activity that the app's manifest declares (this class if none). */
    public static Intent getIntentFor(Context context, String url, String title) {
        // The browser base's getIntentFor always targets InfoActivity itself; this stub instead
        // picks the first activity the manifest declares that is InfoActivity or a subclass.
        Intent intent = new Intent(context, InfoActivity.class);
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities == null ? new ActivityInfo[0] : activities) {
                if (InfoActivity.class.isAssignableFrom(Class.forName(info.name, false, InfoActivity.class.getClassLoader()))) {
                    intent.setClassName(context, info.name);
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException ignored) {
        }
        return intent.putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(title);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        layout.addView(titleView);
        WebView webView = new WebView(this);
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
