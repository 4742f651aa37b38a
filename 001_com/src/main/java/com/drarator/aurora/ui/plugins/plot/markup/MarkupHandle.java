package com.drarator.aurora.ui.plugins.plot.markup;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Small square on one corner of the selected MarkupComponent; dragging it (see
 * MarkupHandleControl) moves that corner. LEFT/TOP is the shape's first point (x1, y1),
 * RIGHT/BOTTOM its second point (x2, y2), so for a line the two handles sit on its ends.
 */
public class MarkupHandle extends JComponent {
   private static final long serialVersionUID = 6606938468770785431L;

   public enum HorizontalPosition {
      LEFT, RIGHT
   }

   public enum VerticalPosition {
      TOP, BOTTOM
   }

   /**
    * An odd size lets the handle centre on its corner: SIZE / 2 is 3, so the square spans from x-3
    * to x+3.
    */
   static final int SIZE = 7;

   private final MarkupComponent _component;
   private final HorizontalPosition _hPos;
   private final VerticalPosition _vPos;

   public MarkupHandle(MarkupLayer layer, MarkupComponent component, HorizontalPosition hPos, VerticalPosition vPos) {
      _component = component;
      _hPos = hPos;
      _vPos = vPos;
      setOpaque(true);
      // Opposite corners share a resize direction: top-left and bottom-right resize NW-SE.
      boolean nwse = (hPos == HorizontalPosition.LEFT) == (vPos == VerticalPosition.TOP);
      setCursor(Cursor.getPredefinedCursor(nwse ? Cursor.NW_RESIZE_CURSOR : Cursor.NE_RESIZE_CURSOR));
      updateLocation();
   }

   public MarkupComponent getMarkupComponent() {
      return _component;
   }

   public HorizontalPosition getHorizontalPosition() {
      return _hPos;
   }

   public VerticalPosition getVerticalPosition() {
      return _vPos;
   }

   /** Centres the handle on its corner of the component's real bounds. */
   void updateLocation() {
      Rectangle r = _component.getRealBounds();
      if (r == null) {
         // Without real bounds the handle stays where it is.
         return;
      }
      int x = (_hPos == HorizontalPosition.LEFT) ? r.x : r.x + r.width;
      int y = (_vPos == VerticalPosition.TOP) ? r.y : r.y + r.height;
      // For example, a corner at (50,20) gives the handle bounds (47,17,7,7).
      setBounds(x - SIZE / 2, y - SIZE / 2, SIZE, SIZE);
   }

   @Override
   protected void paintComponent(Graphics g) {
      g.setColor(Color.white);
      // The fill is one pixel smaller than the handle, and the border drawn next covers the outer
      // edge.
      g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
      g.setColor(Color.black);
      g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
   }
}
