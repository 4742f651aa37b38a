package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Lets input modes that work on the same canvas share the input.
 * <p>
 * Controllers that are created from one another form a group. At most one controller of a group
 * holds the mutex at a time; while it does, the other <em>exclusive</em> controllers of the group
 * are inactive. A disabled controller is never active and cannot hold the mutex.
 * </p>
 */
public class ConcurrencyController implements SB {
  /**
   * Shared by all controllers created from one another; final, so a controller never changes
   * group.
   */
  private final Group group;
  private boolean enabled = true;
  private boolean exclusive;
  private boolean lastActive;
  private Cursor preferredCursor;
  private IEventListener.Delegate<IEventArgs> activeChangedHandler;
  private IEventListener.Delegate<IEventArgs> mutexObtainedHandler;
  private IEventListener.Delegate<IEventArgs> mutexReleasedHandler;

  /**
   * Creates a controller that forms a new group.
   */
  public ConcurrencyController() {
    this(new Group());
  }

  /**
   * Creates a controller that joins the group of <code>sibling</code>.
   */
  public ConcurrencyController(@Nonnull ConcurrencyController sibling) {
    this(sibling.group);
  }

  private ConcurrencyController(Group group) {
    this.group = group;
    // Members are only ever appended, so the group keeps every controller it was given.
    group.members.add(this);
    // Records the starting state so that ActiveChanged fires only on a real change.
    this.lastActive = isActive();
  }

  /**
   * Whether the mode of this controller may currently handle input: it is enabled, and no other
   * controller of the group holds the mutex while this one is exclusive.
   */
  public boolean isActive() {
    if (!enabled) {
      return false;
    }
    ConcurrencyController owner = group.mutexOwner;
    // A non-exclusive controller stays active while another holds the mutex; an exclusive one only
    // when no other holds it.
    return owner == null || owner == this || !exclusive;
  }

  /**
   * Whether this controller is enabled.
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Enables or disables this controller. Disabling it gives up the mutex if it holds it.
   */
  public void setEnabled(boolean enabled) {
    if (this.enabled == enabled) {
      return;
    }
    this.enabled = enabled;
    // releaseMutex fires the active changes itself, so they are fired here only on the other path.
    if (!enabled && hasMutex()) {
      releaseMutex();
    } else {
      group.fireActiveChanges();
    }
  }

  /**
   * Whether this controller is deactivated while another controller of the group holds the mutex.
   */
  public boolean isExclusive() {
    return exclusive;
  }

  /**
   * Sets whether this controller is deactivated while another controller holds the mutex.
   */
  public void setExclusive(boolean exclusive) {
    if (this.exclusive != exclusive) {
      this.exclusive = exclusive;
      group.fireActiveChanges();
    }
  }

  /**
   * Whether this controller holds the mutex.
   */
  public boolean hasMutex() {
    return group.mutexOwner == this;
  }

  /**
   * Whether {@link #requestMutex()} would succeed: the controller is active and no other controller
   * holds the mutex.
   */
  public boolean canRequestMutex() {
    // isActive alone is not enough: a non-exclusive controller is active while another holds the
    // mutex, yet must not take it.
    return isActive() && (group.mutexOwner == null || group.mutexOwner == this);
  }

  /**
   * Takes the mutex.
   * @throws IllegalStateException if {@link #canRequestMutex()} is false.
   */
  public void requestMutex() {
    if (!canRequestMutex()) {
      throw new IllegalStateException("The mutex cannot be requested now.");
    }
    // Requesting again while already holding the mutex is allowed and fires nothing.
    if (group.mutexOwner != this) {
      // The owner is set before notifying, so obtained listeners already see hasMutex() as true.
      group.mutexOwner = this;
      if (mutexObtainedHandler != null) {
        mutexObtainedHandler.onEvent(this, IEventArgs.EMPTY);
      }
      // After the obtained listeners, each controller whose active state flipped is told.
      group.fireActiveChanges();
    }
  }

  /**
   * Gives up the mutex.
   * @throws IllegalStateException if this controller does not hold it.
   */
  public void releaseMutex() {
    if (!hasMutex()) {
      throw new IllegalStateException("This controller does not hold the mutex.");
    }
    // Cleared before the released listeners run, so they see hasMutex() as false and another
    // controller may request the mutex.
    group.mutexOwner = null;
    if (mutexReleasedHandler != null) {
      mutexReleasedHandler.onEvent(this, IEventArgs.EMPTY);
    }
    group.fireActiveChanges();
  }

