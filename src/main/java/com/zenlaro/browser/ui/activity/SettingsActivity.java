package com.zenlaro.browser.ui.activity;

import android.os.Bundle;

/**
 * The settings screen.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
