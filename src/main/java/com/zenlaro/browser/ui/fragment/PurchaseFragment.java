/*
 * Shows a list of purchasable products and reports completed purchases to the account server. On
 * start it asks CommonController for the product ID list and creates a PurchaseManager. Both the
 * ID-list callback and the billing-setup callback call loadData, and details are queried only when
 * both have happened, so whichever arrives second triggers the query. The query results go into
 * PurchaseHelper, and the adapter is rebuilt from it after each response or purchase update.
 * Tapping an item either sends a purchase the user already owns, or starts the billing flow and
 * remembers the ID so the matching purchase update sends it automatically.
 */
package com.zenlaro.browser.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenlaro.browser.R;
import com.zenlaro.browser.event.LoginEvent;
import com.zenlaro.browser.service.controler.AccountController;
import com.zenlaro.browser.service.controler.CommonController;
import com.zenlaro.browser.service.controler.common.AbstractRequestListener;
import com.zenlaro.browser.service.response.AccountResponse;
import com.zenlaro.browser.utils.BurnerSettings;
import com.zenlaro.browser.utils.PurchaseManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;



public class PurchaseFragment extends BaseFragment {
    public static final String FRAGMENT_TAG = PurchaseFragment.class.getSimpleName();

    @BindView(R.id.listPurchases)
    RecyclerView mRecyclerView;
    @BindView(R.id.bar_title)
    TextView mTitleBar;

    private PurchaseAdapter mAdapter;

    private PurchaseManager mPurchaseManager;

    /**
     * Monitor held by the setup callback, loadData and purchasesWasUpdated, so the connection flag
     * check and the helper map updates from billing callbacks do not interleave with the ID-list
     * callback.
     */
    final Object purchaseLock = new Object();

    /**
     * Items always carry SkuDetails, because getPurchaseItems skips IDs without details, so
     * getType is safe here. An owned item is resent directly. Otherwise the flow starts and the ID
     * is remembered for purchasesWasUpdated.
     */
    private OnPurchaseClickListener onPurchaseClickListener = new OnPurchaseClickListener() {
        @Override
        public void onPurchaseItemClicked(PurchaseItem item) {

            if(item.getPurchase()!=null)
                sendPurchase(item.getPurchase(), item.getSkuDetails().getType());
            else {
                initiatePurchaseFlow(item.getId(), item.getSkuDetails().getType());
                autoSendPurchase = item.getId();
            }
        }
    };

    public interface OnPurchaseClickListener{
        void onPurchaseItemClicked(PurchaseItem item);
    }

    /**
     * SKU whose billing flow was last started, or null when none is pending. It is cleared as soon
     * as a matching purchase arrives, so a later update for the same SKU is not sent a second
     * time.
     */
    private String autoSendPurchase = null;
    private PurchaseHelper mPurchaseHelper = new PurchaseHelper();

    /**
     * Billing callbacks delivered by PurchaseManager. Setup completion retries loadData, which
     * covers the case where the ID list arrived before the client was connected.
     */
    private PurchaseManager.BillingUpdatesListener purchaseListener = new PurchaseManager.BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {
            synchronized (purchaseLock) {
                isPurchaseConnected = true;
            }
            loadData();

            Log.i("PurchaseFragment", "Billing client setup finished");
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            Log.i("PurchaseFragment", "We finished consume for token:" + token + " ; result :" + result);
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            purchasesWasUpdated(purchases);
        }

