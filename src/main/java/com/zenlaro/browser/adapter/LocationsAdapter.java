/*
 * Shows a list of locations in a RecyclerView, each row with a name, a flag image loaded over the
 * network and a tick on the current location. Images go through a Picasso instance whose
 * downloader uses the HTTP client from BurnerServiceHelper. Tapping a row posts a
 * WeWantToChangeLocationEvent on the default EventBus, carrying the flag drawable only once its
 * load has finished; the adapter changes no selection itself, so the subscriber must act on the
 * event. The current location is fixed when the adapter is built, so moving the tick needs a new
 * adapter.
 */
package com.zenlaro.browser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlaro.browser.R;
import com.zenlaro.browser.event.WeWantToChangeLocationEvent;
import com.zenlaro.browser.model.entiy.Location;
import com.zenlaro.browser.service.BurnerServiceHelper;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public class LocationsAdapter extends RecyclerView.Adapter<LocationsAdapter.ViewHolder> {
    private final Context context;
    private final List<Location> locations;
    private final Location currentLocation;
    private OkHttpClient client;
    private final Picasso picasso;

    public LocationsAdapter(Context context, List<Location> locations, Location currentLocation) {
        this.locations = locations;
        this.context = context;
        this.currentLocation = currentLocation;
        // Each adapter builds its own Picasso around this client rather than using the shared
        // Picasso singleton, so flag downloads go through the client that BurnerServiceHelper sets
        // up.
        client = BurnerServiceHelper.getHttpClient(context);
        picasso = new
                Picasso.Builder(context)
                .downloader(new OkHttp3Downloader(client))
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false uses the parent's layout params while leaving the
        // RecyclerView to attach the row itself.
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_location_item,
                        parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Items are read from locations by position on each bind; a null list reports zero items,
        // so bind is not reached then.
        holder.text.setText(locations.get(position).getName());
        // isImageGotten becomes true only on success. A recycled holder starts again from false,
        // so after an error, or while loading, a click sends the event without a drawable.
        holder.isImageGotten = false;
        picasso.load(locations.get(position).getImageUrl()).into(holder.image, new Callback() {
            @Override
            public void onSuccess() {
                holder.isImageGotten = true;
            }

            @Override
            public void onError() {

            }
        });
        // The holder keeps the bound Location so the click listener reads the item shown now
        // rather than a position captured at bind time.
        holder.location = locations.get(position);
        // A null currentLocation means no row is ticked. Matching uses Location.equals. A
        // recycled holder loses the tick of the row it showed before.
        if (currentLocation != null && currentLocation.equals(locations.get(position))) {
            holder.chose.setImageResource(R.drawable.ic_done_white_24dp);
        } else {
            // Resource 0 leaves the tick view empty.
            holder.chose.setImageResource(0);
        }

        // Each bind replaces the previous listener, and the listener reads the holder's fields
        // only at click time, so the event reflects the item and load state the holder has when
        // tapped.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!holder.isImageGotten) {
                    EventBus.getDefault().post(new WeWantToChangeLocationEvent(holder.location.getName(), holder.location.getImageUrl()));
                } else {
                    // This form passes along the drawable currently shown in the flag view, so the
                    // receiver need not fetch it again.
                    EventBus.getDefault().post(new WeWantToChangeLocationEvent(holder.location.getName(), holder.location.getImageUrl(), holder.image.getDrawable()));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return locations != null ? locations.size() : 0;
    }

    /**
     * Fields are filled by ButterKnife.bind through LocationsAdapter$ViewHolder_ViewBinding;
     * isImageGotten is reset on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        Location location;
        @BindView(R.id.layout)
        ViewGroup layout;
        @BindView(R.id.imageViewFlag)
        public ImageView image;
        @BindView(R.id.textViewLocationTitle)
        public TextView text;
        @BindView(R.id.imageViewChose)
        public ImageView chose;
        public boolean isImageGotten = false;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
