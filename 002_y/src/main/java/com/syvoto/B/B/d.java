package com.syvoto.B.B;

/**
 * An entry of a sheet.
 */
public interface d extends Y {
}
