package com.drarator.aurora.ui.plugins.plot.logic;

import com.google.common.collect.Iterables;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

/**
 * A selection model for selecting PlotElements.
 * <p>
 * An additional feature is used: "Selection Linking".<br>
 * This allows for linking plots into linked groups.<br>
 * When 1 member of the group has a selection made,
 * all other members get the entity that owns this selection marked as 
 * selected as well.
 * This feature is useful for example in "DashBoards" where multiple plots
 * of different types are used together in the same pane. 
 * 
 */
public class PlotSelectionModel extends AbstractLinkableSelectionModel {

	private final PlotLogic _plotLogic;
	//Plot elements that were selected directly in this plot.
	private final Collection<PlotElement> _directlySelectedElements = Collections.synchronizedSet(new LinkedHashSet<PlotElement>());
	//Selected plot elements. "Selected" is used in the broadest sense: these
	//elements are either the ones selected or elements corresponding to the
	//Selection in a linked plot.
	private final Collection<PlotElement> _selectedElements = Collections.synchronizedSet(new LinkedHashSet<PlotElement>());	
		
	private ElementSelectionEvent _originalSelectionEvent;
	private PlotSelectionListenerList _listeners = new PlotSelectionListenerList();

	/**Constructor*/
	public PlotSelectionModel (PlotLogic plotLogic) {
		_plotLogic = plotLogic;
	}
		
	/**
	 * Called by default plot logic once the plot is constructed and ready
	 */
	public void init() {}
	
	/**
	 * @return the logic instance of the plot associated with this
	 * selection model
	 */
	public PlotLogic getPlotLogic() {return _plotLogic;}
	
	/**
	 * Returns the current selection 
	 */
    public Collection<PlotElement> getSelectedElements() {
        return Collections.unmodifiableCollection(_selectedElements);
    }

    /**
     * Returns the elements that were selected directly
     */
    public Collection<PlotElement> getDirectlySelectedElements() {
        return Collections.unmodifiableCollection(_directlySelectedElements);
    }
    
    public boolean isElementSelected(PlotElement plotEl) {return _selectedElements.contains(plotEl);}

    public boolean isElementDirectlySelected(PlotElement plotEl) {return _directlySelectedElements.contains(plotEl);}

    /** Clears the selection */
    public final void clearSelection() {
        clearSelection(true);
    }
    
    /** Clears the selection */
    public void clearSelection(boolean directly) {
    	// The layer is looked up before clearing, because it is found through the first selected
    	// element and an empty set yields no layer to repaint.
    	JComponent plotElementLayer =  getPlotElementLayer(null);
    	_selectedElements.clear();
    	_directlySelectedElements.clear();
        if (plotElementLayer != null)
            plotElementLayer.repaint();       
    	// The event is built after both sets are cleared, so listeners always see an empty current
    	// selection; a false "directly" turns on auto-scroll.
    	PlotSelectionEvent event = new PlotSelectionEvent(ElementSelectionEvent.SelectionType.CLEARED, null, _selectedElements, directly, !directly);
        notifyListeners(event); 
    }
    
	public final void appendSelection (List<PlotElement> plotElements) {
		appendSelection(plotElements, true);
	}
    
    /**
     * Appends plot elements to the current selection.
     * @param plotElements plot elements to append to the current selection
     * @param directly true if this selection is done directly, false otherwise (selection
     * of a linked plot that shows same entity)
     */
    public final void appendSelection(List<PlotElement> plotElements, boolean directly) {
    	appendSelection(plotElements, directly, !directly, false);
    }
    
    /**
     * Appends plot elements to the current selection.
     * @param plotElements plot elements to append to the current selection
     * @param directly true if this selection is done directly, false otherwise (selection
     * of a linked plot that shows same entity)
     * @param triggerAutoScroll indicates whether selection triggers auto-scroll
     * @param popupTrigger true if this selection is done from a pop-up menu (as opposed to
     * a normal selection mode)
     */
    public void appendSelection (List<PlotElement> plotElements, boolean directly, boolean triggerAutoScroll, boolean popupTrigger) {
        // Fetched before the loop so that, when nothing was selected yet, the first element passed
        // in still supplies the layer; null when both collections are empty.
        JComponent plotElementLayer =  getPlotElementLayer(plotElements);
    	
    	for (PlotElement plotElement : plotElements) {
    		// Only elements newly added to the set are raised in z-order; elements already
    		// selected keep their place.
    		if (_selectedElements.add(plotElement))
    			bringElementToFront(plotElement);
    		// Indirect appends from a linked plot change the broad selection only, never the
    		// directly selected set.
    		if (directly)
    			_directlySelectedElements.add(plotElement);
    	}
    		    	
    	if(plotElementLayer != null)
            plotElementLayer.repaint(); //repaints the active plot containing the selected items
        
        // The event carries the live synchronized set, not a copy, so listeners see later changes
        // to it.
        PlotSelectionEvent event = new PlotSelectionEvent(ElementSelectionEvent.SelectionType.APPENDED, plotElements, _selectedElements, directly, triggerAutoScroll);
        notifyListeners(event);                  
    }
	
