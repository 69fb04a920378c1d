/*
 * Main browser screen that picks which fragment fills its container from the tunnel state, the
 * saved location and the stored token. onCreate binds TaskService and observes sessions. The
 * service connection, onResume, each session change and each sticky event handled here all call
 * initBySettings. With a live tunnel and a saved location name, initBySettings starts tunnel
 * checks through the binder and shows URL input or the current session's browser. Otherwise it
 * stops the checks and shows the wait fragment when a token is stored, or the promo when none is.
 */
package com.zenlaro.browser.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zenlaro.browser.R;
import com.zenlaro.browser.event.BurnIdentityEvent;
import com.zenlaro.browser.event.LoginEvent;
import com.zenlaro.browser.event.NeedToCheckStatusEvent;
import com.zenlaro.browser.event.ReLaunchedServerEvent;
import com.zenlaro.browser.event.SubscriptionExpiredEvent;
import com.zenlaro.browser.service.TaskService;
import com.zenlaro.browser.ui.fragment.ZenlaRoFragment;
import com.zenlaro.browser.ui.fragment.PromoFragment;
import com.zenlaro.browser.ui.fragment.PurchaseFragment;
import com.zenlaro.browser.ui.fragment.UrlInputFragment;
import com.zenlaro.browser.ui.fragment.WaitServerFragment;
import com.zenlaro.browser.utils.BurnUtils;
import com.zenlaro.browser.utils.BurnerSettings;
import com.zenlaro.browser.utils.SshTunnelHelper;
import com.zenlaro.browser.web.BBWebViewProvider;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.mozilla.focus.architecture.NonNullObserver;
import org.mozilla.focus.session.Session;
import org.mozilla.focus.session.SessionManager;
import org.mozilla.focus.session.ui.SessionsSheetFragment;
import org.mozilla.focus.utils.SafeIntent;
import org.mozilla.focus.utils.ViewUtils;
import org.mozilla.focus.web.IWebView;

