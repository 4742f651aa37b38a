package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * How an item may move during an orthogonal edge edit: along which axes, and whether freely or only
 * along its segment.
 */
public final class MoveTypes extends FlagsEnum<MoveTypes> {
  /** The item does not move. */
  public static final MoveTypes FIXED = new MoveTypes(0, "FIXED");

  /** The item moves along the x axis together with its segment. */
  public static final MoveTypes LINEAR_MOVE_X = new MoveTypes(1, "LINEAR_MOVE_X");

  /** The item moves along the y axis together with its segment. */
  public static final MoveTypes LINEAR_MOVE_Y = new MoveTypes(2, "LINEAR_MOVE_Y");

  /** The item moves along both axes together with its segment. */
  public static final MoveTypes LINEAR_MOVE = new MoveTypes(1 | 2, "LINEAR_MOVE");

  /** The item moves freely along the x axis. */
  public static final MoveTypes ARBITRARY_MOVE_X = new MoveTypes(1 | 4, "ARBITRARY_MOVE_X");

  /** The item moves freely along the y axis. */
  public static final MoveTypes ARBITRARY_MOVE_Y = new MoveTypes(2 | 8, "ARBITRARY_MOVE_Y");

  /** The item moves freely along both axes. */
  public static final MoveTypes ARBITRARY_MOVE = new MoveTypes(1 | 2 | 4 | 8, "ARBITRARY_MOVE");

  /**
   * Arbitrary values also carry the linear bit of their axis; ARBITRARY_MOVE_X is 1 | 4. A test
   * against LINEAR_MOVE_X therefore sees them as movable in x. This array lists the named values
   * that fromOrdinalImpl searches.
   */
  private static final MoveTypes[] items = {FIXED, LINEAR_MOVE_X, LINEAR_MOVE_Y, LINEAR_MOVE, ARBITRARY_MOVE_X, ARBITRARY_MOVE_Y, ARBITRARY_MOVE};

  private MoveTypes(int value, String name) {
    super(value, name);
  }

  @Override
  protected final MoveTypes[] getItems() {
    return items;
  }

  @Override
  protected final MoveTypes fromOrdinalImpl(int ordinal) {
    for (MoveTypes item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // A value that matches no listed item, e.g. 1 | 8, gets a new instance without a name instead
    // of failing.
    return new MoveTypes(ordinal, null);
  }
}
