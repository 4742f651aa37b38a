/*
 * Orders model element wrappers by the value of one named property. Null values go last when
 * ascending. Strings use RobustLogicalStringComparator, other Comparables use their natural order,
 * and anything else falls back to comparing string forms. Looked-up values can be cached per
 * element while caching is on. Callers should resetCache when property values change.
 */
package com.drarator.aurora.ui.view.comparison;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.RobustLogicalStringComparator;

import java.util.HashMap;
import java.util.Map;

/**
 * Compares two rules based on a single special property attribute.
 */
public class PropertyComparator implements CacheEnabledComparator<GuiModelElementWrapper>
{
    private String _compareProp;
    private boolean _isAscending = true;
    private boolean _caching = false;
    /**
     * The cache is keyed by the element wrapper itself. It holds stale values until resetCache is
     * called, even after caching is turned off.
     */
    private final Map<GuiModelElementWrapper, Object> _cache = new HashMap<>();
    private final RobustLogicalStringComparator strComp = new RobustLogicalStringComparator();

    public PropertyComparator(String targetProp, boolean isAscending)
    {
        super();
        _compareProp = targetProp;
        _isAscending = isAscending;
    }
    
    /**
     * A null property value can't be told apart from a cache miss, so null values are looked up
     * again on every call.
     */
    protected Object getPropertyValue(GuiModelElementWrapper element)
    {
        // using cache?
        Object value = null;
        if (_caching) value = _cache.get(element);
        if (value == null)
        {
            value = element.getPropertyValue(_compareProp);
            if (_caching) _cache.put(element, value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compare(GuiModelElementWrapper o1, GuiModelElementWrapper o2)
    {
        // retrieve property values
        Object p1 = getPropertyValue(o1);
        Object p2 = getPropertyValue(o2);
        
        // compare
        int comparison;
        // Ascending order puts null after any non-null value, and two nulls compare as equal.
        if (p1 == null)
        {
            // nulls sort after non-null values in ascending order
            comparison = (p2 == null ? 0 : 1); 
        }
        else
        {
            if (p2 == null)
            {
                // nulls sort after non-null values in ascending order
                comparison = -1;
            }
            else
            {
                // use the more robust string comparator?
                if ((p1 instanceof String) && (p2 instanceof String))
                {
                    comparison = strComp.compare((String) p1, (String) p2);
                }
                else if ((p1 instanceof Comparable) && (p2 instanceof Comparable))
                {
                    // This branch uses raw Comparable, so the values' own compareTo decides how
                    // two different types compare.
                    comparison = ((Comparable) p1).compareTo(p2);
                }
                else
                {
                    // Values that are neither Strings nor Comparable are equal only by equals.
                    // Otherwise they are ordered by their toString text.
                    if (p1.equals(p2))
                    {
                        comparison = 0;
                    }
                    else
                    {
                        // back off to string
                        String p1Str = (p1 == null) ? null : p1.toString();
                        String p2Str = (p2 == null) ? null : p2.toString();
                        comparison = strComp.compare(p1Str, p2Str);
                    }
                }                
            }
        }
        // Negating for descending order also moves nulls to the front.
        return _isAscending ? comparison : (-comparison);
    }

    @Override
    public void resetCache()
    {
        _cache.clear();
    }

    @Override
    public void setCaching(boolean caching)
    {
        _caching = caching;
    }

    @Override
    public boolean doesPropertyAffectComparator(String propName)
    {
        if (propName == null) return false;
        return propName.equals(_compareProp);
    }
}
