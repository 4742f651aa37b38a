package com.syvoto.yfiles.geometry;

/**
 * A rectangle whose location and size can be changed.
 */
public interface IMutableRectangle extends IRectangle, IMutablePoint, IMutableSize, Y {
}
