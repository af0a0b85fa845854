// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier, an AAR
// not in the offline repository): only the Info value class that callers build.
package com.google.android.gms.ads.identifier;

public class AdvertisingIdClient {
    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