	public final void setSelection(Collection<PlotElement> plotElements) {
		setSelection(plotElements, true);
	}
	
    /**
     * Sets the selection to be the plotElements
     * @param plotElements plot elements to of current selection
     * @param directly true if this selection is done directly, false otherwise (selection
     * of a linked plot that shows same entity)
     */
	public final void setSelection(Collection<PlotElement> plotElements, boolean directly) {
	    setSelection(plotElements, directly, !directly, false);
	}
		
	/**
	 * Sets the selection to be the plotElements
 	 * @param plotElements plot elements to of current selection
	 * @param directly true if this selection is done directly, false otherwise (selection
	 * of a linked plot that shows same entity)
     * @param triggerAutoScroll indicates whether selection triggers auto-scroll
     * @param popupTrigger true if this selection is done from a pop-up menu (as opposed to
     * a normal selection mode)
	 */
	public void setSelection(Collection<PlotElement> plotElements, boolean directly, boolean triggerAutoScroll, boolean popupTrigger) {		
	    // A popup-triggered call changes the selection only if selectElementOnPopupTrigger allows
	    // it; otherwise elements are still brought to front but no event is sent.
	    boolean updateSelection = !popupTrigger || selectElementOnPopupTrigger();
	    JComponent plotElementLayer =  getPlotElementLayer(plotElements);
        
	    // Only the broad selection is replaced; the directly selected set is left as it was, even
	    // when "directly" is true.
	    if (updateSelection)
	        _selectedElements.clear();
		
		// Raising runs even when the selection is not updated, so a popup still lifts the elements
		// above their neighbours.
		for (PlotElement plotElement : plotElements) {
			if (updateSelection)
				_selectedElements.add(plotElement);
		
			// make sure plot elements appear on top of other elements on the same plot panel
    		bringElementToFront(plotElement);
		}
	                
	    
	    if(plotElementLayer != null)
	    	plotElementLayer.repaint(); //repaints the active plot containing the selected items
        
	    if (updateSelection) {
	        PlotSelectionEvent event = new PlotSelectionEvent(ElementSelectionEvent.SelectionType.SET, plotElements, _selectedElements, directly, triggerAutoScroll);
	        notifyListeners(event);	        
	    }
	}

	public boolean selectElementOnPopupTrigger() {return true;}
	
	/**
	 * Brings the element to the front by setting it as first in its
	 * parent container.
	 * @param element
	 */
    protected void bringElementToFront(PlotElement element) {
        Container parent = element.getParent();
		if(parent != null)
			parent.setComponentZOrder(element, 0);        	
    }

    /**
     * @param plotElements
     * @return the plot-element layer to repaint
     */
    private JComponent getPlotElementLayer(Collection<PlotElement> plotElements) {
        JComponent plotElementLayer = null;
        // Prefers the parent of the current first selected element, falling back to the first
        // passed element; the cast assumes that parent is a JComponent.
        if(_selectedElements.size() > 0)
		    plotElementLayer = (JComponent)Iterables.getFirst(_selectedElements, null).getParent();
        else if(plotElements != null && plotElements.size() > 0)
            plotElementLayer = (JComponent)Iterables.getFirst(plotElements, null).getParent();
        return plotElementLayer;
    }

    /**
	 * Removes the listed elements from the current selection
	 */
	public final void removeSelection(List<PlotElement> plotElements) {
        removeSelection(plotElements, true);
    }
    
	/**
	 * Removes the listed elements from the current selection
	 * 
	 * @param directly true if this selection is done directly, false otherwise (selection
	 * of a linked plot that shows same entity)
	 */
    public void removeSelection(List<PlotElement> plotElements, boolean directly) {
		// The directly selected set is not touched here, and no repaint is requested.
		for (PlotElement plotElement : plotElements)
			_selectedElements.remove(plotElement);		
		
        PlotSelectionEvent event = new PlotSelectionEvent(ElementSelectionEvent.SelectionType.REMOVED, plotElements, _selectedElements, directly);
        notifyListeners(event);                 
	}       
    
    @Override
    public void addSelectionListener(ElementSelectionListener listener) {
        _listeners.addListener(listener);
    }
    
    public void addSelectionListener(ElementSelectionListener listener, PlotSelectionListenerList.Priority priority) {
        _listeners.addListener(listener, priority);
    }

    @Override
    public void removeSelectionListener(ElementSelectionListener listener) {
        _listeners.removeListener(listener);
    }
    
    public void removeSelectionListener(ElementSelectionListener listener, PlotSelectionListenerList.Priority priority) {
        _listeners.removeListener(listener, priority);
    }

	/**
	 * Used ONLY in case of "current act info" activity tracking,
	 * NOT in case of regular spacer/resource selection tracking.
	 */
	public void setCurrentActivity(ActivityWrapper act) {
		// A null activity, an unknown entity or one with no plot elements leaves the selection
		// unchanged.
		if (act != null) {
			PlotEntity plotEntity = getPlotLogic().lookupEntity(act.getUniqueName());
			if(plotEntity != null && !plotEntity.getPlotElements().isEmpty()) {
				// Indirect, so the resulting event enables auto-scroll.
				setSelection(plotEntity.getPlotElements(), false);
			}
		}
	}	    
    
