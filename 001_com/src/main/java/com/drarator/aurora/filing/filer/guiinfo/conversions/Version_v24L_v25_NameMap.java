/*
 * Inherits the v24_v25 name map, adding no members, so its mappings are identical.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

public class Version_v24L_v25_NameMap extends Version_v24_v25_NameMap {
}
