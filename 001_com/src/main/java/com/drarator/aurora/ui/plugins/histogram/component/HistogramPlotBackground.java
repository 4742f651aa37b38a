/*
 * Paints the histogram plot: each assignment group's histograms are drawn as the background, and
 * the inner overlay component outlines them. The plot definition supplies the colours.
 * paintGroupBackground uses one colour for a single histogram and two when there are several. The
 * overlay walks every group on the current assignment page. For each histogram layer it collects
 * one bounding rectangle over the visible columns. It then strokes that rectangle, in gray when
 * printing and in half-transparent black otherwise.
 */
package com.drarator.aurora.ui.plugins.histogram.component;

import com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup;
import com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotLogic;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotBackground;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.histogram.HistogramCompoundColumn;
import com.drarator.aurora.util.histogram.HistogramEntry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JComponent;

public class HistogramPlotBackground extends SpatialPlotBackground {

  private static final long serialVersionUID = 1299150112046135891L;

  public HistogramPlotBackground(HistogramPlotPanel panel, HistogramPlotLogic logic,
      HistogramPlotDisplay display) {
    super(panel, logic, display);
  }

  @Override
  public Color getPrimaryBackgroundColor() {
    // The primary background colour is the same "histogram color" property that group painting
    // uses for a lone histogram.
    PlotDefinition plotDefinition = _logic.getDisplayLogic().getPlotDefinition();
    Color histColor = (Color) plotDefinition.getProperty("histogram color");
    return histColor;
  }

  @Override
  protected void paintGroupBackground(AssignmentGroup group, Graphics g) {
    HistogramPlotLogic logic = (HistogramPlotLogic) _logic;
    TemporalAxisLogic xlogic = logic.getXAxisLogic();
    /*
     * Paint the assigned histograms in the group from which the plot is composed.
     */
    PlotDefinition plotDefinition = logic.getDisplayLogic().getPlotDefinition();
    Color histColor = (Color) plotDefinition.getProperty("histogram color");
    Color useColor = (Color) plotDefinition.getProperty("delta capacity color");
    // Casting to HistogramAssignmentGroup assumes the y axis only builds histogram groups; a null
    // array leaves the group unpainted.
    Histogram[] hists = ((HistogramAssignmentGroup) group).getHistograms();
    if (hists != null) {
      Color[] colors;
      // With several histograms the "delta capacity color" comes first and the "histogram color"
      // second, so colours follow the order of the array handed to paintHistograms.
      if (hists.length > 1) {
        colors = new Color[] { useColor, histColor };
      } else {
        colors = new Color[] { histColor };
      }
      paintHistograms(g, group, xlogic, hists, colors);
    }
  }

  /**
   * A non-static inner class, so each outline is bound to one background instance and reads its
   * _logic and calculateY.
   */
  public class HistogramOutline extends JComponent {

    private static final long serialVersionUID = 23515850253258347L;

    /**
     * Paints an outline around the histogram columns of each assignment group.
     */
    @Override
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      SpatialAxisLogic ylogic = (SpatialAxisLogic) _logic.getYAxisLogic();
      for (AssignmentGroup group : ylogic.getAssignmentPage().getGroups()) {
        // The child graphics is translated so the group's top is y = 0 and clipped to the group's
        // pixel height, which paintOutline's y values and clip bounds rely on.
        Graphics groupG = g.create(0, group.getStart(), getWidth(), group.getPixelSize());
        paintOutline(group, groupG);
        groupG.dispose();
      }
    }

    private void paintOutline(AssignmentGroup group, Graphics g) {
      Histogram[] histograms = ((HistogramAssignmentGroup) group).getHistograms();
      if (histograms == null) {
        return;
      }
      // One rectangle per histogram layer. A rectangle with negative size counts as empty, so the
      // first add turns it into a copy of the added column.
      Rectangle[] areas = new Rectangle[histograms.length];
      for (int i = 0; i < areas.length; i++) {
        areas[i] = new Rectangle(0, 0, -1, -1);
      }
      TemporalAxisLogic xLogic = (TemporalAxisLogic) _logic.getXAxisLogic();
      Rectangle clipBounds = g.getClipBounds();
      // The clip's left and right edges are turned into dates so that columns off screen can be
      // skipped cheaply.
      Date startDrawing = xLogic.getAxisLocation(clipBounds.x);
      Date endDrawing = xLogic.getAxisLocation(clipBounds.x + clipBounds.width);
      Iterator<HistogramCompoundColumn> compoundIterator = Histogram.compoundIterator(histograms);
      // Columns are taken in pairs: each previous column spans from its own date to the next
      // column's date, so the final column never gets a span of its own.
      if (compoundIterator.hasNext()) {
        HistogramCompoundColumn column = compoundIterator.next();
        while (compoundIterator.hasNext()) {
          HistogramCompoundColumn previous = column;
          column = compoundIterator.next();
          // skip columns outside the visible clip area
          if (column.getDate().before(startDrawing) || previous.getDate().after(endDrawing)) {
            continue;
          }
          double baselineQuantity = 0;
          // Entries are stacked bottom-up. With quantities 3 and 2, layer 0 covers 0 to 3 and
          // layer 1 covers 3 to 5. Each layer's piece is added to the area with the same index.
          for (int i = 0; i < previous.getEntries().length; i++) {
            HistogramEntry entry = previous.getEntries()[i];
            int x1 = xLogic.getScreenLocation(previous.getDate());
            int x2 = xLogic.getScreenLocation(column.getDate());
            int y1 = calculateY(group, baselineQuantity + entry.getQuantity());
            // The baseline is used as y2 and the top of the stack as y1, so the height y2 - y1 is
            // positive only if calculateY gives smaller y for larger quantities.
            int y2 = calculateY(group, baselineQuantity);
            areas[i].add(new Rectangle(x1, y1, x2 - x1, y2 - y1));
            baselineQuantity += entry.getQuantity();
          }
        }
      }
      Graphics2D g2 = (Graphics2D) g;
      // When printing, use an opaque gray instead of translucent black
      if (GuiUtil.isPrintOperationInProgress()) {
        g2.setColor(new Color(128, 128, 128));
      } else {
        g2.setColor(new Color(0, 0, 0, 128));
      }
      g2.setStroke(new BasicStroke(1));
      for (Rectangle area : areas) {
        g2.draw(area);
      }
    }
  }
}
