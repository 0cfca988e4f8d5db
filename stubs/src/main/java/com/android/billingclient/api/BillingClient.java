// Stand-in for the store's billing service, which is not rebuilt here. It answers unpaid: the
// connection and the price query succeed, every purchase flow ends with USER_CANCELED and no
// purchase. Like the service, it answers on the main thread after the call has returned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /**
     * The products the stand-in store lists, with their prices.
     */
    private static final HashMap<String, String> PRICES = new HashMap<>();

    static {
        PRICES.put("crystal_pack_size_s", "€0.99");
        PRICES.put("crystal_pack_size_m", "€1.79");
        PRICES.put("crystal_pack_size_l", "€2.99");
        PRICES.put("crystal_pack_size_xl", "€9.99");
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        mPurchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        // The context is unused here; the library binds to the store service with it.
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mMainHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (PRICES.containsKey(sku))
                details.add(new SkuDetails(sku, PRICES.get(sku)));
        }
        mMainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity and params are ignored; the library opens the store's purchase screen for
        // the given product.
        mMainHandler.post(() -> mPurchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        mMainHandler.post(() -> listener.onConsumeResponse(BillingResponse.OK, purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            // A null listener is accepted here, whereas the library's build rejects it with an
            // IllegalArgumentException.
            return new BillingClient(mListener);
        }
    }
}
