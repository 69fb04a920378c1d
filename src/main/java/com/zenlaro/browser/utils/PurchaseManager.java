package com.zenlaro.browser.utils;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PurchaseManager implements PurchasesUpdatedListener {

	private BillingClient mBillingClient;
	private final Activity mActivity;
	private final List<Purchase> mPurchases = new ArrayList<>();
	private Set<String> mTokensToBeConsumed;
	private boolean mIsServiceConnected;
	private final BillingUpdatesListener mBillingUpdatesListener;
	private int mBillingClientResponseCode = BillingClient.BillingResponse.SERVICE_DISCONNECTED;

	/**
	 * Listener to the updates that happen when purchases list was updated or consumption of the
	 * item was finished
	 */
	public interface BillingUpdatesListener {
		void onBillingClientDisconected();

		void onBillingClientSetupFinished();

		void onConsumeFinished(String token, int result);

		void onPurchasesUpdated(List<Purchase> purchases);
	}

	public PurchaseManager(Activity activity, BillingUpdatesListener updatesListener) {
		mActivity = activity;
		mBillingUpdatesListener = updatesListener;
		mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
		//start the connection after initializing the billing client
		startServiceConnection(new Runnable() {
			@Override
			public void run() {
				// Notifying the listener that billing client is ready
				mBillingUpdatesListener.onBillingClientSetupFinished();
				// IAB is fully set up.Now, Query the purchases
				queryPurchases();
			}
		});
	}

	@Override
	public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
		if (responseCode == BillingClient.BillingResponse.OK) {
			for (Purchase purchase : purchases) {
				handlePurchase(purchase);
			}
			mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
		}
	}

	/**
	 * Start a purchase or subscription replace flow
	 */
	public void initiatePurchaseFlow(final String skuId, final String billingType) {
		initiatePurchaseFlow(skuId, null, billingType);
	}

	/**
	 * Start a purchase or subscription replace flow
	 */
	public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus,
									 final String billingType) {
		Runnable purchaseFlowRequest = new Runnable() {
			@Override
			public void run() {
				BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
						.setSku(skuId).setType(billingType).setOldSkus(oldSkus).build();
				mBillingClient.launchBillingFlow(mActivity, purchaseParams);
			}
		};

		executeServiceRequest(purchaseFlowRequest);
	}

	/**
	 * Clear the resources
	 */
	public void destroy() {
		if (mBillingClient != null && mBillingClient.isReady()) {
			mBillingClient.endConnection();
			mBillingClient = null;
		}
	}

	/**
	 * Connects the billing client and runs the given task once the setup succeeded.
	 */
	private void startServiceConnection(final Runnable executeOnSuccess) {
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int billingResponseCode) {
				if (billingResponseCode == BillingClient.BillingResponse.OK) {
					mIsServiceConnected = true;
					if (executeOnSuccess != null) {
						executeOnSuccess.run();
					}
				}
				mBillingClientResponseCode = billingResponseCode;
			}

			@Override
			public void onBillingServiceDisconnected() {
				mIsServiceConnected = false;
				mBillingUpdatesListener.onBillingClientDisconected();
			}
		});
	}

	private void executeServiceRequest(Runnable runnable) {
		if (mIsServiceConnected) {
			runnable.run();
		} else {
			// If billing service was disconnected, try to reconnect
			startServiceConnection(runnable);
		}
	}

	/**
	 * Callback for the purchases query responses. The purchases have been availabe, this will call 
	 * the listener with those purchases.
	 */
	private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
		// Have we been disposed of in the meantime? If so, or bad result code, then quit
		if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponse.OK) {
			return;
		}
		// Update the UI and purchases inventory with new list of purchases
		mPurchases.clear();
		onPurchasesUpdated(BillingClient.BillingResponse.OK, result.getPurchasesList());
	}

	/**
	 * Adds the purchase to the list if its signature is accepted.
	 */
	private void handlePurchase(Purchase purchase) {
		if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
			return;
		}
		mPurchases.add(purchase);
	}

	/**
	 * Query purchases across various use cases and deliver the result in a formalized way through
	 * a listener
	 */
	public void queryPurchases() {
		Runnable queryToExecute = new Runnable() {
			@Override
			public void run() {
				Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
				if (areSubscriptionsSupported()) {
					Purchase.PurchasesResult subscriptionResult
							= mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
					if (subscriptionResult.getResponseCode() == BillingClient.BillingResponse.OK) {
						purchasesResult.getPurchasesList().addAll(
								subscriptionResult.getPurchasesList());
					}
				}
				onQueryPurchasesFinished(purchasesResult);
			}
		};

		executeServiceRequest(queryToExecute);
	}

	public boolean areSubscriptionsSupported() {
		int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
		return responseCode == BillingClient.BillingResponse.OK;
	}

	/**
	 * No signature check is performed; every purchase is accepted.
	 */
	private boolean verifyValidSignature(String signedData, String signature) {
		return true;
	}

	/**
	 * Consume the purchase of the item to make it purchasable again
	 *
	 * @param purchaseToken for the purchase of the specific item
	 */
	public void consumeAsync(final String purchaseToken) {
		// If we've already scheduled to consume this token - no action is needed
		if (mTokensToBeConsumed == null) {
			mTokensToBeConsumed = new HashSet<>();
		} else if (mTokensToBeConsumed.contains(purchaseToken)) {
			return;
		}
		mTokensToBeConsumed.add(purchaseToken);

		// Generating Consume Response listener
		final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(int responseCode, final String purchaseToken) {
				mBillingUpdatesListener.onConsumeFinished(purchaseToken, responseCode);
			}
		};

		//Creating a runnable from the request to use it inside our connection retry policy below
		Runnable consumeRequest = new Runnable() {
			@Override
			public void run() {
				// Consume the purchase async
				mBillingClient.consumeAsync(purchaseToken, onConsumeListener);
			}
		};

		executeServiceRequest(consumeRequest);
	}

	/**
	 * Queries sku details for the given item type and passes the result to the listener.
	 */
	public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList,
									 final SkuDetailsResponseListener listener) {
		Runnable queryRequest = new Runnable() {
			@Override
			public void run() {
				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
				params.setSkusList(skuList).setType(itemType);
				if (mBillingClient != null) {
					mBillingClient.querySkuDetailsAsync(params.build(),
							new SkuDetailsResponseListener() {
								@Override
								public void onSkuDetailsResponse(int responseCode,
																 List<SkuDetails> skuDetailsList) {
									listener.onSkuDetailsResponse(responseCode, skuDetailsList);
								}
							});
				}
			}
		};

		executeServiceRequest(queryRequest);
	}

}
