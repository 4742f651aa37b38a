/*
 * Shows a spatial plot as a snapshot at one clicked date. Every plot element starts hidden, and
 * clickedDateChanged makes visible only the elements whose assignments are active at that date,
 * plus the elements for the other assignments of the same schedulables. Within each assignment
 * group it stacks those elements one above another. _resourceAssignmentMap links each resource
 * assignment to its plot element; the add and remove overrides keep it in step and request a
 * rebuild, so completeRebuild reapplies the date. Per-group quantity labels, summed from the group
 * histograms, sit beside a dashed vertical line at the clicked date, and tooltips gain the time
 * relative to that date.
 */
package com.drarator.aurora.ui.plugins.histogram.component;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.plugins.histogram.control.HistogramPlotControl;
import com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup;
import com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.events.EditPlotElementEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotBackground;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.util.ConcurrencyLogic;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.Histogram;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JLabel;

public class HistogramPlotPanel extends SpatialPlotPanel {


	private static final long serialVersionUID = 1L;




	
	/**
	 * Orders elements by their "days duration" property, longest first, so long elements are
	 * stacked before short ones. On equal durations it returns -1 for distinct elements instead of
	 * 0, so a TreeSet keeps both instead of dropping one as a duplicate.
	 */
	private static class SPEComparator implements Comparator<SpatialPlotElement> {


		public int compare(SpatialPlotElement e1, SpatialPlotElement e2) {
			Double duration1 = (Double) e1.getEntity().getGuiModelElement().getPropertyValue("days duration");
			Double duration2 = (Double) e2.getEntity().getGuiModelElement().getPropertyValue("days duration");
			int comp = duration2.compareTo(duration1);
			if(comp == 0)
				return e1.equals(e2) ? 0 : -1;
			return comp;
		}
		
	}
	
	
	/**
	 * One stateless instance, shared by every panel, for building the sorted sets in
	 * clickedDateChanged.
	 */
	private static SPEComparator _comparator = new SPEComparator();
	
	
	private final HistogramPlotControl _control;
	
	/**
	 * Set only through setClickedDate; while null, paint draws no line, createQuantityLabels adds
	 * no labels and tooltips get no relative time.
	 */
	private Date _clickedDate;
	
	private final List<JLabel> _quantityLabels = new ArrayList<JLabel>();
	
	/**
	 * An element with several assignments appears under each of them, so lookups from any of its
	 * assignments reach the same element.
	 */
	private final Map<ResourceAssignment,PlotElement> _resourceAssignmentMap = new HashMap<ResourceAssignment,PlotElement>();
	
	/**
	 * The control is registered as a mouse listener, so clicks on the panel reach
	 * HistogramPlotControl.
	 */
	public HistogramPlotPanel(HistogramPlotLogic logic, PlotEventHandler eventHandler)
	{
		super(logic, eventHandler);
		_control = new HistogramPlotControl(this, logic);
		addMouseListener(_control);
	}

	@Override
	protected String getNameOfDefaultLabelsFolder() {
		return "histogram";
	}
	
	public HistogramPlotLogic getLogic()
	{
		return (HistogramPlotLogic)super.getLogic();
	}

	@Override
	public HistogramPlotBackground getPlotBackground() {
		return (HistogramPlotBackground)super.getPlotBackground();
	}

	
	@Override
	protected void completeRecreation() {
		super.completeRecreation();
		getLogic().requestRebuild();
	}

	@Override
	protected void completeRebuild(PlotPanel.RebuildInfo rebuildInfo) {
		super.completeRebuild(rebuildInfo);
		// When no date was clicked, the plot's "start date" property is used to place elements,
		// but _clickedDate stays null, so no line or labels appear until a real click.
		Date date = _clickedDate;
		if (date == null)
		{
			PlotDefinition plotDefinition = getLogic().getDisplayLogic().getPlotDefinition();
			ShaiCalendar plotStart = (ShaiCalendar)plotDefinition.getProperty("start date");
			if (plotStart != null)
				date = plotStart.getTime();
		}
		if (date != null)
			clickedDateChanged(date);
	}




	protected void addPlotElement(PlotElement el)
	{
		// Added quietly hidden; only clickedDateChanged decides visibility, so a new element does
		// not show until the date is reapplied.
		el.setVisibleQuiet(false);
		super.addPlotElement(el);
		for(ResourceAssignment ra : ((SpatialPlotElement)el).getResourceAssignments())
			_resourceAssignmentMap.put(ra, el);
		getLogic().requestRebuild();
	}

