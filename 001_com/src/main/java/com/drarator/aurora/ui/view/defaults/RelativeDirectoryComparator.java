/*
 * Orders path strings by depth first: fewer '/' and '\\' separators sort earlier, and equal counts
 * fall back to String.compareTo, e.g. "z" before "a/b" before "a/b/c".
 */
package com.drarator.aurora.ui.view.defaults;

import java.util.Comparator;

class RelativeDirectoryComparator implements Comparator<String>
{
    public int compare(String o1, String o2)
    {
        int sep1 = countSeparators(o1);
        int sep2 = countSeparators(o2);
        if (sep1 != sep2)
        {
            // Both counts are at most the string length, so the subtraction cannot overflow.
            return sep1 - sep2;
        }
        return o1.compareTo(o2);
    }

    private final static int countSeparators(String s)
    {
        return count(s, '\\') + count(s, '/');
    }

    private final static int count(String s, char target)
    {
        int count = 0;
        for (char c : s.toCharArray())
        {
            if (c == target)
            {
                ++count;
            }
        }
        return count;
    }
}
