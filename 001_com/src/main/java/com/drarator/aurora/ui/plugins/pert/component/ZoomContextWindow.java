/*
 * Draws a scaled-down copy of the PERT plot panel in a small panel that sits over the plot's
 * visible area, with a red box marking the part currently scrolled into view. The inner label
 * scales every plot element and constraint line by the ratio of its own size to the plot panel's
 * size. The same ratios, inverted, turn mouse drags back into plot coordinates, so dragging the
 * red box scrolls the plot. Clicking outside the box switches between a 150 and a 300 pixel
 * square, and a viewport change listener keeps the window pinned near the bottom-right corner of
 * the visible rectangle while it is shown.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintElement;
import com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElementRectanglePainter;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

@Deprecated
public class ZoomContextWindow extends JPanel
{
   private static final long serialVersionUID = 1394932644878443620L;

   private final PertPlotDisplay _plotDisplay;

   private DisplayLabel _displayLabel;

   /**
    * The small size; windowIsSmall compares against this constant exactly, so any other size,
    * including the 300 square below, counts as large.
    */
   private static final Dimension ZOOM_CONTEXT_WINDOW_SIZE1 = new Dimension(150, 150);
   private static final Dimension ZOOM_CONTEXT_WINDOW_SIZE2 = new Dimension(300, 300);

   private static final Cursor ZOOM_IN_CURSOR;
   private static final Cursor ZOOM_OUT_CURSOR;

   /**
    * Both cursors are loaded once from resources next to GuiUtil and share the hotspot at (10,
    * 10).
    */
   static
   {
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Image image = toolkit.getImage(GuiUtil.class.getResource("icons/zoom_in_cursor.png"));
      Point hotSpot = new Point(10, 10);
      ZOOM_IN_CURSOR = toolkit.createCustomCursor(image, hotSpot, "Zoom In");
      image = toolkit.getImage(GuiUtil.class.getResource("icons/zoom_out_cursor.png"));
      ZOOM_OUT_CURSOR = toolkit.createCustomCursor(image, hotSpot, "Zoom Out");
   }

   /**
    * initDisplay must run before addListeners, because addListeners attaches listeners to the
    * label that initDisplay creates.
    */
   @Deprecated
   public ZoomContextWindow(PertPlotDisplay plotDisplay)
   {
      super(new BorderLayout());
      _plotDisplay = plotDisplay;
      initDisplay();
      addListeners();
   }

   @Override
   public void paintComponent(Graphics g)
   {
      // While a print or image export is running, nothing is painted, not even the black frame.
      boolean shouldPaint = !GuiUtil.isPrintOperationInProgress() && !GuiUtil.isImageExportInProgress();
      if (shouldPaint)
      {
         super.paintComponent(g);
         g.setColor(Color.black);
         // Width and height minus one keep the one-pixel frame inside the panel's bounds.
         g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
      }
   }

   private void initDisplay()
   {
      setBackground(Color.white);
      // The 2 pixel empty border insets the label, so the black frame drawn at the panel edge
      // stays visible around it.
      setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      _displayLabel = new DisplayLabel();
      add(_displayLabel, BorderLayout.CENTER);
      setSize(ZOOM_CONTEXT_WINDOW_SIZE1);
   }

   private void addListeners()
   {
      MouseInputListener mouseListener = new DisplayLabelMouseListener();
      _displayLabel.addMouseListener(mouseListener);
      _displayLabel.addMouseMotionListener(mouseListener);

      addMouseListener(new MyMouseListener());

      // Every scroll of the plot's viewport moves the window so it keeps its corner position;
      // hidden windows are not moved.
      _plotDisplay.getScrollPane().getViewport().addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent e)
         {
            if (isVisible())
            {
               reposition();
            }
         }
      });
   }

   /**
    * Places the window 8 pixels in from the bottom-right of the visible rectangle, using the width
    * for both axes because both sizes are square; e.g. visible (100, 50, 800×600) and width 150
    * give location (742, 492).
    */
   void reposition()
   {
      Rectangle visibleRect = _plotDisplay.getPlotPanel().getVisibleRect();
      int edgeLength = getWidth();
      int buffer = 8;
      int locX = visibleRect.x + visibleRect.width - (edgeLength + buffer);
      int locY = visibleRect.y + visibleRect.height - (edgeLength + buffer);
      setLocation(locX, locY);
   }

   /**
    * Toggles between the two sizes, then repositions, since the location depends on the new width,
    * and revalidates the plot panel.
    */
   private void resize()
   {
      Dimension newSize = windowIsSmall() ? ZOOM_CONTEXT_WINDOW_SIZE2 : ZOOM_CONTEXT_WINDOW_SIZE1;
      setSize(newSize);
      reposition();
      _plotDisplay.getPlotPanel().validate();
   }

   private double getHorizontalScaleForLabel()
   {
      // One pixel is subtracted so the plot's far edge maps onto the label's last column; e.g. a
      // 146 pixel label over a 2900 pixel plot gives 145 / 2900 = 0.05.
      double labelWidth = _displayLabel.getWidth() - 1;
      double plotPanelWidth = _plotDisplay.getPlotPanel().getWidth();
      return labelWidth / plotPanelWidth;
   }

   private double getVerticalScaleForLabel()
   {
      double labelHeight = _displayLabel.getHeight() - 1;
      double plotPanelHeight = _plotDisplay.getPlotPanel().getHeight();
      return labelHeight / plotPanelHeight;
   }

   private Rectangle calculateOutlineBox()
   {
      double xScale = getHorizontalScaleForLabel();
      double yScale = getVerticalScaleForLabel();
      return calculateOutlineBox(xScale, yScale);
   }

   /**
    * Maps the plot's visible rectangle into label coordinates; with a scale of 0.05, a visible x
    * of 1000 becomes 50.
    */
   private Rectangle calculateOutlineBox(double xScale, double yScale)
   {
      Rectangle visibleRect = _plotDisplay.getPlotPanel().getVisibleRect();
      int x = scaleIt(visibleRect.x, xScale);
      int y = scaleIt(visibleRect.y, yScale);
      int width = scaleIt(visibleRect.width, xScale);
      int height = scaleIt(visibleRect.height, yScale);
      return new Rectangle(x, y, width, height);
   }

   private int scaleIt(int intValue, double scale)
   {
      // Rounds to the nearest integer (half up) instead of truncating, so scaled positions do not
      // drift toward zero.
      return (int) Math.round(intValue * scale);
   }

   private boolean windowIsSmall()
   {
      return getSize().equals(ZOOM_CONTEXT_WINDOW_SIZE1);
   }

   /**
    * Opaque label that paints the miniature in a fixed order: background, constraint lines,
    * element boxes, red outline. Later layers cover earlier ones, so boxes hide line ends and the
    * outline stays on top.
    */
   private class DisplayLabel extends JLabel
   {
      private static final long serialVersionUID = -1953673963331497924L;

      private DisplayLabel()
      {
         setOpaque(true);
      }

      @Override
      public void paintComponent(Graphics g)
      {
         boolean shouldPaint = !GuiUtil.isPrintOperationInProgress() && !GuiUtil.isImageExportInProgress();
         if (shouldPaint)
         {
            fillBackground(g);
            double xScale = getHorizontalScaleForLabel();
            double yScale = getVerticalScaleForLabel();
            drawConstraints(g, xScale, yScale);
            drawElements(g, xScale, yScale);
            drawOutlineBox(g, xScale, yScale);
         }
      }

      private void fillBackground(Graphics g)
      {
         g.setColor(Color.white);
         g.fillRect(0, 0, getWidth(), getHeight());
      }

      private void drawConstraints(Graphics g, double xScale, double yScale)
      {
         Graphics2D g2D = (Graphics2D) g;

         g.setColor(Color.lightGray);
         PertConstraintLayer constraintLayer = _plotDisplay.getPlotPanel().getConstraintLayer();
         // Only elements that report shouldDraw are painted. The first visible constraint draws
         // the element's full polyline route, and each further pass draws only the straight final
         // segment; an element with no visible constraints draws nothing.
         for (PertConstraintElement constraintElement : constraintLayer.getConstraintElements())
         {
            if (constraintElement.shouldDraw())
            {
               List<ConstraintWrapper> visConstraints = constraintElement.getVisibleConstraints();
               int numVisConstraints = visConstraints.size();
               for (int j = 0; j < numVisConstraints; j++)
               {
                  boolean paintWithPolyLines = j == 0;
                  paintConnectingLine(g2D, constraintElement, paintWithPolyLines, xScale, yScale);
               }
            }
         }
      }

      private void drawElements(Graphics g, double xScale, double yScale)
      {
         for (PlotElement plotEl : _plotDisplay.getPlotPanel().getPlotElements())
         {
            // Each element's bounds are scaled per axis, filled with its rectangle style's
            // background and outlined in gray.
            Rectangle bounds = plotEl.getBounds();
            int x = scaleIt(bounds.x, xScale);
            int y = scaleIt(bounds.y, yScale);
            int width = scaleIt(bounds.width, xScale);
            int height = scaleIt(bounds.height, yScale);

            PlotElementRectanglePainter.RectangleStyle rectStyle = plotEl.createRectangleStyle();
            g.setColor(rectStyle._bgColor);
            g.fillRect(x, y, width, height);
            g.setColor(Color.gray);
            g.drawRect(x, y, width, height);
         }
      }

      private void drawOutlineBox(Graphics g, double xScale, double yScale)
      {
         g.setColor(Color.red);
         Rectangle box = calculateOutlineBox(xScale, yScale);
         g.drawRect(box.x, box.y, box.width, box.height);
      }

      /**
       * In polyline mode with a non-null route, the path runs from the scaled link start through
       * every scaled route point, then appends the final segment to the end point; passing true to
       * append joins the segments into one stroke.
       */
      private void paintConnectingLine(Graphics2D graphics2D, ConstraintElement cLink, boolean paintWithPolyLines, double xScale, double yScale)
      {
         Point[] points = getStartAndEndPointsForFinalLine(cLink, xScale, yScale);
         Point startPt = points[0];
         Point endPt = points[1];

         Shape finalLine = new Line2D.Double(startPt, endPt);
         List<Point> polylineCoords = cLink.getPolylineCoordsForLink();
         if (paintWithPolyLines && polylineCoords != null)
         {
            int myCurrX = scaleIt(cLink.getStart().x, xScale);
            int myCurrY = scaleIt(cLink.getStart().y, yScale);

            GeneralPath generalPath = new GeneralPath();

            for (Point coords : polylineCoords)
            {
               int coordsX = scaleIt(coords.x, xScale);
               int coordsY = scaleIt(coords.y, yScale);
               Line2D.Double line = new Line2D.Double(myCurrX, myCurrY, coordsX, coordsY);

               generalPath.append(line, true);

               myCurrX = coordsX;
               myCurrY = coordsY;
            }

            generalPath.append(finalLine, true);

            graphics2D.draw(generalPath);
         }
         else
         {
            // Without polyline mode, only the final segment is drawn, and it starts at the last
            // route point when there is one, so the earlier route segments are left out.
            graphics2D.draw(finalLine);
         }
      }

      private Point[] getStartAndEndPointsForFinalLine(ConstraintElement cLink, double xScale, double yScale)
      {
         // The final segment starts at the last polyline point, or at the link start when there is
         // none, and ends at the scaled link end.
         int[] result = initCurrxAndCurry(cLink, xScale, yScale);

         Point realStartPt = new Point(result[0], result[1]);
         int endX = scaleIt(cLink.getEnd().x, xScale);
         int endY = scaleIt(cLink.getEnd().y, yScale);
         Point realEndPt = new Point(endX, endY);

         return new Point[] { realStartPt, realEndPt };
      }

      private int[] initCurrxAndCurry(ConstraintElement cLink, double xScale, double yScale)
      {
         int currX = scaleIt(cLink.getStart().x, xScale);
         int currY = scaleIt(cLink.getStart().y, yScale);

         List<Point> polylineCoords = cLink.getPolylineCoordsForLink();
         // A null or empty route leaves the scaled link start as the starting point.
         if (polylineCoords != null && !polylineCoords.isEmpty())
         {
            Point polyEnd = polylineCoords.get(polylineCoords.size() - 1);
            currX = scaleIt(polyEnd.x, xScale);
            currY = scaleIt(polyEnd.y, yScale);
         }

         return new int[] { currX, currY };
      }
   }

   /**
    * Handles clicks, drags and cursor changes on the label; drag state is recorded only when a
    * press lands inside the red box and is cleared on release.
    */
   private class DisplayLabelMouseListener extends MouseInputAdapter
   {
      private Point _mousePressedLoc;
      private Rectangle _visibleRectOnMousePress;

      private double _inverseXScale;
      private double _inverseYScale;

      @Override
      public void mouseClicked(MouseEvent e)
      {
         Rectangle rect = calculateOutlineBox();
         // A click inside the box never resizes, so finishing a drag there does not toggle the
         // size.
         if (!rect.contains(e.getPoint()))
         {
            resize();
         }
      }

      @Override
      public void mousePressed(MouseEvent e)
      {
         // A press outside the box leaves _mousePressedLoc null after the last release, so the
         // following drag does nothing.
         if (calculateOutlineBox().contains(e.getPoint()))
         {
            _mousePressedLoc = e.getPoint();
            _visibleRectOnMousePress = _plotDisplay.getPlotPanel().getVisibleRect();

            // Inverse scales turn label pixels into plot pixels; a scale of 0.05 gives 20, so a 10
            // pixel drag scrolls 200 pixels.
            _inverseXScale = 1.0 / getHorizontalScaleForLabel();
            _inverseYScale = 1.0 / getVerticalScaleForLabel();
         }
      }

      @Override
      public void mouseDragged(MouseEvent e)
      {
         if (_mousePressedLoc != null)
         {
            int xDelta = e.getX() - _mousePressedLoc.x;
            int yDelta = e.getY() - _mousePressedLoc.y;
            int scaledXDelta = scaleIt(xDelta, _inverseXScale);
            int scaledYDelta = scaleIt(yDelta, _inverseYScale);

            // Offsets are measured from the rectangle captured at press time, not added step by
            // step, so rounding errors do not build up during a long drag.
            int newX = _visibleRectOnMousePress.x + scaledXDelta;
            int newY = _visibleRectOnMousePress.y + scaledYDelta;
            Rectangle newVisibleRect = new Rectangle(newX, newY, _visibleRectOnMousePress.width, _visibleRectOnMousePress.height);
            // scrollRectToVisible on the plot panel moves the scroll pane's viewport, which in
            // turn fires the viewport listener that repositions this window.
            _plotDisplay.getPlotPanel().scrollRectToVisible(newVisibleRect);
         }
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
         _mousePressedLoc = null;
      }

      @Override
      public void mouseMoved(MouseEvent e)
      {
         Rectangle rect = calculateOutlineBox();
         Cursor cursor;
         if (rect.contains(e.getPoint()))
         {
            cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
         }
         else
         {
            // A small window shows the zoom-in cursor because a click would enlarge it, and a
            // large one shows zoom-out.
            cursor = windowIsSmall() ? ZOOM_IN_CURSOR : ZOOM_OUT_CURSOR;
         }

         // setCursor is called only when the cursor actually changes, not on every mouse move.
         if (!cursor.equals(_displayLabel.getCursor()))
         {
            _displayLabel.setCursor(cursor);
         }
      }

      @Override
      public void mouseExited(MouseEvent e)
      {
         _displayLabel.setCursor(Cursor.getDefaultCursor());
      }
   }

   /**
    * Listens on the outer panel, so it receives events only in the 2 pixel border around the
    * label; any click there toggles the size without checking the red box.
    */
   private class MyMouseListener extends MouseAdapter
   {
      /**
       * {@inheritDoc}
       */
      @Override
      public void mouseClicked(MouseEvent e)
      {
         resize();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void mouseEntered(MouseEvent e)
      {
         setCursor(windowIsSmall() ? ZOOM_IN_CURSOR : ZOOM_OUT_CURSOR);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void mouseExited(MouseEvent e)
      {
         setCursor(Cursor.getDefaultCursor());
      }
   }
}
