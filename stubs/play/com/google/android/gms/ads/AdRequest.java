// Stand-in for Google Mobile Ads' AdRequest (an ad service, not rebuilt): nothing is ever requested.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
