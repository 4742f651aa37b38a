/*
 * An animation event with the player K as its source and an int type; the constructor stores any
 * int, not only BEGIN or END.
 */
package y.C;

import java.util.EventObject;

/**
 * Tells that an animation played by a {@link K} has begun or ended.
 */
public class H extends EventObject {
  /** Type of the event sent before the first frame of an animation. */
  public static final int BEGIN = 0;

  /** Type of the event sent after the last frame of an animation. */
  public static final int END = 4;

  private final int type;

  public H(K source, int type) {
    super(source);
    this.type = type;
  }

  /** Returns the type of the event, {@link #BEGIN} or {@link #END}. */
  public int getType() {
    return type;
  }
}
