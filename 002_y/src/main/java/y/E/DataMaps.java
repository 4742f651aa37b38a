/*
 * Builds y.A map objects over several kinds of storage: caller-supplied typed arrays addressed by
 * the key's index(), a java.util.Map, or a q instance, plus versioned maps that add a default
 * value on top of any y.A.O or y.A.L/y.A.H pair. The array maps cast the key to y.A.V or y.A.J and
 * read or write the slot at its index. They turn a null key, a key whose getGraph() is null and an
 * absent array into separate exceptions. The Map and q maps share reader base classes that convert
 * stored objects to int, double or boolean, and subclasses add the writes. The versioned maps keep
 * one Entry per key through their writer and raise a counter in setDefault.
 */
package y.E;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static factories and the nested classes they return; the overload chosen picks the
 * backing store and which value kinds work.
 */
public class DataMaps 
{
  /**
   * Wraps the caller's double array by reference without copying it, so later writes through the
   * map change that array. The other three arrays are null, so int, boolean and Object access on a
   * non-null key that is in a graph throws UnsupportedOperationException.
   */
  public static y.A.K nodeMap(final double[] doubles) 
  {
    return new NodeArrayMap(doubles, null, null, null);
  }//end of nodeMap

  /**
   * Only ā reads and ā(o,int) writes are backed here; the other kinds fail as in the double
   * variant.
   */
  public static y.A.K nodeMap(final int[] ints) 
  {
    return new NodeArrayMap(null, ints, null, null);
  }//end of nodeMap

  /**
   * Only Ă reads and ā(o,boolean) writes are backed; the other kinds are unsupported.
   */
  public static y.A.K nodeMap(final boolean[] booleans) 
  {
    return new NodeArrayMap(null, null, booleans, null);
  }//end of nodeMap

  /**
   * Only Ą reads and ā(o,Object) writes are backed; the primitive kinds are unsupported.
   */
  public static y.A.K nodeMap(final Object[] objects) 
  {
    return new NodeArrayMap(null, null, null, objects);
  }//end of nodeMap

  /**
   * Any of the four arrays may be null, which disables only that value kind. Each non-null array
   * must be longer than every index() used with it, because an index past the end is not caught
   * and surfaces as ArrayIndexOutOfBoundsException.
   */
  public static y.A.K nodeMap
    (final double[] doubles
    ,final int[] ints
    ,final boolean[] booleans
    ,final Object[] objects) 
  {
    return new NodeArrayMap(doubles, ints, booleans, objects);
  }//end of nodeMap

  /**
   * Same as the node variant, but the key is cast to y.A.J; only double access is backed.
   */
  public static y.A.M edgeMap(final double[] doubles) 
  {
    return new EdgeArrayMap(doubles, null, null, null);
  }//end of edgeMap

  /**
   * Only int access is backed; other kinds throw UnsupportedOperationException for a valid key.
   */
  public static y.A.M edgeMap(final int[] ints) 
  {
    return new EdgeArrayMap(null, ints, null, null);
  }//end of edgeMap

  /**
   * Only boolean access is backed.
   */
  public static y.A.M edgeMap(final boolean[] booleans) 
  {
    return new EdgeArrayMap(null, null, booleans, null);
  }//end of edgeMap

  /**
   * Only Object access is backed; the stored references are the caller's array slots.
   */
  public static y.A.M edgeMap(final Object[] objects) 
  {
    return new EdgeArrayMap(null, null, null, objects);
  }//end of edgeMap

  /**
   * Each array may be null independently, and index() of the key selects the slot in whichever
   * arrays exist.
   */
  public static y.A.M edgeMap(final double[] doubles, final int[] ints, final boolean[] booleans, final Object[] objects) 
  {
    return new EdgeArrayMap(doubles, ints, booleans, objects);
  }//end of edgeMap

  /**
   * Each call creates its own q instance, and ProviderMap forwards every get and set to it.
   */
  public static y.A.K nodeMap() 
  {
    return new ProviderMap(new q());
  }//end of nodeMap

  /**
   * Keeps the given Map by reference, so writes through the result land in the caller's map and
   * entries the caller adds are seen by the reads.
   */
  public static y.A.K nodeMap(final Map map) 
  {
    return new MapBackedMap(map);
  }//end of nodeMap

  /**
   * Same construction as the node variant: a new q behind a ProviderMap.
   */
  public static y.A.M edgeMap() 
  {
    return new ProviderMap(new q());
  }//end of edgeMap

  /**
   * The returned object also implements y.A.K and y.A.O, so one Map can be shared by node and edge
   * views.
   */
  public static y.A.M edgeMap(final Map map) 
  {
    return new MapBackedMap(map);
  }//end of edgeMap

  /**
   * Uses a new HashMap, so keys are matched by equals and hashCode and a null key is allowed.
   */
  public static y.A.O createMap() 
  {
    return createMap(new HashMap());
  }//end of createMap

  /**
   * Same MapBackedMap as nodeMap(Map), returned under the y.A.O type.
   */
  public static y.A.O createMap(final Map map) 
  {
    return new MapBackedMap(map);
  }//end of createMap


