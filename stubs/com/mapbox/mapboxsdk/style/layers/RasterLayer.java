// Stand-in for the maps SDK (README).
package com.mapbox.mapboxsdk.style.layers;

public class RasterLayer extends Layer {
    public RasterLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public PropertyValue<Float> getRasterOpacity() {
        return new PropertyValue<>("raster-opacity", ((Number) properties.getOrDefault("raster-opacity", 1f)).floatValue());
    }
}
