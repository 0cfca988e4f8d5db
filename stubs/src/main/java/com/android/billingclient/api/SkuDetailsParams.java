// Stand-in for the store's billing service, which is not rebuilt here: which products to price.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private final List<String> mSkusList;

    private SkuDetailsParams(List<String> skusList) {
        mSkusList = skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return mSkusList;
    }

    public static class Builder {
        private List<String> mSkusList;

        /**
         * The type is dropped here; the library keeps it for the query.
         */
        public Builder setType(String type) {
            return this;
        }

        public Builder setSkusList(List<String> skusList) {
            mSkusList = skusList;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkusList);
        }
    }
}
