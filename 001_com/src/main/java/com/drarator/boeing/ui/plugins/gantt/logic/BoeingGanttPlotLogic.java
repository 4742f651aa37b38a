/*
 * Computes the on-screen geometry of activities in a gantt chart and lays them out when the chart
 * is in arranged mode. getBounds takes the base bar rectangle from the superclass and derives
 * extra rectangles relative to its origin: a progress or buffer-incursion line, an entry marker, a
 * baseline bar and delay bars. It then grows the bounds to enclose them and shifts every piece so
 * it stays relative to the new origin. Buffer lines depend on a feeder activity, found by scanning
 * the data model for the latest-ending non-buffer candidate. The arrange methods group arrangeable
 * elements per plot section and feed each section to a hierarchical flow arranger, either on the
 * calling thread or on a new thread with a progress bar. Arranged display packs each row's visible
 * entities into usage stripes first-fit, while the positioning overrides tie buffers and segments
 * to a predecessor or primary job.
 */
package com.drarator.boeing.ui.plugins.gantt.logic;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.exceptionhandling.CurrentOperationTracker;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.ArrangeableProvider;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.graph.GraphNode;
import com.drarator.aurora.ui.logic.graph.autolayout.GraphNodeSizeRuler;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.TemporalHierarchyOrganizer;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotEntity;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.Stripe;
import com.drarator.aurora.ui.plugins.gantt.logic.UsageStripe;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ArrangerConstraintCriteria;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.ui.view.arrangement.ArrangeableCollection;
import com.drarator.aurora.ui.view.arrangement.Arranger;
import com.drarator.aurora.ui.view.arrangement.HierarchicalFlowArranger;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.DelayInformation;
import com.drarator.boeing.ui.logic.element.BoeingActivityWrapper;
import com.drarator.boeing.ui.plugins.gantt.component.BoeingGanttPlotElement;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Extends GanttPlotLogic with additional per-activity rectangles and an arranged display mode. 
 * The rectangle that bounds a schedulable activity in a gantt chart has a number of components:
 * - the full bounds
 * - the thin completion bar that shows the progress that was made 
 * - the entry date marker
 * - the baseline bar, with the planned (baseline) schedule
 * - the delay bars that show the portions where the schedulable element was scheduled to start working on, but where it could not progress  
 * 
 * There are a number of helper methods here that help determine the applicable rectangles given a gantt element. 
 *
 */
public class BoeingGanttPlotLogic extends GanttPlotLogic
{
	public static final boolean PUT_PROJECT_BUFFER_AT_END = true;
	
	public BoeingGanttPlotLogic(SchedulingGuiDataModel dataModel, TemporalAxisLogic xAxisLogic, GanttAxisLogic yAxisLogic, SchedulingPlotDisplayLogic displayLogic, boolean showAllJobsByDefault, PlotEventHandler eventHandler)
	{
		super(dataModel, xAxisLogic, yAxisLogic, displayLogic, showAllJobsByDefault, eventHandler);
	}
	
	/**
	 * The completeCreation flag is not consulted; every activity gets the specialized entity.
	 */
	@Override
	public PlotEntity createActivityEntity(GuiModelElementWrapper el, boolean completeCreation)
	{
		return new BoeingGanttPlotActivityEntity(el, this);
	}
	
