/*
 * Defines a node collection with add, remove, two list views and a size, plus two fixed
 * implementations: EMPTY, which returns empty lists and size 0, and singleton, which holds one
 * node. Both reject add and remove with UnsupportedOperationException, so neither can be used
 * where callers change the collection.
 */
package com.syvoto.A.X;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

 public abstract class XCollection {
  /**
   * An immutable empty node collection.
   */
  public static final XCollection EMPTY = new XCollection() {
    @Override
    public boolean add(@NotNull X node) {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(@NotNull X node) {
      throw new UnsupportedOperationException();
    }

    @Override
    @NotNull
    public List<X> getItems() {
      return Collections.emptyList();
    }

    @Override
    @NotNull
    public List<X> getNodes() {
      return Collections.emptyList();
    }

    @Override
    public int size() {
      return 0;
    }
  };

  public abstract boolean add(@NotNull X node);

  public abstract boolean remove(@NotNull X node);

  public abstract
  @NotNull
  List<X> getItems();

  public abstract
  @NotNull
  List<X> getNodes();
  
  public abstract int size();

  /**
   * Does nothing unless a subclass overrides it, so EMPTY and singleton ignore clear.
   */
  public void clear() {
  }

  /**
   * Returns an immutable collection holding only the given node.
   *
   * @param node
   * @return singleton node collection of the given node
   */
  public static
  XCollection singleton(final X node) {
    return new XCollection() {
      // getItems and getNodes both return the same unmodifiable view of this one-element list, so
      // size is always 1, even for a null node.
      private List<X> list = Collections.singletonList(node);
      private List<X> unmodifiable = Collections.unmodifiableList(list);

      public int size() {
        return list.size();
      }

      public boolean add(@NotNull X x) {
        throw new UnsupportedOperationException();
      }

      public boolean remove(@NotNull X x) {
        throw new UnsupportedOperationException();
      }

      @NotNull
      public List<X> getItems() {
        return unmodifiable;
      }

      @NotNull
      public List<X> getNodes() {
        return unmodifiable;
      }
    };
  }
}
