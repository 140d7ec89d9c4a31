// Stand-in for play-services-maps' Polygon: the handle of a polygon added to the stand-in map
// (see GoogleMap); the app keeps nothing of it.
package com.google.android.gms.maps.model;

public final class Polygon {
}
