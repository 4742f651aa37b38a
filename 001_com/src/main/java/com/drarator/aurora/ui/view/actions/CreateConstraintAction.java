package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.InheritableWrapper;
import com.drarator.aurora.util.Pair;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * An action for creating constraints between one or more start elements
 * and one or more end elements.
 * 
 * A user should first select one or more elements to be the "start" of a
 * constraint.  At that time, the items will be marked as a start.  Then the
 * user should choose one or more elements to be the "end" of the constraint(s).
 * The start and end elements are then handed to the Constraint Wizard.
 */
public class CreateConstraintAction extends AbstractAction {
    
    private static final long serialVersionUID = 8528327220072490939L;
    /**
     * Static, so the pending start selection is shared by every instance; null means no start is
     * pending, and CancelConstraintAction clears it.
     */
    static Collection<? extends GuiModelElementWrapper> _startElements;
    private final Collection<? extends GuiModelElementWrapper> _elements;
    private final SchedulingGuiDataModel _dataModel;
    
    private enum InstanceOrType {
        INSTANCE,
        TYPE,
        NONE; // used when object is not an inheritable
    }

    /**
     * Construct with the selected elements. 
     */
    public CreateConstraintAction(SchedulingGuiDataModel dataModel, Collection<? extends GuiModelElementWrapper> elements) {
        // The label is fixed at construction, so an instance made before a start was recorded
        // still reads "Start".
        super(_startElements == null ? "Create Constraint Start" : "Create Constraint Finish");
        _dataModel = dataModel;
        _elements = elements;
        // Disabled when the current selection overlaps the pending start elements.
        setEnabled(shouldEnable());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(_startElements == null){
            if(checkSimilarityOfElements()){
                // The start is recorded only if the selection is consistent; otherwise the user
                // sees an error and nothing changes.
                _startElements = _elements;
            }
        } else {
            if(checkSimilarityOfElements() &&
                    checkSimilarityOfStartEndElements()){
                // The start is reset only after the wizard has been shown, and only when both
                // checks pass.
                _dataModel.getConstraintGenerator().showConstraintWizard(_startElements,
		        		_elements);
                _startElements = null;
            }
        }
    }
    
    /**
     * The action shouldn't be enabled if the start and end elements overlap.
     * @return false if the start and end elements overlap, true otherwise
     */
    private boolean shouldEnable(){
        if(_startElements!=null){
            return Collections.disjoint(_startElements, _elements);
        }
        return true;
    }

    /**
     * Check for all selected elements to be of the same type (and instance or type).
     * The user will have been notified of the problem if there is one.
     * @return true if all selected elements are of the same type, false otherwise
     */
    protected boolean checkSimilarityOfElements() {
        boolean result = elementsAreSimilar(_elements);
        if (!result) {
            String title = "Problem With Input";
            String message =
                    "<html>When you select multiple elements, you must make sure they are all the same type<br>"
                            + "of element (e.g. activity) and they are all either types or instances.</html>";
            JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), message,
                title, JOptionPane.ERROR_MESSAGE);
        }
        return result;
    }
    
    /**
     * Check for all selected start and end elements to be of the same type (and instance or type).
     * The user will have been notified of the problem if there is one.
     * @return true if all selected elements are of the same type, false otherwise
     */
    protected boolean checkSimilarityOfStartEndElements() {
        Set<GuiModelElementWrapper> compositeEls = new HashSet<GuiModelElementWrapper>();
        // A set is used so that elements that are both start and end are compared once.
        compositeEls.addAll(_startElements);
        compositeEls.addAll(_elements);
        boolean result = elementsAreSimilar(compositeEls);
        if (!result) {
            String title = "Problem With Input";
            String message =
                    "<html>When you select start and end elements, you must make sure they are all the same type<br>"
                            + "of element (e.g. activity) and they are all either types or instances.</html>";
            JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), message,
                title, JOptionPane.ERROR_MESSAGE);
        }
        return result;
    }
    
    /**
     * Check for all given elements to be of the same type (and instance or type).
     * @return true if all given elements are of the same type, false otherwise
     */
    protected boolean elementsAreSimilar(Collection<? extends GuiModelElementWrapper> elements) {
        Iterator<? extends GuiModelElementWrapper> iterator = elements.iterator();
        // An empty collection throws NoSuchElementException here, so callers must pass at least
        // one element.
        GuiModelElementWrapper firstElement = iterator.next();
        String firstType = firstElement.getElementType();
        InstanceOrType firstIoT = getInstanceOrType(firstElement);
        Pair<Boolean,String> nodeVal = getNodeVal(firstElement);
        GuiModelElementWrapper gmElement;
        while (iterator.hasNext()) {
            gmElement = iterator.next();
            // Every element is compared with the first, so a mismatch anywhere rejects the whole
            // selection.
            if (!elementIsSimilar(gmElement, firstType, firstIoT, nodeVal)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns whether the element represents an intermediate layer and, if so,
     * its intermediate layer property.
     */
    protected Pair<Boolean, String> getNodeVal(GuiModelElementWrapper el) {
        Boolean isIntermediate =
	            el.getPropertyValue("is intermediate layer representative", Boolean.FALSE);
	    if (isIntermediate.booleanValue()) {
           String propName = (String)
                    el.getPropertyValue(
                            "intermediate layer property");
        	return new Pair<Boolean,String>(isIntermediate, propName);
	    }
        // Elements that are not representatives all compare equal as (false, ""), while
        // representatives must also match the layer property.
        return new Pair<Boolean,String>(isIntermediate,"");
    }


    /**
     * Determines whether a GuiModelElementWrapper is an instance, type, or neither.
     * @param gmElement
     * @return One of the instances of the enum {@link InstanceOrType}
     */
    private InstanceOrType getInstanceOrType(GuiModelElementWrapper gmElement) {
        if (gmElement instanceof InheritableWrapper) {
            InheritableWrapper inheritable = (InheritableWrapper) gmElement;
            return (inheritable.isInstance() ? InstanceOrType.INSTANCE : InstanceOrType.TYPE);
        }
        return InstanceOrType.NONE;
    }
    
    /**
     * Determine if the candidate element is similar to the "first" element selected,
     * in the sense of having the same element class, same instance/type status, and 
     * node val property.
     * @param gmElement
     * @param firstType
     * @param firstIoT
     * @param nodeVal
     * @return true if the candidate gmElement is similar to the first element
     */
    private boolean elementIsSimilar(GuiModelElementWrapper gmElement, String firstType, 
                InstanceOrType firstIoT, Pair<Boolean,String> nodeVal) {
        if (!gmElement.getElementType().equals(firstType) ||
                (getInstanceOrType(gmElement) != firstIoT) || !getNodeVal(gmElement).equals(nodeVal)) {
            return false;
        }
        return true;
    }

}
