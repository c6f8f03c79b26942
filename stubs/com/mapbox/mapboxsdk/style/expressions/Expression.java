// Stand-in for the maps SDK (README).
package com.mapbox.mapboxsdk.style.expressions;

public class Expression {
}