    /**
     * Read side shared with ProviderMap: every getter asks provider.ă for the stored object and
     * converts it to the requested kind.
     */
    static class ProviderReader implements y.A.L
    {
      /**
       * Package-visible so that ProviderMap writes go to the same q the getters read from.
       */
      q provider;
    ProviderReader(final q provider) 
    {
        this.provider = provider;
    }//end of ProviderReader
    
      public Object Ą(final Object o) 
      {
        return provider.ă(o);
      }//end of Ą
    
      /**
       * Any non-Number value, including null for a key never set, reads as 0; a Double 2.9 reads
       * as 2 because intValue truncates.
       */
      public int ā(final Object o) 
      {
        final Object value = provider.ă(o);
        return (value instanceof Number) ? ((Number)value).intValue() : 0;
      }//end of ā
    
      /**
       * Non-Number values read as 0.0, and an Integer 3 widens to 3.0.
       */
      public double ă(final Object o) 
      {
        final Object value = provider.ă(o);
        return (value instanceof Number) ? ((Number)value).doubleValue() : 0.0;
      }//end of ă
    
      /**
       * Only a value equal to Boolean.TRUE reads as true; null, Boolean.FALSE or the String "true"
       * all read as false.
       */
      public boolean Ă(final Object o) 
      {
        return Boolean.TRUE.equals(provider.ă(o));
      }//end of Ă
  }//end of ProviderReader

  /**
   * Adds the writes: each typed setter boxes its primitive and passes it to provider.ā. For
   * example, ā(k, 4) followed by ă(k) yields 4.0 through the Number branch of the reader.
   */
  static class ProviderMap extends ProviderReader implements y.A.O, y.A.K, y.A.M
  {
    public ProviderMap(final q q) 
    {
      super(q);
    }//end of ProviderMap
    
      public void ā(final Object o, final Object o2) 
      {
        provider.ā(o, o2);
      }//end of ā
    
      /**
       * The int is stored as an Integer object, which the reader's instanceof Number test
       * recognises.
       */
      public void ā(final Object o, final int n) 
      {
        provider.ā(o, new Integer(n));
      }//end of ā
    
      public void ā(final Object o, final double n) 
      {
        provider.ā(o, new Double(n));
      }//end of ā
    
      public void ā(final Object o, final boolean b) 
      {
        // A boolean is stored as one of the two shared Boolean constants.
        provider.ā(o, b ? Boolean.TRUE : Boolean.FALSE);
      }//end of ā
  }//end of ProviderMap


  /**
   * Applies the same conversions as ProviderReader but reads straight from a java.util.Map with
   * get. A missing key and a key mapped to null therefore both read as null, 0, 0.0 or false.
   */
  static class MapReader implements y.A.L
  {
    /**
     * Package-visible so that MapBackedMap puts into the same Map the getters read.
     */
    Map map;

    MapReader(final Map map) 
    {
      this.map = map;
    }//end of MapReader
  
    public Object Ą(final Object o) 
    {
      return map.get(o);
    }//end of Ą
  
    public int ā(final Object o) 
    {
      final Object value = map.get(o);
      // A Long beyond int range is narrowed by intValue and keeps only its low 32 bits.
      return (value instanceof Number) ? ((Number)value).intValue() : 0;
    }//end of ā
  
    public double ă(final Object o) 
    {
      final Object value = map.get(o);
      return (value instanceof Number) ? ((Number)value).doubleValue() : 0.0;
    }//end of ă
  
    public boolean Ă(final Object o) 
    {
      // Like the provider reader, only an object equal to Boolean.TRUE counts as true.
      return Boolean.TRUE.equals(map.get(o));
    }//end of Ă
  }//end of MapReader


  /**
   * Writes with put, replacing any earlier value for the key; the wrapped Map's own rules decide
   * key equality and whether null keys or values are accepted.
   */
  static class MapBackedMap extends MapReader implements y.A.O, y.A.K, y.A.M
  {
      MapBackedMap(final Map map) 
      {
        super(map);
      }//end of MapBackedMap
    
      public void ā(final Object o, final Object o2) 
      {
        map.put(o, o2);
      }//end of ā
    
      public void ā(final Object o, final int n) 
      {
        // Primitives are boxed before put, so the Number checks in MapReader read them back.
        map.put(o, new Integer(n));
      }//end of ā
    
      public void ā(final Object o, final double n) 
      {
        map.put(o, new Double(n));
      }//end of ā
    
      public void ā(final Object o, final boolean b) 
      {
        map.put(o, b ? Boolean.TRUE : Boolean.FALSE);
      }//end of ā
  }//end of MapBackedMap


    /**
     * Keeps values in up to four parallel arrays indexed by the key's index() after casting it to
     * y.A.V; a kind whose array is null is unsupported. Keys are not checked up front: the
     * diagnostics run only in the catch blocks, after the array access has thrown.
     */
    static final class NodeArrayMap implements y.A.K
    {
        /**
         * Each array is the caller's own and is indexed directly by index(); null means that value
         * kind is unsupported.
         */
        double[] doubles;
        int[] ints;
        boolean[] booleans;
        Object[] objects;
    
