// Stand-in for the maps SDK (README).
package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

public class Layer {
    private final String id;
    private final String sourceId;
    final Map<String, Object> properties = new HashMap<>();
    private float minZoom;

    public Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value.value);
        }
    }

    public PropertyValue<String> getVisibility() {
        return new PropertyValue<>("visibility", (String) properties.getOrDefault("visibility", "visible"));
    }

    /**
     * Declared on Layer in this stub; the maps SDK offers getIconImage only on SymbolLayer.
     */
    public PropertyValue<String> getIconImage() {
        return new PropertyValue<>("icon-image", (String) properties.get("icon-image"));
    }

    public float getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }
}
