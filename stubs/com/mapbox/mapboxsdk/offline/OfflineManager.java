// Stand-in for the maps SDK (README).
package com.mapbox.mapboxsdk.offline;

import android.content.Context;

import java.io.File;

public class OfflineManager {
    private final File ambientCache;

    public interface FileSourceCallback {
        void onSuccess();

        void onError(String message);
    }

    private OfflineManager(Context context) {
        ambientCache = new File(context.getCacheDir(), "mbgl-offline.db");
    }

    public static OfflineManager getInstance(Context context) {
        return new OfflineManager(context);
    }

    /** Empties the file source's cache: its database in the app's cache folder. */
    public void clearAmbientCache(FileSourceCallback callback) {
        if (!ambientCache.exists() || ambientCache.delete()) {
            callback.onSuccess();
        } else {
            callback.onError("Cannot delete " + ambientCache);
        }
    }
}
