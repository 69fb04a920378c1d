/*
 * Email and password login screen. newInstance stores the ILoginActivity that is used to navigate
 * to the sign-up and forgot-password screens. Tapping login checks that both fields are non-empty,
 * disables the button, shows progress and calls AccountController.callLogin. A LoginFailEvent
 * shows a toast, hides the progress and enables the button again.
 */
package com.zenlaro.browser.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlaro.browser.R;
import com.zenlaro.browser.event.LoginFailEvent;
import com.zenlaro.browser.service.controler.AccountController;
import com.zenlaro.browser.ui.activity.ILoginActivity;
import com.zenlaro.browser.utils.BurnUtils;

import org.greenrobot.eventbus.Subscribe;

public class SignInFragment extends BaseLoginFragment{
    private static final String TAG = SignInFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = SignInFragment.class.getSimpleName();

    @BindView(R.id.buttonLogin)
    protected Button buttonLogin;
    @BindView(R.id.progress)
    protected ProgressBar progress;
    @BindView(R.id.textViewSignUp)
    protected TextView textViewSignUp;
    @BindView(R.id.textViewForgotPassword)
    protected TextView textViewForgotPassword;
    @BindView(R.id.editTextEmail)
    EditText editTextEmail;
    @BindView(R.id.editTextPassword)
    EditText editTextPassword;
    @BindView(R.id.bar_title)
    TextView mBarTitle;


    /**
     * Static constructor for fragment
     *
     * @param bundle the params of fragment
     * @param activity the login activity handling navigation
     */
    public static SignInFragment newInstance(Bundle bundle, ILoginActivity activity) {
        Bundle args = bundle == null ? new Bundle() : bundle;
        final SignInFragment instance = new SignInFragment();
        instance.setArguments(args);
        // The activity is set as a field, not put in the arguments Bundle, so it is not part of
        // the arguments that are saved and restored.
        instance.activity = activity;
        return instance;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_signin,
                container, false);
        ButterKnife.bind(this, rootView);

        // Underlines the two text links so they read as tappable.
        BurnUtils.underLineTextView(textViewSignUp);
        BurnUtils.underLineTextView(textViewForgotPassword);
        mBarTitle.setText(R.string.loginResponse);

        return rootView;
    }

    @OnClick(R.id.back)
    protected void onBackClicked(){
        getActivity().onBackPressed();
    }

    @OnClick(R.id.textViewForgotPassword)
    protected void onStartForgetPassword(){
        activity.startForgotPassword();
    }

    @OnClick(R.id.textViewSignUp)
    protected void onStartSignUp(){
        activity.startSignUp();
    }

    @OnClick(R.id.buttonLogin)
    protected void onStartLoginAction(View view){
        // The clicked view is the login button. Disabling it blocks a second submission until
        // LoginFailEvent enables it again. Empty input shows the toast and starts no request.
        if(checkData()) {
            view.setEnabled(false);
            progress.setVisibility(View.VISIBLE);
            AccountController.getInstance().callLogin(getContext(), editTextEmail.getText().toString(), editTextPassword.getText().toString());
        } else {
            Toast.makeText(getActivity(),"The user is not authorized",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Verifies that all the fields are filled.
     * @return boolean
     */
    private boolean checkData(){
        // True only when BurnUtils treats neither the email text nor the password text as empty.
        return !BurnUtils.isEmpty(editTextEmail.getText().toString()) && !BurnUtils.isEmpty(editTextPassword.getText().toString());
    }

    @Subscribe
    public void onEvent(LoginFailEvent event) {
        // The toast is shown only while the fragment still has a view. The progress bar and button
        // are reset after this check either way.
        if(getView() != null) {
            Toast.makeText(getActivity(), "The user is not authorized", Toast.LENGTH_SHORT).show();
        }
        progress.setVisibility(View.GONE);
        buttonLogin.setEnabled(true);
    }

}
