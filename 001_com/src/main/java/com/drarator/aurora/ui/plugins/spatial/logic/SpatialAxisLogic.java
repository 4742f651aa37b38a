/*
 * Maps spatial plot locations to vertical screen positions and back, for a Y axis split into
 * stacked assignment groups taken from the current AssignmentPage. rescale sizes each group from
 * the scale and its specified size, then stacks the groups from 0 with spacing. The screen-range,
 * hit-test and total-size methods all read those group starts and pixel sizes, and only rescale
 * writes them. Page, scale and size changes are announced through posted plot events, and spacing
 * changes through spacing listeners.
 */
package com.drarator.aurora.ui.plugins.spatial.logic;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.control.ResizingAxisControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotAxisLogicChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotRecalculateBoundsEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.ScalingYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.ScreenRange;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.event.EventListenerList;

@SuppressWarnings("rawtypes")
public class SpatialAxisLogic extends ScalingYAxisLogic<SpatialAxisLogic.SpatialAxisLocation> {

    /**
     * Notified by setSpacing, and only when the spacing value actually changes.
     */
    public static interface VerticalSpacingListener extends EventListener {
        void verticalSpacingChanged();
    }
 
    /**
     * Source of the groups laid out on this axis; when null, the size and screen-range methods
     * return zero or empty results.
     */
    protected AssignmentPage _page = null;
    /**
     * Ids of every element in every group of the page, rebuilt by initPlotResources.
     */
    protected Set<Identifier> _resources = new HashSet<Identifier>();
    /**
     * Pixels per unit of a group's specified size, used by rescale; at the default, a group of
     * size 2 gets 120 pixels.
     */
    protected double _scale = 60;
    protected PlotLogic _plotLogic = null;
    /**
     * Gap in pixels left below each group, the last one included, by both rescale and getSize.
     */
    private int _spacing = 10;
    private final EventListenerList _listenerList = new EventListenerList();
    

    public SpatialAxisLogic(AssignmentPage assnPage, PlotEventHandler eventHandler,
            PlotLogic plotLogic) {
        super(eventHandler);
        _page = assnPage;
        _plotLogic = plotLogic;
    }

    public void setPlotLogic(PlotLogic plotLogic) {
        _plotLogic = plotLogic;
    }
    
    /**
     * Closes the page held by this axis along with the axis itself.
     */
    @Override
    public void closing() {
        super.closing();
        if (_page != null)
            _page.closing();
    }

    /**
     * Returns which AssignmentGroup corresponds to the requested y screen location. If you're looking for a location lower than
     * the first group, you'll get the first group. If there's no assignment page set, then this will return null.
     */
    public AssignmentGroup getGroup(int yPosition) {

        AssignmentGroup g = null;
        int index = 0;

        // Scans the groups in list order and keeps the last one whose start is not greater than
        // yPosition; the break relies on starts growing with the index, as rescale lays them out.
        // Example: starts 0, 70 and 200 with y 150 give the second group, and y -5 leaves index 0,
        // the first group.
        if (_page != null && !_page.getGroups().isEmpty()) {
            List<AssignmentGroup> groups = _page.getGroups();
            for (int i = 0; i < groups.size(); i++) {
                AssignmentGroup group = groups.get(i);
                int start = group.getStart();
                if (start <= yPosition) {
                    index = i;
                } else
                    break;
            }
            g = _page.getGroups().get(index);
        }

        return g;
    }

    @Override
    public int getScreenLocation(SpatialAxisLocation ra, boolean isStart) {
        // isStart is ignored, so the top of the range is returned either way.
        return getScreenRange(ra).getStart();
    }

    /**
     * Looks up the group for ra's resource id, passing the snapshot flag through, and sizes the
     * range by ra's quantity at the group's offset for ra. With no page or no group, the result is
     * an empty range at 0.
     */
    public ScreenRange getScreenRange(ResourceAssignment ra, boolean snapshot) {
        if (_page == null)
            return new ScreenRange(0, 0);

        AssignmentGroup g = _page.getGroup(ra.getResourceId(), snapshot);
        if (g == null)
            return new ScreenRange(0, 0);

        SpatialAxisLocation location = new SpatialAxisLocation();
        location._group = g;
        location._quantity = ra.getQuantity();
        location._offset = g.getOffset(ra);

        return getScreenRange(location);
    }

    /**
     * A quantity equal to the specified size and an offset of 0 make the range cover the whole
     * group, from its start over its full pixel size.
     */
    public ScreenRange getScreenRange(AssignmentGroup group) {
        SpatialAxisLocation location = new SpatialAxisLocation();
        location._group = group;
        location._quantity = group.getSpecifiedSize();
        location._offset = 0;

        return getScreenRange(location);
    }

