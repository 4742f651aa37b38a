/*
 * Draws a markup shape as one straight line across its bounding box, with a line weight and a
 * foreground color. Both values are copied into duplicates and written after the superclass data,
 * and setting either one calls notifyAppearanceChanged. The flip flags choose which diagonal of
 * the box the line follows. Hit testing checks whether a 10-pixel square around the point touches
 * the line.
 */
package com.drarator.aurora.ui.plugins.plot.markup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MarkupLine extends MarkupShape implements MarkupShape.ForegroundColorShape, MarkupShape.LineWeightShape,
      Externalizable {
   private static final long serialVersionUID = 1L;

   private float _lineWeight = (float) 1.0;
   private Color _foregroundColor = Color.black;

   // -- markup shape methods

   @Override
   protected MarkupShape createInstance() {
      return new MarkupLine();
   }

   @Override
   protected void copyInto(MarkupShape copy) {
      super.copyInto(copy);
      MarkupLine lineCopy = (MarkupLine) copy;
      // Color objects are immutable, so sharing the reference between copies is harmless.
      lineCopy._lineWeight = _lineWeight;
      lineCopy._foregroundColor = _foregroundColor;
   }

   // -- Line markup methods

   @Override
   public float getLineWeight() {
      return _lineWeight;
   }

   @Override
   public void setLineWeight(float lineWeight) {
      _lineWeight = lineWeight;
      // The markup layer answers this call by repainting only the component, since the bounds do
      // not change.
      notifyAppearanceChanged();
   }

   @Override
   public Color getForegroundColor() {
      return _foregroundColor;
   }

   @Override
   public void setForegroundColor(Color foregroundColor) {
      _foregroundColor = foregroundColor;
      notifyAppearanceChanged();
   }

   public Line2D getLine(Dimension size, boolean flipX, boolean flipY) {
      // Without flips the line runs from (0,0) to the bottom-right corner. Each flip swaps the
      // ends on its axis; for example, size 80x20 with flipX gives a line from (80,0) to (0,20).
      int x1 = flipX ? size.width : 0;
      int x2 = flipX ? 0 : size.width;
      int y1 = flipY ? size.height : 0;
      int y2 = flipY ? 0 : size.height;
      return new Line2D.Float(x1, y1, x2, y2);
   }

   @Override
   protected void draw(Graphics2D g, Dimension size, boolean flipX, boolean flipY, boolean selected) {
      // A null color or a weight of zero or less draws nothing, but contains still reports hits on
      // the invisible line.
      if (getForegroundColor() != null && getLineWeight() > 0f) {
         g.setColor(getForegroundColor());
         g.setStroke(new BasicStroke(getLineWeight()));
         g.draw(getLine(size, flipX, flipY));
      }
   }

   @Override
   public boolean contains(int x, int y, Dimension size, boolean flipX, boolean flipY, boolean selected) {
      // The square spans 5 pixels on each side of the point, so a click within about 5 pixels
      // counts as a hit. The selected flag plays no part.
      Rectangle box = new Rectangle(x - 5, y - 5, 10, 10);
      return getLine(size, flipX, flipY).intersects(box);
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      super.writeExternal(out);
      // The float is boxed as a Float. readExternal must read the fields back in the same order,
      // weight then color, after the superclass data.
      out.writeObject(_lineWeight);
      out.writeObject(_foregroundColor);
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      super.readExternal(in);
      _lineWeight = (Float) in.readObject();
      _foregroundColor = (Color) in.readObject();
   }

}
