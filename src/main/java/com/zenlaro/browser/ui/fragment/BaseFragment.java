/*
 * Base for the app's fragments. It gives access to the BurnerSettings singleton and keeps each
 * fragment registered with the default EventBus from onStart to onStop, so subscribers receive
 * events only while started.
 */
package com.zenlaro.browser.ui.fragment;

import android.support.v4.app.Fragment;

import com.zenlaro.browser.utils.BurnerSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Receives EventBus events while started.
 */
public class BaseFragment extends Fragment {

    protected BurnerSettings getSettings() {
        return BurnerSettings.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus rejects a second registration of the same object, so the check guards against a
        // repeated onStart.
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException e) {
                // A fragment with no @Subscribe method has nothing to receive.
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Skips fragments that never got registered, such as those caught above.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
