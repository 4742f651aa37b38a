package com.syvoto.A.b;

/**
 * A service of an editor that stays on for the whole life of the editor.
 * The editor registers its implementation under this type; {@link A_2} hands it out while it is
 * on.
 */
public interface N {
}
