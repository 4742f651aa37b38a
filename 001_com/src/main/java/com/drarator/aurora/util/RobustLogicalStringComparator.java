package com.drarator.aurora.util;

import com.drarator.aurora.util.terminology.TranslationMap;

import java.util.Comparator;

/**
 * Orders strings the way a person reads them: runs of digits compare by their numeric value
 * ("line 9" before "line 10"), other text compares without regard to case. Numbers of any length
 * are handled, and null sorts before any string. Strings that are equal in this sense are then
 * ordered by plain String comparison, so only identical strings compare as 0.
 * <p>
 * With a translation map the display names of the strings are compared instead of the strings
 * themselves.
 */
public class RobustLogicalStringComparator implements Comparator<String>
{
    private final TranslationMap _translator;

    public RobustLogicalStringComparator()
    {
        this(null);
    }

    public RobustLogicalStringComparator(TranslationMap translator)
    {
        _translator = translator;
    }

    @Override
    public int compare(String s1, String s2)
    {
        if (_translator != null)
        {
            // Translation comes first, so the null checks and the ordering apply to display names.
            // A null is never passed to the map.
            s1 = (s1 == null) ? null : _translator.getDisplay(s1);
            s2 = (s2 == null) ? null : _translator.getDisplay(s2);
        }
        // The same reference, including two nulls, compares as equal.
        if (s1 == s2)
            return 0;
        if (s1 == null)
            return -1;
        if (s2 == null)
            return 1;

        int result = compareLogically(s1, s2);
        // "File2" and "file02" are logically equal, so plain compareTo orders them. Without this
        // tie-break, a TreeSet would drop one of them.
        return (result != 0) ? result : s1.compareTo(s2);
    }

    private static int compareLogically(String s1, String s2)
    {
        int i1 = 0;
        int i2 = 0;
        int len1 = s1.length();
        int len2 = s2.length();
        while (i1 < len1 && i2 < len2)
        {
            char c1 = s1.charAt(i1);
            char c2 = s2.charAt(i2);
            // A number is compared only when both sides are at a digit. A digit against a letter
            // compares as two characters.
            if (Character.isDigit(c1) && Character.isDigit(c2))
            {
                int end1 = digitRunEnd(s1, i1);
                int end2 = digitRunEnd(s2, i2);
                int result = compareNumbers(s1.substring(i1, end1), s2.substring(i2, end2));
                if (result != 0)
                    return result;
                // The runs may differ in length, e.g. "007" and "7" are equal numbers, and each
                // index moves past its own run.
                i1 = end1;
                i2 = end2;
            }
            else
            {
                // Folding to upper case and then to lower case, as String.CASE_INSENSITIVE_ORDER
                // does, makes letters with several case forms compare equal.
                int result = Character.compare(Character.toLowerCase(Character.toUpperCase(c1)),
                        Character.toLowerCase(Character.toUpperCase(c2)));
                if (result != 0)
                    return result;
                i1++;
                i2++;
            }
        }
        // the one with text left over is the longer one
        return Integer.compare(len1 - i1, len2 - i2);
    }

    private static int digitRunEnd(String s, int start)
    {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end)))
            end++;
        return end;
    }

    /**
     * Compares two digit runs by value without parsing them, so there is no overflow: leading
     * zeros are dropped, then the longer run is the bigger number, then digit by digit.
     */
    private static int compareNumbers(String n1, String n2)
    {
        String t1 = stripLeadingZeros(n1);
        String t2 = stripLeadingZeros(n2);
        // For example, 100 beats 99 on length alone. A 30-digit run needs no long or BigInteger.
        if (t1.length() != t2.length())
            return Integer.compare(t1.length(), t2.length());
        for (int i = 0; i < t1.length(); i++)
        {
            // Character.digit is used instead of c - '0' so that non-ASCII digits accepted by
            // isDigit get their real value.
            int result = Integer.compare(Character.digit(t1.charAt(i), 10), Character.digit(t2.charAt(i), 10));
            if (result != 0)
                return result;
        }
        return 0;
    }

    private static String stripLeadingZeros(String digits)
    {
        int i = 0;
        // The loop stops one character short of the end, so "000" keeps a single "0" instead of
        // becoming empty.
        while (i < digits.length() - 1 && Character.digit(digits.charAt(i), 10) == 0)
            i++;
        return digits.substring(i);
    }
}
