/*
 * Robolectric tests of browsing once a server and tunnel are up. They cover how typed input
 * becomes an address or a search, back, erase and VIEW intents, cookie clearing when the activity
 * finishes, and burning the identity. shownUrl checks that the browser fragment is present and
 * that the URL bar matches the WebView's last loaded URL. showsUrlInput and back check the return
 * to the URL input. Each test leaves the browser through back or erase before opening the next
 * page, because sessions are shared through the SessionManager singleton.
 */
package com.zenlaro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenlaro.browser.ui.activity.MainActivity;
import com.zenlaro.browser.ui.fragment.WaitServerFragment;
import com.zenlaro.browser.utils.BurnerSettings;

import org.junit.Test;
import org.mozilla.focus.search.SearchEngineManager;
import org.mozilla.focus.session.SessionManager;
import org.mozilla.focus.utils.Settings;
import org.robolectric.android.controller.ActivityController;

public class BrowseTest extends ServerTestCase {

    private static String shownUrl(MainActivity activity) {
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("browser"));
        String url = ((TextView) activity.findViewById(R.id.display_url)).getText().toString();
        // Comparing with the shadow's last loaded URL proves the page was really loaded, not just
        // written into the bar.
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        return url;
    }

    private static boolean showsUrlInput(MainActivity activity) {
        // Both halves are needed: the URL input fragment must be there and the browser fragment
        // must be gone.
        return activity.getSupportFragmentManager().findFragmentByTag("url_input") != null
                && activity.getSupportFragmentManager().findFragmentByTag("browser") == null;
    }

    /** Back from a page without history: the URL input returns once the browser has left. */
    private static void back(MainActivity activity) throws Exception {
        activity.onBackPressed();
        // The browser leaves through a fragment transaction, so the test waits until the input
        // screen is back.
        waitUntil(() -> showsUrlInput(activity));
    }

    @Test
    public void anAddressOpensThroughTheTunnelWordsAreSearchedEmptyOpensNothing() throws Exception {
        final MainActivity activity = usualState().get();
        // Web traffic goes through a local proxy, with the same port for http and https.
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
        assertEquals(System.getProperty("http.proxyPort"), System.getProperty("https.proxyPort"));
        assertEquals(System.getProperty("http.proxyPort") + ":127.0.0.1:"
                + BurnerSettings.getInstance().getServerSettings(app).getProxyport(), forwarding());

        open(activity, "127.0.0.1:8080/page");
        assertEquals("http://127.0.0.1:8080/page", shownUrl(activity));
        back(activity);
        // Words become a search. The outer spaces are trimmed and each inner space becomes "+", so
        // the two spaces here give "private++browsing" with the default engine.
        open(activity, " private  browsing ");
        assertEquals("https://duckduckgo.com/?q=private++browsing", shownUrl(activity));
        back(activity);
        Settings.getInstance(app).setDefaultSearchEngine(SearchEngineManager.getInstance().getSearchEngines().get(0));
        open(activity, "tor");
        assertEquals("https://www.google.com/search?q=tor", shownUrl(activity));
        back(activity);
        open(activity, "https://example.org/a?b=c");
        assertEquals("https://example.org/a?b=c", shownUrl(activity));
        back(activity);
        // Blank input opens no browser and creates no session.
        open(activity, "   ");
        assertTrue(showsUrlInput(activity));
        assertTrue(SessionManager.getInstance().getSessions().getValue().isEmpty());
    }

    @Test
    public void backEraseTheEraseActionAndViewIntents() throws Exception {
        ActivityController<MainActivity> main = usualState();
        final MainActivity activity = main.get();
        open(activity, "127.0.0.1:8080/a");
        WebView web = activity.findViewById(R.id.webview);
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("http://127.0.0.1:8080/a", shownUrl(activity));

        menu(activity, R.id.erase);
        waitUntil(() -> showsUrlInput(activity));
        assertTrue(SessionManager.getInstance().getSessions().getValue().isEmpty());
        // The snackbar is added after the erase, so the test waits for its view before reading its
        // text.
        waitUntil(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.feedback_erase),
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());

        // Each VIEW intent opens its URL in the same activity through newIntent.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/b")));
        idle();
        assertEquals("http://127.0.0.1:8080/b", shownUrl(activity));
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/c")));
        idle();
        assertEquals("http://127.0.0.1:8080/c", shownUrl(activity));
        // An intent with the action "erase" erases like the menu item does.
        main.newIntent(new Intent("erase"));
        idle();
        waitUntil(() -> showsUrlInput(activity));
        assertTrue(SessionManager.getInstance().getSessions().getValue().isEmpty());

        CookieManager.getInstance().setCookie("http://127.0.0.1:8080/", "seen=1");
        main.pause();
        // Pausing the activity keeps the cookie while it stays open.
        assertEquals("seen=1", CookieManager.getInstance().getCookie("http://127.0.0.1:8080/"));
        main.resume();
        activity.finish();
        main.pause();
        // Pausing after finish() clears every cookie.
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1:8080/"));
    }

    @Test
    public void burnIdentityBurnsTheServerAndTheWaitScreenAsksForALocation() throws Exception {
        final MainActivity activity = usualState().get();
        open(activity, "127.0.0.1:8080/a");
        menu(activity, R.id.burn_identity);
        // Burning the identity must clear the sessions, the location and its image, and show the
        // wait screen, all before the looper runs again.
        assertTrue(SessionManager.getInstance().getSessions().getValue().isEmpty());
        assertFalse(BurnerSettings.getInstance().isLocationExist(app));
        assertNull(BurnerSettings.getInstance().getLocationImage(app));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(WaitServerFragment.FRAGMENT_TAG));
        // The backend then drops the server and the wait screen asks for a new location. Both
        // happen later, so the test waits for both.
        waitUntil(() -> backend.account("user@example.com").location() == null
                && activity.getSupportFragmentManager().findFragmentByTag("need_set_location") != null);
    }
}
