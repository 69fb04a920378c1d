/*
 * Lists server locations and switches the app to the one the user picks. onCreateView shows a
 * progress layout and asks CommonController for locations. The list arrives later as a sticky
 * LocationsUpdatedEvent, which is sorted by name and handed to LocationsAdapter. A
 * WeWantToChangeLocationEvent, after an optional confirm dialog, starts a server relaunch through
 * ServerController. On success the tunnel is stopped, the new location saved, a sticky
 * ReLaunchedServerEvent posted and the activity finished with RESULT_OK. BurnerSettings holds the
 * current location, which the bar visibility, the adapter and the confirm text all read.
 */
package com.zenlaro.browser.ui.fragment;

import android.app.Activity;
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
import com.zenlaro.browser.adapter.LocationsAdapter;
import com.zenlaro.browser.event.LocationsUpdatedEvent;
import com.zenlaro.browser.event.ReLaunchedServerEvent;
import com.zenlaro.browser.event.WeWantToChangeLocationEvent;
import com.zenlaro.browser.model.entiy.Location;
import com.zenlaro.browser.service.controler.CommonController;
import com.zenlaro.browser.service.controler.ServerController;
import com.zenlaro.browser.service.controler.common.AbstractRequestListener;
import com.zenlaro.browser.service.request.body.ServerSettingsBody;
import com.zenlaro.browser.service.response.BaseResponse;
import com.zenlaro.browser.ui.dialog.ConfirmDialog;
import com.zenlaro.browser.utils.BurnerSettings;
import com.zenlaro.browser.utils.SshTunnelHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.mozilla.focus.session.SessionManager;

public class LocationFragment extends BaseFragment {

    public static final String FRAGMENT_TAG = LocationFragment.class.getSimpleName();

    @BindView(R.id.bar)
    View mBar;
    @BindView(R.id.bar_title)
    TextView mBarTitle;

    @BindView(R.id.recycleViewLocations)
    RecyclerView mListView;

    @BindView(R.id.progress_layout)
    View mProgressLayout;

    public static LocationFragment newInstance(Bundle args) {
        if (null == args) {
            args = new Bundle();
        }

        LocationFragment fragment = new LocationFragment();
        fragment.setArguments(args);

        // The instance is retained across configuration changes, so it is reused rather than
        // rebuilt when the activity is recreated.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_choose_location, container, false);
        ButterKnife.bind(this, view);
        mBarTitle.setText(R.string.choose_location);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mProgressLayout.setVisibility(View.VISIBLE);

        // The top bar appears only when a location with a non-empty name is already saved. With no
        // saved choice it stays hidden.
        final Location loc = BurnerSettings.getInstance().getLocation(getActivity());

        if (loc.getName() != null && !loc.getName().isEmpty()) { // check if location is chosen already

            mBar.setVisibility(View.VISIBLE);
        } else {
            mBar.setVisibility(View.GONE);
        }

        loadLocations();
        return view;
    }

    /**
     * Shows the progress layout and fires the request. The result comes back asynchronously as a
     * LocationsUpdatedEvent, not as a return value.
     */
    private void loadLocations() {
        mProgressLayout.setVisibility(View.VISIBLE);
        CommonController.getInstance().getLocations(getActivity());
    }

    /**
     * Sticky delivery hands over a result that was posted before this fragment subscribed.
     * Removing the event afterwards keeps the same list from being replayed at the next
     * registration.
     */
    @Subscribe(sticky = true)
    public void onMessageEvent(LocationsUpdatedEvent event) {
        mProgressLayout.setVisibility(View.GONE);

        updateRecycleView(event.getLocations());

        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * A null list leaves the list view unchanged; the caller has already hidden the progress
     * layout.
     */
    private void updateRecycleView(List<Location> locations) {

        if (locations != null) {

            // Sorts the given list in place with String.compareTo, which is case-sensitive, so for
            // example "Zurich" sorts before "amsterdam".
            Collections.sort(locations, new Comparator<Location>() {
                public int compare(Location loc1, Location loc2) {
                    return loc1.getName().compareTo(loc2.getName());
                }
            });

            mProgressLayout.setVisibility(View.GONE);

            mListView.setVisibility(View.VISIBLE);

            final Location loc = BurnerSettings.getInstance().getLocation(getActivity());

            LocationsAdapter locationsAdapter = new LocationsAdapter(getActivity(), locations, loc);
            mListView.setAdapter(locationsAdapter);
        }
    }

    @OnClick(R.id.back)
    protected void onBackClicked() {
        getActivity().onBackPressed();
    }

    @Subscribe
    public void onEvent(final WeWantToChangeLocationEvent event) {
        final Location currentLocation = BurnerSettings.getInstance().getLocation(getActivity());
        // When a location is already saved, switching needs confirmation because yes also removes
        // every browser session. Without a saved location the relaunch starts at once.
        if (BurnerSettings.getInstance().isLocationExist(getActivity())) {
            // The message is filled with the current location name first and the requested name
            // second.
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.are_you_sure), String.format(getString(R.string.change_location_question), currentLocation.getName(), event.getLocationName()), getString(R.string.yes), getString(R.string.cancel), new ConfirmDialog.YesNoListener() {
                @Override
                public void onYes() {
                    SessionManager.getInstance().removeAllSessions();
                    restartServer(event);
                }


                @Override
                public void onNo() {

                }
            });

            confirmDialog.show(getFragmentManager(), "location_caution");
        } else {
            //just restart server. no url lost
            restartServer(event);
        }
    }

    /**
     * Turns Tor off, then hides the list, shows progress and makes the list and the bar
     * unclickable. Only then does it ask ServerController to relaunch with the requested location
     * name. Tor stays off whether or not the relaunch succeeds.
     */
    private void restartServer(WeWantToChangeLocationEvent event) {
        BurnerSettings.getInstance().setTorEnabled(getActivity(), false);

        mProgressLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mListView.setClickable(false);
        mBar.setClickable(false);

        ServerController.getInstance().reLaunchServer(getActivity(), new AbstractRequestListener<BaseResponse>() {

            @Override
            public void onRequestSuccess(BaseResponse baseResponse) {
                // On success the proxy is cleared and the tunnel stopped before the new location,
                // its image URL and its flag are saved and the burned flag is reset.
                SshTunnelHelper.getInstance().clearProxy(getActivity());
                SshTunnelHelper.getInstance().stopTunnel();
                BurnerSettings.getInstance().saveLocation(getActivity().getApplicationContext(), new Location(event.getLocationName(), event.getLocationImageUrl()));
                BurnerSettings.getInstance().setServerBurned(getActivity(), false);// because location changed we must forget about burned state
                BurnerSettings.getInstance().saveLocationImage(getActivity().getApplicationContext(), event.getLocationFlag());

                // Posted as sticky so that a subscriber registering after this activity finishes
                // still receives it.
                EventBus.getDefault().postSticky(new ReLaunchedServerEvent());

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onRequestFailure(BaseResponse message, int statusCode) {
                super.onRequestFailure(message, statusCode);
                // A failure swaps the progress layout back for the list and leaves the saved
                // location, the tunnel and the settings untouched.
                mProgressLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onServiceFailure(Throwable t) {
                super.onServiceFailure(t);
                mProgressLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }

        }, new ServerSettingsBody(event.getLocationName()));
    }
}
