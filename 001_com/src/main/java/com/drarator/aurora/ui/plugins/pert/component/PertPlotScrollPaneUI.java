/*
 * Layer UI that draws the PERT overview control on top of the scroll pane's normal layer painting
 * and routes mouse events to it. Each mouse event is first offered to the overview through
 * willHandleMouseEvent. Button events it declines are dropped here, while motion events it
 * declines reset the enclosing scroll pane's cursor to the default. willHandleMouseEvent is
 * public, so other layers can skip events the overview will take.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;

/**
 * Layer UI for the PERT plot scroll pane that paints the overview control
 * and passes the mouse events it handles on to it.
 */
public class PertPlotScrollPaneUI extends AbstractLayerUI<JScrollPane> {

   private static final long serialVersionUID = 1L;

   private final PertPlotOverviewUI _pertPlotOverviewUI;

   public PertPlotScrollPaneUI(PertPlotDisplay pertDisplay) {
      super();
      _pertPlotOverviewUI = new PertPlotOverviewUI(pertDisplay);
   }

   /**
    * Paints the overview on top of the layer.
    */
   @Override
   protected final void paintLayer(Graphics2D g2, JXLayer<? extends JScrollPane> layer) {
      super.paintLayer(g2, layer);
      // Painted after the super call, so the overview lies above the layer content.
      _pertPlotOverviewUI.paintLayer(g2, layer);
   }

   @Override
   protected void processMouseEvent(MouseEvent mouseEvent, JXLayer<? extends JScrollPane> layer) {
      if (_pertPlotOverviewUI.willHandleMouseEvent(mouseEvent)) {
         _pertPlotOverviewUI.processMouseEvent(mouseEvent);
      }
   }

   @Override
   protected void processMouseMotionEvent(MouseEvent mouseEvent, JXLayer<? extends JScrollPane> layer) {
      if (_pertPlotOverviewUI.willHandleMouseEvent(mouseEvent)) {
         _pertPlotOverviewUI.processMouseMotionEvent(mouseEvent);
      }
      else {
         JScrollPane scrollPane = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, (Component)mouseEvent.getSource());
         if (scrollPane != null) {
            Cursor cursor = Cursor.getDefaultCursor();
            // The cursor is set only when it differs, which avoids redundant cursor updates on
            // every mouse move.
            if ( scrollPane.getCursor() != cursor ) {
               scrollPane.setCursor( cursor );
            }
         }
      }
   }

   public boolean willHandleMouseEvent(MouseEvent mouseEvent){
      return _pertPlotOverviewUI.willHandleMouseEvent(mouseEvent);
   }
}
