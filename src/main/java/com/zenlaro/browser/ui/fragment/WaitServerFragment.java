/*
 * Drives the screen shown while a remote server is prepared, moving a circular progress bar and
 * status text until the server runs and an SSH tunnel starts. Each resume runs refreshState, which
 * fetches server settings and then either asks for a new location or requests the server status.
 * The status reply leads to a location check, to finishing start-up, or to status polling through
 * the bound TaskService. Poll results arrive as ServerStatusEvent through EventBus, and a Timer
 * posts UpdateProgressEvent ticks that move the bar toward 99.
 */
package com.zenlaro.browser.ui.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlaro.browser.R;
import com.zenlaro.browser.event.ChooseLocation;
import com.zenlaro.browser.event.NeedToCheckStatusEvent;
import com.zenlaro.browser.event.NeedToReStartEvent;
import com.zenlaro.browser.event.ServerCreatedEvent;
import com.zenlaro.browser.event.ServerStatusEvent;
import com.zenlaro.browser.event.UpdateProgressEvent;
import com.zenlaro.browser.model.entiy.Location;
import com.zenlaro.browser.service.TaskService;
import com.zenlaro.browser.service.controler.ServerController;
import com.zenlaro.browser.service.controler.common.AbstractRequestListener;
import com.zenlaro.browser.service.request.body.ServerSettingsBody;
import com.zenlaro.browser.service.response.BaseResponse;
import com.zenlaro.browser.service.response.Credentials;
import com.zenlaro.browser.service.response.ServerSettingsResponse;
import com.zenlaro.browser.service.response.ServerStatusResponse;
import com.zenlaro.browser.ui.dialog.ConfirmDialog;
import com.zenlaro.browser.ui.dialog.RelaunchOrSelectDialog;
import com.zenlaro.browser.utils.BurnUtils;
import com.zenlaro.browser.utils.BurnerSettings;
import com.zenlaro.browser.utils.Constants;
import com.zenlaro.browser.utils.SshTunnelHelper;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaitServerFragment extends BaseLocaleAwareFragment {


    public static final String FRAGMENT_TAG = WaitServerFragment.class.getSimpleName();
    @BindView(R.id.progress)
    CircleProgressbar mProgressBar;

    @BindView(R.id.first_layout)
    View mFirstLayout;

    @BindView(R.id.progress_layout)
    View mProgressLayout;

    @BindView(R.id.status)
    TextView mTextView;

    @BindView(R.id.percent)
    TextView mTextViewPercent;

    @BindView(R.id.textview_why_wait)
    TextView mWhyIWait;

    @BindView(R.id.logo)
    View mLogo;



    /**
     * One Timer serves both the repeating progress ticks and the one-shot tunnel start, so
     * cancelling or replacing it affects both.
     */
    private Timer mTimer;
    /**
     * Set in onServiceConnected. Every call on mBinder is guarded by mBound, which
     * onServiceDisconnected and onDestroy clear.
     */
    private TaskService.BBinder mBinder;
    private boolean mBound;
    /**
     * True while progress ticks are scheduled. stopUpdateCircle clears it, so the next status
     * event schedules them again.
     */
    private boolean isTimerStarted = false;
    /**
     * Polling is wanted only after this is set, by a status that is neither NOACCTID nor RUNNING,
     * by a relaunch, or by NeedToCheckStatusEvent. A running status clears it.
     */
    private boolean isNeedToCheckStatus = false;
    /**
     * True until the first refreshState. That call shows the first layout once, and onResume uses
     * the flag to pick a 2000 ms rather than a 10 ms delay.
     */
    private boolean isFirst = true;

    /**
     * Static, so all instances share it. It holds whichever location dialog was shown last, and
     * showing one dismisses the other if it is visible.
     */
    private static DialogFragment mDialog;

    public static WaitServerFragment newInstance(final Bundle bundle) {
        // A null bundle becomes an empty one, so fragments built here always have non-null
        // arguments.
        Bundle b = bundle == null ? new Bundle() : bundle;
        WaitServerFragment fragment = new WaitServerFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to TaskService, cast the IBinder to its binder
            mBinder = (TaskService.BBinder) service;
            mBound = true;
            // Binding is asynchronous, so a poll request made before this point did nothing.
            // Retrying here starts polling if the flag was already set.
            startUpdateServerStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    /**
     * Makes serverWasStarted finish start-up only once per cycle. onStart and onDestroy clear it,
     * so a returning screen can finish again.
     */
    boolean isServerWasStarted = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wait_for_server, container, false);
        ButterKnife.bind(this, view);
        BurnUtils.underLineTextView(mWhyIWait);
        TextView version = view.findViewById(R.id.version);
        version.setText(BurnUtils.getAppVersionName());
        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The service is bound here with BIND_AUTO_CREATE and released in onDestroy. The
        // connection callback arrives later.
        super.onCreate(savedInstanceState);
        // Bind to TaskService

            getActivity().bindService(new Intent(getActivity(), TaskService.class), mConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void applyLocale() {

    }

    @Override
    public void onStart() {
        super.onStart();
        isServerWasStarted = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh is posted on the progress bar's view. The delay is 2000 ms on the first
        // resume and 10 ms afterwards, because refreshState clears isFirst.
        mProgressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshState();
            }
        }, isFirst ? 2000 : 10);

    }


    /**
     * Acts only while the fragment is resumed. NOACCTID fetches settings for the location dialogs.
     * RUNNING finishes start-up, or, when no location is saved yet, first stores the credentials
     * and fetches settings through settingsListener. Any other status turns polling on.
     */
    AbstractRequestListener<ServerStatusResponse> checkServerStatusListener = new AbstractRequestListener<ServerStatusResponse>() {
        @Override
        public void onRequestSuccess(ServerStatusResponse serverStatusResponse) {
            if (WaitServerFragment.this.isResumed()) {
                if (Constants.SERVER_STATUS.NOACCTID.toString().equalsIgnoreCase(serverStatusResponse.getStatus())) {
                    checkCurrentLocation(checkLocationListener);
                } else if (Constants.SERVER_STATUS.RUNNING.toString().equalsIgnoreCase(serverStatusResponse.getStatus())) {
                    if (!BurnerSettings.getInstance().isLocationExist(getActivity())) {
                        BurnerSettings.getInstance().saveServerSettings(getActivity(), serverStatusResponse.getCredentials());
                        checkCurrentLocation(settingsListener);
                    } else {
                        serverWasStarted(serverStatusResponse.getCredentials());
                    }
                } else {
                    isNeedToCheckStatus = true;
                    startUpdateServerStatus();
                }
            }
        }

    };
    /**
     * A null settings object clears the saved location and asks for a new one. Otherwise the
     * location is stored and relaunch-or-select is offered. A reply after detach is dropped.
     */
    private AbstractRequestListener<ServerSettingsResponse> checkLocationListener = new AbstractRequestListener<ServerSettingsResponse>() {
        @Override
        public void onRequestSuccess(ServerSettingsResponse serverSettingsResponse) {
            ServerSettingsResponse.Settings settings = serverSettingsResponse.getSettings();
            if (settings == null && getActivity() != null) {
                BurnerSettings.getInstance().saveLocation(getActivity(), null);
                showNeedChangeLocation();
            } else if (getActivity() != null) {
                BurnerSettings.getInstance().saveLocation(getActivity(), new Location(settings));
                showNeedToChangeOrRelaunch();
            }
        }
    };

    /**
     * Only the locally stored burned flag decides the next step; the settings reply itself is not
     * read. A burned server clears the saved location and asks for a new one. Otherwise the status
     * check follows. Replies that arrive after detach are dropped.
     */
    public void refreshState() {
        mLogo.setVisibility(View.GONE);
        if (isFirst) {
            mFirstLayout.setVisibility(View.VISIBLE);
            isFirst = false;
        }
        ServerController.getInstance()
                .getServerSettings(getActivity(), new AbstractRequestListener<ServerSettingsResponse>() {
                    @Override
                    public void onRequestSuccess(ServerSettingsResponse serverSettingsResponse) {
                        if (getActivity() != null) {
                            if (BurnerSettings.getInstance().isServerBurned(getActivity())) {
                                BurnerSettings.getInstance().saveLocation(getActivity(), null);
                                showNeedChangeLocation();
                            } else {
                                checkServerStatusAndCurrentLocation();
                            }
                        }
                    }

                    @Override
                    public void onRequestFailure(BaseResponse error, int code) {
                        super.onRequestFailure(error, code);
                    }

                    @Override
                    public void onServiceFailure(Throwable serviceException) {
                        super.onServiceFailure(serviceException);
                    }
                });
    }
    /**
     * Bar percentage to which ServerCreatedEvent raises the progress when it is below this value.
     */
    private final int serverCreatedBorder = 70;

    private void startCircleProgress() {
        // Cancelling the old Timer first keeps only one tick schedule alive. A cancelled Timer
        // cannot be reused, so a new one is made each time.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The first tick comes after 2400 ms and then every 2400 ms, on the Timer's own thread.
        // The UpdateProgressEvent subscriber handles each tick on the main thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new UpdateProgressEvent(1, 1000));
            }
        }, 2400, 2400);
        isTimerStarted = true;
    }

    /**
     * Needs both the flag and a bound service. If either is missing, nothing happens, and the call
     * is repeated later from onServiceConnected or wherever the flag is set.
     */
    private void startUpdateServerStatus() {
        if (isNeedToCheckStatus) {
            if (mBound) {
                mBinder.startCheckServerStatus();
            }
        }
    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread. NOACCTID stops the
     * ticks, resets the bar to 0 (allowed even at 100) and fetches settings for the location
     * dialogs.
     */
    @Subscribe
    public void onEvent(ServerStatusEvent event) {
        if (isStatusNoAcctid(event.getResponse().getStatus())) {
            stopUpdateCircle();
            updateProgress(0);
            checkCurrentLocation(checkLocationListener);
        } else {
            String messageText = event.getResponse().getMessage();
            // A message starting with "Configuring" raises the bar to at least serverCreatedBorder
            // through ServerCreatedEvent, in place of the seconds rule below.
            if (messageText != null && messageText.startsWith("Configuring")) {
                EventBus.getDefault().post(new ServerCreatedEvent());
            } else {
                // For a deploying server, the elapsed seconds set the bar. For example, 61 seconds
                // with the bar at 20 gives max(61/2 = 30, 20) = 30. 150 seconds changes nothing.
                // 301 seconds posts a sticky restart event with server_fail_creation and resets
                // the bar.
                if (!isStatusRunning(event.getResponse().getStatus()) && event.getResponse().getTotalseconds() != null) {
                    int seconds = Integer.parseInt(event.getResponse().getTotalseconds());
                    float curProgress = mProgressBar.getProgress();
                    if (isStatusDeploying(event.getResponse().getStatus())) {
                        // A bar at 100 means start-up already finished, so the handler returns
                        // before it touches the text or the timers.
                        if (curProgress == 100) {
                            return;
                        }
                        if (seconds > 300) {
                            EventBus.getDefault().postSticky(new NeedToReStartEvent(R.string.server_fail_creation));
                            stopUpdateCircle();
                            updateProgress(0);
                            return;
                        } else if (seconds < 100) {
                            updateProgress(Math.min(99, (int) Math.max(seconds / 2, curProgress)));
                        }
                    }
                }
            }
            if (!isTimerStarted) {
                startCircleProgress();
            }
            // An empty message shows the building_from_scratch text instead.
            mTextView.setText(BurnUtils.isEmpty(messageText) ? getString(R.string.building_from_scratch) : messageText);
            // A running server stops polling and finishes start-up. Otherwise the progress layout
            // is shown and the timer restarts on each event, so the next tick comes 2400 ms after
            // the latest status.
            if (isStatusRunning(event.getResponse().getStatus())) {
                isNeedToCheckStatus = false;

                serverWasStarted(event.getResponse().getCredentials());
            } else {
                mFirstLayout.setVisibility(View.GONE);
                mProgressLayout.setVisibility(View.VISIBLE);
                startCircleProgress();
            }
        }
    }

    private boolean isStatusDeploying(String status) {
        return Constants.SERVER_STATUS.DEPLOYING.toString().equalsIgnoreCase(status);
    }

    private boolean isStatusRunning(String status) {
        return Constants.SERVER_STATUS.RUNNING.toString().equalsIgnoreCase(status);
    }

    private boolean isStatusNoAcctid(String status) {
        return Constants.SERVER_STATUS.NOACCTID.toString().equalsIgnoreCase(status);
    }

    /**
     * Credentials that fail checkCredentials post a sticky NeedToReStartEvent on every call. Valid
     * ones pass through the rest only once per cycle: polling stops, the bar goes to 100, the
     * credentials are saved, and the tunnel starts on the Timer thread 100 ms later.
     */
    private void serverWasStarted(final Credentials credentials) {
        if (!BurnerSettings.checkCredentials(credentials)) {
            EventBus.getDefault().postSticky(new NeedToReStartEvent());
        } else if (!isServerWasStarted) {
            isServerWasStarted = true;
            if (mBound && mBinder != null) {
                mBinder.stopCheckServerStatus();
            }
            updateProgress(100);
            BurnerSettings.getInstance().saveServerSettings(getActivity(), credentials);


            // The Tor setting is read now on the calling thread, so the Timer task only uses the
            // captured value.
            final boolean isTorUsed = BurnerSettings.getInstance().isTorEnabled(getActivity());
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    SshTunnelHelper.getInstance().startTunnel(credentials, isTorUsed);
                }
            };
            // The server may already be running before any progress timer was created
            if (mTimer == null) {
                mTimer = new Timer();
            }
            mTimer.schedule(task, 100);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServerCreatedEvent event) {
        // Only raises the bar. For example, 40 becomes 70, while 85 stays at 85.
        float curProgress = mProgressBar.getProgress();
        if (curProgress < serverCreatedBorder) {
            updateProgress(serverCreatedBorder);
        }
    }

    /**
     * Serializes the read-check-set in updateProgress, because ticks and status events can call it
     * from different threads.
     */
    private final Object progressLock = new Object();

    private void updateProgress(final float progress) {
        synchronized (progressLock) {
            // Once the bar reads 100, only a reset to 0 passes, so late ticks or status events
            // cannot move a finished bar. The text always changes together with the bar.
            if ((mProgressBar.getProgress() != 100 || progress == 0)) {
                updateProgressTextView(progress);
                mProgressBar.setProgressWithAnimation(progress);
            }
        }
    }

    private void updateProgressTextView(float progress) {
        // Rounds to a whole number: 30.6 shows as "31" followed by the percent_symbol string.
        mTextViewPercent.setText(String.format("%s %s", String.valueOf(Math.round(progress)), getString(R.string.percent_symbol)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateProgressEvent event) {
        // Adds the event's diff and caps the result at 99. For example, 98.5 plus 1 gives 99, so
        // 100 is reached only through serverWasStarted.
        float curProgress = mProgressBar.getProgress();
        updateProgress(Math.min(99, event.getDiff() + curProgress));
    }

    @Override
    public void onStop() {
        // Only the service's polling stops here. isNeedToCheckStatus keeps its value, and the next
        // resume runs refreshState again.
        super.onStop();
        if (mBound && mBinder != null) {
            mBinder.stopCheckServerStatus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate always binds, so the binding is released here whether or not the service is
        // connected now.
        getActivity().unbindService(mConnection);
        mBound = false;
        // Cancelling the Timer also discards a tunnel-start task still pending on it. The shared
        // dialog is dismissed only when it is visible.
        stopUpdateCircle();
        if (mDialog != null && mDialog.isVisible()) {
            mDialog.dismiss();
            mDialog = null;
        }
        isServerWasStarted = false;
    }

    private void stopUpdateCircle() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        isTimerStarted = false;
    }

    @OnClick(R.id.textview_why_wait)
    protected void onWhyClicked() {
        ConfirmDialog.newInstance(getString(R.string.why_am_i_waiting_for_my_server),
                getString(R.string.why_am_i_waiting_for_my_server_text))
                .show(getFragmentManager(), "why am I wait");
    }

    /**
     * Reuses a dialog already registered under "need_set_location", or shows a new non-cancelable
     * one whose yes posts ChooseLocation. An IllegalStateException from the fragment manager, for
     * example when showing after the state was saved, ends the method without a dialog.
     */
    private void showNeedChangeLocation() {
        try {
            if (mDialog != null && mDialog.isVisible()) {
                mDialog.dismiss();
            }
            mDialog = (ConfirmDialog) getFragmentManager().findFragmentByTag("need_set_location");
            if (mDialog == null) {
                mDialog = ConfirmDialog.newInstance(getString(R.string.select_location_title),
                        getString(R.string.select_location_text1),
                        "Select",
                        new ConfirmDialog.YesNoListener() {
                            @Override
                            public void onYes() {
                                EventBus.getDefault().post(new ChooseLocation());
                            }

                            @Override
                            public void onNo() {
                            }
                        })
                        ;
                mDialog.setCancelable(false);
                mDialog.show(getFragmentManager(), "need_set_location");
            }
        } catch (IllegalStateException e) {
            return;
        }

    }

    /**
     * Works like showNeedChangeLocation under the tag "need_set_or_relaunch". The dialog receives
     * the saved location's name, so a location must be saved before this is called.
     */
    private void showNeedToChangeOrRelaunch() {
        try {
            if (mDialog != null && mDialog.isVisible()) {
                mDialog.dismiss();
            }
            mDialog = (RelaunchOrSelectDialog) getFragmentManager().findFragmentByTag("need_set_or_relaunch");
            if (mDialog == null) {
                mDialog = RelaunchOrSelectDialog.newInstance(new RelaunchOrSelectDialog.RelaunchOrSelectListener() {
                            @Override
                            public void onRelaunch() {
                                // Polling is turned on and started at once, without waiting for
                                // the relaunch reply. The relaunch request itself is sent only
                                // when the saved location name is not empty.
                                isNeedToCheckStatus = true;

                                String location = BurnerSettings.getInstance().getLocation(getActivity()).getName();
                                if (!BurnUtils.isEmpty(location)) {
                                    ServerController.getInstance().reLaunchServer(getActivity(), new AbstractRequestListener<BaseResponse>() {
                                        @Override
                                        public void onRequestSuccess(BaseResponse baseResponse) {
                                            // After a successful relaunch, the proxy and tunnel
                                            // are torn down and the burned mark is cleared, so the
                                            // next refreshState goes to the status check rather
                                            // than the location prompt.
                                            SshTunnelHelper.getInstance().clearProxy(getActivity());
                                            SshTunnelHelper.getInstance().stopTunnel();
                                            BurnerSettings.getInstance().setServerBurned(getActivity(), false);
                                        }
                                    }, new ServerSettingsBody(location));
                                }

                                startUpdateServerStatus();
                            }

                            @Override
                            public void onSelect() {
                                EventBus.getDefault().post(new ChooseLocation());
                            }
                        }
                        , getSettings().getLocation(getActivity()).getName())
                        ;
                mDialog.setCancelable(false);
                mDialog.show(getFragmentManager(), "need_set_or_relaunch");
            }
        } catch (IllegalStateException e) {
            return;
        }

    }

    /**
     * Used when the server runs but no location was saved. The credentials were stored just before
     * this request, so they are read back here to finish start-up. A null settings object only
     * clears the location and ends the flow.
     */
    private AbstractRequestListener<ServerSettingsResponse> settingsListener = new AbstractRequestListener<ServerSettingsResponse>() {
        @Override
        public void onRequestSuccess(ServerSettingsResponse serverSettingsResponse) {
            if (WaitServerFragment.this.isResumed()) {
                ServerSettingsResponse.Settings settings = serverSettingsResponse.getSettings();
                if (settings == null) {
                    BurnerSettings.getInstance().saveLocation(getActivity(), null);
                } else {
                    BurnerSettings.getInstance().saveLocation(getActivity(), new Location(settings));
                    Credentials credentials = BurnerSettings.getInstance().getServerSettings(getActivity());
                    serverWasStarted(credentials);
                }
            }
        }
    };

    /**
     * Sticky, so an event posted before this subscriber registered is still delivered. Removing it
     * afterwards keeps it from being delivered again.
     */
    @Subscribe(sticky = true)
    public void onNeedToCheckServerStatus(NeedToCheckStatusEvent event) {
        isNeedToCheckStatus = true;
        startUpdateServerStatus();
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * When reached from refreshState, isFirst is already false, so this call only hides the logo
     * again.
     */
    protected void checkServerStatusAndCurrentLocation() {
        mLogo.setVisibility(View.GONE);
        if (isFirst) {
            mFirstLayout.setVisibility(View.VISIBLE);
            isFirst = false;
        }
        checkCurrentServerStatus(checkServerStatusListener);
    }

    public void checkCurrentServerStatus(AbstractRequestListener<ServerStatusResponse> listener) {
        // Both requests pass the application context, but getActivity must still be non-null when
        // they are made.
        ServerController.getInstance().getServerStatus(getActivity().getApplicationContext(), listener);
    }

    public void checkCurrentLocation(AbstractRequestListener<ServerSettingsResponse> listener) {
        Context context = getActivity().getApplicationContext();
        ServerController.getInstance().getServerSettings(context, listener);
    }
}
