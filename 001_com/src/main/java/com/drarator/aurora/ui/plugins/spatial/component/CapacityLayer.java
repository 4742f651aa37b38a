/*
 * Paints each assignment group's resource capacity as a translucent blue area over the plot.
 * paintComponent walks the y-axis page's groups and calls drawPath. drawPath skips groups when the
 * time scale is zoomed out past a cutoff or when every element is tracking, and otherwise fetches
 * a histogram. That histogram comes from a per-group cache, or else is built from per-resource
 * routine histograms, summed and then intersected with the group calendar. drawHistogram turns it
 * into a step outline clipped to the visible area and drawArea fills it. Cached group histograms
 * stay until one of the reset methods is called, so callers must reset after group data changes.
 */
package com.drarator.aurora.ui.plugins.spatial.component;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.drarator.aurora.model.elements.CapacityRoutine;
import com.drarator.aurora.model.elements.ResourceSnapshot;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotDomainKnowledge;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalScale;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.histogram.HistogramColumn;
import com.drarator.aurora.util.histogram.HistogramEntry;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A layer that is used to draw a representation of the capacity in a {@link SpatialPlotDisplay}.
 */
public class CapacityLayer extends JComponent { 

  private static final long serialVersionUID = 1L;

private static final Logger LOGGER = LoggerFactory.getLogger(CapacityLayer.class);  
  
  /**
   * Blue at 20% alpha, used when the area is filled with its exact outline.
   */
  public static Color BASE_COLOR_FEWER_VERTICES = new Color(0f, 0f, 1f, .2f);
  /**
   * Blue at 10% alpha, used when only the bounding rectangle of a large outline is filled.
   */
  public static Color BASE_COLOR_MORE_VERTICES = new Color(0f, 0f, 1f, .1f);
  
  protected final SpatialPlotLogic _logic;
  /**
   * Per-group histogram cache filled by getHistogram; a stored null reads back as null, so groups
   * without a histogram are recomputed on each paint.
   */
  private final Map<AssignmentGroup, Histogram> _cachedHistograms = new HashMap<>();
  
  /**
   * Constructor.
   * @param logic the logic.
   */
  public CapacityLayer(SpatialPlotLogic logic) {
    _logic = logic;
  }

  /**
   * @return the logic
   */
  public SpatialPlotLogic getLogic() {
    return _logic;
  }
  
  /**
   * @return the x axis logic
   */
  public TemporalAxisLogic getXAxisLogic() {
    return _logic.getXAxisLogic();
  }

  /**
   * @return the y axis logic
   */
  public SpatialAxisLogic getYAxisLogic() {
    return _logic.getYAxisLogic();
  }
  
  public void resetCachedHistogram(AssignmentGroup group) {
    _cachedHistograms.remove(group);
  }
 
  public void resetCachedHistograms() {
    _cachedHistograms.clear();
  }
  
  @Override
  public void paintComponent(Graphics g) {
    PlotDefinition plotDef = getLogic().getDisplayLogic().getPlotDefinition();
    // The property may be absent, so the cast can yield null; firstNonNull then treats it as true
    // and the layer is drawn.
    Boolean showCapLayer = (Boolean)plotDef.getProperty("show capacity layer");
    //In case of using earlier saved plot settings with no "capacity layer" property default value is true
    if (MoreObjects.firstNonNull(showCapLayer, true)){
      AssignmentPage page = getYAxisLogic().getAssignmentPage();
      if (page != null) {
        for (AssignmentGroup group : page.getGroups()) {
          drawPath( group, (Graphics2D) g);
        }
      }
    }
  }

  /**
   * Draw the given area
   */
  protected void drawArea(Shape shape, Graphics2D g) {
    // If we are printing, don't bother with optimizations.
    if (GuiUtil.isPrintOperationInProgress()) {
      g.setColor(new Color(0f, 0f, 1f));
      Rectangle shapeBounds = shape.getBounds();
      for (int i = shapeBounds.y; i < shapeBounds.y + shapeBounds.height; i += 3) {
        // Rows are staggered to give a dotted fill: rows at y offsets 0, 3 and 6 start at x
        // offsets 0, 1 and 2, then the pattern repeats.
        int xIndent = ( (i / 3) % 3);
        for (int j = shapeBounds.x; j < shapeBounds.x + shapeBounds.width; j += 3) {
          int x = xIndent + j;
          int y = i;
          if (shape.contains(x, y)) {
            // A zero-length line draws one pixel, and only for sample points inside the shape.
            g.drawLine(x, y, x, y);
          }
        }
      }
    } else {
      // Complex shapes are filled by their bounds only.
      PathIterator pathIterator = shape.getPathIterator(g.getTransform());
      // Counts path segments to decide between an exact fill and a cheaper bounding-box fill; 2000
      // or more segments switches to the bounds.
      int nvertices = 0;
      while (!pathIterator.isDone()) {
        pathIterator.next();
        ++nvertices;
      }
      if (nvertices < 2000) {
        g.setColor(BASE_COLOR_FEWER_VERTICES);
        g.fill(shape);
      } else {
        g.setColor(BASE_COLOR_MORE_VERTICES);
        g.fill(shape.getBounds());
      }
    }
  }

