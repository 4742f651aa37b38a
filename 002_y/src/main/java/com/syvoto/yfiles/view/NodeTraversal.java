package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.utils.GA;
import com.syvoto.yfiles.view.input.l;

import java.awt.Graphics2D;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Traverses and provides painters for nodes in the visual tree.
 */
class NodeTraversal {
  private final $B owner;

  /**
   * Initializes a new instance of the {@code NodeTraversal} class.
   */
  NodeTraversal(final $B owner) {
    this.owner = owner;
  }

  /**
   * Paints the nodes that are provided by this factory.
   */
  public final boolean paint(final IRenderContext ctx, final Graphics2D graphics) {
    // Depth-first walk over the visual tree without recursion: descends into expanded groups and
    // climbs back up via the parent when a child list runs out.
    final GB root = owner.Ă();
    __ node = root.Й();
    __ currentGroup = root;

    boolean wasExpandingParentGroup = false;

    // The previous flag value is returned while the flag is reset here for this pass.
    final boolean wasContentCutOff = owner.ā;

    owner.ā = false;

    while (true) {
      if (node instanceof GB) {
        final GB group = (GB)node;
        final boolean nodeExpanded = group.Ў();

        if (nodeExpanded) {
          if (group.Г()) {
            owner.ā(ctx, group, true);
          }

          currentGroup = group;
          node = group.Й();
          continue;
        }
      }

      while (node == null) {
        final __ lastGroup = currentGroup;
        // Reaching the root again means the whole tree has been visited.
        if (lastGroup == root) {
          this.owner.ā();
          return wasContentCutOff;
        }

        currentGroup = currentGroup.Ќ();

        if (currentGroup == null) {
          this.owner.ā();
          return wasContentCutOff;
        }

        node = lastGroup.Ж();

        // the next sibling is a group: restart so that the group branch above handles it
        if (node instanceof GB) {
          wasExpandingParentGroup = true;
          break;
        }
      }

      if (wasExpandingParentGroup) {
        wasExpandingParentGroup = false;
        continue;
      }

      // Visibility is tested against the context's clip before the cursor advances to the next
      // sibling.
      final boolean visible = isVisible(node, ctx.getClip(), ctx);
      final s nodeStyle = node.В();
      currentGroup = node.Ќ();

      final __ child = node;

      node = node.Ж();

      // The owner is notified for expanded or flagged nodes and for nodes whose style requests it,
      // even when they are not visible.
      if (child.Ў() || child.Г() || nodeStyle != null && nodeStyle.ā(ctx, child)) {
        if (visible) {
          child.ē(false);
        }

        this.owner.ā(ctx, child, visible);
      }

      if (visible) {
        final IVisual p = this.owner.Ă(child);
        if (p != null) {
          p.paint(ctx, graphics);
        }
      }
    }
  }

  /**
   * Gets the painters for nodes that are provided by this factory.
   */
  public final IVisual collectPainters(final IRenderContext ctx) {
    final VisualGroup result = new VisualGroup();

    // A collapsed root contributes nothing, so an empty result is returned.
    if (!owner.Ă().Ў()) {
      // group node has been collapsed
      return result;
    }

    final GB root = owner.Ă();
    __ node = root.Й();
    __ currentGroup = root;

    boolean wasExpandingParentGroup = false;

    while (true) {
      if (node instanceof GB) {
        final GB group = (GB)node;
        final boolean nodeExpanded = group.Ў();

        if (nodeExpanded) {
          currentGroup = group;
          node = group.Й();
          continue;
        }
      }

      while (node == null) {
        final __ lastGroup = currentGroup;
        if (lastGroup == root) {
          return result;
        }

        currentGroup = currentGroup.Ќ();

        node = lastGroup.Ж();

        // the next sibling is a group: restart so that the group branch above handles it
        if (node instanceof GB) {
          wasExpandingParentGroup = true;
          break;
        }
      }

      if (wasExpandingParentGroup) {
        wasExpandingParentGroup = false;
        continue;
      }

      // Only nodes that pass Ў() and are visible in the clip produce painters; a null painter is
      // skipped.
      if (node.Ў() && isVisible(node, ctx.getClip(), ctx)) {
        final IVisual p = getPainter(ctx, node);
        if (p != null) {
          result.getChildren().add(p);
        }
      }

      currentGroup = node.Ќ();
      node = node.Ж();
    }
  }

  /**
   * Gets the nodes that are hit at the given point.
   */
  public final GA<__> hitTest(
      final @Nonnull PointD p,
      final l inputContext,
      final GB refNode,
      final @Nullable Predicate<__> filter) {
    return new n(p.x, p.y, inputContext, owner.Ă(refNode), filter);
  }

  /**
   * Gets a painter for the given node.
   */
  public IVisual getPainter(final IRenderContext ctx, final __ data) {
    // Returns null when the style provides no painter for the node.
    final TB dp = data.В().Ă(data.З());
    return dp != null ? IVisualCreator.of(dp).createVisual(ctx) : null;
  }

  /**
   * Determines whether the visual node is hit by the given location, considering the given input context.
   */
  public boolean isHit(final __ node, final @Nonnull PointD p, final l ctx) {
    return node.В()
        .ą(node.З())
        .isHit(ctx, p);
  }

  /**
   * Determines whether the visual node is visible in the given context.
   */
  public boolean isVisible(final __ node, final @Nonnull RectD clipBounds, final ICanvasContext ctx) {
    return node.В()
        .ă(node.З())
        .isVisible(ctx, clipBounds);
  }

  /**
   * Gets a painter for an hierarchical node.
   */
  public final IVisual getPainter(final __ node) {
    return owner.Ă(node);
  }
}
