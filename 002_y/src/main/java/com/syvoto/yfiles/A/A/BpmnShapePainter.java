/*
 * Paints node outlines whose geometry depends on a type value that x.Ą or x.ċ returns for each
 * node, and supplies that same geometry, a label box, a stroke, and fill and line colors to the
 * rest of the painter. The type-dispatching paint method hands each node to one paint helper. Each
 * helper fills and then draws under two separate checks, ć(node, gfx) and Ĉ(node, gfx), so a node
 * can be filled, outlined, both or neither. The shape builders are static and rebuild every shape
 * from the node's current bounds on each call, so no state is kept beyond the ratio constants.
 * ć(LA) mirrors the dispatch, so outline queries return the shapes that get filled.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import y.J.LA;
import y.J.TA;
import y.J.vA;

/**
 * Visual aspect of the events and activities visible in BPMN process diagrams implemented as node painter.
 */
public class BpmnShapePainter extends IA {
  /**
   * Fraction of the shorter node side that foldedRect cuts off the top-right corner and that
   * foldLines marks.
   */
  private final static float FOLD_RATIO= 0.4f;
  /**
   * Fraction of node height used three ways: half of it is the radius of the banner's end arcs,
   * all of it is the ellipse height of each band line, and it is the top offset of the banner
   * label box.
   */
  private final static float BAND_HEIGHT_RATIO= 0.25f;
  /**
   * Vertical step between the three band lines, as a fraction of node height; the banner label box
   * skips two of these steps.
   */
  private final static float BAND_GAP_RATIO= 0.07f;
  /**
   * Width of the left stripe as a fraction of node width.
   */
  private final static float STRIPE_WIDTH_RATIO= 0.1f;
  /**
   * Width-to-height ratio of the box that ratioBounds fits inside the node.
   */
  private final static double ASPECT_RATIO= 1.5;
  
  /**
   * Paints the node with the shape matching its type.
   */
  protected void ā(final LA node, final Graphics2D gfx, final boolean hideDetails) {
    // A node that is not a TA is not painted at all, because the type lookup used here takes a TA.
    if(node instanceof TA) {
      final TA shape = (TA)node;
      D_2 type = x.Ą(shape);
      // Each recognised type returns after its own painter. Both ĕ and Ĳ go to paintSquare, and
      // any other type falls through to paintBounds.
      if(D_2.ļ.equals(type)) {
        paintBox(shape, gfx);
        return;
      }
      if(D_2.Ą.equals(type)) {
        paintFillConditional(shape, gfx);
        return;
      }
      if(D_2.ć.equals(type)) {
        paintFolded(shape, gfx);
        return;
      }
      if(D_2.Đ.equals(type)) {
        paintBanner(shape, gfx);
        return;
      }
      if(D_2.ĕ.equals(type)){
        paintSquare(shape,gfx);
        return;
      }
      if(D_2.Ĳ.equals(type)) {
        paintSquare(shape, gfx);
        return;
      }
    
      paintBounds(shape, gfx);
    }
  }

  private void paintBox(final TA node, final Graphics2D gfx) {
    // The whole box is filled, but only the three-sided left stripe is drawn. No outline appears
    // on the right side or along the rest of the top and bottom edges.
    if(ć(node, gfx))
      gfx.fill(boundingBox(node));
    if(Ĉ(node, gfx)) {
      gfx.draw(leftStripe(node));
    }
  }

  private void paintFillConditional(final TA node, final Graphics2D gfx) {
    // The fill happens only when the style property is exactly Boolean.FALSE. A missing (null) or
    // TRUE value skips the fill, while the outline below is still drawn.
    if(Boolean.FALSE.equals(node.getStyleProperty("com.syvoto.bpmn.FillColorDependsOnType"))) {
      if (ć(node, gfx)) {
        Shape roundedRect= roundedRect(node);
        gfx.fill(roundedRect);
      }
    }
    if (Ĉ(node, gfx)) {
        Shape roundedRect= roundedRect(node);
        gfx.draw(roundedRect);
    }
  }