  /**
   * Draw the given path.
   */
  protected void drawPath(AssignmentGroup group, Graphics2D g) {
    //First thing - check to see if we should even draw this group.    
    if (!shouldDrawHistogram(group)) {
      return;
    }

    //If all of the elements are tracking, then don't draw the histogram.
    //This is cross-domain knowledge.
    boolean allTracking = true;
    // Stops at the first element whose "tracking resource" property is not TRUE; an empty group
    // leaves allTracking true, so nothing is drawn for it.
    for (GuiModelElementWrapper element : group.getElements()) {
      if (!Boolean.TRUE.equals(element.getPropertyValue("tracking resource"))) {
        allTracking = false;
        break;
      }
    }

    if (allTracking) {
      return;
    } else {
      Histogram histogram = null;
      histogram = getHistogram(group);
      if (histogram != null) {
        drawHistogram(histogram, group, g);
      }
    }
  }
  
  private Histogram getHistogram(AssignmentGroup group) {
    // Uses the cached histogram when present; otherwise it computes one and stores it under the
    // group until a reset.
    Histogram histogram = _cachedHistograms.get(group);
    
    if (histogram == null) {
      histogram = calculateHistogram(group);
      _cachedHistograms.put(group, histogram);
    }
    
    return histogram;
  }
 
  protected boolean shouldDrawHistogram(AssignmentGroup group) {
    TemporalScale scale = getXAxisLogic().getScale();
    // Compares how many pixels the same span of 100000 covers at the current scale and at the
    // cutoff scale; a count at or below the cutoff means zoomed out too far, so nothing is drawn.
    // A null scale always draws.
    if (scale != null
            && scale.toPixels(100000) <= _histogramCutoffScale.toPixels(100000)) {
      return false;
    }
    return true;
  }
  /**
   * Cutoff scale used by shouldDrawHistogram.
   */
  TemporalScale _histogramCutoffScale = TemporalScale.create(100.0,
          TemporalScale.Unit.WEEK);

  protected Histogram getHistogramForResource(AssignmentGroup group, ResourceWrapper resource) {
    Date startDate = resource.getStartDate().getTime();
    Date endDate = resource.getEndDate().getTime();
    double quantity = resource.getQuantity();
    List<CapacityRoutine> routines = extractRoutines(resource, group.isSnapshot());
    // The global "calendarBaseline" value goes to the Histogram constructor together with the
    // resource's dates, quantity and routines.
    Long baseline = (Long)GuiFacade.getGuiDataModel().getGlobalValue("calendarBaseline");
    Histogram histogram = new Histogram(startDate, endDate, quantity, routines, true, baseline);
    
    return histogram;
  }
  
  protected Histogram calculateHistogram(AssignmentGroup group) {
    //Get the histograms for each resource.
    List<Histogram> histograms = new ArrayList<>();
    for (GuiModelElementWrapper element : group.getElements()) {
      // Only resources with both start and end dates contribute; other elements are ignored.
      if (element instanceof ResourceWrapper) {
        ResourceWrapper resource = (ResourceWrapper) element; 
        if (resource.getStartDate() != null && resource.getEndDate() != null) {
          Histogram histogram = getHistogramForResource(group, resource);
          histograms.add(histogram);
        }
      }
    }

    if (histograms.isEmpty()) {
      // No usable resources gives no histogram, and drawPath then draws nothing for the group.
      return null;
    }
    
    Histogram aggregateHistogram;
    if (histograms.size() == 1) {
       aggregateHistogram = histograms.get(0);
    } else {
      // With two or more resources the ADDITIVE union sums their quantities over time.
      aggregateHistogram = Histogram.union(Histogram.UnionPolicy.ADDITIVE, histograms.toArray(new Histogram[0]));     
    }
 
    SchedulingCalendar calendar = group.extractCalendar();
    if (calendar != null) {
      if (calendar.getModel() == null) {
        // The calendar gets the GUI data model before generating its histogram when it has none.
        calendar.setModel(GuiFacade.getGuiDataModel());
      }
      Date startDate = getXAxisLogic().getStartDate();
      Date endDate = getXAxisLogic().getEndDate();
      // The calendar histogram covers the whole x-axis range rather than the visible clip, so it
      // can be shared through the static cache.
      Histogram calendarHistogram = this.getCalendarHistogram(calendar,
              startDate, endDate);

      if (aggregateHistogram == null) {
        aggregateHistogram = calendarHistogram;        
      } else {
        // Intersecting with the calendar histogram limits capacity to what the group calendar
        // allows.
        aggregateHistogram = Histogram.intersection(aggregateHistogram, calendarHistogram);
      }      
    }
    
    return aggregateHistogram;
  }
  
