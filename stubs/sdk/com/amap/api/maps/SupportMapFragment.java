/*
 * Stand-in for the AMap SDK's map fragment: no map renderer here; the app only names it as a
 * field type and shows its map through MapView.
 */
package com.amap.api.maps;

/**
 * A plain class here, not a Fragment as in the SDK.
 */
public class SupportMapFragment {
}
