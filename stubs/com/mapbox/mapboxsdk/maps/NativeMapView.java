// Stand-in for the maps SDK's renderer (README): keeps camera, style, sources and layers and
// computes the Web Mercator projection; nothing is drawn.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.turf.TurfMeasurement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class NativeMapView {
    private static final double MAX_LATITUDE = 85.05113;
    // How far, in pixels, around a feature's bounding box a query still finds it.
    private static final float QUERY_RADIUS = 8;

    private final float pixelRatio;
    private final Map<String, Source> sources = new HashMap<>();
    // Bottom to top.
    final List<Layer> layers = new ArrayList<>();
    // Each feature's bounding box, kept for queries until memory runs low.
    final Map<Feature, double[]> boundingBoxes = new WeakHashMap<>();
    private String styleJson;
    private int width;
    private int height;
    private LatLng center = new LatLng(0, 0);
    private double zoom;
    private double bearing;
    private double pitch;
    // Left, top, right, bottom, in pixels.
    private double[] padding = new double[4];
    private double minZoom;
    private double maxZoom = 25.5;
    private boolean destroyed;

    public interface ViewCallback {
        Bitmap getViewContent();
    }

    public NativeMapView(float pixelRatio) {
        this.pixelRatio = pixelRatio;
    }

    public float getPixelRatio() {
        return pixelRatio;
    }

    public void resizeView(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String getStyleJson() {
        return styleJson;
    }

    /** Replaces all sources and layers with the style's: GeoJSON sources, layers and their properties. */
    public void setStyleJson(String json) {
        styleJson = json;
        sources.clear();
        layers.clear();
        try {
            JSONObject style = new JSONObject(json);
            JSONObject styleSources = style.optJSONObject("sources");
            for (String id : names(styleSources)) {
                if ("geojson".equals(styleSources.getJSONObject(id).optString("type"))) {
                    addSource(new GeoJsonSource(id, styleSources.getJSONObject(id).get("data").toString()));
                }
            }
            JSONArray styleLayers = style.optJSONArray("layers");
            for (int i = 0; styleLayers != null && i < styleLayers.length(); i++) {
                JSONObject styleLayer = styleLayers.getJSONObject(i);
                String id = styleLayer.getString("id");
                String sourceId = styleLayer.optString("source", null);
                Layer layer = "raster".equals(styleLayer.optString("type"))
                  ? new RasterLayer(id, sourceId) : new Layer(id, sourceId);
                for (String group : new String[]{"layout", "paint"}) {
                    JSONObject properties = styleLayer.optJSONObject(group);
                    for (String name : names(properties)) {
                        layer.setProperties(new PropertyValue<>(name, properties.get(name)));
                    }
                }
                layers.add(layer);
            }
        } catch (JSONException e) {
            // Like a failed style load, the map keeps what was added before the fault.
        }
    }

    private static List<String> names(JSONObject object) {
        List<String> names = new ArrayList<>();
        if (object != null) {
            object.keys().forEachRemaining(names::add);
        }
        return names;
    }

    public void addSource(Source source) {
        // A duplicate id replaces the earlier source here, where the SDK throws
        // CannotAddSourceException instead.
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    public void removeSource(String id) {
        sources.remove(id);
    }

    /** Adds the layer just above layer `above`, or on top when there is none. */
    public void addLayerAbove(Layer layer, String above) {
        int index = layers.indexOf(getLayer(above));
        layers.add(index < 0 ? layers.size() : index + 1, layer);
    }

    public Layer getLayer(String id) {
        return layers.stream().filter(layer -> layer.getId().equals(id)).findFirst().orElse(null);
    }

    public void removeLayer(String id) {
        layers.remove(getLayer(id));
    }

    public double getZoom() {
        return zoom;
    }

    public double getBearing() {
        return bearing;
    }

    public void setMinZoom(double zoom) {
        minZoom = zoom;
        jumpTo(center, this.zoom, pitch, bearing, null);
    }

    public void setMaxZoom(double zoom) {
        maxZoom = zoom;
        jumpTo(center, this.zoom, pitch, bearing, null);
    }

    /** The zoom stays within its bounds; null padding keeps the current one. */
    public void jumpTo(LatLng center, double zoom, double pitch, double bearing, double[] padding) {
        this.center = new LatLng(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, center.getLatitude())),
          center.getLongitude());
        this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        this.pitch = pitch;
        this.bearing = bearing;
        if (padding != null) {
            this.padding = padding;
        }
    }

    /** Nothing is drawn, so the move ends at once where it would end. */
    public void easeTo(LatLng center, double zoom, double bearing, double pitch, double[] padding, long duration,
      boolean easingInterpolator) {
        jumpTo(center, zoom, pitch, bearing, padding);
    }

    /** Zooms, the map point under focalPoint staying put. */
    public void setZoom(double zoom, PointF focalPoint, long duration) {
        LatLng focus = latLngForPixel(focalPoint);
        jumpTo(center, zoom, pitch, bearing, null);
        PointF moved = pixelForLatLng(focus);
        moveBy(focalPoint.x - moved.x, focalPoint.y - moved.y, duration);
    }

    /** Moves the map content by the given pixels. */
    public void moveBy(double deltaX, double deltaY, long duration) {
        // The duration is ignored and the move happens at once, where the SDK animates it; setZoom
        // passes its duration here too.
        PointF middle = centerPixel();
        jumpTo(latLngForPixel(new PointF((float) (middle.x - deltaX), (float) (middle.y - deltaY))), zoom, pitch,
          bearing, null);
    }

    public PointF pixelForLatLng(LatLng latLng) {
        double[] point = project(latLng);
        double[] origin = project(center);
        double[] offset = rotate((point[0] - origin[0]) * pixelRatio, (point[1] - origin[1]) * pixelRatio, -bearing);
        PointF middle = centerPixel();
        return new PointF((float) (middle.x + offset[0]), (float) (middle.y + offset[1]));
    }

    public LatLng latLngForPixel(PointF pixel) {
        PointF middle = centerPixel();
        double[] offset = rotate(pixel.x - middle.x, pixel.y - middle.y, bearing);
        double[] origin = project(center);
        double x = (origin[0] + offset[0] / pixelRatio) / worldSize();
        double y = (origin[1] + offset[1] / pixelRatio) / worldSize();
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), (x % 1 + 1) % 1 * 360 - 180);
    }

    public double getMetersPerPixelAtLatitude(double lat) {
        return Math.cos(Math.toRadians(lat)) * 2 * Math.PI * 6378137 / worldSize() / pixelRatio;
    }

    public List<Feature> queryRenderedFeatures(PointF point, String[] layerIds, Expression filter) {
        return queryRenderedFeatures(new RectF(point.x, point.y, point.x, point.y), layerIds, filter);
    }

    /** Features of the GeoJSON sources behind the visible layers whose screen box meets the rectangle. */
    public List<Feature> queryRenderedFeatures(RectF box, String[] layerIds, Expression filter) {
        // Unlike the SDK, which tests the geometry drawn in rendered tiles, a feature matches here
        // when its bounding box, widened by QUERY_RADIUS, meets the rectangle.
        List<Feature> found = new ArrayList<>();
        for (String id : layerIds) {
            Layer layer = getLayer(id);
            if (layer == null || "none".equals(layer.getVisibility().getValue())
              || !(sources.get(layer.getSourceId()) instanceof GeoJsonSource source)) {
                continue;
            }
            for (Feature feature : source.querySourceFeatures(filter)) {
                if (screenBox(feature).intersects(box.left, box.top, box.right, box.bottom)) {
                    found.add(feature);
                }
            }
        }
        return found;
    }

    public void onLowMemory() {
        // The SDK has the native map release memory, while this stub only empties the bounding-box
        // cache.
        boundingBoxes.clear();
    }

    public void destroy() {
        // This only sets the flag, while the SDK also frees the native map.
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    private double worldSize() {
        return 512 * Math.pow(2, zoom);
    }

    /** Web Mercator world coordinates, in points. */
    private double[] project(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latLng.getLatitude()))));
        return new double[]{(latLng.getLongitude() + 180) / 360 * worldSize(),
          (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize()};
    }

    /** Turns (x, y) clockwise on screen by degrees. */
    private static double[] rotate(double x, double y, double degrees) {
        double angle = Math.toRadians(degrees);
        return new double[]{x * Math.cos(angle) - y * Math.sin(angle), x * Math.sin(angle) + y * Math.cos(angle)};
    }

    /** Where the camera centre sits: mid-view inside the padding. */
    private PointF centerPixel() {
        return new PointF((float) (width + padding[0] - padding[2]) / 2, (float) (height + padding[1] - padding[3]) / 2);
    }

    /** The feature's bounding box on screen, widened by the query radius. */
    private RectF screenBox(Feature feature) {
        double[] bbox = boundingBoxes.computeIfAbsent(feature, TurfMeasurement::bbox);
        PointF corner = pixelForLatLng(new LatLng(bbox[1], bbox[0]));
        RectF screen = new RectF(corner.x, corner.y, corner.x, corner.y);
        for (PointF point : new PointF[]{pixelForLatLng(new LatLng(bbox[1], bbox[2])),
          pixelForLatLng(new LatLng(bbox[3], bbox[0])), pixelForLatLng(new LatLng(bbox[3], bbox[2]))}) {
            screen.union(point.x, point.y);
        }
        screen.inset(-QUERY_RADIUS, -QUERY_RADIUS);
        return screen;
    }
}
