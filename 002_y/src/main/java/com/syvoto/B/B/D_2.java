package com.syvoto.B.B;

/**
 * An entry of a sheet.
 */
public interface D_2 extends Y {
}
