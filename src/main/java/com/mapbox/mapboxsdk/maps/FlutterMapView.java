/*
 * Connects one native map view to Flutter: a method channel created per view id carries calls from
 * Dart, and onMethodCall routes each by name to a handler. Each handler reads typed arguments,
 * forwards them to the map view and replies through the Result. Lifecycle events from the host are
 * forwarded to the same view while it is not disposed. The map view is the state shared by all
 * handlers. dispose or onDestroy releases it and detaches the channel handler, so no handler
 * should run after either.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import mapplugin.CacheClearCallback;
import mapplugin.MapViewHost;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterMapView implements
  PlatformView,
  MethodChannel.MethodCallHandler,
  NativeMapView.ViewCallback,
  DefaultLifecycleObserver {

    /**
     * One channel per view, named with the view id, so calls for different map views never cross.
     */
    private final MethodChannel channel;
    private final Context context;
    private final MapViewHost.LifecycleProvider lifecycleProvider;
    private final int mapId;
    /**
     * Holds the raw display density only, not the pixel ratio given to the map options.
     */
    private final float density;
    PointF origin = new PointF(0, 0);
    /**
     * Set in the constructor and nulled by destroyMap; every handler except onSetSourceData
     * assumes it is still set.
     */
    private e_2 mapView;
    /**
     * Makes dispose run once and stops lifecycle callbacks from reaching the view after disposal.
     */
    private boolean disposed = false;

    public FlutterMapView(int id, Context context, BinaryMessenger messenger,
      MapViewHost.LifecycleProvider lifecycleProvider, float density) {
        this.mapId = id;
        this.context = context;
        // Mapbox is initialized here, before the options and the view are built, because the map
        // view requires it.
        Mapbox.getInstance(context);
        MapboxMapOptions options = MapboxMapOptions.createFromAttributes(context);
        // The pixel ratio multiplies the display density by the passed factor; for example, a
        // display density of 2.0 and a factor of 1.5 give 3.0.
        options.pixelRatio(context.getResources().getDisplayMetrics().density * density);
        this.mapView = new e_2(context, options);
        this.lifecycleProvider = lifecycleProvider;
        this.density = context.getResources().getDisplayMetrics().density;
        channel = new MethodChannel(messenger, "com.flugbetrieb/mapview_" + id);
        // The handler is registered last, so any incoming call already finds mapView assigned.
        channel.setMethodCallHandler(this);
    }

    private void onSetStyleJson(MethodCall methodCall, Result result) {
        String styleJson = methodCall.argument("styleJson");
        mapView.setStyleJson(styleJson);
        result.success(null);
    }

    private void onSetSymbolLayerIcon(MethodCall methodCall, Result result) {
        String layerId = methodCall.argument("layerId");
        String iconId = methodCall.argument("iconId");
        mapView.U(layerId, iconId);
        result.success(null);
    }

    private void onSetZoom(MethodCall methodCall, Result result) {
        double zoom = ((Number) methodCall.argument("zoom")).doubleValue();
        long duration = ((Number) methodCall.argument("duration")).longValue();
        // The centre comes from integer division before conversion to float, so a width of 401
        // gives x = 200, not 200.5.
        mapView.V(zoom, new PointF(mapView.getWidth() / 2, mapView.getHeight() / 2), duration);
        result.success(null);
    }

    private void onZoomBy(MethodCall methodCall, Result result) {
        // Unlike onSetZoom, these are float divisions, so odd sizes keep the half pixel.
        float x = mapView.getWidth() / 2f;
        float y = mapView.getHeight() / 2f;
        double zoomBy = ((Number) methodCall.argument("zoomBy")).doubleValue();
        long duration = ((Number) methodCall.argument("duration")).longValue();
        // Both x and y must be present for the focus to move; with only one, the centre is used
        // unchanged.
        if (methodCall.hasArgument("x") && methodCall.hasArgument("y")) {
            // Half of each given coordinate is subtracted from the centre; for example, a 400 by
            // 300 view with x = 100 and y = 50 gives the point (150, 125).
            x -= ((Number) methodCall.argument("x")).floatValue() / 2f;
            y -= ((Number) methodCall.argument("y")).floatValue() / 2f;
        }
        // The requested change is relative: it is added to the zoom read at call time, so a zoomBy
        // of -1 at zoom 10 targets zoom 9.
        mapView.V(mapView.getZoom() + zoomBy, new PointF(x, y), duration);
        result.success(null);
    }

    private void onAddImageSource(MethodCall methodCall, Result result) {
        String id = methodCall.argument("id");
        Double left = methodCall.argument("left");
        Double top = methodCall.argument("top");
        Double right = methodCall.argument("right");
        Double bottom = methodCall.argument("bottom");
        byte[] bytes = methodCall.argument("data");
        Double minZoom = methodCall.argument("minZoom");
        String above = methodCall.argument("above");
        // The bounds stay boxed Doubles and the image bytes are passed as received; only minZoom
        // is narrowed to float here.
        mapView.r(id, left, top, right, bottom, bytes, minZoom.floatValue(), above);
        result.success(null);
    }

    private void onAddRasterSource(MethodCall methodCall, Result result) {
        String id = methodCall.argument("id");
        String tileUrl = methodCall.argument("tileUrl");
        String above = methodCall.argument("above");
        mapView.s(id, tileUrl, above);
        result.success(null);
    }

    private void onClearCache(MethodCall methodCall, Result result) {
        // Both callbacks reply with null, so the Dart side gets the same answer whether clearing
        // succeeded or failed, and it waits until one of them fires.
        mapView.t(new CacheClearCallback() {
            @Override
            public void onError(String message) {
                result.success(null);
            }

            @Override
            public void onSuccess() {
                result.success(null);
            }
        });
    }

    /**
     * Safe to call twice: the null check makes the second call a no-op, which dispose relies on
     * after onDestroy has already run.
     */
    private void destroyMap() {
        if (mapView == null) {
            return;
        }
        mapView.G();
        mapView = null;
    }

    private void onEaseTo(MethodCall methodCall, Result result) {
        double lat = ((Number) methodCall.argument("lat")).doubleValue();
        double lng = ((Number) methodCall.argument("lng")).doubleValue();
        double currentZoom = mapView.getZoom();
        // A missing zoom keeps the current zoom, so the camera moves only its centre.
        double zoom = methodCall.argument("zoom") != null
          ? ((Number) methodCall.argument("zoom")).doubleValue() : currentZoom;
        long duration = ((Number) methodCall.argument("duration")).longValue();
        // Latitudes outside -90 to 90 end the call with a null success and no camera change;
        // longitude is not range checked.
        if (lat < -90d || lat > 90.0f) {
            result.success(null);
            return;
        }
        LatLng target = new LatLng(lat, lng);
        double[] padding = null;
        // Padding is used only if all four keys exist; with any one missing the whole array stays
        // null.
        if (methodCall.hasArgument("paddingTop") && methodCall.hasArgument("paddingRight")
          && methodCall.hasArgument("paddingBottom") && methodCall.hasArgument("paddingLeft")) {
            double paddingTop = ((Number) methodCall.argument("paddingTop")).doubleValue();
            double paddingRight = ((Number) methodCall.argument("paddingRight")).doubleValue();
            double paddingBottom = ((Number) methodCall.argument("paddingBottom")).doubleValue();
            double paddingLeft = ((Number) methodCall.argument("paddingLeft")).doubleValue();
            // The array order is left, top, right, bottom, not the top-first order in which the
            // values are read.
            padding = new double[]{paddingLeft, paddingTop, paddingRight, paddingBottom};
        }

        mapView.u(target, zoom, 0.0, 0.0, duration, true, padding);

        result.success(null);
    }

    private void onFitBounds(MethodCall methodCall, Result result) {
        double lat1 = ((Number) methodCall.argument("lat1")).doubleValue();
        double lng1 = ((Number) methodCall.argument("lng1")).doubleValue();
        // The first corner is validated before the second is even read, so a bad lat1 returns null
        // without touching lat2 or the other arguments.
        if (lat1 < -90d || lat1 > 90.0f) {
            result.success(null);
            return;
        }
        LatLng target1 = new LatLng(lat1, lng1);

        double lat2 = ((Number) methodCall.argument("lat2")).doubleValue();
        double lng2 = ((Number) methodCall.argument("lng2")).doubleValue();
        if (lat2 < -90d || lat2 > 90.0f) {
            result.success(null);
            return;
        }
        LatLng target2 = new LatLng(lat2, lng2);

        long duration = ((Number) methodCall.argument("duration")).longValue();

        // A single padding value is given for all sides, unlike the four-sided padding of easeTo
        // and jumpTo.
        float padding = ((Number) methodCall.argument("padding")).floatValue();

        LatLng[] target = new LatLng[2];
        target[0] = target1;
        target[1] = target2;

        mapView.v(target, duration, padding);

        result.success(null);
    }

    private void onGetLatLngForPixel(MethodCall methodCall, Result result) {
        float x = ((Number) methodCall.argument("x")).floatValue();
        float y = ((Number) methodCall.argument("y")).floatValue();
        PointF point = new PointF(x, y);
        LatLng pos = mapView.E(point);
        // The reply is a map with the keys lat and lng, built from the LatLng that E returns for
        // the point.
        Map<String, Double> map = new HashMap<>();
        map.put("lat", pos.getLatitude());
        map.put("lng", pos.getLongitude());
        result.success(map);
    }

    private void onGetMetersPerPixel(MethodCall methodCall, Result result) {
        double lat = ((Number) methodCall.argument("lat")).doubleValue();
        // The reply is whatever w returns for this latitude, sent back without conversion.
        result.success(mapView.w(lat));
    }

    private void onGetPixelForLatLng(MethodCall methodCall, Result result) {
        double lat = ((Number) methodCall.argument("lat")).doubleValue();
        double lng = ((Number) methodCall.argument("lng")).doubleValue();
        // Same latitude guard as easeTo: an out-of-range latitude gets a null reply instead of a
        // point map.
        if (lat < -90d || lat > 90.0f) {
            result.success(null);
            return;
        }
        LatLng pos = new LatLng(lat, lng);
        PointF point = mapView.N(pos);
        // The reply values are Float, taken straight from the PointF, under the keys dx and dy.
        Map<String, Float> map = new HashMap<>();
        map.put("dx", point.x);
        map.put("dy", point.y);
        result.success(map);
    }

    private void onGetRasterLayerOpacity(MethodCall methodCall, Result result) {
        String id = methodCall.argument("id");
        result.success(mapView.x(id));
    }

    private void onGetSize(MethodCall methodCall, Result result) {
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        Map<String, Double> map = new HashMap<>();
        // The int sizes are widened to double so both map values share the Double type declared
        // for the map.
        map.put("width", (double) width);
        map.put("height", (double) height);
        result.success(map);
    }

    private void onGetZoom(MethodCall methodCall, Result result) {
        result.success(mapView.getZoom());
    }

    private void onJumpTo(MethodCall methodCall, Result result) {
        double lat = ((Number) methodCall.argument("lat")).doubleValue();
        double lng = ((Number) methodCall.argument("lng")).doubleValue();
        double currentZoom = mapView.getZoom();
        // Unlike onEaseTo, these checks test for null values, so a key sent with a null value
        // counts as absent here.
        double zoom = methodCall.argument("zoom") != null ? ((Number) methodCall.argument("zoom")).doubleValue()
          : currentZoom;
        if (lat < -90d || lat > 90.0f) {
            result.success(null);
            return;
        }

        LatLng target = new LatLng(lat, lng);
        // The current bearing is the default, so leaving out bearing keeps the map's orientation.
        double bearing = mapView.getBearing();
        if (methodCall.argument("bearing") != null) {
            bearing = ((Number) methodCall.argument("bearing")).doubleValue();
        }
        double[] padding = null;
        if (methodCall.argument("paddingTop") != null && methodCall.argument("paddingRight") != null
          && methodCall.argument("paddingBottom") != null && methodCall.argument("paddingLeft") != null) {
            double paddingTop = ((Number) methodCall.argument("paddingTop")).doubleValue();
            double paddingRight = ((Number) methodCall.argument("paddingRight")).doubleValue();
            double paddingBottom = ((Number) methodCall.argument("paddingBottom")).doubleValue();
            double paddingLeft = ((Number) methodCall.argument("paddingLeft")).doubleValue();
            // Same left, top, right, bottom order as in onEaseTo.
            padding = new double[]{paddingLeft, paddingTop, paddingRight, paddingBottom};
        }

        mapView.C(target, zoom, 0, bearing, padding);

        result.success(null);
    }

    private void onMoveBy(MethodCall methodCall, Result result) {
        // The deltas are read as float and then widened to double, so they carry only float
        // precision.
        double dx = ((Number) methodCall.argument("dx")).floatValue();
        double dy = ((Number) methodCall.argument("dy")).floatValue();
        // The duration is read but the move is applied without animation.
        long duration = ((Number) methodCall.argument("duration")).longValue();
        mapView.F(dx, dy, 0);
        result.success(null);
    }

    private void onLowMemory(MethodCall methodCall, Result result) {
        mapView.H();
        result.success(null);
    }

    private void onQueryRenderedFeatures(MethodCall methodCall, Result result) {
        Double x = methodCall.argument("x");
        Double y = methodCall.argument("y");


        ArrayList layers = methodCall.argument("layers");
        List<Feature> features;
        // With x2 and y2 the query uses the rectangle from (x, y) to (x2, y2); otherwise it uses
        // the single point (x, y).
        if (methodCall.hasArgument("x2") && methodCall.hasArgument("y2")) {
            Double x2 = methodCall.argument("x2");
            Double y2 = methodCall.argument("y2");
            RectF rectangle = new RectF(x.floatValue(), y.floatValue(), x2.floatValue(), y2.floatValue());
            // The raw layer list is copied into a String array, so each entry sent from Dart must
            // be a string.
            features = mapView.P(rectangle, (String[]) layers.toArray(new String[layers.size()]), null);
        } else {
            PointF point = new PointF(x.floatValue(), y.floatValue());
            features = mapView.O(point,
              (String[]) layers.toArray(new String[layers.size()]), null);
        }

        // Each feature is serialized to its GeoJSON text; no features give an empty list, not
        // null.
        List<String> objects = new ArrayList<>();

        for (Feature feature : features) {
            objects.add(feature.toJson());
        }

        result.success(objects);
    }

    private void onRefresh(MethodCall methodCall, Result result) {
        // Replies OK without touching the map; it is also handled before the switch in
        // onMethodCall.
        result.success("OK");
    }

    private void onReloadStyleJson(MethodCall methodCall, Result result) {
        // The current text is saved first, because the next line replaces it before the saved text
        // is applied again.
        String currentStyleJson = mapView.getStyleJson();
        mapView.setStyleJson("{}");
        mapView.setStyleJson(currentStyleJson);
        result.success(null);
    }

    private void onRemoveImageSource(MethodCall methodCall, Result result) {
        String id = methodCall.argument("id");
        mapView.Q(id);
        result.success(null);
    }

    private void onRemoveRasterSource(MethodCall methodCall, Result result) {
        String id = methodCall.argument("id");
        mapView.R(id);
        result.success(null);
    }

    private void onSetLayerVisibility(MethodCall methodCall, Result result) {
        String id = methodCall.argument("id");
        Boolean isVisible = methodCall.argument("isVisible");
        mapView.S(id, isVisible);
        result.success(null);
    }

    private void onSetMinMaxZoom(MethodCall methodCall, Result result) {
        double minZoom = ((Number) methodCall.argument("minZoom")).doubleValue();
        double maxZoom = ((Number) methodCall.argument("maxZoom")).doubleValue();
        // The minimum is applied before the maximum, in two separate calls.
        mapView.setMinZoom(minZoom);
        mapView.setMaxZoom(maxZoom);
        result.success(null);
    }

    private void onSetRasterLayerOpacity(MethodCall methodCall, Result result) {
        String id = methodCall.argument("id");
        Double opacity = methodCall.argument("opacity");
        // The boxed Double is narrowed to float before it is passed on.
        mapView.T(id, opacity.floatValue());
        result.success(null);
    }

    private void onSetSourceData(MethodCall methodCall, Result result) {
        // The view is null after destroyMap; the call still gets a null reply.
        if (mapView == null) {
            result.success(null);
            return;
        }
        String sourceId = methodCall.argument("sourceId");
        String json = methodCall.argument("json");
        // The looked-up source is cast to GeoJsonSource; an unknown id gives null, which skips the
        // update and still replies null.
        GeoJsonSource source = (GeoJsonSource) mapView.y(sourceId);
        if (source != null) {
            source.setGeoJson(json);
        }

        result.success(null);
    }

    @Override
    public void dispose() {
        // The flag makes repeated dispose calls harmless; only the first detaches the handler and
        // releases the view.
        if (disposed) {
            return;
        }
        disposed = true;
        // The handler is cleared before the view is released, so no late call reaches a handler
        // whose mapView is already null.
        channel.setMethodCallHandler(null);

        destroyMap();
        // The lifecycle may be null here, so the observer is removed only when one exists.
        Lifecycle lifecycle = lifecycleProvider.getLifecycle();
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
        }
    }

    @Override
    public View getView() {
        // Returns null once destroyMap has run.
        return mapView;
    }

    @Override
    public Bitmap getViewContent() {
        // Always null: no snapshot of the map is provided.
        return null;
    }

    /**
     * Must be called for the onPause, onResume, onStart and onStop forwarding to happen at all;
     * dispose later removes this observer.
     */
    public void registerLifecycle() {
        lifecycleProvider.getLifecycle().addObserver(this);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner lifecycleOwner) {

    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // The observer is removed even if already disposed, so the owner's lifecycle never keeps a
        // reference to this view.
        owner.getLifecycle().removeObserver(this);
        // onDestroy does not set disposed, so a later dispose still runs, finds mapView null in
        // destroyMap and just unregisters.
        if (disposed) {
            return;
        }
        // As in dispose, no call may reach the nulled view.
        channel.setMethodCallHandler(null);
        destroyMap();
    }

    @Override
    public void onMethodCall(MethodCall methodCall, Result result) {
        // create returns without calling the result, so no reply of any kind is sent for it.
        if (methodCall.method.equals("create")) {
            return;
        }
        if (methodCall.method.equals("refresh")) {
            onRefresh(methodCall, result);
            return;
        }
        switch (methodCall.method) {
            case "setStyleJson":
                onSetStyleJson(methodCall, result);
                return;
            case "setSymbolLayerIcon":
                onSetSymbolLayerIcon(methodCall, result);
                return;
            case "setZoom":
                onSetZoom(methodCall, result);
                return;
            case "zoomBy":
                onZoomBy(methodCall, result);
                return;
            case "addImageSource":
                onAddImageSource(methodCall, result);
                return;
            case "addRasterSource":
                onAddRasterSource(methodCall, result);
                return;
            case "clearCache":
                onClearCache(methodCall, result);
                return;
            case "easeTo":
                onEaseTo(methodCall, result);
                return;
            case "fitBounds":
                onFitBounds(methodCall, result);
                return;
            case "getLatLngForPixel":
                onGetLatLngForPixel(methodCall, result);
                return;
            case "getMetersPerPixelAtLatitude":
                onGetMetersPerPixel(methodCall, result);
                return;
            case "getPixelForLatLng":
                onGetPixelForLatLng(methodCall, result);
                return;
            case "getRasterLayerOpacity":
                onGetRasterLayerOpacity(methodCall, result);
                return;
            case "getSize":
                onGetSize(methodCall, result);
                return;
            case "getZoom":
                onGetZoom(methodCall, result);
                return;
            case "jumpTo":
                onJumpTo(methodCall, result);
                return;
            case "moveBy":
                onMoveBy(methodCall, result);
                return;
            case "onLowMemory":
                onLowMemory(methodCall, result);
                return;
            case "queryRenderedFeatures":
                onQueryRenderedFeatures(methodCall, result);
                return;
            case "reloadStyleJson":
                onReloadStyleJson(methodCall, result);
                return;
            case "removeImageSource":
                onRemoveImageSource(methodCall, result);
                return;
            case "removeRasterSource":
                onRemoveRasterSource(methodCall, result);
                return;
            case "setLayerVisibility":
                onSetLayerVisibility(methodCall, result);
                return;
            case "setMinMaxZoom":
                onSetMinMaxZoom(methodCall, result);
                return;
            case "setRasterLayerOpacity":
                onSetRasterLayerOpacity(methodCall, result);
                return;
            case "setSourceData":
                onSetSourceData(methodCall, result);
                return;
            // Unknown method names get notImplemented, which the Dart side sees as a missing
            // implementation rather than a null success.
            default:
                result.notImplemented();
        }

    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // Forwarding stops once dispose has run, because mapView is null from then on.
        if (disposed) {
            return;
        }
        mapView.I();

    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // Same disposed guard as onPause.
        if (disposed) {
            return;
        }
        mapView.J();
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Same disposed guard as onPause.
        if (disposed) {
            return;
        }
        mapView.K();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // Same disposed guard as onPause.
        if (disposed) {
            return;
        }
        mapView.L();
    }
}