	/**
	 * Each extra rectangle is computed relative to the superclass bounds before any growth, handed
	 * to the element, and then shifted in place by growAndTranslateRectangles. The returned
	 * rectangle is therefore the union of the base bar and every non-null extra; elements of other
	 * types keep the superclass bounds unchanged.
	 */
	@Override
	public Rectangle getBounds(PlotElement pel)
	{
		Rectangle outer = super.getBounds(pel);
		
		if (!(pel instanceof BoeingGanttPlotElement))
			return outer;
		
		BoeingGanttPlotElement ganttElement = (BoeingGanttPlotElement) pel;		
		// The cast requires the specialized element to wrap the specialized activity wrapper; any
		// other wrapper type throws ClassCastException here.
		BoeingActivityWrapper activity = (BoeingActivityWrapper) ganttElement.getEntity().getGuiModelElement();
		
		Rectangle completionBarRect = calculateCompletionBarRectangle(activity, ganttElement, outer);
		ganttElement.setCompletionBarRectangle(completionBarRect, this.isComplete(activity));

		Rectangle entryDateRect = calculateEntryDateRectangle(activity, ganttElement, outer);
		ganttElement.setEntryDateRectangle(entryDateRect);
		
		Rectangle plannedRect = calculatePlannedRectangle(activity, ganttElement, outer);		
		ganttElement.setPlannedRectangle(plannedRect);
		
		// The delay list is read under the property name "delays"; a missing list yields an empty
		// list, so addAll below adds nothing.
		List<Rectangle> partsShortageRects = calculatePartsShortageRectangle(activity, ganttElement, outer, "delays");
		ganttElement.setPartsShortageRectangles(partsShortageRects);
		
		// Null entries are allowed here; growAndTranslateRectangles skips them both when growing
		// and when translating.
		List<Rectangle> otherRectangles = new ArrayList<Rectangle>();
		otherRectangles.add(completionBarRect);
		otherRectangles.add(entryDateRect);
		otherRectangles.add(plannedRect);
		otherRectangles.addAll(partsShortageRects);
		
		return growAndTranslateRectangles(ganttElement, outer, otherRectangles);		
	}
	
	/**
	 * Builds one bar per delay entry, with x relative to the outer rectangle's left edge and the
	 * bar inset one pixel at the top and bottom. Entries with no start date produce nothing.
	 */
	private List<Rectangle> calculatePartsShortageRectangle(BoeingActivityWrapper activity, BoeingGanttPlotElement ganttElement, Rectangle outer, String partsProp)
	{
		@SuppressWarnings("unchecked")
		List<DelayInformation> partsData = (List<DelayInformation>)activity.getPropertyValue(partsProp);
		List<Rectangle> rectangles = new ArrayList<Rectangle>();
		if ( partsData == null )
			return rectangles;
		
		for(DelayInformation detailedDelay : partsData)
		{				
			ShaiCalendar partsShortageStart = detailedDelay.getStartDate();
			ShaiCalendar partsShortageEnd = detailedDelay.getEndDate();			
			
			// An open-ended delay runs to the activity's end date but is drawn at least one hour
			// long. With a start at 10:00 and an activity end at 10:30, the clone moved to 11:00
			// is after 10:30 and becomes the end.
			if ( partsShortageStart != null && partsShortageEnd == null )
			{
				partsShortageEnd = activity.getEndDate();
				ShaiCalendar secondaryEnd = partsShortageStart.clone();
				secondaryEnd.add(Calendar.HOUR_OF_DAY, 1);
				
				if ( secondaryEnd.after(partsShortageEnd) )
					partsShortageEnd = secondaryEnd;				
			}
			
			if ( partsShortageStart != null && partsShortageEnd != null )
			{
				// get the screen locations 
				int x1 = getXAxisLogic().getScreenLocation(partsShortageStart.getTime());
		        int x2 = getXAxisLogic().getScreenLocation(partsShortageEnd.getTime());
		        
		        rectangles.add(new Rectangle(x1 - outer.x, 1, x2-x1, outer.height-2));
			}			
		}
		return rectangles;
	}
	
	/**
	 * Returns the baseline bar spanning the baseline start and end dates, or null when either date
	 * is missing. It starts at the top edge of the outer rectangle and is one pixel narrower and
	 * one pixel shorter than that span.
	 */
	private Rectangle calculatePlannedRectangle(BoeingActivityWrapper activity, BoeingGanttPlotElement ganttElement, Rectangle outer)
	{
		ShaiCalendar startDate = (ShaiCalendar) activity.getPropertyValue("baseline start date");
		ShaiCalendar endDate = (ShaiCalendar) activity.getPropertyValue("baseline end date");
		
		if ( startDate != null && endDate!=null )
		{
			int x1 = getXAxisLogic().getScreenLocation(startDate.getTime());
	        int x2 = getXAxisLogic().getScreenLocation(endDate.getTime());
	        
			return new Rectangle(x1 - outer.x, 0, x2 - x1 - 1, outer.height - 1);	        	
		}
		return null;
	}
	
