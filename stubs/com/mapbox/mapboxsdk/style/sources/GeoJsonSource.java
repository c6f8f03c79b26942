// Stand-in for the maps SDK (README).
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.Collections;
import java.util.List;

public class GeoJsonSource extends Source {
    private List<Feature> features = Collections.emptyList();

    public GeoJsonSource(String id, String geoJson) {
        super(id);
        setGeoJson(geoJson);
    }

    public void setGeoJson(String json) {
        List<Feature> collection = FeatureCollection.fromJson(json).features();
        features = collection != null ? collection : Collections.singletonList(Feature.fromJson(json));
    }

    /** All features: the stand-in applies no filter. */
    public List<Feature> querySourceFeatures(Expression filter) {
        return features;
    }
}
