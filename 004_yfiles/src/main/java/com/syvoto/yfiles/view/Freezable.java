package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.ICloneable;

/**
 * A skeletal implementation of an object that can be frozen.
 */
@Obfuscation( stripAfterObfuscation=false, exclude=true, applyToMembers=true )
class Freezable implements ICloneable, Cloneable {
  private boolean isFrozen;

  /**
   * As long as isFrozen returns {@code true} instances of the implementing class are guaranteed to not change.
   * This makes them safe to share between multiple owners.
   * 
   * @return {@code true} if instances can no longer change; {@code false} otherwise.
   */
  public final boolean isFrozen() { return isFrozen; }
  
  private final void setFrozen( boolean value ) { isFrozen = value; }

  /**
   * Freezes this instance so it can no longer be modified, and can be safely shared
   * between different owners.
   */
  public final void freeze() {
    // freezeCore runs only on the first call, and the flag is set after it, so setters guarded by
    // writePreamble still work inside freezeCore.
    if ( !isFrozen() ) {
      freezeCore();
      setFrozen( true );
    }
  }

  /**
   * Throws an {@code IllegalStateException} if {@link #isFrozen()} returns {@code true}.
   */
  protected final void writePreamble() {
    // Every mutator in a subclass must call this before changing state; once frozen, the only way
    // to modify is a clone.
    if (isFrozen()) {
      throw new IllegalStateException();
    }
  }

  /**
   * Override this to freeze additional state.
   */
  protected void freezeCore() { }

  /**
   * Gets a value indicating whether implementations may set isFrozen to true.
   */
  public final boolean isCanFreeze() { return !isFrozen(); }

  /**
   * If {@link #isFrozen()} is {@code true} the instance will be returned.
   * Otherwise the result of calling <code>super.clone</code> will be returned,
   * whose {@link #isFrozen()} flag is {@code false}. Thus,
   * the return value of <code>a.clone()</code> is either a frozen <code>a</code> itself,
   * or an unfrozen modifiable copy of <code>a</code> of the same run-time type.
   * 
   * If the clone operation is not supported on the run-time implementation, the method
   * may issue a runtime exception when it executes.
   */
  @Override
  public Freezable clone() {
    // A frozen instance cannot change, so handing out the same instance is as good as a copy.
    if (isFrozen())
      return this;
    try {
      // Object.clone makes a shallow copy; isFrozen is copied as false because this point is
      // reached only when unfrozen.
      return (Freezable)super.clone();
    } catch (final CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
