package com.syvoto.yfiles.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * This class serves to emulate the <i>Linq</i> methods for <i>IEnumerable</i> where a similar method is not
 * provided by the plain <i>Iterable</i> interface, for example {@link #select(Iterable, Function)}.
 */
@Deprecated
@Internal
public class IterableExtensions {
  /**
   * Only static helpers are offered, so no instances are created.
   */
  private IterableExtensions() {
  }

  /**
   * Creates an <b>array</b> containing all elements of the <b>Iterable</b>.
   * The element type has to be passed explicitly since Java cannot determine it at runtime.
   *
   * @param <T> the element type
   * @param type the literal type of the elements (must not be <code>null</code>)
   * @param elements the source iterable to be traversed (must not be <code>null</code>)
   * @return an array containing the results of traversing the given iterable
   */
  public static <T> T[] toArray(final Class<T> type, final Iterable<? extends T> elements) {
    // The Collection's size is read before iterating and sizes the array exactly. A non-Collection
    // is buffered first because its length is unknown.
    if (elements instanceof Collection<?>) {
      @SuppressWarnings("unchecked")
      final T[] array = (T[]) Array.newInstance(type, ((Collection<?>) elements).size());
      int i = 0;
      for (final T e : elements) {
        array[i++] = e;
      }
      return array;
    } else {
      // Buffering the elements gives the size needed for the typed array.
      final ArrayList<T> list = ArrayListHelper.createArrayList(elements);
      return list.toArray((T[]) Array.newInstance(type, list.size()));
    }
  }

  /**
   * Creates an <b>array</b> containing all elements of the <b>Iterable</b>.
   *
   * @param elements the source iterable to be traversed (must not be <code>null</code>)
   * @return an array containing the results of traversing the given iterable
   */
  public static double[] toArray(final Iterable<? extends Double> elements) {
    if (elements instanceof Collection<?>) {
      final double[] array = new double[((Collection<?>) elements).size()];
      int i = 0;
      // Each Double is unboxed, so a null element throws NullPointerException.
      for (final double e : elements) {
        array[i++] = e;
      }
      return array;
    } else {
      // Non-collections are buffered into a list first and then converted by the Collection
      // branch.
      return toArray(ArrayListHelper.createArrayList(elements));
    }
  }

  /**
   * Creates an <b>ArrayList</b> containing all elements of the <b>Iterable</b>.
   * @param <T> the element type
   * @param iterable the iterable (must not be <code>null</code>)
   * @return a list containing the given elements
   */
  public static <T> ArrayList<T> toArrayList(final Iterable<? extends T> iterable) {
    final ArrayList<T> result = new ArrayList<>();
    for (final T e : iterable) {
      result.add(e);
    }
    return result;
  }

  /**
   * Returns the elements from the left iterable first followed by those of the right iterable.
   * @param left the first iterable (must not be <code>null</code>)
   * @param right the second iterable (must not be <code>null</code>)
   * @param <T> the type of elements
   * @return an iterable that represents the concatenation of both iterables
   */
  public static <T> IEnumerable<T> concat(final Iterable<T> left, final Iterable<T> right) {
    return IEnumerable.concat(left, right);
  }

  /**
   * Returns the first element of the iterable to satisfy the specified predicate or the default value null if there is no such element.  Note that
   * this implementation requires iterating over part of the sequence, thus this method might not terminate
   * for an infinite source sequence.
   * @param <T> the type of elements
   * @param iterables an iterables (must not be <code>null</code>)
   * @param predicate a predicate used to filter the sequence
   * @return the first element from the sequence that satisfies the predicate if available
   * or the default value if there is no such element
   */
  public static <T> T firstOrDefault(final Iterable<T> iterables, final Function<T, Boolean> predicate) {
    for (final T t : iterables) {
      if (predicate.apply(t)) {
        return t;
      }
    }
    // null is returned both when nothing matches and when the matching element is itself null.
    return null;
  }

  /**
   * Returns the first element of the collection to satisfy the specified predicate.  Note that
   * this implementation requires iterating over part of the sequence, thus this method might not terminate
   * for an infinite source sequence.
   * @param <T> the type of elements
   * @param objects an iterable (must not be <code>null</code>)
   * @param predicate a predicate used to filter the sequence
   * @return the first element from the sequence that satisfies the predicate
   * @throws  NoSuchElementException if there is no such element
   */
  public static <T> T first(final Iterable<T> objects, final Function<T, Boolean> predicate) {
    for (final T t : objects) {
      if (predicate.apply(t)) {
        return t;
      }
    }
    // Unlike firstOrDefault, no match is reported by an exception.
    throw new NoSuchElementException();
  }

  /**
   * Returns the first element of the collection.
   * @param <T> the type of elements
   * @param objects an iterable (must not be <code>null</code>)
   * @return the first element of the collection if available or the default value if there is no such element
   */
  public static <T> T firstOrDefault(final Iterable<T> objects) {
    for (final T t : objects) {
      return t;
    }
    // null is returned both for an empty source and for a null first element.
    return null;
  }

  /**
   * Returns the first element of the collection.
   * @param iterables an iterable (must not be <code>null</code>)
   * @return first element of the collection, unless the collection is empty
   * @param <T> the type of elements
   * @throws NoSuchElementException if the sequence does not have any element
   */
  public static <T> T first(final Iterable<T> iterables) {
    for (final T t : iterables) {
      return t;
    }
    // Thrown only for an empty source; a null first element is returned normally.
    throw new NoSuchElementException();
  }

  /**
   * Counts the elements in an iterable which satisfy a predicate.
   * @param iterables an iterable
   * @param predicate a predicate used to filter the sequence
   * @param <T> the type of elements
   * @return the number of elements in the collection which satisfy the predicate.
   */
  public static <T> int count(final Iterable<T> iterables, final Function<T, Boolean> predicate) {
    int result = 0;
    // Every element is tested, with no early exit.
    for (final T t : iterables) {
      if (predicate.apply(t)) {
        result++;
      }
    }
    return result;
  }

  /**
   * Counts all elements of the iterable.
   * @param iterables an iterable
   * @param <T> the type of elements
   * @return the number of elements in the collection.
   */
  public static <T> int count(final Iterable<T> iterables) {
    int result = 0;
    // Every element is visited, even for a Collection whose size is already known.
    final Iterator<T> it = iterables.iterator();
    while (it.hasNext()) {
      it.next();
      result++;
    }
    return result;
  }

  /**
   * Converts an iterable to a list.
   * @param source a iterable
   * @param <T> the type of elements in the source sequence
   * @return a list that contains the elements of the input sequence
   */
  public static <T> ArrayList<T> toList(final Iterable<T> source) {
    return ArrayListHelper.createArrayList(source);
  }

  /**
   * Filters the elements of an iterable based on their specified type.
   * @param clazz the type to filter tha source iterable by
   * @param iterable the iterable to be filtered
   * @param <TTarget> the type to filter the source iterable by
   * @return An iterable that contains elements from the input sequence of type
   * {@code TTarget}
   */
  public static <TTarget> Iterable<TTarget> ofType(final Class<TTarget> clazz, final Iterable<? super TTarget> iterable) {
    return new OfTypeIterable<>(clazz, iterable);
  }


  /**
   * Filters elements in an iterable.
   * @param iterable a iterable to be filtered
   * @param callback a callback to be called on each element of the iterable
   * @return An iterable which contains elements that were valid for the filter condition
   */
  @Internal
  public static <T> Iterable<T> where(final Iterable<T> iterable, final Function<T, Boolean> callback) {
    return new Iterable<T>() {
      @Override
      public Iterator<T> iterator() {
        final Iterator<T> iterator = iterable.iterator();
        return new Iterator<T>() {
          private T current;
          private boolean fetched;
          private boolean hasCurrent;

          @Override
          public boolean hasNext() {
            // fetched marks that the lookahead has already run. Repeated hasNext calls then return
            // the cached answer without pulling more source elements.
            if (!fetched) {
              fetched = true;
              // hasCurrent takes the result of each source.hasNext() call, so it is false when the
              // source runs out and true only when a matching element is buffered in current.
              while (hasCurrent = iterator.hasNext()) {
                current = iterator.next();
                // A null result from the callback counts as a rejection here. The eager methods
                // unbox predicate.apply directly, so a null there throws NullPointerException.
                if (Boolean.TRUE.equals(callback.apply(current))) {
                  return hasCurrent = true;
                }
              }
              return false;
            }
            return hasCurrent;
          }

          @Override
          public T next() {
            if (!fetched) {
              hasNext();
            }
            if (hasCurrent) {
              // Clearing fetched makes the next hasNext look ahead again instead of returning the
              // same element twice.
              fetched = false;
              return current;
            } else {
              throw new NoSuchElementException();
            }
          }

          @Override
          public void remove() {
            throw new UnsupportedOperationException();
          }
        };
      }
    };
  }

  /**
   * Determines if an element is part of the iterable.
   * @param iterable the iterable
   * @param element the element to find in the iterable
   * @return a value indicating if the element is part of the iterable
   */
  public static <T> boolean contains(final Iterable<T> iterable, final T element) {
    for (final T t : iterable) {
      // equals is called on each element, with the sought element as the argument.
      if (t.equals(element)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Determines whether the iterable contains any elements or not.
   * @param iterable a iterable
   * @return a value indicating whether the iterable contains elements
   */
  public static <T> boolean any(final Iterable<T> iterable) {
    // Only one hasNext call on a new iterator; no element is consumed.
    return iterable.iterator().hasNext();
  }

  /**
   * Uses selectors to create an dictionary based on an iterable.
   * @param iterable the iterable
   * @param keySelector a function selecting the key
   * @param valueSelector a function selecting the value
   * @return the created dictionary
   */
  public static <T, K, V> Map<K, V> toDictionary(final Iterable<T> iterable,
                                                 final Function<T, K> keySelector,
                                                 final Function<T, V> valueSelector) {
    final Map<K, V> result = new HashMap<>();
    for (final T t : iterable) {
      // When two elements share a key, the later one wins. HashMap also accepts a null key.
      result.put(keySelector.apply(t), valueSelector.apply(t));
    }
    return result;
  }

  /**
   * Uses selectors to create an dictionary based on an iterable.
   * @param iterable iterable
   * @param keySelector function selecting the key
   * @return dictionary containing the mapping defined by the key selector function
   */
  public static <T, K> Map<K, T> toDictionary(final Iterable<? extends T> iterable,
                                              final Function<T, K> keySelector) {
    final Map<K, T> result = new HashMap<>();
    for (final T t : iterable) {
      // When two elements share a key, the later element replaces the earlier one.
      result.put(keySelector.apply(t), t);
    }
    return result;
  }

  /**
   * Returns the last element in the iterable.
   * @param source an iterable
   * @return the last element in the iterable or null if there is no such element.
   */
  public static <T> T last(final Iterable<? extends T> source) {
    // The whole source is traversed. The result is null both for an empty source and when the last
    // element is null.
    T result = null;
    for (T t : source) {
      result = t;
    }
    return result;
  }

  /**
   * Aggregates the items in an iterable.
   * @param source an iterable
   * @param seed the initial seed for the aggregation
   * @param callback the callback to aggregate the intermediate results, taking the current seed as the first parameter and the current item of the iterable as the second parameter.
   * @return the resulting aggregated value
   */
  public static <T, K> K aggregate(final Iterable<? extends T> source, K seed, final BiFunction<K, T, K> callback) {
    // An empty source returns the seed unchanged. The callback's result becomes the seed for the
    // next element.
    for (final T t : source) {
      seed = callback.apply(seed, t);
    }
    return seed;
  }

  /**
   * Sums all values of an iterable of TSource using the specified selector.
   * @param source an iterable
   * @param selector the callback to select an element of the iterable to be summed
   * @return the sum of all elements in the iterable
   */
  public static <TSource> double sum(final Iterable<? extends TSource> source, final Function<TSource, Double> selector) {
    double result = 0;
    for (TSource tSource : source) {
      // An empty source gives 0. A null from the selector throws NullPointerException on unboxing.
      result += selector.apply(tSource);
    }
    return result;
  }

  /**
   * Sums the selected int values. An empty source gives 0, and an overflowing total wraps around
   * as Java int addition does.
   */
  public static <TSource> int sumInt(final Iterable<? extends TSource> source, final Function<TSource, Integer> selector) {
    int result = 0;
    for (TSource tSource : source) {
      result += selector.apply(tSource);
    }
    return result;
  }

  /**
   * Reverses the order of the elements in an iterable.
   * @param source an iterable
   * @return a iterable with reversed order of items
   */
  public static <TSource> Iterable<TSource> reverse(final Iterable<? extends TSource> source) {
    return new ReverseIterable<>(source);
  }

  /**
   * Casts the elements of an iterable to the specified type.
   * @param source an iterable
   * @return An iterable that contains each element of the source sequence cast to the specified type.
   */
  public static <TResult> Iterable<TResult> cast(final Iterable source) {
    // The cast is unchecked and checks no elements. A wrong element type shows up as
    // ClassCastException only where an element is used as TResult.
    return (Iterable<TResult>) source;
  }

  /**
   * Determines whether any element of an iterable satisfies a condition.
   * @param source an iterable
   * @param predicate a function to test each element for a condition.
   * @return true if any element of the source sequence passes the test in the specified
   * predicate; otherwise, false.
   */
  public static <TSource> boolean any(final Iterable<? extends TSource> source, final Function<TSource, Boolean> predicate) {
    for (final TSource tSource : source) {
      // Stops at the first passing element. An empty source gives false.
      if (predicate.apply(tSource)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Performs a projection of the elements of an iterable using a selector.
   * @param source an iterable
   * @param selector a transform function to apply to each element.
   * @return A Iterable that contains the elements of the input sequence transformed by the specified function.
   */
  public static <TSource, TResult> Iterable<TResult> select(final Iterable<? extends TSource> source, final Function<TSource, TResult> selector) {
    return new SelectIterable<>(source, selector);
  }

  /**
   * Create a hash set from an iterable.
   * @param enumerable The iterable to convert.
   * @return A hash set from the elements of the iterable.
   */
  public static <T> java.util.HashSet<T> createHashSet(final Iterable<? extends T> enumerable) {
    if (enumerable instanceof Collection<?>) {
      final Collection<T> collection = (Collection<T>) enumerable;
      // Duplicates collapse according to the elements' equals and hashCode.
      return new java.util.HashSet<T>(collection);
    } else {
      final java.util.HashSet<T> result = new java.util.HashSet<T>();
      for (final T t : enumerable) {
        result.add(t);
      }
      return result;
    }
  }

  /**
   * Returns the last element of an iterable, if such exists.
   * @param source The iterable.
   * @return The last element in the iterable, if such exists; null - otherwise.
   */
  public static <TSource> TSource lastOrDefault(final Iterable<? extends TSource> source) {
    if (source instanceof List<?>) {
      final int size = ((List<?>) source).size();
      // A List answers by index without traversal. An empty list gives null.
      return size > 0 ? ((List<TSource>) source).get(size - 1) : null;
    } else {
      TSource item = null;
      for (final TSource tSource : source) {
        item = tSource;
      }
      return item;
    }
  }

  /**
   * Returns elements from an iterable as long as a specified condition is true.
   * @param source The iterable to return elements from.
   * @param predicate A function to test each element for a condition.
   * @return An iterable that contains the elements from the input sequence that occur before
   * the element at which the test no longer passes.
   */
  public static <TSource> Iterable<TSource> takeWhile(final Iterable<? extends TSource> source,
                                                      final Function<TSource, Boolean> predicate) {
    return new TakeWhileIterable<>(source, predicate);
  }

  /**
   * Returns a specified number of contiguous elements from the start of a sequence.
   *
   * @param source The iterable to return elements from.
   * @param amount The number of elements to return.
   * @return An iterable that contains the specified number of elements from the start of the input sequence.
   */
  public static <TSource> Iterable<TSource> take(final Iterable<? extends TSource> source,
                                                 final int amount) {
    // Each pass gets its own counting predicate, which keeps its index across calls. For amount 2
    // it passes elements 0 and 1 and fails on the third, which TakeWhileIterator has already pulled
    // from the source. An amount of 0 or less yields nothing.
    return () -> new TakeWhileIterator<>(source.iterator(), new Function<TSource, Boolean>() {
      private int index = 0;

      @Override
      public Boolean apply(final TSource o) {
        return index++ < amount;
      }
    });
  }

  /**
   * Returns the element at a specified index in a iterable.
   *
   * @param source an iterable.
   * @param index The zero-based index of the element to retrieve.
   * @return The element at the specified position in the source iterable.
   * @throws IndexOutOfBoundsException if index is greater than or equal to the number of elements in the iterable.
   * or if index is less than zero.
   */
  public static <TSource> TSource elementAt(final Iterable<? extends TSource> source,
                                            final int index) throws IllegalArgumentException {
    // The null and negative checks come first, so a negative index fails without touching the
    // source.
    if (source == null) {
      throw new IllegalArgumentException("iterable cannot be null");
    }
    if (index < 0) {
      throw new IndexOutOfBoundsException("index must not be negative.");
    }

    if (source instanceof List<?>) {
      final List<TSource> list = (List<TSource>) source;
      // A List is indexed directly instead of being walked.
      if (index < list.size()) {
        return list.get(index);
      } else {
        throw new IndexOutOfBoundsException("index " + index + " is out of range (max.)" + list.size());
      }
    }

    // After the loop, i equals the number of elements. For example, with 3 elements and index 5
    // the message reports 3.
    int i = 0;
    for (TSource t : source) {
      if (i++ == index) {
        return t;
      }
    }
    // we didn't get enough elements from the iterator.
    throw new IndexOutOfBoundsException("index " + index + " is out of range (max.)" + i);
  }

  /**
   * Find index of the first element satisfying the predicate.
   */
  public static <T> int findIndex(final Iterable<T> iterables, final Predicate<T> finder) {
    // No match throws NoSuchElementException instead of returning a sentinel index.
    int i = 0;
    for (final T t : iterables) {
      if (finder.test(t)) {
        return i;
      }
      i++;
    }
    throw new NoSuchElementException();
  }

  /**
   * Creates a new iterable containing the elements from `these` that are not contained in `exceptThose`.
   */
  public static <T> Iterable<T> except(final Iterable<T> these, final Iterable<T> exceptThose) {
    if (these == null) {
      throw new IllegalArgumentException("these");
    }
    if (exceptThose == null) {
      throw new IllegalArgumentException("exceptThose");
    }
    // The exclusion set is built when except is called, but filtering is lazy. If exceptThose is
    // already a HashSet, that same instance is used, so later changes to it affect the result.
    // Duplicates in `these` are kept.
    final java.util.HashSet<T> hashSet = toHashSet(exceptThose);
    return new WhereIterable<>(these, e -> !hashSet.contains(e));
  }

  /**
   * Returns a iterable whose elements are the result of invoking the one-to-many transform function onto each element of the original {@code Iterable}.
   *
   * @param elements an iterable of elements to transform by
   * @param selector function whose result is the iterable containing elements for the new sequence of elements.
   * @param <R> the element type of the return sequence.
   * @param <T> the element type of the original sequence.
   * @return a new iterable sequence of elements derived from the original {@code Iterable}.
   */
  public static <T, R> IEnumerable<R> selectMany(final Iterable<T> elements, final Function<T, Iterable<R>> selector) {
    if (elements == null) {
      throw new IllegalArgumentException("elements");
    }
    if (selector == null) {
      throw new IllegalArgumentException("selector");
    }
    // An IEnumerable is used directly; any other iterable is wrapped first so that
    // SelectManyIterable can ask for an enumerator.
    if (elements instanceof IEnumerable<?>) {
      final IEnumerable<T> enumerable = (IEnumerable<T>) elements;
      return new SelectManyIterable<T, R>(enumerable, selector);
    } else {
      return new SelectManyIterable<T, R>(IEnumerable.create(elements), selector);
    }
  }

  private static final class WhereIterable<T> implements Iterable<T> {
    private final Iterable<T> source;
    private final Predicate<T> predicate;

    WhereIterable(final Iterable<T> source, final Predicate<T> predicate) {
      this.source = source;
      this.predicate = predicate;
    }

    @Override
    public Iterator<T> iterator() {
      return new WhereIterator<>(source.iterator(), predicate);
    }
  }

  private static final class WhereIterator<T> implements Iterator<T> {
    private final Iterator<T> source;
    private final Predicate<T> predicate;
    private T current;
    private boolean hasCurrent;

    WhereIterator(final Iterator<T> source, final Predicate<T> predicate) {
      this.source = source;
      this.predicate = predicate;
    }

    @Override
    public boolean hasNext() {
      // current holds one buffered match. advance runs only when nothing is buffered, so hasNext
      // can be called any number of times between next calls.
      if (!hasCurrent) {
        advance();
      }
      return hasCurrent;
    }

    @Override
    public T next() {
      if (!hasCurrent) {
        advance();
      }

      if (hasCurrent) {
        hasCurrent = false;
        return current;
      }
      throw new NoSuchElementException();
    }

    @Override
    public void remove() {
      source.remove();
    }

    private void advance() {
      // Stops at the first match so that only one element is buffered.
      while (source.hasNext() && !hasCurrent) {
        final T t = source.next();
        if (predicate.test(t)) {
          hasCurrent = true;
          current = t;
        }
      }
    }
  }

  private static final class SelectManyIterable<TSource, TResult> implements IEnumerable<TResult> {
    final IEnumerable<TSource> source;
    final Function<TSource, Iterable<TResult>> selector;

    SelectManyIterable(final IEnumerable<TSource> source, final Function<TSource, Iterable<TResult>> selector) {
      this.source = source;
      this.selector = selector;
    }

    @Override
    public IEnumerator<TResult> enumerator() {
      return new SelectManyIterator<>(source.enumerator(), selector);
    }
  }

  private static final class SelectManyIterator<TSource, TResult> implements IEnumerator<TResult> {
    IEnumerator<TSource> source;
    Function<TSource, Iterable<TResult>> selector;
    IEnumerator<TResult> inner;

    SelectManyIterator(final IEnumerator<TSource> source, final Function<TSource, Iterable<TResult>> selector) {
      this.source = source;
      this.selector = selector;
    }

    /**
     * Valid only after moveNext has returned true; before that inner is still null.
     */
    @Override
    public TResult current() {
      return inner.current();
    }

    @Override
    public boolean moveNext() {
      // The loop runs until an element is found or the source ends. While inner is null (before
      // the first call, or after an empty sub-sequence) the source is advanced directly; otherwise
      // the current sub-sequence is drained first.
      while (true) {
        if (inner != null) {
          if (inner.moveNext()) {
            return true;
          } else {
            if (!source.moveNext()) {
              return false;
            }
          }
        } else {
          if (!source.moveNext()) {
            return false;
          }
        }
        // Each source element is mapped to a sub-sequence and its first element is tried at once;
        // empty sub-sequences are dropped by resetting inner to null and looping, so moveNext
        // returns true only when current() has a value.
        inner = Bridge.wrapIterable(selector.apply(source.current())).enumerator();
        if (inner.moveNext()) {
          return true;
        } else {
          inner = null;
        }
      }
    }

    @Override
    public void reset() {
      // The next moveNext starts again from the source's first element.
      inner = null;
      source.reset();
    }

    @Override
    public void dispose() {
      // Drops the references held by the enumerator.
      inner = null;
      source = null;
      selector = null;
    }
  }

  /**
   * Compute minimum value of the elements in the iterables.
   */
  public static <T> double min(final Iterable<T> iterables, final Function<T, Double> selector) {
    // An empty source gives positive infinity. Any NaN value makes the result NaN, because
    // Math.min propagates it.
    double result = Double.POSITIVE_INFINITY;
    for (final T t : iterables) {
      result = Math.min(result, selector.apply(t));
    }
    return result;
  }

  /**
   * Compute minimum value of the elements in the iterables.
   * @param iterables the elements
   * @return the minimum value
   */
  public static double min(final Iterable<Double> iterables) {
    // An empty source gives positive infinity. A null element throws NullPointerException on
    // unboxing.
    double result = Double.POSITIVE_INFINITY;
    for (final double t : iterables) {
      result = Math.min(result, t);
    }
    return result;
  }

  /**
   * Compute maximum value of the elements in the iterables.
   */
  public static double max(final Iterable<Double> iterables) {
    // An empty source gives negative infinity. A null element throws NullPointerException on
    // unboxing.
    double result = Double.NEGATIVE_INFINITY;
    for (final double t : iterables) {
      result = Math.max(result, t);
    }
    return result;
  }

  /**
   * Creates a new iterable containing only the elements of {@code these} that are also contained in {@code keepThose}.
   */
  public static <T> Iterable<T> intersect(final Iterable<T> these, final Iterable<T> keepThose) {
    if (these == null) {
      throw new IllegalArgumentException("these");
    }
    if (keepThose == null) {
      throw new IllegalArgumentException("keepThose");
    }
    // Same as except: the set is built at call time, filtering happens during iteration, a HashSet
    // argument is used as is, and duplicates in `these` remain.
    final java.util.HashSet<T> hashSet = toHashSet(keepThose);
    return new WhereIterable<>(these, hashSet::contains);
  }

  private static <T> java.util.HashSet<T> toHashSet(final Iterable<T> elements) {
    if (elements instanceof java.util.HashSet<?>) {
      // The caller's set is returned without copying.
      return (java.util.HashSet<T>) elements;
    } else {
      return IterableExtensions.createHashSet(elements);
    }
  }

  /**
   * Determines whether all elements of an iterable satisfy a condition.
   *
   * @param elements an iterable of elements to apply the predicate to.
   * @param finder a function to test each element for a condition.
   * @param <T> the element type in the iterables.
   * @return true if every element of the source sequence passes the test in the specified
   * predicate; otherwise, false.
   */
  public static <T> boolean all(final Iterable<T> elements, final Function<T, Boolean> finder) {
    for (final T t : elements) {
      // Stops at the first failing element. An empty source gives true.
      if (!finder.apply(t)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Iterable that yields the elements of the source as long as the predicate holds.
   */
  static class TakeWhileIterable<T> implements Iterable<T> {
    private final Function predicate;
    private final Iterable<? extends T> source;

    public TakeWhileIterable(final Iterable<? extends T> source,
                             final Function<T, Boolean> predicate) {
      this.source = source;
      this.predicate = predicate;
    }

    @Override
    public Iterator<T> iterator() {
      return new TakeWhileIterator<>(
          source.iterator(), predicate
      );
    }
  }

  /**
   * Iterator that stops at the first element of the source which does not satisfy the predicate.
   */
  static class TakeWhileIterator<T> implements Iterator<T> {
    private Function<T, Boolean> predicate;
    private Iterator<? extends T> source;
    private boolean done;
    private boolean fetched;
    private T current;

    public TakeWhileIterator(final Iterator<? extends T> source, final Function<T, Boolean> func) {
      this.source = source;
      this.predicate = func;
    }

    @Override
    public boolean hasNext() {
      // Once an element fails the predicate, iteration ends for good, even if later source
      // elements would pass.
      if (this.done) return false;
      if (fetched) return true;
      if (!source.hasNext()) return false;
      fetched = true;
      // The failing element is taken from the source and is not returned.
      current = source.next();
      if (predicate.apply(current)) {
        return true;
      }
      done = true;
      return false;
    }

    @Override
    public T next() {
      if (this.done) {
        throw new IllegalStateException("Moved beyond end of Iterable.");
      }
      // Past the end this throws IllegalStateException, not NoSuchElementException.
      if (fetched || hasNext()) {
        fetched = false;
        return current;
      }
      throw new IllegalStateException("Moved beyond end of Iterable.");
    }
  }

  /**
   * Iterable that maps each element of the source using a selector.
   */
  static class SelectIterable<S, T> implements Iterable<T> {
    private final Function selector;
    private final Iterable<? extends S> source;

    public SelectIterable(final Iterable<? extends S> source,
                          final Function selector) {
      this.source = source;
      this.selector = selector;
    }

    @Override
    public Iterator<T> iterator() {
      return new SelectIterator<>(
          source.iterator(), selector
      );
    }
  }

  /**
   * Iterator that maps each element of the source using a selector.
   */
  static class SelectIterator<S, T> implements Iterator<T> {
    private Function selector;
    private Iterator<? extends S> source;

    public SelectIterator(final Iterator<? extends S> source,
                          final Function func) {
      this.source = source;
      this.selector = func;
    }

    @Override
    public boolean hasNext() {
      return source.hasNext();
    }

    @Override
    public T next() {
      // The selector runs once per next() call and never in hasNext. The raw Function makes this
      // cast unchecked.
      return (T) selector.apply(source.next());
    }
  }

  static class ReverseIterable<T> implements Iterable<T> {
    private final Iterable<? extends T> source;

    public ReverseIterable(final Iterable<? extends T> source) {
      this.source = source;
    }

    @Override
    public Iterator<T> iterator() {
      // A List is read in place, so the reverse view reflects the list's current contents. Any
      // other source is copied fully on each iterator() call, which never finishes for an infinite
      // source.
      if (source instanceof List<?>) {
        return new ReverseIterator<>((List<T>) source);
      } else {
        final ArrayList<T> list = new ArrayList<>();
        source.forEach(list::add);
        return new ReverseIterator<>(list);
      }
    }
  }

  static class ReverseIterator<T> implements Iterator<T> {
    private List<T> list;
    private int index;

    public ReverseIterator(final List<T> list) {
      this.list = list;
      // An empty list gives index -1, so hasNext is false immediately.
      this.index = list.size() - 1;
    }

    @Override
    public boolean hasNext() {
      return index >= 0;
    }

    @Override
    public T next() {
      return list.get(index--);
    }
  }

  static class OfTypeIterable<T> implements Iterable<T> {
    private final Class<T> type;
    private final Iterable<? super T> source;

    public OfTypeIterable(final Class<T> type,
                          final Iterable<? super T> source) {
      this.type = type;
      this.source = source;
    }

    @Override
    public Iterator<T> iterator() {
      // Filtering is eager and repeated on every iterator() call. The result is a snapshot of the
      // source at that moment, and the whole source is traversed even if only the first element is
      // read.
      final List<T> result = new ArrayList<>();
      Iterator<? super T> it = source.iterator();
      while (it.hasNext()) {
        final Object next = it.next();
        if (type.isInstance(next)) {
          result.add((T) next);
        }
      }
      return result.iterator();
    }
  }
}