  private void paintFolded(final TA node, final Graphics2D gfx) {
    // One path serves both the fill and the outline; the fold lines are added on top only when
    // outlining.
    final Shape shape = foldedRect(node);
    if(ć(node, gfx)) {
      gfx.fill(shape);
    }
    
    
    if(Ĉ(node, gfx)) {
      gfx.draw(shape);
      gfx.draw(foldLines(node));
    }
  }
  
  
  private void paintSquare(final LA node, final Graphics2D gfx){
    // Fill and outline differ here: the fill is the plain aspect box, while the outline comes from
    // ratioShape and adds the inner lines.
    if(ć(node, gfx)){
      gfx.fill(ratioBounds(node));
    }
    if(Ĉ(node,gfx)){
      gfx.draw(ratioShape(node));
      
    }
  }


  private void paintBanner(final TA node, final Graphics2D gfx) {
    // The banner path is shared by fill and outline; the band lines are drawn over it only when
    // outlining.
    final Shape shape = banner(node);
    if(ć(node, gfx)) {
      gfx.fill(shape);
    }
    
    if(Ĉ(node, gfx)) {
      gfx.draw(shape);
      gfx.draw(bandLines(node));
    }
  }

  private void paintBounds(final TA node, final Graphics2D gfx) {
    final Shape shape = boundingShape(node);
    if(ć(node, gfx)) {
      gfx.fill(shape);
    }
    
    if(Ĉ(node, gfx)) {
      gfx.draw(shape);
    }
  }

  /**
   * Returns the geometry the paint helpers fill, keyed by x.ċ, and Ē returns it as the node
   * outline. For the ļ type the whole box is returned, not the stripe, and both ĕ and Ĳ map to the
   * aspect box.
   */
  Shape ć(final LA node) {
    final D_2 type = x.ċ(node);
    if(D_2.ļ.equals(type)){
      return boundingBox(node);
    }else if(D_2.Ą.equals(type)) {
      return roundedRect(node);
    }else if(D_2.ć.equals(type)) {
      return foldedRect(node);
    }else if(D_2.Đ.equals(type)) {
      return banner(node);
    }else if(D_2.ĕ.equals(type)){
    	return ratioBounds(node);
    }else if(D_2.Ĳ.equals(type)){
    	return ratioBounds(node);
    }
    
    return boundingShape(node);
  }
  
  private static Shape boundingBox(LA node) {
    return node.getBoundingBox();
  }

  private static Shape leftStripe(TA node){
    return stripe(node.getX(), node.getY(), node.getWidth(),node.getHeight());
  }
  
  /**
   * Builds an open path of three segments: from 10% of the way along the top edge back to the
   * corner, down the left side, then 10% along the bottom. For example, width 100 gives a bracket
   * 10 units wide. Raw coordinates let it be used without a node.
   */
  static Shape stripe(double x, double y, double w, double h) {
    float fx= (float)x;
    float fy= (float)y;
    float fw= (float)w*STRIPE_WIDTH_RATIO;
    float fh= (float)h;
    
    final GeneralPath shape = new GeneralPath();
    float w2= fx + fw;
    
    shape.moveTo(w2,fy);
    shape.lineTo(fx,fy);
    shape.lineTo(fx,fy + fh);
    shape.lineTo(w2,fy + fh);
 
    return shape;
  }
  
  private static Shape roundedRect(LA node) {
    float x= (float)node.getX();
    float y= (float)node.getY();
    float w= (float)node.getWidth();
    float h= (float)node.getHeight();
    // The same value is passed as both arc width and arc height, so the corners are circular.
    double corner= cornerRadius(w, h);
    return new RoundRectangle2D.Double(x, y, w, h, corner, corner);
  }

  /**
   * The corner is a fixed 8 unless the shorter side is under 10, in which case it is 80% of that
   * side. For example, 6x20 gives 4.8, so the arc never exceeds a small node.
   */
  private static double cornerRadius(double w, double h) {
    double min= Math.min(w, h);
    double corner= 8;
    if(min < 10)
      corner= min * 0.80;
    return corner;
  }

  private static Shape foldedRect(LA node) {
    float x= (float)node.getX();
    float y= (float)node.getY();
    float w= (float)node.getWidth();
    float h= (float)node.getHeight();
    // For example, 100x60 gives fold 24, so the top edge stops at x + 76 and the slant meets the
    // right side at y + 24.
    float dim= Math.min(w, h);
    float fold= dim * FOLD_RATIO;
        
    GeneralPath result= new GeneralPath();
    result.moveTo(x, y);
    result.lineTo(x + w - fold, y);
    result.lineTo(x + w, y + fold);
    result.lineTo(x + w, y + h);
    result.lineTo(x, y + h);
    result.closePath();
    
    return result;
  }

