/*
 * Gives size limits for a node from its labels: the maximum is unbounded and the minimum fits all
 * labels stacked.
 */
package com.syvoto.yfiles.A.A;

import java.util.Iterator;

import y.J.LA;
import y.J.TA.F;
import y.J.aB;

public class ContentSizeProvider implements F {


  public y.I.K ę(LA node) {
    return new y.I.K(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  /**
   * Takes the largest ʴ and the sum of ʳ over the boxes of both label groups and the optional
   * extra label; a node without labels gives 1x1.
   */
  public y.I.K Ę(LA node) {
    double width = 1;
    double height = 0;
    byte[] types = new byte[]{0, 1};
    for (int i = 0; i < types.length; ++i) {
      for (final Iterator it = $A.ā(node,types[i]).iterator(); it.hasNext();) {
        final y.J.Y label = (y.J.Y) it.next();
        final y.I.M box = label.getBox();
        if (width < box.ʴ) width = box.ʴ;
        height += box.ʳ;
      }
    }
    final aB lem = $A.ā(node);
    if (lem != null) {
      final y.I.M lbox = lem.getBox();
      if (width < lbox.ʴ) width = lbox.ʴ;
      height += lbox.ʳ;
    }
    height = Math.max(height, 1);
    return new y.I.K(width, height);
  }
}
