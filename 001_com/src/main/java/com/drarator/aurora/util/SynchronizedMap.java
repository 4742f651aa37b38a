/*
 * A thread-safe keyed store. Every method locks the internal HashMap, so reads and writes from
 * different threads do not interleave. getElements copies the values into a LinkedList under the
 * lock, so callers can iterate the copy without holding it. getElement prints an error line and
 * returns null when the name is absent or maps to null.
 */
package com.drarator.aurora.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Synchronize access to element properties
 *
 */
public class SynchronizedMap<T>
{
    protected final Map<String, T> _map = new HashMap<String, T>();
    
    public Collection<T> getElements()
    {
        Collection<T> elements = new LinkedList<T>();
        synchronized (_map)
        {
            elements.addAll(_map.values());
        }
        
        return elements;
    }

    public T getElement(String elementName)
    {
        T info;
        synchronized (_map)
        {
            info = _map.get(elementName);
            if (info == null)
            {
                System.out.println("ERROR: Element was null for " + elementName);
            }
        }
        return info;
    }
    
    public boolean hasElement(String elementName)
    {
        boolean containsKey;
        synchronized(_map)
        {
            containsKey = _map.containsKey(elementName);
        }
        return containsKey;
    }
    
    public void addElement(String elementName, T element)
    {
        synchronized (_map)
        {
            // Replaces any element already stored under the name.
            _map.put(elementName, element);
        }
    }
    
    public void removeElement(String elementName)
    {
        synchronized (_map)
        {
            _map.remove(elementName);
        }
    }
}
