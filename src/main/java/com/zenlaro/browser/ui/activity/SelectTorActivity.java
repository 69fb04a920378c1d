/*
 * Shows SelectTorFragment in this activity's container as the single back-stack entry. It is added
 * only on first creation, since the fragment manager restores it afterwards.
 */
package com.zenlaro.browser.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

import com.zenlaro.browser.R;
import com.zenlaro.browser.ui.fragment.LocationFragment;
import com.zenlaro.browser.ui.fragment.SelectTorFragment;

public class SelectTorActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tor);
        ButterKnife.bind(this);
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    private void showFragment() {
        Fragment nextFrag = SelectTorFragment.newInstance(new Bundle());
        // The fragment is tagged with LocationFragment.FRAGMENT_TAG, so a lookup by that tag finds
        // this SelectTorFragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, nextFrag, LocationFragment.FRAGMENT_TAG)
                .addToBackStack(null)
                .commit();
    }
}
