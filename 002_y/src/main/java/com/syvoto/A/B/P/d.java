package com.syvoto.A.B.P;

/**
 * A service of the structure view that applies to nodes at the top of the shown graph: it is off
 * while a selected node lies inside a group of the shown graph.
 */
public interface d {
}