        NodeArrayMap(final double[] doubles, final int[] ints, final boolean[] booleans, final Object[] objects) 
        {
          this.doubles = doubles;
          this.ints = ints;
          this.booleans = booleans;
          this.objects = objects;
        }//end of NodeArrayMap
      
        /**
         * Returns the slot as stored, which is null for a slot never written in a new Object
         * array.
         */
        public Object Ą(final Object o) 
        {
          try {
            return objects[((y.A.V)o).index()];
          }
          catch (ClassCastException ex) {
            // A key that is not a y.A.V fails the cast and is reported as an
            // IllegalArgumentException.
            throw new IllegalArgumentException("Argument must be of type Node.");
          }
          catch (NullPointerException ex2) {
        // A NullPointerException comes either from a null key (the cast of null succeeds and
        // index() then throws) or from a null objects array; the checks below tell them apart in
        // that order.
        try {
        if (o == null) {
        throw new IllegalArgumentException("Argument must be non-null.");
        }
        }
        catch (ClassCastException ex3) {
        throw ex3;
        }
            try {
              // A non-null key whose getGraph() is null is reported as outside the graph. This
              // runs only after a NullPointerException, so such a key whose index still fits a
              // non-null array reads its slot normally.
              if (o instanceof y.A.V && ((y.A.V)o).getGraph() == null) {
                throw new IllegalArgumentException("Argument is not in graph");
              }
              
            }
            catch (ClassCastException ex4) {
              throw ex4;
            }
            // Reaching this line means the key passed both checks, so the objects array itself is
            // null.
            throw new UnsupportedOperationException("Cannot get Object from this type of Map!");

          }
        }//end of Ą
      
        /**
         * For example, on a map made by nodeMap(int[]) a call with a valid key throws
         * UnsupportedOperationException here, because doubles is null.
         */
        public double ă(final Object o) 
        {
          try {
            return doubles[((y.A.V)o).index()];
          }
          catch (ClassCastException ex) {
            throw new IllegalArgumentException("Argument must be of type Node.");
          }
          catch (NullPointerException ex2) {
        try {
        if (o == null) {
        throw new IllegalArgumentException("Argument must be non-null.");
        }
        }
        catch (ClassCastException ex3) {
        throw ex3;
        }
            try {
              if (o instanceof y.A.V && ((y.A.V)o).getGraph() == null) {
                throw new IllegalArgumentException("Argument is not in graph");
              }
              
            }
            catch (ClassCastException ex4) {
              throw ex4;
            }
            throw new UnsupportedOperationException("Cannot get double from this type of Map!");

          }
        }//end of ă
      
        /**
         * Same cast, index lookup and error handling as the other getters, applied to the ints
         * array.
         */
        public int ā(final Object o) 
        {
          try {
            return ints[((y.A.V)o).index()];
          }
          catch (ClassCastException ex) {
            throw new IllegalArgumentException("Argument must be of type Node.");
          }
          catch (NullPointerException ex2) {
        try {
        if (o == null) {
        throw new IllegalArgumentException("Argument must be non-null.");
        }
        }
        catch (ClassCastException ex3) {
        throw ex3;
        }
            try {
              if (o instanceof y.A.V && ((y.A.V)o).getGraph() == null) {
                throw new IllegalArgumentException("Argument is not in graph");
              }
              
            }
            catch (ClassCastException ex4) {
              throw ex4;
            }
            throw new UnsupportedOperationException("Cannot get int from this type of Map!");

          }
        }//end of ā
      
        /**
         * Same pattern on the booleans array; a slot never written in a new array reads as false.
         */
        public boolean Ă(final Object o) 
        {
          try {
            return booleans[((y.A.V)o).index()];
          }
          catch (ClassCastException ex) {
            throw new IllegalArgumentException("Argument must be of type Node.");
          }
          catch (NullPointerException ex2) {
        try {
        if (o == null) {
        throw new IllegalArgumentException("Argument must be non-null.");
        }
        }
        catch (ClassCastException ex3) {
        throw ex3;
        }
            try {
              if (o instanceof y.A.V && ((y.A.V)o).getGraph() == null) {
                throw new IllegalArgumentException("Argument is not in graph");
              }
              
            }
            catch (ClassCastException ex4) {
              throw ex4;
            }
            throw new UnsupportedOperationException("Cannot get boolean from this type of Map!");

          }
        }//end of Ă
      
        /**
         * Setters write straight into the caller's array and use the same error handling as the
         * getters, with messages naming the key.
         */
        public void ā(final Object o, final Object o2) 
        {
          try {
            objects[((y.A.V)o).index()] = o2;
          }
          catch (ClassCastException ex) {
            throw new IllegalArgumentException("Key must be of type Node.");
          }
          catch (NullPointerException ex2) {
        try {
        if (o == null) {
        throw new IllegalArgumentException("Key must be non-null.");
        }
        }
        catch (ClassCastException ex3) {
        throw ex3;
        }
            try {
              if (o instanceof y.A.V && ((y.A.V)o).getGraph() == null) {
                throw new IllegalArgumentException("Key is not in graph");
              }
              
            }
            catch (ClassCastException ex4) {
              throw ex4;
            }
            // Only reached with a valid key when objects is null, so nothing was written.
            throw new UnsupportedOperationException("Cannot set Object in this type of Map!");

          }
        }//end of ā
      
