package com.syvoto.A.b;

/**
 * A service of an editor that is offered only while the editor is editable.
 * The editor registers its implementation under this type; {@link A_2} hands it out while it is
 * on.
 */
public interface F {
}
