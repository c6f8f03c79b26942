// Stand-in for the maps SDK (README).
package com.mapbox.mapboxsdk.maps;

import android.content.Context;

public class MapboxMapOptions {
    private float pixelRatio;

    /**
     * The context is ignored here, while the SDK reads attribute defaults from it; the pixel ratio
     * stays 0 until set.
     */
    public static MapboxMapOptions createFromAttributes(Context context) {
        return new MapboxMapOptions();
    }

    public MapboxMapOptions pixelRatio(float pixelRatio) {
        this.pixelRatio = pixelRatio;
        return this;
    }

    public float getPixelRatio() {
        return pixelRatio;
    }
}
