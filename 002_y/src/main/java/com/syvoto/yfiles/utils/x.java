package com.syvoto.yfiles.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * This is a helper class that provides LINQ-like operations on Iterables.
 */
@Deprecated
@Internal
public class x {
   private x() {
   }

   // The names below are those the obfuscated code uses for the operations of this class.

   /**
    * Converts an enumerable to an array; the same as {@link #toArray(Class, Iterable)}.
    */
   public static <T> T[] Ă(Class<T> clazz, Iterable<? extends T> iterable) {
      return toArray(clazz, iterable);
   }

   /**
    * Projects each element to a sequence and flattens the sequences into one, like .NET SelectMany.
    * The source is read lazily, each time the result is walked.
    */
   public static <T, R> GA<R> Ă(final Iterable<? extends T> enumeration, final Function<T, ? extends Iterable<? extends R>> selector) {
      return GA.ā(new Iterable<R>() {
         @Override
         public Iterator<R> iterator() {
            final Iterator<? extends T> outer = enumeration.iterator();
            return new Iterator<R>() {
               private Iterator<? extends R> inner;

               @Override
               public boolean hasNext() {
                  while (inner == null || !inner.hasNext()) {
                     if (!outer.hasNext()) {
                        return false;
                     }
                     inner = selector.apply(outer.next()).iterator();
                  }
                  return true;
               }

               @Override
               public R next() {
                  if (!hasNext()) {
                     throw new NoSuchElementException();
                  }
                  return inner.next();
               }
            };
         }
      });
   }

   /**
    * Projects each element; the same as {@link #select(Iterable, Function)}.
    */
   public static <T, R> Iterable<R> Ĉ(Iterable<? extends T> enumeration, Function<T, R> selector) {
      return select(enumeration, selector);
   }

   /**
    * Copies the elements into a new list; the same as {@link #toArrayList(Iterable)}.
    */
   public static <T> ArrayList<T> Ą(Iterable<? extends T> iterable) {
      return toArrayList(iterable);
   }

   /**
    * Filters the elements; the same as {@link #where(Iterable, Function)}.
    */
   public static <T> Iterable<T> Ą(Iterable<? extends T> source, Function<T, Boolean> predicate) {
      return where(source, predicate);
   }

   /**
    * Filters the elements; the same as {@link #where(Iterable, Function)}.
    */
   public static <T> Iterable<T> ā(Iterable<? extends T> source, Function<T, Boolean> predicate) {
      return where(source, predicate);
   }

   /**
    * Walks the elements in reverse order; the same as {@link #reverse(Iterable)}.
    */
   public static <T> Iterable<T> č(Iterable<? extends T> enumeration) {
      return reverse(enumeration);
   }

   /**
    * Gets the first element that matches, or null; the same as {@link #firstOrNull(Iterable, Function)}.
    */
   public static <T> T č(Iterable<T> enumeration, Function<T, Boolean> predicate) {
      return firstOrNull(enumeration, predicate);
   }

   /**
    * Tells whether there is any element; the same as {@link #any(Iterable)}.
    */
   public static <T> boolean Č(Iterable<T> enumeration) {
      return any(enumeration);
   }

   /**
    * Gets the first element, or null; the same as {@link #firstOrNull(Iterable)}.
    */
   public static <T> T ă(Iterable<T> enumeration) {
      return firstOrNull(enumeration);
   }

   /**
    * Gets the first element; the same as {@link #first(Iterable)}.
    */
   public static <T> T Ċ(Iterable<T> enumeration) {
      return first(enumeration);
   }

   /**
    * Gets the last element, or null; the same as {@link #lastOrNullFast(Iterable)}.
    */
   public static <T> T Ć(Iterable<? extends T> iterable) {
      return lastOrNullFast(iterable);
   }

   /**
    * Gets the smallest selected value; the same as {@link #min(Iterable, Function)}.
    */
   public static <T> double Ć(Iterable<T> iterable, Function<T, Double> keySelection) {
      return min(iterable, keySelection);
   }

   /**
    * Gets the last element, or null; the same as {@link #lastOrNull(Iterable)}.
    */
   public static <T> T Ď(Iterable<? extends T> enumeration) {
      return lastOrNull(enumeration);
   }

