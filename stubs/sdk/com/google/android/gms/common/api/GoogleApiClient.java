// Stand-in for the Google Play services client: built from its APIs, never connects.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<Api> apis;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    public List<Api> getApis() {
        return new ArrayList<>(apis);
    }

    public static final class Builder {
        private final List<Api> apis = new ArrayList<>();

        /**
         * Ignores the context, which the Play services builder keeps for the client.
         */
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<>(apis));
        }
    }
}
