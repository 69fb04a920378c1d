/*
 * Runs the login flow: the "type" intent extra picks sign-in, password recovery or device sign-up,
 * and fragments are created with this activity so they can call back through ILoginActivity. After
 * recreation, restored fragments get the activity again through setActivity. The activity finishes
 * when a sticky LoginEvent with a non-empty token arrives, and it stores that token first.
 */
package com.zenlaro.browser.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.zenlaro.browser.R;
import com.zenlaro.browser.event.LoginEvent;
import com.zenlaro.browser.service.controler.AccountController;
import com.zenlaro.browser.service.controler.common.AbstractRequestListener;
import com.zenlaro.browser.service.response.LoginResponse;
import com.zenlaro.browser.ui.fragment.BaseLoginFragment;
import com.zenlaro.browser.ui.fragment.ForgotPasswordFragment;
import com.zenlaro.browser.ui.fragment.SignInFragment;
import com.zenlaro.browser.utils.BurnUtils;
import com.zenlaro.browser.utils.BurnerSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity implements ILoginActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        if (savedInstanceState == null) {
            initByIntent();
        } else {
            setFragments();
        }
    }

    /**
     * newInstance is not called for fragments the system restores, so each restored login fragment
     * found by its tag gets this activity again through setActivity.
     */
    private void setFragments() {
        if (getSupportFragmentManager().findFragmentByTag(SignInFragment.FRAGMENT_TAG) != null) {
            ((BaseLoginFragment) getSupportFragmentManager().findFragmentByTag(SignInFragment.FRAGMENT_TAG)).setActivity(this);
        }
        if (getSupportFragmentManager().findFragmentByTag(ForgotPasswordFragment.FRAGMENT_TAG) != null) {
            ((BaseLoginFragment) getSupportFragmentManager().findFragmentByTag(ForgotPasswordFragment.FRAGMENT_TAG)).setActivity(this);
        }
    }

    private void initByIntent() {
        // A missing extras bundle or missing key gives 0, the sign-in screen; 1 opens password
        // recovery, 2 starts device sign-up, and any other value throws. For example,
        // MainActivity.startSignUp sends 2, which leads to loginWithDevice.
        int state = 0;
        if (getIntent().getExtras() != null) {
            state = getIntent().getExtras().getInt("type", 0);
        }
        switch (state) {
            case 0:
                loadLogin();
                break;
            case 1:
                loadForgotPassword();
                break;
            case 2:
                loadSignUp();
                break;
            default:
                throw new RuntimeException("Undefined state of LoginActivity");

        }
    }

    /**
     * Sign-up shows no fragment; it only requests a login tied to this device's unique id.
     */
    private void loadSignUp() {
        loginWithDevice();
    }

    /**
     * The success callback is empty, so this activity closes only from onMessageEvent, when a
     * LoginEvent with a non-empty token is delivered.
     */
    private void loginWithDevice() {
        AccountController.getInstance()
                .loginWithDeviceId(getApplicationContext(),
                        BurnUtils.getUniqueId(getApplicationContext()),
                        new AbstractRequestListener<LoginResponse>() {
                            @Override
                            public void onRequestSuccess(LoginResponse loginResponse) {

                            }
                        });
    }

    private void loadForgotPassword() {
        ForgotPasswordFragment nextFrag = ForgotPasswordFragment.newInstance(new Bundle(), this);
        // This back-stack entry is named with the fragment tag, unlike loadLogin's unnamed entry,
        // so it can be found by that name on the back stack.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in, R.animator.slide_out)
                .replace(R.id.container, nextFrag, ForgotPasswordFragment.FRAGMENT_TAG)
                .addToBackStack(ForgotPasswordFragment.FRAGMENT_TAG)
                .commit();
    }

    private void loadLogin() {
        SignInFragment nextFrag = SignInFragment.newInstance(new Bundle(), this);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in, R.animator.slide_out)
                .replace(R.id.container, nextFrag, SignInFragment.FRAGMENT_TAG)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void applyLocale() {
    }

    /**
     * Each interface callback only reroutes to the matching load method, so a fragment switches
     * screens through this activity.
     */
    @Override
    public void startSignUp() {
        loadSignUp();
    }

    @Override
    public void startLogin() {
        loadLogin();
    }

    @Override
    public void startForgotPassword() {
        loadForgotPassword();
    }

    /**
     * Sticky, so a login posted before this subscriber registers is still delivered. It is removed
     * first so it is handled once. The token is stored even if null or empty, but only a non-empty
     * token asks for the account and closes with RESULT_OK.
     */
    @Subscribe(sticky = true)
    public void onMessageEvent(LoginEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        BurnerSettings.getInstance().setCurrentToken(this, event.getToken());
        checkAccount();
        if (event.getToken() != null && !event.getToken().isEmpty()) {
            setResult(RESULT_OK);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only while an input method is active, just before the
            // activity closes.
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            finish();
        }
    }

}
