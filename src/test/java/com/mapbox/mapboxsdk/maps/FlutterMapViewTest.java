/*
 * Drives one map view through its Flutter method channel and checks both the replies and the state
 * left in the view, its native map and its renderer. Before each test a fresh host is built at
 * density factor 0.75 on an xhdpi device, giving a pixel ratio of 1.5. It then loads the example
 * style and centres the 800 × 600 view on 47.5, 8.5 at zoom 10, which puts that point at pixel
 * (400, 300). Calls go through host.call, while map gives direct access for inspection.
 */
package com.mapbox.mapboxsdk.maps;

import static example.MapViewExample.AIRPORT;
import static example.MapViewExample.NO_REPLY;
import static example.MapViewExample.STYLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import androidx.lifecycle.Lifecycle;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngQuad;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.ImageSource;

import example.MapViewExample;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class FlutterMapViewTest {
    private MapViewExample host;
    private e_2 map;

    @Before
    public void start() {
        // The empty subclass is what lets this package reach the protected constructor.
        host = new MapViewExample(0.75) {};
        map = (e_2) host.view.getView();
        host.call("setStyleJson", Map.of("styleJson", STYLE));
        host.call("jumpTo", Map.of("lat", 47.5, "lng", 8.5, "zoom", 10));
    }

    private Object query(double x, double y) {
        return host.call("queryRenderedFeatures", Map.of("x", x, "y", y, "layers", new ArrayList<>(List.of("airports"))));
    }

    private void assertAt(float x, float y, double lat, double lng) {
        PointF pixel = map.N(new LatLng(lat, lng));
        assertEquals(x, pixel.x, 1e-3);
        assertEquals(y, pixel.y, 1e-3);
    }

    @Test
    public void startCreatesTheMapOnItsChannelAtDensityTimesFactor() {
        // xhdpi is density 2, times the factor 0.75.
        assertEquals(2 * 0.75f, map.nativeMapView.getPixelRatio(), 0);
        assertEquals("OK", host.call("refresh", Map.of()));
    }

    @Test
    public void reloadStyleJsonRestoresTheStyle() {
        host.call("addRasterSource", Map.of("id", "tiles", "tileUrl", "http://localhost/{z}/{x}/{y}.png"));
        // Reloading applies the stored style again, which drops the added tiles source and
        // restores the style's airports GeoJSON source.
        host.call("reloadStyleJson", Map.of());
        assertEquals(STYLE, map.getStyleJson());
        assertNull(map.y("tiles"));
        assertTrue(map.y("airports") instanceof GeoJsonSource);
    }

    @Test
    public void symbolLayerIconIsSet() {
        host.call("setSymbolLayerIcon", Map.of("layerId", "airports", "iconId", "airport-15"));
        assertEquals("airport-15", map.nativeMapView.getLayer("airports").getIconImage().getValue());
    }

    @Test
    public void zoomKeepsThePivotAndStaysWithinBounds() {
        // The pivot is the centre less half of x and y.
        LatLng pivot = map.E(new PointF(300, 250));
        // Half of (200, 100) taken off the centre (400, 300) gives the pivot (300, 250); the zoom
        // goes from 10 to 10 − 1.5 = 8.5.
        host.call("zoomBy", Map.of("zoomBy", -1.5, "duration", 0, "x", 200, "y", 100));
        assertEquals(8.5, host.call("getZoom", Map.of()));
        assertAt(300, 250, pivot.getLatitude(), pivot.getLongitude());
        host.call("setMinMaxZoom", Map.of("minZoom", 4, "maxZoom", 12));
        // 15 is above the new maximum, so the zoom is clamped to 12.
        host.call("setZoom", Map.of("zoom", 15, "duration", 0));
        assertEquals(12.0, host.call("getZoom", Map.of()));
    }

    @Test
    public void cameraMovesAndAnOutOfRangeLatitudeMovesNothing() {
        // A latitude beyond −90 gets a null reply and leaves the camera at 47.5, 8.5.
        assertNull(host.call("easeTo", Map.of("lat", -90.5, "lng", 0.0, "duration", 0)));
        assertAt(400, 300, 47.5, 8.5);
        // A left padding of 100 moves the centre pixel to ((800 + 100) / 2, 300) = (450, 300).
        host.call("easeTo", Map.of("lat", 48.0, "lng", 9.0, "duration", 300, "paddingLeft", 100, "paddingTop", 0,
          "paddingRight", 0, "paddingBottom", 0));
        // The content moves 50 right and 20 up, taking 48, 9 from (450, 300) to (500, 280); both
        // moves are done when the calls return.
        host.call("moveBy", Map.of("dx", 50, "dy", -20, "duration", 100));
        assertAt(500, 280, 48, 9);
        host.call("jumpTo", Map.of("lat", 48.0, "lng", 9.0, "bearing", 90));
        // Facing east, east is up.
        assertTrue(map.N(new LatLng(48, 9.1)).y < 300);
        // fitBounds keeps bearing 90 from the jump, and the padding of 20 leaves 760 × 560 pixels
        // for the box.
        host.call("fitBounds", Map.of("lat1", 47.0, "lng1", 8.0, "lat2", 47.5, "lng2", 8.2, "duration", 0, "padding", 20));
        PointF first = map.N(new LatLng(47, 8));
        PointF second = map.N(new LatLng(47.5, 8.2));
        // The x values summing to 800 put the corners' midpoint at the view's horizontal centre.
        assertEquals(800, first.x + second.x, 1e-3);
        // The box fills the padded area along its tighter side, so the larger of the two ratios is
        // 1.
        assertEquals(1, Math.max(Math.abs(first.x - second.x) / 760, Math.abs(first.y - second.y) / 560), 1e-6);
    }

    @Test
    public void projectionFollowsWebMercator() {
        host.call("jumpTo", Map.of("lat", 0.0, "lng", 0.0, "zoom", 0));
        // At zoom 0 the world is 512 points of 1.5 pixels.
        Map<?, ?> corner = (Map<?, ?>) host.call("getPixelForLatLng", Map.of("lat", 85.0511287798, "lng", 180.0));
        // That makes 768 pixels in all, so the top-right corner of the square, at the latitude
        // limit and longitude 180, lies half of that, 384, right of and above the centre.
        assertEquals(400 + 384, (float) corner.get("dx"), 1e-3);
        assertEquals(300 - 384, (float) corner.get("dy"), 1e-3);
        // A latitude beyond 90 gets a null reply instead of a point.
        assertNull(host.call("getPixelForLatLng", Map.of("lat", 90.5, "lng", 0.0)));
        // 592 − 400 = 192 pixels is a quarter of 768, so it is a quarter turn east: longitude 90.
        assertEquals(Map.of("lat", 0.0, "lng", 90.0), host.call("getLatLngForPixel", Map.of("x", 592, "y", 300)));
        // 0.5 × 2π × 6378137 m / 768 pixels ≈ 26090.5 metres.
        assertEquals(26090.5, (double) host.call("getMetersPerPixelAtLatitude", Map.of("lat", 60.0)), 0.1);
        assertEquals(Map.of("width", 800.0, "height", 600.0), host.call("getSize", Map.of()));
    }

    @Test
    public void imageOverlayGoesAboveTheGivenLayerUntilRemoved() {
        // Placed above "base", the layer order becomes base, chart, airports; the empty byte array
        // still adds the source.
        host.call("addImageSource", Map.of("id", "chart", "left", 8.0, "top", 48.0, "right", 9.0, "bottom", 47.0,
          "data", new byte[0], "minZoom", 6.0, "above", "base"));
        LatLngQuad quad = ((ImageSource) map.y("chart")).getCoordinates();
        assertEquals(List.of(48.0, 8.0, 47.0, 9.0), List.of(quad.getTopLeft().getLatitude(),
          quad.getTopLeft().getLongitude(), quad.getBottomRight().getLatitude(), quad.getBottomRight().getLongitude()));
        assertEquals("chart", map.nativeMapView.layers.get(1).getId());
        assertEquals(6, map.nativeMapView.layers.get(1).getMinZoom(), 0);
        host.call("removeImageSource", Map.of("id", "chart"));
        assertNull(map.y("chart"));
        assertEquals(2, map.nativeMapView.layers.size());
    }

    @Test
    public void rasterLayerGoesOnTopWithItsOpacityUntilRemoved() {
        host.call("addRasterSource", Map.of("id", "tiles", "tileUrl", "http://localhost/{z}/{x}/{y}.png"));
        // With no "above", the raster layer goes on top of base and airports, at index 2.
        assertEquals("tiles", map.nativeMapView.layers.get(2).getId());
        // Opacity defaults to 1 as a Float; 0.4, sent as a double, reads back as 0.4f.
        assertEquals(1f, host.call("getRasterLayerOpacity", Map.of("id", "tiles")));
        host.call("setRasterLayerOpacity", Map.of("id", "tiles", "opacity", 0.4));
        assertEquals(0.4f, host.call("getRasterLayerOpacity", Map.of("id", "tiles")));
        host.call("removeRasterSource", Map.of("id", "tiles"));
        assertNull(map.y("tiles"));
        assertEquals(2, map.nativeMapView.layers.size());
    }

    @Test
    public void queriesFindSourceDataOfVisibleLayersAtAPointAndInARectangle() {
        // An unknown source id still gets a null reply.
        assertNull(host.call("setSourceData", Map.of("sourceId", "missing", "json", AIRPORT)));
        host.call("setSourceData", Map.of("sourceId", "airports", "json", AIRPORT));
        // The airport lies at the camera centre, pixel (400, 300).
        List<?> found = (List<?>) query(400.0, 300.0);
        assertTrue(((String) found.get(0)).contains("LSZH"));
        // 10 pixels off is beyond the 8-pixel query margin around the feature's box.
        assertEquals(List.of(), query(410.0, 300.0));
        // The rectangle's corner (395, 295) is 5 pixels short of the airport in x and in y, inside
        // the margin, so the same feature is found.
        assertEquals(found, host.call("queryRenderedFeatures", Map.of("x", 300.0, "y", 200.0, "x2", 395.0, "y2", 295.0,
          "layers", new ArrayList<>(List.of("airports")))));
        host.call("setLayerVisibility", Map.of("id", "airports", "isVisible", false));
        assertEquals(List.of(), query(400.0, 300.0));
    }

    @Test
    public void clearCacheEmptiesTheAmbientCacheAndRepliesEitherWay() throws Exception {
        // The ambient cache database in the app's cache directory, which clearCache has to remove.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mbgl-offline.db");
        assertTrue(cache.createNewFile());
        assertNull(host.call("clearCache", Map.of()));
        assertFalse(cache.exists());
        // A directory now stands at the same path, and the reply is null whether clearing succeeds
        // or fails.
        assertTrue(new File(cache, "tile").mkdirs());
        assertNull(host.call("clearCache", Map.of()));
    }

    @Test
    public void lowMemoryReleasesCachedBoundingBoxes() {
        host.call("setSourceData", Map.of("sourceId", "airports", "json", AIRPORT));
        query(400.0, 300.0);
        // The point query has cached the airport's bounding box.
        assertFalse(map.nativeMapView.boundingBoxes.isEmpty());
        assertNull(host.call("onLowMemory", Map.of()));
        assertTrue(map.nativeMapView.boundingBoxes.isEmpty());
    }

    @Test
    public void createGetsNoReplyAndUnknownMethodsAreNotImplemented() {
        // create gets neither a result nor notImplemented, while an unknown method such as rotate
        // is notImplemented.
        assertEquals(NO_REPLY, host.call("create", Map.of()));
        assertEquals("notImplemented", host.call("rotate", Map.of()));
    }

    @Test
    public void lifecycleReachesTheMapUntilDestroyed() {
        assertTrue(map.mapRenderer.isResumed());
        host.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // Going from resumed to ON_STOP passes through pause, so the renderer is left neither
        // resumed nor started.
        assertFalse(map.mapRenderer.isResumed() || map.mapRenderer.isStarted());
        host.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        assertTrue(map.nativeMapView.isDestroyed());
        // After ON_DESTROY the platform view has no Android view, and calls go unanswered.
        assertNull(host.view.getView());
        assertEquals(NO_REPLY, host.call("getZoom", Map.of()));
    }

    @Test
    public void disposeRunsOnceAndStopsCallsAndEvents() {
        host.plugin.onDetachedFromActivity();
        host.view.dispose();
        host.view.dispose();
        assertTrue(map.nativeMapView.isDestroyed());
        assertEquals(NO_REPLY, host.call("refresh", Map.of()));
        // After dispose, lifecycle events no longer reach the renderer, which stays resumed.
        host.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        assertTrue(map.mapRenderer.isResumed());
    }
}
