package com.drarator.aurora.ui.plugins.plot.markup;

import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Mouse control of a MarkupHandle: dragging the handle moves its corner of the shape to the mouse,
 * keeping the opposite corner; the new bounds go through the logic, which updates the shape and so
 * the component and its handles.
 */
class MarkupHandleControl extends MouseInputAdapter {
   private final MarkupLayer _layer;
   private final MarkupHandle _handle;
   private boolean _pressed;

   MarkupHandleControl(MarkupLayer layer, MarkupHandle handle) {
      _layer = layer;
      _handle = handle;
   }

   @Override
   public void mousePressed(MouseEvent e) {
      // Only a left press arms dragging. Every press is consumed, so it does not reach the layer
      // below the handle.
      _pressed = SwingUtilities.isLeftMouseButton(e);
      e.consume();
   }

   @Override
   public void mouseDragged(MouseEvent e) {
      if (!_pressed) {
         return;
      }
      MarkupComponent component = _handle.getMarkupComponent();
      Rectangle r = component.getRealBounds();
      if (r == null) {
         return;
      }
      // The mouse point is in the handle's own coordinates, and the handle moves with the drag, so
      // the point is converted to layer coordinates.
      Point p = SwingUtilities.convertPoint(_handle, PlotPanelZoomUtil.getRealPoint(e), _layer);
      // Only the dragged corner changes. For example, dragging the RIGHT/BOTTOM handle of
      // (10,10,50,30) to (80,60) gives corners (10,10) and (80,60).
      int x1 = r.x;
      int y1 = r.y;
      int x2 = r.x + r.width;
      int y2 = r.y + r.height;
      if (_handle.getHorizontalPosition() == MarkupHandle.HorizontalPosition.LEFT) {
         x1 = p.x;
      } else {
         x2 = p.x;
      }
      if (_handle.getVerticalPosition() == MarkupHandle.VerticalPosition.TOP) {
         y1 = p.y;
      } else {
         y2 = p.y;
      }
      _layer.getLogic().setScreenBounds(component.getShape(), x1, y1, x2, y2);
      PlotPanelZoomUtil.maybeScrollToDraggedPlotComponent(_handle);
      e.consume();
   }

   @Override
   public void mouseReleased(MouseEvent e) {
      _pressed = false;
      e.consume();
   }
}
