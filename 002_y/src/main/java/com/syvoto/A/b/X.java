package com.syvoto.A.b;

/**
 * A service of an editor that is offered while the editor is editable and, in the special
 * view mode of the editor, while neither nodes nor labels are selected; it is registered
 * together with {@link S} and switched on and off with it.
 * The editor registers its implementation under this type; {@link A_2} hands it out while it is
 * on.
 */
public interface X {
}
