package com.synovio;

import android.location.LocationManager;

/**
 * The location service for phones with Google Play services: the same work as
 * ContinuousSendLangLat, fed by the fused provider.
 */
public class FusedLocation extends ContinuousSendLangLat {
    @Override
    String[] providers() {
        return new String[]{LocationManager.FUSED_PROVIDER};
    }
}