   /**
    * Converts an enumerable to an array.
    * @param clazz The element type for the array.
    * @param iterable The enumeration to convert.
    * @param <T> The type of elements in the enumeration.
    * @return An array of the given type.
    */
   @SuppressWarnings("unchecked")
   public static <T> T[] toArray(Class<T> clazz, Iterable<? extends T> iterable) {
      // For a Collection, the array is sized from size() before iterating, so the collection must
      // not change while it is copied. Other iterables are first collected into a list.
      if (iterable instanceof Collection) {
         T[] result = (T[]) Array.newInstance(clazz, ((Collection) iterable).size());
         int i = 0;
         for (T t : iterable) {
            result[i++] = t;
         }
         return result;
      }

      ArrayList<T> list = ArrayListHelper.createArrayList(iterable);
      return list.toArray((T[]) Array.newInstance(clazz, list.size()));
   }

   /**
    * Converts an enumerable of double values to a double array.
    */
   public static double[] toDoubleArray(Iterable<? extends Double> iterable) {
      if (iterable instanceof Collection) {
         double[] result = new double[((Collection<?>) iterable).size()];
         int i = 0;
         for (Double t : iterable) {
            // Unboxing a null element throws NullPointerException.
            result[i++] = t;
         }
         return result;
      }

      return toDoubleArray(ArrayListHelper.createArrayList(iterable));
   }

   /**
    * Convert the specified enumerable to an ArrayList
    *
    * @param iterable The enumerable to convert
    * @return the ArrayList
    */
   public static <T> ArrayList<T> toArrayList(Iterable<? extends T> iterable) {
      ArrayList<T> list = new ArrayList<>();
      for (T t : iterable) {
         list.add(t);
      }
      return list;
   }

   /**
    * Concatenates the specified enumerables. The elements of each enumerable are consumed only if the elements of the previous enumerable have been consumed before.
    * @param a The first enumerable.
    * @param b The second enumerable.
    * @return An enumerable containing all elements of the given enumerables.
    */
   public static <T> IEnumerable<T> concat(Iterable<T> a, Iterable<T> b) {
      return IEnumerable.concat(a, b);
   }

   /**
    * Returns the first element of the enumeration satisfying a predicate or null if no such element is found.
    * @param enumeration The enumeration to search for a value.
    * @param predicate The predicate.
    * @param <T> The type of elements in the enumeration.
    * @return The first element of the enumeration satisfying the predicate
    * or <code>null</code> if no such element is found.
    */
   public static <T> T firstOrNull(Iterable<T> enumeration, Function<T,Boolean> predicate) {
      for (T item : enumeration) {
         if (predicate.apply(item)) {
            return item;
         }
      }
      return null;
   }

   /**
    * Returns the first element of the enumeration satisfying a predicate.
    * @param enumeration The enumeration to search for a value.
    * @param predicate The predicate.
    * @param <T> The type of elements in the enumeration.
    * @return The first element of the enumeration satisfying the predicate
    * @throws NoSuchElementException if no such element is found.
    */
   public static <T> T first(Iterable<T> enumeration, Function<T,Boolean> predicate) {
      for (T item : enumeration) {
         if (predicate.apply(item)) {
            return item;
         }
      }
      throw new NoSuchElementException();
   }

   /**
    * Returns the first element of the enumeration or null if the enumeration is empty.
    * @param enumeration The enumeration to search for a value.
    * @param <T> The type of elements in the enumeration.
    * @return The first element of the enumeration or <code>null</code>
    * if the enumeration is empty.
    */
   public static <T> T firstOrNull(Iterable<T> enumeration) {
      Iterator<T> iterator = enumeration.iterator();
      if (iterator.hasNext()) {
         return iterator.next();
      }
      return null;
   }

   /**
    * Returns the first element of the enumeration.
    * @param enumeration The enumeration to search for a value.
    * @param <T> The type of elements in the enumeration.
    * @return The first element of the enumeration
    * @throws NoSuchElementException if the enumeration is empty
    */
   public static <T> T first(Iterable<T> enumeration) {
      Iterator<T> iterator = enumeration.iterator();
      if (iterator.hasNext()) {
         return iterator.next();
      }
      throw new NoSuchElementException();
   }

   /**
    * Returns the number of elements in a given enumeration that fulfills a specified condition.
    * @param enumeration The enumeration that contains the elements to be tested.
    * @param predicate A function to test each element for a condition.
    * @param <T> The type of elements in the enumeration.
    * @return The number of elements in the specified sequence that satisfy the condition
    * in the predicate function.
    */
   public static <T> int count(Iterable<T> enumeration, Function<T, Boolean> predicate) {
      int count = 0;
      for (T t : enumeration) {
         if (predicate.apply(t)) {
            count++;
         }
      }
      return count;
   }

