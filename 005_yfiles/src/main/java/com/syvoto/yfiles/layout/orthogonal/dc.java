package com.syvoto.yfiles.layout.orthogonal;

/**
 * Layout stage that prepares the orthogonal shape for resized nodes and
 * faces and then runs the stage pipeline selected by the mode.
 * <p>
 * This is the obfuscated copy of {@link QuasiOrthogonalRouter}; it reuses that implementation.
 */
class dc extends QuasiOrthogonalRouter {
}
