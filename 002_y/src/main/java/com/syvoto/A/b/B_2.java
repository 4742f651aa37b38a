package com.syvoto.A.b;

/**
 * A service of an editor that applies to a selection of one kind: it is off while nothing or
 * more than one kind of item is selected, while bends or more than one edge are selected, and
 * while nodes are selected.
 * The editor registers its implementation under this type; {@link A_2} hands it out while it is
 * on.
 */
public interface B_2 {
}
