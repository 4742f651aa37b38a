package com.syvoto.yfiles.layout.hierarchic;

class LayerRequirement implements ILayerConstraint {

  /**
   * Kinds of relation to a target: negative values lie before it, positive values after it, and
   * zero puts it at the target's layer.
   */
  public static final byte AT_LAYER = 0;
  public static final byte BEFORE = -1;
  public static final byte AFTER = 1;
  public static final byte LAST = 2;
  public static final byte FIRST = -2;
  
  private Object target;
  private int index;
  private byte kind;
  /**
   * An additional distance in layers for the relation; it defaults to 0.
   */
  private int offset = 0;
  private int priority = 1;

  public int getOffset() {
      return offset;
  }

  /**
   * Returns the importance of satisfying this constraint.
   * @return the priority of the constraint
   */
  @Override
  public int getPriority() {
    return priority;
  }

  /**
   * Sets the importance of satisfying this constraint.
   *
   * Values lower than 1 are stored as 1.
   *
   * @param priority the priority of the constraint
   */
  @Override
  public void setPriority(int priority) {
    boolean b0 = NodeDataType.c();
    // Priority is kept at 1 or more; 0 or a negative value is stored as 1.
    if (priority < 1) {
      this.priority = 1;
      if (b0) {
        return;
      }
    }
    this.priority = priority;
  }

  public byte getKind() {
      return kind;
  }

  public LayerRequirement(byte type, Object target, int index) {
      this(type, target, index, 0);
  }

  public LayerRequirement(byte type, Object target, int index, int offset) {
      this.target = target;
      this.index = index;
      this.kind = type;
      this.offset = offset;
  }
  
  public Object getTarget() {
    return target;
  }
  
  public int getIndex() {
    return index;
  }
}
