package com.dordelio.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Utility methods for lists: mapping, filtering, sorting and moving elements.
 */
public class ListUtils
{
    /**
     * Maps each element of the collection, in its iteration order.
     * 
     * @param collection the elements to map
     * @param mapper the function applied to each element
     * @return a new list of the mapped elements
     */
    public static <T, R> List<R> map(Collection<T> collection, Function<? super T, ? extends R> mapper)
    {
        // Sized to the collection up front so the list never has to grow.
        List<R> mapped = new ArrayList<>(collection.size());

        for (T element : collection)
        {
            mapped.add(mapper.apply(element));
        }

        return mapped;
    }

    /**
     * Maps each element of the array, in index order.
     * 
     * @param array the elements to map
     * @param mapper the function applied to each element
     * @return a new list of the mapped elements
     */
    public static <T, R> List<R> mapArray(T[] array, Function<? super T, ? extends R> mapper)
    {
        // Arrays.asList wraps the array without copying it. A null array throws
        // NullPointerException.
        return map(Arrays.asList(array), mapper);
    }

    /**
     * Returns the elements of the collection that satisfy the predicate, in their iteration order.
     * 
     * @param collection the elements to filter
     * @param predicate the condition the returned elements satisfy
     * @return a new list of the matching elements
     */
    public static <T> List<T> getFilteredList(Collection<T> collection, Predicate<? super T> predicate)
    {
        List<T> filtered = new ArrayList<>();

        for (T element : collection)
        {
            if (predicate.test(element))
            {
                filtered.add(element);
            }
        }

        return filtered;
    }

    /**
     * Returns the elements of the collection sorted by the key the function extracts. The sort is
     * stable, so elements with equal keys keep their iteration order.
     * 
     * @param collection the elements to sort
     * @param keyExtractor the function giving the sort key of an element
     * @return a new sorted list
     */
    public static <T, U extends Comparable<? super U>> List<T> getSortedList(Collection<T> collection,
        Function<? super T, ? extends U> keyExtractor)
    {
        // Copied first, so the caller's collection stays unsorted.
        List<T> sorted = new ArrayList<>(collection);

        // List.sort is stable. A null key throws NullPointerException when it is compared.
        sorted.sort(Comparator.comparing(keyExtractor));

        return sorted;
    }

    /**
     * Returns the last element of the list.
     * 
     * @param list the list, which must not be empty
     * @return the last element
     * @throws IndexOutOfBoundsException if the list is empty
     */
    public static <T> T getLastElement(List<T> list)
    {
        // An empty list gives index -1, which throws.
        return list.get(list.size() - 1);
    }

    /**
     * Swaps the element at the index with the element before it.
     * 
     * @param list the list
     * @param index the index of the element to move, at least 1
     */
    public static <T> void moveElementUp(List<T> list, int index)
    {
        // Index 0 would swap with -1 and throw. For example, index 2 in [a, b, c] gives [a, c, b].
        Collections.swap(list, index, index - 1);
    }

    /**
     * Swaps the element at the index with the element after it.
     * 
     * @param list the list
     * @param index the index of the element to move, below the last index
     */
    public static <T> void moveElementDown(List<T> list, int index)
    {
        // The last index would swap past the end and throw. For example, index 0 in [a, b, c]
        // gives [b, a, c].
        Collections.swap(list, index, index + 1);
    }
}
