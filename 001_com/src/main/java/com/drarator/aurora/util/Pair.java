package com.drarator.aurora.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import com.google.common.base.Function;

/**
 * Two values held together. Either value may be null. Subclasses give the two ends their own
 * names (start/end, control station/line number, internal/external ...).
 * <p>
 * The stream form is first, then second, each written as an object; the file converters read
 * old files in that same order.
 * <p>
 * Pairs sort by their first value, then by their second. A value that is not Comparable does not
 * decide the order; null sorts before any other value.
 */
public class Pair<T, R> implements Externalizable, Cloneable, Comparable<Pair<T, R>>
{
    private static final long serialVersionUID = -8077011947916753062L;

    public T first;
    public R second;

    /**
     * A public no-arg constructor is required by Externalizable.
     */
    public Pair() { }

    public Pair(T first, R second)
    {
        this.first = first;
        this.second = second;
    }

    /**
     * Shorthand for the two-argument constructor, letting the compiler infer the types.
     */
    public static <T, R> Pair<T, R> of(T first, R second)
    {
        return new Pair<T, R>(first, second);
    }

    /**
     * @return a function giving the first value of a pair, e.g. for transforming collections
     */
    public static <T, R> Function<Pair<T, R>, T> GetFirst()
    {
        // A new function is made on each call. Applying it to a null pair throws
        // NullPointerException.
        return new Function<Pair<T, R>, T>()
        {
            public T apply(Pair<T, R> pair)
            {
                return pair.first;
            }
        };
    }

    public T getFirst()
    {
        return first;
    }

    public void setFirst(T first)
    {
        this.first = first;
    }

    public R getSecond()
    {
        return second;
    }

    public void setSecond(R second)
    {
        this.second = second;
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Writing first and then second is the stored format. Swapping the two calls would break
        // reading existing streams and files.
        out.writeObject(first);
        out.writeObject(second);
    }

    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        first = (T) in.readObject();
        second = (R) in.readObject();
    }

    /**
     * A shallow copy: the copy holds the same two references as this pair.
     */
    @Override
    public Object clone()
    {
        try
        {
            // The clone is shallow, so MasterCloner's copy of a Pair still shares both of its
            // values.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Pair is Cloneable, so Object.clone cannot refuse.
            throw new InternalError(e);
        }
    }

    public int compareTo(Pair<T, R> other)
    {
        int result = compareValues(first, other.first);
        if (result != 0)
            return result;
        return compareValues(second, other.second);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareValues(Object a, Object b)
    {
        // The same reference, including two nulls, compares as equal.
        if (a == b)
            return 0;
        if (a == null)
            return -1;
        if (b == null)
            return 1;
        // compareTo is called only when b is of a's class or a subclass of it. For example,
        // Integer 1 against String "x" falls through to 0.
        if (a instanceof Comparable && a.getClass().isInstance(b))
            return ((Comparable) a).compareTo(b);
        // This is the reverse case, where a is an instance of b's class or of a subclass, with the
        // result negated.
        if (b instanceof Comparable && b.getClass().isInstance(a))
            return -((Comparable) b).compareTo(a);
        // Values that cannot be compared tie, so compareTo can give 0 where equals gives false.
        return 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // getClass is used instead of instanceof, so a Pair and a subclass holding the same values
        // are unequal both ways, which keeps equals symmetric.
        if (obj == null || obj.getClass() != getClass())
            return false;
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return equal(first, other.first) && equal(second, other.second);
    }

    private static boolean equal(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode()
    {
        int hash = (first == null) ? 0 : first.hashCode();
        // For example, hashes (1, 2) give 31 * 1 + 2 = 33, while (2, 1) gives 63, so swapped
        // values usually hash differently.
        return 31 * hash + ((second == null) ? 0 : second.hashCode());
    }

    @Override
    public String toString()
    {
        return "(" + first + ", " + second + ")";
    }
}
