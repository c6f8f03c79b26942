// Stand-in for the maps SDK (README).
package com.mapbox.mapboxsdk.style.sources;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.geometry.LatLngQuad;

public class ImageSource extends Source {
    private final LatLngQuad coordinates;
    private final Bitmap bitmap;

    public ImageSource(String id, LatLngQuad coordinates, Bitmap bitmap) {
        super(id);
        this.coordinates = coordinates;
        // Only stored here; the SDK's ImageSource draws this bitmap.
        this.bitmap = bitmap;
    }

    public LatLngQuad getCoordinates() {
        return coordinates;
    }
}
