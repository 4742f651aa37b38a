package com.syvoto.A.B.P;

/**
 * A service of the structure view that is off while a group node is selected.
 */
public interface N {
}
