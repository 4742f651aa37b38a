/*
 * Keeps a tree of named nodes. Each parent holds an ordered list of children whose names stay
 * distinct, and each node tells its own listeners when children are added or removed. Every
 * structural change goes through Ă(X) to add or ă(X) to remove; these keep the parent link and the
 * child list in step and fire an A_2 event afterwards. The name-based helpers, clearing and
 * detaching all delegate to those two. Lookups scan the child list by name, and Đ builds a slash
 * path by walking parent links up to the root.
 */
package com.syvoto.A.X;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named node of the application's configuration tree (see {@link NodeTree}). A node has an
 * ordered list of children with distinct names and hands out the objects it stands for by type.
 */
public abstract class X {
  public static int ĕ;

  private final String name;
  /**
   * Only Ă(X) sets this and only ă(X) clears it, so it is either null or the node whose children
   * list holds this node.
   */
  private X parent;
  /**
   * Names in this list stay distinct because Ă(X) removes any child of the same name before it
   * adds.
   */
  private final List<X> children = new ArrayList<X>();
  private final List<I> listeners = new ArrayList<I>();

  protected X(@NonNls @NotNull String name) {
    this.name = name;
  }

  /**
   * Returns the object of the given type that this node stands for, or <code>null</code>.
   */
  @Nullable
  public abstract <T> T ā(@NotNull Class<T> type);

  /**
   * Returns the name of this node.
   */
  @NotNull
  public String getName() {
    return name;
  }

  /**
   * Returns the parent of this node, or <code>null</code> for a node that was not added anywhere.
   */
  @Nullable
  public X getParent() {
    return parent;
  }

  /**
   * Returns the children of this node, in the order they were added. The list cannot be modified.
   */
  @NotNull
  public List<X> Ē() {
    return Collections.unmodifiableList(children);
  }

  /**
   * Returns whether this node has children.
   */
  public boolean ē() {
    return !children.isEmpty();
  }

  /**
   * Adds the given node as the last child; it is taken from its former parent first, and a child
   * of the same name is removed.
   */
  public void Ă(@NotNull X child) {
    // If the node being added is already a child here, this line removes it under its own name,
    // and the lines below add it back. Re-adding a child therefore moves it to the last position
    // and fires NodeRemoved, then NodeAdded.
    Ă(child.getName());
    // Detaching from the former parent fires NodeRemoved on that parent's listeners before
    // NodeAdded fires on this node.
    if (child.parent != null) {
      child.parent.ă(child);
    }
    children.add(child);
    child.parent = this;
    // The event fires only after the list and the parent link are updated, so listeners see the
    // new state.
    ā(new A_2(this, i.NodeAdded, child));
  }

  /**
   * Removes the given child; a node that is no child of this node is ignored.
   */
  public void ă(@NotNull X child) {
    // For a node that is not a child, remove returns false, so no event fires and the node's
    // parent link is left as it was.
    if (children.remove(child)) {
      child.parent = null;
      ā(new A_2(this, i.NodeRemoved, child));
    }
  }

  /**
   * Returns whether this node has a child of the given name.
   */
  public boolean ă(@NonNls @NotNull String childName) {
    return find(childName) != null;
  }

  /**
   * Removes the child of the given name, if there is one.
   */
  public void Ă(@NonNls @NotNull String childName) {
    final X child = find(childName);
    if (child != null) {
      ă(child);
    }
  }

  /**
   * Removes all children.
   */
  public void Č() {
    // Children are removed from the end, one at a time, so listeners get one NodeRemoved event per
    // child, from the last child to the first.
    while (!children.isEmpty()) {
      ă(children.get(children.size() - 1));
    }
  }

  /**
   * Removes this node from its parent, if it has one.
   */
  public void ď() {
    if (parent != null) {
      parent.ă(this);
    }
  }

  /**
   * Returns the child of the given name.
   *
   * @throws S if there is no such child
   */
  @NotNull
  public X ā(@NonNls @NotNull String childName) {
    return ā(childName, false);
  }

  /**
   * Returns the child of the given name. A lazy lookup does not resolve placeholders on the way.
   *
   * @throws S if there is no such child
   */
  @NotNull
  public X ā(@NonNls @NotNull String childName, boolean lazy) {
    final X child = find(childName);
    if (child == null) {
      throw new S(childName);
    }
    return child;
  }

  /**
   * Returns the child of the given name, adding an empty one if there is none.
   */
  @NotNull
  public X Ą(@NonNls @NotNull String childName) {
    X child = find(childName);
    if (child == null) {
      // The new child gets the requested name and is attached through Ă(X), so listeners are told
      // about it as for any other addition.
      child = new U(childName);
      Ă(child);
    }
    return child;
  }

  /**
   * Returns the path of this node: the names of its ancestors below the root and its own name,
   * each preceded by '/'.
   */
  @NotNull
  public String Đ() {
    final StringBuilder sb = new StringBuilder();
    // The loop stops at the root, whose name is never included. For root, then "a", then "b",
    // starting at b inserts "/b" and then "/a" in front, giving "/a/b".
    for (X node = this; node.parent != null; node = node.parent) {
      sb.insert(0, node.name);
      sb.insert(0, '/');
    }
    // A root node leaves the builder empty and so yields "/".
    return sb.length() == 0 ? "/" : sb.toString();
  }

  /**
   * Adds a listener that is told when children are added to or removed from this node.
   */
  public void Ă(@NotNull I listener) {
    listeners.add(listener);
  }

  /**
   * Removes the given listener.
   */
  public void ā(@NotNull I listener) {
    listeners.remove(listener);
  }

  /**
   * Tells the listeners of this node about the given event.
   */
  public void ā(@NotNull A_2 event) {
    // Listeners are called from a copy, so a listener may add or remove listeners during the
    // notification without breaking the loop. Such changes take effect with the next event.
    for (I listener : listeners.toArray(new I[0])) {
      listener.ā(event);
    }
  }

  private X find(String childName) {
    // Linear scan that returns the first match by equals; because names are distinct, it is the
    // only match.
    for (X child : children) {
      if (child.getName().equals(childName)) {
        return child;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * Tells that a node was added to or removed from another node.
   */
  public static class A_2 {
    /**
     * The source is the node whose child list changed, which is the parent, not the node that was
     * added or removed.
     */
    private final X source;
    private final i type;
    private final X node;

    public A_2(@NotNull X source, @NotNull i type, @NotNull X node) {
      this.source = source;
      this.type = type;
      this.node = node;
    }

    /**
     * Returns what happened.
     */
    @NotNull
    public i getType() {
      return type;
    }

    /**
     * Returns the node that was added or removed.
     */
    @NotNull
    public X getNode() {
      return node;
    }

    @Override
    public String toString() {
      return type + " " + node + " at " + source;
    }
  }
}
