package com.drarator.aurora.ui.plugins.plot.markup;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Anchor icon shown above the selected MarkupComponent. Dragging it onto a plot element anchors
 * the shape to that element; dropping it where there is no element removes the shape's anchor.
 */
public class AnchorHandle extends JComponent {
   private static final long serialVersionUID = -3503525700812346208L;

   /** Gap between the component's top edge and the icon. */
   private static final int GAP = 2;

   private final MarkupLayer _layer;
   private final MarkupComponent _component;
   private final ImageIcon _icon;

   public AnchorHandle(MarkupLayer layer, MarkupComponent component) {
      _layer = layer;
      _component = component;
      _icon = MarkupLogic.getAnchorHandleIcon();
      setOpaque(false);
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      setToolTipText("Drag onto a plot element to anchor, or onto empty space to release the anchor");
      DragControl control = new DragControl();
      addMouseListener(control);
      addMouseMotionListener(control);
      updateLocation();
   }

   /** Places the icon centred above the component. */
   void updateLocation() {
      Rectangle b = _component.getBounds();
      int w = _icon.getIconWidth();
      int h = _icon.getIconHeight();
      // Centred horizontally, GAP pixels above the component. E.g. bounds x=100, width=50, y=200
      // with a 16x16 icon give x=117, y=182.
      setBounds(b.x + (b.width - w) / 2, b.y - h - GAP, w, h);
   }

   @Override
   protected void paintComponent(Graphics g) {
      _icon.paintIcon(this, g, 0, 0);
   }

   /** Returns the first visible plot element whose bounds contain the point (layer coordinates). */
   private PlotElement findPlotElementAt(Point p) {
      // When elements overlap, the first visible one in getPlotElements order wins.
      for (PlotElement element : _layer.getPlotPanel().getPlotElements()) {
         if (element.isVisible() && element.getBounds().contains(p)) {
            return element;
         }
      }
      return null;
   }

   private class DragControl extends MouseInputAdapter {
      private Point _grabOffset;

      @Override
      public void mousePressed(MouseEvent e) {
         if (SwingUtilities.isLeftMouseButton(e)) {
            // The press point inside the handle; keeping it makes the icon stay at the same spot
            // under the cursor while dragged. Other buttons leave it null, so drag and release
            // then do nothing.
            _grabOffset = PlotPanelZoomUtil.getRealPoint(e);
         }
         e.consume();
      }

      @Override
      public void mouseDragged(MouseEvent e) {
         if (_grabOffset == null) {
            return;
         }
         // Mouse point in layer coordinates; subtracting the grab offset gives the handle's new
         // top-left corner.
         Point p = SwingUtilities.convertPoint(AnchorHandle.this, PlotPanelZoomUtil.getRealPoint(e), _layer);
         Rectangle old = getBounds();
         setLocation(p.x - _grabOffset.x, p.y - _grabOffset.y);
         // Repaints old and new bounds together so the icon's previous position is erased.
         _layer.repaint(old.union(getBounds()));
         e.consume();
      }

      @Override
      public void mouseReleased(MouseEvent e) {
         if (_grabOffset == null) {
            return;
         }
         _grabOffset = null;
         Point p = SwingUtilities.convertPoint(AnchorHandle.this, PlotPanelZoomUtil.getRealPoint(e), _layer);
         MarkupShape shape = _component.getShape();
         MarkupLogic logic = _layer.getLogic();
         // The release point is in layer coordinates, the same space as the element bounds
         // compared in findPlotElementAt.
         PlotElement element = findPlotElementAt(p);
         if (element != null) {
            logic.connectAnchor(shape, element);
         } else if (shape.isAnchored()) {
            logic.disconnectAnchor(shape);
         }
         // The layer rebuilds the anchor handle and the anchor line for the new anchor state, the
         // same way as after dragging the shape.
         logic.notifyShapeDndStarted(shape);
         logic.notifyShapeDndCompleted(shape);
         e.consume();
      }
   }
}
