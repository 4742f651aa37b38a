package com.syvoto.yfiles.layout.orthogonal;

/**
 * A point with integer coordinates on the grid of a geometry, as the obfuscated code refers to it.
 * Every {@link GridPoint} is one.
 */
interface y {
}
