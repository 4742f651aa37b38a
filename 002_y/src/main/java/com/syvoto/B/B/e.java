package com.syvoto.B.B;

/**
 * A section of a sheet.
 */
public interface e extends Y {
}
