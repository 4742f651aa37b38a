package com.syvoto.A.b;

/**
 * The editing service of an editor that works through the editor's edit action; it is offered
 * only while the editor is editable.
 * The editor registers its implementation under this type; {@link A_2} hands it out while it is
 * on.
 */
public interface H {
}
