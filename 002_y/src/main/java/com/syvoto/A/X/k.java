package com.syvoto.A.X;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A folder: an ordered list of distinct nodes that belongs to a node of the configuration tree. The
 * nodes stay where they are in the tree; the folder only lists them.
 */
public class k extends XCollection {
  /**
   * The node this folder belongs to.
   */
  @NotNull
  protected final X Ć;

  /**
   * The nodes of this folder, in the order they were added.
   */
  @NotNull
  protected final List<X> ć = new ArrayList<X>();

  public k(@NotNull X owner) {
    this.Ć = owner;
  }

  /**
   * Returns the node this folder belongs to.
   */
  @NotNull
  public X Ć() {
    return Ć;
  }

  /**
   * Adds the given node at the end, unless the folder holds it already.
   *
   * @return whether the node was added
   */
  public boolean Ă(@NotNull X node) {
    // Uses equals and a linear scan, so adding takes time proportional to the folder size. This is
    // what keeps the nodes distinct.
    if (ć.contains(node)) {
      return false;
    }
    // ArrayList.add always returns true, so the result is false only for a node already held.
    return ć.add(node);
  }

  /**
   * Returns the nodes of this folder. The list cannot be modified.
   */
  @NotNull
  public List<X> Ą() {
    // A view, not a copy: later additions and removals show through it.
    return Collections.unmodifiableList(ć);
  }

  /**
   * Creates the view of the nodes that {@link #getNodes()} hands out.
   */
  @NotNull
  protected List<X> Ĉ() {
    return Collections.unmodifiableList(ć);
  }

  /**
   * Releases this folder: it forgets its nodes.
   */
  public void ă() {
    // Only the list is emptied. The nodes stay in the tree and the owner stays set.
    ć.clear();
  }

  @Override
  public boolean add(@NotNull X node) {
    // Goes through Ă so that adding through the collection interface also rejects duplicates.
    return Ă(node);
  }

  @Override
  public boolean remove(@NotNull X node) {
    // Removes the first occurrence. While all additions go through Ă, that is the only one.
    return ć.remove(node);
  }

  @Override
  @NotNull
  public List<X> getItems() {
    return Ą();
  }

  @Override
  @NotNull
  public List<X> getNodes() {
    return Ĉ();
  }

  @Override
  public int size() {
    return ć.size();
  }

  @Override
  public void clear() {
    ć.clear();
  }
}
