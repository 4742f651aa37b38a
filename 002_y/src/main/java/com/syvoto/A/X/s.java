package com.syvoto.A.X;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives access to the nodes of the shared configuration tree by path. A path is either one string
 * whose names are separated by '/', or one name per element.
 */
public class s {
  /**
   * Returns the shared instance.
   */
  @NotNull
  public static s Ă() {
    return com.syvoto.A.a.M.ĩ().ā(s.class);
  }

  /**
   * Returns the node at the given path, creating the missing nodes on the way.
   */
  @NotNull
  public X ą(@NonNls @NotNull String... path) {
    return NodeTree.getInstance().getOrCreate(path);
  }

  /**
   * Returns the node at the given path, or <code>null</code> if there is none.
   */
  @Nullable
  public X Ą(@NonNls @NotNull String... path) {
    // A single element is split on '/', so ("a/b") and ("a", "b") reach the same node. With
    // several elements, a '/' inside a name is kept.
    if (path.length == 1 && path[0] != null) {
      path = path[0].split("/");
    }
    X node = NodeTree.getInstance().getRoot();
    for (String name : path) {
      // Empty names from leading, trailing or doubled slashes are skipped: "/a//b/" walks a, then
      // b. An empty path returns the root.
      if (name.length() == 0) {
        continue;
      }
      if (!node.ă(name)) {
        return null;
      }
      node = node.ā(name);
    }
    return node;
  }
}
