package com.syvoto.A.b;

/**
 * A service of the view of an editor that is off while nodes are selected or the graph has no
 * nodes.
 * The editor registers its implementation under this type; {@link A_2} hands it out while it is
 * on.
 */
public interface P {
}
