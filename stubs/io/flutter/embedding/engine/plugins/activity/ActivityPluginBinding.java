// Stand-in for the Flutter engine (README).
package io.flutter.embedding.engine.plugins.activity;

import androidx.lifecycle.Lifecycle;

public interface ActivityPluginBinding {
    Lifecycle getLifecycle();
}
