package com.syvoto.B.B;

/**
 * An entry of a sheet.
 */
public interface F extends Y {
}
