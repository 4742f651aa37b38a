package com.syvoto.yfiles.geometry;

/**
 * A rectangle whose location and size can be changed, as the view code names it;
 * {@link IMutableRectangle} extends it.
 */
public interface Y extends N, B_2, __ {
}