  private static Shape foldLines(TA node) {
    float x= (float)node.getX();
    float y= (float)node.getY();
    float w= (float)node.getWidth();
    float h= (float)node.getHeight();
    float dim= Math.min(w, h);
    float fold= dim * FOLD_RATIO;

    final GeneralPath foldLines= new GeneralPath();
    foldLines.moveTo(x + w - fold, y);
    foldLines.lineTo(x + w - fold, y + fold);
    foldLines.lineTo(x + w, y + fold);
    
    return foldLines;
  }

    private static Shape banner(LA node) {
      float x= (float)node.getX();
      float y= (float)node.getY();
      float w= (float)node.getWidth();
      float h= (float)node.getHeight();
      // Half the band fraction is used because Arc2D takes the full ellipse height, which is 2 *
      // radius. For example, height 80 gives radius 10 and end ellipses 20 high.
      float radius= h * BAND_HEIGHT_RATIO * 0.5f;
      
      final Arc2D topArc= new Arc2D.Float(x, y, w, 2 * radius, 0, 180, Arc2D.OPEN);
      final Arc2D bottomArc= new Arc2D.Float(x, y + h - 2 * radius, w, 2 * radius, 180, 180, Arc2D.OPEN);
      final GeneralPath shape= new GeneralPath();
      // The path runs down the left side, then along the lower half-ellipse from left to right, up
      // the right side, and over the upper half-ellipse back to the left. The connected appends
      // join these into one closed outline.
      shape.moveTo(x, y + radius);
      shape.lineTo(x, y + h - radius);
      shape.append(bottomArc, true);
      shape.lineTo(x + w, y + radius);
      shape.append(topArc, true);
      shape.closePath();
      return shape;
    }

    private static Shape bandLines(LA node) {
      float x= (float)node.getX();
      float y= (float)node.getY();
      float w= (float)node.getWidth();
      float h= (float)node.getHeight();
      // Here the full band fraction is the ellipse height, so each lower half-arc dips by half of
      // it, matching the banner's top end.
      float radius= h * BAND_HEIGHT_RATIO;

      float yPos1= y;
      // The arcs start at y, y + 0.07h and y + 0.14h. For example, h 80 gives tops 5.6 apart.
      float yPos2= yPos1 + h * BAND_GAP_RATIO;
      float yPos3= yPos2 + h * BAND_GAP_RATIO;
      final Arc2D arc1= new Arc2D.Float(x, yPos1, w, radius, 180, 180, Arc2D.OPEN);
      final Arc2D arc2= new Arc2D.Float(x, yPos2, w, radius, 180, 180, Arc2D.OPEN);
      final Arc2D arc3= new Arc2D.Float(x, yPos3, w, radius, 180, 180, Arc2D.OPEN);
      // The arcs are appended with connect false so the three curves stay separate strokes.
      final GeneralPath shape= new GeneralPath(arc1);
      shape.append(arc2, false);
      shape.append(arc3, false);
      return shape;
    }

  private static Rectangle2D ratioBounds(LA node){
      double w,h;
      double rx,ry;
      // The box keeps the node's center. For example, 90x100 is narrower than 100 * 1.5, so the
      // box is 90x60; 200x100 is not, so the box is 150x100.
      if(node.getWidth()<node.getHeight()*ASPECT_RATIO){
      	w=node.getWidth();
      	h=w/ASPECT_RATIO;
      }else{
      	h=node.getHeight();
      	w=h*ASPECT_RATIO;
      }
      
      rx=(float)(node.getCenterX()-(w*0.5));
      ry=(float)(node.getCenterY()-(h*0.5));
      return new Rectangle2D.Double(rx,ry,w,h);
  }

  
  /**
   * Describes the outline drawn for square nodes: the ratio bounds with lines from the
   * top corners to the center.
   * @return the outline drawn for square nodes
   */
  private Shape ratioShape(LA node){
    Rectangle2D r=ratioBounds(node);
    
    float x=(float)r.getX();
    float y=(float)r.getY();
    
    float w=(float)r.getWidth();
    float h=(float)r.getHeight();
    
    final GeneralPath shape=new GeneralPath();
    
    shape.moveTo(x,y);
    shape.lineTo(x+w,y);
    shape.lineTo(x+w,y+h);
    shape.lineTo(x,y+h);
    shape.closePath();
    // closePath moves the current point back to (x, y), so the next two segments run from the
    // top-left corner to the center and on to the top-right corner.
    shape.lineTo(x+(w*0.5f),y+(h*0.5f));
    shape.lineTo(x+w,y);
    
    return shape;
  }