	/**
	 * Updates the map like addPlotElement, but without hiding the element or requesting a rebuild.
	 */
	@Override
	protected void lightAddPlotElement(PlotElement element) {
		super.lightAddPlotElement(element);
		for(ResourceAssignment ra : ((SpatialPlotElement)element).getResourceAssignments())
			_resourceAssignmentMap.put(ra, element);
	}

	protected void removePlotElement(PlotElement el)
	{
		super.removePlotElement(el);
		for(ResourceAssignment ra : ((SpatialPlotElement)el).getResourceAssignments())
			_resourceAssignmentMap.remove(ra);
		getLogic().requestRebuild();
	}

	@Override
	protected void removeAllPlotElements(boolean isRebuilding) {
		super.removeAllPlotElements(isRebuilding);
		_resourceAssignmentMap.clear();
		// During a rebuild, elements are re-added afterwards, so a further rebuild request is
		// skipped.
		if (!isRebuilding)
			getLogic().requestRebuild();
	}

	protected void editPlotElement(PlotElement pel, Collection<String> propertyNames, 
			boolean rescale, boolean reconfiguring)
	{
		super.editPlotElement(pel, propertyNames, rescale, reconfiguring);
		getLogic().requestRebuild();
	}
	
	/**
	 * Left empty because clickedDateChanged sets each assignment's offset itself from the stacking
	 * at the clicked date.
	 */
	@Override
	protected void calculateAssignmentOffset(AssignmentGroup group, List<ResourceAssignment> ras) {
	}

	protected void reinitDisplay()
	{
		super.reinitDisplay();
		createQuantityLabels();
	}