public class MainActivity extends BaseActivity implements IStartActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    private final SessionManager sessionManager = SessionManager.getInstance();
    /**
     * Binder of TaskService, set on connect and kept after a disconnect; mBound tells whether it
     * may be used.
     */
    private TaskService.BBinder mBinder;
    private boolean mBound;
    /**
     * This is the connection that bindService uses. On connect it stores the binder before calling
     * initBySettings, because the tunnel check in showUsualState can start only once the binder is
     * set.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBinder = (TaskService.BBinder) service;
            mBound = true;
            initBySettings();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };
    private ServiceConnection mConnectionWithStartToCheckChennel = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBinder = (TaskService.BBinder) service;
            mBound = true;
            initBySettings();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAccount();
        bindService();
        // Lays the content out behind the status bar, with insets held stable as the system bars
        // show or hide.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_main_burner);

        findViewById(R.id.main_activity_logo).setVisibility(View.VISIBLE);
        final SafeIntent intent = new SafeIntent(getIntent());
        sessionManager.handleIntent(this, intent, savedInstanceState);
        BBWebViewProvider.preload(this);

        findViewById(R.id.main_activity_logo).setVisibility(View.GONE);
        // Each change to the session list re-runs initBySettings, so the screen switches between
        // URL input and browser as sessions come and go.
        sessionManager.getSessions().observe(this, new NonNullObserver<List<Session>>() {
            @Override
            public void onValueChanged(List<Session> sessions) {
                initBySettings();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the screen choice on each resume, which also restarts the tunnel checks that
        // onPause stopped whenever the usual state applies.
        initBySettings();
    }

    @Override
    protected void onPause() {
        // Web view cleanup runs only when the activity is going away, not on every pause.
        if (isFinishing()) {
            BBWebViewProvider.performCleanup(this);
        }
        super.onPause();
        onStopCheckTunnel();
    }

    private void onStartCheckTunnel() {
        // Both checks are needed: mBinder is null before the first connect, and mBound turns false
        // on disconnect while mBinder keeps its old value.
        if (mBound && mBinder != null) {
            mBinder.startCheckTunnel();
        }
    }

    private void onStopCheckTunnel() {
        if (mBound && mBinder != null) {
            mBinder.stopCheckTunnel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent unsafeIntent) {
        final SafeIntent intent = new SafeIntent(unsafeIntent);

        sessionManager.handleNewIntent(this, intent);

        final String action = intent.getAction();
        // For example, an "erase" intent removes all sessions. The session observer then calls
        // initBySettings, and with a live tunnel and a saved location, showUsualState finds an
        // empty list and shows the URL input.
        if ("erase".equals(action)) {
            processEraseAction(intent);
        }
    }

    private void processEraseAction(SafeIntent intent) {
        SessionManager.getInstance().removeAllSessions();
    }

    public void showUrlInputScreen() {
        final boolean isShowingBrowser = (getSupportFragmentManager().findFragmentByTag(
                ZenlaRoFragment.FRAGMENT_TAG) != null);

        // The erase snackbar appears only when a browser screen is being replaced.
        if (isShowingBrowser) {
            ViewUtils.showBrandedSnackbar(findViewById(android.R.id.content),
                    R.string.feedback_erase,
                    getResources().getInteger(R.integer.erase_snackbar_delay));
        }

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // If we are showing a browser screen already then we want to animate the
        // addition of the URL input fragment above it. If not, we don't animate
        // it.
        final boolean animate = isShowingBrowser && getSupportFragmentManager().findFragmentByTag(
                ZenlaRoFragment.FRAGMENT_TAG).isResumed();

        if (animate) {
            transaction.setCustomAnimations(0, R.anim.erase_animation);
        }

        transaction.replace(R.id.container, UrlInputFragment.createWithoutSession(),
                "url_input").commitNow(); // We commit immediately to allow us to search for the (currently not
        // animating) fragment immediately again (e.g. in onBackPressed()).
    }

    /**
     * The fragment is replaced only when none exists or it holds a different session, so repeated
     * calls for the same session keep the existing page.
     */
    private void showBrowserScreenForCurrentSession() {
        final Session currentSession = sessionManager.getCurrentSession();
        FragmentManager manager = getSupportFragmentManager();
        final ZenlaRoFragment fragment = (ZenlaRoFragment) manager.findFragmentByTag(ZenlaRoFragment.FRAGMENT_TAG);

        if (fragment == null || !fragment.getSession().isSameAs(currentSession)) {
            manager.beginTransaction()
                    .replace(R.id.container, ZenlaRoFragment.createForSession(currentSession),
                            ZenlaRoFragment.FRAGMENT_TAG)
                    .commitNow(); // We commit this transaction immediately to allow us to search for this fragment
            // immediately (e.g. in onBackPressed()).
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // When a layout inflates a view named with IWebView's class name, BBWebViewProvider
        // creates it; all other names use the default.
        return name.equals(IWebView.class.getName()) ?
                BBWebViewProvider.create(this, attrs) : super.onCreateView(name, context, attrs);
    }

    @Override
    public void onBackPressed() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final SessionsSheetFragment tabSheet = (SessionsSheetFragment) fragmentManager.findFragmentByTag("tab_sheet");
        // Back goes in order to the visible tab sheet, the URL input, the browser fragment and the
        // purchase fragment. The first one that handles it stops the chain, and the default runs
        // only if none does. A visible purchase fragment always counts as handling it.
        if (tabSheet == null || !tabSheet.isVisible() || !tabSheet.onBackPressed()) {

            final UrlInputFragment urlInputFragment = (UrlInputFragment) fragmentManager.findFragmentByTag("url_input");
            if (urlInputFragment != null && urlInputFragment.isVisible() && urlInputFragment.onBackPressed()) {
                return;
            }

            final ZenlaRoFragment browserFragment = (ZenlaRoFragment) fragmentManager.findFragmentByTag(ZenlaRoFragment.FRAGMENT_TAG);
            if (browserFragment == null || !browserFragment.isVisible() || !browserFragment.onBackPressed()) {
                final PurchaseFragment subscribeFragment = (PurchaseFragment) fragmentManager.findFragmentByTag(PurchaseFragment.FRAGMENT_TAG);
                if (subscribeFragment != null && subscribeFragment.isVisible()) {
                    subscribeFragment.onBackClicked();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only mConnection is unbound, because it is the one bindService uses. onCreate always
        // binds, so it is released whether or not the service is connected now.
        unbindService(mConnection);
        mBound = false;
    }

    @Override
    public void showWaitFragment() {
        // The fragment is added only when absent, because initBySettings runs on resume, on each
        // session change and on events, and would otherwise rebuild it each time.
        if (getSupportFragmentManager().findFragmentByTag(WaitServerFragment.FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, WaitServerFragment.newInstance(null), WaitServerFragment.FRAGMENT_TAG)
                    .commitNow();
        }
    }

    private void showPromo() {
        if (getSupportFragmentManager().findFragmentByTag("promo_fragment") == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, PromoFragment.create(this), "promo_fragment")
                    .commitNow();
        }
    }

    /**
     * Opens PurchaseActivity rather than placing a fragment in this container.
     */
    private void showSubscribeFragment() {
        startActivity(new Intent(getApplicationContext(), PurchaseActivity.class));
    }

    @Override
    public void showUsualState() {
        findViewById(R.id.main_activity_logo).setVisibility(View.GONE);
        // mBound is tested first. It is set together with mBinder, so isBinderAlive is never
        // reached on a null binder.
        if (mBound && mBinder.isBinderAlive()) {
            onStartCheckTunnel();
        }
        findViewById(R.id.main_activity_logo).setVisibility(View.GONE);
        // With an empty session list, the URL input is shown unless it is already there; otherwise
        // the browser for the current session is shown.
        if (sessionManager.getSessions().getValue().isEmpty()) {
            if (getSupportFragmentManager().findFragmentByTag("url_input") == null) {
                showUrlInputScreen();
            }
        } else {
            showBrowserScreenForCurrentSession();
        }
    }

    @Override
    public void initBySettings() {
        // The usual state needs both a live tunnel and a non-empty saved location name; if either
        // fails, the wait or promo screen is shown.
        if (SshTunnelHelper.getInstance().isTunnelAlive() && !BurnUtils.isEmpty(BurnerSettings.getInstance().getLocation(this).getName())) {
            Log.d(TAG, "FRAGMENTUS:start usual");
            showUsualState();
        } else {
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            findViewById(R.id.main_activity_logo).setVisibility(View.GONE);
            onStopCheckTunnel();
            if (getSettings().hasCurrentToken(this)) {
                Log.d(TAG, "FRAGMENTUS:start waitfragment");
                showWaitFragment();
            } else {
                showPromo();
                Log.d(TAG, "FRAGMENTUS:start promo");
            }
        }
    }

    @Override
    public void startLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Type 0 makes LoginActivity open its sign-in fragment; the request code is 0 for both
        // login and sign-up.
        intent.putExtra("type", 0);
        startActivityForResult(intent, 0);
    }

    @Override
    public void startSignUp() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Type 2 makes LoginActivity skip any fragment and request a device-id login.
        intent.putExtra("type", 2);
        startActivityForResult(intent, 0);
    }

    @Subscribe(sticky = true)
    public void onBurnIdentity(BurnIdentityEvent event) {
        // The event is removed first so the sticky event is handled once. The saved location and
        // its image are cleared, and burnIdentity runs, before initBySettings picks the screen
        // again.
        EventBus.getDefault().removeStickyEvent(event);
        BurnerSettings.getInstance().saveLocation(getApplicationContext(), null);
        BurnerSettings.getInstance().saveLocationImage(getApplicationContext(), null);
        burnIdentity();
        initBySettings();
    }

    @Subscribe(sticky = true)
    public void onNewServerLaunched(ReLaunchedServerEvent event) {
        initBySettings();
        // NeedToCheckStatusEvent is posted sticky so subscribers that register later still receive
        // it; the relaunch event is removed only after both steps.
        EventBus.getDefault().postSticky(new NeedToCheckStatusEvent());
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true)
    public void onSubscriptionExpired(SubscriptionExpiredEvent ignored) {
        // Expiry opens PurchaseActivity, and the sticky event is removed afterwards so later
        // registrations do not receive it.
        showSubscribeFragment();
        EventBus.getDefault().removeStickyEvent(ignored);
    }

    /**
     * The event is delivered on the main thread because initBySettings changes fragments. Unlike
     * LoginActivity, this stores the token whatever its value and then only refreshes the screen.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        BurnerSettings.getInstance().setCurrentToken(this, event.getToken());
        initBySettings();
    }

    public void bindService() {
        // BIND_AUTO_CREATE starts TaskService if needed. The connection callback arrives later,
        // which is why it calls initBySettings itself.
        Intent intent = new Intent(this, TaskService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

}
