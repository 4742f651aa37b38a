package com.syvoto.yfiles.geometry;

/**
 * The kind of a path segment as the view code names it; {@link PathType} implements it, and the
 * constants are those of {@link PathType}.
 */
public interface A_2 {
  /**
   * See {@link PathType#MOVE_TO}.
   */
  PathType MOVE_TO = PathType.MOVE_TO;

  /**
   * See {@link PathType#LINE_TO}.
   */
  PathType LINE_TO = PathType.LINE_TO;

  /**
   * See {@link PathType#QUAD_TO}.
   */
  PathType QUAD_TO = PathType.QUAD_TO;

  /**
   * See {@link PathType#CUBIC_TO}.
   */
  PathType CUBIC_TO = PathType.CUBIC_TO;
}
