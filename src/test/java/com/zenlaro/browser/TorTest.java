/*
 * Tests choosing a Tor exit from the browser. When Tor is running, the Tor menu item shows
 * SelectTorDialog with the current exit; otherwise it starts SelectTorActivity, which lists the
 * exits. The test registers itself on the EventBus, and the last NewTORWasStarted or
 * NewTORWasNotStarted event is kept in heard. throughTor checks that the tunnel's first local
 * forward now leads to the server's Tor proxy port. Every test begins from usualState and relies
 * on waitUntil, because events, dialogs and tunnel changes arrive asynchronously.
 */
package com.zenlaro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlaro.browser.event.NewTORWasNotStarted;
import com.zenlaro.browser.event.NewTORWasStarted;
import com.zenlaro.browser.event.StartNewTOREvent;
import com.zenlaro.browser.model.TorNode;
import com.zenlaro.browser.service.controler.ServerController;
import com.zenlaro.browser.service.request.body.ServerSettingsBody;
import com.zenlaro.browser.ui.activity.MainActivity;
import com.zenlaro.browser.ui.activity.SelectTorActivity;
import com.zenlaro.browser.ui.dialog.SelectTorDialog;
import com.zenlaro.browser.utils.BurnerSettings;
import com.zenlaro.browser.utils.SshTunnelHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TorTest extends ServerTestCase {
    /**
     * volatile because events may be posted from a thread other than the one polling in waitUntil.
     */
    private volatile Object heard;

    @Subscribe
    public void on(NewTORWasStarted event) {
        heard = event;
    }

    @Subscribe
    public void on(NewTORWasNotStarted event) {
        heard = event;
    }

    private boolean throughTor() throws Exception {
        return BurnerSettings.getInstance().isTorEnabled(app) && forwarding().equals(System.getProperty("http.proxyPort")
                + ":127.0.0.1:" + BurnerSettings.getInstance().getServerSettings(app).getTorproxyport());
    }

    /** Opens the browser's Tor dialog and waits until it shows an exit or has opened the list. */
    private static SelectTorDialog torDialog(final MainActivity activity) throws Exception {
        // Waiting ends in one of two cases. Either the activity has a pending start, which is the
        // exit list, and null is returned. Or the select_tor dialog exists and its main layout is
        // visible. Since && binds tighter than ||, the fragment is looked up only when no start is
        // pending. The one-element array lets the lambda hand the dialog back out.
        menu(activity, R.id.tor);
        final SelectTorDialog[] dialog = new SelectTorDialog[1];
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null
                || (dialog[0] = (SelectTorDialog) activity.getSupportFragmentManager().findFragmentByTag("select_tor")) != null
                && dialog[0].getDialog().findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        return dialog[0];
    }

    private static String text(SelectTorDialog dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    /** A row's flag and its five bandwidth icons: F full, H half, - none. */
    private static String icons(View row) {
        StringBuilder s = new StringBuilder(((TextView) row.findViewById(R.id.textViewLocationTitle)).getText() + " ");
        for (int id : new int[]{R.id.imageViewFlag, R.id.imageViewZipper1, R.id.imageViewZipper2,
                R.id.imageViewZipper3, R.id.imageViewZipper4, R.id.imageViewZipper5}) {
            Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
            // A drawable that was not built from a resource counts as none.
            int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
            // Any resource other than the two bar images is written as its entry name followed by
            // a space, which is how the flag appears. Germany with four full bars then none gives
            // "Germany flag_de FFFF-".
            s.append(res == R.drawable.lighting_10 ? "F" : res == R.drawable.lighting_6 ? "H" : res == 0 ? "-"
                    : row.getResources().getResourceEntryName(res) + " ");
        }
        return s.toString();
    }

    @Test
    public void notConnectedTheDialogOpensTheExitsAndGermanyStartsThroughTheTorPort() throws Exception {
        // Registered so that the on methods can record the Tor result; it is unregistered at the
        // end.
        EventBus.getDefault().register(this);
        ActivityController<MainActivity> main = usualState();
        // A page is opened first so the test can later check that it is still displayed once Tor
        // has started.
        open(main.get(), "127.0.0.1:8080/a");
        // Without Tor running, the menu starts the exit list instead of showing the dialog.
        torDialog(main.get());
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SelectTorActivity.class.getName(), intent.getComponent().getClassName());

        // The main activity pauses and stops as it would when covered by the list.
        main.pause().stop();
        ActivityController<SelectTorActivity> select = Robolectric.buildActivity(SelectTorActivity.class, intent).setup();
        started.add(select);
        final RecyclerView list = select.get().findViewById(R.id.recycleView);
        // The four exits load asynchronously, so the test waits until all of their rows are bound.
        waitUntil(() -> list.getChildCount() == 4);
        assertEquals("United States flag_us FFFFF", icons(list.getChildAt(0)));
        assertEquals("Germany flag_de FFFF-", icons(list.getChildAt(1)));
        assertEquals("Netherlands flag_nl FFF--", icons(list.getChildAt(2)));
        assertEquals("France flag_fr FH---", icons(list.getChildAt(3)));

        select.get().findViewById(R.id.read_me_text_view).performClick();
        idle();
        DialogFragment readMe = (DialogFragment) select.get().getSupportFragmentManager().findFragmentByTag("show_message");
        assertEquals(app.getString(R.string.read_me_text),
                ((TextView) readMe.getDialog().findViewById(android.R.id.message)).getText().toString());
        // Tapping Germany finishes the list.
        list.getChildAt(1).performClick();
        assertTrue(select.get().isFinishing());
        // The lifecycle is replayed in the order Android uses on return: the finishing activity
        // pauses, the main one restarts and resumes, then the finishing one stops.
        select.pause();
        main.restart().resume();
        select.stop();
        // Waits until the started event has arrived and the forward goes through the Tor port.
        waitUntil(() -> heard instanceof NewTORWasStarted && throughTor());
        assertEquals("DE", backend.account("user@example.com").torExit());
        assertEquals("Germany", BurnerSettings.getInstance().getTorSettings(app).getCountryName());
        assertTrue(SshTunnelHelper.getInstance().checkServerForReachable(app));
        // The page opened before Tor is still shown, now with the http scheme added.
        assertEquals("http://127.0.0.1:8080/a", ((TextView) main.get().findViewById(R.id.display_url)).getText().toString());
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void connectedTheDialogShowsTheExitCancelSelectAndRelaunch() throws Exception {
        MainActivity activity = usualState().get();
        open(activity, "127.0.0.1:8080/a");
        // The forward before Tor, kept so the test can see it restored once Tor is turned off.
        String plain = forwarding();
        // Starts Tor directly so the dialog has an exit to show.
        assertTrue(SshTunnelHelper.getInstance().startTor("US"));
        SelectTorDialog dialog = torDialog(activity);
        assertEquals("Your Tor exit is in USA.", text(dialog, R.id.text));
        // Cancel only closes the dialog and leaves Tor as it is.
        dialog.getDialog().findViewById(R.id.buttonCancel).performClick();
        idle();

        assertTrue(SshTunnelHelper.getInstance().startTor("DE"));
        dialog = torDialog(activity);
        assertEquals("Your Tor exit is in Germany.", text(dialog, R.id.text));
        assertEquals("Relaunch in Germany", text(dialog, R.id.buttonCurrent));
        // Asking for a new exit starts the list and turns Tor off first: the forward returns to
        // the plain one and the setting reads disabled.
        dialog.getDialog().findViewById(R.id.buttonNew).performClick();
        idle();
        assertEquals(SelectTorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(plain, forwarding());
        assertFalse(BurnerSettings.getInstance().isTorEnabled(app));

        // The dialog still offers to relaunch in Germany. Pressing it routes the forward through
        // the Tor port again and closes the dialog.
        torDialog(activity).getDialog().findViewById(R.id.buttonCurrent).performClick();
        waitUntil(this::throughTor);
        assertEquals("DE", backend.account("user@example.com").torExit());
        assertEquals("de", BurnerSettings.getInstance().getTorSettings(app).getCountryCode());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("select_tor"));
    }

    @Test
    public void aRefusedExitLeavesTorAsItWasAndANewServerTurnsTorOff() throws Exception {
        EventBus.getDefault().register(this);
        usualState();
        String plain = forwarding();
        // The backend refuses this exit code. The sticky post means a subscriber registered later
        // still receives the event.
        EventBus.getDefault().postSticky(new StartNewTOREvent(new TorNode("Nowhere", "XX")));
        // Waits for both the failure event and its toast.
        waitUntil(() -> heard instanceof NewTORWasNotStarted && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.tor_not_started), ShadowToast.getTextOfLatestToast());
        // A refused exit changes nothing: Tor stays off, no Tor settings are stored, the account
        // has no exit and the forward is unchanged.
        assertFalse(BurnerSettings.getInstance().isTorEnabled(app));
        assertNull(BurnerSettings.getInstance().getTorSettings(app));
        assertNull(backend.account("user@example.com").torExit());
        assertEquals(plain, forwarding());
        EventBus.getDefault().unregister(this);

        // With Tor enabled, relaunching the server in another location turns Tor off by the time
        // the call returns.
        BurnerSettings.getInstance().setTorEnabled(app, true);
        ServerController.getInstance().reLaunchServer(app, null, new ServerSettingsBody("Amsterdam"));
        assertFalse(BurnerSettings.getInstance().isTorEnabled(app));
    }
}
