package com.zenlaro.browser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;

import com.zenlaro.browser.service.TaskService;
import com.zenlaro.browser.service.controler.common.BaseController;
import com.zenlaro.browser.ui.activity.MainActivity;
import com.zenlaro.browser.utils.BurnerSettings;
import com.zenlaro.browser.utils.Constants;
import com.zenlaro.browser.utils.SshTunnelHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mozilla.focus.session.SessionManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app against the backend stand-in, with TaskService created and bound as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Backend backend;
    protected Application app;
    protected TaskService service;
    /** Activities a test started; closed after it, so they get no events of the next one. */
    protected final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        // On a device Retrofit answers on the main thread, as it sees Android's VM by this name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform");
        System.setProperty("java.vm.name", vm);
        // Each test plays a fresh app process: no subscribers, loops, calls or settings left by the last.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(BaseController.class, "callList", new ArrayList<>());
        ReflectionHelpers.setStaticField(BurnerSettings.class, "credentials", null);
        backend = Backend.start();
        Constants.API_BASE_URL = backend.baseUrl();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(TaskService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TaskService.class), service.onBind(null));
    }

    @After
    public void stopBackend() {
        for (ActivityController<?> controller : started) {
            controller.close();
        }
        ((HandlerThread) ReflectionHelpers.getField(service, "pollingThread")).quit();
        SshTunnelHelper.getInstance().stopTunnel();
        SshTunnelHelper.getInstance().clearProxy(app);
        SessionManager.getInstance().removeAllSessions();
        EventBus.getDefault().removeAllStickyEvents();
        backend.stop();
    }

    protected ActivityController<MainActivity> startMain() {
        return open(MainActivity.class, null);
    }

    protected <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; requests and the tunnel answer on other
     * threads.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }
}
