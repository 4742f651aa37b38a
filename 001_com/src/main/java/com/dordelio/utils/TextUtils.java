package com.dordelio.utils;

import java.text.NumberFormat;
import java.util.List;

/**
 * Utility methods for displaying text.
 */
public class TextUtils
{

    /**
     * The integer formatter uses default locale grouping, so 1234 prints as "1,234" in English
     * locales; NumberFormat is not thread-safe.
     */
    private static final NumberFormat INTEGER_FORMATTER = NumberFormat.getIntegerInstance();

    /**
     * Returns a human-readable description of a certain number of objects. If
     * <code>count</code> is equal to one, then the returned description is of
     * the form '1 object'; otherwise, the returned description is of the form
     * 'v objects' where <code>v</code> is the value of <code>count</code>.
     * 
     * @param object a noun describing the objects to be counted
     * @param count the number of objects
     * @return the description of the count, e.g. "3 bacon strips"
     */
    public static String getNounWithCount(String object, int count)
    {
        String pluralObjectName = object;

        // Zero and negative counts are plural too, e.g. "0 files"; the plural is always formed by
        // appending "s".
        if (count != 1)
        {
            pluralObjectName += "s";
        }

        return String.format("%s %s", INTEGER_FORMATTER.format(count), pluralObjectName);
    }

    /**
     * Returns the English ordinal value of the specified positive integer. For
     * example, this converts 21 to '21st'.
     * 
     * @param number a positive integer
     * @return the English ordinal of the specified number
     */
    public static String toOrdinal(int number)
    {
        // The hundreds check catches 11 to 13, which take "th": 111 gives "111th" but 121 gives
        // "121st".
        int modHundred = number % 100;
        int modTen = number % 10;

        if ((modTen == 1) && (modHundred != 11))
        {
            return number + "st";
        }
        else if ((modTen == 2) && (modHundred != 12))
        {
            return number + "nd";
        }
        else if ((modTen == 3) && (modHundred != 13))
        {
            return number + "rd";
        }
        else
        {
            return number + "th";
        }
    }

    /**
     * Displays the specified items in a comma-delimited string. For example,
     * this method returns:
     * <ul>
     * <li><code>a</code> if the items list contains only the item <code>a</code>
     * <li><code>a and b</code> if the items list contains only the items
     * <code>a</code> and <code>b</code>
     * <li><code>a, b, and c</code> if the items list contains only the items
     * <code>a</code>, <code>b</code>, and <code>c</code>
     * </ul>
     * 
     * @param items a list of items
     * @return a single string concatenating all of the items
     */
    public static <T> String concatenateSeries(List<T> items)
    {
        int numTypes = items.size();

        if (numTypes == 0)
        {
            // An empty list gives an empty string; a null item fails only when it is the sole
            // item.
            return "";
        }
        else if (numTypes == 1)
        {
            return items.get(0).toString();
        }
        else if (numTypes == 2)
        {
            return String.format("%s and %s", items.get(0), items.get(1));
        }
        else
        {
            // three or more

            List<String> strings = ListUtils.map(items, Object::toString);

            // Holds every item but the last, e.g. [a, b, c, d] gives "a, b, c, and d".
            List<String> firstTwo = strings.subList(0, numTypes - 1);

            String last = ListUtils.getLastElement(strings);

            return String.format("%s, and %s", String.join(", ", firstTwo), last);
        }
    }

}