	/**
	 * One-pixel line drawn as 5-pixel dashes with 10-pixel gaps.
	 */
	final static BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{5.0f, 10.0f}, 0.0f);

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		if(_clickedDate != null)
		{
			TemporalAxisLogic logic = (TemporalAxisLogic)_logic.getXAxisLogic();
			// The line spans from the top to the full height of the spatial axis at the clicked
			// date's x position.
			int x = logic.getScreenLocation(_clickedDate);
			int height = ((SpatialAxisLogic)_logic.getYAxisLogic()).getSize();
			g.setColor(Color.black);
			((Graphics2D)g).setStroke(dashed);
			g.drawLine(x, 0, x, height);
		}
	}
	
	/**
	 * A single date is treated as a zero-length range, so activity is checked at that instant.
	 */
	public final void setClickedDate(Date clickedDate, AssignmentGroup assignmentGroup)
	{
		setClickedDate(clickedDate, clickedDate, clickedDate, assignmentGroup);
	}

	public void setClickedDate(Date clickedDate, Date visibleRangeStart, Date visibleRangeEnd, AssignmentGroup assignmentGroup)
	{
		_clickedDate = clickedDate;
		clickedDateChanged(clickedDate, visibleRangeStart, visibleRangeEnd, assignmentGroup);
	}
	
	
	/**
	 * Sums, over the group's resources, the shift quantity of each resource's delta capacity
	 * routine at the date. Resources with no routine, or whose routine starts after or ends before
	 * the date, add nothing; both routine ends count as inside.
	 */
	private double getDeltaCapacityAtClickedDate(AssignmentGroup group, Date clickedDate)
	{
		double deltaQuantity = 0;
		for(GuiModelElementWrapper resource : group.getElements())
		{
			CapacityRoutineWrapper delta = SpatialPlotBackground.getDeltaCapacityRoutine(resource);
			if(delta == null || clickedDate.before(delta.getStartDate().getTime()) || clickedDate.after(delta.getEndDate().getTime()))
				continue;
			deltaQuantity += delta.findRoutinePosition(clickedDate).getShiftQuantity();
		}
		return deltaQuantity;	
	}

	public final void clickedDateChanged(Date clickedDate)
	{
		clickedDateChanged(clickedDate, clickedDate, clickedDate, null);
	}
	
	/**
	 * Unlike setClickedDate, this does not store the date, so paint and the labels keep using the
	 * stored _clickedDate.
	 */
	public void clickedDateChanged(Date clickedDate, Date clickedDateStart, Date clickedDateEnd, AssignmentGroup assignmentGroupToUse)
	{
		SpatialAxisLogic spatialLogic = (SpatialAxisLogic)_logic.getYAxisLogic();
		AssignmentPage page = spatialLogic.getAssignmentPage();
		
		Set<PlotElement> oldVisible = new HashSet<PlotElement>(getPlotElements());
		Set<SpatialPlotElement> newVisible = new HashSet<SpatialPlotElement>();
		
		if(page != null)
		{
			// Computed once for the whole page, because a schedulable's other assignments may fall
			// in other groups.
			Map<AssignmentGroup,List<ResourceAssignment>> allInactiveAssignments = collectInactiveAssignments(page, clickedDate);
			for(AssignmentGroup group : page.getGroups())
			{
				double deltaCapacity = getDeltaCapacityAtClickedDate(group, clickedDate);

				List<ResourceAssignment> activeAssignments = group.getConcurrencyLogic().getActive(clickedDateStart, clickedDateEnd);
				SortedSet<SpatialPlotElement> sortedElements = new TreeSet<SpatialPlotElement>(_comparator);
				Set<SpatialPlotElement> addedElements = new HashSet<SpatialPlotElement>();
				// addedElements stops an element with several active assignments from being placed
				// twice.
				for(ResourceAssignment ra : activeAssignments)
					if(_resourceAssignmentMap.containsKey(ra) && addedElements.add((SpatialPlotElement)_resourceAssignmentMap.get(ra)))
						sortedElements.add((SpatialPlotElement)_resourceAssignmentMap.get(ra));
				
				if(allInactiveAssignments.containsKey(group))
				{
					List<ResourceAssignment> inactiveAssignments = allInactiveAssignments.get(group);
					for(ResourceAssignment inactiveAssignment : inactiveAssignments)
						if(_resourceAssignmentMap.containsKey(inactiveAssignment) && addedElements.add((SpatialPlotElement)_resourceAssignmentMap.get(inactiveAssignment)))
							sortedElements.add((SpatialPlotElement)_resourceAssignmentMap.get(inactiveAssignment));
				}

				// Tracks elements already placed in this group, so each new element sits on top of
				// those overlapping its time range.
				ConcurrencyLogic<SpatialPlotElement> concurrency = new ConcurrencyLogic<SpatialPlotElement>();
				for(SpatialPlotElement plotElement : sortedElements)
				{
					Date startDate = getLogic().getStartDate(plotElement);
					Date endDate = getLogic().getEndDate(plotElement);
					
					// Example: delta capacity 2, overlapping placed elements with first-assignment
					// quantities 3 and 1, specified size 12, gives (2+3+1)/12 = 0.5.
					double offset = deltaCapacity;
					for(SpatialPlotElement active : concurrency.getActive(startDate, endDate))
					{
						double quantity = active.getResourceAssignments().get(0).getQuantity();
						offset += quantity;
					}
					
					final double percentage = offset / group.getSpecifiedSize();

					for(ResourceAssignment ra : plotElement.getResourceAssignments())
						group.setOffset(ra, percentage);
					
					Point oldLoc = new Point(plotElement.getLocation());
					
					// Bounds come from the plot logic after the offsets are set; a position event
					// is posted only when the bounds really moved.
					Rectangle newBounds = _logic.getBounds(plotElement);
					if(!newBounds.equals(plotElement.getBounds()))
					{
						plotElement.setBounds(newBounds);
						Point newLoc = plotElement.getLocation();
						_logic.postEvent(new EditPlotElementEvent(plotElement, "position", oldLoc, newLoc));
					}

					newVisible.add(plotElement);
					concurrency.add(plotElement, startDate, endDate);
				}
			
			}
		}
		
		for(SpatialPlotElement plotElement : newVisible)
			plotElement.setVisible(true);
		
		// Elements not placed in any group this time are hidden, including every element when
		// there is no page.
		oldVisible.removeAll(newVisible);
		
		for(PlotElement plotElement : oldVisible)
			plotElement.setVisible(false);
		
		createQuantityLabels();
	}
	

	/**
	 * Collects all assignments of the elements active at the date, then files each other
	 * assignment of the same schedulables under its resource's group on the page. Assignments
	 * whose resource has no group there are skipped. The same assignment may be listed more than
	 * once; the caller drops repeats through addedElements.
	 */
	private Map<AssignmentGroup,List<ResourceAssignment>> collectInactiveAssignments(AssignmentPage page, Date clickedDate)
	{
		Set<ResourceAssignment> allActiveAssignments = new HashSet<ResourceAssignment>();
		for(AssignmentGroup group : page.getGroups())
		{
			Set<ResourceAssignment> activeAssignments = clickedDate == null ? 
					new HashSet<ResourceAssignment>() : group.getConcurrencyLogic().getActive(clickedDate);
			for(ResourceAssignment assignment : activeAssignments)
				if(_resourceAssignmentMap.containsKey(assignment))
				{
					SpatialPlotElement plotElement = (SpatialPlotElement)_resourceAssignmentMap.get(assignment);
					allActiveAssignments.addAll(plotElement.getResourceAssignments());
				}
		}
		
		Map<AssignmentGroup,List<ResourceAssignment>> inactiveAssignments = new HashMap<AssignmentGroup,List<ResourceAssignment>>();
		for(ResourceAssignment activeAssignment : allActiveAssignments)
		{
			SchedulableWrapper schedulable = getLogic().getGuiDataModel().getSchedulableElement(activeAssignment.getSchedId());
			List<ResourceAssignment> possibleInactives = schedulable.getResourceAssignments();
			if(possibleInactives != null)
				for(ResourceAssignment possibleInactive : possibleInactives)
					if(!allActiveAssignments.contains(possibleInactive))
					{
						AssignmentGroup group = page.getGroup(possibleInactive.getResourceId(), false);
						if(group == null)
							continue;
						if(!inactiveAssignments.containsKey(group))
							inactiveAssignments.put(group, new ArrayList<ResourceAssignment>());
						inactiveAssignments.get(group).add(possibleInactive);
					}
		}
		
		return inactiveAssignments;
	}

	/**
	 * Old labels are always removed first, so a missing page or clicked date leaves the panel with
	 * none.
	 */
	public void createQuantityLabels()
	{
		SpatialAxisLogic spatialLogic = (SpatialAxisLogic)_logic.getYAxisLogic();
		AssignmentPage page = spatialLogic.getAssignmentPage();
		for(JLabel label : _quantityLabels)
			getLabelLayer().remove(label);
		_quantityLabels.clear();
		if(page != null)
		{
			if(_clickedDate == null)
				return;
			
			for(AssignmentGroup group : page.getGroups())
			{
				double quantity = 0;

				// Groups on this page are expected to be HistogramAssignmentGroup; a group with
				// null histograms gets no label.
				Histogram[] histograms = ((HistogramAssignmentGroup)group).getHistograms();
				if(histograms != null)
				{
					for(Histogram hist : histograms)
						quantity += hist.getValueAt(_clickedDate);

					createQuantityLabel(group, quantity);
				}
			
			}
		}
	}

	protected void createQuantityLabel(AssignmentGroup group, double quantity)
	{
		// Zero or negative totals get no label, and a group too short for the label's height is
		// skipped.
		if(quantity > 0)
		{
			JLabel label = new JLabel(NumberFormat.getInstance().format(quantity));
			TemporalAxisLogic temporalLogic = (TemporalAxisLogic)_logic.getXAxisLogic();
			Dimension labelSize = label.getPreferredSize();
			if(group.getPixelSize() > labelSize.height)
			{
				double totalQuantity = quantity + getDeltaCapacityAtClickedDate(group, _clickedDate);
				int x = temporalLogic.getScreenLocation(_clickedDate) + 5;
				// Puts the label 2 pixels above the filled level, clamped to 2 pixels below the
				// group top. Example: start 100, pixel size 60, total 6 of 12, label height 15
				// gives 100+60-30-15-2 = 113, above the 102 limit.
				int y = Math.max((int)(group.getStart() + group.getPixelSize() - group.getPixelSize() * totalQuantity / group.getSpecifiedSize() - labelSize.height - 2), group.getStart() + 2);
				label.setBounds(x, y, labelSize.width, labelSize.height);
				_quantityLabels.add(label);
				getLabelLayer().add(label);
			}
		}
	}
	
	@Override
	public String getAdditionalText(MouseEvent ev)
	{
		
		String text = super.getAdditionalText(ev);
		TemporalAxisLogic xLogic = (TemporalAxisLogic)_logic.getXAxisLogic();
		Date date = xLogic.getAxisLocation(ev.getX());
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);
			
		if(_clickedDate != null)
		{
			long difference = date.getTime() - _clickedDate.getTime();
			String suffix = "Days";
			// The unit steps down from days through hours and minutes to seconds while the
			// absolute value is below 1. A 30-minute gap gives 0.02 days, then 0.5 hours, then 30
			// Minutes. Mouse dates before the clicked date give negative values.
			double t = difference / (1000.0 * 60.0 * 60.0 * 24.0);
			if (Math.abs(t) < 1)
			{
				suffix = "Hours";
				t *= 24;
				if (Math.abs(t) < 1)
				{
					t *= 60;
					suffix = "Minutes";
					if (Math.abs(t) < 1)
					{
						t *= 60;
						suffix = "Seconds";
					}
				}
			}
			text += "&nbsp;&nbsp;&nbsp;<b>Relative:</b> " + nf.format(t) + " " + suffix;
		}
		return text;
	}

	/**
	 * Overridden without calling the superclass, so an appearance change only requests a rebuild.
	 */
	@Override
	protected void appearanceUpdateDone()
	{
		getLogic().requestRebuild();
	}
}
