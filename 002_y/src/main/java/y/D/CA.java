package y.D;

import java.util.Map;

/**
 * A tree of named values: the values below a key are read and written as nested maps, in which
 * a key maps to a value (a <code>String</code>) or to the map of the keys below it.
 */
public interface CA
   {
    /** Returns the values below <code>key</code> as nested maps. */
    Map getSubtree (String key);

    /**
     * Stores the values of the nested maps below <code>key</code>; a key whose value is neither a
     * map nor a string is removed.
     */
    void putSubtree (String key, Map value);
   }
