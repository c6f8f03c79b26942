// Stand-in for the maps SDK (README): keeps whether the renderer is started and resumed.
package com.mapbox.mapboxsdk.maps.renderer;

public class MapRenderer {
    private boolean started;
    private boolean resumed;

    public void onStart() {
        started = true;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isResumed() {
        return resumed;
    }
}