   /**
    * Returns the number of elements in a given enumeration.
    * @param enumeration The enumeration that contains the elements to be tested.
    * @param <T> The type of elements in the enumeration.
    * @return The number of elements in the specified sequence.
    * @see #count(Iterable, Function)
    */
   public static <T> int count(Iterable<T> enumeration) {
      int count = 0;
      for (T ignored : enumeration) {
         count++;
      }
      return count;
   }

   /**
    * Returns a Java Collections ArrayList that contains
    * all elements of the given enumeration.
    *
    * @param enumeration The enumeration to be made into a Java Collections ArrayList
    * @return A Java Collections ArrayList with all elements of the enumeration
    * @see #toArray
    */
   public static <T> ArrayList<T> toList(Iterable<T> enumeration) {
      return ArrayListHelper.createArrayList(enumeration);
   }


   /**
    * Filters <code>enumeration</code> so that only instances of <code>targetType</code>
    * are enumerated
    *
    * @param targetType The class of the objects in the result enumeration
    * @param enumeration The unfiltered enumeration
    * @param <TTarget> The type the enumerable is to get filtered by
    * @return A new enumeration wrapping enumeration that only contains instances of <code>targetType</code>
    */
   public static <TTarget> Iterable<TTarget> ofType(Class<TTarget> targetType, Iterable<? super TTarget> enumeration) {
      return new OfTypeIterable<>(targetType, enumeration);
   }

   /**
    * Returns the filtered enumeration containing the items of the input enumeration
    * that match the specified predicate.
    * This operator uses deferred execution and streams its results.
    *
    * @param enumeration An enumeration to filter
    * @param predicate The predicate
    * @param <T> the element type
    * @return A filtered enumeration with elements of the input enumeration that match the specified predicate
    */
   @Internal
   public static <T> Iterable<T> filter(final Iterable<T> enumeration, final Function<T, Boolean> predicate) {
      return new Iterable<T>() {
         @Override
         public Iterator<T> iterator() {
            final Iterator<T> iterator = enumeration.iterator();
            // Each iterator() call starts a fresh pass over the source; the started flag records
            // whether the look-ahead for the current element has already run, so repeated
            // hasNext() calls do not skip elements.
            return new Iterator<T>() {
               private boolean started = false;
               private boolean hasCurrent = false;
               private T current = null;

               public boolean hasNext() {
                  if (!started) {
                     started = true;
                     // The assignment inside the condition leaves hasCurrent false when the source
                     // runs out, even if earlier elements were rejected; a predicate result of
                     // null counts as a rejection here because of Boolean.TRUE.equals.
                     while ((hasCurrent = iterator.hasNext())) {
                        current = iterator.next();
                        if (Boolean.TRUE.equals(predicate.apply(current))) {
                           break;
                        }
                     }
                  }
                  return hasCurrent;
               }

               public T next() {
                  if (!started) {
                     hasNext();
                  }
                  if (hasCurrent) {
                     // Resetting started forces the next hasNext() or next() to search again, so
                     // each accepted element is returned exactly once.
                     started = false;
                     return current;
                  }
                  throw new NoSuchElementException();
               }

               public void remove() {
                  throw new UnsupportedOperationException();
               }
            };
         }
      };
   }

