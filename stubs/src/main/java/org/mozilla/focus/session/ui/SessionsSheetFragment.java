// Stand-in for the Focus browser base's tab sheet: this app never shows it, so it never consumes back.
package org.mozilla.focus.session.ui;

import android.support.v4.app.Fragment;

public class SessionsSheetFragment extends Fragment {
    public boolean onBackPressed() {
        return false;
    }
}
