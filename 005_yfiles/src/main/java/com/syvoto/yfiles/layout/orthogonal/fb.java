package com.syvoto.yfiles.layout.orthogonal;

/**
 * A slot on one axis of an orthogonal drawing, as the obfuscated code refers to it. Every
 * {@link EdgeSlot} is one.
 */
interface fb {
}
