package com.drarator.aurora.ui.plugins.plot.markup;

import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Mouse control of a MarkupComponent: a press selects it, a popup trigger shows its popup menu,
 * and dragging moves the shape (the logic is told when such a drag starts and ends).
 */
class MarkupComponentControl extends MouseInputAdapter {
   private final MarkupLayer _layer;
   private final MarkupComponent _component;
   private PopupMenuGenerator _popupMenuGenerator;

   /** Press point in layer coordinates, null when no left-button drag can start. */
   private Point _pressPoint;
   private Rectangle _pressBounds;
   private boolean _dragging;

   MarkupComponentControl(MarkupLayer layer, MarkupComponent component) {
      _layer = layer;
      _component = component;
   }

   void setPopupMenuGenerator(PopupMenuGenerator popupMenuGenerator) {
      _popupMenuGenerator = popupMenuGenerator;
   }

   @Override
   public void mousePressed(MouseEvent e) {
      // Selects on any button before the popup check, so the popup always belongs to the selected
      // component.
      _layer.getSelectionModel().setSelected(_component);
      if (maybeShowPopup(e)) {
         return;
      }
      if (SwingUtilities.isLeftMouseButton(e)) {
         // Stored in layer coordinates because the component itself moves during the drag.
         _pressPoint = toLayerPoint(e);
         // Every drag step offsets these press bounds, not the current ones, so the moves do not
         // add up.
         _pressBounds = _component.getRealBounds();
      }
      e.consume();
   }

   @Override
   public void mouseDragged(MouseEvent e) {
      // No drag unless it began with a left-button press on a component that already had bounds.
      if (_pressPoint == null || _pressBounds == null) {
         return;
      }
      MarkupShape shape = _component.getShape();
      // Started is announced only at the first actual move, so a plain click sends no drag
      // notifications.
      if (!_dragging) {
         _dragging = true;
         _layer.getLogic().notifyShapeDndStarted(shape);
      }
      Point p = toLayerPoint(e);
      Rectangle moved = new Rectangle(_pressBounds);
      // E.g. press (100,100), press bounds (40,60,30,-20), mouse at (110,95) give (50,55,30,-20).
      moved.translate(p.x - _pressPoint.x, p.y - _pressPoint.y);
      _layer.getLogic().setScreenBounds(shape, moved);
      PlotPanelZoomUtil.maybeScrollToDraggedPlotComponent(_component);
      e.consume();
   }

   @Override
   public void mouseReleased(MouseEvent e) {
      // Cleared on any release, so the next drag needs a new press.
      _pressPoint = null;
      _pressBounds = null;
      if (_dragging) {
         _dragging = false;
         _layer.getLogic().notifyShapeDndCompleted(_component.getShape());
      }
      // Also checked on release, since some platforms send the popup trigger only then.
      maybeShowPopup(e);
      e.consume();
   }

   private Point toLayerPoint(MouseEvent e) {
      return SwingUtilities.convertPoint(_component, PlotPanelZoomUtil.getRealPoint(e), _layer);
   }

   /** Popup triggers come on press or release depending on the platform, so both are checked. */
   private boolean maybeShowPopup(MouseEvent e) {
      if (e.isPopupTrigger() && _popupMenuGenerator != null) {
         JPopupMenu menu = _popupMenuGenerator.createPopupMenu();
         Point pt = PlotPanelZoomUtil.getRealPoint(e);
         menu.show(e.getComponent(), pt.x, pt.y);
         e.consume();
         return true;
      }
      return false;
   }
}
