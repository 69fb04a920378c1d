/*
 * Robolectric tests of the account flows: sign-in, sign-up by device id, password reset, the
 * account screen, log-out and token refresh, each checked against the backend and the
 * BurnerSettings singleton. The helpers drive real views. type and text cast the view found by id,
 * click performs a click and then drains the main looper, and shows looks a fragment up by tag.
 * Several tests pause and stop MainActivity while a LoginActivity or AccountActivity runs in front
 * of it, then restart and resume it to check how it reacts to the new state. Tests that need a
 * token call signIn first, because the account screen and log-out depend on it.
 */
package com.zenlaro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlaro.browser.service.controler.ServerController;
import com.zenlaro.browser.service.request.body.ServerSettingsBody;
import com.zenlaro.browser.ui.activity.AccountActivity;
import com.zenlaro.browser.ui.activity.LoginActivity;
import com.zenlaro.browser.ui.activity.MainActivity;
import com.zenlaro.browser.ui.fragment.ForgotPasswordFragment;
import com.zenlaro.browser.ui.fragment.WaitServerFragment;
import com.zenlaro.browser.utils.BurnUtils;
import com.zenlaro.browser.utils.BurnerSettings;


import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestCase {

    /**
     * The singleton the app itself reads. AppTestCase clears its static credentials field before
     * each test, so a token never leaks from one test into the next.
     */
    private final BurnerSettings settings = BurnerSettings.getInstance();

    private LoginActivity login(int type) {
        // The "type" extra picks the form. These tests use 0 for the form with the sign-in button
        // and 1 for the form with the reset-password button.
        return open(LoginActivity.class, new Intent().putExtra("type", type)).get();
    }

    /**
     * The cast fails with ClassCastException if the id is not an EditText, so only input fields
     * may be passed here.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in through the sign-in form and waits until the form closes. */
    private void signIn(Intent intent, String email) throws Exception {
        // The intent is either the one MainActivity started or a blank one. Both reach the same
        // form, and the password is always "secret", which the backend accepts.
        final LoginActivity login = open(LoginActivity.class, intent).get();
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPassword, "secret");
        click(login.findViewById(R.id.buttonLogin));
        // The request answers on another thread, so idling the looper once is not enough;
        // waitUntil keeps draining it until the form finishes or 20 s pass.
        waitUntil(() -> login.isFinishing());
        // Checking RESULT_OK here makes a rejected sign-in fail inside the helper, not at some
        // later assertion.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** Signs in, then forgets the account that the sign-in fetched, so that only a later fetch stores one. */
    private void signInAndForgetTheAccount() throws Exception {
        signIn(new Intent(), "user@example.com");
        // The sign-in also fetches the account. Waiting for it before clearing it stops a late
        // answer from refilling the setting afterwards.
        waitUntil(() -> settings.getAccountInfo(app) != null);
        settings.saveAccountInfo(app, null);
    }

    /** ButterKnife's click handlers take one click until the main looper runs again. */
    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void clickYes(FragmentActivity activity, String tag) {
        // A missing tag gives a null fragment and a NullPointerException, so the dialog must
        // already be shown when this runs.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        click(((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static boolean shows(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    @Test
    public void signInStoresTheTokenAndTheStartShowsTheWaitScreen() throws Exception {
        ActivityController<MainActivity> main = startMain();
        click(main.get().findViewById(R.id.buttonLogin));
        // The button only starts LoginActivity. The test takes that intent and opens the activity
        // itself with open().
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();

        signIn(intent, "user@example.com");
        assertTrue(settings.hasCurrentToken(app));
        main.restart().resume();
        idle();
        assertTrue(shows(main.get(), WaitServerFragment.FRAGMENT_TAG));

        // the same run, MainActivity not created again: the account screen shows the account
        waitUntil(() -> settings.getAccountInfo(app) != null);
        // A null intent opens the screen with no extras. It must read the account from the
        // settings filled during this run.
        AccountActivity account = open(AccountActivity.class, null).get();
        assertEquals("Test User", text(account, R.id.account_name));
        assertEquals("user@example.com", text(account, R.id.account_email));
    }

    @Test
    public void theSignInFormChecksItsFieldsAndRecoversFromAWrongPassword() throws Exception {
        final LoginActivity login = login(0);
        final View button = login.findViewById(R.id.buttonLogin);
        type(login, R.id.editTextEmail, "user@example.com");
        // Only the email is filled. The error toast comes back without a request, so no waitUntil
        // is needed.
        click(button);
        assertEquals("The user is not authorized", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
        assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());

        // Without the reset, the next assertion could pass on the toast left over from the first
        // click.
        ShadowToast.reset();
        type(login, R.id.editTextPassword, "wrong");
        click(button);
        // The enabled button marks the end of the wrong-password request, because the button stays
        // disabled while it runs.
        waitUntil(() -> button.isEnabled());
        assertEquals("The user is not authorized", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());
        // A rejected password must store no token and must keep the form open.
        assertFalse(settings.hasCurrentToken(app));
        assertFalse(login.isFinishing());

        click(login.findViewById(R.id.textViewForgotPassword));
        idle();
        assertTrue(shows(login, ForgotPasswordFragment.FRAGMENT_TAG));
    }

    @Test
    public void signUpLogsInWithTheDeviceIdAndLeavesThePromo() throws Exception {
        ActivityController<MainActivity> main = startMain();
        click(main.get().findViewById(R.id.buttonSignUp));
        // Sign-up needs no input. Opening LoginActivity with this intent registers the device id
        // on its own.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();

        final LoginActivity signUp = open(LoginActivity.class, intent).get();
        waitUntil(() -> signUp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        // The backend keys the new account by BurnUtils.getUniqueId, so the device id works as the
        // login name.
        assertNotNull(backend.account(BurnUtils.getUniqueId(app)));
        String token = settings.getCurrentToken(app);
        main.restart().resume();
        idle();
        // Once signed up, resuming MainActivity must not bring back the promo.
        assertFalse(shows(main.get(), "promo_fragment"));

        // the sign-in form's link signs up the same way
        final LoginActivity login = login(0);
        click(login.findViewById(R.id.textViewSignUp));
        waitUntil(() -> login.isFinishing());
        assertNotEquals(token, settings.getCurrentToken(app));
    }

    @Test
    public void forgotPasswordShowsTheServersMessageAndResetsTheForm() throws Exception {
        final LoginActivity login = login(1);
        final View button = login.findViewById(R.id.buttonResetPassword);
        type(login, R.id.editTextEmail, "user@example.com");
        click(button);
        // The reset request answers on another thread; the "show_message" dialog appears only once
        // it succeeds.
        waitUntil(() -> shows(login, "show_message"));
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("show_message");
        assertEquals("A password reset link was sent to user@example.com", ((TextView) dialog.getDialog()
                .findViewById(android.R.id.message)).getText().toString());
        assertEquals("", text(login, R.id.editTextEmail));
        assertTrue(button.isEnabled());
        // The dialog is dismissed so the second request starts from a form with no dialog open.
        dialog.dismiss();
        idle();

        // The backend has no such account. The form then shows no message dialog, but it still
        // clears the field and hides the progress bar.
        type(login, R.id.editTextEmail, "nobody@example.com");
        click(button);
        waitUntil(() -> button.isEnabled());
        assertEquals("", text(login, R.id.editTextEmail));
        assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());
        assertFalse(shows(login, "show_message"));
    }

    @Test
    public void theAccountScreenShowsTheAccountFetchedAtStart() throws Exception {
        signInAndForgetTheAccount();
        // The account was cleared by the helper, so only the fetch that MainActivity makes at
        // start can fill it again.
        startMain();
        waitUntil(() -> settings.getAccountInfo(app) != null);

        AccountActivity account = open(AccountActivity.class, null).get();
        assertEquals("Test User", text(account, R.id.account_name));
        assertEquals("user@example.com", text(account, R.id.account_email));
        // Only a prefix is compared, because the seconds depend on how long the test has run.
        assertTrue(text(account, R.id.account_time).startsWith("Your account is active for 29 days 23:59:"));
    }

    @Test
    public void logOutBurnsTheServerClearsTheSettingsAndShowsThePromo() throws Exception {
        signIn(new Intent(), "user@example.com");
        // The server is relaunched directly through the controller, so there is a location for
        // log-out to burn.
        ServerController.getInstance().reLaunchServer(app, null, new ServerSettingsBody("London"));
        waitUntil(() -> backend.account("user@example.com").location() != null);
        ActivityController<MainActivity> main = startMain();
        main.pause().stop();

        ActivityController<AccountActivity> account = open(AccountActivity.class, null);
        // This click only opens the "logout_caution" question. Nothing is cleared until its
        // positive button is pressed.
        click(account.get().findViewById(R.id.account_logout));
        idle();
        // Back leaves the question open: only its buttons close it
        ((DialogFragment) account.get().getSupportFragmentManager().findFragmentByTag("logout_caution")).getDialog().onBackPressed();
        idle();
        // The question is still found by its tag here, which shows that Back did not close it.
        clickYes(account.get(), "logout_caution");
        assertTrue(account.get().isFinishing());

        main.restart().resume();
        idle();
        assertTrue(shows(main.get(), "promo_fragment"));
        assertNull(settings.getCurrentToken(app));
        // The server is burned by a request on another thread, so the backend is polled until its
        // location is cleared.
        waitUntil(() -> backend.account("user@example.com").location() == null);
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallReplayedAnUnknownOneShowsThePromo() throws Exception {
        signInAndForgetTheAccount();
        String token = settings.getCurrentToken(app);
        // With a 1.5 s lifetime and a 1.6 s sleep, the stored token has expired before
        // MainActivity makes its first call.
        backend.tokenLifetimeMillis = 1500;
        Thread.sleep(1600);
        ActivityController<MainActivity> first = startMain();
        waitUntil(() -> settings.getAccountInfo(app) != null);
        // The long lifetime is restored so that later calls in this test do not expire.
        backend.tokenLifetimeMillis = 60 * 60 * 1000L;
        assertNotEquals(token, settings.getCurrentToken(app));
        assertTrue(settings.hasCurrentToken(app));
        // The first MainActivity is closed so it receives no events from the unknown-token run
        // below.
        first.close();

        // The backend does not know this token, so it cannot be refreshed. The app drops it and
        // shows the promo.
        settings.setCurrentToken(app, "unknown");
        final MainActivity main = startMain().get();
        waitUntil(() -> !settings.hasCurrentToken(app));
        idle();
        assertTrue(shows(main, "promo_fragment"));
    }
}
