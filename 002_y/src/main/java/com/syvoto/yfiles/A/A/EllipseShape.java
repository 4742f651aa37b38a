/*
 * Builds the outline, inner shapes, inner bounds and strokes for ellipse-based node symbols. Every
 * shape is derived from the realizer's bounding box, center, size and line width, and the inner
 * circles are sized from the smaller of width and height so they stay circular. The style read
 * from the realizer chooses between a single inner circle, a double ring or the plain outline,
 * and, for strokes, between a widened line and the realizer's own line type.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import y.J.vA;

/**
 * Partial implementation of the ellipse based shapes used in some of the event definitions.
 */
public class EllipseShape extends IA
{
  /**
   * Extra spacing added to the line width when insetting inner circles and widening strokes.
   */
  private static final float MARGIN = 1.5f;

  /**
   * Creates the ellipsis as general path based on the normalized ellipse.
   */
  Shape ć(final y.J.LA r)
  {
    // A unit ellipse centered on the origin is handed to ā together with the realizer's bounding
    // box.
    return ā(new Ellipse2D.Double(-.5, -.5, 1d, 1d), r.getBoundingBox());
  }


  /**
   * Creates the inner shape based on the style of the node.
   */
  Shape Ē(final y.J.LA r, final Graphics2D graphics)
  {
    // Realizers that are not y.J.TA get their bounding box as the inner shape.
    if (r instanceof y.J.TA) {
 
      final y.J.TA inner = (y.J.TA) r; 
      Y style = x.ą(inner);
      if(Y.ć.equals(style)){
        return innerShape(inner);
      } 
      if(Y.Č.equals(style) || Y.Ċ.equals(style) || Y.Ĉ.equals(style) || Y.Ą.equals(style)){
        return createDoubleRing(inner);
      }
      return outerShape(inner);      
    }
    
    return r.getBoundingBox();
  }


  private Shape outerShape(final y.J.TA inner)
  {
    return ć(inner);
  }


  private Shape createDoubleRing(final y.J.TA inner)
  {
    // The inner circle is inset by line width plus MARGIN on each side: for a 40x30 node with line
    // width 1, the margin is 2.5 and the circle diameter is 30 - 5 = 25, centred on the node.
    double outerMargin = inner.getLineType().getLineWidth() + MARGIN;
    double innerHeight = Math.min(inner.getWidth(), inner.getHeight()) - 2 * (outerMargin);
    double cx = inner.getCenterX() - .5 * innerHeight;
    double cy = inner.getCenterY() - .5 * innerHeight;
    // draw border
    Ellipse2D.Double insideEllipse = new Ellipse2D.Double(cx, cy, innerHeight, innerHeight);

    GeneralPath path = new GeneralPath(ć(inner));
    // Appended with connect=false, so the outer ellipse and the inner circle stay separate
    // subpaths and form two rings.
    path.append(insideEllipse, false);
    return path;
  }


  private Shape innerShape(final y.J.TA inner)
  {
    double lineWidth = inner.getLineType().getLineWidth();
    // The diameter is the smaller side minus one line width and MARGIN once, so a 40x30 node with
    // line width 1 gives 30 - 1 - 1.5 = 27.5.
    double height = Math.min(inner.getWidth(), inner.getHeight()) - lineWidth - MARGIN;
    double cx = inner.getCenterX() - .5 * height;
    double cy = inner.getCenterY() - .5 * height;
    return new Ellipse2D.Double(cx, cy, height, height);
  }


  /**
   * @see IA#Ĉ(y.J.LA)
   */
  Rectangle2D Ĉ(final y.J.LA realizer)
  {
    // A square whose side is min(width, height) - 3 - 3 x line width, centred on the node: a 40x30
    // node with line width 1 gives 24.
    double width = Math.min(realizer.getWidth(), realizer.getHeight()) - 3.0 - 3.0 * realizer.getLineType().getLineWidth();
    double cx = realizer.getCenterX() - .5 * width;
    double cy = realizer.getCenterY() - .5 * width;
    return new Rectangle2D.Double(cx, cy, width, width);
  }
  
  
  /**
   * Creates the line stroke based on the event style.
   */
  protected Stroke ą(final y.J.LA realizer, final boolean selected)
  {
    Y style = x.ď(realizer);
    Stroke result;
    // When ĉ reports true, the stroke is built from the style alone; otherwise only the ć style
    // gets a widened stroke that keeps the line type's own style.
    if (ĉ(realizer)) {
      result = lineStroke(realizer, style);
    } else {
      if(Y.ć.equals(style)) {
        vA baseStroke = realizer.getLineType();
        // The int cast truncates: line width 1 gives 2 + 1.5 = 3.5, used as 3.
        int lineWidth = (int)(2 * baseStroke.getLineWidth() + MARGIN);
        result = vA.ā(lineWidth, baseStroke.getStyle());
      } else {        
        result = realizer.getLineType();
      }
    }
    
    return result;
  }
  
  protected Stroke lineStroke(final y.J.LA r, final Y style)
  {
    float lineWidth = r.getLineType().getLineWidth();
    Stroke result;
    if(Y.ć.equals(style)) {
      int width2 = (int) (2 * lineWidth + MARGIN);
      result = vA.ā(width2, (byte) 0);
    } else if (Y.ċ.equals(style) || Y.Ĉ.equals(style)) {
      result = vA.ā((int)lineWidth, (byte) 1);
    } else {
      result = vA.ā((int)lineWidth, (byte) 0);
    }
    return result;
  }

}