	/**
	 * The entry marker is a square of side 2*(height/2), centred horizontally on the entry date
	 * and anchored to the top. With an outer height of 21 the radius is 10, so a date at screen x
	 * 150 over an outer x of 100 gives (40, 0, 20, 20); a marker reaching left of zero widens the
	 * grown bounds.
	 */
	private Rectangle calculateEntryDateRectangle(BoeingActivityWrapper activity, BoeingGanttPlotElement ganttElement, Rectangle outer)
	{
		ShaiCalendar entryDate = (ShaiCalendar)activity.getPropertyValue("barchart entry date");
		if ( entryDate != null )
		{
			int screenLocation = getXAxisLogic().getScreenLocation(entryDate.getTime());
			int radius = outer.height/2;
			int relativeLocation = screenLocation-outer.x;
			return new Rectangle(relativeLocation-radius, 0, 2*radius, 2*radius);
		}
			
		return null;
	}
	
	/**
	 * Produces the thin progress line, 2 pixels tall at height/2 - 1. Buffers delegate to the
	 * incursion line and snapshot elements get none. Otherwise the line starts at the actual start
	 * or, failing that, the planned start.
	 */
	private Rectangle calculateCompletionBarRectangle(BoeingActivityWrapper activity, BoeingGanttPlotElement ganttElement, Rectangle outer)
	{
		if ( activity.isBuffer() )
			return calculateVisibleBufferIncursion(activity, ganttElement, outer);
		
		if ( ! ganttElement.isSnapshot() )
		{		
			ShaiCalendar barStart = activity.getActualStart();
			if ( barStart == null)
				barStart = activity.getStartDate();
			
			if ( barStart != null )
			{				
				int x1 = getXAxisLogic().getScreenLocation(barStart.getTime());
				// The clamp applies to the absolute screen coordinate, before outer.x is
				// subtracted, so a start scrolled off the left edge begins at screen x 0.
				if ( x1 < 0 )
					x1 = 0;	   						 
	
				ShaiCalendar endTime = activity.getEndDate();				
				ShaiCalendar actualEnd = activity.getActualEnd();
				
				// An activity with an actual end gets a line reaching that end; isComplete uses
				// the same test.
				if ( actualEnd != null )
				{
					int x2 = getXAxisLogic().getScreenLocation(actualEnd.getTime());		                                    
					
					// Equal endpoints would give zero width; moving x1 one pixel left keeps a
					// one-pixel line visible.
					if( x1 == x2 )
						x1--;
					
					return new Rectangle((int) (x1 - outer.getX()), outer.height/2 - 1, x2-x1, 2);					
				}
				else if( endTime != null )
				{
					int x2 = getXAxisLogic().getScreenLocation(endTime.getTime());
					if( x1 == x2 )
						x1--;
					
					Double percentComplete = (Double)activity.getPropertyValue("percent complete");
					Double durationHours = (Double)activity.getPropertyValue("safe duration");
					Double remainingDurationDays = (Double)activity.getPropertyValue("remaining duration");
					
					// Without a stored percentage, the value is derived from remaining days
					// against the safe duration in hours. For example, 80 hours with 2 days left
					// gives 1 - 48/80 = 0.4, so the line covers 40 percent of x2-x1.
					if ( percentComplete == null && durationHours != null && remainingDurationDays != null )
					{
						percentComplete = 1.0 - 24.0*(remainingDurationDays) / durationHours;
					}
					
					if( percentComplete != null )
						return new Rectangle((int) (x1 - outer.getX()), outer.height/2 - 1, (int) (percentComplete*(x2-x1)), 2);					
				}		                                                        
			}        	
		}
		return null;
	}
	
	/**
	 * An activity counts as complete only when it has an actual end date; the element receives
	 * this flag together with the completion bar.
	 */
	private boolean isComplete(BoeingActivityWrapper activity)
	{
		if ( activity.getActualEnd() != null )
			return true;
		else
			return false;
	}
	
