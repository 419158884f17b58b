// Stand-in for Google Mobile Ads' AdRequest (play-services-ads). The stand-in serves one plain
// placeholder whatever the targeting, so the builder accepts the settings and keeps none.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

public final class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int underAgeOfConsent) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        /**
         * Every build gives a request with no settings, so requests built with different targeting
         * behave alike here; the library's request carries those settings to the ad server.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
