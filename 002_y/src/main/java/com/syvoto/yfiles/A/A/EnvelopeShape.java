/*
 * Draws an envelope-like symbol from shapes defined in a normalized square running from -0.5 to
 * 0.5 on both axes. The outline joins a polygonal body with a circle on top, and the border shape
 * adds two short vertical strokes and a curve. paintIcon fills a separate flap after the base
 * painting, using the fill style for double-bordered realizers and the line style otherwise.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Symbol shape with a filled flap part.
 */
class EnvelopeShape extends ShapeIcon
{
  
  /**
   * Overwritten method to additionally fill the flap.
   */
  void paintIcon(final y.J.LA r, final Graphics2D graphics, final Rectangle2D box)
  {
    // The base painting comes first, so the flap is filled on top of it; the flap is only filled
    // when applyFillStyle or applyLineStyle returns true.
    super.paintIcon(r, graphics, box);
    Shape flap = transformShape(createFlap(), box);
    if (hasDoubleBorder(r)) {

      if (applyFillStyle(r, graphics)) {
        graphics.fill(flap);
      }
    } else {
      if (applyLineStyle(r, graphics)) {
        graphics.fill(flap);
      }
    }
  }


  /**
   * Returns the outline of the symbol.
   */
  Shape createShape()
  {
    GeneralPath result = new GeneralPath();
    result.moveTo(.5f, .5f);
    result.lineTo(-.5f, .5f);
    result.lineTo(-.5f, .201f);
    result.quadTo(-.37f, 0, -.184f, -.057f);
    result.lineTo(-.1f, -.15f);
    result.lineTo(.1f, -.15f);
    result.lineTo(.184f, -.057f);
    result.quadTo(.37f, 0, .5f, .201f);
    result.closePath();
    
    // A circle of diameter .448 touching the top edge, centered at (0, -.276); joining it through
    // Area merges the overlap into a single outline.
    Ellipse2D.Float arc = new Ellipse2D.Float(-.224f, -.5f, .448f, .448f);
    Area result2 = new Area(result);
    result2.add(new Area(arc));
    return result2;
  }


  /**
   * Returns the inner lines of the symbol.
   */
  Shape createBorderShape()
  {
    GeneralPath result = new GeneralPath();
    result.moveTo(-.31f,.5f);
    result.lineTo(-.31f,.316f);
    result.moveTo(.31f,.5f);
    result.lineTo(.31f,.316f);
    
    result.moveTo(-.184f, -.057f);
    result.curveTo(-.2f, .172f, .2f, .172f, .184f,-.057f);
    return result;
  }
  
  
  private Shape createFlap(){
    // the flap is drawn by itself as a filled shape
    Arc2D.Float arc = new Arc2D.Float(-.224f, -.5f, .448f, .448f, 7f, 187f, Arc2D.OPEN);
    // The curve is appended with connect=true, so the arc's end runs into the curve as one path
    // that forms the flap region to fill.
    CubicCurve2D.Float curve = new CubicCurve2D.Float(-.213f, -.221f, -.02f, -.397f, .02f, -.197f, .213f, -.313f);
    GeneralPath flap = new GeneralPath(arc);
    flap.append(curve, true);
    return flap;
  }

}