        /**
         * A double write replaces the slot at index(); no other array is touched, so the kinds
         * stay independent for the same key.
         */
        public void ā(final Object o, final double n) 
        {
          try
          {
            doubles[((y.A.V)o).index()] = n;
          }
          catch (ClassCastException ex) {
            throw new IllegalArgumentException("Key must be of type Node.");
          }
          catch (NullPointerException ex2) {
        try {
        if (o == null) {
        throw new IllegalArgumentException("Key must be non-null.");
        }
        }
        catch (ClassCastException ex3) {
        throw ex3;
        }
            try {
              if (o instanceof y.A.V && ((y.A.V)o).getGraph() == null) {
                throw new IllegalArgumentException("Key is not in graph");
              }
              
            }
            catch (ClassCastException ex4) {
              throw ex4;
            }
            throw new UnsupportedOperationException("Cannot set double in this type of Map!");

          }
        }//end of ā
      
        /**
         * Writes the int slot with the same key checks; a null ints array ends in
         * UnsupportedOperationException.
         */
        public void ā(final Object o, final int n) 
        {
          try {
            ints[((y.A.V)o).index()] = n;
          }
          catch (ClassCastException ex) {
            throw new IllegalArgumentException("Key must be of type Node.");
          }
          catch (NullPointerException ex2) {
        try {
        if (o == null) {
        throw new IllegalArgumentException("Key must be non-null.");
        }
        }
        catch (ClassCastException ex3) {
        throw ex3;
        }
            try {
              if (o instanceof y.A.V && ((y.A.V)o).getGraph() == null) {
                throw new IllegalArgumentException("Key is not in graph");
              }
              
            }
            catch (ClassCastException ex4) {
              throw ex4;
            }
            throw new UnsupportedOperationException("Cannot set int in this type of Map!");

          }
        }//end of ā
      
        /**
         * Writes the boolean slot; a wrong key type, a null key or a missing array fails before
         * anything is stored.
         */
        public void ā(final Object o, final boolean b) 
        {
          try {
            booleans[((y.A.V)o).index()] = b;
          }
          catch (ClassCastException ex) {
            throw new IllegalArgumentException("Key must be of type Node.");
          }
          catch (NullPointerException ex2) {
        try {
        if (o == null) {
        throw new IllegalArgumentException("Key must be non-null.");
        }
        }
        catch (ClassCastException ex3) {
        throw ex3;
        }
            try {
              if (o instanceof y.A.V && ((y.A.V)o).getGraph() == null) {
                throw new IllegalArgumentException("Key is not in graph");
              }
              
            }
            catch (ClassCastException ex4) {
              throw ex4;
            }
            throw new UnsupportedOperationException("Cannot set boolean in this type of Map!");

          }
        }//end of ā
    }


    /**
     * Same scheme as NodeArrayMap but keys are cast to y.A.J and messages name Edge; the arrays
     * are again the caller's, indexed by index().
     */
    private static final class EdgeArrayMap implements y.A.M
    {
        double[] doubles;
        int[] ints;
        boolean[] booleans;
        Object[] objects;
    
        EdgeArrayMap(final double[] doubles, final int[] ints, final boolean[] booleans, final Object[] objects) 
        {
          this.doubles = doubles;
          this.ints = ints;
          this.booleans = booleans;
          this.objects = objects;
        }//end of EdgeArrayMap
      
        /**
         * A non-y.A.J key fails the cast and becomes IllegalArgumentException; an index past the
         * end is not caught.
         */
        public Object Ą(final Object o) 
        {
          try {
            return objects[((y.A.J)o).index()];
          }
          catch (ClassCastException ex) {
            throw new IllegalArgumentException("Argument must be of type Edge.");
          }
          catch (NullPointerException ex2) {
        // Tells a null key apart from a null objects array, as in the node variant.
        try {
        if (o == null) {
        throw new IllegalArgumentException("Argument must be non-null.");
        }
        }
        catch (ClassCastException ex3) {
        throw ex3;
        }
            try {
              // The graph check only runs after a NullPointerException, so it never rejects a key
              // whose slot could be read.
              if (o instanceof y.A.J && ((y.A.J)o).getGraph() == null) {
                throw new IllegalArgumentException("Argument is not in graph");
              }
              
            }
            catch (ClassCastException ex4) {
              throw ex4;
            }
            throw new UnsupportedOperationException("Cannot get Object from this type of Map!");

          }
        }//end of Ą
      
        /**
         * Reads the doubles slot; an edge map built with only ints ends in
         * UnsupportedOperationException here.
         */
        public double ă(final Object o) 
        {
          try {
            return doubles[((y.A.J)o).index()];
          }
          catch (ClassCastException ex) {
            throw new IllegalArgumentException("Argument must be of type Edge.");
          }
          catch (NullPointerException ex2) {
        try {
        if (o == null) {
        throw new IllegalArgumentException("Argument must be non-null.");
        }
        }
        catch (ClassCastException ex3) {
        throw ex3;
        }
            try {
              if (o instanceof y.A.J && ((y.A.J)o).getGraph() == null) {
                throw new IllegalArgumentException("Argument is not in graph");
              }
              
            }
            catch (ClassCastException ex4) {
              throw ex4;
            }
            throw new UnsupportedOperationException("Cannot get double from this type of Map!");

          }
        }//end of ă
      
