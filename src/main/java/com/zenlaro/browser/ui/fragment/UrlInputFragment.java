package com.zenlaro.browser.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlaro.browser.R;
import com.zenlaro.browser.ui.activity.BaseActivity;

import java.util.List;

import org.mozilla.focus.search.SearchEngine;
import org.mozilla.focus.search.SearchEngineManager;
import org.mozilla.focus.session.SessionManager;
import org.mozilla.focus.utils.Settings;

/**
 * The address field: a URL is opened as it is, other text is searched with the default engine.
 */
public class UrlInputFragment extends BaseFragment {

    private EditText urlView;

    public static UrlInputFragment createWithoutSession() {
        return new UrlInputFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_urlinput, container, false);
        urlView = view.findViewById(R.id.url_edit);
        urlView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Commits on Go or Done from the keyboard, or on a hardware Enter. Only the
                // key-down event counts, so one press commits once rather than on both down and
                // up.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    onCommit();
                    return true;
                }
                // Other actions are left to the view's default handling.
                return false;
            }
        });
        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).openPreferences();
            }
        });
        return view;
    }

    /**
     * Blank input yields null, and then no session is created.
     */
    private void onCommit() {
        String url = toUrl(getContext(), urlView.getText().toString());
        if (url != null) {
            SessionManager.getInstance().createSession(url);
        }
    }

    /**
     * The address to open for the typed text, or null for empty text.
     */
    static String toUrl(Context context, String input) {
        String text = input.trim();
        if (text.isEmpty()) {
            return null;
        }
        if (isUrl(text)) {
            return text.contains("://") ? text : "http://" + text;
        }
        return getDefaultSearchEngine(context).buildSearchUrl(text);
    }

    /**
     * Text without spaces that names a host (a dot or a port) or a scheme is taken as a URL.
     */
    static boolean isUrl(String text) {
        // For example, "news today" has a space and is searched, "example.com" and
        // "localhost:8080" count as URLs, and a lone word like "weather" is searched.
        return !text.contains(" ") && (text.contains(".") || text.contains(":"));
    }

    /**
     * Names are compared ignoring case. No match, or no stored name, falls back to the first
     * engine, so at least one engine must exist.
     */
    private static SearchEngine getDefaultSearchEngine(Context context) {
        String name = Settings.getInstance(context).getDefaultSearchEngineName();
        List<SearchEngine> engines = SearchEngineManager.getInstance().getSearchEngines();
        for (SearchEngine engine : engines) {
            if (engine.getName().equalsIgnoreCase(name)) {
                return engine;
            }
        }
        return engines.get(0);
    }

    /**
     * Back is not used here; the activity handles it.
     */
    public boolean onBackPressed() {
        return false;
    }
}
