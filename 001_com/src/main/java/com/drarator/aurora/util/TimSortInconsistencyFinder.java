/*
 * Prints the comparator transitivity breaks in a list. Each adjacent pair is checked against every
 * later element. If obj1 < obj2 and obj2 < obj3 but obj1 is not below obj3, the triple is printed,
 * followed by a blank line; the mirrored greater-than case is printed the same way. This makes two
 * comparisons for each of roughly n² triples.
 */
package com.drarator.aurora.util;

import java.util.Comparator;
import java.util.List;

/**
 *
 * Find inconsistencies in a list that breaks the TimSort comparator
 */
public class TimSortInconsistencyFinder
{
    public static <T> void printInconsistencies(List<T> list, Comparator<T> comparator)
    {
        for(int i = 0; i + 1 < list.size(); i++)
        {
            T obj1 = list.get(i);
            T obj2 = list.get(i+1);
            int result1 = comparator.compare(obj1, obj2);
            for(int j = i + 2; j < list.size(); j++)
            {
                T obj3 = list.get(j);
                int result2 = comparator.compare(obj2, obj3);
                int result3 = comparator.compare(obj1, obj3);

                if ((result1 < 0 && result2 < 0 && result3 >= 0) ||
                        (result1 > 0 && result2 > 0 && result3 <= 0))
                {
                    System.out.println(obj1);
                    System.out.println(obj2);
                    System.out.println(obj3);
                    System.out.println();
                }
            }
        }
    }
}
