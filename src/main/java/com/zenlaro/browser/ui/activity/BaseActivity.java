/*
 * Common base for the app's activities, reacting to app-wide EventBus events such as token
 * changes, tunnel start and failure, lost connectivity, account info, logout, restart requests,
 * Tor node changes and location choice. Each activity is on the bus only between onStart and
 * onStop, so only started activities handle events. The sticky handlers here remove their event,
 * so it is handled once and not replayed to the next activity that registers. Several handlers end
 * with initBySettings, an empty hook that subclasses override to redraw from stored settings. The
 * class also listens for connectivity changes while the activity exists and applies the
 * secure-window setting.
 */
package com.zenlaro.browser.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenlaro.browser.R;
import com.zenlaro.browser.event.AccountInfoEvent;
import com.zenlaro.browser.event.ChooseLocation;
import com.zenlaro.browser.event.LogoutEvent;
import com.zenlaro.browser.event.NeedRefreshTokenEvent;
import com.zenlaro.browser.event.NeedToReStartEvent;
import com.zenlaro.browser.event.NewTORWasNotStarted;
import com.zenlaro.browser.event.NewTORWasStarted;
import com.zenlaro.browser.event.NoInternetConnectionEvent;
import com.zenlaro.browser.event.ShowMessageEvent;
import com.zenlaro.browser.event.SshTunnelNotStartedEvent;
import com.zenlaro.browser.event.SshTunnelStartedEvent;
import com.zenlaro.browser.event.StartNewTOREvent;
import com.zenlaro.browser.event.TokenWasReceivedEvent;
import com.zenlaro.browser.event.WrongTokenEvent;
import com.zenlaro.browser.model.entiy.AccountInfo;
import com.zenlaro.browser.service.controler.AccountController;
import com.zenlaro.browser.service.controler.CommonController;
import com.zenlaro.browser.service.controler.ServerController;
import com.zenlaro.browser.service.response.Credentials;
import com.zenlaro.browser.ui.dialog.ConfirmDialog;
import com.zenlaro.browser.utils.BurnerSettings;
import com.zenlaro.browser.utils.NetworkBroadcast;
import com.zenlaro.browser.utils.SshTunnelHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.mozilla.focus.locale.LocaleAwareAppCompatActivity;
import org.mozilla.focus.session.SessionManager;

public abstract class BaseActivity extends LocaleAwareAppCompatActivity implements IStartActivity {
    private AccountInfo accountInfo = null;
    private NetworkBroadcast mReceiver = new NetworkBroadcast();
    private ConfirmDialog okDialog;

    /**
     * Empty, so nothing is reapplied here when the locale changes.
     */
    @Override
    public void applyLocale() {
    }

