package com.syvoto.yfiles.view;

/**
 * Customizes how a {@link dA} changes the geometry of a path, for example the bridges it inserts
 * where the path crosses obstacles. Renderers pass their customizer along with the path.
 */
public interface vA {
}
