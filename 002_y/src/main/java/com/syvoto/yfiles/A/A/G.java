package com.syvoto.yfiles.A.A;

/**
 * Icon without a symbol, for plain events and for data objects that are neither input nor output.
 * It inherits the empty shapes of {@link ShapeIcon}, so nothing is painted.
 */
class G extends ShapeIcon {
}
