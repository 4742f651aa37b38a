/*
 * Defines four bit-flag values for stripe kinds, where ALL's value 3 is ROW (1) combined with
 * COLUMN (2) and NONE is 0. fromOrdinal maps a raw int to one of the shared constants when it is 0
 * to 3, and fromName searches the items array for a matching name.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Flags that identify kinds of table stripes: rows, columns, both or none.
 */
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=true)
public final class StripeTypes extends FlagsEnum<StripeTypes>
{
  public static final StripeTypes ROW = new StripeTypes(1, "ROW");
  
  public static final StripeTypes COLUMN = new StripeTypes(2, "COLUMN");
  
  public static final StripeTypes ALL = new StripeTypes(3, "ALL");
  
  public static final StripeTypes NONE = new StripeTypes(0, "NONE");
  
  /**
   * The order of this array sets the order in which fromName compares names; a name matching none
   * of the four entries yields null.
   */
  private static final StripeTypes[] items = {ROW, COLUMN, ALL, NONE};

  protected final StripeTypes[] getItems() {
    return items;
  }

  private StripeTypes(int value, String name) {
    super(value, name);
  }

  protected final StripeTypes fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  public static final StripeTypes fromOrdinal(int ordinal) {
    switch (ordinal) {
      case 0 :
        return NONE;
      case 1 :
        return ROW;
      case 2 :
        return COLUMN;
      case 3 :
        return ALL;
    }
    // Values outside 0 to 3, such as 4, get a fresh instance with a null name instead of an
    // exception.
    return new StripeTypes(ordinal, null);
  }
  
  public static final StripeTypes fromName(String name) {
    boolean abortLoops = LookupExtensions.z;
    for (StripeTypes item : items) {
      // compareToIgnoreCase lets both "row" and "Row" resolve to ROW.
      if (item.toString().compareToIgnoreCase(name) == 0) {
        return item;
      }
      if (abortLoops) {
        break;
      }
    }
    return null;
  }

  /**
   * Keeps the flags of this value that <code>other</code> has too.
   */
  public final StripeTypes Ą(StripeTypes other) {
    return and(other);
  }

  public int value() {
    return ordinal();
  }
}
