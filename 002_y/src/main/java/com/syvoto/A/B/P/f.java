package com.syvoto.A.B.P;

/**
 * A service of the structure view that applies to a single node: it is off while more than one
 * node is selected.
 */
public interface f {
}