        @Override
        public void onBillingClientDisconected() {
            synchronized (this){
                isPurchaseConnected = false;
            }
        }
    };

    /**
     * Volatile so that the flag written on billing callbacks is seen by loadData on whatever
     * thread runs it.
     */
    private volatile boolean isPurchaseConnected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_purchase,
                container, false);
        ButterKnife.bind(this, rootView);

        mTitleBar.setText(R.string.sign_up);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Starts with whatever items the helper can build now, which is empty until SKU details
        // have been received.
        mAdapter = new PurchaseAdapter(getActivity(), mPurchaseHelper.getPurchaseItems(), onPurchaseClickListener);

        mRecyclerView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The ID request starts before the manager exists. Its success path still does nothing
        // until setup marks the client connected. A new manager is created on every start and
        // destroyed in onStop.
        loadPurchasesIDList(getActivity());
        mPurchaseManager = new PurchaseManager(getActivity(),purchaseListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        mPurchaseManager.destroy();
    }

    private void loadData(){
        synchronized (purchaseLock) {
            // Example: IDs ["a","b"] arrive while disconnected, so nothing is queried. When setup
            // finishes later, the call from the setup callback passes all three checks and
            // queries.
            if (mPurchaseHelper.getIdList()!=null && !mPurchaseHelper.getIdList().isEmpty() && isPurchaseConnected) {
                getSkuDetails();
            }
        }
    }

    private void getSkuDetails() {
        final List<String> skuList = mPurchaseHelper.getIdList();
        // Query the sku details async for INAPP purchases
        Log.i("PurchaseFragment", "getSkuDetails INAPP");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // Two queries with the same IDs, one per SKU type. Each response merges into the details
        // map keyed by SKU and refreshes the list, so the list can redraw twice. The map also
        // supplies getType later.
        mPurchaseManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                Log.i("PurchaseFragment", "SkuDetails response INAPP " + responseCode);
                for (SkuDetails item : skuDetailsList) {
                    mPurchaseHelper.getSkuDetailsList().put(item.getSku(), item);
                }
                update();
            }
        });

        Log.i("PurchaseFragment", "getSkuDetails SUBS");

        mPurchaseManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                Log.i("PurchaseFragment", "SkuDetails response SUBS " + responseCode);
                for (SkuDetails item : skuDetailsList) {
                    mPurchaseHelper.getSkuDetailsList().put(item.getSku(), item);
                }
                update();
            }
        });
    }

    private void update() {
        mAdapter.updateData(mPurchaseHelper.getPurchaseItems());
    }

    public void initiatePurchaseFlow(final String skuId, final @BillingClient.SkuType String billingType) {
        mPurchaseManager.initiatePurchaseFlow(skuId,billingType);
    }

    /**
     * Sends the token and SKU to the account server. On success, in-app items (compared
     * case-insensitively) are consumed so they can be bought again, while subscriptions are left
     * alone. A sticky LoginEvent with the current token is then posted so subscribers refresh the
     * account.
     */
    private void sendPurchase(final Purchase item, final String type) {
        AccountController.getInstance().sendPurchases(getActivity(), item.getPurchaseToken(),item.getSku(), new AbstractRequestListener<AccountResponse>() {
            @Override
            public void onRequestSuccess(AccountResponse accountResponse) {
                if(BillingClient.SkuType.INAPP.equalsIgnoreCase(type))
                mPurchaseManager.consumeAsync(item.getPurchaseToken());
                EventBus.getDefault().postSticky(new LoginEvent(BurnerSettings.getInstance().getCurrentToken(getActivity())));
            }
        });
    }

    @OnClick(R.id.back)
    public void onBackClicked(){
        getActivity().onBackPressed();
    }

    /**
     * Each purchase replaces any earlier one with the same SKU. Only the purchase matching
     * autoSendPurchase, ignoring case, is sent, and its type comes from getType, which is "NO
     * TYPE" if details were never loaded, so such an item is not consumed. A null list still
     * refreshes the adapter.
     */
    private void purchasesWasUpdated(List<Purchase> purchases) {
        synchronized (purchaseLock) {
            if (purchases != null) {
                for (Purchase item : purchases) {
                    mPurchaseHelper.getPurchaseList().put(item.getSku(), item);

                    if (item.getSku().equalsIgnoreCase(autoSendPurchase)) {
                        autoSendPurchase = null;
                        sendPurchase(item,mPurchaseHelper.getType(item.getSku()));

                    }
                }
            }
            update();
        }
    }

    /**
     * Successful responses replace the helper's ID list and then attempt loadData.
     */
    private void loadPurchasesIDList(Context context) {
        CommonController.getInstance().getListPurchases(context, new AbstractRequestListener<List<String>>() {
            @Override
            public void onRequestSuccess(List<String> strings) {
                mPurchaseHelper.setIdList(strings);
                loadData();
            }
        });
    }
}
