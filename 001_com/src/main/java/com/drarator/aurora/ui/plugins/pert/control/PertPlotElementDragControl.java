/*
 * Handles mouse drags on a PERT plot panel in one of two modes. On press, canStartDragging selects
 * resize mode when clustering is active, the view has two layers and the press lands within 5
 * pixels of a cluster component's corner; otherwise the drag moves elements. In resize mode,
 * ClusterResizeHelper keeps the cluster's opposite corner fixed, measures deltas in screen
 * coordinates and will not shrink the cluster past its children plus a margin. In move mode,
 * ElementMovementHelper moves the selection, the children of any selected cluster and the selected
 * constraint control points. The chosen mode lasts until the resize helper's finalizeMove clears
 * it.
 */
package com.drarator.aurora.ui.plugins.pert.control;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.plugins.pert.clusters.ClusterComponent;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotElement;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.pert.constraints.ConstraintControlPoint;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertSelectionModel;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.control.DefaultPlotElementDragBehavior;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementControlUtil;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPanelZoomUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PertPlotElementDragControl extends DefaultPlotElementDragBehavior
{

   private static final Logger logger = LoggerFactory.getLogger(PertPlotElementDragControl.class);

   /**
    * The panel supplies the logic and the selection model that both helpers and getElementsToDrag
    * rely on.
    */
   public PertPlotElementDragControl(PertPlotPanel ppPanel) {
      super(ppPanel.getSelectionModel());
      _logic = ppPanel.getLogic();
      _selectionModel = ppPanel.getSelectionModel();
      _movementHelper = new ElementMovementHelper(_logic);
      _clusterResizeHelper = new ClusterResizeHelper(_logic);
      _ppPanel = ppPanel;
   }


   @Override
   public void mouseDragged(MouseEvent me) {
      // Every drag event goes through the base class's drag handling, which then calls
      // startDragging, moveElements and finalizeMove here.
      performDomainMouseDragBehavior(me);
   }

   @Override
   protected void finalizeMove(PlotElement primaryElement, Collection<PlotElement> elements,
                               int dropX, int dropY) {
      if (_clusterResizeHelper.isActive()) {
         _clusterResizeHelper.finalizeMove();
      } else {
         _movementHelper.finalizeMove();
      }
   }

   @Override
   protected void startDragging(MouseEvent me) {
      // The base class runs first, then the helper for the mode chosen at press time records its
      // starting state.
      super.startDragging(me);

      if (_clusterResizeHelper.isActive()) {
         _clusterResizeHelper.startDragging(me);
      } else {
         Collection<PlotElement> elements = getElementsToDrag();
         // Control points are read from the constraint layer's selection at each step, so they
         // must match those recorded at drag start.
         List<ConstraintControlPoint> controlPoints = _ppPanel.getConstraintLayer()
               .getSelectionModel().getSelectedControlPoints();
         _movementHelper.startDragging(elements, controlPoints);
      }
   }

   @Override
   protected void stopDragging() {
      super.stopDragging();
      // The movement helper is stopped in both modes, which restores the axis logics' normal
      // update setting.
      _movementHelper.stopDragging();
   }

   @Override
   protected void moveElements(PlotElement primaryElement, Collection<PlotElement> allSelectedElements,
                               int dx, int dy) {

      if (_clusterResizeHelper.isActive()) {
         _clusterResizeHelper.resizeElement(primaryElement, dx, dy);
      } else {
         Collection<PlotElement> elements = getElementsToDrag();
         List<ConstraintControlPoint> controlPoints = _ppPanel.getConstraintLayer()
               .getSelectionModel().getSelectedControlPoints();
         // The list is copied before the primary element is added, so it always moves with the
         // rest even when it is not selected.
         if (!elements.contains(primaryElement)) {
            elements = new ArrayList<PlotElement>(elements);
            elements.add(primaryElement);
         }
         _movementHelper.moveElements(primaryElement, elements, controlPoints, dx, dy);
         // Scrolling runs after the move, so it uses the element's new position.
         PlotPanelZoomUtil.maybeScrollToDraggedPlotComponent(primaryElement);
      }
   }

   @Override
   protected void canStartDragging(MouseEvent me) {
      super.canStartDragging(me);

      // Resize mode is only checked for in a two-layer view with active clustering; otherwise
      // isActive stays false until a later check sets a corner.
      if (_logic.getClusterLogic().isActive() && _logic.isTwoLayerView()) {
         _clusterResizeHelper.checkForClusterResizeAction(me);
      }
   }

   @Override
   protected XyDeltaHelper getXyDeltaHelper() {
      // During a resize, reference points come from screen coordinates, which stay fixed while the
      // cluster's bounds change under the mouse.
      if (_clusterResizeHelper.isActive()) {
         return _clusterResizeHelper.getXyDeltaHelper();
      } else {
         return super.getXyDeltaHelper();
      }
   }


   @Override
   public void recordDragStart(MouseEvent me) {
      super.recordDragStart(me);
      // Records both axis minimums as they were when the drag began.
      _panelMinXonDragStart = _ppPanel.getLogic().getXAxisLogic().getMin();
      _panelMinYonDragStart = _ppPanel.getLogic().getYAxisLogic().getMin();
   }



   @Override
   protected Point getContextCorrectedPoint(Object source, Point inPoint) {
      // Returns the base class's corrected point unchanged.
      Point originalPressedPoint = super.getContextCorrectedPoint(source, inPoint);
      return originalPressedPoint;
   }

   // the selection plus the children of every selected cluster
   protected Collection<PlotElement> getElementsToDrag() {
      // Starts from the selection and adds the children of every selected ClusterComponent, as
      // given by the logic.
      Collection<PlotElement> selection = _selectionModel.getSelectedElements();
      Collection<PlotElement> elementsToDrag = Lists.newArrayList(selection);
      for (PlotElement selectedElement : selection) {
         PlotEntity plotEntity = selectedElement.getEntity();
         if (selectedElement instanceof ClusterComponent) {
            elementsToDrag.addAll(_logic.getClusterChildren(plotEntity));
         }
      }
      return elementsToDrag;
   }

   /**
    * Works in relative plot coordinates: the current point is the element's relative x and y, and
    * the new point is converted from pixels through the axis logics.
    */
   public static class ElementMovementHelper extends PertMovementHelper
   {

      public ElementMovementHelper(PertPlotLogic logic) {
         super(logic);
      }


      @Override
      protected Point2D getCurrentPoint(JComponent primaryElement) {
         PertPlotElement element = (PertPlotElement) primaryElement;
         return new Point2D.Double(element.getRelativeX(), element.getRelativeY());
      }

      @Override
      protected Point2D getNewPoint(JComponent primaryElement, int dx, int dy) {
         PertPlotElement pertElement = (PertPlotElement) primaryElement;
         int newRawX = pertElement.getX() + dx;
         // The y coordinate is taken at the element's vertical middle; for example, y 100, height
         // 20 and dy 5 give a raw y of 115.
         int newRawY = pertElement.getY() + dy + (pertElement.getHeight() / 2);
         double newX = getLogic().getXAxisLogic().getAxisLocation(newRawX);
         // The y axis converts relative to the element's section, while the x axis uses the plain
         // pixel-to-axis conversion.
         double newY = getLogic().getYAxisLogic().getRelativeAxisLocation(newRawY, pertElement.getSection());
         logger.trace("getNewPoint({}, {}): ({}, {}) to ({}, {})", dx, dy,
               pertElement.getRelativeX(), pertElement.getRelativeY(),
               newX, newY);
         return new Point2D.Double(newX, newY);
      }
   }

   private PertPlotLogic _logic;
   private PertSelectionModel _selectionModel;
   private ClusterResizeHelper _clusterResizeHelper;

   private final PertPlotPanel _ppPanel;

   private transient double _panelMinXonDragStart;

   private transient double _panelMinYonDragStart;


   private final PertMovementHelper _movementHelper;


   /**
    * Holds the state of one cluster resize: the grabbed corner, the cluster's bounds at drag
    * start, and limits that keep the cluster around its children.
    */
   private static class ClusterResizeHelper {

      // a press within 5 pixels of a cluster corner starts a resize
      void checkForClusterResizeAction(MouseEvent me) {
         // Clearing the corner first means any press that does not hit a corner ends resize mode.
         _resizeCorner = null;
         PlotElement element = PlotElementControlUtil.getSourceElement(me);
         if (element instanceof ClusterComponent) {
            Point mouseLoc = me.getPoint();
            // MouseEvent points are relative to the component, so corners are (0,0), (width,0),
            // (0,height) and (width,height); they are tested in that order and the first within 5
            // pixels wins, so (97,38) on a 100x40 cluster selects BOTTOM_RIGHT.
            if (mouseLoc.distance(new Point(0, 0)) <= 5) {
               _resizeCorner = ResizeCorner.TOP_LEFT;
            } else if (mouseLoc.distance(new Point(element.getWidth(), 0)) <= 5) {
               _resizeCorner = ResizeCorner.TOP_RIGHT;
            } else if (mouseLoc.distance(new Point(0, element.getHeight())) <= 5) {
               _resizeCorner = ResizeCorner.BOTTOM_LEFT;
            } else if (mouseLoc.distance(new Point(element.getWidth(), element.getHeight())) <= 5) {
               _resizeCorner = ResizeCorner.BOTTOM_RIGHT;
            }
         }
      }

      /**
       * True from a corner hit until finalizeMove clears the corner.
       */
      boolean isActive() {
         if (_resizeCorner != null) {
            return true;
         } else {
            return false;
         }
      }

      void startDragging(MouseEvent me) {
         // The event's component is cast to ClusterComponent for the limits; refreshMins reads the
         // corner, so the press check must run first.
         _clusterStartRect = me.getComponent().getBounds();
         _minBoundsEnforcer.refreshMins((ClusterComponent) me.getComponent());
      }

      void resizeElement(PlotElement primaryElement,
                         int dx, int dy) {

         // The deltas are clamped before any bounds are computed, so the limits hold for every
         // resize step.
         final int[] adjusted = _minBoundsEnforcer.adjust(dx, dy);
         dx = adjusted[0];
         dy = adjusted[1];
         int newX;
         int newWidth;
         int newY;
         int newHeight;

         // Bounds are computed from the rectangle saved at drag start, so dx and dy act as totals
         // since the press. Right corners keep x and add dx to the width, and left corners move x
         // by dx and take it from the width, so the opposite edge stays still.
         if ((_resizeCorner == ResizeCorner.TOP_RIGHT) ||
               (_resizeCorner == ResizeCorner.BOTTOM_RIGHT)) {
            newX = _clusterStartRect.x;
            newWidth = _clusterStartRect.width + dx;
         } else {
            newX = _clusterStartRect.x + dx;
            newWidth = _clusterStartRect.width - dx;
         }

         if ((_resizeCorner == ResizeCorner.BOTTOM_LEFT) ||
               (_resizeCorner == ResizeCorner.BOTTOM_RIGHT)) {
            newY = _clusterStartRect.y;
            newHeight = _clusterStartRect.height + dy;
         } else {
            // Top corners work the same way on y; for example, start (50,50,200,100) with
            // TOP_LEFT, dx 10 and dy -5 gives (60,45,190,105).
            newY = _clusterStartRect.y + dy;
            newHeight = _clusterStartRect.height - dy;
         }

         // Bounds are set on the component first, then ClusterComponent.resize is called with the
         // same new width and height.
         primaryElement.setBounds(new Rectangle(newX, newY, newWidth, newHeight));
         if (primaryElement instanceof ClusterComponent) {
            ((ClusterComponent) primaryElement).resize(_pertLogic, newWidth, newHeight, false);
         }
      }

      void finalizeMove() {
         _resizeCorner = null;
         _clusterStartRect = null;
      }

      XyDeltaHelper getXyDeltaHelper() {
         return _xyDeltaHelper;
      }


      public ClusterResizeHelper(PertPlotLogic logic) {
         _pertLogic = logic;
      }


      private ResizeCorner _resizeCorner;
      private Rectangle _clusterStartRect;
      /**
       * Reference points for resize deltas come from the mouse's screen location.
       */
      private XyDeltaHelper _xyDeltaHelper = new MyXyDeltaHelper();
      private PertPlotLogic _pertLogic;
      private MinBoundsEnforcer _minBoundsEnforcer = new MinBoundsEnforcer();


      private enum ResizeCorner {
         TOP_LEFT,
         TOP_RIGHT,
         BOTTOM_LEFT,
         BOTTOM_RIGHT
      }


      private class MyXyDeltaHelper implements XyDeltaHelper {

         @Override
         public Point getReferencePoint(MouseEvent me) {
            return me.getLocationOnScreen();
         }
      }

      // keeps the resized cluster from shrinking past its children plus a margin
      private class MinBoundsEnforcer {

         /**
          * Minimum gap in pixels between the union of the children's bounds and the cluster's
          * edge.
          */
         private static final int MARGIN = 8;


         /**
          * Null means no limit; after refreshMins with children, exactly one of _minDx and _maxDx
          * is set, and likewise for the y pair.
          */
         private Integer _minDx;
         private Integer _minDy;
         private Integer _maxDx;
         private Integer _maxDy;


         void refreshMins(ClusterComponent clusterComponent) {
            _maxDy = null;
            _maxDx = null;
            _minDy = null;
            _minDx = null;

            final Collection<PlotElement> clusterChildren =
                  _pertLogic.getClusterChildren(clusterComponent.getEntity());
            // A cluster without children gets no limits, so adjust passes the deltas through
            // unchanged.
            if (clusterChildren.isEmpty()) {
               return;
            }

            final Rectangle currentBounds = clusterComponent.getBounds();
            int currentBoundsX1 = (int) currentBounds.getX();
            int currentBoundsY1 = (int) currentBounds.getY();
            int currentBoundsX2 = (int) currentBounds.getX() + (int) currentBounds.getWidth();
            int currentBoundsY2 = (int) currentBounds.getY() + (int) currentBounds.getHeight();

            final Iterator<PlotElement> it = clusterChildren.iterator();
            // The children's bounds are merged into one rectangle, which the cluster must keep
            // enclosing.
            Rectangle minBounds = it.next().getBounds();
            while (it.hasNext()) {
               minBounds = minBounds.union(it.next().getBounds());
            }

            int minBoundsX1 = (int) minBounds.getX();
            int minBoundsY1 = (int) minBounds.getY();
            int minBoundsX2 = (int) minBounds.getX() + (int) minBounds.getWidth();
            int minBoundsY2 = (int) minBounds.getY() + (int) minBounds.getHeight();
            if ((_resizeCorner == ResizeCorner.TOP_RIGHT) ||
                  (_resizeCorner == ResizeCorner.BOTTOM_RIGHT)) {
               // A right edge may not move left of the children's right edge plus MARGIN; for
               // example, cluster x 0..200 and children 20..150 give a minimum dx of 150 + 8 - 200
               // = -42.
               _minDx = minBoundsX2 + MARGIN - currentBoundsX2;
            } else {
               // A left edge may not move right of the children's left edge minus MARGIN; for the
               // same numbers the maximum dx is 20 - 8 - 0 = 12.
               _maxDx = minBoundsX1 - MARGIN - currentBoundsX1;
            }
            if ((_resizeCorner == ResizeCorner.BOTTOM_LEFT) ||
                  (_resizeCorner == ResizeCorner.BOTTOM_RIGHT)) {
               _minDy = minBoundsY2 + MARGIN - currentBoundsY2;
            } else {
               _maxDy = minBoundsY1 - MARGIN - currentBoundsY1;
            }
         }

         /**
          * Clamps each delta against whichever limit is set for that axis; for example, dx -60
          * with a minimum of -42 returns -42.
          */
         int[] adjust(int dx, int dy) {
            final int adjustedDx;
            if (_minDx != null) {
               adjustedDx = Math.max(dx, _minDx);
            } else if (_maxDx != null) {
               adjustedDx = Math.min(dx, _maxDx);
            } else {
               adjustedDx = dx;
            }

            final int adjustedDy;
            if (_minDy != null) {
               adjustedDy = Math.max(dy, _minDy);
            } else if (_maxDy != null) {
               adjustedDy = Math.min(dy, _maxDy);
            } else {
               adjustedDy = dy;
            }
            return new int[] { adjustedDx, adjustedDy };
         }
      }
   }
}
