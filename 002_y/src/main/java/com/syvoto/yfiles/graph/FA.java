package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.utils.GA;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Static helpers that derive the stripe hierarchy data of a {@link com.syvoto.yfiles.graph.TC} from
 * its parent and children; the default methods of TC delegate here.
 */
@com.syvoto.yfiles.utils.Internal
public final class FA {

  private FA() {
  }

  /**
   * Returns whether the stripe has no child stripes.
   */
  public static boolean ċ(@Nonnull final TC item) {
    // Only the first element is asked for, so the leaf test never walks the whole child list.
    return !Ď(item).iterator().hasNext();
  }

  /**
   * Returns the index of the stripe among the children of its parent, or <code>-1</code> for a
   * parentless stripe.
   */
  public static int Ă(@Nonnull final TC item) {
    // A parentless stripe answers -1 here, so the index lookup only runs for stripes that have a
    // parent.
    if (ą(item) == null) {
      return -1;
    }
    return TableItemUtils.getIndexInParent(item);
  }

  /**
   * Returns the offset of the stripe along its own axis, relative to the start of the root stripe:
   * the offset of the parent, plus the start inset of a nested parent, plus the total sizes of all
   * preceding siblings.
   */
  public static double ć(@Nonnull final TC item) {
    final TC parent = ą(item);
    if (parent == null) {
      return 0.0;
    }
    // The recursion ends at the root, whose offset is 0. A parent adds its start inset only when
    // it has a parent itself, so the root's inset is never counted.
    double offset = ć(parent);
    if (ą(parent) != null) {
      offset += TableItemUtils.getStartInset(parent);
    }
    // Example: a parent at offset 10 with start inset 5 and preceding siblings of total size 20
    // and 30 gives 10 + 5 + 20 + 30 = 65. If the stripe is not among its parent's children, all
    // siblings are summed.
    for (final TC sibling : Ď(parent)) {
      if (sibling == item) {
        break;
      }
      offset += ā(sibling);
    }
    return offset;
  }

  /**
   * Returns the direct child stripes.
   */
  @Nonnull
  public static GA<TC> Ď(@Nonnull final TC item) {
    return TableItemUtils.getChildren(item);
  }

  /**
   * Returns the preceding sibling stripe, or <code>null</code> for the first or a parentless stripe.
   */
  @Nullable
  public static TC ď(@Nonnull final TC item) {
    final TC parent = ą(item);
    if (parent == null) {
      return null;
    }
    // A stripe that is first among its siblings, or is not among them at all, yields null.
    TC previous = null;
    for (final TC sibling : Ď(parent)) {
      if (sibling == item) {
        return previous;
      }
      previous = sibling;
    }
    return null;
  }

  /**
   * Returns the parent stripe, or <code>null</code>.
   */
  @Nullable
  public static TC ą(@Nonnull final TC item) {
    return TableItemUtils.getParent(item);
  }

  /**
   * Returns the sibling stripes, the stripe itself included.
   */
  @Nonnull
  public static GA<TC> Ą(@Nonnull final TC item) {
    return TableItemUtils.getSiblings(item);
  }

  /**
   * Returns all descendant stripes.
   */
  @Nonnull
  public static GA<TC> č(@Nonnull final TC item) {
    return TableItemUtils.getAllDescendants(item);
  }

  /**
   * Returns the absolute bounds of the stripe within the layout of the given node.
   */
  @Nonnull
  public static RectD ā(@Nonnull final TC item, @Nonnull final INode node) {
    return TableItemUtils.getBounds(item, node);
  }

  /**
   * Returns the absolute bounds of the stripe within the layout of the given node, measured with the
   * stripe's looked up bounds provider in the given context where it has one.
   */
  @Nonnull
  public static RectD ā(@Nonnull final TC item, @Nonnull final INode node,
      @Nullable final com.syvoto.yfiles.view.input.l context) {
    return TableItemUtils.getBounds(item, node, com.syvoto.yfiles.view.input.IInputModeContext.ā(context));
  }

  /**
   * Returns whether the column is the root of its table's columns.
   */
  public static boolean Ć(@Nonnull final H column) {
    return TableItemUtils.isRootLeafRow(column);
  }

  /**
   * Returns the leaf rows below the given row, in order.
   */
  @Nonnull
  public static GA<wB> Ć(@Nonnull final wB row) {
    return TableItemUtils.getLeafDescendants(row);
  }

  /**
   * Returns the leaf columns below the given column, in order.
   */
  @Nonnull
  public static GA<H> ć(@Nonnull final H column) {
    return TableItemUtils.getLeafDescendants(column);
  }

  /**
   * Returns the size the column takes up: the sum of the sizes its children take up plus its insets,
   * or its own size for a column without children.
   */
  public static double Ą(@Nonnull final H column) {
    return TableItemUtils.getRequiredSize(column);
  }

  /**
   * Returns the leaf stripes of the hierarchy the stripe belongs to, in order: the stripes whose
   * content moves when a stripe of that hierarchy changes.
   */
  @Nonnull
  public static GA<TC> Č(@Nonnull final TC item) {
    return TableItemUtils.getLeafItemsOfRoot(item);
  }

  /**
   * Returns the effective insets of the stripe.
   */
  @Nonnull
  public static InsetsD Ĉ(@Nonnull final TC item) {
    return TableItemUtils.getEffectiveInsets(item);
  }

  /**
   * Returns the total size of the stripe: its own size for a leaf, otherwise the sum of the total
   * sizes of its children.
   */
  public static double ā(@Nonnull final TC item) {
    // For an inner stripe its own size is ignored. Example: children with total sizes 30 and 40
    // give 70.
    if (ċ(item)) {
      return item.ӕ();
    }
    double size = 0.0;
    for (final TC child : Ď(item)) {
      size += ā(child);
    }
    return size;
  }
}
