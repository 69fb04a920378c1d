/*
 * Runs the forgot-password screen. The user types an email and taps reset, which disables that
 * button, shows the progress bar and asks AccountController to reset the password for the typed
 * text. A ResetPasswordEvent delivered to the @Subscribe handler returns the screen to idle by
 * clearing the field, hiding the progress bar and re-enabling the button. ButterKnife injects the
 * view fields in onCreateView, so the handlers depend on it having run first.
 */
package com.zenlaro.browser.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlaro.browser.R;
import com.zenlaro.browser.event.ResetPasswordEvent;
import com.zenlaro.browser.service.controler.AccountController;
import com.zenlaro.browser.ui.activity.ILoginActivity;

import org.greenrobot.eventbus.Subscribe;

public class ForgotPasswordFragment extends BaseLoginFragment {

    public static final String FRAGMENT_TAG = ForgotPasswordFragment.class.getSimpleName();

    @BindView(R.id.editTextEmail)
    EditText editTextEmail;
    @BindView(R.id.bar_title)
    TextView mTitleBar;
    @BindView(R.id.buttonResetPassword)
    Button buttonReset;
    @BindView(R.id.progress)
    ProgressBar progress;


    public static ForgotPasswordFragment newInstance(Bundle args, ILoginActivity activity) {
        if (null == args) {
            args = new Bundle();
        }
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragment.setArguments(args);
        // The host is assigned to the instance field rather than placed in the arguments bundle,
        // so it lives only on this object.
        fragment.activity = activity;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_forgot_password, container, false);
        ButterKnife.bind(this, view);
        mTitleBar.setText(R.string.forgot_password1);
        return view;
    }

    @OnClick(R.id.back)
    protected void onBackClicked() {
        getActivity().onBackPressed();
    }

    @Subscribe
    public void onEvent(ResetPasswordEvent event) {
        // Runs for any ResetPasswordEvent without reading it, so the form resets the same way
        // whatever the outcome.
        editTextEmail.setText("");
        progress.setVisibility(View.GONE);
        buttonReset.setEnabled(true);
    }

    @OnClick(R.id.buttonResetPassword)
    protected void onStartLoginAction(View view) {
        // The clicked view is the reset button. It stays disabled until onEvent turns it back on,
        // which blocks repeat requests while one is pending.
        view.setEnabled(false);

        progress.setVisibility(View.VISIBLE);
        AccountController.getInstance().passwordReset(getContext(), editTextEmail.getText().toString());
    }

}
