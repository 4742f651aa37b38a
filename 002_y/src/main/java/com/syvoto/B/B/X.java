package com.syvoto.B.B;

/**
 * An entry of a sheet.
 */
public interface X extends Y {
}
