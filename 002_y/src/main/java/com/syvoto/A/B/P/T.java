package com.syvoto.A.B.P;

/**
 * A service of the structure view that is off while the check of {@link V} holds.
 */
public interface T {
}
