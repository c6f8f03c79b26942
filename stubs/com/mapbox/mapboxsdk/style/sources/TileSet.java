// Stand-in for the maps SDK (README).
package com.mapbox.mapboxsdk.style.sources;

public class TileSet {
    private final String[] tiles;

    public TileSet(String tilejson, String... tiles) {
        this.tiles = tiles;
    }
}