  /**
   * Gets the cursor the mode of this controller would like the canvas to show, or null.
   */
  @Nullable
  public Cursor getPreferredCursor() {
    return preferredCursor;
  }

  /**
   * Sets the cursor the mode of this controller would like the canvas to show; null for none.
   */
  public void setPreferredCursor(@Nullable Cursor cursor) {
    this.preferredCursor = cursor;
  }

  /**
   * Gets the cursor the group would show: that of the mutex holder if it has one, otherwise the
   * first preferred cursor of an active controller, in the order the controllers joined.
   */
  @Nullable
  public Cursor getGroupCursor() {
    ConcurrencyController owner = group.mutexOwner;
    // A holder without a cursor falls through to the active members, which include itself and any
    // non-exclusive ones.
    if (owner != null && owner.preferredCursor != null) {
      return owner.preferredCursor;
    }
    // Joining order, since members is only appended to.
    for (ConcurrencyController member : group.members) {
      if (member.isActive() && member.preferredCursor != null) {
        return member.preferredCursor;
      }
    }
    return null;
  }

  /**
   * Tells the controller that the priority of its mode has changed; the active state of the group
   * is then reported again to those whose state changed.
   */
  public void onPriorityChanged() {
    // Changes no state itself; it only reports controllers whose active state differs from the
    // last report.
    group.fireActiveChanges();
  }

  @Override
  public void ā() {
    onPriorityChanged();
  }

  @Override
  public void ā(Cursor cursor) {
    setPreferredCursor(cursor);
  }

  @Override
  public Cursor ą() {
    return getPreferredCursor();
  }

  @Override
  public boolean Ą() {
    return isActive();
  }

  /**
   * Adds a listener that is called when {@link #isActive()} changes.
   */
  public void addActiveChangedListener(@Nonnull IEventListener<IEventArgs> listener) {
    // combine returns a new chain, which must be stored back in the field; the same applies to
    // every add and remove below.
    activeChangedHandler = AbstractDelegate.combine(activeChangedHandler, IEventListener.Delegate.create(listener));
  }

  /**
   * Removes a listener added with {@link #addActiveChangedListener(IEventListener)}.
   */
  public void removeActiveChangedListener(@Nonnull IEventListener<IEventArgs> listener) {
    activeChangedHandler = AbstractDelegate.remove(activeChangedHandler, IEventListener.Delegate.create(listener));
  }

  /**
   * Adds a listener that is called when this controller obtained the mutex.
   */
  public void addMutexObtainedListener(@Nonnull IEventListener<IEventArgs> listener) {
    mutexObtainedHandler = AbstractDelegate.combine(mutexObtainedHandler, IEventListener.Delegate.create(listener));
  }

  /**
   * Removes a listener added with {@link #addMutexObtainedListener(IEventListener)}.
   */
  public void removeMutexObtainedListener(@Nonnull IEventListener<IEventArgs> listener) {
    mutexObtainedHandler = AbstractDelegate.remove(mutexObtainedHandler, IEventListener.Delegate.create(listener));
  }

  /**
   * Adds a listener that is called when this controller released the mutex.
   */
  public void addMutexReleasedListener(@Nonnull IEventListener<IEventArgs> listener) {
    mutexReleasedHandler = AbstractDelegate.combine(mutexReleasedHandler, IEventListener.Delegate.create(listener));
  }

  /**
   * Removes a listener added with {@link #addMutexReleasedListener(IEventListener)}.
   */
  public void removeMutexReleasedListener(@Nonnull IEventListener<IEventArgs> listener) {
    mutexReleasedHandler = AbstractDelegate.remove(mutexReleasedHandler, IEventListener.Delegate.create(listener));
  }

  private void fireIfActiveChanged() {
    // Compared with the last reported state, so repeated group notifications reach listeners only
    // on a real change.
    boolean active = isActive();
    if (active != lastActive) {
      lastActive = active;
      if (activeChangedHandler != null) {
        activeChangedHandler.onEvent(this, IEventArgs.EMPTY);
      }
    }
  }

  /**
   * The controllers that share one mutex.
   */
  private static final class Group {
    private final List<ConcurrencyController> members = new ArrayList<>();
    private ConcurrencyController mutexOwner;

    void fireActiveChanges() {
      // A copy, because listeners may add controllers to the group.
      for (ConcurrencyController member : new ArrayList<>(members)) {
        // Members that join during this walk are not visited; their lastActive was already set
        // when they joined.
        member.fireIfActiveChanged();
      }
    }
  }
}
