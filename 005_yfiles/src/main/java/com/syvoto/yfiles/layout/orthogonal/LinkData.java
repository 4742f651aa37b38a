package com.syvoto.yfiles.layout.orthogonal;

/**
 * The data carried by a {@link LinkedElement}.
 */
interface LinkData {
}