    @Override
    public ScreenRange getScreenRange(SpatialAxisLocation location) {
        int y;
        if (location._group == null)
            return new ScreenRange(0, 0);
            
        // quantity is a share of the group's specified size, and offset is a fraction of its pixel
        // height measured up from the group's bottom edge. Example: start 100, pixel size 60,
        // specified size 1, quantity 0.5 and offset 0.25 give height 30 and y = 100 + 60 - 30 - 15
        // = 115.
        double percentage = location._quantity / location._group.getSpecifiedSize();
        int height = (int)Math.round(location._group.getPixelSize() * percentage);
        y = location._group.getStart() + location._group.getPixelSize() - height - (int)Math.round(location._group.getPixelSize() * location._offset);
        

        return new ScreenRange(y, height);
    }

    @Override
    public SpatialAxisLocation getAxisLocation(int px) {
        SpatialAxisLocation pair = new SpatialAxisLocation(); 

        pair._group = getGroup(px);

        if (pair._group != null) {
            int difference = px - pair._group.getStart();

            // Inverts the layout used by getScreenRange: the offset is the fraction of the group
            // lying below px, so the top edge maps to 1 and the bottom edge to 0. Example: start
            // 100, pixel size 60 and px 130 give 0.5. The quantity stays 0.
            pair._offset = 1 - (double) difference / pair._group.getPixelSize();
        }

        return pair;
    }

    @Override
    public int getSize() {
        if (_page == null)
            return 0;

        int size = 0;

        // Mirrors the layout in rescale, so a two-group page of 60 and 120 pixels with spacing 10
        // measures 60 + 10 + 120 + 10 = 200.
        for (AssignmentGroup group : this._page.getGroups()) {
            size += this.getSpacingAboveGroup();  // this is usually zero.
            size += group.getPixelSize();
            size += _spacing;
        }

        return size;
    }

    public AssignmentPage getAssignmentPage() {
        return _page;
    }

    
    /**
     * Closes the page being replaced before taking the new one, then rebuilds the resource set
     * before the change event is posted.
     */
    public void setAssignmentPage(AssignmentPage page) {
        if (_page != null)
            _page.closing();
        
        _page = page;
        initPlotResources();


        // the axis has been reused for a new assignment page.
        // time to let the world know.
        postEvent(new PlotAxisLogicChangedEvent(PlotConfigEvent.WhichAxis.Y, false));
    }

    public int getSpacing() {
        return _spacing;
    }

    public void setSpacing(int spacing) {
        // Only the listeners are told; group starts keep the old spacing until rescale runs.
        if (_spacing != spacing) {
            _spacing = spacing;
            for (VerticalSpacingListener listener : getSpacingListeners()) {
                listener.verticalSpacingChanged();
            }
        }
    }

    protected void initPlotResources() {
        // Cleared first so that ids from a previous page don't survive; an id found in several
        // groups is kept as one entry.
        _resources.clear();
        if (_page == null)
            return;

        for (AssignmentGroup g : _page.getGroups()) {
            NamedElementGroup elementGroup = g.getElementGroup();
            List<GuiModelElementWrapper> elements = elementGroup.getElements();
            for (GuiModelElementWrapper element : elements) {
                _resources.add(element.getId());
            }
        }

        // Only a SpatialPlotLogic is told to update all its activity entities, and only once the
        // set has been rebuilt.
        if (_plotLogic != null && _plotLogic instanceof SpatialPlotLogic)
            ((SpatialPlotLogic) _plotLogic).updateAllActivityEntities(true);
    }

    /**
     * Returns the live set, not a copy, so its contents change with each initPlotResources call.
     */
    public Set<Identifier> getAllPlotResources() {
        return _resources;
    }

   
    /**
     * Unlike setAssignmentPage, this neither closes the old page nor clears the resource set nor
     * posts an event.
     */
    public void clearAssignmentPage() {
        _page = null;
    }
    
    public void rescale() {
        if (_page != null) {
            // nicety -- change axis length proportional to size.
            for (AssignmentGroup group : _page.getGroups()) {
                // The cast truncates: at scale 60, size 2.5 gives 150 and size 0.01 gives 0.
                group.setPixelSize((int) (_scale * group.getSpecifiedSize()));
            }
            
            // now that the sizes are set we need to relocate all the groups.
            int start = 0;
            // Starts accumulate from 0 in list order; sizes of 60 and 120 with spacing 10 get
            // starts 0 and 70.
            for (AssignmentGroup group : _page.getGroups()) {
                start += this.getSpacingAboveGroup();
                group.setStart(start);
                start += group.getPixelSize();
                start += _spacing;
            }
        }
    }    

    /**
     * Zero here, so groups stack with only _spacing between them; getSize and rescale both add
     * this value before each group.
     */
    public int getSpacingAboveGroup() {
        return 0;
    }

