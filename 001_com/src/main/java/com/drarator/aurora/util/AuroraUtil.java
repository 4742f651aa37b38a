package com.drarator.aurora.util;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.filing.filer.VersioningInputStream;
import com.drarator.aurora.filing.filer.VersioningOutputStream;
import com.drarator.aurora.filing.filer.conversions.NameMap;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.util.identifiers.Identifier;

import com.google.common.base.Function;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers used all over the application: unchecked casts, number tests on strings,
 * comparisons of doubles with a tolerance, user attribute lists, small collection helpers, file
 * reading and writing, and partitions in object streams that survive a failing object.
 */
public class AuroraUtil
{
    /** Two doubles closer than this are treated as equal by {@link #equals(double, double)}. */
    public static final double EPSILON = 0.0000001;

    private AuroraUtil() { }

    /**
     * Casts without a compiler warning at the call site. A wrong type shows up only where the
     * result is used.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object obj)
    {
        return (T) obj;
    }

    /**
     * @return whether the string parses as an int; null and blank strings do not.
     */
    public static boolean isInteger(String str)
    {
        if (str == null)
            return false;
        try
        {
            Integer.parseInt(str.trim());
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * @return whether the string parses as a double; null and blank strings do not.
     */
    public static boolean isDouble(String str)
    {
        if (str == null)
            return false;
        try
        {
            Double.parseDouble(str.trim());
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * @return whether the two values differ by less than {@link #EPSILON}.
     */
    public static boolean equals(double a, double b)
    {
        return Math.abs(a - b) < EPSILON;
    }

    /** @return a &lt; b, and not equal within the tolerance. */
    public static boolean lessThan(double a, double b)
    {
        return a < b && !equals(a, b);
    }

    /** @return a &lt;= b, or equal within the tolerance. */
    public static boolean lessThanOrEqual(double a, double b)
    {
        return a < b || equals(a, b);
    }

    /** @return a &gt; b, and not equal within the tolerance. */
    public static boolean greaterThan(double a, double b)
    {
        return a > b && !equals(a, b);
    }

    /** @return a &gt;= b, or equal within the tolerance. */
    public static boolean greaterThanOrEqual(double a, double b)
    {
        return a > b || equals(a, b);
    }

    /**
     * @return the sum of the values; 0 for an empty collection. Null entries are skipped.
     */
    public static double sum(Iterable<? extends Number> values)
    {
        double sum = 0;
        for (Number value : values)
        {
            if (value != null)
                sum += value.doubleValue();
        }
        return sum;
    }

    /**
     * @return the median of the values in their natural order: one element for an odd count,
     * the lower and the upper median for an even count, nothing for an empty collection.
     */
    public static <T extends Comparable<? super T>> ImmutableList<T> medians(Collection<T> values)
    {
        return medians(values, Comparator.<T>naturalOrder());
    }

    /**
     * @return the median of the values in the comparator's order: one element for an odd count,
     * the lower and the upper median (in that order) for an even count, nothing for an empty
     * collection.
     */
    public static <T> ImmutableList<T> medians(Collection<T> values, Comparator<? super T> comparator)
    {
        List<T> sorted = new ArrayList<T>(values);
        Collections.sort(sorted, comparator);
        int size = sorted.size();
        if (size == 0)
            return ImmutableList.of();
        if (size % 2 == 1)
            return ImmutableList.of(sorted.get(size / 2));
        return ImmutableList.of(sorted.get(size / 2 - 1), sorted.get(size / 2));
    }

    /**
     * Groups the values by the key the classifier gives each of them, keeping their order.
     */
    public static <K, V> Multimap<K, V> bucket(Iterable<? extends V> values, Function<? super V, K> classifier)
    {
        Multimap<K, V> buckets = ArrayListMultimap.create();
        for (V value : values)
        {
            buckets.put(classifier.apply(value), value);
        }
        return buckets;
    }

    /**
     * Flattens nested collections (of any depth) into one list, keeping the order and
     * duplicates. A null collection gives an empty list; null entries are kept.
     */
    public static <T> List<T> flatten(Collection<?> nested)
    {
        List<T> result = new ArrayList<T>();
        if (nested != null)
            addFlattened(nested, result);
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> void addFlattened(Collection<?> nested, List<T> result)
    {
        for (Object item : nested)
        {
            if (item instanceof Collection)
                addFlattened((Collection<?>) item, result);
            else
                result.add((T) item);
        }
    }

    /** @return the list itself, or an empty list for null. */
    public static <T> List<T> nullSafe(List<T> list)
    {
        return list == null ? Collections.<T>emptyList() : list;
    }

    /** @return the array as a list, or an empty list for null. */
    public static <T> List<T> nullSafe(T[] array)
    {
        return array == null ? Collections.<T>emptyList() : Arrays.asList(array);
    }

    /**
     * @return a new array holding the elements of the first array followed by those of the
     * second; the given arrays are left as they are.
     */
    public static <T> T[] extendArray(T[] array, T[] extension)
    {
        T[] result = Arrays.copyOf(array, array.length + extension.length);
        System.arraycopy(extension, 0, result, array.length, extension.length);
        return result;
    }

    /**
     * @return the value of the first user attribute with the given name, or null if there is none
     * (or no list).
     */
    public static String getAttributeValue(List<Pair<String, String>> attributes, String name)
    {
        if (attributes == null)
            return null;
        for (Pair<String, String> attribute : attributes)
        {
            if (attribute != null && name.equals(attribute.first))
                return attribute.second;
        }
        return null;
    }

    /**
     * @return the values of all user attributes with the given name, in list order; empty if
     * there are none (or no list).
     */
    public static List<String> getAttributeValues(List<Pair<String, String>> attributes, String name)
    {
        List<String> values = new ArrayList<String>();
        if (attributes == null)
            return values;
        for (Pair<String, String> attribute : attributes)
        {
            if (attribute != null && name.equals(attribute.first))
                values.add(attribute.second);
        }
        return values;
    }

    /**
     * Sets the value of the first user attribute with the given name, or appends a new attribute
     * if the list has none of that name. The list is changed in place.
     */
    public static void addOrReplaceAttribute(List<Pair<String, String>> attributes, String name, String value)
    {
        for (Pair<String, String> attribute : attributes)
        {
            if (attribute != null && name.equals(attribute.first))
            {
                attribute.second = value;
                return;
            }
        }
        attributes.add(new Pair<String, String>(name, value));
    }

    /**
     * @return the elements that this element depends on: the first ends of the temporal
     * constraints whose second end it is. Empty if it has no constraints.
     */
    public static List<Identifier> getPredecessors(CoreModel<?> model, CoreElement element)
    {
        return getConstrainedElements(model, element, false);
    }

    /**
     * @return the elements that depend on this element: the second ends of the temporal
     * constraints whose first end it is. Empty if it has no constraints.
     */
    public static List<Identifier> getSuccessors(CoreModel<?> model, CoreElement element)
    {
        return getConstrainedElements(model, element, true);
    }

    private static List<Identifier> getConstrainedElements(CoreModel<?> model, CoreElement element,
            boolean successors)
    {
        List<Identifier> result = new ArrayList<Identifier>();
        List<Identifier> constraintIds = element.getPropertyValue("constraints");
        if (constraintIds == null)
            return result;
        Identifier id = element.getId();
        for (Identifier constraintId : constraintIds)
        {
            CoreElement constraint = model.getElement(constraintId);
            if (constraint == null
                    || !ConstraintProperties.TEMPORAL_CONSTRAINT_TYPE.equals(constraint.getPropertyValue("type")))
                continue;
            Identifier first = constraint.getPropertyValue("first");
            Identifier second = constraint.getPropertyValue("second");
            if (successors && id.equals(first) && second != null)
                result.add(second);
            else if (!successors && id.equals(second) && first != null)
                result.add(first);
        }
        return result;
    }

    /**
     * @return the lines of the file, or null if it cannot be read.
     */
    public static List<String> readFromFile(String filename)
    {
        try (BufferedReader reader = new BufferedReader(new FileReader(filename)))
        {
            return readFromFile(reader);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * @return the remaining lines of the reader, or null if reading fails. The reader is not
     * closed.
     */
    public static List<String> readFromFile(BufferedReader reader)
    {
        List<String> lines = new ArrayList<String>();
        try
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                lines.add(line);
            }
        }
        catch (IOException e)
        {
            return null;
        }
        return lines;
    }

    /**
     * Writes the lines to the file, replacing its content: the header first if there is one, then
     * each line.
     */
    public static void doDumpToFile(File file, String header, List<String> lines) throws IOException
    {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file)))
        {
            if (header != null)
            {
                writer.write(header);
                writer.newLine();
            }
            for (String line : lines)
            {
                writer.write(line);
                writer.newLine();
            }
        }
    }

    /**
     * @return the string value of a configuration parameter, or a system property of that name
     * when the configuration has none; null rather than an exception if neither can be read.
     */
    public static String getStrParamRobust(String param)
    {
        try
        {
            String value = CoreFacade.getStrConfiguration(param);
            return value != null ? value : System.getProperty(param);
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    /**
     * @return the calling thread's stack, one frame a line, each line starting with the indent.
     */
    public static String getStackTraceString(String indent)
    {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        // frame 0 is getStackTrace itself and frame 1 is this method
        for (int i = 2; i < frames.length; i++)
        {
            sb.append(indent).append(frames[i]).append('\n');
        }
        return sb.toString();
    }

    /**
     * Writes the object into a partition of its own: its serialized bytes, preceded by their
     * count. A reader can then skip an object that fails to load and go on with the rest of the
     * stream. With a name map, class names are written through it as the versioning streams do.
     */
    public static void writeToExceptionSafePartition(ObjectOutput out, Object obj, NameMap nameMap)
            throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream objOut = nameMap == null ? new ObjectOutputStream(bytes)
                : new VersioningOutputStream(bytes, nameMap))
        {
            objOut.writeObject(obj);
        }
        byte[] partition = bytes.toByteArray();
        out.writeInt(partition.length);
        out.write(partition);
    }

    /**
     * Reads a partition written by {@link #writeToExceptionSafePartition}. The whole partition is
     * always consumed; if the object in it cannot be read, the exception is added to
     * caughtExceptions and null is returned.
     *
     * @throws IOException if the partition itself cannot be read from the stream
     */
    public static Object readFromExceptionSafePartition(ObjectInput in, NameMap nameMap,
            List<Throwable> caughtExceptions) throws IOException
    {
        int length = in.readInt();
        byte[] partition = new byte[length];
        in.readFully(partition);
        try (ObjectInputStream objIn = nameMap == null
                ? new ObjectInputStream(new ByteArrayInputStream(partition))
                : new VersioningInputStream(new ByteArrayInputStream(partition), nameMap))
        {
            // the partition is read with the class filter of the stream it came from
            if (in instanceof ObjectInputStream)
            {
                objIn.setObjectInputFilter(((ObjectInputStream) in).getObjectInputFilter());
            }
            return objIn.readObject();
        }
        catch (Exception | LinkageError e)
        {
            caughtExceptions.add(e);
            return null;
        }
    }
}