	/**
	 * For a buffer, the mid-height line shows how far the feeder's end reaches into the buffer,
	 * drawn as a share of the outer width. A missing feeder or a non-positive incursion gives
	 * null.
	 */
	private Rectangle calculateVisibleBufferIncursion(BoeingActivityWrapper activity, BoeingGanttPlotElement ganttElement, Rectangle outer)
	{
		// determine whether this is the project buffer and find its feeder
		Boolean isProjectBufferVal = (Boolean)activity.getPropertyValue("is project buffer");
		boolean isProjectBuffer = isProjectBufferVal != null && isProjectBufferVal;
		SchedulableWrapper feeder = getChainFeeder(activity, isProjectBuffer);
		if ( feeder == null )
			return null;
		
		Double incursion = calculateDateBasedIncursion(activity, feeder);		
		// Example: an outer width of 200 with an incursion of 25.0 gives w = 50, so the line runs
		// from the left edge to x 50.
		if ( incursion != null && incursion > 0 )
		{		
			// the incursion width is a percentage of the outer rectangle's width
			// fix the width and location of the outer rectangle if necessary	
			int w = (int)Math.round(outer.width * incursion / 100);		
			if ( w > outer.width && isProjectBuffer )
			{
				ganttElement.addRectangle(new Rectangle(0,0,outer.width, outer.height), outer.width, outer.height);
				outer = new Rectangle(outer.x, outer.y, w, outer.height);
			}
						
			// get the incursion rectangle
			return new Rectangle(0, outer.height/2 - 1, w, 2);
		}
		else 
			return null;
	}
	
	/**
	 * For the project buffer, the feeder is the latest-ending non-buffer activity in the whole
	 * model. For any other buffer, it is the first chain predecessor when that identifier resolves
	 * in the data model, and otherwise the latest-ending of the buffer's contributors. The result
	 * is null when nothing qualifies.
	 */
	protected SchedulableWrapper getChainFeeder(SchedulableWrapper buffer, boolean isProjectBuffer)
	{
		if ( isProjectBuffer )
		{
			List<Identifier> allActivities = _dataModel.getAllActivityIds(true);
			SchedulableWrapper latest = getLatestExistingSchedulable(allActivities);
			return latest;			
		}
		else
		{			
			@SuppressWarnings("unchecked")
			List<Identifier> predList = (List<Identifier>)buffer.getPropertyValue("chain predecessor");		
			// Only the first chain predecessor is considered; an empty or absent list falls
			// through to the contributors.
			Identifier pred = (predList == null || predList.size() == 0) ? null :  predList.get(0);
			
			if( pred != null && _dataModel.getSchedulableElement(pred) != null )
				return _dataModel.getSchedulableElement(pred);
			
			@SuppressWarnings("unchecked")
			List<Identifier> contributors = (List<Identifier>)buffer.getPropertyValue("contributors");
			
			SchedulableWrapper latest = getLatestExistingSchedulable(contributors);		
			return latest;
		}
	}
	
	/**
	 * Keeps the element with the latest end date, skipping identifiers the data model cannot
	 * resolve, buffer elements and elements without an end date. Because the test is a strict
	 * after, a tie keeps the earlier entry in list order; a null list or no qualifying element
	 * gives null.
	 */
	private SchedulableWrapper getLatestExistingSchedulable(List<Identifier> elements)
	{
		ShaiCalendar latestEnd = null;
		SchedulableWrapper latestEl = null;
		
		if( elements != null )
		{
			for(Identifier el : elements)
			{
				SchedulableWrapper sched = _dataModel.getSchedulableElement(el);
				if ( sched == null ) continue;
				
				// disregard buffers
				Boolean isBuffer = (Boolean)sched.getPropertyValue("is buffer element");
				if ( isBuffer != null && isBuffer )
					continue;
					
				ShaiCalendar currEnd = sched.getEndDate();
				if ( currEnd == null )
					continue;
				
				// if we currently have no feeder or if the curr end is later than the current latest end
				if ( latestEnd == null || currEnd.after(latestEnd))
				{
					latestEnd = currEnd;
					latestEl = sched;					
				}			
			}	
			return latestEl;
		}
		else 
			return latestEl;
	}

	
	/**
	 * Returns a percentage: the difference from the buffer start to the feeder end, divided by the
	 * difference from the buffer start to the buffer end. If the first is 4 days and the second 10
	 * days in milliseconds, the result is 40.0. Missing dates, or a feeder ending before the
	 * buffer starts, give 0.0.
	 */
	private Double calculateDateBasedIncursion(SchedulableWrapper buffer, SchedulableWrapper feeder)
	{
		ShaiCalendar bufferStart = buffer.getStartDate();
		ShaiCalendar bufferEnd = buffer.getEndDate();
		ShaiCalendar feederEnd = feeder.getEndDate();
		
		if ( bufferStart == null || bufferEnd == null || feederEnd == null )
			return 0.0;
		
		if ( feederEnd.before(bufferStart) )
			return 0.0;
		
		long incursionLevel = bufferStart.getMilliDifference(feederEnd);
		long fullLength = bufferStart.getMilliDifference(bufferEnd);
				
		// Capping at 100 keeps the line within the buffer's width. A zero-length buffer whose
		// feeder ends exactly at its start yields 0/0, which is NaN, and the caller's > 0 test
		// then draws nothing.
		if ( incursionLevel > fullLength )
			return 100.0;
		else 
			return ( (double)incursionLevel / (double)fullLength) * 100.0;
	}
	
