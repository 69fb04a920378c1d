// Stand-in for the Focus browser base's ViewUtils: a snackbar shown after a delay.
package org.mozilla.focus.utils;

import android.support.design.widget.Snackbar;
import android.view.View;

public class ViewUtils {
    public static void showBrandedSnackbar(final View view, final int resId, int delayMillis) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(view, resId, Snackbar.LENGTH_LONG).show();
            }
        }, delayMillis);
    }
}
