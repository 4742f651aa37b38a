package com.syvoto.yfiles.view;

/**
 * Tells whether a canvas object of a {@link CanvasObjectTree} keeps the visual it releases when it
 * is hidden or leaves the visible area, so that the visual can be brought back instead of created
 * anew.
 */
public enum V {
  /**
   * Released visuals are not kept.
   */
  NEVER,

  /**
   * Released visuals are kept through a weak reference: the garbage collector may still take them.
   */
  WEAK,

  /**
   * Released visuals are kept.
   */
  STRONG
}