        /**
         * Reads the ints slot with the same error handling.
         */
        public int ā(final Object o) 
        {
          try {
            return ints[((y.A.J)o).index()];
          }
          catch (ClassCastException ex) {
            throw new IllegalArgumentException("Argument must be of type Edge.");
          }
          catch (NullPointerException ex2) {
        try {
        if (o == null) {
        throw new IllegalArgumentException("Argument must be non-null.");
        }
        }
        catch (ClassCastException ex3) {
        throw ex3;
        }
            try {
              if (o instanceof y.A.J && ((y.A.J)o).getGraph() == null) {
                throw new IllegalArgumentException("Argument is not in graph");
              }
              
            }
            catch (ClassCastException ex4) {
              throw ex4;
            }
            throw new UnsupportedOperationException("Cannot get int from this type of Map!");

          }
        }//end of ā
      
        /**
         * Reads the booleans slot with the same error handling.
         */
        public boolean Ă(final Object o) 
        {
          try {
            return booleans[((y.A.J)o).index()];
          }
          catch (ClassCastException ex) {
            throw new IllegalArgumentException("Argument must be of type Edge.");
          }
          catch (NullPointerException ex2) {
        try {
        if (o == null) {
        throw new IllegalArgumentException("Argument must be non-null.");
        }
        }
        catch (ClassCastException ex3) {
        throw ex3;
        }
            try {
              if (o instanceof y.A.J && ((y.A.J)o).getGraph() == null) {
                throw new IllegalArgumentException("Argument is not in graph");
              }
              
            }
            catch (ClassCastException ex4) {
              throw ex4;
            }
            throw new UnsupportedOperationException("Cannot get boolean from this type of Map!");

          }
        }//end of Ă
      
        /**
         * Stores the reference in the caller's objects array; null values are stored as given.
         */
        public void ā(final Object o, final Object o2) 
        {
          try {
            objects[((y.A.J)o).index()] = o2;
          }
          catch (ClassCastException ex) {
            throw new IllegalArgumentException("Key must be of type Edge.");
          }
          catch (NullPointerException ex2) {
        try {
        if (o == null) {
        throw new IllegalArgumentException("Key must be non-null.");
        }
        }
        catch (ClassCastException ex3) {
        throw ex3;
        }
            try {
              if (o instanceof y.A.J && ((y.A.J)o).getGraph() == null) {
                throw new IllegalArgumentException("Key is not in graph");
              }
              
            }
            catch (ClassCastException ex4) {
              throw ex4;
            }
            throw new UnsupportedOperationException("Cannot set Object in this type of Map!");

          }
        }//end of ā
      
        /**
         * Writes the doubles slot after the same key checks as the node setters.
         */
        public void ā(final Object o, final double n) 
        {
          try {
            doubles[((y.A.J)o).index()] = n;
          }
          catch (ClassCastException ex) {
            throw new IllegalArgumentException("Key must be of type Edge.");
          }
          catch (NullPointerException ex2) {
        try {
        if (o == null) {
        throw new IllegalArgumentException("Key must be non-null.");
        }
        }
        catch (ClassCastException ex3) {
        throw ex3;
        }
            try {
              if (o instanceof y.A.J && ((y.A.J)o).getGraph() == null) {
                throw new IllegalArgumentException("Key is not in graph");
              }
              
            }
            catch (ClassCastException ex4) {
              throw ex4;
            }
            throw new UnsupportedOperationException("Cannot set double in this type of Map!");

          }
        }//end of ā
      
        /**
         * Writes the ints slot; failures leave every array unchanged.
         */
        public void ā(final Object o, final int n) 
        {
          try {
            ints[((y.A.J)o).index()] = n;
          }
          catch (ClassCastException ex) {
            throw new IllegalArgumentException("Key must be of type Edge.");
          }
          catch (NullPointerException ex2) {
        try {
        if (o == null) {
        throw new IllegalArgumentException("Key must be non-null.");
        }
        }
        catch (ClassCastException ex3) {
        throw ex3;
        }
            try {
              if (o instanceof y.A.J && ((y.A.J)o).getGraph() == null) {
                throw new IllegalArgumentException("Key is not in graph");
              }
              
            }
            catch (ClassCastException ex4) {
              throw ex4;
            }
            throw new UnsupportedOperationException("Cannot set int in this type of Map!");

          }
        }//end of ā
      
