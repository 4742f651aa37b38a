package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.function.Predicate;

import javax.annotation.Nonnull;

/**
 * A filtered view of a source list whose members are tracked explicitly. The members are taken
 * from the source on first use; after that the owner reports each item that joins or leaves.
 */
final class vb<T> implements IListEnumerable<T> {
  private final IListEnumerable<T> source;
  private final Predicate<T> predicate;
  private ArrayList<T> items;
  private HashSet<T> members;

  vb(@Nonnull IListEnumerable<T> source, @Nonnull Predicate<T> predicate) {
    this.source = source;
    this.predicate = predicate;
  }

  private void ensureMembers() {
    // The members are built on first use. After that the source is never read again, so the owner
    // must report every join and leave through m and k.
    if(items == null) {
      items = new ArrayList<T>();
      // The set gives quick membership tests, and the list keeps the source order for getItem.
      members = new HashSet<T>();
      for(T item : source) {
        if(predicate.test(item)) {
          items.add(item);
          members.add(item);
        }
      }
    }
  }

  /**
   * Determines whether the given item is a member.
   */
  final boolean l(T item) {
    ensureMembers();
    return members.contains(item);
  }

  /**
   * Removes the given item from the members.
   */
  final void k(T item) {
    ensureMembers();
    if(members.remove(item)) {
      // The list changes only when the set did, which keeps the two in step and keeps duplicates
      // out.
      items.remove(item);
    }
  }

  /**
   * Adds the given item to the members.
   */
  final void m(T item) {
    ensureMembers();
    if(members.add(item)) {
      items.add(item);
    }
  }

  @Override
  public int size() {
    ensureMembers();
    return items.size();
  }

  @Override
  public T getItem(int i) {
    ensureMembers();
    return items.get(i);
  }

  @Override
  public IEnumerator<T> enumerator() {
    ensureMembers();
    // A copy is enumerated, so members may be added or removed during the iteration.
    return CollectionExtensions.getEnumerator(new ArrayList<T>(items));
  }
}
