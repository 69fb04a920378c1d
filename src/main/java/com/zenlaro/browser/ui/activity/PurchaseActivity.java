/*
 * Hosts the purchase layout and closes with RESULT_OK once a sticky LoginEvent brings a non-empty
 * token; Back stores an empty token before closing.
 */
package com.zenlaro.browser.ui.activity;

import android.os.Bundle;

import com.zenlaro.browser.R;
import com.zenlaro.browser.event.LoginEvent;
import com.zenlaro.browser.utils.BurnerSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PurchaseActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Subscribe(sticky = true)
    public void onMessageEvent(LoginEvent event) {
        // The event is removed first so it is handled once. The token is stored even when null or
        // empty, but only a non-empty one closes the screen.
        EventBus.getDefault().removeStickyEvent(event);
        BurnerSettings.getInstance().setCurrentToken(this, event.getToken());
        if (event.getToken() != null && !event.getToken().isEmpty()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        BurnerSettings.getInstance().setCurrentToken(this, "");
        super.onBackPressed();
    }

}