        /**
         * Writes the booleans slot; a missing booleans array ends in
         * UnsupportedOperationException.
         */
        public void ā(final Object o, final boolean b) 
        {
          try {
            booleans[((y.A.J)o).index()] = b;
          }
          catch (ClassCastException ex) {
            throw new IllegalArgumentException("Key must be of type Edge.");
          }
          catch (NullPointerException ex2) {
        try {
        if (o == null) {
        throw new IllegalArgumentException("Key must be non-null.");
        }
        }
        catch (ClassCastException ex3) {
        throw ex3;
        }
            try {
              if (o instanceof y.A.J && ((y.A.J)o).getGraph() == null) {
                throw new IllegalArgumentException("Key is not in graph");
              }
              
            }
            catch (ClassCastException ex4) {
              throw ex4;
            }
            throw new UnsupportedOperationException("Cannot set boolean in this type of Map!");

          }
        }//end of ā
    }//end of EdgeArrayMap


  /**
   * Keeps int values as Entry objects in underlying storage, each tagged with the version current
   * when it was written, and reads return an entry's value only while that tag matches. A reset
   * therefore costs one increment, not a pass over entries. Example: built with default 5 (version
   * 1), ā(k, 7) stores {1, 7}; after setDefault(0) the version is 2, so ā(k) returns 0 though the
   * entry still holds 7.
   */
  public static final class VersionedIntMap implements y.A.K, y.A.M
  {
    /**
     * Must yield only this class's Entry objects, or null for keys never set; any other value
     * fails the cast in the reads and writes.
     */
    private final y.A.L reader;
      private final y.A.H writer;
      /**
       * Starts at 0 and becomes 1 in the constructor through setDefault, so each later call moves
       * it one step further.
       */
      private int version;
      private int defaultValue;
      /**
       * Cached box that Ą returns for every unset or stale key.
       */
      private Integer defaultBoxed;
    /**
     * Uses one y.A.O as both reader and writer, so a stored Entry is found again by the next
     * lookup.
     */
    public VersionedIntMap(final y.A.O o, final int n) 
    {
      this(o, o, n);
    }//end of VersionedIntMap
  
      /**
       * Reader and writer must reach the same storage: a set writes a new Entry through the writer
       * and later calls look it up through the reader, otherwise every read returns the default.
       */
      public VersionedIntMap(final y.A.L reader, final y.A.H writer, final int n) 
      {
        this.reader = reader;
        this.writer = writer;
        this.setDefault(n);
      }//end of VersionedIntMap
    
      public void setDefault(final int n) 
      {
        // Boxes the default once so Ą does not allocate for unset keys.
        this.defaultBoxed = new Integer(this.defaultValue = n);
        // entries stored under an older version now read as the default
        ++this.version;
      }//end of setDefault
    
      public Object Ą(final Object o) 
      {
        final Entry entry = (Entry)this.reader.Ą(o);
        if (entry == null)
          return this.defaultBoxed;
        if (entry.version != this.version)
          return this.defaultBoxed;
        // A current entry yields a newly boxed Integer on each read.
        return new Integer(entry.value);
      }//end of Ą
    
      public void ā(final Object o, final Object o2) 
      {
        // Narrows any Number through intValue, so 3.9 is stored as 3; a non-Number value throws
        // ClassCastException and null throws NullPointerException.
        this.ā(o, ((Number)o2).intValue());
      }//end of ā
    
      /**
       * Boolean access is unsupported, while double reads work by widening the int.
       */
      public boolean Ă(final Object o) 
      {
        throw new UnsupportedOperationException();
      }//end of Ă
    
      public double ă(final Object o) 
      {
        // Widens the versioned int, so a default of 5 reads as 5.0.
        return this.ā(o);
      }//end of ă
    
      public int ā(final Object o) 
      {
        final Entry entry = (Entry)this.reader.Ą(o);
        if (entry == null)
          return this.defaultValue;
        if (entry.version != this.version)
          return this.defaultValue;
        return entry.value;
      }//end of ā
    
      /**
       * Boolean and double writes are rejected instead of being converted to int.
       */
      public void ā(final Object o, final boolean b) 
      {
        throw new UnsupportedOperationException();
      }//end of ā
    
      public void ā(final Object o, final double n) 
      {
        throw new UnsupportedOperationException();
      }//end of ā
    
    /**
     * With no entry yet, a new Entry carrying the value and the current version is handed to the
     * writer.
     */
    public void ā(final Object o, final int value) 
    {
      final Entry entry = (Entry)this.reader.Ą(o);
      if (entry == null) {
        final Entry entry2 = new Entry();
        entry2.value = value;
        entry2.version = this.version;
        this.writer.ā(o, entry2);
        if (!y.E.D_2.ł) {
          return;
        }
      }
      // An existing entry is updated in place and restamped with the current version, which makes
      // it count again after a setDefault.
      entry.value = value;
      entry.version = this.version;
    }//end of ā
  
      /**
       * Mutable record kept in the storage; changing its fields updates the value without another
       * write through the writer.
       */
      static final class Entry
      {
        public int version;
        public int value;
      }//end of Entry
  }//end of VersionedIntMap



  /**
   * Applies the same versioning to arbitrary objects. Primitive setters box their argument and
   * store it as the object, while primitive getters are unsupported.
   */
  public static final class VersionedObjectMap implements y.A.K, y.A.M
  {
    private final y.A.L reader;
      private final y.A.H writer;
      /**
       * Returned as is for unset or stale keys, so all of them share this one instance.
       */
      private Object defaultValue;
      private int version;
    public VersionedObjectMap(final y.A.O o, final Object o2) 
    {
      this(o, o, o2);
    }//end of VersionedObjectMap
  
