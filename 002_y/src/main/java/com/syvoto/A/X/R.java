package com.syvoto.A.X;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves references by id against a list of items: the references are collected first, then
 * {@link #Ă()} hands each receiver the item its id stands for.
 *
 * @param <T> the type of the items
 */
public abstract class R<T> {
  /**
   * The items the references are resolved against.
   */
  @NotNull
  protected final List<T> ą;

  private final List<String> ids = new ArrayList<String>();
  private final List<A_2<? super T>> receivers = new ArrayList<A_2<? super T>>();

  protected R(@NotNull List<T> items) {
    this.ą = items;
  }

  /**
   * Returns the item the given id stands for, or <code>null</code> if there is none.
   */
  @Nullable
  protected abstract T ā(@NotNull String data);

  /**
   * Adds a reference: the receiver gets the item of the given id when the references are resolved.
   */
  public void ā(@NotNull String data, @NotNull A_2<? super T> receiver) {
    ids.add(data);
    receivers.add(receiver);
  }

  /**
   * Resolves the references added so far, in the order they were added, and forgets them. A
   * receiver whose id stands for no item gets <code>null</code>.
   */
  public void Ă() {
    for (int n = 0; n < ids.size(); n++) {
      receivers.get(n).ā(ā(ids.get(n)));
    }
    ids.clear();
    receivers.clear();
  }

  /**
   * Receives the item a reference stands for.
   */
  public interface A_2<T> {
    void ā(@Nullable T item);
  }
}
