package com.syvoto.yfiles.A.A;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A marker of a BPMN activity or data object.
 */
public class AA
{
  /**
   * Ad hoc marker.
   */
  public static final AA ă;

  /**
   * Compensation marker.
   */
  public static final AA Ć;

  /**
   * Standard loop marker.
   */
  public static final AA ą;

  /**
   * Parallel multiple instance marker; on data objects it marks a collection.
   */
  public static final AA ć;

  /**
   * Sequential multiple instance marker.
   */
  public static final AA ĉ;

  /**
   * Collapsed sub-process marker.
   */
  public static final AA Ă;

  /**
   * Expanded sub-process marker.
   */
  public static final AA Ą;

  /**
   * A simple map that maps names to instances.
   */
  private static final Map TYPES = new HashMap();

  static {
    // TYPES must be declared above this block, because the constructors below put into it.
    y.E.l.Ă().ā(AA.class, new Handler());
    // Registers the name "com.syvoto.yfiles.bpmn.view.MarkerTypeEnum" for this class with y.H.E.
    y.H.E.Ă("com.syvoto.yfiles.bpmn.view." + "MarkerTypeEnum", AA.class.getName());

    // Each create registers its name in TYPES through the constructor, so forName finds all seven
    // once the class is loaded.
    ă = create("MARKER_AD_HOC");
    Ć = create("MARKER_COMPENSATION");
    ą = create("MARKER_LOOP");
    ć = create("MARKER_PARALLEL");
    ĉ = create("MARKER_SEQUENTIAL");
    Ă = create("MARKER_CLOSED");
    Ą = create("MARKER_OPEN");
  }

  private final String name;

  private AA(final String name)
  {
    this.name = name;
    // Registering in the constructor makes every instance that is built findable through forName.
    TYPES.put(name, this);
  }

  /**
   * @see Object#toString()
   */
  public String toString()
  {
    return name;
  }

  static AA create(final String name)
  {
    // A duplicate name throws, so each name maps to exactly one instance.
    if (TYPES.containsKey(name)) {
      throw new IllegalArgumentException("A type with name '" + name + "' already exists.");
    }
    return new AA(name);
  }

  /**
   * Retrieves the instance for the given name, or null for an unknown name.
   */
  public static AA forName(final String name)
  {
    // A null name also returns null, since HashMap accepts null keys.
    return (AA) TYPES.get(name);
  }

  /**
   * Returns the markers that the given activity type implies: ad hoc, loop and multiple variants
   * get their iteration marker, sub-processes the collapsed marker and (non-stateless) tasks the
   * expanded marker. A type without markers yields an empty array.
   */
  public static AA[] ā(final D_2 type)
  {
    // For example, the looped subprocess Ħ yields ą and Ă, the multiple task ĭ yields ć and Ą, and
    // the plain stateless task Ď yields an empty array.
    final List list = new ArrayList();
    if (D_2.ķ.equals(type) || D_2.Ĩ.equals(type) || D_2.ĺ.equals(type)) {
      list.add(ă);
    }
    if (D_2.Ĵ.equals(type) || D_2.Ħ.equals(type) || D_2.ģ.equals(type)) {
      list.add(ą);
    }
    if (D_2.Ĉ.equals(type) || D_2.ň.equals(type) || D_2.ĭ.equals(type)) {
      list.add(ć);
    }
    if (D_2.ĳ.equals(type) || D_2.Ĩ.equals(type) || D_2.Ħ.equals(type) || D_2.ň.equals(type)) {
      list.add(Ă);
    }
    if (D_2.Ċ.equals(type) || D_2.ĺ.equals(type) || D_2.ģ.equals(type) || D_2.ĭ.equals(type)) {
      list.add(Ą);
    }
    // The order follows the checks above: ad hoc, loop, parallel, then the state marker.
    return (AA[]) list.toArray(new AA[list.size()]);
  }

  /**
   * Checks whether the marker shows a state (expanded or collapsed), i.e. whether it acts as the
   * toggle of a sub-process.
   */
  public static boolean ă(final AA marker)
  {
    // equals is called on the constants, so a null marker gives false.
    return Ą.equals(marker) || Ă.equals(marker);
  }

  /**
   * Checks whether the markers contain the expanded marker.
   */
  public static boolean ă(final AA[] markers)
  {
    return contains(markers, Ą);
  }

  /**
   * Checks whether the markers contain the collapsed marker, which marks a sub-process.
   */
  public static boolean Ă(final AA[] markers)
  {
    return contains(markers, Ă);
  }

  /**
   * Checks whether the markers contain a state marker, i.e. denote an activity that is not
   * stateless.
   */
  public static boolean ą(final AA[] markers)
  {
    return contains(markers, Ą) || contains(markers, Ă);
  }

  /**
   * Checks whether the markers contain no state marker, i.e. denote a stateless task.
   */
  public static boolean ā(final AA[] markers)
  {
    // A null or empty array has no state marker, so this returns true for it.
    return !ą(markers);
  }

  private static boolean contains(final AA[] markers, final AA marker)
  {
    // A null array counts as holding nothing instead of throwing.
    if (markers != null) {
      for (int i = 0; i < markers.length; i++) {
        if (marker.equals(markers[i])) {
          return true;
        }
      }
    }
    return false;
  }


  /**
   * The type handler for this enum type.
   */
  static class Handler extends y.E.Q
  {
    protected Handler()
    {
      super(AA.class);
    }

    protected Object ą(final String attrValue) throws IllegalArgumentException
    {
      // An unknown name gives null, not an exception.
      return AA.forName(attrValue);
    }

    protected String ā(final Object value) throws IllegalArgumentException
    {
      // Writes the name, so reading it back through forName yields the same instance.
      return value.toString();
    }
  }
}
