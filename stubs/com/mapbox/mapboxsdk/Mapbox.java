// Stand-in for the maps SDK (README).
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static final Mapbox INSTANCE = new Mapbox();

    public static Mapbox getInstance(Context context) {
        return INSTANCE;
    }
}
