/*
 * Feeds a list of PurchaseItem entries to a RecyclerView, one button per item, and reports a
 * tapped item to the PurchaseFragment listener given at construction. Holders are inflated from
 * the purchase row layout and bound by ButterKnife. updateData swaps in a new list and redraws
 * every row.
 */
package com.zenlaro.browser.ui.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlaro.browser.R;

import java.util.List;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.PurchaseHolder> {

    private Context context;
    private List<PurchaseItem> items;
    private PurchaseFragment.OnPurchaseClickListener onClickListener;

    public PurchaseAdapter(Context context, List<PurchaseItem> items
            , PurchaseFragment.OnPurchaseClickListener onClickListener) {
        this.context = context;
        this.items = items;
        this.onClickListener = onClickListener;
    }

    @Override
    public PurchaseAdapter.PurchaseHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.layout_purchase_item, viewGroup, false);
        return new PurchaseHolder(v);
    }

    @Override
    public void onBindViewHolder(PurchaseAdapter.PurchaseHolder purchaseHolder, int i) {
        final PurchaseItem item = items.get(i);
        String bt;
        // An item that already has a purchase gets the restore-subscription text, a line break and
        // the SKU title, with a space on each side of the break. Otherwise only the title is
        // shown.
        if (item.getPurchase() != null) {
            bt = String.format("%s \n %s",getString(R.string.restore_subscription), item.getSkuDetails().getTitle());
        } else {
            bt = item.getSkuDetails().getTitle();
        }
        purchaseHolder.button.setText(bt);
        // The listener is replaced on every bind, so a recycled holder reports the item it
        // currently shows, not the one it showed first.
        purchaseHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onPurchaseItemClicked(item);
            }
        });
    }

    public void updateData(List<PurchaseItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PurchaseHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.buttonPurchase)
        Button button;

        PurchaseHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Resolves strings through the context passed to the constructor, not the parent view's
     * context.
     */
    private String getString(int id){
        return this.context.getString(id);
    }
}
