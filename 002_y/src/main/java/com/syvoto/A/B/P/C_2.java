package com.syvoto.A.B.P;

/**
 * A service of the structure view that stays on for the whole life of the view.
 */
public interface C_2 {
}
