package com.syvoto.yfiles.layout.router.polyline;

/**
 * Is told by the path search when a cell entrance is added to or changed in the search.
 */
public interface EntranceUpdateListener {
  /**
   * Called after the entrance was changed in the way the change kind tells.
   */
  void entranceUpdated(CellEntrance entrance, PathSearchContext context, ChangeKind changeKind);
}
