package mapplugin;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.mapbox.mapboxsdk.maps.FlutterMapView;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * The Flutter plugin: registers the map views' factory and hands each view the attached activity's
 * lifecycle.
 */
public class MapViewHost implements FlutterPlugin, ActivityAware {

    /** The attached activity's Lifecycle, or null without one. */
    public interface LifecycleProvider {
        Lifecycle getLifecycle();
    }

    private Lifecycle lifecycle;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        BinaryMessenger messenger = binding.getBinaryMessenger();
        // The view type is the map views' channel prefix; each view's channel adds "_" and its id.
        binding.getPlatformViewRegistry().registerViewFactory("com.flugbetrieb/mapview", new PlatformViewFactory() {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                // The creation arguments' "density" is a factor on the display density.
                float factor = ((Number) ((Map<?, ?>) args).get("density")).floatValue();
                FlutterMapView view = new FlutterMapView(viewId, context, messenger, () -> lifecycle, factor);
                view.registerLifecycle();
                return view;
            }
        });
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        lifecycle = binding.getLifecycle();
    }

    @Override
    public void onDetachedFromActivity() {
        lifecycle = null;
    }
}
