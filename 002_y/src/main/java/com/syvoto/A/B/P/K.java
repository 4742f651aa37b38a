package com.syvoto.A.B.P;

/**
 * A service of the structure view for moving to the graph that holds the shown graph; it is on
 * only while the shown graph is the nested graph of a folder node.
 */
public interface K {
}
