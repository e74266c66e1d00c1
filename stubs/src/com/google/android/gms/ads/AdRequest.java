// Stand-in for the AdMob SDK (com.google.android.gms.ads), which is not served here. No ad is ever shown.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
