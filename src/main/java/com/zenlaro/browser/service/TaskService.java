/*
 * Bound Android service that runs two polling loops on one background HandlerThread and reports
 * trouble as sticky NeedToReStartEvent posts on EventBus. Clients bind, receive a BBinder and
 * start or stop each loop through it. The status loop polls server status every 5 s. The tunnel
 * loop fetches status and, when the server is running, tests reachability on a separate thread,
 * reposting itself after 45 s only while the server is reachable. Any failure removes the pending
 * post, which ends that loop. onCreate must have run before any binder start method, because the
 * handlers are built on pollingThread's looper.
 */
package com.zenlaro.browser.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.zenlaro.browser.event.NeedToReStartEvent;
import com.zenlaro.browser.event.ShowMessageEvent;
import com.zenlaro.browser.service.controler.ServerController;
import com.zenlaro.browser.service.controler.common.AbstractRequestListener;
import com.zenlaro.browser.service.response.BaseResponse;
import com.zenlaro.browser.service.response.ServerStatusResponse;
import com.zenlaro.browser.utils.BurnerSettings;
import com.zenlaro.browser.utils.Constants;
import com.zenlaro.browser.utils.SshTunnelHelper;

import org.greenrobot.eventbus.EventBus;

public class TaskService extends Service {

    private Binder mBinder = new BBinder();
    /**
     * Both handlers use this thread's looper, so the two loops' runnables execute one at a time on
     * this single thread.
     */
    HandlerThread pollingThread;
    /**
     * Stays null until the first startCheckServerStatus, which is why the stop method checks it
     * before use.
     */
    private Handler handler = null;
    private Handler handlerSshTunnel = null;
    /**
     * Created once per service and reused by later binds, so they post to this service's looper.
     */
    private Runnable runnable = null;
    /**
     * Unlike the status runnable, this one does not repost itself; the repost happens in
     * checkServerForReachable after a reachable result.
     */
    private Runnable runnableSshTunnel = null;
    /**
     * Set by stopCheckTunnel, so a reachability check still running then does not repost the loop.
     */
    private volatile boolean isCheckTunnelStopped = false;

    @Override
    public void onCreate() {
        super.onCreate();
        pollingThread = new HandlerThread("Additional Thread");
        // Started before any Handler is built, because getLooper on a thread that was never
        // started returns null.
        pollingThread.start();
    }

    @Override
    public void onDestroy() {
        // Ends the looper, and with it both loops.
        pollingThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class BBinder extends Binder {
        /**
         * Calling this again removes the pending post before scheduling a new one, so repeated
         * starts never run two chains. The first check comes 5 s after the call.
         */
        public void startCheckServerStatus() {
            if (handler == null) {
                handler = new Handler(pollingThread.getLooper());
            }
            if (runnable == null) {
                runnable = new Runnable() {
                    public void run() {
                        checkServerStatus();
                        // Reposted right after the request is issued, not when its answer arrives,
                        // so polls come every 5 s whatever the response time; the failure
                        // callbacks remove the pending post to end the loop.
                        handler.postDelayed(runnable, 5000);
                    }
                };
            } else {
                handler.removeCallbacks(runnable);
            }
            handler.postDelayed(runnable, 5000);
        }

        public void startCheckTunnel() {
            // Cleared first, so a reachability check that finishes after this restart can repost
            // the loop again.
            isCheckTunnelStopped = false;
            if (handlerSshTunnel == null) {
                handlerSshTunnel = new Handler(pollingThread.getLooper());
            }
            if (runnableSshTunnel == null) {
                runnableSshTunnel = new Runnable() {
                    public void run() {
                        checkServerForStatusAndReachable();
                    }
                };
            } else {
                handlerSshTunnel.removeCallbacks(runnableSshTunnel);
            }
            // The first tunnel check comes 5 s after starting; later checks are 45 s apart.
            handlerSshTunnel.postDelayed(runnableSshTunnel, 5000);
        }

        public void stopCheckTunnel() {
            // Set before removing the post, because a reachability check already running on its
            // own thread would otherwise repost the loop afterwards.
            isCheckTunnelStopped = true;
            if (handlerSshTunnel != null && runnableSshTunnel != null) {
                handlerSshTunnel.removeCallbacks(runnableSshTunnel);
            }
        }

        public void stopCheckServerStatus() {
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }
        }


    }

    /**
     * With no stored settings, or an unreachable server, the tunnel loop ends and a sticky restart
     * event is posted. In the unreachable case the proxy is cleared and the tunnel stopped first.
     * A reachable server reposts the loop, unless stopCheckTunnel ran meanwhile.
     */
    private void checkServerForReachable() {
        if (BurnerSettings.getInstance().getServerSettings(getApplicationContext()) != null) {
            if (!SshTunnelHelper.getInstance().checkServerForReachable(getApplicationContext())) {
                SshTunnelHelper.getInstance().clearProxy(getApplication());
                SshTunnelHelper.getInstance().stopTunnel();
                EventBus.getDefault().postSticky(new NeedToReStartEvent());
            } else if (!isCheckTunnelStopped) {
                handlerSshTunnel.postDelayed(runnableSshTunnel, 45000);
            }
        } else {
            EventBus.getDefault().postSticky(new NeedToReStartEvent());
        }
    }


    /**
     * Success needs no handling here because ServerController.getServerStatus already posts a
     * ServerStatusEvent. A service failure posts a restart event and ends the loop. A request
     * failure keeps the base listener's handling and ends the loop without posting a restart
     * event.
     */
    private void checkServerStatus() {
        ServerController.getInstance().getServerStatus(this, new AbstractRequestListener<ServerStatusResponse>() {
            @Override
            public void onServiceFailure(Throwable serviceException) {
                EventBus.getDefault().postSticky(new NeedToReStartEvent());
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onRequestSuccess(ServerStatusResponse response) {

            }

            @Override
            public void onRequestFailure(BaseResponse error, int code) {
                super.onRequestFailure(error, code);
                handler.removeCallbacks(runnable);
            }
        });
    }

    /**
     * Shared by every tunnel iteration. A reachable result does not repost here;
     * checkServerForReachable does, on the thread it runs on.
     */
    AbstractRequestListener<ServerStatusResponse> serverStatusListener = new AbstractRequestListener<ServerStatusResponse>() {
        @Override
        public void onRequestSuccess(ServerStatusResponse response) {
            String status = response.getStatus();
            // The constant is on the left, so a null status counts as not running and posts a
            // restart event; with no repost the tunnel loop ends.
            if (!Constants.SERVER_STATUS.RUNNING.toString().equalsIgnoreCase(status)) {
                EventBus.getDefault().postSticky(new NeedToReStartEvent());
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkServerForReachable();
                    }
                }).start();

            }
        }

        @Override
        public void onServiceFailure(Throwable serviceException) {
            EventBus.getDefault().postSticky(new NeedToReStartEvent());
            EventBus.getDefault().postSticky(new ShowMessageEvent("Error: " + serviceException.getLocalizedMessage()));
            // Removing the pending post ends the tunnel loop. A request failure, below, ends it
            // the same way without the two events.
            handlerSshTunnel.removeCallbacks(runnableSshTunnel);
        }

        @Override
        public void onRequestFailure(BaseResponse error, int code) {
            super.onRequestFailure(error, code);
            handlerSshTunnel.removeCallbacks(runnableSshTunnel);
        }
    };

    private void checkServerForStatusAndReachable(){
        ServerController.getInstance().getServerStatus(this, serverStatusListener);
    }

}
