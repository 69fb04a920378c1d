package com.zenlaro.browser;

import static org.robolectric.Shadows.shadowOf;

import com.jcraft.jsch.Session;
import com.zenlaro.browser.service.BurnerServiceHelper;
import com.zenlaro.browser.service.ServerAPI;
import com.zenlaro.browser.service.TaskService;
import com.zenlaro.browser.service.request.body.LoginBody;
import com.zenlaro.browser.service.request.body.ServerSettingsBody;
import com.zenlaro.browser.ui.activity.MainActivity;
import com.zenlaro.browser.utils.BurnerSettings;
import com.zenlaro.browser.utils.SshTunnelHelper;

import android.os.HandlerThread;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The usual state, reached as the app reaches it: signed in, a server relaunched in London on the
 * stand-in, then MainActivity's wait screen sees it running and starts the tunnel.
 */
public abstract class TunnelTestCase extends AppTestCase {

    static {
        // Retrofit calls back on the main thread only on Android's VM, as the app expects.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /** Activities a test started; closed after it. */
    protected final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * What one test started must not act in the next one's application: its activities stay
     * registered with the process-wide EventBus and SessionManager until destroyed, and TaskService
     * keeps its check loops in static fields on a looper thread that runs on.
     */
    @After
    public void endWhatThisTestStarted() throws Exception {
        for (ActivityController<?> controller : started) {
            controller.close();
        }
        ((HandlerThread) field(TaskService.class, "mainThread").get(service)).quit();
        field(TaskService.class, "runnable").set(null, null);
        field(TaskService.class, "runnableSshTunnel").set(null, null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected ActivityController<MainActivity> usualState() throws Exception {
        final ServerAPI api = BurnerServiceHelper.getService(app);
        BurnerSettings.getInstance().setCurrentToken(app,
                api.loginUser(new LoginBody("user@example.com", "secret")).execute().body().getToken());
        api.reLaunchServer(new ServerSettingsBody("London")).execute();
        backend.timeScale = 1e6;
        waitUntil(() -> api.getServerStatus().execute().body().getCredentials() != null);
        final ActivityController<MainActivity> main = startMain();
        started.add(main);
        waitUntil(() -> main.get().getSupportFragmentManager().findFragmentByTag("url_input") != null
                && System.getProperty("http.proxyPort") != null);
        return main;
    }

    /** Types the text into the address field and presses Go. */
    protected static void open(MainActivity activity, String text) {
        EditText url = activity.findViewById(R.id.url_edit);
        url.setText(text);
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    /** Picks the item from the browser screen's menu. */
    protected static void menu(MainActivity activity, int item) {
        activity.findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /** The tunnel's forwarding, "localPort:host:remotePort", or "" while there is no tunnel. */
    protected static String forwarding() throws Exception {
        Session session = (Session) field(SshTunnelHelper.class, "session").get(SshTunnelHelper.getInstance());
        return session == null ? "" : session.getPortForwardingL()[0];
    }
}
