/*
 * Robolectric tests of the purchase screen that an expired account reaches, run against the fake
 * Backend and a store whose owned purchases are the static BillingClient.ownedPurchases list.
 * openPurchaseScreen signs in and waits until MainActivity asks for PurchaseActivity while the
 * wait screen is shown. It then starts that activity with the same intent and waits for two
 * product rows. Each test then acts on those rows or the back button and checks the screen, the
 * backend account, the stored settings and the store list.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenlaro.browser.AppTestCase;
import com.zenlaro.browser.R;
import com.zenlaro.browser.service.controler.AccountController;
import com.zenlaro.browser.ui.activity.MainActivity;
import com.zenlaro.browser.ui.activity.PurchaseActivity;
import com.zenlaro.browser.ui.fragment.WaitServerFragment;
import com.zenlaro.browser.utils.BurnerSettings;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** In the store's package, so a test can give the store an owned purchase. */
public class PurchaseTest extends AppTestCase {

    /**
     * Kept so a test can bring MainActivity back after the purchase screen closes.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<PurchaseActivity> purchase;
    private RecyclerView list;

    /**
     * The list is static and would otherwise carry one test's purchase into the next.
     */
    @After
    public void emptyTheStore() {
        BillingClient.ownedPurchases.clear();
    }

    /** The expired account signs in; the wait screen's request gets 403 and opens the purchase screen. */
    private PurchaseActivity openPurchaseScreen() throws Exception {
        main = startMain();
        AccountController.getInstance().callLogin(app, "expired@example.com", "secret");
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still take it.
        waitUntil(() -> {
            Intent next = shadowOf(main.get()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(PurchaseActivity.class.getName());
        });
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag(WaitServerFragment.FRAGMENT_TAG) != null);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // MainActivity is paused and stopped as it would be behind the new screen, so a later
        // restart().resume() replays the return to it.
        main.pause().stop();
        purchase = open(PurchaseActivity.class, intent);
        list = purchase.get().findViewById(R.id.listPurchases);
        // Two rows, one per product, month then year.
        waitUntil(() -> list.getChildCount() == 2);
        return purchase.get();
    }

    private String button(int i) {
        // Each row is a TextView whose text is the label under test.
        return ((TextView) list.getChildAt(i)).getText().toString();
    }

    private Backend.Account account() {
        return backend.account("expired@example.com");
    }

    @Test
    public void anExpiredAccountGetsThePurchaseScreenListingTheProducts() throws Exception {
        openPurchaseScreen();
        assertEquals("Sub month", button(0));
        assertEquals("Sub year", button(1));
    }

    @Test
    public void buyingFromTheUnpaidStoreSendsAndActivatesNothing() throws Exception {
        PurchaseActivity screen = openPurchaseScreen();
        // Tapping the month product with nothing owned must leave the screen open, the account
        // unfunded and the label unchanged.
        list.getChildAt(0).performClick();
        idle();
        assertFalse(screen.isFinishing());
        assertEquals(0, account().secondsRemaining());
        assertEquals("Sub month", button(0));
    }

    @Test
    public void anOwnedPurchaseIsRestoredActivatedAndConsumedAndTheWaitGoesOn() throws Exception {
        // Added before the screen opens, so the year product is listed as restorable.
        BillingClient.ownedPurchases.add(new Purchase("sub_year", "purchase-1"));
        final PurchaseActivity screen = openPurchaseScreen();
        assertEquals("Sub month", button(0));
        // A restorable product is labelled "Restore subscription", a space, a newline, a space,
        // then its name.
        assertEquals("Restore subscription \n Sub year", button(1));

        list.getChildAt(1).performClick();
        waitUntil(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // More than 364 days (364 × 86400 = 31,449,600 seconds) shows the backend credited a year,
        // and the next check shows the app stored a subscription too.
        assertTrue(account().secondsRemaining() > 364 * 86400);
        assertTrue(BurnerSettings.getInstance().getAccountInfo(app).getSubscription().getSecondsRemaining() > 0);
        // Consuming the purchase removes it from the store's owned list.
        assertTrue(BillingClient.ownedPurchases.isEmpty());

        main.restart().resume();
        // Back on MainActivity the wait goes on to the step tagged need_set_location.
        waitUntil(() -> main.get().getSupportFragmentManager().findFragmentByTag("need_set_location") != null);
    }

    @Test
    public void backStoresAnEmptyTokenAndTheStartShowsThePromo() throws Exception {
        PurchaseActivity screen = openPurchaseScreen();
        screen.findViewById(R.id.back).performClick();
        idle();
        assertTrue(screen.isFinishing());
        // Back stores an empty string rather than leaving the token unset.
        assertEquals("", BurnerSettings.getInstance().getCurrentToken(app));
        main.restart().resume();
        idle();
        // With an empty token the start screen shows the fragment tagged promo_fragment.
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("promo_fragment") != null);
    }
}
