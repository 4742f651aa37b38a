package com.syvoto.A.X;

import java.util.StringTokenizer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tree consisting of {@link com.syvoto.A.X.X}s.
 * Nodes can be added to and looked up in this tree by their paths.
 */
public class NodeTree
{
  private U root = new U("");

  /**
   * Returns the shared NodeTree instance.
   * @return The default NodeTree.
   */
  public static NodeTree getInstance() {
    return com.syvoto.A.a.M.ĩ().ā(NodeTree.class);
  }

  /**
   * Returns the root node of this tree.
   */
  @NotNull
  public X getRoot() {
    return root;
  }

  /**
   * Returns the fully qualified path to <code>sn</code> in this tree
   * @param sn the node for that the path has to be computed
   * @return the fully qualified path of sn in this tree.
   */
  @NotNull
  public String getPath(@NotNull final X sn) {
    final StringBuilder sb = new StringBuilder();
    sb.append('/');
    sb.append(sn.getName());

    // Walks up until a node has no parent, prefixing each ancestor name; e.g. "c" under "b" under
    // "a" under the root gives "/a/b/c".
    for(X p = sn;(p = p.getParent()) != null;) {
      // the root's name is not part of the path
      if(p == root) {
        continue;
      }
      sb.insert(0, p.getName());
      sb.insert(0, '/');
    }

    return sb.toString();
  }

  /**
   * Adds <code>node</code> to this tree at the <code>path</code> relative to
   * the root of this tree.
   *
   * @param node the node to add
   * @param path the path of where to add the node
   */
  public void add(@NotNull final X node, @NonNls @NotNull final String... path) {
    getOrCreate(path).Ă(node);
  }

  public void clearChildren(@NotNull X sn) {
    // always remove the first child until none is left
    while(!sn.Ē().isEmpty()) {
      sn.ă(sn.Ē().get(0));
    }
  }

  /**
   * Locates the node which is located at <code>path</code>in this tree.
   *
   * @return The node located at path
   * @throws S if path was not found
   * @throws IllegalStateException if the single path element is null
   */
  X resolve(final boolean create,
                            final boolean lazy,
                            @NonNls @NotNull String... path) {
    // A single element is split at '/', so "a/b" means {"a","b"}; with several elements each is
    // used as one name, unsplit.
    if(path.length==1) {
      final String pstr = path[0];
      if(pstr==null) {
        // A null single element is rejected; nulls among several elements are passed to ā as they
        // are.
        throw new IllegalStateException("path element must not be null");
      } else {
        path = split(pstr);
      }
    }

    X sn = root;
    for(String p : path) {
      try {
        sn = sn.ā(p, lazy);
      } catch(S pnfe) {
        // In create mode every missing step, not just the last, is added as a new child and
        // descended into.
        if(create) {
          final X child = new U(p);
          sn.Ă(child);
          sn = child;
        } else {
          throw pnfe;
        }
      }
    }

    return sn;
  }

  /**
   * Splits the given <code>string</code> at /.
   * @param str The string to split.
   * @return The splitted string.
   */
  private static String[] split(@NonNls @NotNull final String str) {
    // Consecutive, leading or trailing slashes yield no empty names: "//a/" gives {"a"}, and "/"
    // gives an empty array, which resolves to the root.
    final StringTokenizer tok = new StringTokenizer(str, "/");
    final String[] result = new String[tok.countTokens()];
    for(int i = 0; tok.hasMoreTokens(); i++) {
      result[i] = tok.nextToken();
    }

    return result;
  }

  /**
   * Gets the data model node for <code>path</code>object from this tree
   * relative to the root of this tree.
   * If no such node exists it is created and added to this tree.
   *
   * @return The node the node at <code>path</code>
   */
  @NotNull
  public X getOrCreate(@NonNls @NotNull final String... path) {
    return resolve(true, false, path);
  }

  /**
   * Gets the data model node for <code>path</code> from this tree.
   * relative to the root of this tree.
   *
   * @return the node at <code>path</code>
   */
  public X get(@NonNls @NotNull final String... path) {
    return resolve(false, false, path);
  }

  /**
   * Returns whether or not <code>path</code> exists in this tree.
   * @param path the path to lookup
   * @return whether or not <code>path</code> exists in this tree.
   */
  public boolean exists(@NonNls @NotNull final String... path) {
    // Unlike resolve, a single element is not split at '/', and the one-argument ā is used.
    X sn = root;
    for(String p : path) {
      try {
        sn = sn.ā(p);
      } catch(S pnfe) {
        return false;
      }
    }
    return true;
  }

  /**
   * Replaces <code>originalNode</code> in its parent by a placeholder that
   * holds <code>originalNode</code> and <code>actualNode</code>. The children
   * of <code>originalNode</code> are moved to the placeholder.
   *
   * @param originalNode The node which is replaced.
   * @param actualNode Actual node to use; if <code>null</code>, a new
   * <code>A_2</code> with the name of <code>originalNode</code> is used.
   * @return the placeholder
   * @throws IllegalArgumentException if the names of both nodes differ
   * @throws IllegalStateException if <code>originalNode</code> has no parent
   */
  public D_2 replace(@NotNull final X originalNode, @Nullable X actualNode) {
    if(actualNode == null) {
      actualNode = new A_2(originalNode.getName());
    }
    // Names are compared before anything changes, so a mismatch leaves the tree untouched.
    if(originalNode.getName().equals(actualNode.getName())) {
      final D_2 placeHolder = new D_2(originalNode.getName(), originalNode, actualNode);

      final X parent = originalNode.getParent();
      if(parent != null) {
        parent.ă(originalNode);
        parent.Ă(placeHolder);
      } else {
        throw new IllegalStateException("originalNode has no parent - cannot replace");
      }

      // Children are copied first because each ă call changes the list returned by Ē().
      final X[] children = originalNode.Ē().toArray(new X[0]);
      for(X child : children) {
        originalNode.ă(child);
        placeHolder.Ă(child);
      }

      return placeHolder;
    }else {
      throw new IllegalArgumentException("cannot replace \"" + originalNode.getName() + "\" with \"" + actualNode.getName() + "\" - name differs");
    }
  }

  /**
   * Removes a placeholder, that was created with {@link #replace(X, X)}.
   */
  public void removePlaceholder(@NonNls @NotNull final String... path) {
    // Throws S if nothing exists at path; any node that is not a D_2 raises IllegalStateException.
    final X sn = lookup(path);
    if(sn instanceof D_2) {
      ((D_2)sn).Ğ();
    } else {
      throw new IllegalStateException("Node "+sn+" is not a PlaceHolder");
    }
  }

  /**
   * Returns the node located at <code>path</code> in this tree.
   *
   * @param path the path to lookup
   * @return the node located at <code>path</code> in this tree.
   * @throws S if there is no such node
   */
  public X lookup(@NonNls @NotNull final String... path) {
    // Differs from get only in passing lazy as true.
    return resolve(false, true, path);
  }
}
