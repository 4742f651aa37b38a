package com.syvoto.A.Y;

import com.syvoto.A.X.U;
import com.syvoto.A.X.X;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Hands out the settings stores. The stores form a tree of nodes below {@link #getRoot()}, each
 * node holding its store; the store of a class is found by the parts of the class name.
 */
public class F {
  public static boolean Ă;

  private final U root = new U("settings");

  /**
   * Returns the shared instance.
   */
  @NotNull
  public static F Ă() {
    return com.syvoto.A.a.M.ĩ().ā(F.class);
  }

  /**
   * Returns the root of the tree of stores.
   */
  @NotNull
  public X getRoot() {
    return root;
  }

  /**
   * Returns the store of the given class.
   */
  @NotNull
  public E ā(@NotNull Class<?> owner) {
    // For example, com.syvoto.A.__.A_2 becomes the path com / syvoto / A / __ / A_2. A nested
    // class keeps its '$' in the last name.
    return ā(owner.getName().split("\\."));
  }

  /**
   * Returns the store at the given path of names, creating the missing stores on the way.
   */
  @NotNull
  public synchronized E ā(@NonNls @NotNull String... path) {
    // Synchronized so that two threads asking for the same path do not each create and install a
    // store.
    X node = root;
    for (String name : path) {
      node = node.Ą(name);
    }
    E store = node.ā(E.class);
    if (store == null) {
      store = new E();
      ((U) node).ą(E.class, store);
    }
    return store;
  }
}
