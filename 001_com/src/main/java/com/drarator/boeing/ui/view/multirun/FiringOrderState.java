/*
 * Holds a working definition of the firing order for the firing order panels and announces changes
 * to its pattern and step lists to registered listeners. The definition starts as a clone of the
 * global "firing order" value, or as a new empty one when no global is set. notifyCore sends the
 * whole definition back as a global value message, and revertState clones the global again.
 */
package com.drarator.boeing.ui.view.multirun;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.boeing.model.elements.properties.FiringOrderDefinition;
import com.drarator.boeing.model.elements.properties.FiringOrderPattern;
import com.drarator.boeing.model.elements.properties.FiringOrderStep;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * The state model for the firing order panels.
 */
public class FiringOrderState {
    
    /**
     * Property names listeners subscribe to; the results panel subscribes only to STEPS.
     */
    public static final String PATTERNS_PROPERTY = "PATTERNS";
    public static final String STEPS_PROPERTY = "STEPS";

    protected FiringOrderDefinition<FiringOrderStep> _firingOrderDefinition;
    private PropertyChangeSupport _propertyChangeSupport;

    public FiringOrderState() {
        setFiringOrderBasedOnGlobal();
        // Created after the definition is loaded; loading fires no events, so nothing is fired
        // before this exists.
        _propertyChangeSupport = new PropertyChangeSupport(this);
    }

    @SuppressWarnings("unchecked")
	private void setFiringOrderBasedOnGlobal() {
        // Reads the global stored under "firing order", the same key notifyCore writes; the cast
        // is unchecked.
        FiringOrderDefinition<FiringOrderStep> firingOrderDefinition = (FiringOrderDefinition<FiringOrderStep>) GuiFacade.getGuiDataModel().getGlobal("firing order");
        if (firingOrderDefinition == null) {
        	_firingOrderDefinition = new FiringOrderDefinition<FiringOrderStep>();
        } else {
			_firingOrderDefinition = firingOrderDefinition.clone();
        }
    }
    
    public FiringOrderDefinition<FiringOrderStep> getFiringOrderDefinition() {
    	return _firingOrderDefinition;
    }
    
    public void setPatterns(List<FiringOrderPattern> newPatterns) {
		// The old list is captured before replacement so the event carries both;
		// PropertyChangeSupport fires nothing when old and new are equal and non-null, such as the
		// same list passed again.
		List<FiringOrderPattern> oldPatterns = _firingOrderDefinition.getPatternConfiguration().getPatterns();
		_firingOrderDefinition.getPatternConfiguration().setPatterns(newPatterns);
		_propertyChangeSupport.firePropertyChange(PATTERNS_PROPERTY, oldPatterns, newPatterns);
    }

    public void setSteps(List<FiringOrderStep> newSteps) {
    	List<? extends FiringOrderStep> oldSteps = _firingOrderDefinition.getSteps();
		_firingOrderDefinition.setSteps(newSteps);
        _propertyChangeSupport.firePropertyChange(STEPS_PROPERTY, oldSteps, newSteps);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        _propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Notify the core that the firing orders have changed.
     */
    public void notifyCore() {
    	// Sends the whole definition under the "firing order" key that construction and
    	// revertState read from.
    	AuroraMessage setGlobal = new AuroraMessage("SetGlobalValue");
    	setGlobal.setField("prop", "firing order");
    	setGlobal.setField("value", _firingOrderDefinition);
    	GuiFacade.getDispatcher().sendMessage(setGlobal);
    }

	public void revertState() {
		// Replaces the definition without firing any event; readers that go through
		// getFiringOrderDefinition or the field see the new copy on their next access.
		setFiringOrderBasedOnGlobal();
	}
}