  protected Histogram getCalendarHistogram(SchedulingCalendar calendar, Date startDate, Date endDate) {
    CalendarRoutineKey key = new CalendarRoutineKey(calendar, startDate, endDate);
    Histogram histogram = _calendarHistograms.get(key);
    
    if (histogram == null) {
      // The static cache is shared by all layers; once it holds more than 1000 entries it is
      // emptied before the new one is added.
      if (_calendarHistograms.size() > 1000) {
        System.out.println("Resetting calendar cache");
        _calendarHistograms.clear();
      }
      histogram = calendar.generateHistogram(startDate, endDate);
      
      _calendarHistograms.put(key, histogram);
    }
    
    return histogram;
  }

  private List<CapacityRoutine> extractRoutines(ResourceWrapper resource, boolean snapshot) {
    
    if (snapshot) {
      @SuppressWarnings("unchecked")
      Map<String, ResourceSnapshot> snapshots = (Map<String, ResourceSnapshot>)resource.getPropertyValue("snapshots");
      String snapshotName = getLogic().getSnapshotId();
      // Without a snapshots map or with the null snapshot id, control falls through to the
      // domain-knowledge routines below.
      if (snapshots == null || snapshotName == SnapshotName.NULL_ID) {
        LOGGER.warn("Could not find snapshot routines for resource {}", resource.getDescriptiveName());
      } else {
        ResourceSnapshot resourceSnapshot = snapshots.get(snapshotName);
        List<CapacityRoutine> routines = new ArrayList<>();
        // A known snapshot map without an entry for this id yields an empty routine list, not the
        // domain routines.
        if (resourceSnapshot != null) {
          routines.addAll(resourceSnapshot.getRoutines());
        }
        return routines;
      }
     
    }
    
    // Otherwise the routines returned come from the domain knowledge.
    PlotDomainKnowledge domainKnol = getLogic().getDomainKnowledge();
    List<CapacityRoutineWrapper> routineWrappers = domainKnol.extractCapacityRoutine(resource, getLogic().getGuiDataModel());
    List<CapacityRoutine> routines = new ArrayList<>(routineWrappers.size());
    for (CapacityRoutineWrapper routineWrapper : routineWrappers) {
      // Null wrappers from the domain knowledge are skipped.
      if (routineWrapper != null) {
        CapacityRoutine routine = routineWrapper.getModelElement();
        routines.add(routine); 
      }
    }
    
    return routines;
  }

  private void drawHistogram(Histogram histogram, AssignmentGroup group, Graphics2D g) {
    if (!histogram.isEmpty()) {
      Rectangle clip = g.getClipBounds();
      
      // The visible clip's x range is turned into dates and clamped to the axis start and end
      // dates.
      Date startDate = getXAxisLogic().getAxisLocation(clip.x);
      if (startDate.before(getXAxisLogic().getStartDate())) {
        startDate = getXAxisLogic().getStartDate();
      }
      Date endDate = getXAxisLogic().getAxisLocation(clip.x + clip.width);
      if (endDate.after(getXAxisLogic().getEndDate())) {
        endDate = getXAxisLogic().getEndDate();
      }
      
      GeneralPath path = calcPathFromHistogram(histogram, group, startDate, endDate, g.getClipBounds());
      GeneralPath area = new GeneralPath(path);
      Rectangle bounds = path.getBounds();
      // Closes the outline along the group's top edge, y = group.getStart(), across the path's
      // width, so the filled region lies between the step line and that edge.
      area.append(new Line2D.Float(bounds.x + bounds.width, group.getStart(), bounds.x, group.getStart()), true);
      area.closePath();
      // Areas outside the clip are skipped.
      if (area.intersects(clip)) {
        drawArea(area, g);
      }
    }
  }
  