      public VersionedObjectMap(final y.A.L reader, final y.A.H writer, final Object o) 
      {
        this.reader = reader;
        this.writer = writer;
        this.setDefault(o);
      }//end of VersionedObjectMap
    
      /**
       * Replaces the default and invalidates every stored entry in one step.
       */
      public void setDefault(final Object defaultValue) 
      {
        this.defaultValue = defaultValue;
        // entries stored under an older version now read as the default
        ++this.version;
      }//end of setDefault
    
      public Object Ą(final Object o) 
      {
        final Entry entry = (Entry)this.reader.Ą(o);
        if (entry == null)
          return this.defaultValue;
        // A stale entry has its value cleared on read so it no longer holds the object written
        // before setDefault; the entry itself stays and is restamped by the next write.
        if (entry.version != this.version) {
          entry.value = null;
          return this.defaultValue;
        }
        return entry.value;
      }//end of Ą
    
    /**
     * Creates and writes a new Entry for an unknown key; a known key's entry is reused and
     * restamped.
     */
    public void ā(final Object o, final Object value) 
    {
      final Entry entry = (Entry)this.reader.Ą(o);
      if (entry == null) {
        final Entry entry2 = new Entry();
        entry2.value = value;
        entry2.version = this.version;
        this.writer.ā(o, entry2);
        if (!y.E.D_2.ł) {
          return;
        }
      }
      entry.value = value;
      entry.version = this.version;
    }//end of ā
    
      /**
       * Typed reads are unsupported; stored values are only returned through Ą.
       */
      public boolean Ă(final Object o) 
      {
        throw new UnsupportedOperationException();
      }//end of Ă
    
      public double ă(final Object o) 
      {
        throw new UnsupportedOperationException();
      }//end of ă
    
      public int ā(final Object o) 
      {
        throw new UnsupportedOperationException();
      }//end of ā
    
      /**
       * The value is stored as a Boolean object, so it can be read back only through Ą, since Ă
       * throws here.
       */
      public void ā(final Object o, final boolean b) 
      {
        this.ā(o, b ? Boolean.TRUE : Boolean.FALSE);
      }//end of ā
    
      /**
       * Stores a Double that Ą returns unchanged.
       */
      public void ā(final Object o, final double n) 
      {
        this.ā(o, new Double(n));
      }//end of ā
    
      /**
       * Stores an Integer; later reads through Ą give that Integer back.
       */
      public void ā(final Object o, final int n) 
      {
        this.ā(o, new Integer(n));
      }//end of ā
  
      /**
       * Holds the raw object; the value becomes null after a stale read.
       */
      static final class Entry
      {
        public int version;
        public Object value;
      }//end of Entry
  }//end of VersionedObjectMap

    /**
     * Versioned map for double values built like VersionedIntMap: an Entry per key carries its
     * version and value, and a version mismatch reads as the default.
     */
    public static final class VersionedDoubleMap implements y.A.K, y.A.M
    {
        private final y.A.L reader;
          private final y.A.H writer;
          private double defaultValue;
          private Double defaultBoxed;
          private int version;
          
        /**
         * Uses one y.A.O as both reader and writer.
         */
        public VersionedDoubleMap(final y.A.O o, final double n) 
        {
          this(o, o, n);
        }//end of VersionedDoubleMap
  
      /**
       * Reader and writer must share storage so that entries written by a set are seen by later
       * reads.
       */
      public VersionedDoubleMap(final y.A.L reader, final y.A.H writer, final double n) 
      {
        this.reader = reader;
        this.writer = writer;
        this.setDefault(n);
      }//end of VersionedDoubleMap
  
          public void setDefault(final double n) 
          {
            this.defaultValue = n;
            // Boxed once so every default read through Ą returns the same Double.
            this.defaultBoxed = new Double(n);
            // entries stored under an older version now read as the default
            ++this.version;
          }//end of setDefault
  
      public Object Ą(final Object o) 
      {
        final Entry entry = (Entry)this.reader.Ą(o);
        if (entry == null)
          return this.defaultBoxed;
        if (entry.version != this.version)
          return this.defaultBoxed;
        // A current entry yields a newly boxed Double on each read.
        return new Double(entry.value);
      }//end of Ą
  
        public void ā(final Object o, final Object o2) 
        {
          // Converts any Number with doubleValue, so an Integer 2 is stored as 2.0; null or a
          // non-Number fails before anything is stored.
          this.ā(o, ((Number)o2).doubleValue());
        }//end of ā
  
      /**
       * Boolean access is unsupported in both directions.
       */
      public boolean Ă(final Object o) 
      {
        throw new UnsupportedOperationException();
      }//end of Ă
    
        /**
         * Returns the default for keys never set and for entries written before the last
         * setDefault.
         */
        public double ă(final Object o) 
        {
          final Entry entry = (Entry)this.reader.Ą(o);
          if (entry == null)
            return this.defaultValue;
          if (entry.version != this.version)
            return this.defaultValue;
          return entry.value;
        }//end of ă
      
