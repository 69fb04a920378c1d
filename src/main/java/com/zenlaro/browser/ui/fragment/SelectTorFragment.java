/*
 * Lists Tor exit nodes and lets the user switch to one. Creating the view shows a progress layout,
 * hides the bar when no stored location has a name, and asks CommonController for nodes. The nodes
 * come back as a sticky WeGotTorNodes event, which is sorted, shown and then removed. Picking a
 * node arrives as WeWantToChangeTORNodeEvent. The fragment then posts a sticky StartNewTOREvent
 * with that country and finishes the activity.
 */
package com.zenlaro.browser.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlaro.browser.R;
import com.zenlaro.browser.adapter.TorExitsAdapter;
import com.zenlaro.browser.event.ShowMessageEvent;
import com.zenlaro.browser.event.StartNewTOREvent;
import com.zenlaro.browser.event.WeGotTorNodes;
import com.zenlaro.browser.event.WeWantToChangeTORNodeEvent;
import com.zenlaro.browser.model.TorNode;
import com.zenlaro.browser.model.entiy.Location;
import com.zenlaro.browser.service.controler.CommonController;
import com.zenlaro.browser.service.response.TorNodeItem;
import com.zenlaro.browser.utils.BurnerSettings;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectTorFragment extends BaseFragment {
    public static final String  FRAGMENT_TAG = SelectTorFragment.class.getSimpleName();

    @BindView(R.id.bar)
    View mBar;
    @BindView(R.id.bar_title)
    TextView mBarTitle;
    @BindView(R.id.recycleView)
    RecyclerView mListView;
    @BindView(R.id.progress_layout)
    View mProgressLayout;

    @BindView(R.id.read_me_text_view)
    TextView mReadMe;


    public static SelectTorFragment newInstance(Bundle bundle) {
        // A null bundle becomes an empty one. Retaining the instance keeps the same fragment
        // object across configuration changes such as rotation.
        Bundle args = bundle == null ? new Bundle() : bundle;
        final SelectTorFragment instance = new SelectTorFragment();
        instance.setArguments(args);
        instance.setRetainInstance(true);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_select_tor,
                container, false);
        ButterKnife.bind(this, rootView);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mProgressLayout.setVisibility(View.VISIBLE);
        Location loc = BurnerSettings.getInstance().getLocation(getActivity());
        // The bar is shown only when the stored location has a non-empty name.
        if(loc.getName() == null || loc.getName().isEmpty())
            mBar.setVisibility(View.GONE);
        else
            mBar.setVisibility(View.VISIBLE);

        loadTorExits();
        return rootView;
    }

    private void loadTorExits() {
        mProgressLayout.setVisibility(View.VISIBLE);
        CommonController.getInstance().getTorNodes(getActivity());
    }

    /**
     * Sticky, so nodes posted before this subscriber registered are still delivered. Removing the
     * event afterwards stops it from being delivered again on the next registration.
     */
    @Subscribe(sticky = true)
    public void onMessageEvent(WeGotTorNodes weGotTorNodes) {
        mProgressLayout.setVisibility(View.GONE);
        updateRecycleView(weGotTorNodes.getItems());
        EventBus.getDefault().removeStickyEvent(weGotTorNodes);
    }

    private void updateRecycleView(List<TorNodeItem> items) {
        if (items != null) {
            // Sorts the received list in place using TorNodeItem's natural order. A null list
            // leaves the view as it is.
            Collections.sort(items);
            mProgressLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // A fresh adapter is set on every result instead of updating the old one.
            mListView.setAdapter(new TorExitsAdapter(getActivity(),items,null));
        }
    }

    @OnClick(R.id.back)
    protected void onBackClicked() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.read_me_text_view)
    protected void onReadmeClicked() {
        // Posted sticky so that a subscriber registering later still receives the read-me text.
        EventBus.getDefault().postSticky(new ShowMessageEvent(getString(R.string.read_me_text)));
    }

    @Subscribe
    public void onEvent(WeWantToChangeTORNodeEvent weWantToChangeTORNodeEvent) {
        mProgressLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        // Only the chosen node's country name and country code are passed on to the new Tor start.
        TorNode torNode  = new TorNode(weWantToChangeTORNodeEvent.getNodeItem().getCountry(),weWantToChangeTORNodeEvent.getNodeItem().getCountry_code());
        EventBus.getDefault().postSticky(new StartNewTOREvent(torNode));

        // The start event is sticky, so it outlives this activity and reaches a subscriber after
        // the finish.
        getActivity().finish();
    }
}
