/*
 * Paints message labels as a small symbol drawn through BpmnShapePainter, plus a leader line from
 * a label outside its owner to the owner's border. The content is painted by building a temporary
 * y.J.TA that carries the bpmn type D_2.ĕ and the label's frame and colors. Unless the auto-size
 * policy is 4, the content size is fixed to the minimum size (20x14 by default) or the sum of the
 * insets, whichever is larger, and hit tests use the content box.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import y.J.VB;
import y.J.aB;
import y.J.vA;

public class MessageLabelPainter extends VB implements y.J.Y.G {

  private final BpmnShapePainter shapePainter = new BpmnShapePainter();

  private final double minWidth;
  private final double minHeight;

  public MessageLabelPainter() {
    this(20, 14);
  }
  
  /**
   * Constructor.
   * @param minWidth the minimum width of the label
   * @param minHeight the minimum height of the label
   */
  public MessageLabelPainter(final double minWidth, final double minHeight) {
    super();
    this.minWidth = minWidth;
    this.minHeight = minHeight;
  }

  @Override
  public void ā(final y.J.Y label, final Graphics2D graphics) {
    if(label.isVisible()) {
      // The leader line is painted before the super call, so the label painted afterwards covers
      // its end.
      paintLeaderLine(label, graphics);
    }
    super.ā(label, graphics);
  }

  public void Ă(final y.J.Y label, final Graphics2D graphics,
                       final double x, final double y, final double w, final double h) {
    // A fresh realizer is built on each call to carry the label's frame and colors; fill color 2
    // is cleared so only the background color is used.
    y.J.TA r = new y.J.TA();
    r.setStyleProperty("com.syvoto.bpmn.type", D_2.ĕ);
    r.setFrame(x, y, w, h);
    r.setFillColor(label.getBackgroundColor());
    r.setFillColor2(null);
    r.setLineColor(label.getLineColor());
    shapePainter.Ă(r, graphics);
  }

  public y.I.N Ă(final y.J.Y label) {
    // Both bounds variants return the same value, built from the negated content height.
    return new y.I.N(0, -label.getContentHeight(), 0, 0);
  }

  public y.I.N ā(final y.J.Y label) {
    return new y.I.N(0, -label.getContentHeight(), 0, 0);
  }
  
  private void paintLeaderLine(final y.J.Y label, final Graphics2D graphics) {
    y.J.LA realizer = label instanceof aB ? ((aB) label).getRealizer() : null;
    if (realizer == null){
      return;
    }
    y.I.O centerBox = label.getContentBox().ǒ();
    double centerX = centerBox.ā(), centerY = centerBox.Ă();
    // A label whose content center lies inside the realizer gets no line.
    if (realizer.contains(centerX, centerY)){
      return;// do not paint the line within the border
    }
    Point2D.Double borderPoint = new Point2D.Double();
    // The border point is where the segment from the realizer center toward the label center
    // crosses the outline; nothing is drawn if no intersection is found or ĉ returns false.
    if (realizer.findIntersection(realizer.getCenterX(), realizer.getCenterY(), centerX, centerY, borderPoint)
        && ĉ(label, graphics)) {
      graphics.setStroke(vA.ę);
      graphics.draw(new Line2D.Double(centerX, centerY, borderPoint.getX(), borderPoint.getY()));
    }
  }  

  
  public void ā(final y.J.Y label, final FontRenderContext ctx) {
    // Under policy 4 the content size is left untouched. Otherwise each side becomes the larger of
    // its minimum and the insets: default minima with insets of 2 on every side give max(20, 4) x
    // max(14, 4) = 20x14.
    if (4 != label.getAutoSizePolicy()) {
      Insets insets = getInsetsOrDefault(label);
      double newWidth = Math.max(minWidth, insets.left + insets.right);
      double newHeight = Math.max(minHeight, insets.top + insets.bottom);
      label.setContentSize(newWidth, newHeight);
    }
  }

  /**
   * Hit test that uses the content box instead of the normal label
   * bounding box.
   */
  public boolean ā(final y.J.Y label, final double x, final double y) {    
    return label.getContentBox().Ă(x, y, true);
  }

   private static Insets getInsetsOrDefault(final y.J.Y label){
    final Insets insets = label.getInsets();
    // A null insets value falls back to y.J.Y.Ħ.
    final Insets result = insets == null ? y.J.Y.Ħ : insets;
    return result;
   }
   
}