    protected BurnerSettings getSettings() {
        return BurnerSettings.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver = new NetworkBroadcast();
        // Registered here and unregistered in onDestroy, so the connectivity receiver lives
        // exactly as long as the activity.
        registerReceiver(mReceiver, filter);

        // FLAG_SECURE keeps the window out of screenshots and screen recording; onResume checks
        // the setting again.
        if (BurnerSettings.getInstance().shouldUseSecureMode(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Requests account information only when a token is stored; without one it does nothing.
     */
    protected void checkAccount() {
        if (BurnerSettings.getInstance().hasCurrentToken(getApplicationContext())) {
            AccountController.getInstance().getAccountInformation(getApplicationContext());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus rejects registering the same subscriber twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a change in settings takes effect when the user comes back
        // to the screen, in either direction.
        if (BurnerSettings.getInstance().shouldUseSecureMode(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * A rejected token is dropped from settings before the screen redraws, so the UI reflects a
     * logged-out state.
     */
    @Subscribe(sticky = true)
    public void onMessageEvent(WrongTokenEvent event) {
        BurnerSettings.getInstance().setCurrentToken(BaseActivity.this, null);
        EventBus.getDefault().removeStickyEvent(event);
        initBySettings();
    }

    @Subscribe(sticky = true)
    public void onMessageEvent(NeedRefreshTokenEvent event) {
        // The event's call and listener are handed to refreshToken together, so whatever
        // refreshToken does next can be tied back to that same request.
        CommonController.getInstance().refreshToken(BaseActivity.this, event.getCall(), event.getListener());
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Runs on the main thread because initBySettings may touch views. The proxy is cleared before
     * it is set up again, so no earlier proxy setting remains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSshTunnelStarted(SshTunnelStartedEvent event) {
        initProxy();
        initBySettings();
    }

    private void initProxy() {
        SshTunnelHelper.getInstance().clearProxy(this);
        SshTunnelHelper.getInstance().initLocalProxy(this);
    }

    @Subscribe(sticky = true)
    public void onMessageEvent(NoInternetConnectionEvent event) {
        // Removed before the dialog is shown, so an activity that starts later does not show the
        // same warning again.
        EventBus.getDefault().removeStickyEvent(NoInternetConnectionEvent.class);
        showOkMessage("Please, check internet connection", new ConfirmDialog.YesNoListener() {

            @Override
            public void onYes() {
                Credentials settings = BurnerSettings.getInstance().getServerSettings(getApplicationContext());
                boolean isUsingTor = BurnerSettings.getInstance().isTorEnabled(getApplicationContext());
                // With no stored server settings, OK only closes the dialog and no tunnel is
                // started.
                if (settings != null) {
                    SshTunnelHelper.getInstance().startTunnel(settings, isUsingTor);
                }
            }

            @Override
            public void onNo() {
            }
        });
    }

    public void showOkMessage(String message, ConfirmDialog.YesNoListener listener) {
        // A dialog that is still showing is reused, so repeated warnings do not stack. Because it
        // cannot be cancelled, the user must press OK.
        if (okDialog == null || !okDialog.isAdded()) {
            okDialog = ConfirmDialog.newInstance(getString(R.string.caution),
                    message, getString(R.string.ok), listener);
            okDialog.setCancelable(false);
            okDialog.show(getSupportFragmentManager(), "show_ok_dialog");
        }
    }

    @Subscribe(sticky = true)
    public void onMessageEvent(TokenWasReceivedEvent event) {
        // Stores the received token so that later requests and checkAccount see it.
        getSettings().setCurrentToken(this, event.getToken());
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true)
    public void onMessageEvent(ShowMessageEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // Unlike showOkMessage, each event opens a new dialog without checking for one that is
        // already showing.
        ConfirmDialog dialog = ConfirmDialog.newInstance(event.getTitle(), event.getMessage());
        dialog.show(getSupportFragmentManager(), "show_message");
    }
    @Override
    public void onBackPressed() {
        // With a single back-stack entry the activity closes instead of popping that entry.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(sticky = true)
    public void onNeedToRestart(NeedToReStartEvent event) {
        // A non-zero string resource id wins; otherwise the event's free-text comment is shown.
        String message = event.getId() != 0 ?
                getString(event.getId()) : event.getComment();

        // The tag check keeps a second restart request from opening a second dialog, but the event
        // is still removed below either way.
        if (getSupportFragmentManager().findFragmentByTag("need_to_restart_dialog") == null) {

            ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.error_title),
                    message, null, new ConfirmDialog.YesNoListener() {

                        @Override
                        public void onYes() {
                            // Restart order: clear the proxy, stop the tunnel, drop sessions, discard
                            // all pending sticky events, then rebuild from settings.
                            SshTunnelHelper.getInstance().clearProxy(BaseActivity.this);
                            SshTunnelHelper.getInstance().stopTunnel();
                            SessionManager.getInstance().removeAllSessions();
                            EventBus.getDefault().removeAllStickyEvents();
                            initBySettings();
                        }

                        @Override
                        public void onNo() {
                        }
                    });

            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "need_to_restart_dialog");
        }

        EventBus.getDefault().removeStickyEvent(event.getClass());
    }

    @Subscribe
    public void onSshTunelNotStarted(SshTunnelNotStartedEvent event) {
        // A tunnel failure is turned into a sticky restart request, so the restart dialog reaches
        // whichever activity registers next.
        EventBus.getDefault().postSticky(new NeedToReStartEvent());
    }

    @Override
    public void openPreferences() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // Request code 0 is the value that onActivityResult will receive back.
        startActivityForResult(intent, 0);
    }

    @Subscribe(sticky = true)
    public void onMessageEvent(AccountInfoEvent event) {
        // The account is saved before the redraw, so initBySettings already sees the new data.
        getSettings().saveAccountInfo(getApplicationContext(), event.getAccount());
        initBySettings();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void startLogin() {
    }

    @Override
    public void startSignUp() {
    }

    @Subscribe(sticky = true)
    public void onLogOut(LogoutEvent event) {
        EventBus.getDefault().removeStickyEvent(event.getClass());
        // Removing the event first keeps other activities from logging out again when they
        // register.
        logOut();
    }

    /**
     * The server identity is burned before settings are cleared, and the screen is then redrawn
     * from the cleared settings.
     */
    private void logOut() {
        burnIdentity();
        getSettings().clearAll(getApplicationContext());
        initBySettings();
    }

    public void burnIdentity() {
        // Burns the server with no listener, marks it burned, forgets its settings and closes all
        // browsing sessions.
        ServerController.getInstance().burnServer(getApplicationContext(), null);
        BurnerSettings.getInstance().setServerBurned(getApplicationContext(), true);
        BurnerSettings.getInstance().saveServerSettings(getApplicationContext(), null);
        SessionManager.getInstance().removeAllSessions();
    }

    /**
     * Off the main thread, as SSH blocks: the server starts Tor with the node's exit; then the node
     * is saved, Tor enabled and the tunnel restarted through the server's Tor proxy. The sticky
     * event is removed at once, so the next activity to register does not run it again.
     */
    @Subscribe(sticky = true)
    public void onStartNewTor(final StartNewTOREvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // The application context is captured because the worker thread may outlive this activity.
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (SshTunnelHelper.getInstance().startTor(event.getTorNode().getCountryCode())) {
                    getSettings().saveTorSettings(context, event.getTorNode());
                    getSettings().setTorEnabled(context, true);
                    SshTunnelHelper.getInstance().startTunnel(getSettings().getServerSettings(context), true);
                    EventBus.getDefault().post(new NewTORWasStarted());
                } else {
                    EventBus.getDefault().post(new NewTORWasNotStarted());
                    // Toasts must be shown from a thread with a looper, so the message is posted
                    // to the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.tor_not_started, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChooseLocation ignored) {
        // Runs on the main thread and opens the location picker as a new activity.
        startActivity(new Intent(getApplicationContext(), LocationActivity.class));
    }

    /**
     * Empty hooks that subclasses override; the event handlers above call initBySettings to
     * redraw.
     */
    public void showWaitFragment() {
    }

    public void showUsualState() {
    }

    public void initBySettings() {
    }
}
