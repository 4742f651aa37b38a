package com.syvoto.yfiles.A.A;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import y.J.LA;
import y.J.vA;

/**
 * Node shape with a diamond.
 */

public class DiamondShape extends IA {

	/**
	 * The unit diamond is mapped onto the painter's bounding box, so the result is stretched to
	 * the node's width and height rather than kept square.
	 */
	Shape ć(LA painter) {
		return ā(createDiamond(), painter.getBoundingBox());
	}

	Shape Ē(LA painter, Graphics2D context) {
		// The graphics context is not used, and the outline is the same as without it.
		return ć(painter);
	}

	/**
	 * These are coordinates around the origin, spanning -0.5 to 0.5 on both axes: one unit wide
	 * and high, with a vertex at the middle of each side. Scaling by the box size and moving to
	 * the box centre makes it fill the box.
	 */
	Shape createDiamond() {
		GeneralPath path = new GeneralPath();
		path.moveTo(0, -0.5f);
		path.lineTo(0.5f, 0);
		path.lineTo(0, 0.5f);
		path.lineTo(-0.5f, 0);
		path.closePath();
		return path;
	}

	/**
	 * The square uses the smaller node side, so it stays square in a stretched node. Worked
	 * example: width 100, height 60, line width 2 gives d = 60 / 1.414 - 2 = 40.43, and x =
	 * centerX - 20.21. When the smaller side is below line width × √2, d becomes negative.
	 */
	Rectangle2D Ĉ(LA painter) {
    // Calculate the rectangle
    double d = Math.min(painter.getWidth(), painter.getHeight()) / Math.sqrt(2) -
               painter.getLineType().getLineWidth();
    // the square centered in the node
    double x = painter.getCenterX() - d * 0.5;
    // The y-offset is half of d, as for x, so the square is centred on the node centre.
    double y = painter.getCenterY() - d * 0.5;
    return new Rectangle2D.Double(x, y, d, d);
	}

  /*
   * Returns the styled stroke for the given <code>LA</code>.
   */
  protected Stroke ą(LA lA, boolean flag) {
    // When ĉ holds, the stroke is built from the subprocess type x.ċ returns for this painter.
    // Otherwise the superclass stroke is used and the flag is passed on.
    if (ĉ(lA)) {
      return ā(lA, x.ċ(lA));
    } else {
      return super.ą(lA, flag);
    }
  }

  /*
   * Returns a stroke with the line width of the painter's line type.
   */
  protected Stroke ā(LA lA, D_2 subprocessType) {
    // The width is truncated to an int, so a line width of 1.5 gives a 1-pixel stroke.
    // subprocessType is not used in this body.
    return vA.ā((int)lA.getLineType().getLineWidth(), (byte) 0);
  }

}
