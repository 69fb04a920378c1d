/*
 * Feeds a list or spinner with the engines SearchEngineManager returns, one text row per engine.
 * The list is fetched once in the constructor, and getCount, getItem and getView all index that
 * same list by position.
 */
package com.zenlaro.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.mozilla.focus.search.SearchEngine;
import org.mozilla.focus.search.SearchEngineManager;

/**
 * The search engines, one row each showing its name.
 */
public class SearchEngineAdapter extends BaseAdapter {
    private final Context context;
    private final List<SearchEngine> engines;

    public SearchEngineAdapter(Context context) {
        this.context = context;
        // Read once here, so the rows follow this list from construction on.
        this.engines = SearchEngineManager.getInstance().getSearchEngines();
    }

    @Override
    public int getCount() {
        return engines.size();
    }

    @Override
    public SearchEngine getItem(int position) {
        return engines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id only names the same engine while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is offered, and the platform's one-text row is
        // inflated otherwise. The cast holds because that layout's root is a TextView.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getItem(position).getName());
        return view;
    }
}
