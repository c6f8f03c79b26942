package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngQuad;
import com.mapbox.mapboxsdk.maps.renderer.MapRenderer;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.sources.ImageSource;
import com.mapbox.mapboxsdk.style.sources.RasterSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.mapboxsdk.style.sources.TileSet;

import mapplugin.CacheClearCallback;

import java.util.List;

/**
 * The map view behind FlutterMapView: owns the renderer, hands it the view's size and passes on its
 * calls. The short member names are the ones FlutterMapView calls.
 */
public class e_2 extends FrameLayout {

    /**
     * Package-private, so FlutterMapViewTest can read its pixel ratio, layers and caches directly.
     */
    final NativeMapView nativeMapView;
    final MapRenderer mapRenderer = new MapRenderer();

    public e_2(Context context, MapboxMapOptions options) {
        super(context);
        // The pixel ratio is fixed here; the tests expect density times factor, 2 × 0.75 = 1.5 at
        // xhdpi.
        nativeMapView = new NativeMapView(options.getPixelRatio());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Before the first layout the native size is 0 × 0, so pixel conversions centre on the
        // top-left corner.
        nativeMapView.resizeView(width, height);
    }

    public void setStyleJson(String styleJson) {
        nativeMapView.setStyleJson(styleJson);
    }

    public String getStyleJson() {
        return nativeMapView.getStyleJson();
    }

    public void U(String layerId, String iconId) {
        // An unknown layer id yields null and then a NullPointerException here, as it does in S
        // and T.
        nativeMapView.getLayer(layerId).setProperties(PropertyFactory.iconImage(iconId));
    }

    /** Zooms, the map point under focal staying put. */
    public void V(double zoom, PointF focal, long duration) {
        nativeMapView.setZoom(zoom, focal, duration);
    }

    public double getZoom() {
        return nativeMapView.getZoom();
    }

    public double getBearing() {
        return nativeMapView.getBearing();
    }

    public void setMinZoom(double minZoom) {
        nativeMapView.setMinZoom(minZoom);
    }

    public void setMaxZoom(double maxZoom) {
        nativeMapView.setMaxZoom(maxZoom);
    }

    /** Image source and raster layer id over west=left, north=top, east=right, south=bottom. */
    public void r(String id, Double left, Double top, Double right, Double bottom, byte[] image, float minZoom,
      String above) {
        // Corners run clockwise from top-left: left 8, top 48, right 9, bottom 47 give top-left
        // (48, 8) and bottom-right (47, 9).
        LatLngQuad quad = new LatLngQuad(new LatLng(top, left), new LatLng(top, right), new LatLng(bottom, right),
          new LatLng(bottom, left));
        // BitmapFactory returns null for bytes it cannot decode, such as an empty array, and that
        // null is passed to the source as it is.
        nativeMapView.addSource(new ImageSource(id, quad, BitmapFactory.decodeByteArray(image, 0, image.length)));
        // Source and layer share the id, so Q can remove both with it.
        RasterLayer layer = new RasterLayer(id, id);
        layer.setMinZoom(minZoom);
        nativeMapView.addLayerAbove(layer, above);
    }

    /** Raster source and layer id from a tile URL template. */
    public void s(String id, String tileUrl, String above) {
        nativeMapView.addSource(new RasterSource(id, new TileSet("2.1.0", tileUrl)));
        nativeMapView.addLayerAbove(new RasterLayer(id, id), above);
    }

    public void t(CacheClearCallback callback) {
        OfflineManager.getInstance(getContext()).clearAmbientCache(callback);
    }

    /** Padding is left, top, right and bottom, in pixels. */
    public void u(LatLng target, double zoom, double bearing, double pitch, long duration, boolean easing,
      double[] padding) {
        nativeMapView.easeTo(target, zoom, bearing, pitch, padding, duration, easing);
    }

    /** Fits the two corners inside the view less padding pixels on each side. */
    public void v(LatLng[] corners, long duration, float padding) {
        // The corners are measured in screen pixels at the current zoom and bearing.
        PointF first = nativeMapView.pixelForLatLng(corners[0]);
        PointF second = nativeMapView.pixelForLatLng(corners[1]);
        // The corners' screen midpoint becomes the new centre; equal padding on all sides leaves
        // the centre pixel mid-view.
        LatLng center = nativeMapView.latLngForPixel(new PointF((first.x + second.x) / 2, (first.y + second.y) / 2));
        // In an 800 × 600 view with padding 20, a box of 380 by 140 pixels gives min(760/380,
        // 560/140) = 2; corners that share an x or a y make that term Infinity.
        double scale = Math.min((getWidth() - 2 * padding) / Math.abs(first.x - second.x),
          (getHeight() - 2 * padding) / Math.abs(first.y - second.y));
        // This is log2 of the scale: a scale of 2 adds one zoom level, so zoom 10 becomes 11 and
        // the box then spans 760 pixels.
        double zoom = getZoom() + Math.log(scale) / Math.log(2);
        // The bearing is kept and the pitch is reset to 0.
        nativeMapView.easeTo(center, zoom, getBearing(), 0, new double[]{padding, padding, padding, padding}, duration,
          true);
    }

    public double w(double lat) {
        return nativeMapView.getMetersPerPixelAtLatitude(lat);
    }

    public Float x(String layerId) {
        // Throws ClassCastException for a layer that is not raster, and NullPointerException for
        // an unknown id.
        return ((RasterLayer) nativeMapView.getLayer(layerId)).getRasterOpacity().getValue();
    }

    public Source y(String sourceId) {
        return nativeMapView.getSource(sourceId);
    }

    public void C(LatLng target, double zoom, double pitch, double bearing, double[] padding) {
        nativeMapView.jumpTo(target, zoom, pitch, bearing, padding);
    }

    public LatLng E(PointF pixel) {
        return nativeMapView.latLngForPixel(pixel);
    }

    public void F(double dx, double dy, long duration) {
        nativeMapView.moveBy(dx, dy, duration);
    }

    public void G() {
        nativeMapView.destroy();
    }

    public void H() {
        nativeMapView.onLowMemory();
    }

    public void I() {
        mapRenderer.onPause();
    }

    public void J() {
        mapRenderer.onResume();
    }

    public void K() {
        mapRenderer.onStart();
    }

    public void L() {
        mapRenderer.onStop();
    }

    public PointF N(LatLng latLng) {
        return nativeMapView.pixelForLatLng(latLng);
    }

    public List<Feature> O(PointF point, String[] layerIds, Expression filter) {
        return nativeMapView.queryRenderedFeatures(point, layerIds, filter);
    }

    public List<Feature> P(RectF rectangle, String[] layerIds, Expression filter) {
        return nativeMapView.queryRenderedFeatures(rectangle, layerIds, filter);
    }

    /** Removes layer and source id. */
    public void Q(String id) {
        // The layer goes before the source, so no layer is left naming a removed source.
        nativeMapView.removeLayer(id);
        nativeMapView.removeSource(id);
    }

    public void R(String id) {
        Q(id);
    }

    public void S(String id, boolean visible) {
        nativeMapView.getLayer(id).setProperties(PropertyFactory.visibility(visible ? "visible" : "none"));
    }

    public void T(String id, float opacity) {
        nativeMapView.getLayer(id).setProperties(PropertyFactory.rasterOpacity(opacity));
    }
}
