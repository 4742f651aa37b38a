package com.syvoto.yfiles.A.A;

import java.util.HashMap;
import java.util.Map;

/**
 * The type of a BPMN choreography activity.
 */
public class d
{
  /**
   * Choreography task.
   */
  public static final d ă;

  /**
   * Call choreography.
   */
  public static final d Ą;

  /**
   * A simple map that maps names to instances.
   */
  private static final Map TYPES = new HashMap();

  static {
    // TYPES must be declared above this block, because the constructors below put into it.
    y.E.l.Ă().ā(d.class, new Handler());

    // These names are what Handler writes and reads back, so renaming one leaves stored values
    // that forName no longer finds.
    ă = create("CHOREOGRAPHY_TYPE_TASK");
    Ą = create("CHOREOGRAPHY_TYPE_CALL");
  }

  private final String name;

  private d(final String name)
  {
    this.name = name;
    // Registering in the constructor means every instance, including any made later through
    // create, is found by forName.
    TYPES.put(name, this);
  }

  /**
   * @see Object#toString()
   */
  public String toString()
  {
    return name;
  }

  static d create(final String name)
  {
    // A duplicate name throws, so each name maps to exactly one instance.
    if (TYPES.containsKey(name)) {
      throw new IllegalArgumentException("A type with name '" + name + "' already exists.");
    }
    return new d(name);
  }

  /**
   * Retrieves the instance for the given name, or null for an unknown name.
   */
  public static d forName(final String name)
  {
    return (d) TYPES.get(name);
  }


  /**
   * The type handler for this enum type.
   */
  static class Handler extends y.E.Q
  {
    protected Handler()
    {
      super(d.class);
    }

    protected Object ą(final String attrValue) throws IllegalArgumentException
    {
      // An unknown attribute value yields null here, not an exception.
      return d.forName(attrValue);
    }

    protected String ā(final Object value) throws IllegalArgumentException
    {
      // Writes the name, so reading it back through forName yields the same instance.
      return value.toString();
    }
  }
}