  /**
   * Builds a step outline where each column gives a flat segment at its quantity from its date to
   * the next column's date, with vertical risers between. For example, columns at t0 with q=2 and
   * t1 with q=5 give points (x0,y2), (x1,y2), (x1,y5), (xEnd,y5).
   */
  private GeneralPath calcPathFromHistogram(Histogram histogram, AssignmentGroup group, Date startDate, Date endDate, Rectangle clipBounds) {
    GeneralPath path = new GeneralPath();
    Iterator<HistogramColumn> iterator = histogram.subgraphIterator(startDate, endDate);
    
    if (!iterator.hasNext()) {
      // An empty subgraph returns an empty path, whose bounds are then empty.
      return path;
    }
    HistogramColumn previousColumn = iterator.next();
    
    boolean done = false;
    double x = getXAxisLogic().getScreenLocation(previousColumn.getDate());
    while (!done) {

      HistogramColumn column;
      if (iterator.hasNext()) {
        column = iterator.next();
      } else {
        // The last real column is extended to endDate by a synthetic column with the same
        // quantity, which also ends the loop.
        column = new HistogramColumn(endDate, new HistogramEntry(previousColumn.getEntry().getQuantity()));
        done = true;
      }
      
      int pixelQuantity = calculateYLocation(group, previousColumn.getEntry().getQuantity());

      double pointX = x;
      // X positions are clamped to the clip bounds so off-screen columns collapse onto the clip
      // edges.
      if (pointX < clipBounds.x) {
        pointX = clipBounds.x;
      } else if (pointX > clipBounds.x + clipBounds.width) {
        pointX = clipBounds.x + clipBounds.width;
      }
      // The first point starts the path; every later point joins it with a line.
      if (path.getCurrentPoint() == null) {
        path.moveTo((float) pointX, pixelQuantity);
      } else {
        path.lineTo((float) pointX, pixelQuantity);
      }

      x = getXAxisLogic().getScreenLocation(column.getDate());
      pointX = x;
      if (pointX < clipBounds.x) {
        pointX = clipBounds.x;
      } else if (pointX > clipBounds.x + clipBounds.width) {
        pointX = clipBounds.x + clipBounds.width;
      }

      path.lineTo((float) pointX, pixelQuantity);
      previousColumn = column;
    }
    
    return path;    
  }
  
  private int calculateYLocation(AssignmentGroup group, double quantity) {
    //Apply the capacity multiplier.
    quantity *= getCapacityMultiplier();
    // Maps a quantity to a y pixel inside the group, with full specified size at the top. Example:
    // start 100, pixelSize 50, specifiedSize 10 gives q=4 → 100 + 50 × 0.6 = 130, q=10 → 100 and
    // q=0 → 150.
    return group.getStart() + (int)(group.getPixelSize() * (1 - quantity/group.getSpecifiedSize()));
  }
  
  protected double getCapacityMultiplier() {
    // Scales every quantity before it is placed on the y axis; at 1.0 quantities are used
    // unchanged.
    return 1.0;
  }
  
  /**
   * Cache key for calendar histograms; two keys are equal when calendar id, start date and end
   * date are all equal.
   */
  protected class CalendarRoutineKey {
    Identifier _calId;
    Date _startDate;
    Date _endDate;
    
    protected CalendarRoutineKey(SchedulingCalendar cal, Date startDate, Date endDate) {
      _calId = cal.getId();
      _startDate = startDate;
      _endDate = endDate;
    }
    
    @Override
    public int hashCode() {
      // The sum of the three hashes is consistent with equals, since equal keys have equal parts.
      return _calId.hashCode() + _startDate.hashCode() + _endDate.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof CalendarRoutineKey)) {
        return false;
      }
      
      CalendarRoutineKey key2 = (CalendarRoutineKey) obj;
      if (Objects.equal(_calId, key2._calId) 
              && Objects.equal(_startDate, key2._startDate)
             && Objects.equal(_endDate, key2._endDate)) {
        return true;
      }
      
      return false;
    }
  }
  
  /**
   * Static, so the cached calendar histograms are shared by every CapacityLayer instance.
   */
  private static Map<CalendarRoutineKey, Histogram> _calendarHistograms = new HashMap<>();
}
