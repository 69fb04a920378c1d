/*
 * Profile screen that shows the stored account's name, email and remaining subscription time, and
 * asks for confirmation before logging out. Confirming posts a sticky LogoutEvent. This activity's
 * own handler for that event only closes the screen and leaves the event posted, so the next
 * activity that registers on the bus receives it. Tapping the bar acts like Back.
 */
package com.zenlaro.browser.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlaro.browser.R;
import com.zenlaro.browser.event.LogoutEvent;
import com.zenlaro.browser.model.entiy.AccountInfo;
import com.zenlaro.browser.ui.dialog.ConfirmDialog;
import com.zenlaro.browser.utils.BurnerSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AccountActivity extends BaseActivity {

    @BindView(R.id.account_name)
    TextView mAccountName;

    @BindView(R.id.account_email)
    TextView mAccountEmail;

    @BindView(R.id.account_time)
    TextView mAccountTime;

    @BindView(R.id.account_logout)
    TextView mAccountLogout;

    @BindView(R.id.bar_title)
    TextView mBarTitle;

    @BindView(R.id.bar)
    View mBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account);
        // Binding must happen before init, because init writes into the bound views.
        ButterKnife.bind(this);
        init();
    }

    @OnClick(R.id.bar)
    protected void onBarClicked() {
        onBackPressed();
    }

    private void init() {
        AccountInfo account = BurnerSettings.getInstance().getAccountInfo(getApplicationContext());
        mBarTitle.setText(R.string.profile);

        // With no stored account, the name, email and time views keep their layout defaults.
        if (account != null) {
            mAccountName.setText(account.getName());
            mAccountEmail.setText(account.getEmail());

            // A remaining time of zero or less gives an empty line rather than an "active for"
            // message.
            String activeFor = account.getSubscription().getSecondsRemaining() > 0 ?
                    getResources().getString(R.string.your_account_is_active_for,
                            secToTime(account.getSubscription().getSecondsRemaining())) : "";
            mAccountTime.setText(activeFor);
        }

        mAccountLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountActivity.this.startLogout();
            }
        });
    }

    @SuppressLint("DefaultLocale")
    String secToTime(int sec) {
        int seconds = sec % 60;
        int minutes = sec / 60;
        String res;

        if (minutes >= 60) {
            int hours = minutes / 60;
            minutes %= 60;

            if (hours >= 24) {
                int days = hours / 24;
                res = String.format("%d days %02d:%02d:%02d.", days, (hours % 24), minutes, seconds);
            } else {
                res = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }
        } else {
            res = String.format("00:%02d:%02d", minutes, seconds);
        }

        return res;
    }


    private void startLogout() {
        // The logout goes through a yes/cancel dialog, and only Yes does anything.
        ConfirmDialog.newInstance(getString(R.string.are_you_sure),
                getString(R.string.logout_are_you_sure),
                getString(R.string.yes),
                getString(R.string.cancel),
                new ConfirmDialog.YesNoListener() {

                    @Override
                    public void onYes() {
                        // The event is posted sticky so that activities that register later still
                        // receive it and can finish or log out.
                        EventBus.getDefault().postSticky(new LogoutEvent());
                    }

                    @Override
                    public void onNo() {

                    }
                }).show(getSupportFragmentManager(), "logout_caution");
    }

    /**
     * Overrides BaseActivity's handler, so this screen only finishes. It does not remove the
     * sticky event, which leaves the logout itself to the activity that registers next.
     */
    public @Override
    @Subscribe(sticky = true)
    void onLogOut(LogoutEvent event) {
        finish();
    }
}
