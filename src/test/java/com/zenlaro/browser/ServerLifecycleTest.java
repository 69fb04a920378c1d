/*
 * Robolectric tests of the server lifecycle seen through the wait screen. They cover picking a
 * location when there is no server, moving away from a saved location, relaunching a lost server,
 * skipping the relaunch offer after a burn, and how deploying progress and time-outs are shown.
 * Some tests go through the backend and the tunnel. Others drive the wait screen directly by
 * posting events on the default EventBus, which AppTestCase resets before each test. status posts
 * a ServerStatusResponse parsed with Gson from short JSON and returns the percent text, so a
 * sequence of calls traces how the shown progress changes.
 */
package com.zenlaro.browser;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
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
import com.zenlaro.browser.service.controler.common.BaseController;
import com.zenlaro.browser.service.response.ServerStatusResponse;
import com.zenlaro.browser.ui.activity.LocationActivity;
import com.zenlaro.browser.ui.activity.MainActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.mozilla.focus.session.SessionManager;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class ServerLifecycleTest extends ServerTestCase {
    @Test
    public void withNoServerTheChosenLocationIsDeployedAndPolledUntilRunning() throws Exception {
        login();
        ActivityController<MainActivity> main = startMain();
        final MainActivity activity = main.get();
        CircleProgressbar bar = activity.findViewById(R.id.progress);
        TextView percent = activity.findViewById(R.id.percent);
        // With no server, the account's status answer brings up "need_set_location", which arrives
        // on another thread.
        waitUntil(() -> dialog(activity, "need_set_location") != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.first_layout).getVisibility());
        activity.findViewById(R.id.textview_why_wait).performClick();
        idle();
        assertEquals(app.getString(R.string.why_am_i_waiting_for_my_server_text),
                text(dialog(activity, "why am I wait"), android.R.id.message));

        // The positive button starts LocationActivity; the test opens it from the captured intent.
        dialog(activity, "need_set_location").getButton(BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
        main.pause().stop();

        final LocationActivity location = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        final RecyclerView list = location.findViewById(R.id.recycleViewLocations);
        // Rows appear before their flags load, so the test waits until all four rows have flag
        // images.
        waitUntil(() -> flagsLoaded(list));
        assertEquals("Amsterdam", text(list.getChildAt(0), R.id.textViewLocationTitle));
        assertEquals(View.GONE, location.findViewById(R.id.bar).getVisibility());
        list.getChildAt(2).performClick();
        waitUntil(location::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        assertEquals("London", backend.account(EMAIL).location());
        assertEquals("London", settings.getLocation(app).getName());
        assertNotNull(settings.getLocationImage(app));

        main.restart().resume();
        waitUntil(() -> tunnel.isTunnelAlive());
        // After the restart, no NeedToCheckStatusEvent sticky event may remain once the tunnel is
        // up.
        assertNull(EventBus.getDefault().getStickyEvent(NeedToCheckStatusEvent.class));
        assertEquals(100, bar.getProgress(), 0);
        assertEquals("100 %", percent.getText().toString());
        // The backend's server answer must carry the same sshport as the saved server settings.
        assertTrue(api("mobile-app/server", null).contains("\"sshport\":\"" + settings.getServerSettings(app).getSshport()));
    }

    @Test
    public void movingFromASavedLocationAsksFirst() throws Exception {
        login();
        relaunch("London");
        SessionManager.getInstance().createSession("http://127.0.0.1/");
        final LocationActivity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        final RecyclerView list = location.findViewById(R.id.recycleViewLocations);
        // Only the row count is waited for here, because the flags are not checked in this test.
        waitUntil(() -> list.getChildCount() == 4);
        assertEquals(View.VISIBLE, location.findViewById(R.id.bar).getVisibility());
        // Only the saved location's row carries the tick.
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.imageViewChose)).getDrawable());
        assertNotNull(((ImageView) list.getChildAt(2).findViewById(R.id.imageViewChose)).getDrawable());
        // the ticked row's holder, recycled for another row, loses the tick
        RecyclerView.ViewHolder ticked = list.getChildViewHolder(list.getChildAt(2));
        // Binding the ticked holder to position 0 must clear the tick, or a recycled row would
        // show it wrongly.
        list.getAdapter().bindViewHolder(ticked, 0);
        assertNull(((ImageView) ticked.itemView.findViewById(R.id.imageViewChose)).getDrawable());
        // The holder is bound back to position 2 so the list matches what is shown before row 0 is
        // clicked.
        list.getAdapter().bindViewHolder(ticked, 2);
        // locations equal without case are one key
        Location saved = settings.getLocation(app);
        // A set holding the saved location must treat "LONDON" with the same image URL as present.
        assertTrue(new HashSet<>(Collections.singleton(saved)).contains(new Location("LONDON", saved.getImageUrl())));

        // With a saved location, picking another row asks first, through "location_caution",
        // instead of moving at once.
        list.getChildAt(0).performClick();
        idle();
        AlertDialog question = dialog(location, "location_caution");
        // The question names the current location first and the new one second.
        assertEquals(app.getString(R.string.change_location_question, "London", "Amsterdam"), text(question, android.R.id.message));
        question.getButton(BUTTON_POSITIVE).performClick();
        waitUntil(location::isFinishing);
        assertEquals("Amsterdam", backend.account(EMAIL).location());
        assertEquals("Amsterdam", settings.getLocation(app).getName());
        assertTrue(sessions().isEmpty());
        assertNotNull(EventBus.getDefault().getStickyEvent(ReLaunchedServerEvent.class));
    }

    @Test
    public void aLostServerWithASavedLocationOffersRelaunchOrSelect() throws Exception {
        login();
        relaunch("Frankfurt");
        // The server is removed on the backend side only, so the app still holds Frankfurt as its
        // saved location.
        backend.account(EMAIL).dropServer();
        ActivityController<MainActivity> main = startMain();
        final MainActivity activity = main.get();
        waitUntil(() -> dialog(activity, "need_set_or_relaunch") != null);
        // Select starts LocationActivity, but it is not opened, so MainActivity stays in front.
        dialog(activity, "need_set_or_relaunch").findViewById(R.id.buttonSelect).performClick();
        idle();
        assertEquals(LocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Resuming asks for the status again, and the same choice comes back.
        main.pause().resume();
        waitUntil(() -> dialog(activity, "need_set_or_relaunch") != null);
        Button relaunch = dialog(activity, "need_set_or_relaunch").findViewById(R.id.buttonRelaunch);
        assertEquals("Relaunch in Frankfurt", relaunch.getText().toString());
        relaunch.performClick();
        // Relaunch deploys again in the saved location, and the tunnel comes up without the list
        // being shown.
        waitUntil(() -> tunnel.isTunnelAlive());
        assertEquals("Frankfurt", backend.account(EMAIL).location());
    }

    @Test
    public void aBurnedServerGoesStraightToTheLocationPrompt() throws Exception {
        login();
        relaunch("London");
        settings.setServerBurned(app, true);
        ActivityController<MainActivity> main = startMain();
        final MainActivity activity = main.get();
        waitUntil(() -> dialog(activity, "need_set_location") != null);
        assertNull(dialog(activity, "need_set_or_relaunch"));
        assertFalse(settings.isLocationExist(app));

        // the settings asked for on a lost server come back once the wait screen is gone
        api("mobile-app/server/burn", "{}");
        status(activity, "{status:NOACCTID}");
        main.pause().stop().destroy();
        // Removed from started so the teardown does not close an activity that is already
        // destroyed.
        started.remove(main);
        List<?> calls = ReflectionHelpers.getStaticField(BaseController.class, "callList");
        // Calls queued by the wait screen must still be sent and removed from callList after it is
        // gone.
        waitUntil(calls::isEmpty);
    }

    @Test
    public void deployingPast300SecondsAsksToRestart() throws Exception {
        backend.holdDeploying = true;
        backend.timeScale = 100;
        login();
        relaunch("London");
        SessionManager.getInstance().createSession("http://127.0.0.1/");
        final MainActivity activity = startMain().get();
        // The restart question appears only after the wait screen's deploying time passes 300 s.
        waitUntil(() -> restart(activity) != null);
        AlertDialog restart = restart(activity);
        assertEquals(app.getString(R.string.server_fail_creation), text(restart, android.R.id.message));
        // Accepting the restart clears the sessions and keeps the wait screen up.
        restart.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(sessions().isEmpty());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("WaitServerFragment"));
    }

    @Test
    public void progressFollowsTheDeployingSeconds() throws Exception {
        backend.holdDeploying = true;
        backend.timeScale = 0;
        login();
        relaunch("London");
        final MainActivity a = startMain().get();
        // The progress layout becomes visible once the wait screen shows a server being deployed.
        waitUntil(() -> a.findViewById(R.id.progress_layout).getVisibility() == View.VISIBLE);
        assertEquals("Deploying your server in London", text(a, R.id.status));
        // below 100 s: half the seconds, never lower than now; 100 to 300 s: left alone
        assertEquals("20 %", status(a, "{status:DEPLOYING,totalseconds:40}"));
        assertEquals("20 %", status(a, "{status:DEPLOYING,totalseconds:30}"));
        assertEquals("30 %", status(a, "{status:DEPLOYING,totalseconds:60}"));
        assertEquals("30 %", status(a, "{status:DEPLOYING,totalseconds:200}"));
        // At 130 s, which is inside the range left alone, a report carrying a message still moves
        // the progress to 70 % and shows the message as the status.
        assertEquals("70 %", status(a, "{status:DEPLOYING,totalseconds:130,message:'Configuring your server'}"));
        assertEquals("Configuring your server", text(a, R.id.status));
        // Past 300 s the percent drops to 0 and the restart question is queued.
        assertEquals("0 %", status(a, "{status:DEPLOYING,totalseconds:301}"));
        // The dialog is added in a pending fragment transaction, so running it now lets restart(a)
        // find it.
        a.getSupportFragmentManager().executePendingTransactions();
        assertEquals(app.getString(R.string.server_fail_creation), text(restart(a), android.R.id.message));
        // 100 holds: neither a deploying report nor a tick moves it
        assertEquals("100 %", status(a, "{status:RUNNING,credentials:{ipv4:'127.0.0.1',sshport:1,sshkey:k,proxyport:1}}"));
        assertEquals("100 %", status(a, "{status:DEPLOYING,totalseconds:60}"));
        EventBus.getDefault().post(new UpdateProgressEvent(1, 1000));
        assertEquals(100, ((CircleProgressbar) a.findViewById(R.id.progress)).getProgress(), 0);
    }

    static boolean flagsLoaded(RecyclerView list) {
        // Returns false as soon as any row has no flag drawable yet.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ImageView) list.getChildAt(i).findViewById(R.id.imageViewFlag)).getDrawable() == null) {
                return false;
            }
        }
        // Requires exactly four rows, so an empty list, or one still filling, counts as not
        // loaded.
        return list.getChildCount() == 4;
    }

    /** The wait screen's percent after a status report. */
    static String status(MainActivity a, String json) {
        // The percent is read right after posting, so the assertions rely on the wait screen
        // handling the event inside post on the test thread.
        EventBus.getDefault().post(new ServerStatusEvent(new Gson().fromJson(json, ServerStatusResponse.class)));
        return text(a, R.id.percent);
    }
}
