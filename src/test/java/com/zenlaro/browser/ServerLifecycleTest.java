package com.zenlaro.browser;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.zenlaro.browser.event.NeedToCheckStatusEvent;
import com.zenlaro.browser.event.ReLaunchedServerEvent;
import com.zenlaro.browser.event.ServerStatusEvent;
import com.zenlaro.browser.event.UpdateProgressEvent;
import com.zenlaro.browser.model.entiy.Location;
import com.zenlaro.browser.service.response.ServerStatusResponse;
import com.zenlaro.browser.ui.activity.LocationActivity;
import com.zenlaro.browser.ui.activity.MainActivity;
import com.zenlaro.browser.utils.SshTunnelHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.mozilla.focus.session.SessionManager;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ServerLifecycleTest extends ServerTestCase {
    @Test
    public void withNoServerTheChosenLocationIsDeployedAndPolledUntilRunning() throws Exception {
        login();
        ActivityController<MainActivity> main = startMain();
        final MainActivity activity = main.get();
        CircleProgressbar bar = activity.findViewById(R.id.progress);
        TextView percent = activity.findViewById(R.id.percent);
        waitUntil(() -> dialog(activity, "need_set_location") != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.first_layout).getVisibility());
        activity.findViewById(R.id.textview_why_wait).performClick();
        idle();
        assertEquals(app.getString(R.string.why_am_i_waiting_for_my_server_text),
                text(dialog(activity, "why am I wait"), android.R.id.message));

        dialog(activity, "need_set_location").getButton(BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
        main.pause().stop();

        final LocationActivity location = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        final RecyclerView list = location.findViewById(R.id.recycleViewLocations);
        waitUntil(() -> list.getChildCount() == 4 && flag(list, 0) != null && flag(list, 1) != null
                && flag(list, 2) != null && flag(list, 3) != null);
        assertEquals("Amsterdam", text(list.getChildAt(0), R.id.textViewLocationTitle));
        assertEquals("New York", text(list.getChildAt(3), R.id.textViewLocationTitle));
        assertEquals(View.GONE, location.findViewById(R.id.bar).getVisibility());
        list.getChildAt(2).performClick();
        waitUntil(location::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        assertEquals("London", backend.account(EMAIL).location());
        assertEquals("London", settings.getLocation(app).getName());
        assertNotNull(settings.getLocationImage(app));

        main.restart().resume();
        waitUntil(() -> SshTunnelHelper.getInstance().isTunnelAlive());
        assertNull(EventBus.getDefault().getStickyEvent(NeedToCheckStatusEvent.class));
        assertEquals(100, bar.getProgress(), 0);
        assertEquals("100 %", percent.getText().toString());
        assertTrue(api("mobile-app/server", null).contains("\"sshport\":\"" + settings.getServerSettings(app).getSshport()));
    }

    @Test
    public void movingFromASavedLocationAsksFirst() throws Exception {
        login();
        relaunch("London");
        settings.saveLocation(app, new Location("London", backend.baseUrl() + "images/london.png"));
        SessionManager.getInstance().createSession("http://127.0.0.1/");
        final LocationActivity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        final RecyclerView list = location.findViewById(R.id.recycleViewLocations);
        waitUntil(() -> list.getChildCount() == 4);
        assertEquals(View.VISIBLE, location.findViewById(R.id.bar).getVisibility());
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.imageViewChose)).getDrawable());
        assertNotNull(((ImageView) list.getChildAt(2).findViewById(R.id.imageViewChose)).getDrawable());

        list.getChildAt(0).performClick();
        idle();
        AlertDialog question = dialog(location, "location_caution");
        assertEquals(app.getString(R.string.change_location_question, "London", "Amsterdam"), text(question, android.R.id.message));
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(location.isFinishing());
        assertEquals(1, SessionManager.getInstance().getSessions().getValue().size());

        list.getChildAt(0).performClick();
        idle();
        dialog(location, "location_caution").getButton(BUTTON_POSITIVE).performClick();
        waitUntil(location::isFinishing);
        assertEquals("Amsterdam", backend.account(EMAIL).location());
        assertEquals("Amsterdam", settings.getLocation(app).getName());
        assertTrue(SessionManager.getInstance().getSessions().getValue().isEmpty());
        assertNotNull(EventBus.getDefault().getStickyEvent(ReLaunchedServerEvent.class));
    }

    @Test
    public void aLostServerWithASavedLocationOffersRelaunchOrSelect() throws Exception {
        login();
        relaunch("Frankfurt");
        backend.account(EMAIL).dropServer();
        ActivityController<MainActivity> main = startMain();
        final MainActivity activity = main.get();
        waitUntil(() -> dialog(activity, "need_set_or_relaunch") != null);
        dialog(activity, "need_set_or_relaunch").findViewById(R.id.buttonSelect).performClick();
        idle();
        assertEquals(LocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        main.pause().resume();
        waitUntil(() -> dialog(activity, "need_set_or_relaunch") != null);
        Button relaunch = dialog(activity, "need_set_or_relaunch").findViewById(R.id.buttonRelaunch);
        assertEquals("Relaunch in Frankfurt", relaunch.getText().toString());
        relaunch.performClick();
        waitUntil(() -> SshTunnelHelper.getInstance().isTunnelAlive());
        assertEquals("Frankfurt", backend.account(EMAIL).location());
    }

    @Test
    public void aBurnedServerGoesStraightToTheLocationPrompt() throws Exception {
        login();
        relaunch("London");
        settings.setServerBurned(app, true);
        final MainActivity activity = startMain().get();
        waitUntil(() -> dialog(activity, "need_set_location") != null);
        assertNull(dialog(activity, "need_set_or_relaunch"));
        assertFalse(settings.isLocationExist(app));
    }

    @Test
    public void deployingPast300SecondsAsksToRestart() throws Exception {
        backend.holdDeploying = true;
        backend.timeScale = 100;
        login();
        relaunch("London");
        SessionManager.getInstance().createSession("http://127.0.0.1/");
        final MainActivity activity = startMain().get();
        waitUntil(() -> dialog(activity, "need_to_restart_dialog") != null);
        AlertDialog restart = dialog(activity, "need_to_restart_dialog");
        assertEquals(app.getString(R.string.server_fail_creation), text(restart, android.R.id.message));
        assertEquals("0 %", text(activity, R.id.percent));
        restart.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(SessionManager.getInstance().getSessions().getValue().isEmpty());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("WaitServerFragment"));
    }

    @Test
    public void progressFollowsTheDeployingSeconds() throws Exception {
        backend.holdDeploying = true;
        backend.timeScale = 0;
        login();
        relaunch("London");
        final MainActivity activity = startMain().get();
        waitUntil(() -> activity.findViewById(R.id.progress_layout).getVisibility() == View.VISIBLE);
        assertEquals("Deploying your server in London", text(activity, R.id.status));
        CircleProgressbar bar = activity.findViewById(R.id.progress);

        status("DEPLOYING", "40", null);
        assertEquals("20 %", text(activity, R.id.percent));
        status("DEPLOYING", "30", null);
        assertEquals(20, bar.getProgress(), 0);
        status("DEPLOYING", "60", null);
        assertEquals(30, bar.getProgress(), 0);
        status("DEPLOYING", "200", null);
        assertEquals(30, bar.getProgress(), 0);
        status("DEPLOYING", "130", "Configuring your server");
        assertEquals(70, bar.getProgress(), 0);
        assertEquals("Configuring your server", text(activity, R.id.status));
        status("DEPLOYING", "90", null);
        assertEquals(70, bar.getProgress(), 0);

        status("DEPLOYING", "301", null);
        assertEquals(0, bar.getProgress(), 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(app.getString(R.string.server_fail_creation),
                text(dialog(activity, "need_to_restart_dialog"), android.R.id.message));

        // 100 holds until a reset: neither a deploying report nor a tick moves it
        EventBus.getDefault().post(new ServerStatusEvent(new Gson().fromJson("{\"status\":\"RUNNING\",\"credentials\":"
                + "{\"ipv4\":\"127.0.0.1\",\"sshport\":\"1\",\"sshuid\":\"u\",\"sshkey\":\"k\",\"proxyport\":\"1\"}}", ServerStatusResponse.class)));
        assertEquals(100, bar.getProgress(), 0);
        status("DEPLOYING", "60", null);
        EventBus.getDefault().post(new UpdateProgressEvent(1, 1000));
        assertEquals("100 %", text(activity, R.id.percent));
    }

    static Object flag(RecyclerView list, int row) {
        return ((ImageView) list.getChildAt(row).findViewById(R.id.imageViewFlag)).getDrawable();
    }

    static void status(String status, String seconds, String message) {
        ServerStatusResponse response = new Gson().fromJson("{\"status\":\"" + status + "\",\"totalseconds\":\"" + seconds + "\""
                + (message == null ? "" : ",\"message\":\"" + message + "\"") + "}", ServerStatusResponse.class);
        EventBus.getDefault().post(new ServerStatusEvent(response));
    }
}