        /**
         * Math.rint rounds to the nearest integer with ties going to the even neighbour, so 2.5
         * gives 2 and 3.5 gives 4; the int cast then clamps values beyond int range.
         */
        public int ā(final Object o) 
        {
          return (int)Math.rint(this.ă(o));
        }//end of ā
      
    public void ā(final Object o, final boolean b) 
    {
      throw new UnsupportedOperationException();
    }//end of ā
  
        /**
         * With no entry a new one is written through the writer; otherwise the existing entry is
         * updated in place with the current version.
         */
        public void ā(final Object o, final double value) 
        {
          final Entry entry = (Entry)this.reader.Ą(o);
          if (entry == null) {
            final Entry entry2 = new Entry();
            entry2.value = value;
            entry2.version = this.version;
            this.writer.ā(o, entry2);
            if (!y.E.D_2.ł) {
              return;
            }
          }
          entry.value = value;
          entry.version = this.version;
        }//end of ā
          
        /**
         * Widens exactly, so ā(k, 7) followed by ă(k) gives 7.0.
         */
        public void ā(final Object o, final int n) 
        {
          this.ā(o, (double)n);
        }//end of ā
      
    /**
     * Mutable record in the storage; its version decides whether value is still current.
     */
    static final class Entry
    {
      public int version;
      public double value;
    }//end of Entry
    }//end of VersionedDoubleMap


  /**
   * Versioned map for boolean values with the same Entry and version scheme; numeric reads and
   * writes are unsupported.
   */
  public static final class VersionedBooleanMap implements y.A.K, y.A.M
  {
    private final y.A.L reader;
      private final y.A.H writer;
      private boolean defaultValue;
      private Boolean defaultBoxed;
      private int version;
      
    /**
     * Uses one y.A.O as both reader and writer.
     */
    public VersionedBooleanMap(final y.A.O o, final boolean b) 
    {
      this(o, o, b);
    }//end of VersionedBooleanMap
  
      /**
       * Reader and writer must share storage, as a set writes a new Entry through the writer and
       * reads look it up through the reader.
       */
      public VersionedBooleanMap(final y.A.L reader, final y.A.H writer, final boolean b) 
      {
        this.reader = reader;
        this.writer = writer;
        this.setDefault(b);
      }//end of VersionedBooleanMap
  
      public void setDefault(final boolean b) 
      {
        // Stores the primitive and its shared Boolean constant together so Ą and Ă agree.
        this.defaultBoxed = (this.defaultValue = b) ? Boolean.TRUE : Boolean.FALSE;
        // entries stored under an older version now read as the default
        ++this.version;
      }//end of setDefault
  
      public Object Ą(final Object o) 
      {
          final Entry entry = (Entry)this.reader.Ą(o);
        if (entry == null)
          return this.defaultBoxed;
        if (entry.version != this.version)
          return this.defaultBoxed;
        // Maps the stored primitive to a shared Boolean constant instead of allocating one.
        return entry.value ? Boolean.TRUE : Boolean.FALSE;
      }//end of Ą
  
      public void ā(final Object o, final Object o2) 
      {
        // Accepts only a Boolean: other types throw ClassCastException and null throws
        // NullPointerException.
        this.ā(o, ((Boolean)o2).booleanValue());
      }//end of ā
  
      /**
       * Unset keys and entries written before the last setDefault read as the current default.
       */
      public boolean Ă(final Object o) 
      {
        final Entry entry = (Entry)this.reader.Ą(o);
        if (entry == null)
          return this.defaultValue;
        if (entry.version != this.version)
          return this.defaultValue;
        return entry.value;
      }//end of Ă
    
      /**
       * Numeric reads are rejected rather than mapping true and false to numbers.
       */
      public double ă(final Object o) 
      {
        throw new UnsupportedOperationException();
      }//end of ă
    
          public int ā(final Object o) 
          {
            throw new UnsupportedOperationException();
          }//end of ā
      
    /**
     * A known key's entry is reused and restamped; otherwise a new Entry holding the value and
     * current version goes to the writer.
     */
    public void ā(final Object o, final boolean value) 
    {
      final Entry entry = (Entry)this.reader.Ą(o);
      if (entry == null) {
        final Entry entry2 = new Entry();
        entry2.value = value;
        entry2.version = this.version;
        this.writer.ā(o, entry2);
        if (!y.E.D_2.ł) {
          return;
        }
      }
      entry.value = value;
      entry.version = this.version;
    }//end of ā
  
      /**
       * Numeric writes are rejected, so only boolean or Boolean values reach the entries.
       */
      public void ā(final Object o, final double n) 
      {
        throw new UnsupportedOperationException();
      }//end of ā
    
      public void ā(final Object o, final int n) 
      {
        throw new UnsupportedOperationException();
      }//end of ā

    /**
     * Mutable record whose fields a set overwrites in place.
     */
    static final class Entry
    {
      public int version;
      public boolean value;
    }//end of Entry
  }//end of VersionedBooleanMap

}//end of DataMaps