	/** 
	 * @param otherRectangles rectangles relative to the outer rectangle's origin; may contain nulls
	 */
	private Rectangle growAndTranslateRectangles(BoeingGanttPlotElement element, Rectangle outer, List<Rectangle> otherRectangles)
	{			
		// get us a bounding rectangle that grows to contain the other rectangles
		Rectangle newOuter = new Rectangle(outer);
		// Each relative rectangle is unioned in as an absolute one, so the bounds only grow.
		// Example: outer (100, 50, 80, 20) and an entry marker at relative (-10, 0, 20, 20) grow
		// to (90, 50, 90, 20).
		for(Rectangle otherRectangle : otherRectangles)
		{
			if ( otherRectangle != null )
				newOuter = growRectangle(newOuter, otherRectangle);
		}
		
		// define the translation vector
		int dx = outer.x - newOuter.x;
		// dx and dy are zero or positive, because growth can only move the origin left or up. In
		// the example, dx = 100 - 90 = 10, so the body and every extra rectangle shift 10 pixels
		// right to stay relative to the new origin at 90.
		int dy = outer.y - newOuter.y;
		
		// translate all composing rectangles (Note that this translates all elements, not just the first one)
		List<Rectangle> rectangles = element.getRectangles();
		// Rectangles returned by getRectangles are shifted in place through their fields.
		if ( !rectangles.isEmpty() )
		{
			for(Rectangle rectangle : rectangles)
			{
				rectangle.x += dx;
				rectangle.y += dy;
			}
		}
		else
		{
			// With no composing rectangles yet, the body is recorded at its offset inside the
			// grown bounds, passed along with the grown width and height.
			element.addRectangle(new Rectangle(dx, dy, outer.width, outer.height),
							 newOuter.width, newOuter.height);
		}
		
		// translate the additional rectangles
		for(Rectangle otherRectangle : otherRectangles)
		{
			if ( otherRectangle != null )
			{
				otherRectangle.x += dx;
		    	otherRectangle.y += dy;
			}
		}
		
		return newOuter;
	}
	
	/**
	 * @param relative a rectangle that is relative to the outer
	 */
	private Rectangle growRectangle(Rectangle outer, Rectangle relative)
	{
		// A null relative rectangle leaves the bounds unchanged; otherwise the rectangle is moved
		// by the outer origin into absolute coordinates before the union.
		if ( relative == null )
			return outer;
		
		Rectangle absolute = new Rectangle(outer.x + relative.x, outer.y + relative.y, relative.width, relative.height);
		Rectangle newOuter = outer.union(absolute);
		return newOuter;
	}
	
	 // =======================================================
	 // Auto arrangement
	 // =======================================================
	
    @Override
    protected Arranger createAutoArranger()
    {
        // Nodes are sized by GanttSizeRuler, so a node's width is its activity's duration in days,
        // every height is 1 and no minimum spacing is required.
        return new HierarchicalFlowArranger(new GanttSizeRuler(), new TemporalHierarchyOrganizer(),
            getEventHandler());	
    }
    
    /**
     * Runs on the calling thread and re-arranges only the sections the arranger already has
     * cached, and only when caching is in effect.
     */
    public void rearrangeIfCached(ArrangerConstraintCriteria visibilityCriteria)
    {
        arrange(visibilityCriteria, true, true);
    }
    
