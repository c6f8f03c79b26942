// Stand-in for the Flutter engine (README): keeps view factories by type and creates views.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public void registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        factories.put(viewTypeId, factory);
    }

    /** The engine's side: creates view id of that type with the Dart side's creation arguments. */
    public PlatformView createView(String viewTypeId, int id, Context context, Object args) {
        return factories.get(viewTypeId).create(context, id, args);
    }
}
