/*
 * Shows one Session's page. createForSession stores the session, and onCreateView shows its URL in
 * the bar and loads it into the layout's web view. The menu can erase every session, post events
 * asking to burn the identity or restart Tor, or open the Tor exit list or the preferences. Back
 * walks the web view's history and, once at its start, removes the current session through
 * SessionManager.
 */
package com.zenlaro.browser.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenlaro.browser.R;
import com.zenlaro.browser.event.BurnIdentityEvent;
import com.zenlaro.browser.event.StartNewTOREvent;
import com.zenlaro.browser.ui.activity.BaseActivity;
import com.zenlaro.browser.ui.activity.SelectTorActivity;
import com.zenlaro.browser.ui.dialog.SelectTorDialog;
import com.zenlaro.browser.utils.BurnerSettings;

import org.greenrobot.eventbus.EventBus;
import org.mozilla.focus.session.Session;
import org.mozilla.focus.session.SessionManager;
import org.mozilla.focus.web.IWebView;

/**
 * The browser screen for one session.
 */
public class ZenlaRoFragment extends BaseFragment {

    public static final String FRAGMENT_TAG = "browser";

    private Session session;
    private IWebView webView;

    public static ZenlaRoFragment createForSession(Session session) {
        ZenlaRoFragment fragment = new ZenlaRoFragment();
        // Instances must come from createForSession: onCreateView reads session and would fail on
        // a fragment built with the bare constructor.
        fragment.session = session;
        return fragment;
    }

    public Session getSession() {
        return session;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser, container, false);
        ((TextView) view.findViewById(R.id.display_url)).setText(session.getUrl());
        // The layout's web view must implement IWebView, as the view made by
        // BBWebViewProvider.create does.
        webView = (IWebView) view.findViewById(R.id.webview);
        webView.loadUrl(session.getUrl());
        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        return view;
    }

    private void showMenu(View anchor) {
        PopupMenu popup = new PopupMenu(getContext(), anchor);
        popup.inflate(R.menu.menu_browser);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.erase:
                        // Erase drops every session, not only the one shown here.
                        SessionManager.getInstance().removeAllSessions();
                        return true;
                    case R.id.burn_identity:
                        // Posted sticky, so a subscriber that registers later still receives the
                        // last such event. BaseFragment subscribers are registered only between
                        // onStart and onStop.
                        EventBus.getDefault().postSticky(new BurnIdentityEvent());
                        return true;
                    case R.id.tor:
                        showTorDialog();
                        return true;
                    case R.id.settings:
                        ((BaseActivity) getActivity()).openPreferences();
                        return true;
                    default:
                        // Unknown items are reported unhandled so the menu can deal with them.
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Relaunch restarts the saved Tor exit, Select opens the exit list, Cancel changes nothing.
     */
    private void showTorDialog() {
        SelectTorDialog.newInstance(new SelectTorDialog.ActionListener() {
            @Override
            public void onRelaunch() {
                // The Tor settings saved at the moment Relaunch is pressed are read and sent
                // along, sticky like the burn event.
                EventBus.getDefault().postSticky(new StartNewTOREvent(
                        BurnerSettings.getInstance().getTorSettings(getContext())));
            }

            @Override
            public void onSelect() {
                // Select hands the choice over to SelectTorActivity and does nothing more here.
                startActivity(new Intent(getContext(), SelectTorActivity.class));
            }

            @Override
            public void onCancel() {
            }
        }).show(getFragmentManager(), "select_tor");
    }

    /**
     * Goes back in the page history; with none left, the session is closed and the URL input
     * returns.
     */
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            SessionManager.getInstance().removeCurrentSession();
        }
        // True in both branches, so the activity never handles back itself while this screen is
        // shown.
        return true;
    }
}