    @Override
    public void setScale(double scale) {
        // Groups are resized and relocated at once, then the plot is asked to rescale.
        _scale = scale;
        rescale();
        
        postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.Y, true));
    }

    @Override
    public double getScale() {
        return _scale;
    }

    public void updateSizes() {
    	boolean rebuild = false;
        if (_page != null && _page.getGroups() != null) {
            for (AssignmentGroup group : _page.getGroups()) {
            	// The non-short-circuiting |= makes every group refresh its specified size, even
            	// after one has reported a change, and the bounds event is posted at most once.
            	// Pixel sizes are not recomputed here.
            	rebuild |= group.updateSpecifiedSize();
            }
        }
        
        if (rebuild)
        	postEvent(new PlotRecalculateBoundsEvent());
    }

    @Override
    public void changeScale(double percent) {
        // A relative change: at scale 60, a percent of 1.5 gives 90.
        setScale(_scale * percent);
    }

    @Override
    public SpatialAxisLocation getAxisLocationFromOffset(SpatialAxisLocation location, Object offset) {
    	// offset must be the Pair of group delta and offset delta that getAxisOffset produces, and
    	// a page must be set. Example: a location in group index 1 at offset 0.2 with offset (2,
    	// 0.3) lands in group index 3 at 0.5, or in no group if index 3 is off the page. The
    	// quantity is not carried over.
    	@SuppressWarnings("unchecked")
		final Pair<Integer, Double> spatialOffset = (Pair<Integer, Double>)offset;
    	int index = _page.getGroups().indexOf(location._group);
    	index += spatialOffset.getFirst();
    	
    	SpatialAxisLocation newLocation = new SpatialAxisLocation();
        
    	if (index >= 0 && index < _page.getGroups().size())
    		newLocation._group = _page.getGroups().get(index);

    	newLocation._offset = location._offset + spatialOffset.getSecond();
    	
    	return newLocation;
    }

    @Override
    public Object getAxisOffset(SpatialAxisLocation location1, SpatialAxisLocation location2) {
    	final int index1 = _page.getGroups().indexOf(location1._group);
    	final int index2 = _page.getGroups().indexOf(location2._group);

    	// A location whose group isn't on the page gives a group delta of 0, while the offset
    	// difference is still taken.
    	final int groupOffset = (index1 == -1 || index2 == -1) ? 0 : index2 - index1;
    	final double offsetOffset = location2._offset - location1._offset;
    	
    	return new Pair<Integer, Double>(groupOffset, offsetOffset);
    }

	@Override
	public boolean isValidLocation(SpatialAxisLocation saLocation) {
		// As with the offset methods, a page must be set before this is called.
		return _page.getGroups().contains(saLocation._group);
	}

	@Override
	public SpatialAxisLocation translateLocation(SpatialAxisLocation saLocation) {
        SpatialAxisLocation transLoc = null;

        Iterator<AssignmentGroup> i = _page.getGroups().iterator();
        final NamedElementGroup neGroup = saLocation._group.getElementGroup();
        // Matches by element group rather than by identity, so a location from an earlier page can
        // be moved onto the equivalent group of the current one. The first match wins, and null
        // means no group matches.
        while (i.hasNext() && transLoc == null) {
        	AssignmentGroup aGroup = i.next();
        	if (aGroup.getElementGroup().equals(neGroup)) {
        		transLoc = new SpatialAxisLocation();
        		transLoc._group = aGroup;
        		transLoc._offset = saLocation._offset;
        		transLoc._quantity = saLocation._quantity;

                // could also be a clone...
        	}
        }

        return transLoc;
    }

	@Override
	public PlotConfigEvent.WhichAxis getWhichAxis() {
		return PlotConfigEvent.WhichAxis.Y;
	}
	
	/**
	 * A point on this axis: a group, an offset as a fraction of that group's pixel height from its
	 * bottom, and a quantity in units of its specified size.
	 */
	public static class SpatialAxisLocation extends ResizingAxisControl.AxisLocation {
		private static final long serialVersionUID = 1L;
		
		public AssignmentGroup _group;
		public double _offset;
        public double _quantity;
        
        public SpatialAxisLocation() 
        {}
        
        public SpatialAxisLocation(AssignmentGroup group, double offset, double quantity) {
        	_group = group;
        	_offset = offset;
        	_quantity = quantity;
        }
        
        public AssignmentGroup getGroup() {
        	return _group;
        }
        
        @Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Reads in the same order writeExternal writes: group, offset, then quantity, with the
			// two doubles stored as boxed Double objects.
			_group = (AssignmentGroup) in.readObject();
			_offset = (Double) in.readObject();
			_quantity = (Double) in.readObject();
		}

		@Override 
		public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_group);    // we don't worry about when this hasn't been serialized before.
            out.writeObject(_offset);
            out.writeObject(_quantity);
		}
		
	}
	
    /**
     * Registers a listener for the spacing changes fired by setSpacing.
     */
    public void addScaleListener(VerticalSpacingListener listener) {
    	_listenerList.add(VerticalSpacingListener.class, listener);
    }


    private VerticalSpacingListener[] getSpacingListeners() {
    	return _listenerList.getListeners(VerticalSpacingListener.class);
	}

	
}
