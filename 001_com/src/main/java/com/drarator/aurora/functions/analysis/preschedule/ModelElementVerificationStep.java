package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Inheritable;

import java.util.List;

/**
 * General class for analysis steps that verify the properties of model elements
 */
public abstract class ModelElementVerificationStep extends SyncPreprocessingStep {
    
    private final Iterable<String> _elementTypes;
    private final boolean _instancesOnly;

    public ModelElementVerificationStep(SchedulingPreprocessor preprocessor, Iterable<String> elementTypes, boolean instancesOnly) {
        super(preprocessor);
        
        _elementTypes = elementTypes;
        _instancesOnly = instancesOnly;
    }
    
    @Override
    protected boolean preprocess() {
        SchedulingDomainModel domainModel = getPreprocessor().getDomainModel();
        
        // use bitwise & to prevent short-circuiting of method call
        
        boolean allValid = true;
        for (String elementType : _elementTypes) {
            List<ModelElement> elements = domainModel.getElementsOfType(elementType);
            for (ModelElement element : elements) {
                // Every element of the listed types is cast to Inheritable, so only inheritable
                // element types may be passed in.
                boolean isInstance = ((Inheritable)element).getIsInstance();
                if (_instancesOnly && !isInstance) {
                    // non-instances are skipped when only instances are checked
                } else {
                    // Compound assignment keeps calling isValidForScheduling for every element
                    // after one fails, so each invalid element still records its own result; a
                    // short-circuiting && would stop reporting after the first failure.
                    allValid &= isValidForScheduling(element);
                }
            }
        }
        // True when no element failed, including when no elements of the given types exist.
        return allValid;
    }
    
    
    /**
     * Subclasses implement this to return whether the specified element is valid
     * for being scheduled.  Non-valid status will be propagated all the way up
     * to the preprocessing step manager.  Subclasses should also take on the responsibility
     * of accumulating all of the data needed to display the reasons why the element
     * is not valid in their corresponding PreprocessingStepResults
     */
    public abstract boolean isValidForScheduling(ModelElement element);
}
