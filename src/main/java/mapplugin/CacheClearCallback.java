package mapplugin;

import com.mapbox.mapboxsdk.offline.OfflineManager;

/**
 * Told how clearing the map's tile cache ended: onSuccess(), or onError(message).
 */
public interface CacheClearCallback extends OfflineManager.FileSourceCallback {
}
