package com.syvoto.yfiles.A.A;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The characteristic of a BPMN event: where the event stands in a process and whether it interrupts.
 */
public class Y
{
  /**
   * Start event.
   */
  public static final Y Ć;

  /**
   * Interrupting start event of an event sub-process.
   */
  public static final Y ĉ;

  /**
   * Non-interrupting start event of an event sub-process.
   */
  public static final Y ċ;

  /**
   * Catching intermediate event.
   */
  public static final Y Č;

  /**
   * Interrupting boundary event.
   */
  public static final Y Ċ;

  /**
   * Non-interrupting boundary event.
   */
  public static final Y Ĉ;

  /**
   * Throwing intermediate event.
   */
  public static final Y Ą;

  /**
   * End event.
   */
  public static final Y ć;

  /**
   * A simple map that maps names to instances.
   */
  private static final Map TYPES = new HashMap();

  /**
   * All instances in the order of their creation.
   */
  private static final List ALL = new ArrayList();

  static {
    // TYPES and ALL must be declared above this block, because the constructors below add to them.
    y.E.l.Ă().ā(Y.class, new Handler());

    // Creation order defines the order ā() returns, so reordering these lines reorders that list.
    Ć = create("EVENT_CHARACTERISTIC_START");
    ĉ = create("EVENT_CHARACTERISTIC_SUB_PROCESS_INTERRUPTING");
    ċ = create("EVENT_CHARACTERISTIC_SUB_PROCESS_NON_INTERRUPTING");
    Č = create("EVENT_CHARACTERISTIC_INTERMEDIATE_CATCHING");
    Ċ = create("EVENT_CHARACTERISTIC_BOUNDARY_INTERRUPTING");
    Ĉ = create("EVENT_CHARACTERISTIC_BOUNDARY_NON_INTERRUPTING");
    Ą = create("EVENT_CHARACTERISTIC_INTERMEDIATE_THROWING");
    ć = create("EVENT_CHARACTERISTIC_END");
  }

  private final String name;

  private Y(final String name)
  {
    this.name = name;
    TYPES.put(name, this);
    // ALL keeps creation order, and ā() returns it in that order.
    ALL.add(this);
  }

  /**
   * @see Object#toString()
   */
  public String toString()
  {
    return name;
  }

  static Y create(final String name)
  {
    // A duplicate name throws, so each name maps to exactly one instance.
    if (TYPES.containsKey(name)) {
      throw new IllegalArgumentException("A type with name '" + name + "' already exists.");
    }
    return new Y(name);
  }

  /**
   * Retrieves the instance for the given name, or null for an unknown name.
   */
  public static Y forName(final String name)
  {
    return (Y) TYPES.get(name);
  }

  /**
   * Returns all event characteristics in the order of their creation.
   */
  public static List ā()
  {
    // This is a read-only view: callers see the registered instances but cannot add or remove any.
    return Collections.unmodifiableList(ALL);
  }

  /**
   * Returns the characteristics an event of the given type may have. Every event type allows at
   * least one characteristic; a type that is no event type yields an empty list.
   */
  public static List ā(final D_2 type)
  {
    // A fresh list is built on every call, so no two calls share a result.
    final List result = new ArrayList();
    // Types are compared with equals on the constants, so a null type matches no branch and yields
    // an empty list.
    if (D_2.ĸ.equals(type)) {
      // Every list here keeps creation order, so each result is a subsequence of ā(). A new list
      // should keep that order.
      add(result, new Y[]{Ć, Ą, ć});
    } else if (D_2.Ľ.equals(type) || D_2.Ĥ.equals(type) || D_2.Ł.equals(type)) {
      add(result, new Y[]{Ć, ĉ, ċ, Č, Ċ, Ĉ, Ą, ć});
    } else if (D_2.ĉ.equals(type) || D_2.Ă.equals(type) || D_2.ę.equals(type)) {
      add(result, new Y[]{Ć, ĉ, ċ, Č, Ċ, Ĉ});
    } else if (D_2.ī.equals(type)) {
      add(result, new Y[]{ĉ, ċ, Ċ, Ĉ, Ą, ć});
    } else if (D_2.ĵ.equals(type)) {
      add(result, new Y[]{Č, Ą});
    } else if (D_2.Ġ.equals(type)) {
      add(result, new Y[]{ĉ, Ċ, ć});
    } else if (D_2.Ĝ.equals(type)) {
      add(result, new Y[]{Ċ, ć});
    } else if (D_2.č.equals(type)) {
      add(result, new Y[]{ĉ, Ċ, Ą, ć});
    } else if (D_2.ŀ.equals(type)) {
      add(result, new Y[]{ć});
    }
    return Collections.unmodifiableList(result);
  }

  /**
   * Checks whether an event of the given type may have the given characteristic.
   */
  public static boolean ā(final D_2 type, final Y characteristic)
  {
    // A null or unknown type gives false for every characteristic, since its list is empty.
    return ā(type).contains(characteristic);
  }

  /**
   * Checks whether the characteristic starts a process or an event sub-process.
   */
  public static boolean ā(final Y characteristic)
  {
    // The constants stand on the left, so a null characteristic gives false instead of throwing.
    return Ć.equals(characteristic) || ĉ.equals(characteristic) || ċ.equals(characteristic);
  }

  private static void add(final List list, final Y[] characteristics)
  {
    for (int i = 0; i < characteristics.length; i++) {
      list.add(characteristics[i]);
    }
  }


  /**
   * The type handler for this enum type.
   */
  static class Handler extends y.E.Q
  {
    protected Handler()
    {
      super(Y.class);
    }

    protected Object ą(final String attrValue) throws IllegalArgumentException
    {
      // An unknown or null attribute value reads back as null instead of throwing.
      return Y.forName(attrValue);
    }

    protected String ā(final Object value) throws IllegalArgumentException
    {
      // Writes the name, so reading it back through forName yields the same instance.
      return value.toString();
    }
  }
}
