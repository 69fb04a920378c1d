/*
 * Singleton for requests tied neither to the account nor to the user's server: delivery locations,
 * Tor exit nodes, purchasable product ids and token refresh. Locations and Tor nodes are published
 * as sticky EventBus events, so late subscribers get the last result. Product ids go only to the
 * caller's listener. refreshToken posts the new token and then replays a request that was waiting
 * for it.
 */
package com.zenlaro.browser.service.controler;

import android.content.Context;

import com.zenlaro.browser.event.LocationsUpdatedEvent;
import com.zenlaro.browser.event.TokenWasReceivedEvent;
import com.zenlaro.browser.event.WeGotTorNodes;
import com.zenlaro.browser.event.WeHaveNotGottenTorNodes;
import com.zenlaro.browser.model.entiy.Location;
import com.zenlaro.browser.service.BurnerServiceHelper;
import com.zenlaro.browser.service.controler.common.AbstractRequestListener;
import com.zenlaro.browser.service.controler.common.BaseController;
import com.zenlaro.browser.service.controler.common.RequestListener;
import com.zenlaro.browser.service.response.BaseResponse;
import com.zenlaro.browser.service.response.TokenResponse;
import com.zenlaro.browser.service.response.TorNodeItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class CommonController extends BaseController {

    private static String TAG = CommonController.class.getSimpleName();

    private static volatile CommonController sController;

    public static synchronized CommonController getInstance() {
        if (sController == null) {
            sController = new CommonController();
        }
        return sController;
    }

    public void getLocations(final Context context) {
        Call<List<Location>> call = BurnerServiceHelper.getService(context).getLocations();
        // Only success is overridden; on failure no LocationsUpdatedEvent is posted, so
        // subscribers keep whatever list was posted last.
        execute(context, call, new AbstractRequestListener<List<Location>>() {
            @Override
            public void onRequestSuccess(List<Location> locations) {
                EventBus.getDefault().postSticky(new LocationsUpdatedEvent(locations));
            }
        });
    }

    /**
     * The earlier call and its listener are raw types, so this works for any response type. The
     * replay happens only on success, and through the static execute; on a failed refresh the
     * earlier listener is not called from here.
     */
    public void refreshToken(final Context context, final Call previousCall, final RequestListener previousListener) {
        Call<TokenResponse> call = BurnerServiceHelper.getService(context).refreshToken();
        execute(context, call, new AbstractRequestListener<TokenResponse>() {
            @Override
            public void onRequestSuccess(TokenResponse response) {
                // The token event is posted (and the token stored) before the replay starts, so the
                // replay carries the new token.
                EventBus.getDefault().postSticky(new TokenWasReceivedEvent(response.getToken()));
                BaseController.execute(context, previousCall, previousListener);
            }
        });
    }

    public void getListPurchases(final Context context, final AbstractRequestListener<List<String>> listener){
        Call<List<String>> call = BurnerServiceHelper.getService(context).getProducts();
        // No event is posted; the product id list reaches only the given listener.
        execute(context, call, listener);
    }

    /**
     * Service failure and request failure both post WeHaveNotGottenTorNodes, so a subscriber
     * learns the outcome either way. Callbacks not overridden here keep the base listener's
     * handling.
     */
    public void getTorNodes(final Context context) {
        Call<List<TorNodeItem>> call = BurnerServiceHelper.getService(context).getTorNodes();
        execute(context, call, new AbstractRequestListener<List<TorNodeItem>>() {
            @Override
            public void onRequestSuccess(List<TorNodeItem> items) {
                EventBus.getDefault().postSticky(new WeGotTorNodes(items));
            }

            @Override
            public void onServiceFailure(Throwable serviceException) {
                EventBus.getDefault().postSticky(new WeHaveNotGottenTorNodes());
            }

            @Override
            public void onRequestFailure(BaseResponse error, int code) {
                EventBus.getDefault().postSticky(new WeHaveNotGottenTorNodes());
            }
        });
    }
}
