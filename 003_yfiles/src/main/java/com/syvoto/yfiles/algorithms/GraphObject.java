package com.syvoto.yfiles.algorithms;

/**
 * Base class of the elements of a graph (nodes and edges). Each element carries a data array; the
 * node and edge maps of its graph keep their values at a fixed slot of this array (see
 * MapAllocator).
 */
public abstract class GraphObject {
  /**
   * Shared by all objects that have no map slots yet, so new elements allocate nothing until a map
   * needs a slot.
   */
  private static final Object[] EMPTY = new Object[0];

  // guard flags and token read by other classes around optional steps; the values describe
  // normal operation, in which those steps are skipped
  private static String token = null;
  private static boolean flag = false;
  /**
   * Starts true, unlike flag.
   */
  private static boolean stateFlag = true;

  /**
   * The data array; its length is the number of slots allocated for maps so far.
   */
  Object[] d = EMPTY;

  GraphObject() {
  }

  /**
   * Returns the token.
   */
  public static String getToken() {
    return token;
  }

  /**
   * Sets the token.
   */
  public static void setToken(String value) {
    // Static: the value applies to every graph object in the class loader, not to one element.
    token = value;
  }

  /**
   * Returns the flag.
   */
  public static boolean getFlag() {
    return flag;
  }

  /**
   * Tells whether the flag is set; same as {@link #getFlag()}.
   */
  public static boolean c() {
    // Returns the same field as getFlag().
    return flag;
  }

  /**
   * Tells whether the state flag is set.
   */
  public static boolean isStateFlagSet() {
    return stateFlag;
  }

  /**
   * Returns the state flag as an object.
   */
  public static Boolean b() {
    return Boolean.valueOf(stateFlag);
  }
}
