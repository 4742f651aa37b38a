package com.syvoto.yfiles.graph;

@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = false) 
public final class StripeTypes extends com.syvoto.yfiles.utils.C_2<StripeTypes>
{
  /**
   * Row stripes.
   */
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false) 
  public static final StripeTypes ROW = new StripeTypes(1, "ROW");
  /**
   * Column stripes.
   */
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false) 
  public static final StripeTypes COLUMN = new StripeTypes(2, "COLUMN");
  /**
   * Both row and column stripes.
   */
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false) 
  public static final StripeTypes ALL = new StripeTypes(3, "ALL");
  /**
   * Neither row nor column stripes.
   */
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false) 
  public static final StripeTypes NONE = new StripeTypes(0, "NONE");
  
  /**
   * Lookup by name walks this array, so a constant left out here can never be found by name.
   */
  private static final StripeTypes[] ITEMS = { ROW, COLUMN, ALL, NONE };

  @Override 
  protected final StripeTypes[] getItems()
  {
    return ITEMS;
  }
  
  private StripeTypes(final int ordinal, final String name)
  {
    super(ordinal, name);
  }

  @Override 
  protected final StripeTypes fromOrdinalImpl(final int ordinal)
  {
    // Deserializing an ordinal goes through the switch below, so unknown ordinals still give an
    // instance rather than failing.
    return StripeTypes.ħ(ordinal);
  }

  /**
   * Returns the constant with the specified ordinal.
   * @param ordinal the ordinal of the constant to return
   * @return the constant with the specified ordinal
   */
  public static final StripeTypes ħ(final int ordinal)
  {
    // Ordinals work as bit flags: ALL (3) is ROW (1) combined with COLUMN (2), and NONE is 0.
    switch (ordinal) {
      case 0:
        return NONE;
      case 1:
        return ROW;
      case 2:
        return COLUMN;
      case 3:
        return ALL;
      default:
        // An unknown ordinal yields a new unnamed instance rather than null, so two calls with,
        // say, 5 return distinct objects.
        return new StripeTypes(ordinal, null);
    }
  }
  
  /**
   * Returns the constant with the specified name, or <code>null</code> if it
   * does not exist.
   * @param name the name (case insensitive) of the constant to return
   * @return The constant with the specified name, or <code>null</code>
   */
  public static final StripeTypes ē(final String name)
  {
    // The name is matched ignoring case, so "row" and "Row" both resolve to ROW; an unmatched name
    // gives null.
    for (final StripeTypes item : ITEMS) {
      if (item.toString().compareToIgnoreCase(name) == 0) {
        return item;
      }
    }
    return null;
  }
  
  /**
   * @return the ordinal value of this constant
   */
  public int ī()
  {
    return ā();
  }
}
