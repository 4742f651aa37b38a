package com.drarator.aurora.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Deep copies of property values and other data, so that a copy can be changed without the
 * original seeing it.
 * <ul>
 * <li>null and immutable values (strings, numbers, booleans, characters, enums, classes) are
 * returned as they are;</li>
 * <li>lists, sets and maps are copied into plain java.util collections (a vector or linked list
 * stays one, sorted sets and maps keep their comparator, other sets and maps keep their order), and
 * every element, key and value is copied in turn. This also turns persistence-session collections
 * into ordinary ones;</li>
 * <li>arrays are copied element by element;</li>
 * <li>Cloneable objects are copied through their public clone method;</li>
 * <li>other Serializable objects are copied by writing and reading them back;</li>
 * <li>anything else is returned as it is.</li>
 * </ul>
 */
public class MasterCloner
{
    private MasterCloner() { }

    @SuppressWarnings("unchecked")
    public static <T> T clone(T obj)
    {
        // Null and immutable values can be shared, so they are returned as they are.
        if (obj == null || isImmutable(obj))
            return obj;
        // Lists, sets and maps are tested before Cloneable because their own clone (e.g.
        // ArrayList's) would share the elements instead of copying them.
        if (obj instanceof List)
            return (T) cloneList((List<?>) obj);
        if (obj instanceof Set)
            return (T) cloneSet((Set<?>) obj);
        if (obj instanceof Map)
            return (T) cloneMap((Map<?, ?>) obj);
        // Arrays are tested before Cloneable because an array's clone copies only its references.
        if (obj.getClass().isArray())
            return (T) cloneArray(obj);
        if (obj instanceof Cloneable)
        {
            // The depth of this copy is decided by the object's own clone; Pair's, for instance,
            // shares both values. A null result falls through to the later cases.
            Object copy = cloneByMethod(obj);
            if (copy != null)
                return (T) copy;
        }
        // Other collections, e.g. a map's values() view, come back as an ArrayList.
        if (obj instanceof Collection)
            return (T) cloneCollection((Collection<?>) obj, new ArrayList<Object>());
        // Fields marked transient come back at their default values.
        if (obj instanceof Serializable)
            return (T) cloneBySerialization(obj);
        return obj;
    }

    private static boolean isImmutable(Object obj)
    {
        return obj instanceof String || obj instanceof Number || obj instanceof Boolean
                || obj instanceof Character || obj instanceof Enum || obj instanceof Class;
    }

    private static List<Object> cloneList(List<?> list)
    {
        // Only LinkedList and Vector keep their class. Every other list, including unmodifiable
        // ones, becomes an ArrayList sized to the source.
        List<Object> copy = (list instanceof LinkedList) ? new LinkedList<Object>()
                : (list instanceof Vector) ? new Vector<Object>(list.size())
                : new ArrayList<Object>(list.size());
        return (List<Object>) cloneCollection(list, copy);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Set<Object> cloneSet(Set<?> set)
    {
        Set<Object> copy;
        if (set instanceof SortedSet)
            copy = new TreeSet<Object>((java.util.Comparator) ((SortedSet<?>) set).comparator());
        else if (set instanceof LinkedHashSet)
            copy = new LinkedHashSet<Object>();
        else
            copy = new HashSet<Object>();
        return (Set<Object>) cloneCollection(set, copy);
    }

    private static Collection<Object> cloneCollection(Collection<?> source, Collection<Object> copy)
    {
        for (Object element : source)
        {
            // Nothing records objects already copied, so an element shared twice becomes two
            // separate copies.
            copy.add(clone(element));
        }
        return copy;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Map<Object, Object> cloneMap(Map<?, ?> map)
    {
        Map<Object, Object> copy;
        if (map instanceof SortedMap)
            copy = new TreeMap<Object, Object>((java.util.Comparator) ((SortedMap<?, ?>) map).comparator());
        else if (map instanceof LinkedHashMap)
            copy = new LinkedHashMap<Object, Object>();
        else
            copy = new HashMap<Object, Object>();
        for (Map.Entry<?, ?> entry : map.entrySet())
        {
            // Keys are copied as well as values, so a mutable key in the copy is a different
            // object from the original's.
            copy.put(clone(entry.getKey()), clone(entry.getValue()));
        }
        return copy;
    }

    private static Object cloneArray(Object array)
    {
        int length = Array.getLength(array);
        // The component type keeps the runtime array type, e.g. a String[] stays a String[] rather
        // than becoming an Object[].
        Object copy = Array.newInstance(array.getClass().getComponentType(), length);
        boolean primitive = array.getClass().getComponentType().isPrimitive();
        for (int i = 0; i < length; i++)
        {
            Object element = Array.get(array, i);
            // Array.get boxes primitive elements, and the box is stored back unchanged. In an
            // int[][] the component type is int[], which is not primitive, so each row is cloned.
            Array.set(copy, i, primitive ? element : clone(element));
        }
        return copy;
    }

    /**
     * @return the result of the object's public clone method, or null if it has none that can be
     * called.
     */
    private static Object cloneByMethod(Object obj)
    {
        try
        {
            // getMethod finds only public methods, so the protected Object.clone is not found. A
            // public clone on a class that is not public throws IllegalAccessException, which also
            // gives null.
            Method cloneMethod = obj.getClass().getMethod("clone");
            return cloneMethod.invoke(obj);
        }
        catch (NoSuchMethodException | IllegalAccessException e)
        {
            return null;
        }
        catch (InvocationTargetException e)
        {
            // Unchecked exceptions thrown by clone itself are rethrown without the wrapper.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            if (cause instanceof Error)
                throw (Error) cause;
            throw new IllegalStateException("Cannot clone " + obj.getClass().getName(), cause);
        }
    }

    private static Object cloneBySerialization(Object obj)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The output stream is closed, and so flushed, before its bytes are read back.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes))
            {
                out.writeObject(obj);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
            {
                return in.readObject();
            }
        }
        catch (IOException | ClassNotFoundException e)
        {
            // A field that is not serializable fails here with NotSerializableException, which is
            // an IOException.
            throw new IllegalStateException("Cannot clone " + obj.getClass().getName(), e);
        }
    }
}
