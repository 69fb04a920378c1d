package com.zenlaro.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenlaro.browser.model.entiy.Location;
import com.zenlaro.browser.ui.activity.MainActivity;
import com.zenlaro.browser.utils.BurnerSettings;
import com.zenlaro.browser.utils.SshTunnelHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import org.mozilla.focus.session.Session;
import org.mozilla.focus.session.SessionManager;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/** Signs in at the backend stand-in and reads the screens of the server issues. */
public abstract class ServerTestCase extends AppTestCase {
    static final String EMAIL = "user@example.com";
    final BurnerSettings settings = BurnerSettings.getInstance();
    final SshTunnelHelper tunnel = SshTunnelHelper.getInstance();
    String token;

    /** A request to the backend stand-in as the test's own client. */
    String api(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    void login() throws IOException {
        token = api("user/login", "{\"email\":\"" + EMAIL + "\",\"password\":\"secret\"}").replaceAll(".*\"token\":\"(\\w+)\".*", "$1");
        settings.setCurrentToken(app, token);
    }

    /** A server deploying in that location, known to the app as its location. */
    void relaunch(String location) throws IOException {
        api("mobile-app/server/relaunch", "{\"location\":\"" + location + "\"}");
        settings.saveLocation(app, new Location(location, backend.baseUrl() + "images/" + location.toLowerCase() + ".png"));
    }

    /** Signed in, a server running in London and the tunnel up: the URL input screen. */
    ActivityController<MainActivity> usualState() throws Exception {
        login();
        relaunch("London");
        backend.timeScale = 1e6;
        ActivityController<MainActivity> main = startMain();
        waitUntil(() -> main.get().getSupportFragmentManager().findFragmentByTag("url_input") != null);
        return main;
    }

    static AlertDialog dialog(FragmentActivity a, String tag) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    static List<Session> sessions() {
        return SessionManager.getInstance().getSessions().getValue();
    }

    static AlertDialog restart(FragmentActivity a) {
        return dialog(a, "need_to_restart_dialog");
    }

    /** The text of a view in an activity, a dialog or a view. */
    static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Types the text into the address field and presses Go. */
    static void open(MainActivity activity, String text) {
        EditText url = activity.findViewById(R.id.url_edit);
        url.setText(text);
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    /** Picks the item from the browser screen's menu. */
    static void menu(MainActivity activity, int item) {
        activity.findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /** The tunnel's forwarding, "localPort:host:remotePort", or "" while there is no tunnel. */
    static String forwarding() throws Exception {
        com.jcraft.jsch.Session session = ReflectionHelpers.getField(SshTunnelHelper.getInstance(), "session");
        // A session being replaced (a restart through the Tor port) has no forwarding left.
        String[] forwardings = session == null ? new String[0] : session.getPortForwardingL();
        return forwardings.length == 0 ? "" : forwardings[0];
    }
}
