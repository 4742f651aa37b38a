/*
 * Sorts model element wrappers by a chain of PropertyComparators. Each later comparator is
 * consulted only to break ties left by the ones before it. Caching, cache reset and
 * property-dependency queries are all forwarded to every comparator in the chain.
 */
package com.drarator.aurora.ui.view.comparison;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares two rules based on multiple special property attributes
 * in order of descending priority.  Each comparator should end with a
 * consistent comparator.
 */
public class CompoundPropertyComparator implements CacheEnabledComparator<GuiModelElementWrapper>
{
    /**
     * Holds the caller's list itself rather than a copy, so changes to that list change the sort.
     */
    List<PropertyComparator> _comparators;

    public CompoundPropertyComparator()
    {
        this(new ArrayList<PropertyComparator>());
    }
    
    public CompoundPropertyComparator(List<PropertyComparator> comparators)
    {
        setComparators(comparators);
    }
    
    public void setComparators(List<PropertyComparator> comparators)
    {
        _comparators = comparators;
    }

    @Override
    public int compare(GuiModelElementWrapper o1, GuiModelElementWrapper o2)
    {
        int comparison = 0;
        // Comparison is lexicographic. For example, with comparators [name, date], two elements
        // with equal names are ordered by date.
        for (PropertyComparator comparator : _comparators)
        {
            comparison = comparator.compare(o1, o2);
            if (comparison != 0) return comparison;
        }
        
        // An empty list makes every pair compare as equal.
        return 0;
    }

    @Override
    public void resetCache()
    {
        if (_comparators != null)
        {
            for (PropertyComparator comparator : _comparators)
            {
                comparator.resetCache();
            }
        }
    }

    @Override
    public void setCaching(boolean caching)
    {
        if (_comparators != null)
        {
            for (PropertyComparator comparator : _comparators)
            {
                comparator.setCaching(caching);
            }
        }
    }

    @Override
    public boolean doesPropertyAffectComparator(String propName)
    {
        // The result is true if any comparator in the chain sorts on the named property.
        if (_comparators == null) return false;
        for (PropertyComparator comparator : _comparators)
        {
            if (comparator.doesPropertyAffectComparator(propName)) return true;
        }
        return false;
    }
}