   /**
    * Java Collections implementation of the .NET Extension method Contains to check if an object is contained in an enumeration
    * Determines whether a sequence contains a specified element by using the default equality comparer.
    * @param enumeration An enumeration in which to locate a value
    * @param item The object to locate in the sequence
    * @param <T> the element type
    * @return <code>true</code> if the enumeration contains the item, <code>false</code> otherwise
    */
   public static <T> boolean contains(Iterable<T> enumeration, T item) {
      for (T value : enumeration) {
         // value.equals is called on each element, so a null element throws NullPointerException;
         // a null item is simply never matched.
         if (value.equals(item)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Java Collections implementation of the .NET Extension method Any to check if an enumeration is empty
    * Determines whether a sequence has any elements.
    * @param enumeration enumeration to check
    * @param <T> the element type
    * @return <code>true</code> if the enumeration has at least one element, <code>false</code> otherwise
    */
   public static <T> boolean any(Iterable<T> enumeration) {
      return enumeration.iterator().hasNext();
   }

   /**
    * Creates a map from the enumeration using the given key and value selectors.
    * @param enumeration The enumeration to convert.
    * @param keySelector The function that computes the key of an element.
    * @param valueSelector The function that computes the value of an element.
    * @param <T> The type of elements in the enumeration.
    * @param <K> The type of the keys.
    * @param <V> The type of the values.
    * @return A map containing the selected keys and values.
    */
   public static <T, K, V> Map<K, V> toMap(Iterable<T> enumeration, Function<T, K> keySelector, Function<T, V> valueSelector) {
      HashMap<K, V> map = new HashMap<>();
      for (T item : enumeration) {
         // If two elements share a key, the later element's value overwrites the earlier one. Null
         // keys and values are allowed by HashMap.
         map.put(keySelector.apply(item), valueSelector.apply(item));
      }
      return map;
   }

   /**
    * Creates a map from the enumeration that maps the selected key to each element.
    * @param enumeration The enumeration to convert.
    * @param keySelector The function that computes the key of an element.
    * @param <T> The type of elements in the enumeration.
    * @param <K> The type of the keys.
    * @return A map from the selected keys to the elements.
    */
   public static <T, K> Map<K, T> toMap(Iterable<? extends T> enumeration, Function<T, K> keySelector) {
      HashMap<K, T> map = new HashMap<>();
      for (T item : enumeration) {
         map.put(keySelector.apply(item), item);
      }
      return map;
   }

   /**
    * Java Collections implementation of the .NET Extension method Last() to return the last item of an enumeration
    * or null if empty
    * @param enumeration The enumeration to search for a value.
    * @param <T> The type of elements in the enumeration.
    * @return  The last element or <c>null</c> if the enumeration is empty
    */
   public static <T> T lastOrNull(Iterable<? extends T> enumeration) {
      // A null element at the end cannot be told apart from an empty enumeration.
      T last = null;
      for (T element : enumeration) {
         last = element;
      }
      return last;
   }

   /**
    * Java Collections implementation of the .NET Extension method Aggregate
    * @param enumeration The enumeration to search for a value.
    * @param seed The initial accumulator value.
    * @param func An accumulator function to be invoked on each element.
    * @param <T> The type of elements in the enumeration.
    * @param <K> The type of the result.
    * @return  The final accumulator value
    */
   public static <T, K> K aggregate(Iterable<? extends T> enumeration, K seed, BiFunction<K, T, K> func) {
      K result = seed;
      for (T item : enumeration) {
         result = func.apply(result, item);
      }
      return result;
   }

  public static <TSource>  double sumDouble(Iterable<? extends TSource> enumeration,Function<TSource,Double> trans){
    double sum=0;
    for (TSource item : enumeration) {
        sum+= trans.apply(item);
    }
    return sum;
}

  public static <TSource>  int sumInt(Iterable<? extends TSource> enumeration,Function<TSource,Integer> trans){
    int sum=0;
    for (TSource item : enumeration) {
        // The int sum can overflow and wrap around silently, for example Integer.MAX_VALUE plus 1
        // gives Integer.MIN_VALUE. A null result from trans throws NullPointerException.
        sum+= trans.apply(item);
    }
    return sum;
}

    public static <TSource> Iterable<TSource> reverse(final Iterable<? extends TSource> enumeration) {
        return new ReverseIterable<>(enumeration);
  }


  /**
   * This only changes the static type and checks nothing; a wrong element type shows up later as a
   * ClassCastException where the elements are used.
   */
  public static <TResult> Iterable<TResult> cast(final Iterable iterable) {
     return iterable;
  }


    public static <TSource> boolean any(final Iterable<? extends TSource> enumeration, Function<TSource, Boolean> predicate) {
        for (TSource item : enumeration) {
           if (predicate.apply(item)) {
              return true;
           }
        }
        return false;
    }
    public static <TSource,TResult> Iterable<TResult> select(final Iterable<? extends TSource> enumeration, final Function<TSource, TResult> selector) {
         return new SelectIterable<>(enumeration, selector);
    }

  /**
   * Java Collections implementation of the .NET Extension method ToHashSet to create a HashSet from an Iterable or a collection if possible
   * Creates a HashSet from an IEnumerable
   * @param iterable Enumeration to add to the HashSet
   * @param  <T> the element type
   * @return a HashSet of the enumeration
   */
  public static <T> HashSet<T> toHashSet(Iterable<? extends T> iterable) {
    if (iterable instanceof Collection) {
      return new HashSet<>((Collection<? extends T>)iterable);
    }

    HashSet<T> result = new HashSet<>();
    for (T t : iterable) {
      result.add(t);
    }
    return result;
  }
    /**
   * Java Collections implementation to optimize the underlying type might be a List.
     * @param iterable The enumeration to search for a value.
     * @return  The last element or <c>null</c> if the enumeration is empty
     */
    public static <TSource> TSource lastOrNullFast(Iterable<? extends TSource> iterable) {
        if (iterable instanceof List<?>) {
            // For an empty list this is -1, so null is returned; for a list of three elements it
            // is 2, so get(2) is returned without iterating.
            int lengthMinusOne = ((List<?>)iterable).size() - 1;
            return lengthMinusOne >= 0 ? ((List<TSource>)iterable).get(lengthMinusOne) : null;
        } else {
            TSource last = null;
            for (TSource element : iterable) {
                last = element;
            }
            return last;
        }
    }

   public static <TSource> Iterable<TSource> where(final Iterable<? extends TSource> source, Function<TSource, Boolean> predicate) {
       return new WhereIterable<>(source, predicate);
   }

  /**
   * Returns at most the first {@code count} elements of the {@link Iterable}.
   * @param iterable The enumeration to take the elements from.
   * @param count The number of elements to take from the beginning of the enumeration.
   * @param <T> The type of elements in the enumeration.
   * @return An {@link Iterable} with the given number of elements at most.
   */
  public static <T> Iterable<T> take(Iterable<? extends T> iterable, final int count) {
    // The predicate keeps a counter, so it is stateful; it is created anew for each pass over the
    // returned Iterable, so every pass starts counting from the first element. A count of zero or
    // below yields nothing.
    return () -> where(iterable, new Function<T, Boolean>() {
      private int index = 0;
      @Override
      public Boolean apply(T v) {
        index++;
        return index <= count;
      }
    }).iterator();
  }

  /**
   * Gets the element at the position specified by i. 0 gets the first element, 1 gets the second element and so on...
   * @param iterable The enumeration to search for the index.
   * @param index The index of the wanted element.
   * @param <TSource> The type of elements in the enumeration.
   * @return The specified item from the Iterable
   * @throws IllegalArgumentException If iterable is null.
   */
  public static <TSource> TSource elementAt(Iterable<? extends TSource> iterable, int index) throws IllegalArgumentException {
    if (iterable == null) {
      throw new IllegalArgumentException("iterable cannot be null");
    }
    if (index < 0) {
      throw new IndexOutOfBoundsException("index must not be negative.");
    }
    if (iterable instanceof List<?>) {
      // Lists are indexed directly; other iterables are walked, so the cost grows with index.
      if (index < ((List<?>) iterable).size()) {
        return ((List<TSource>)iterable).get(index);
      }
      else throw new IndexOutOfBoundsException("index " + index + " is out of range (max.)" + ((List<?>)iterable).size());
    }
    int count = 0;
    for (TSource item : iterable) {
      // After the loop, count holds the number of elements seen; for three elements and index 5,
      // the message reports 3.
      if (count++ == index) {
        return item;
      }
    }
    throw new IndexOutOfBoundsException("index " + index + " is out of range (max.)" + count); 
  }
  /**
   * Returns the zero-based position of the first match and throws NoSuchElementException if
   * nothing matches, rather than returning -1.
   */
  public static <T> int indexOf(Iterable<T> iterable, Predicate<T> predicate) {
    int i = 0;
    for (T item : iterable) {
      if(predicate.test(item)) {
        return i;
      }
      i++;
    }
    throw new NoSuchElementException();
  }

  /**
   * Iterable implementation of the .NET Enumerable extension method Except.
   * </br> 
   * Returns an enumeration containing all elements from iterable these that are not excluded 
   * @param these The elements to filter.
   * @param exceptThis The elements which will be removed from this.
   * @param <T> The type of elements in the enumeration.
   * @return The resulting elements.
   * @throws IllegalArgumentException If these or exceptThose is null.
   */
  public static <T> Iterable<T> except(Iterable<T> these, Iterable<T> exceptThis) {
    if (these == null)
    {
      throw new IllegalArgumentException("these");
    }
    if (exceptThis == null)
    {
      throw new IllegalArgumentException("exceptThose");
    }
    
    // The excluded set is built once, when except() is called, so later changes to exceptThis are
    // not seen, unless exceptThis is itself a HashSet, which is used as is and read live. The same
    // applies to intersect().
    HashSet<T> hs = asHashSet(exceptThis);
    // Filtering is lazy: elements of these are tested only while the result is iterated, and
    // duplicates in these are kept.
    return new FilterIterable<>(these, item -> !hs.contains(item));
  }




  /** Iterable implementation of the .NET Enumerable extension method SelectMany.
   * 
   * @param elements The input sequence.
   * @param selector The sub enumeration selection function.
   * @param <T> The type of elements of the input sequence.
   * @param <R> The type of the elements of the resulting enumerable.
   * @return All selected elements if the sub enumerations as one flat enumeration.
   * @throws IllegalArgumentException If elements or selector is <code>null</code>.
   */  
  public static <T, R> IEnumerable<R> selectMany(Iterable<T> elements, Function<T, Iterable<R>> selector)
  {
    if (elements == null) {
      throw new IllegalArgumentException("elements");
    }
    if (selector == null) {
      throw new IllegalArgumentException("selector");
    }

    // A source that already is an IEnumerable is used directly; any other Iterable is adapted first.
    if (elements instanceof IEnumerable) {
      return new FlatMapEnumerable<>((IEnumerable) elements, selector);
    }

    IEnumerable<T> source = IEnumerable.create(elements);
    return new FlatMapEnumerable<>(source, selector);
  }

  

/** 
 * Iterable implementation of the .NET Enumerable extension method Min with input type double.
 * It is similar to .NET Min(T) when available. 
 * @param iterable The input sequence.
 * @param keySelection The selector function to select the double values.
 * @return The minimum selected input value.
 */
public static <T> double min( Iterable<T> iterable, Function<T, Double> keySelection) 
{
  // An empty input returns positive infinity, and max() returns negative infinity, instead of
  // throwing. Math.min and Math.max let a NaN value win.
  double minimum = Double.POSITIVE_INFINITY;
  for (T item : iterable)
  {
    minimum = Math.min(minimum,keySelection.apply(item));
  }
  return minimum; 
}

/** 
 * Iterable implementation of the .NET Enumerable extension method Min.
 * It is similar to .NET Min(T) when available. 
 * @param iterable The input sequence.
 * @return The minimum selected input value.
 */
public static double min(Iterable<Double> iterable) 
{
  double minimum = Double.POSITIVE_INFINITY;
  for (Double item : iterable)
  {
    minimum = Math.min(minimum,item);
  }
  return minimum; 
}

/** 
 * Iterable implementation of the .NET Enumerable extension method Max.
 * It is similar to .NET Max(T) when available. 
 * @param iterable The input sequence.
 * @return The maximum selected input value.
 */
public static double max(Iterable<Double> iterable) 
{
  double maximum = Double.NEGATIVE_INFINITY;
  for (Double item : iterable)
  {
    maximum = Math.max(maximum,item);
  }
  return maximum; 
}
  
  /** Iterable implementation of the .NET Enumerable extension method Intersect.
   * 
   * @param these The input sequence.
   * @param keepThose The input sequence which contains the elements which will be kept.
   * @param <T> The type of elements of the input sequence.
   * @return The resulting elements.
   * @throws IllegalArgumentException If these or keepThose is <code>null</code>.
   */    
  public static <T> Iterable<T> intersect(Iterable<T> these, Iterable<T> keepThose)  {
    if (these == null)
    {
      throw new IllegalArgumentException("these");
    }
    if (keepThose == null)
    {
      throw new IllegalArgumentException("keepThose");
    }
    HashSet<T> hs = asHashSet(keepThose);
    return new FilterIterable<T>(these, hs::contains);
  }

  private static <T> HashSet<T> asHashSet(Iterable<T> these)  {
    // A HashSet argument is returned without copying, so callers must not change the result.
    if (these instanceof HashSet<?>) {
      return (HashSet<T>) these;
    }
    return toHashSet(these);
  }

  /**
   * Java Collections implementation of the .NET Extension method All
   * Determines whether all elements of a sequence satisfy a condition.
   * @param enumeration enumeration to check
   * @param <T> the element type
   * @return <code>true</code> if all the elements of the enumeration fulfill the predicate,
   * <code>false</code> otherwise
   */
  public static <T> boolean all(Iterable<T> enumeration, Function<T,Boolean> predicate) {
    for (T item : enumeration) {
      // An empty enumeration gives true, and evaluation stops at the first element that fails.
      if (!predicate.apply(item)) {
        return false;
      }
    }
    return true;
  }

  private static final class FilterIterator<T> implements Iterator<T> {
    private final Iterator<T> iterator;
    private final Predicate<T> predicate;

    private boolean hasCurrent;
    private T current;

    FilterIterator(Iterator<T> iterator, Predicate<T> predicate) {
      this.iterator = iterator;
      this.predicate = predicate;
    }

    @Override
    public boolean hasNext() {
      // An element found by an earlier hasNext() is kept until next() hands it out, so several
      // hasNext() calls in a row do not skip elements.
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
      else {
        throw new NoSuchElementException();
      }
    }

    /**
     * This passes removal to the source iterator, which removes the last element it returned.
     * After a hasNext() that ran ahead, that element may differ from the one last returned by
     * next().
     */
    @Override
    public void remove() {
      iterator.remove();
    }

    private void advance() {
      while (iterator.hasNext() && !hasCurrent) {
        T next = iterator.next();
        if (predicate.test(next)) {
          current = next;
          hasCurrent = true;
        }
      }
    }
  }

  private static final class FilterIterable<T> implements Iterable<T> {
    private final Iterable<T> source;
    private final Predicate<T> predicate;

    FilterIterable(Iterable<T> source, Predicate<T> predicate) {
      this.source = source;
      this.predicate = predicate;
    }

    @Override
    public Iterator<T> iterator() {
      return new FilterIterator<>(source.iterator(), predicate);
    }
  }

  private static final class FlatMapEnumerator<TSource, TResult> implements IEnumerator<TResult> {
    IEnumerator<TSource> sourceEnumerator;
    Function<TSource, Iterable<TResult>> selector;
    IEnumerator<TResult> currentEnumerator;

    FlatMapEnumerator(IEnumerator<TSource> sourceEnumerator, Function<TSource, Iterable<TResult>> selector) {
      this.sourceEnumerator = sourceEnumerator;
      this.selector = selector;
    }

    /**
     * Valid only after moveNext() returned true; before that, currentEnumerator is null.
     */
    @Override
    public TResult current() {
      return currentEnumerator.current();
    }

    @Override
    public boolean moveNext() {
      // The loop skips source elements whose selected sub-enumeration is empty, so a run of empty
      // results never ends the flattening early; it returns false only when the source itself is
      // exhausted.
      while (true) {
        boolean hasNext;
        if (currentEnumerator != null) {
          hasNext = currentEnumerator.moveNext();
          if (hasNext) {
            return true;
          }
          hasNext = sourceEnumerator.moveNext();
        } else {
          hasNext = sourceEnumerator.moveNext();
        }

        if (hasNext) {
          // The sub-enumeration is built from the element just advanced to in the source; this
          // relies on current() returning the current source element after a true result from moveNext().
          currentEnumerator = IEnumerable.create(selector.apply(sourceEnumerator.current())).enumerator();
          hasNext = currentEnumerator.moveNext();
          if (hasNext) {
            return true;
          }
          currentEnumerator = null;
        } else {
          return false;
        }
      }
    }

    /**
     * Dropping the current sub-enumeration before resetting the source makes the next moveNext() start
     * again from the first source element.
     */
    @Override
    public void reset() {
      currentEnumerator = null;
      sourceEnumerator.reset();
    }

    /**
     * After this call the enumerator cannot be used again, because the source and selector are
     * cleared.
     */
    @Override
    public void dispose() {
      currentEnumerator = null;
      sourceEnumerator = null;
      selector = null;
    }
  }

  private static final class FlatMapEnumerable<TSource, TResult>
          implements IEnumerable<TResult> {
    final IEnumerable<TSource> source;
    final Function<TSource, Iterable<TResult>> selector;

    FlatMapEnumerable(IEnumerable<TSource> source, Function<TSource, Iterable<TResult>> selector) {
      this.source = source;
      this.selector = selector;
    }

    public IEnumerator<TResult> enumerator() {
      return new FlatMapEnumerator<TSource, TResult>(source.enumerator(), selector);
    }
  }


  /**
   * An Iterator that yields the values that satisfy the predicate and skips those that do not.
   *
   */
  static class WhereIterator<T> implements Iterator<T> {
    private Function<T, Boolean> predicate;
    private Iterator<? extends T> iterator;
    private boolean finished;
    private boolean peeked;
    private T current;

    public WhereIterator(Iterator<? extends T> iterator, Function<T, Boolean> predicate) {
      this.iterator = iterator;
      this.predicate = predicate;
    }


    @Override
    public boolean hasNext() {
      if (finished) {
        return false;
      }

      // peeked means current holds an element already taken from the source that passed the
      // predicate and has not yet been returned; only then may hasNext() answer true without
      // touching the source.
      while (!peeked) {
        if (!iterator.hasNext()) {
          finished = true;
          return false;
        }
        current = iterator.next();
        if (predicate.apply(current)) {
          peeked = true;
        }
      }
      return true;
    }

    @Override
    public T next() {
      // Running past the end raises IllegalStateException here rather than NoSuchElementException.
      if (finished) {
        throw new IllegalStateException("Moved beyond end of Iterable.");
      } else {
        if (!peeked && !hasNext()) {
          throw new IllegalStateException("Moved beyond end of Iterable.");
        } else {
          peeked = false;
          return current;
        }
      }
    }

  }

  /**
   * Yields the values that satisfy a predicate.
   *
   * @param <T> Item Type of the WhereIterable.
   */
  static class WhereIterable<T> implements Iterable<T> {
    private final Function predicate;
    private final Iterable<? extends T> source;

    public WhereIterable(Iterable<? extends T> source, Function<T, Boolean> predicate) {
      this.source = source;
      this.predicate = predicate;
    }

    @Override
    public Iterator<T> iterator() {
      return new WhereIterator<T>(source.iterator(), predicate);
    }
  }

  static class SelectIterator<S, T> implements Iterator<T> {
    private Function selector;
    private Iterator<? extends S> source;

    public SelectIterator(Iterator<? extends S> source, Function selector) {
      this.source = source;
      this.selector = selector;
    }

    @Override
    public boolean hasNext() {
      return source.hasNext();
    }

    @Override
    public T next() {
      return  (T)selector.apply(source.next());
    }
  }

  static class SelectIterable<S, T> implements Iterable<T> {
    private final Function selector;
    private final Iterable<? extends S> source;

    public SelectIterable(Iterable<? extends S> source, Function selector) {
      this.source = source;
      this.selector = selector;
    }

    @Override
    public Iterator<T> iterator() {
      return new SelectIterator<S, T>(source.iterator(), selector);
    }

  }

  static class ReverseIterator<T> implements Iterator<T> {
    private List<T> list;
    private int index;

    /**
     * The size is read once, so the list must not shrink while the reverse iteration is running.
     * next() does not check hasNext(), and going past the start throws the list's own index
     * exception.
     */
    public ReverseIterator(List<T> list) {
      this.list = list;
      index = list.size()-1;
    }


    @Override
    public boolean hasNext() {
      return index>=0;
    }

    @Override
    public T next() {
      return list.get(index--);
    }
  }

  static class ReverseIterable<T> implements Iterable<T> {
    private final Iterable<? extends T> source;
    public ReverseIterable(Iterable<? extends T> source){
      this.source = source;
    }

    @Override
    public Iterator<T> iterator() {

      // A List is reversed in place by index. Any other source is copied into a new list on every
      // iterator() call.
      if (source instanceof List) {
        return new ReverseIterator<T>((List) source);
      }

      ArrayList<T> list = new ArrayList<>();
      source.forEach(list::add);

      return new ReverseIterator<T>(list);
    }
  }

  static class OfTypeIterable<T> implements Iterable<T> {
    private final Class<T> type;
    /**
     * The filter is applied eagerly: every call to iterator() walks the whole source and copies
     * matching elements into a new list, so the result reflects the source at that moment, and an
     * endless source never returns.
     */
    private final Iterable<? super T> source;

    public OfTypeIterable(Class<T> type, Iterable<? super T> source) {
      this.type = type;
      this.source = source;
    }

    @Override
    public Iterator<T> iterator() {
      List<T> cast = new ArrayList<>();
      for (Iterator<? super T> iterator = source.iterator(); iterator.hasNext(); ) {
        Object object = iterator.next();
        if (type.isInstance(object)) {
          cast.add((T) object);
        }
      }

      return cast.iterator();
    }
  }

}
