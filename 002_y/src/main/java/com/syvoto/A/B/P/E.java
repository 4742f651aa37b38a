package com.syvoto.A.B.P;

/**
 * A service of the structure view for moving into the graph of a selected folder node; it is
 * off while {@link e#Ă(com.syvoto.A.B.J.StructureView)} holds.
 */
public interface E {
}
