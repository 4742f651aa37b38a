package com.syvoto.yfiles.layout.orthogonal;

/**
 * Runs the layout pipeline on the shape and scales the resulting node
 * positions.
 * <p>
 * This is a shortened obfuscated copy of {@link QuasiOrthogonalRouter} (same mode constants,
 * level and compact settings); it reuses that implementation.
 */
class nf extends QuasiOrthogonalRouter
{
}