  private static Shape boundingShape(LA node) {
    
    return node.getBoundingBox();
  }

  protected Stroke ą(LA node, boolean zoom) {
    // When ĉ(node) holds, the stroke from dashedStroke replaces the inherited one.
    if(ĉ(node)) {
    	return dashedStroke(node, x.ċ(node));
    }
    return super.ą(node, zoom);
  }
  
  protected Stroke dashedStroke(LA node, D_2 type) {
    // The line width is truncated to an int. The Ą type gets dash value 3 and every other type
    // gets 0.
    int lineWidth= (int)node.getLineType().getLineWidth();
    byte dash= 0;
    if (D_2.Ą.equals(type))
      dash= 3;
    return vA.ā(lineWidth, dash);
  }

  /**
   * Returns the label contents box of the given node.
   * 
   * @param node the node in question
   * @return the label contents box of the given node
   */
  Rectangle2D Ĉ(LA node) {
    final D_2 type = x.ċ(node);
    float lineWidth= (float)node.getLineType().getLineWidth();
    // The banner label box starts below the top band and its lines. For example, height 80 with
    // line width 2 gives y = Y + 20 + 11.2 + 1 = Y + 32.2 and h = 80 - 30 - 11.2 - 2 = 36.8.
    if(D_2.Đ.equals(type)) {
      float x= (float)node.getX() + lineWidth * 0.5f;
      float w= (float)node.getWidth() - lineWidth;
      float yOffset= (float)(node.getHeight() * BAND_HEIGHT_RATIO);
      float bandHeight= (float)(node.getHeight() * BAND_GAP_RATIO);
      float y= (float)(node.getY() + yOffset + (2 * bandHeight) + lineWidth * 0.5);
      float h= (float)(node.getHeight() - 1.5 * yOffset - 2 * bandHeight - lineWidth);
      return new Rectangle2D.Double(x, y, w, h);
    }
    else{
      // Every other type uses the node box shrunk by half a line width on each side, so text stays
      // inside the stroke.
      return new Rectangle2D.Double(node.getX() + lineWidth * 0.5, node.getY() + lineWidth * 0.5, node.getWidth() - lineWidth, node.getHeight() - lineWidth);
    }
  }

  /**
   * Returns the outline shape of the given node.
   *
   * @param node the node in question
   * @param gfx the graphics context
   * @return the outline shape of the node
   */
  Shape Ē(LA node, Graphics2D gfx) {
    return ć(node);
  }

  /**
   * Returns the filling color for the given node, depending on its type.
   */
  protected Color Ć(LA node, boolean hideDetails) {
    Color fillColor= super.Ć(node, hideDetails);
    // A null color from the superclass is returned unchanged, with no darkening.
    if(fillColor == null) return null;
    
    if(node instanceof TA) {
      final D_2 type = x.Ą((TA)node); 
      // darker() returns a new Color, so the color from the superclass is not modified.
      if(D_2.Ĳ.equals(type))
        fillColor= fillColor.darker();
    }

    return fillColor;
  }

  /**
   * Returns the line color for the given node, depending on its type.
   */
    protected Color Ĉ(LA node, boolean hideDetails) {
    Color lineColor= super.Ĉ(node, hideDetails);
    if(lineColor == null) return null;

    if(node instanceof TA) {
      final D_2 type = x.Ą((TA)node); 
      // As with the fill, only the Ĳ type gets a darker line color.
      if(D_2.Ĳ.equals(type))
        lineColor= lineColor.darker();
    }
      
    return lineColor;
  }

}
