/*
 * Non-cancellable dialog fragment listing search engines. Tapping one saves it as the default
 * through Settings, dismisses the dialog and calls the optional listener. Engines whose
 * lower-cased name starts with "yahoo" or "google" first go through a ConfirmDialog, and only a
 * yes saves and closes. A cancel leaves the list open for another choice.
 */
package com.zenlaro.browser.preferences;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlaro.browser.R;
import com.zenlaro.browser.adapter.SearchEngineAdapter;
import com.zenlaro.browser.ui.dialog.ConfirmDialog;

import org.mozilla.focus.search.SearchEngine;
import org.mozilla.focus.utils.Settings;

public class SearchEngineDialog extends DialogFragment {
    /**
     * Set only by getInstance and may stay null; every call site below checks it before use.
     */
    private OnOkListener listener;

    /**
     * Create a new dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SearchEngineAdapter adapter = new SearchEngineAdapter(getContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.preference_dialog_title_search_engine);

        final View view = getActivity().getLayoutInflater().inflate(R.layout.layout_search_engine, null);
        builder.setView(view);

        // The inflated layout must contain a ListView with the id android.R.id.list, or
        // findViewById returns null and setAdapter fails.
        final ListView list = view.findViewById(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The tapped item is cast to SearchEngine, so the adapter is expected to hold only
                // SearchEngine items.
                persistSearchEngine((SearchEngine) parent.getAdapter().getItem(position));

            }
        });
        // The dialog cannot be cancelled and has no buttons. It closes only once an engine is
        // saved. The fragment's flag is set too, as the fragment hands it to the dialog it shows.
        setCancelable(false);
        builder.setCancelable(false);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null,null);
        return builder.create();
    }

    /**
     * Chooses a branch by the prefix of the lower-cased engine name. For example, "Google Search"
     * becomes "google search" and takes the Google branch, while "DuckDuckGo" is saved at once.
     * Every path that saves then dismisses and calls the listener, in that order.
     */
    private void persistSearchEngine(final SearchEngine searchEngine) {
        if (searchEngine.getName().toLowerCase().startsWith("yahoo")) {
            // The confirmation is shown through the activity's fragment manager under its own tag.
            // Its onNo is empty, so choosing cancel saves nothing and leaves this dialog open.
            ConfirmDialog.newInstance(getString(R.string.caution),
                    getString(R.string.yahoo_engine),
                    getString(R.string.yes),
                    getString(R.string.cancel),
                    new ConfirmDialog.YesNoListener() {
                        @Override
                        public void onYes() {
                            // Saving comes before dismiss and the listener call, so the listener
                            // can read the new default from Settings.
                            Settings.getInstance(getContext()).setDefaultSearchEngine(searchEngine);
                            dismiss();
                            if (listener != null) listener.OnOkCLick();
                        }

                        @Override
                        public void onNo() {

                        }
                    }).show(getActivity().getSupportFragmentManager(), "yahoo_c");
        } else if (searchEngine.getName().toLowerCase().startsWith("google")) {
            // Same confirmation flow as the Yahoo branch, with the Google message and a separate
            // tag.
            ConfirmDialog.newInstance(getString(R.string.caution),
                    getString(R.string.google_engine),
                    getString(R.string.yes),
                    getString(R.string.cancel),
                    new ConfirmDialog.YesNoListener() {
                        @Override
                        public void onYes() {
                            Settings.getInstance(getContext()).setDefaultSearchEngine(searchEngine);
                            dismiss();
                            if (listener != null) listener.OnOkCLick();
                        }

                        @Override
                        public void onNo() {

                        }
                    }).show(getActivity().getSupportFragmentManager(), "qoogle_c");
        } else {
            // Engines with any other name are saved and closed without asking.
            Settings.getInstance(getContext()).setDefaultSearchEngine(searchEngine);
            dismiss();
            if (listener != null) listener.OnOkCLick();
        }
    }

    /**
     * Factory that stores the listener directly on the new fragment; no arguments bundle is set.
     */
    public static SearchEngineDialog getInstance(OnOkListener listener) {
        SearchEngineDialog frag = new SearchEngineDialog();
        frag.listener = listener;
        return frag;
    }

    /**
     * Called after an engine has been saved and the dialog dismissed.
     */
    public interface OnOkListener {
        void OnOkCLick();
    }
}
