package com.syvoto.A.D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The custom attributes of the items of one kind, in the order they were added, with distinct
 * names. Listeners are told about added (0), removed (1) and changed (2) attributes.
 */
public class B_2<S> implements Iterable<I<S>> {
  private final Class<S> subject;
  private final List<I<S>> attributes = new ArrayList<I<S>>();
  /**
   * Copy-on-write lets listeners be added or removed during a fire; one added mid-fire misses the
   * current event.
   */
  private final List<A_2<S>> listeners = new CopyOnWriteArrayList<A_2<S>>();

  public B_2(@NotNull Class<S> subject) {
    this.subject = subject;
  }

  /**
   * Returns the kind of the items.
   */
  @NotNull
  public Class<S> getSubject() {
    return subject;
  }

  /**
   * Returns the attribute of the given name, adding it with the given type and default if there
   * is none.
   *
   * @throws IllegalArgumentException if an attribute of that name has another type
   */
  @NotNull
  public I<S> ā(@NonNls @NotNull String name, @NotNull Class<?> type, @Nullable Object defaultValue) {
    I<S> attribute = find(name);
    // An existing attribute is returned as it is; the given defaultValue is then ignored.
    if (attribute != null) {
      // The classes must be equal, so a subtype does not count: asking for Integer where Number
      // was registered throws.
      if (!attribute.getType().equals(type)) {
        throw new IllegalArgumentException("attribute " + name + " has type " + attribute.getType().getName());
      }
      return attribute;
    }
    attribute = new I<S>(this, name, type, defaultValue);
    synchronized (this) {
      attributes.add(attribute);
    }
    // Listeners hear of an attribute only once it is in the list, so they already find it when
    // iterating.
    fire((byte) 0, attribute);
    return attribute;
  }

  /**
   * Returns the attribute of the given name, adding it with the given type and no default if
   * there is none.
   */
  @NotNull
  public I<S> ā(@NonNls @NotNull String name, @NotNull Class<?> type) {
    return ā(name, type, null);
  }

  /**
   * Removes the attribute; <code>null</code> or an attribute of another set is ignored.
   */
  public void Ą(@Nullable I<S> attribute) {
    final boolean removed;
    synchronized (this) {
      removed = attribute != null && attributes.remove(attribute);
    }
    // No event is sent for an attribute that was not in the list.
    if (removed) {
      fire((byte) 1, attribute);
    }
  }

  public void ā(@NotNull A_2<S> listener) {
    listeners.add(listener);
  }

  public void Ă(@NotNull A_2<S> listener) {
    listeners.remove(listener);
  }

  @NotNull
  public synchronized Iterator<I<S>> iterator() {
    // Iterates over a copy, so adding or removing attributes during iteration neither throws nor
    // shows up, and the iterator refuses remove.
    return Collections.unmodifiableList(new ArrayList<I<S>>(attributes)).iterator();
  }

  private synchronized I<S> find(String name) {
    for (I<S> attribute : attributes) {
      // Names are compared case-sensitively.
      if (attribute.getName().equals(name)) {
        return attribute;
      }
    }
    return null;
  }

  void fire(byte type, I<S> attribute) {
    final F<S> event = new F<S>(type, attribute);
    for (A_2<S> listener : listeners) {
      listener.ā(event);
    }
  }

  /**
   * Listens for changes of the attributes.
   */
  public interface A_2<S> {
    void ā(@NotNull F<S> event);
  }

  /**
   * A change of an attribute.
   */
  public static final class F<S> {
    private final byte type;
    private final I<S> attribute;

    F(byte type, I<S> attribute) {
      this.type = type;
      this.attribute = attribute;
    }

    /**
     * Returns the kind of change: 0 added, 1 removed, 2 changed.
     */
    public byte getType() {
      return type;
    }

    /**
     * Returns the attribute.
     */
    @NotNull
    public I<S> getAttribute() {
      return attribute;
    }
  }
}
