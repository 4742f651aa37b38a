package com.drarator.aurora.ui.plugins.plot.markup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Dashed line from the centre of an anchored MarkupComponent to the anchor origin (the centre of
 * the plot element it is anchored to). It has no mouse listeners, so mouse events pass through it.
 */
public class AnchorLine extends JComponent {
   private static final long serialVersionUID = 4105316883845311837L;

   /** Space around the two end points, so the dot at the origin fits. */
   private static final int PAD = 3;

   private final MarkupLogic _logic;
   private final MarkupComponent _component;
   /** End points relative to this component. */
   private Point _from = new Point();
   private Point _to = new Point();

   public AnchorLine(MarkupLogic logic, MarkupComponent component) {
      _logic = logic;
      _component = component;
      setOpaque(false);
      updateBounds();
   }

   /** Recomputes both end points and takes the rectangle spanning them as bounds. */
   void updateBounds() {
      Rectangle b = _component.getBounds();
      Point center = new Point(b.x + b.width / 2, b.y + b.height / 2);
      Point origin = _logic.calculateScreenAnchorOrigin(_component.getShape());
      int x = Math.min(center.x, origin.x) - PAD;
      int y = Math.min(center.y, origin.y) - PAD;
      // The +1 keeps the far end pixel inside. E.g. centre (50,40), origin (10,20): bounds
      // (7,17,47,27), _from (43,23), _to (3,3).
      int w = Math.abs(center.x - origin.x) + 2 * PAD + 1;
      int h = Math.abs(center.y - origin.y) + 2 * PAD + 1;
      _from = new Point(center.x - x, center.y - y);
      _to = new Point(origin.x - x, origin.y - y);
      setBounds(x, y, w, h);
      // Repaints even when the bounds stay the same, because the end points inside them may have
      // changed.
      repaint();
   }

   @Override
   protected void paintComponent(Graphics g) {
      // Works on a copy so stroke, colour and hints do not leak to other painting; the copy is
      // disposed in finally.
      Graphics2D g2 = (Graphics2D) g.create();
      try {
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         g2.setColor(Color.darkGray);
         g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f, new float[] { 4f, 3f }, 0f));
         g2.drawLine(_from.x, _from.y, _to.x, _to.y);
         // Dot of diameter 2*PAD centred on the origin; the PAD margin keeps it inside the bounds.
         g2.fillOval(_to.x - PAD, _to.y - PAD, 2 * PAD, 2 * PAD);
      } finally {
         g2.dispose();
      }
   }
}
