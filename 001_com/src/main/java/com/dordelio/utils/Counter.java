package com.dordelio.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class used to count instances of objects by mapping to an integer count.
 *
 */
public class Counter<T>
{
    /**
     * Holds only objects counted at least once; keys rely on equals and hashCode.
     */
    private Map<T, Integer> countMap = new HashMap<>();

    /**
     * Add one to the count for the specified object.
     * 
     * @param o the object whose count is to be incremented
     */
    public void count(T o)
    {
        count(o, 1);
    }

    /**
     * Add an arbitrary amount to the count for the specified object.
     * 
     * @param o the object whose count is to be incremented
     * @param amount the amount to add to the count
     */
    public void count(T o, int amount)
    {
        Integer count = countMap.get(o);

        if (count == null)
        {
            // The first count stores the amount itself, so a negative amount may give a negative
            // count.
            countMap.put(o, amount);
        }
        else
        {
            countMap.put(o, count + amount);
        }
    }

    /**
     * Returns the current count for the specified object.
     * 
     * @param o the object whose count is to be returned
     * @return the current count or 0 if none
     */
    public int getCount(T o)
    {
        Integer count = countMap.get(o);
        return count == null ? 0 : count;
    }

    /**
     * Returns the object with the largest count.
     * 
     * @return the object with the largest count or null if the map is empty
     */
    public T getMax()
    {
        if (countMap.isEmpty())
        {
            return null;
        }

        // Counts are inverted into count-to-object pairs; objects with equal counts overwrite each
        // other, so which one is returned on a tie depends on HashMap iteration order.
        Map<Integer, T> inverseMap = new HashMap<>();
        countMap.forEach((o, c) -> inverseMap.put(c, o));
        return inverseMap.get(Collections.max(inverseMap.keySet()));
    }

}
