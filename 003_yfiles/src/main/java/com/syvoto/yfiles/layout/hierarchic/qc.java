package com.syvoto.yfiles.layout.hierarchic;

/**
 * The factory of the layout's helper items, under its short name; the contract is that of
 * {@link IItemFactory}.
 */
interface qc extends IItemFactory {
}
