package com.syvoto.yfiles.A.A;

import java.util.HashMap;
import java.util.Map;

/**
 * The type of a BPMN data object: a plain data object, a data input or a data output.
 */
public class RA
{
  /**
   * Plain data object.
   */
  public static final RA ą;

  /**
   * Data input.
   */
  public static final RA Ă;

  /**
   * Data output.
   */
  public static final RA ā;

  /**
   * A simple map that maps names to instances.
   */
  private static final Map TYPES = new HashMap();

  static {
    // TYPES must be declared above this block, because the constructors below put into it.
    y.E.l.Ă().ā(RA.class, new Handler());

    // A duplicate name here makes create throw during class initialization, so the class would
    // fail to load.
    ą = create("DATA_OBJECT_TYPE_PLAIN");
    Ă = create("DATA_OBJECT_TYPE_INPUT");
    ā = create("DATA_OBJECT_TYPE_OUTPUT");
  }

  private final String name;

  private RA(final String name)
  {
    this.name = name;
    // Registration in the constructor makes every instance reachable through forName.
    TYPES.put(name, this);
  }

  /**
   * @see Object#toString()
   */
  public String toString()
  {
    return name;
  }

  static RA create(final String name)
  {
    // A duplicate name throws, so each name maps to exactly one instance.
    if (TYPES.containsKey(name)) {
      throw new IllegalArgumentException("A type with name '" + name + "' already exists.");
    }
    return new RA(name);
  }

  /**
   * Retrieves the instance for the given name, or null for an unknown name.
   */
  public static RA forName(final String name)
  {
    return (RA) TYPES.get(name);
  }


  /**
   * The type handler for this enum type.
   */
  static class Handler extends y.E.Q
  {
    /**
     * Registered for RA in the static block before any constant is created.
     */
    protected Handler()
    {
      super(RA.class);
    }

    /**
     * An unknown or null attribute value reads back as null instead of throwing.
     */
    protected Object ą(final String attrValue) throws IllegalArgumentException
    {
      return RA.forName(attrValue);
    }

    protected String ā(final Object value) throws IllegalArgumentException
    {
      // Writes the name, so reading it back through forName yields the same instance.
      return value.toString();
    }
  }
}
