/*
 * Builds the plugin stack inside Robolectric so that the tests and the run example share one host.
 * Order matters in the constructor: the lifecycle is resumed and handed to the plugin before the
 * view is created, and creation is when the view registers with it. call is synchronous. It
 * returns what success or notImplemented delivered before send returned, and otherwise NO_REPLY,
 * so a later or error reply is never seen.
 */
package example;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mapplugin.MapViewHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the Flutter host, for this example and the tests: attaches MapViewHost with a resumed
 * activity, creates map view 1 with a density factor, lays it out at 800 × 600 and sends it calls.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewExample implements LifecycleOwner {
    /**
     * Returned by call when no reply arrived.
     */
    public static final String NO_REPLY = "no reply";
    /**
     * One GeoJSON source, airports, that starts empty, under two layers: base at index 0 and the
     * airports symbol layer at index 1.
     */
    public static final String STYLE = "{\"sources\":{\"airports\":{\"type\":\"geojson\",\"data\":"
      + "{\"type\":\"FeatureCollection\",\"features\":[]}}},\"layers\":[{\"id\":\"base\",\"type\":\"background\"},"
      + "{\"id\":\"airports\",\"type\":\"symbol\",\"source\":\"airports\"}]}";
    /**
     * GeoJSON gives longitude first, so the point is at latitude 47.5, longitude 8.5, the tests'
     * camera centre.
     */
    public static final String AIRPORT = "{\"type\":\"Feature\",\"properties\":{\"icao\":\"LSZH\"},"
      + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[8.5,47.5]}}";
    /**
     * The unsafe registry skips main-thread checks, so tests can drive it from the test thread.
     */
    public final LifecycleRegistry lifecycle = LifecycleRegistry.createUnsafe(this);
    public final MapViewHost plugin = new MapViewHost();
    public final PlatformView view;
    private final BinaryMessenger messenger = new BinaryMessenger();

    public MapViewExample() {
        // A density factor of 1, so the pixel ratio equals the device density.
        this(1);
    }

    protected MapViewExample(double density) {
        PlatformViewRegistry registry = new PlatformViewRegistry();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger, registry));
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        plugin.onAttachedToActivity(this::getLifecycle);
        // View id 1 gives the channel suffix "_1" used by call.
        view = registry.createView("com.flugbetrieb/mapview", 1, RuntimeEnvironment.getApplication(),
          Map.of("density", density));
        // Layout triggers onSizeChanged, which passes 800 × 600 to the native map.
        view.getView().layout(0, 0, 800, 600);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** Sends a call on the map view's channel and returns the reply. */
    public Object call(String method, Map<String, ?> arguments) {
        // An array, so the anonymous Result can write the reply.
        Object[] reply = {NO_REPLY};
        messenger.send("com.flugbetrieb/mapview_1", new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        System.out.println(method + " -> " + reply[0]);
        return reply[0];
    }

    /**
     * A sample sequence of calls that only prints the replies and asserts nothing.
     */
    @Test
    public void run() {
        call("setStyleJson", Map.of("styleJson", STYLE));
        call("jumpTo", Map.of("lat", 47.5, "lng", 8.5, "zoom", 12));
        call("getLatLngForPixel", Map.of("x", 0, "y", 0));
        call("setSourceData", Map.of("sourceId", "airports", "json", AIRPORT));
        call("queryRenderedFeatures", Map.of("x", 400.0, "y", 300.0, "layers", new ArrayList<>(List.of("airports"))));
        call("zoomBy", Map.of("zoomBy", 1.5, "duration", 300));
        call("getZoom", Map.of());
    }
}
