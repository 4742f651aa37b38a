package com.syvoto.yfiles.layout;

/**
 * One of the four axis-parallel directions, in clockwise order starting with {@link #UP}.
 */
public enum Direction
{
  /**
   * Towards smaller y values.
   */
  UP(0),
  /**
   * Towards larger x values.
   */
  RIGHT(1),
  /**
   * Towards larger y values.
   */
  DOWN(2),
  /**
   * Towards smaller x values.
   */
  LEFT(3);

  /**
   * Returns the integer value assigned to this enumeration constant (0 to 3, clockwise).
   */
  public int value()
  {
    return value;
  }

  /**
   * Returns the enumeration constant for the given {@code value}.
   *
   * @throws IllegalArgumentException for unknown value not assigned to a constant
   */
  public static final Direction fromOrdinal( int value )
  {
    for (Direction item:Direction.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  /**
   * Returns the index of the direction (0 to 3, clockwise from {@link #UP}), for use as an array
   * index.
   */
  public int getDirection()
  {
    return value;
  }

  /**
   * Whether this is {@link #LEFT} or {@link #RIGHT}.
   */
  public boolean isHorizontal()
  {
    return this == LEFT || this == RIGHT;
  }

  /**
   * Whether this is {@link #UP} or {@link #DOWN}.
   */
  public boolean isVertical()
  {
    return this == UP || this == DOWN;
  }

  /**
   * Returns the opposite direction.
   */
  public Direction getMirror()
  {
    // Adding 2 modulo 4 flips the direction. For example, LEFT 3 gives 5 % 4 = 1, which is RIGHT.
    return fromOrdinal((value + 2) % 4);
  }

  /**
   * Returns the direction a quarter turn clockwise of this one.
   */
  public Direction turnCW()
  {
    return fromOrdinal((value + 1) % 4);
  }

  /**
   * Returns the direction a quarter turn counterclockwise of this one.
   */
  public Direction turnCCW()
  {
    // Adding 3 instead of subtracting 1 keeps the operand non-negative, because Java's % can
    // return negative results. For example, UP 0 gives 3, which is LEFT.
    return fromOrdinal((value + 3) % 4);
  }

  private Direction(int value) {
    this.value = value;
  }

  /**
   * The values must stay 0 to 3 in clockwise order, since getMirror, turnCW and turnCCW depend on
   * it.
   */
  private final int value;
}
