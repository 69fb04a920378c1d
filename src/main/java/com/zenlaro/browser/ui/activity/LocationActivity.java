/*
 * Shows LocationFragment in this activity's container as the single back-stack entry.
 */
package com.zenlaro.browser.ui.activity;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.zenlaro.browser.R;
import com.zenlaro.browser.ui.fragment.LocationFragment;

public class LocationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        ButterKnife.bind(this);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            loadLocations();
        }
    }

    private void loadLocations() {
        LocationFragment nextFrag = LocationFragment.newInstance(new Bundle());
        // This goes on the back stack as its only entry, so BaseActivity's Back closes the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, nextFrag, LocationFragment.FRAGMENT_TAG)
                .addToBackStack(null)
                .commit();
    }
}
