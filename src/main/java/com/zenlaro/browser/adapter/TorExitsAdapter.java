/*
 * Lists Tor exit nodes in a RecyclerView; each row shows the country name, a flag set by
 * BurnUtils.setTorImage from the country code, a five-icon bandwidth meter and a tick on the
 * current node. Tapping a row posts a WeWantToChangeTORNodeEvent carrying that row's TorNodeItem
 * on the default EventBus, and the adapter changes no selection itself, so the subscriber must act
 * on it. The current node is fixed when the adapter is built, so moving the tick needs a new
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
import com.zenlaro.browser.event.WeWantToChangeTORNodeEvent;
import com.zenlaro.browser.service.response.TorNodeItem;
import com.zenlaro.browser.utils.BurnUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TorExitsAdapter extends RecyclerView.Adapter<TorExitsAdapter.ViewHolder> {
    private final Context context;
    private final List<TorNodeItem> items;
    private final TorNodeItem currentNode;
    private final int[] lighting = new int[]{R.drawable.lighting_1, R.drawable.lighting_2, R.drawable.lighting_3, R.drawable.lighting_4, R.drawable.lighting_5, R.drawable.lighting_6, R.drawable.lighting_7, R.drawable.lighting_8, R.drawable.lighting_9, R.drawable.lighting_10};
    /**
     * halfZip and fullZip are the two images initZip uses for a part-filled and a filled meter
     * icon.
     */
    private final int halfZip = R.drawable.lighting_6;
    private final int fullZip = R.drawable.lighting_10;

    public TorExitsAdapter(Context context, List<TorNodeItem> items, TorNodeItem currentNode) {
        this.items = items;
        this.context = context;
        this.currentNode = currentNode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tor_node_item,
                        parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.text.setText(items.get(position).getCountry());
        // The holder keeps the bound item so the click listener sends the node shown at click
        // time.
        holder.nodeItem = items.get(position);
        setFlags(holder.image, items.get(position).getCountry_code());
        // The rating arrives as a string and is parsed on every bind; a null or non-numeric value
        // throws NumberFormatException and the bind fails.
        int bandwidth = Integer.parseInt(items.get(position).getBandwidth_rating());
        holder.initZip(bandwidth);
        // A null currentNode means no row is ticked. Matching uses TorNodeItem.equals. A recycled
        // holder loses the tick of the node it showed before.
        if (currentNode != null && currentNode.equals(items.get(position))) {
            holder.chose.setImageResource(R.drawable.ic_done_white_24dp);
        } else {
            // Resource 0 leaves the tick view empty.
            holder.chose.setImageResource(0);
        }

        // Each bind replaces the previous listener, and it reads holder.nodeItem only when tapped.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new WeWantToChangeTORNodeEvent(holder.nodeItem));
            }
        });

    }

    private void setFlags(ImageView image, String countryCode) {
        // Flag lookup by country code is left entirely to BurnUtils.
        BurnUtils.setTorImage(image, countryCode);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so bind is not reached.
        return items != null ? items.size() : 0;
    }

    /**
     * Fields are filled by ButterKnife.bind through TorExitsAdapter$ViewHolder_ViewBinding;
     * nodeItem is set on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.layout)
        ViewGroup layout;
        @BindView(R.id.imageViewFlag)
        public ImageView image;
        @BindView(R.id.textViewLocationTitle)
        public TextView text;
        @BindView(R.id.imageViewChose)
        public ImageView chose;
        @BindView(R.id.imageViewZipper1)
        public ImageView zipper1;
        @BindView(R.id.imageViewZipper2)
        public ImageView zipper2;
        @BindView(R.id.imageViewZipper3)
        public ImageView zipper3;
        @BindView(R.id.imageViewZipper4)
        public ImageView zipper4;
        @BindView(R.id.imageViewZipper5)
        public ImageView zipper5;

        TorNodeItem nodeItem;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        // each of the five icons covers two rating points: empty, half or full
        void initZip(int bandwidth) {

            // Worked example for rating 5: zipper1 full (5 > 1), zipper2 full (5 > 3), zipper3
            // half (5 > 4 but not > 5), zipper4 and zipper5 cleared. zipper1 is never empty, so a
            // rating of 1 or below still shows half, and any rating of 10 or more fills all five.
            zipper1.setImageResource(bandwidth > 1 ? fullZip : halfZip);
            zipper2.setImageResource(bandwidth > 2 ? bandwidth > 3 ? fullZip : halfZip : 0);
            zipper3.setImageResource(bandwidth > 4 ? bandwidth > 5 ? fullZip : halfZip : 0);
            zipper4.setImageResource(bandwidth > 6 ? bandwidth > 7 ? fullZip : halfZip : 0);
            zipper5.setImageResource(bandwidth > 8 ? bandwidth > 9 ? fullZip : halfZip : 0);
        }

    }

}