	/**
	 * Overriding the base implementation -so we can link to the Selection listener
	 */
	@Override
	protected void addNewLinkedSelectionModel (LinkableSelectionModel linkedModel) {
		super.addNewLinkedSelectionModel(linkedModel);
		// This model's linked listener is registered on the other model, so selections made there
		// are mirrored here.
		linkedModel.addSelectionListener(getSelectionLinkedListener());
	}

	/**
	 * Overriding the base implementation -so we can unlink the Selection listener
	 */
	@Override
	protected void removeLinkedSelectionModelChecked (LinkableSelectionModel linkedModel) {
		// Detached before the base removal so the listener is off the other model before the link
		// goes away.
		linkedModel.removeSelectionListener(getSelectionLinkedListener());
	    super.removeLinkedSelectionModelChecked(linkedModel);
	}	

    @Override
    public void forceNotifyListeners() {
        // determine if need to inform plugins and patch panel
        // using 'indirect' selection on plot selection listener
        // will not affect timeline selection listener (benefiting from auto-scroll)
        PlotSelectionEvent event = new PlotSelectionEvent(ElementSelectionEvent.SelectionType.SET, _selectedElements, _selectedElements, true, true);
        notifyListeners(event);
    }
    
    protected void notifyListeners(ElementSelectionEvent event) {
		// Marking this model's own linked listener as reached stops the event from echoing back
		// into this model.
		event.addReachedListener (getSelectionLinkedListener());
		// TODO temporary solution. need a better way to add
		// copy of BroadCastDepth to new event
		// may be add to all listeners the previously reached listeners
		if (_originalSelectionEvent != null)
			event.addReachedListenersFrom(_originalSelectionEvent);
		_listeners.dispatch(event);
    }
    
	public void closing() {
	    // need to copy linked models as will delete in the loop
	    for (LinkableSelectionModel linked : _linkedSelectionModels.toArray(new LinkableSelectionModel[0]))
		    removeLinkedSelectionModel(linked);
	}
	
    public class SelectionLinkedListener extends AbstractElementSelectionListener {
        
        protected SelectionLinkedListener() {}
        
        @Override
        protected void doSelectionUpdated(ElementSelectionEvent event) {
            // Only SET and APPENDED propagate; CLEARED and REMOVED in a linked plot leave this
            // plot unchanged.
            if (event.getType() == ElementSelectionEvent.SelectionType.SET || event.getType() == ElementSelectionEvent.SelectionType.APPENDED) {
                Set<PlotElement> matchingElements = new HashSet<PlotElement>();
                addMatchingElements(event, matchingElements);
                if (!matchingElements.isEmpty()) {
                	// The source event is held only for the nested setSelection call so
                	// notifyListeners can copy its reached listeners, then released.
                	_originalSelectionEvent = event;
                	setSelection(matchingElements, false);
                	_originalSelectionEvent = null;
                }
            }
        }
        
        protected void addMatchingElements(ElementSelectionEvent event, Set<PlotElement> matchingElements) {
        	// first check if event is a plot selection event 
        	if (event instanceof PlotSelectionEvent) {
        		PlotSelectionEvent plotEvent = (PlotSelectionEvent) event;
        		for (PlotElement element : plotEvent.getSelectedElements()) 
        			addMatchingElements(element, matchingElements);
        		return;
        	}
        	// event may be of different plot type so use the ids of the selected guiModel elements
        	// which may correspond to more than one plot element in this plot.
            for (Identifier selectedID : event.getSelectedIds()) {
                PlotEntity entity = getPlotLogic().lookupEntity(selectedID);
                if(entity != null)
                    matchingElements.addAll(entity.getPlotElements());                
            }	
        }
        
        protected void addMatchingElements(PlotElement otherPlotElement, Collection<PlotElement> matchingElements) {
            if (otherPlotElement != null) {
                GuiModelElementWrapper modelElement = otherPlotElement.getEntity().getGuiModelElement();
                if (modelElement != null) {
                    // The matching entity is looked up in this plot by the unique name of the
                    // other element's model element.
                    PlotEntity entity = _plotLogic.lookupEntity(modelElement.getUniqueName());
                    if (entity != null) {
                        boolean success = false;
                        // Iterates over a copy of the entity's element list.
                        Collection<PlotElement> elements = new ArrayList<PlotElement>(entity.getPlotElements());
                        for (PlotElement element : elements) { 
                            if (element.equivalentTo(otherPlotElement)) {
                                matchingElements.add(element);
                                success = true;
                            }
                        }
                        // When no element is equivalent, all elements of the entity are selected
                        // instead.
                        if (!success)
                            matchingElements.addAll(entity.getPlotElements());
                        return;
                    }
                }
            }            
        }
    }
    
    @Override
    protected ElementSelectionListener createSelectionLinkedListener() {
    	return new SelectionLinkedListener();
    }

	public void setOriginalSelectionEvent(ElementSelectionEvent event) {
		_originalSelectionEvent = event;
	}
}
