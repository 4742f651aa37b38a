package com.drarator.aurora.ui.plugins.pert.component;

import com.drarator.aurora.ui.plugins.plot.legend.SchedulingPlotLegend;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import org.jdesktop.jxlayer.JXLayer;
import org.pbjar.jxlayer.plaf.ext.TransformUI;
import org.pbjar.jxlayer.plaf.ext.transform.TransformModel;

public class PertPlotTransformUI extends TransformUI {

   private static final long serialVersionUID = 1L;
   
   private final PertPlotPanel _plotPanel;

   /**
    * Ignores mouse events that the overview control will handle; all other events
    * are passed to the TransformUI parent.
    */
   @Override
   public void eventDispatched(AWTEvent event, JXLayer<? extends JComponent> layer) {
      // Events claimed by the overview are not passed to the transform layer, so one mouse gesture
      // is not handled by both.
      if (event instanceof MouseEvent) {
         MouseEvent mouseEvent = (MouseEvent) event;
         if (_plotPanel.getPlotDisplay().pertPlotScrollPaneUIWillHandleMouseEvent(mouseEvent)) {
            // taken care of by the PertPlotScrollPaneUI that wraps the whole thing externally 
            // so we don't allow the swing transform UI layer to deal with it
            return;
         }
      }
      super.eventDispatched(event, layer);
   }

   
   public PertPlotTransformUI(TransformModel model, PertPlotPanel plotPanel) {
      super(model);
      _plotPanel = plotPanel;
   }

   /*
    * For a {@link SchedulingPlotLegend}, a point over its title label targets the label,
    * and any other point within the legend targets the legend itself.
    * The title label bounds are relative to the legend, so they are offset by the
    * legend's location before checking the point.
    */
   @Override
   protected Component getRealTarget(JXLayer<? extends JComponent> layer, Point targetPoint, MouseEvent originalEvent) {
      JLayeredPane layeredPane = (JLayeredPane) layer.getView();
      // The point is converted into the layered pane's coordinates before the pane layers are
      // searched.
      Point viewPoint = SwingUtilities.convertPoint(layer, targetPoint, layeredPane);
      for (Component paneLayer : layeredPane.getComponents()) {
         if (paneLayer.isVisible()) {
            Component deepest = getDeepest(paneLayer, viewPoint);
            if (deepest != null) {
               Component realTarget = getListeningComponent(originalEvent, deepest);
               // A hit that resolves to the layer's parent is treated as no hit and the search
               // continues with the next visible pane layer.
               if (realTarget != layer.getParent()) {
                  return realTarget;
               }
            }
         }
      }
      // Falls back to the layer's parent when no visible pane layer has another target under the
      // point.
      return layer.getParent();
   }

   private Component getDeepest(Component paneLayer, Point viewPoint) {
      if (paneLayer instanceof SchedulingPlotLegend) {
         if (paneLayer.getBounds().contains(viewPoint)) {
            SchedulingPlotLegend legend = (SchedulingPlotLegend)paneLayer;
            JLabel titleLabel = legend.getTitleLabel();
            Rectangle r = titleLabel.getBounds();
            // Example: a legend at (100, 50) with its title at (5, 2, 80, 20) gives title bounds
            // (105, 52, 80, 20) in pane coordinates.
            Rectangle titleLabelBounds = new Rectangle(legend.getX()+r.x, legend.getY()+r.y, r.width, r.height);
            if (titleLabelBounds.contains(viewPoint)) {
               return titleLabel;
            }
            return legend;
         }
         // A legend not under the point yields no target, and its children are never searched.
         return null;
      }
      return SwingUtilities.getDeepestComponentAt(paneLayer, viewPoint.x, viewPoint.y);
   }

}