    /**
     * Arranges every section regardless of cache state; with synchronous false, the work runs on a
     * new thread.
     */
    public void arrange(ArrangerConstraintCriteria visibilityCriteria, boolean synchronous)
    {
        arrange(visibilityCriteria, false, synchronous);
    }
    
    private void arrange(ArrangerConstraintCriteria visibilityCriteria, final boolean onlyIfCached,
        final boolean synchronous)
    {
        // The arranger is fetched once and captured for the per-section arrange calls inside the
        // runnable.
        final Arranger arranger = getAutoArranger();
    
        Runnable runnable = new Runnable()
        {
            public void run()
            {
            	// Batching is started before any work and stopped in the finally block, so a
            	// failure during arrangement does not leave it switched on.
            	getEventHandler().startBatchingAll();
                PertPlotLogic.ArrangeProgressBarUpdater arrangeProgressUpdater = null; 
            	// Only the asynchronous path shows a progress bar; its updater listens to the auto
            	// arranger and is destroyed in the finally block.
            	if ( !synchronous )
            	{
	                arrangeProgressUpdater = new PertPlotLogic.ArrangeProgressBarUpdater();
	                arrangeProgressUpdater.createArrangeProgressBar(getAutoArranger());
	                getAutoArranger().addArrangeListener(arrangeProgressUpdater);
            	}	            
                
                CurrentOperationTracker cot = CurrentOperationTracker.getInstance();
        		cot.setCurrentOperationInfo("arranging the chart", null);
        		
                try
                {
                    // The cache is used only when no filtration criteria are active; with
                    // filtration on, rearrangeIfCached skips every section.
                    boolean useCache = !_criteriaModel.isFiltrationCriteria();
                    
                    // first, put all arrangeables into the arrangeable map
                    Map<PlotSectionDescriptor,List<Arrangeable>> arrangeableMap = 
                    	new HashMap<PlotSectionDescriptor,List<Arrangeable>>();
                    // One set is shared across all sections and passed to every
                    // getIncludedEntities call.
                    Set<PlotEntity> alreadyClassified = new HashSet<PlotEntity>();
                    for (PlotSectionDescriptor section : getSectionDescriptors())
                    { 
                    	List<? extends PlotEntity> entities = getIncludedEntities(section, alreadyClassified);
                    	for (PlotEntity entity : entities)
                    	{
							for (PlotElement element : entity.getPlotElements())
							{
								// Only plot elements that provide an arrangeable take part; a
								// section that ends up with none gets no map entry and is not
								// arranged.
								if ( element instanceof ArrangeableProvider )
								{                                			
									List<Arrangeable> arrangeables = arrangeableMap.get(section);
									if (arrangeables == null)
									{
										arrangeables = new ArrayList<Arrangeable>();
										arrangeableMap.put(section, arrangeables);
									}
									arrangeables.add(((ArrangeableProvider)element).getArrangeable());
								}						
							}
                    	}
					}
                    for (Map.Entry<PlotSectionDescriptor, List<Arrangeable>> entry : arrangeableMap.entrySet())
					{    
						Object cacheKey = entry.getKey();
						List<Arrangeable> arrangeables = entry.getValue();                 
						// attempt to arrange anything that is not yet cached inside this section
						// first we must figure out if this segment is cached or not
                        Set<Object> singletonSet = new HashSet<Object>();
                        singletonSet.add(cacheKey);
                        if (onlyIfCached && (useCache==false || arranger.hasCache(singletonSet) == false))
                        	continue;
                        
						arranger.arrange(singletonSet, new ArrangeableCollection(arrangeables), 
					            useCache, visibilityCriteria, null);
					}
					// The rescale event is posted once, after all sections are done; it is not
					// posted when an exception is thrown.
					postEvent(new PlotNeedsRescaleEvent(false));    
                }
                catch (Throwable thr)
                { 
                	// Any throwable, including errors, goes to the client exception handler
                	// instead of escaping the runnable, so the cleanup still runs and a background
                	// thread ends normally.
                	CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(thr);
                }
                finally
                {       
                	if ( !synchronous )
                	{
	                		// On the background thread, stopping the batch is handed to the Swing
	                		// event thread via invokeLater; the synchronous path stops it directly
	                		// on the caller's thread.
	                		SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                getEventHandler().stopBatchingAll();
                            }
                        });
	                	arrangeProgressUpdater.destroyArrangeProgressBar();
                	}
	                else
                        getEventHandler().stopBatchingAll();
                    
                    // The operation description set before the try is cleared on every path.
                    cot.clearCurrentOperationInfo();
                }
            }
        };
        // Synchronous mode runs on the caller's thread; otherwise a plain new thread is started
        // and the method returns at once.
        if ( synchronous )
            runnable.run();
        else
        	new Thread(runnable).start();
    }

    // =======================================================
    // Arranged code
    // =======================================================
    
	@Override
	protected void addStripeChildrenSpecialized(PlotSectionDescriptor section, List<GanttPlotEntity> includedEntities, Stripe parentStripe)
	{
		// Only ARRANGED mode uses stripe packing here; other modes keep the superclass layout.
		switch(getDisplayMode())
		{
			case ARRANGED:
				addArrangedChildren(section, includedEntities, parentStripe);
				break;
				
			default:
				super.addStripeChildrenSpecialized(section, includedEntities, parentStripe);
				break;					
		}		
	}
	
	/**
	 * Groups visible entities into lines by their y value, then handles the lines in ascending y
	 * order. Within a line, each entity goes into the first existing stripe whose span, widened by
	 * 10 pixels on each side, is free; otherwise a new child stripe of parentStripe is created.
	 * Stripes are not shared between lines.
	 */
	private void addArrangedChildren(PlotSectionDescriptor section, List<GanttPlotEntity> includedEntities, Stripe parentStripe)
	{	
		// sort the activities into lines
    	Map<Double, List<GanttPlotEntity>> entityMap = new HashMap<Double, List<GanttPlotEntity>>();
        for (GanttPlotEntity activityEntity : includedEntities)
        {
        	if ( !activityEntity.isVisible() )
        		continue;
        	
        	// Entities with equal y values share a line; y comes from getY with a null argument.
        	Double y = activityEntity.getY(null);
        	List<GanttPlotEntity> entityList = entityMap.get(y);
        	if ( entityList == null )
        	{
        		entityList = new ArrayList<GanttPlotEntity>();
        		entityMap.put(y, entityList);
        	}
        	entityList.add(activityEntity);
        } 
        
        // line by line, allocate stripes 
        List<Double> keys = new ArrayList<Double>(entityMap.keySet());
        Collections.sort(keys);
        for(Double key : keys)
        {
        	List<GanttPlotEntity> entityList = entityMap.get(key);
        	        	
            List<UsageStripe> stripes = new ArrayList<UsageStripe>();
            for(GanttPlotEntity entity : entityList)
    		{
            	// get the screen bounds of the activity
				PlotElement.BufferPair screenBounds = calculateScreenBounds(entity);
				int screenLeft = screenBounds.getLeftBuffer();				
				int screenRight = screenBounds.getRightBuffer();
                
                // try and put the obstacles into stripes for the first time
				boolean foundStripe = false;
				for (UsageStripe stripe : stripes)
				{
					// The margin applies only to the test, while markUsage records the bare span.
					// With A marked at 100..200, B at 205..300 is tested as 195..310, which
					// reaches into A's span, so B opens a second stripe if isFree reports any
					// overlap. A third entity at 215..300 is tested as 205..310, clears A and
					// joins the first stripe.
					if (stripe.isFree(screenLeft-10, screenRight+10))  //allow a 10 pixel margin on each side
					{
						entity.setStripeForSection(section, stripe);
						stripe.markUsage(screenLeft, screenRight);
						foundStripe = true;
						break;
					}
				}
				
				// if an unused stripe cannot be found, create a new stripe and use it
				if (!foundStripe)
				{
					UsageStripe stripe = new UsageStripe();
					stripes.add(stripe);
					parentStripe.addChild(stripe);
					entity.setStripeForSection(section, stripe);
					stripe.markUsage(screenLeft, screenRight);
				}
    		}
        }
	}

	@Override
    protected boolean isSameLine(GanttPlotEntity activityEntity, boolean collapsed)
	{
		// When collapsed, the answer is exactly requiresSpecialPositioning. When expanded,
		// segments are always on the same line and everything else is left to the superclass.
		if (collapsed)
			return requiresSpecialPositioning(activityEntity);
		
		if ( isSegment(activityEntity))
			return true;
		else 
			return super.isSameLine(activityEntity, collapsed);
	}

	/**
	 * An entity counts as a segment when its "primary job" property is non-null; a null entity is
	 * not a segment.
	 */
	protected boolean isSegment(GanttPlotEntity activity) //There is overlap between this and requiresSpecialPositioning because isSegment is also used by isSameLine
	{
		if (activity == null)
			return false;
		
		Identifier primaryJob = getPropertyValueSafe(activity, "primary job", null);
		boolean isSegment = primaryJob != null;
		
		return isSegment;
	}	
	
	/**
	 * True when either the buffer-element flag or the project-buffer flag is set, so the project
	 * buffer qualifies too; false is passed as the default for both lookups.
	 */
	protected boolean isFeederBuffer(GanttPlotEntity e)
	{
		Boolean isBuffer = getPropertyValueSafe(e, "is buffer element", false);
		Boolean isProjBuffer = getPropertyValueSafe(e, "is project buffer", false);
		
		if ( !isBuffer && !isProjBuffer)
			return false;
	
		return true;
	}
	
	/**
	 * Returns the default when the entity or its wrapper is null; otherwise the wrapper's
	 * two-argument lookup decides the result.
	 */
	public <T> T getPropertyValueSafe(GanttPlotEntity e, String propertyName, T defaultValue)
	{
		if ( e == null )
			return defaultValue;
		
		GuiModelElementWrapper wrapper = e.getGuiModelElement();
		if ( wrapper == null )
			return defaultValue;
		
		T value = wrapper.getPropertyValue(propertyName, defaultValue);
		return value;
	}
	
	@Override
	protected boolean requiresSpecialPositioning(GanttPlotEntity activity)  //There is overlap between this and isSegment because requiresSpecialPositioning is needed to position children near their parents
	{
		// Buffers and segments are both placed relative to another element, the one named by
		// getPositioningBasisElement.
		if ( isFeederBuffer(activity) )
		{
			return true;
		}
		else
		{
			if ( isSegment(activity))	//segmented activity should be positioned like their parents
				return true;
			else 
				return false;
		}
	}

	@Override
	protected Identifier getPositioningBasisElement(GanttPlotEntity activityEntity)
	{
		// A buffer is positioned by its first chain predecessor. When it has none, or the entity
		// is not a buffer, the primary job is used, which may be null.
		if ( isFeederBuffer(activityEntity) )
		{
			GuiModelElementWrapper model = activityEntity.getGuiModelElement();
			List<Identifier> predecessors = (List<Identifier>)model.getPropertyValue("chain predecessor");
			if ( predecessors != null && predecessors.size() > 0 )
				return predecessors.get(0);
		}
		
		Identifier primaryJob = (Identifier)getPropertyValueSafe(activityEntity, "primary job", null);
		return primaryJob;
	}
    
    @Override
    protected boolean isSpecialPositioningProperty(String property)
    {
    	// Names exactly the three properties that the positioning checks above read.
    	if ( "is buffer element".equals(property) || "is project buffer".equals(property) || "primary job".equals(property))
    		return true;
    	else
    		return false;
    }
    
    /**
     * Supplies node sizes to the hierarchical arranger in day units: width is the schedulable's
     * duration in days, height is always 1 and the minimum distance between nodes is 0.
     */
    static class GanttSizeRuler implements GraphNodeSizeRuler
    {
        public double getHeight(GraphNode node)
        {
            return 1;
        }

        public double getMinimumDistance(GraphNode node1, GraphNode node2)
        {
            return 0;
        }

        public double getWidth(GraphNode node)
        {
            // Nodes without an Arrangeable user object, and schedulables without a days duration,
            // get zero width.
            if (node == null || node.getUserObject() == null || ! (node.getUserObject() instanceof Arrangeable) )
                return 0;
            
            Arrangeable arrangeable = (Arrangeable)node.getUserObject();
            // The cast requires every arrangeable's model element to be a schedulable wrapper.
            SchedulableWrapper schedulable = (SchedulableWrapper)arrangeable.getGuiModelElement();
            
            Double daysDuration = schedulable.getDaysDuration();
            
            return ((daysDuration==null) ? 0 : daysDuration);
        }
    }
}
