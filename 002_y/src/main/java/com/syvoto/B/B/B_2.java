package com.syvoto.B.B;

/**
 * The sheet of a style.
 */
public interface B_2 extends J {
}
