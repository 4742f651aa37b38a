/*
 * Turns a property name into PropertyWrappers, each of which can report the property's type and
 * produce a PropertyComparator for sorting. The name "user attributes" is expanded into one
 * wrapper per user attribute key found in the GUI data model. Any other name gives a single plain
 * wrapper. The wrappers are inner classes, so type lookups use the factory's filtration context
 * and lookup types.
 */
package com.drarator.aurora.ui.view.comparison;

import com.drarator.aurora.model.PropertyMgr;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularSpecialColumnDefinitions;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.PropertyExtractor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Provides access to PropertyWrappers and thereby PropertyComparators
 * that are specific to certain model element types which will be used to
 * sort those elements.
 */
public class PropertyWrapperFactory
{
    private final FiltrationContext _filterContext;
    /**
     * These are the element types passed to PropertyMgr when a property's type is resolved.
     */
    private final Collection<String> _lookupTypes;
    
    public PropertyWrapperFactory(FiltrationContext filterContext, Collection<String> lookupTypes)
    {
        _filterContext = filterContext;
        _lookupTypes = lookupTypes;
    }
    
    /**
     * Creates the property wrappers for the given property; user attributes
     * yield one wrapper per attribute key.
     * 
     * @param propertyName The name of the property for the comparison
     */
    public Collection<PropertyWrapper> createWrappers(String propertyName)
    {
        // The name is compared exactly, so a variant such as "User Attributes" falls through to a
        // single plain wrapper. A null propertyName throws here.
        if (propertyName.equals("user attributes"))
        {
            Set<PropertyWrapper> attributeSet = new HashSet<>();
            // The keys come from the data model at call time, so the wrappers reflect the user
            // attributes that exist when this is called.
            for (String key : TabularSpecialColumnDefinitions.getUserAttributeKeys(GuiFacade.getGuiDataModel(), "activity", "user attributes"))
            {
                attributeSet.add(new UserAttributePropertyWrapper(key));
            }
            return attributeSet;
        }
        else
        {
            // The returned set is immutable and holds one element.
            return Collections.singleton(new PropertyWrapper(propertyName)); 
        }
    }
    
    /**
     * As a non-static inner class, each wrapper reaches _filterContext and _lookupTypes through
     * its enclosing factory.
     */
    public class PropertyWrapper
    {
        private String _propertyName;
        
        protected PropertyWrapper(String propertyName)
        {
            _propertyName = propertyName;
        }

        public TypeMultiplicity getType()
        {
            // The property's extractor comes from the filtration context and is passed to
            // PropertyMgr to work out the property's type.
            PropertyExtractor extractor = _filterContext.getPropertyCoordinator().getPropertyExtractor(_propertyName);
            TypeMultiplicity type = PropertyMgr.getPropertyMgr().getPropertyType(_propertyName, _lookupTypes, GuiFacade.getGuiDataModel(), extractor);
            return type;
        }
        
        public PropertyComparator getComparator(boolean isAscending)
        {
            return new PropertyComparator(_propertyName, isAscending);
        }
        
        public String getName()
        {
            return _propertyName;
        }
        
        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof PropertyWrapper)
            {
                // Equality depends only on the composite name, so a user-attribute wrapper equals
                // a plain wrapper whose name is the same "user attributes.key" string.
                return (((PropertyWrapper) obj)._propertyName.equals(_propertyName));
            }
            else
            {
                return false;
            }
        }
    }
    
    public class UserAttributePropertyWrapper extends PropertyWrapper
    {
        private String _attributeName;
        
        protected UserAttributePropertyWrapper(String attributeName)
        {
            // The key "owner", for example, gets the name "user attributes.owner".
            super(String.format("%s.%s", "user attributes", attributeName));
            _attributeName = attributeName;
        }
        
        @Override
        public TypeMultiplicity getType()
        {
            // User attributes are always reported as a single-valued String, without consulting
            // PropertyMgr.
            return new TypeMultiplicity("String", false);
        }
        
        @Override
        public PropertyComparator getComparator(boolean isAscending)
        {
            // The comparator is built from the bare attribute key, not from the composite name.
            return new UserAttributesPropertyComparator(_attributeName, isAscending);
        }
    }
}
