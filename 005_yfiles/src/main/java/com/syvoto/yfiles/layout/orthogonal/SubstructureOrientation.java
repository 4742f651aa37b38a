package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.layout.LayoutOrientation;

/**
 * Orientation codes of substructure layouts beyond the fixed ones: the orientation byte of the tree
 * tools holds a {@link LayoutOrientation} code (0 to 3), or {@link #AUTO_DETECT}, which lets the tool
 * pick the orientation that fits the surrounding drawing.
 *
 * @see AbstractTreeLayoutTool#setOrientation(byte)
 */
public enum SubstructureOrientation {
  /**
   * Code 4 lies just past the LayoutOrientation codes 0 to 3, so one orientation byte can hold
   * either kind without overlap.
   */
  AUTO_DETECT(4);

  private final int code;

  private SubstructureOrientation(int code){
    this.code = code;
  }

  public int value(){
    return code;
  }
}
