// Stand-in for the Mobile Ads AdRequest: an empty request, since the stand-in AdView loads nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            // An empty request, unlike the library's, which carries the builder's targeting.
            return new AdRequest();
        }
    }
}
