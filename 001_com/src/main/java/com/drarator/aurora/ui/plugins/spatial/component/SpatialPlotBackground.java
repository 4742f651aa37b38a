/*
 * Paints the spatial plot background. fillBackground colors each group's band, using a pale blue
 * for snapshot groups. paintComponent then draws each group's delta-capacity histogram on a
 * graphics context whose origin is moved to the group's band. paintHistograms stacks the entries
 * of several histograms column by column, with color bars stacked inside an entry.
 * getDeltaCapacityRoutine is a standalone lookup of an element's first delta capacity routine.
 */
package com.drarator.aurora.ui.plugins.spatial.component;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotBackground;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.aurora.util.histogram.ColorBarHistogramEntry;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.histogram.HistogramCompoundColumn;
import com.drarator.aurora.util.histogram.HistogramEntry;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SpatialPlotBackground extends PlotBackground {
  private static final Color SNAPSHOT_BACKGROUND = new Color(225, 225, 255);
  
  public SpatialPlotBackground(  SpatialPlotPanel panel,
                                 SpatialPlotLogic logic, 
                                 SpatialPlotDisplay display) {
    super(panel, logic, display);
    setBackground(Color.white);
    setOpaque(true);
  }

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    
    SpatialAxisLogic ylogic = (SpatialAxisLogic) _logic.getYAxisLogic();
    
    if (ylogic != null && ylogic.getAssignmentPage() != null) {
    
      for (AssignmentGroup group : ylogic.getAssignmentPage().getGroups()) {
        // The child graphics has its origin at the group's top and is clipped to the band, so
        // calculateY works in group-relative pixels; it is disposed after each group.
        Graphics groupG = g.create(0, group.getStart(), getWidth(), group.getPixelSize());
        paintGroupBackground(group, groupG);
        groupG.dispose();
      }
    }
  }
  
  @Override
  protected void fillBackground(Graphics g) {
     SpatialAxisLogic ylogic = (SpatialAxisLogic) _logic.getYAxisLogic();
    
    if (ylogic != null && ylogic.getAssignmentPage() != null
            && ylogic.getAssignmentPage().getGroups() != null) {
    
      for (AssignmentGroup group : ylogic.getAssignmentPage().getGroups()) {
        // Each group band is filled separately, so bands of snapshot and regular groups can differ
        // in color.
        g.setColor(group.isSnapshot() ? SNAPSHOT_BACKGROUND : getBackground());
        g.fillRect(0, group.getStart(), getWidth(), group.getPixelSize());
      }
    }   
  }
  
  protected void paintGroupBackground(AssignmentGroup group, Graphics g) {
    SpatialPlotLogic logic = (SpatialPlotLogic) _logic;
    
    TemporalAxisLogic xlogic = logic.getXAxisLogic();
    PlotDefinition plotDefinition = logic.getDisplayLogic().getPlotDefinition();
    // The color comes from the plot definition and is passed to paintHistogram as is, without a
    // default.
    Color useColor = (Color) plotDefinition.getProperty("delta capacity color");
    
    Histogram deltaHistogram = group.getDeltaCapacityHistogram(null, null);
    if (deltaHistogram != null) {
      paintHistogram(g, group, xlogic, deltaHistogram, useColor);
    }    
  }
  
  protected void paintHistogram(Graphics g, AssignmentGroup group, TemporalAxisLogic xlogic,
          Histogram hist, Color color) {
    paintHistograms(g, group, xlogic, new Histogram[] {hist}, new Color[] {color});
  }
  
  protected void paintHistograms(Graphics g, AssignmentGroup group, TemporalAxisLogic xlogic, 
          Histogram[] hists, Color[] colors) {
    // Entries in each compound column are matched to the colors array by position, so colors needs
    // one color per histogram.
    Iterator<HistogramCompoundColumn> iter = Histogram.compoundIterator(hists);
    Rectangle clipBounds = g.getClipBounds();
    
    // Visible clip edges turned into dates; blocks outside this range are not painted.
    Date startDrawing = xlogic.getAxisLocation(clipBounds.x);
    Date endDrawing = xlogic.getAxisLocation(clipBounds.x + clipBounds.width);
    
    if (iter.hasNext()) {
      HistogramCompoundColumn prev = iter.next();

      while (iter.hasNext()) {
        HistogramCompoundColumn curr = iter.next();
        
        Date startBlock = prev.getDate();
        Date endBlock = curr.getDate();
        //Only paint blocks that overlap the visible range.
        if (!endBlock.before(startDrawing) && !startBlock.after(endDrawing)) {
        
          // Entries are stacked upward: totalQ is the quantity already drawn below. Example:
          // pixelSize 100, specifiedSize 10, entries 2 then 3 fill y 80–100 and then 50–80.
          int count = 0;
          double totalQ = 0;

          for (HistogramEntry entry : prev.getEntries()) {
            g.setColor(colors[count]);
            int x1 = xlogic.getScreenLocation(startBlock);
            int y1 = calculateY(group, entry.getQuantity() + totalQ);
            int x2 = xlogic.getScreenLocation(endBlock);
            int y2 = calculateY(group, totalQ);

            g.fillRect(x1, y1, x2 - x1, y2 - y1);

            //If we have a color bar entry, draw the color bar.
            if (entry instanceof ColorBarHistogramEntry) {
              ColorBarHistogramEntry colorEntry = (ColorBarHistogramEntry) entry;
              double totalColorBarQ = 0;

              // Color bars stack within their entry, starting at the same base totalQ as the
              // entry's own rectangle.
              for (ColorBarHistogramEntry.ColorBar colorBar : colorEntry.getColorBars()) {
                y1 = calculateY(group, colorBar.getQuantity() + totalColorBarQ + totalQ);
                y2 = calculateY(group, totalColorBarQ + totalQ);
                g.setColor(colorBar.getColor());

                g.fillRect(x1, y1, x2 - x1, y2 - y1);

                totalColorBarQ += colorBar.getQuantity();
              }
            }
            
            //Accumulate.
            totalQ += entry.getQuantity();
            
            //Increment the count.
            ++count;
          }
        }

        // Each block runs from the previous column's date to the current one using the previous
        // column's entries, so the last column starts no block.
        prev = curr;
      }
    }
  }
  
  protected int calculateY(AssignmentGroup group, double q) {    
    // Gives the y offset from the group's top: q equal to the specified size maps to 0 and q=0
    // maps to pixelSize.
    return (int)(group.getPixelSize() * (1 - q/group.getSpecifiedSize()));
  }


  
 
  
  /**
   * Returns null when the element lacks the "delta capacity plan" property, the id list is null or
   * empty, or the first id is not in the GUI data model; only the first id is used.
   */
  public static CapacityRoutineWrapper getDeltaCapacityRoutine(GuiModelElementWrapper element) {
    CapacityRoutineWrapper deltaRoutine = null;
    if (element.hasProperty("delta capacity plan")) {
      @SuppressWarnings("unchecked")
      List<Identifier> routineIds = (List<Identifier>)element.getPropertyValue("delta capacity plan");
      if (routineIds != null && !routineIds.isEmpty()) {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        Identifier routineId = routineIds.get(0);
        if (dataModel.hasElement(routineId)) {
          deltaRoutine = (CapacityRoutineWrapper) dataModel.getElement(routineIds.get(0));
        }
      }
    }
    
    return deltaRoutine;
  }
}
