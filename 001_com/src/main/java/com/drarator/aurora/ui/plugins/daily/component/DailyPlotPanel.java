/*
 * Lays out daily plot elements so that ones whose time spans overlap sit side by side, each in a
 * column inside its original bounds. As elements are mapped during recreation, each one's date
 * span goes into a ConcurrencyLogic record and its unadjusted bounds are stored.
 * completeRecreation then runs resolveOverlaps, which walks consecutive date boundaries to find a
 * column count per span, gives each element a column index and rewrites its bounds.
 * calculateBounds applies the same column split to later layouts. Both selection listeners scroll
 * the plot so the first selected element's start date is visible.
 */
package com.drarator.aurora.ui.plugins.daily.component;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.daily.logic.DailyPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotPanel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AbstractElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.util.ConcurrencyLogic;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DailyPlotPanel extends TemporalPlotPanel{

	public DailyPlotPanel(PlotLogic logic, PlotEventHandler eventHandler) {
		super(logic, eventHandler);
	}
	
	/**
	 * Supplies the daily selection model, whose linked listener scrolls to the selected element's
	 * start date before the default handling.
	 */
	protected PlotSelectionModel createSelectionModel(){
		return new DailyPlotSelectionModel(getLogic());
	}
	
	protected class DailyPlotSelectionModel extends PlotSelectionModel{

		public DailyPlotSelectionModel(PlotLogic plotLogic) {
			super(plotLogic);
		}
		
		protected ElementSelectionListener createSelectionLinkedListener(){
			return new SelectionLinkedListener(){
				protected void doSelectionUpdated(ElementSelectionEvent event) {
					System.out.println("Updating selection");
					Identifier[] selections = event.getSelectedIds();
					// Only the first selected identifier is used. An empty selection returns here,
					// so the default handling in super is skipped as well.
					if (selections.length==0) return;
					
					ShaiCalendar date = (ShaiCalendar) GuiFacade.getGuiDataModel()
						.getElement(selections[0]).getPropertyValue("start date");
					// The "start date" property is cast to ShaiCalendar. A null value skips
					// scrolling but still passes the event on to super.
					if (date != null)
						DailyPlotPanel.this.getLogic().ensureDateVisible(date);
					super.doSelectionUpdated(event);
				}
			};
		}
	}
	
	/**
	 * The cast succeeds only when the logic given to the constructor is a DailyPlotLogic.
	 */
	public DailyPlotLogic getLogic(){return (DailyPlotLogic) super.getLogic();}
	
	protected AbstractElementSelectionListener createSelectionListener(){
		return new AbstractElementSelectionListener(){
			// Does the same scroll to the start date as the linked listener, but does not delegate
			// to any further handling.
			protected void doSelectionUpdated(ElementSelectionEvent esEvent) {
				System.out.println("Updating selection");
				Identifier[] selections = esEvent.getSelectedIds();
				if (selections.length==0) return;
				
				ShaiCalendar date = (ShaiCalendar) GuiFacade.getGuiDataModel()
					.getElement(selections[0]).getPropertyValue("start date");
				if (date != null)
					DailyPlotPanel.this.getLogic().ensureDateVisible(date);
			}
		};
	}

	//====== OVERLAP MANAGEMENT ==================================================
	protected OverlapDetectionLogic _overlapRecord = new OverlapDetectionLogic();
	/**
	 * Column index per element. _originalBounds keeps bounds from before any overlap adjustment,
	 * and _maxOverlapMap keeps the column count that divides their width.
	 */
	protected Map<PlotElement, Integer> _positionIndexMap = new HashMap<PlotElement,Integer>();
	protected Map<PlotElement, Rectangle> _originalBounds = new HashMap<PlotElement, Rectangle>();
	protected Map<PlotElement, Double> _maxOverlapMap = new HashMap<PlotElement, Double>();
	
	/**
	 * Takes the base bounds, splits them by column once an index and a column count are known,
	 * then insets one pixel on each side. For example, x=10 and width=100 become x=11 and
	 * width=98.
	 */
	@Override
	protected Rectangle calculateBounds(PlotElement pel){
		Rectangle originalRect = super.calculateBounds(pel);
		Rectangle modifiedRect = getOverlapModifiedRectangle(pel,originalRect);
		Rectangle shrunkenRect = new Rectangle(modifiedRect.x + 1, modifiedRect.y, modifiedRect.width - 2, modifiedRect.height);
		return shrunkenRect;
	}
	
	@Override
	public void recreateAllElements() {
		// Cleared before super rebuilds, so the mapPlotElement calls made during recreation start
		// from empty records and no stale element keeps an index.
		_overlapRecord.clear();
		_positionIndexMap.clear();
		_originalBounds.clear();
		_maxOverlapMap.clear();
		super.recreateAllElements();
	}
	
	@Override
	protected void completeRecreation() {
		super.completeRecreation();
		// resolveOverlaps needs every element already mapped, and the display is rescaled only
		// after the bounds have changed.
		resolveOverlaps();
		rescaleDisplay();
	}
	
	@Override
	protected void mapPlotElement(Object key, PlotElement element) {
		super.mapPlotElement(key, element);
		if (element instanceof DailyPlotElement){
			DailyPlotElement dailyPlotElement = (DailyPlotElement) element;
			// Only DailyPlotElements enter the overlap record, but the bounds of every element are
			// stored.
			_overlapRecord.add(dailyPlotElement, dailyPlotElement.getStartDate(), dailyPlotElement.getEndDate());
		}
		_originalBounds.put(element, element.getBounds());
	}
	
	/**
	 * Steps through each interval between consecutive boundaries from the first date. For each
	 * active element it computes the column count over that element's whole span, keyed by its
	 * (start, end) pair, so elements with identical spans share one entry.
	 */
	public void resolveOverlaps(){
		HashMap<Pair<Date,Date>,Integer> maxOverlapMap = new HashMap<Pair<Date,Date>, Integer>();
		Date startDate = _overlapRecord.getFirstDate();
		while(true){
			Date nextDate = getNextDateSafe(startDate);
			if (nextDate == null) break;

			List<ConcurrencyLogic.ConcurrencyBlock<DailyPlotElement>> concurrentChunk = _overlapRecord.getConcurrencyBlocks(startDate, nextDate);
			for(ConcurrencyLogic.ConcurrencyBlock<DailyPlotElement> chunkElement : concurrentChunk){
				List<DailyPlotElement> activeElements = chunkElement.getActive();
				for(DailyPlotElement el : activeElements){
					Pair<Date, Date> key = new Pair<Date, Date>(el.getStartDate(), el.getEndDate());
					if (_maxOverlapMap.containsKey(key)) continue;
					
					Date checkSpanStart = key.getFirst(); 
					Date checkSpanEnd	= key.getSecond();
					
					Integer maxOverlap = findMaxOverlap(checkSpanStart, checkSpanEnd);
					maxOverlapMap.put(key, maxOverlap);
				}
			}
			startDate = nextDate;
		}
		assignIndices();
		recalculateBoundaries(maxOverlapMap);
	}
	
	/**
	 * For each interval inside [checkSpanStart, checkSpanEnd) it sums the active elements over all
	 * blocks and keeps the highest sum. For example, with A at 9–11 and B at 10–12, A's span sees
	 * 1 during 9–10 and 2 during 10–11, so the result is 2. It returns 0 when the start is not
	 * before the end.
	 */
	protected Integer findMaxOverlap(Date checkSpanStart, Date checkSpanEnd){
		int maxActive = 0;
		Date startDate = checkSpanStart;
		while(startDate.before(checkSpanEnd)){
			Date nextDate = getNextDateSafe(startDate);
			if (nextDate == null) break;
			
			int numActive = 0;
			List<ConcurrencyLogic.ConcurrencyBlock<DailyPlotElement>> concurrentChunk = _overlapRecord.getConcurrencyBlocks(startDate, nextDate);
			for(ConcurrencyLogic.ConcurrencyBlock<DailyPlotElement> chunkElement : concurrentChunk){
				List<DailyPlotElement> activeElements = chunkElement.getActive();
				numActive += activeElements.size();
			}
			if (numActive > maxActive)
				maxActive = numActive;
			
			startDate = nextDate;
		}
		return maxActive;
	}
	
	/**
	 * Assigns columns greedily. In each interval it collects the indices already held by active
	 * elements and gives each unassigned element the lowest free index. Once assigned, an element
	 * keeps its index in later intervals.
	 */
	protected void assignIndices(){
		Date startDate = _overlapRecord.getFirstDate();
		while(true){
			Date nextDate = getNextDateSafe(startDate);
			if (nextDate == null) break;

			List<DailyPlotElement> elementsInChunk = new ArrayList<DailyPlotElement>();
			Set<Integer> assignedIndices = new HashSet<Integer>();
			List<ConcurrencyLogic.ConcurrencyBlock<DailyPlotElement>> concurrentChunk = _overlapRecord.getConcurrencyBlocks(startDate, nextDate);

			for(ConcurrencyLogic.ConcurrencyBlock<DailyPlotElement> chunkElement : concurrentChunk){
				List<DailyPlotElement> activeElements = chunkElement.getActive();
				for(DailyPlotElement el : activeElements){
					if (_positionIndexMap.containsKey(el))
						assignedIndices.add(_positionIndexMap.get(el));
					else
						elementsInChunk.add(el);
				}
			}

			// Sorts by end date, latest first, so longer-running elements get the lower indices.
			Collections.sort(elementsInChunk, new Comparator<DailyPlotElement>(){
				public int compare(DailyPlotElement o1, DailyPlotElement o2) {
					Date d1 = o1.getEndDate();
					Date d2 = o2.getEndDate();
					if (d1.after(d2))
						return -1;
					if (d2.after(d1))
						return 1;
					return 0;
				}
			});
			
			// The counter only moves up, and each index it hands out is added to assignedIndices.
			// For example, with {0,2} taken, two new elements get 1 and 3.
			int firstPotentialGap = 0;
			for(DailyPlotElement element : elementsInChunk){
				while(true){
					if (assignedIndices.contains(firstPotentialGap)){
						firstPotentialGap++;
						continue;
					}
					
					assignedIndices.add(firstPotentialGap);
					_positionIndexMap.put(element, firstPotentialGap);
					break;
				}
			}

			startDate = nextDate;
		}
	}
	
	protected void recalculateBoundaries(Map<Pair<Date, Date>, Integer> maxOverlapMap){
		// Replaced before getOverlapModifiedRectangle is called below, because that method reads
		// this map. Elements with a null date or no entry keep their current bounds.
		_maxOverlapMap = new HashMap<PlotElement,Double>();
		for(PlotElement element : _originalBounds.keySet()){
			DailyPlotElement el = (DailyPlotElement) element;
			if (el.getStartDate() == null ||
				el.getEndDate() == null)
				continue;
			
			Integer position = maxOverlapMap.get(new Pair<Date, Date>(el.getStartDate(), el.getEndDate()));
			if (position == null) continue;

			_maxOverlapMap.put(element, position.doubleValue());
			Rectangle originalRect = _originalBounds.get(element);
			Rectangle modifiedRect = getOverlapModifiedRectangle(element, originalRect);
			element.setBounds(modifiedRect);
		}
	}
	
	/**
	 * Returns the rectangle unchanged when the element has no index or no column count yet.
	 * Otherwise it returns that element's column slice.
	 */
	protected Rectangle getOverlapModifiedRectangle(PlotElement element, Rectangle vanillaRectangle){
		DailyPlotElement dailyEl = (DailyPlotElement) element;
		Integer positionIndex = _positionIndexMap.get(element);
		Double  maxOverlap = _maxOverlapMap.get(dailyEl);
		if (positionIndex == null || maxOverlap == null)
			return vanillaRectangle;
		
		Rectangle originalRect = vanillaRectangle;
		if (originalRect == null) return vanillaRectangle;
		
		int width = getWidth(element, originalRect, positionIndex, maxOverlap);
		int x = originalRect.x + getXOffset(element, vanillaRectangle, positionIndex, width);
		return new Rectangle(x, vanillaRectangle.y, width, vanillaRectangle.height);
	}
	
	protected int getWidth(PlotElement element, Rectangle vanillaRectangle, int positionIndex, Double maxOverlap){
		// The result is truncated. For example, width 100 with 3 columns gives 33.
		return (int) (vanillaRectangle.width / maxOverlap);
	}
	
	protected int getXOffset(PlotElement element, Rectangle vanillaRectangle, int positionIndex, int width){
		// For example, index 2 with width 33 gives an offset of 66.
		return (positionIndex)*width;
	}
	
	/**
	 * Returns the next boundary strictly after startDate. If the record gives back the same date,
	 * it asks again from one millisecond later so the walking loops always advance. A null result
	 * means no boundaries remain, and it ends those loops.
	 */
	protected Date getNextDateSafe(Date startDate){
		Date nextDate = _overlapRecord.getNextDate(startDate);
		if (nextDate == null)
			return null;
		
		if (Objects.equal(nextDate, startDate))
			nextDate = _overlapRecord.getNextDate(new Date(startDate.getTime() + 1));
		
		return nextDate;
	}

	/**
	 * Binds ConcurrencyLogic to DailyPlotElement for the overlap record.
	 */
	public class OverlapDetectionLogic extends ConcurrencyLogic<DailyPlotElement>{}
}
