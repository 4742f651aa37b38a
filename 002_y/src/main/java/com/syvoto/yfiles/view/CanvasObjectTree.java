/*
 * Keeps the canvas objects of a CanvasComponent in a tree of groups. Each group holds its children
 * in a doubly linked list, and that list order decides both drawing order and comparison results.
 * Groups create item nodes and subgroups. Nodes move themselves within or between groups through
 * their parent's list operations, and each structural change ends with a repaint of the whole
 * canvas. Visuals are handled per item: validate routes a render context through one shared
 * LookupContext, so an item node can create, update, cache or release its visual through its
 * style's visual creator and its own lookup. Removed items release their visuals at once, or are
 * queued and released later by updateDirtyItems.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import java.awt.geom.AffineTransform;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Tree of the canvas objects of a {@link CanvasComponent}, organized in groups.
 */
class CanvasObjectTree {

  @Nonnull
  private final CanvasComponent canvasComponent;
  /**
   * A RootGroup built in the constructor. Its parent field stays null, which is how the other
   * methods recognise the top of the tree.
   */
  private final Group root;
  /**
   * Set to true by remove; nothing in this class resets it.
   */
  public boolean modified;
  /**
   * Built once from the canvas and used when visuals are released on removal and in
   * updateDirtyItems, independently of the context passed to validate.
   */
  private final IRenderContext renderContext;
  /**
   * One instance is reused for every validate call, which overwrites its delegate and lookup each
   * time, so validations must not overlap.
   */
  private LookupContext lookupContext = new LookupContext();
  /**
   * Created lazily by addDirtyItem and set back to null by updateDirtyItems once the queued items
   * are cleaned up.
   */
  private ArrayList<ItemNode> dirtyItems;

  public final com.syvoto.yfiles.utils.GA<__> getObjects() {
    return getObjects(getRoot());
  }

  public final com.syvoto.yfiles.utils.GA<__> getObjects(GB group) {
    // Wraps the group in a NodeEnumerable with the reverse flag false; getObjectsReversed passes
    // true instead.
    return new NodeEnumerable(group, false);
  }

  public final com.syvoto.yfiles.utils.GA<__> getObjectsReversed() {
    return getObjectsReversed(getRoot());
  }

  public final com.syvoto.yfiles.utils.GA<__> getObjectsReversed(GB group) {
    return new NodeEnumerable(group, true);
  }


  public CanvasObjectTree(@Nonnull CanvasComponent canvasComponent) {
    this.canvasComponent = canvasComponent;
    this.renderContext = new SimpleRenderContext(canvasComponent);
    this.root = new RootGroup(this);
  }

  /**
   * Gets the root group of this tree.
   * The root group holds the items that are top level in the tree.
   */
  public final GB getRoot() {
    return root;
  }

  /**
   * Gets the visual that is currently associated with the given item.
   * <p>
   * If the item given is not a node of this kind of tree it will return <code>null</code>.
   * </p>
   */
  final IVisual getVisual(__ item) {
    try {
      // Items that are not nodes of this tree yield null instead of an exception.
      return item instanceof Node ? ((Node) item).visual : null;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }


  // **************** GENERAL NODE INFORMATION ****************
  /**
   * Compares items in this data structure according to their z-index.
   */
  public final int compare(__ item1, __ item2) {
    boolean flag = CanvasComponent.Ἰ;
    // Both items are cast to ItemNode, so passing a group node here throws ClassCastException.
    Node node1 = (ItemNode) item1;
    Node node2 = (ItemNode) item2;
    try {
      if (node1.tree != this) {
        throw new IllegalArgumentException("o1 not a part of this tree!");
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }

    try {
      if (node2.tree != this) {
        throw new IllegalArgumentException("o2 not a part of this tree!");
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }

    try {
      // Identical items compare equal before any parent chains are built.
      if (node1 == node2) {
        return 0;
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
    
    //Pair down to parents having the same parent
    try {
      // Siblings are handed straight to their group, which compares them by list position.
      if (node1.parent == node2.parent) {
        return node1.parent.compareNodes(node1, node2);
      }
    } catch (IllegalArgumentException e) {
      throw e;
    } 

    // Collects node1 and its ancestors, ending with the ancestor whose parent is the root.
    ArrayList<Node> list1 = new ArrayList<Node>();
    list1.add(node1);
    while (node1.parent != this.root) {
      list1.add(node1.parent);
      // Walks one level up per pass. If item2 turns out to be an ancestor of item1, the path where
      // the flag is false returns -1 at once.
      while (true) {
        node1 = node1.parent;
        if (node1 != item2) {
          break;
        }
        if (!flag) {
          return -1;
        }
      }
    }

    // Same chain for node2. Here an ancestor equal to item1 yields 1 on the path where the flag is
    // false.
    ArrayList<Node> list2 = new ArrayList<Node>();
    list2.add(node2);
    while (node2.parent != this.root) {
      list2.add(node2.parent);
      while (true) {
        node2 = node2.parent;
        if (node2 != item1) {
          break;
        }
        if (!flag) {
          return 1;
        }
      }
    }

    // Compares the chains from their top ends. For example, with chains [n1, A, G] and [n2, B, G],
    // i = 1 matches G, i = 2 finds A and B differ, so A and B are compared inside G.
    int i = 1;
    while (true) {
      if (list1.get(list1.size() - i) == list2.get(list2.size() - i)) {
        try {
          ++i;
          if (flag) {
            break;
          }
          if (!flag) continue;
        } catch (IllegalArgumentException e) {
          throw e;
        }
      }

      node1 = list1.get(list1.size() - i);
      node2 = list2.get(list2.size() - i);
      break;
    }
    // The first differing ancestors share a parent, so their parent's list order decides the
    // result.
    return node1.parent.compareNodes(node1, node2);
  }

  /**
   * Repaints the canvas.
   */
  public final void repaint(@SuppressWarnings("UnusedParameters") __ item) {
    // The item is ignored; every repaint covers the whole canvas.
    this.canvasComponent.repaint();
  }

  /**
   * Removes the item from this tree and releases its visuals.
   */
  public final void remove(__ item) {
    Node node = (Node) item;
    try {
      // Also rejects the root and already removed nodes, whose parent is null.
      if (node.tree != this || node.parent == null) {
        throw new IllegalStateException("ICanvasObject not part of this CanvasObjectTree!");
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
    
    // Repaints both before and after detaching, so the area the item covered is refreshed either
    // way.
    this.repaint(node);
    // Unlinks the node from its group and releases its visuals, or those of its whole subtree for
    // a group.
    node.detach(this.renderContext);
    this.modified = true;
    this.repaint(node);
  }

  private void addDirtyItem(ItemNode item) {
    try {
      // The list exists only while items are waiting, so updateDirtyItems can skip the work when
      // it is null.
      if (this.dirtyItems == null) {
        this.dirtyItems = new ArrayList<>();
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }

    this.dirtyItems.add(item);
  }


  // **************** VISUAL VALIDATION ****************
  final void updateDirtyItems() {
    // The flag is read from CanvasComponent.Ἰ; with it false, every queued item is cleaned up
    // before the list is dropped.
    boolean flag = CanvasComponent.Ἰ;
    if (this.dirtyItems != null) {
      for (ItemNode item : this.dirtyItems) {
        try {
          // Full release (forHardCache false), so both the current and any cached visual go back
          // through the item's lookup.
          item.cleanup(this.renderContext, false);
          if (flag) {
            return;
          }
          if (!flag) continue;
        } catch (IllegalArgumentException e) {
          throw e;
        }

        break;
      }

      // Dropping the list lets the next removal start a fresh queue.
      this.dirtyItems = null;
    }
  }

  /**
   * Updates the visual of the item, performs necessary tasks to make the visual up-to-date.
   * @param item the canvas object to validate.
   */
  public final void validate(IRenderContext context, __ item, boolean updateRenderer) {
    // The item must be a Node of this tree; other items fail the cast.
    Node node = (CanvasObjectTree.Node) item;
    // Requests not tied to the node are forwarded to the caller's context.
    this.lookupContext.delegate = context;
    // Exposes the node's own lookup (possibly null) to the visual creator through the shared
    // LookupContext.
    this.lookupContext.setLookup(node.lookup);

    // The boolean is passed as the node's second validate parameter: true creates or updates the
    // visual, false releases it.
    node.validate(this.lookupContext, updateRenderer);
  }

  // **************** NODES ****************

  /**
   * An {@link IRenderContext} that delegates to another context and provides the
   * {@link CanvasObjectTree.Node#lookup} of the node being validated.
   */
  private static class LookupContext implements IRenderContext {
    /**
     * The caller's context; every method not about the lookup simply forwards to it.
     */
    IRenderContext delegate;
    /**
     * The lookup of the node currently being validated. It may be created here on demand and is
     * read back by ItemNode.validate afterwards.
     */
    private LA lookup;

    final LA getLookup() {
      return this.lookup;
    }

    final void setLookup(LA value) {
      this.lookup = value;
    }

    @SuppressWarnings("EmptyCatchBlock")
    @Override
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      // A request for $A creates an LA on demand, so a creator can always register with it;
      // ItemNode.validate then keeps the new LA on the node.
      if (type == $A.class) {
        if (this.getLookup() == null) {
          this.setLookup(new LA());
        }

        return (TLookup) this.getLookup();
      } else {
        // A request for JB returns the current lookup as is, which may be null.
        if (type == JB.class) {
          return (TLookup) this.getLookup();
        } else {
          return this.delegate.lookup(type);
        }
      }
    }

    @Override
    public final double getZoom() {
      return this.delegate.getZoom();
    }

    @Override
    public final double getHitTestRadius() {
      return this.delegate.getHitTestRadius();
    }

    @Override
    public final CanvasComponent getCanvasComponent() {
      return this.delegate.getCanvasComponent();
    }

    @Override
    @Nonnull
    public final RectD getClip() {
      return this.delegate.getClip();
    }

    @Override
    public final AffineTransform ग़() {
      return this.delegate.ग़();
    }

    @Override
    public final AffineTransform ड़() {
      return this.delegate.ड़();
    }

    @Override
    public final AffineTransform ज़() {
      return this.delegate.ज़();
    }

    @Override
    public final AffineTransform फ़() {
      return this.delegate.फ़();
    }

    /** @see IRenderContext */
    @Override
    @Nonnull
    public final PointD Ł(@Nonnull PointD world) {
      return this.delegate.Ł(world);
    }

    /** @see IRenderContext */
    @Override
    @Nonnull
    public final PointD Ń(@Nonnull PointD world) {
      return this.delegate.Ń(world);
    }

    /** @see IRenderContext */
    @Override
    @Nonnull
    public final PointD ł(@Nonnull PointD view) {
      return this.delegate.ł(view);
    }

    @Override
    public final AffineTransform getToWorldTransform() {
      return this.delegate.getToWorldTransform();
    }

    /**
     * Keeps the callback in the lookup of the node being validated, created on demand like for a
     * request for $A, so that the node calls it when it releases the visual.
     */
    @Override
    public final void setDisposeCallback(@Nonnull IVisual visual, @Nonnull IDisposeVisualCallback callback) {
      this.lookup($A.class);
      this.getLookup().setDisposeCallback(visual, callback);
    }

    @Override
    public final void childVisualRemoved(@Nonnull IVisual visual) {
      this.delegate.childVisualRemoved(visual);
    }
  }

  /**
   * A leaf node whose visual is created by the {@link IVisualCreator} that its style
   * provides for its user object.
   */
  private static class ItemNode extends Node {
    /**
     * The creator that produced the current visual. validate compares it by identity to choose
     * between updating and recreating.
     */
    private IVisualCreator visualFactory;
    /**
     * Holds either the visual itself or a WeakReference to it, depending on the canvas's caching
     * mode at release time.
     */
    private Object cachedVisual;

    @SuppressWarnings("UnusedParameters")
    ItemNode(Object userObject, s style, CanvasObjectTree forTree) {
      super(userObject, style, forTree);
      // Item nodes start without a visual; the first validation with rendering creates it.
      this.visual = null;
    }

    /**
     * Releases the current visual through the {@link #lookup}.
     * <p>
     * If <code>forHardCache</code> is <code>true</code> and the lookup hands back a visual,
     * that visual is returned and the lookup is kept. Otherwise the cached visual is
     * released, too, and the lookup is cleared.
     * </p>
     * @param context the context for the current rendering.
     * @param forHardCache whether the visual may be kept for later reuse.
     */
    final IVisual cleanup(IRenderContext context, boolean forHardCache) {
      IVisual oldCleanUp = null;

      if (this.lookup != null) {
        // The lookup decides whether it hands back a visual to keep; without a lookup nothing can
        // be kept.
        oldCleanUp = lookup.ā(context, this.visual, forHardCache);
      }

      // The node never keeps the released visual as its current one, whatever the lookup returns.
      this.visual = null;

      // On a full release the cached visual is disposed as well, because no later restore will use
      // it.
      if (forHardCache == false && this.cachedVisual != null
        && lookup != null) {
        WeakReference reference = this.cachedVisual instanceof WeakReference ? (WeakReference) this.cachedVisual : null;
        if (reference != null) {
          // A weak reference whose visual was already collected needs no release.
          if (reference.get() != null) {
            lookup.ā(context, (IVisual)reference.get());
            if (CanvasComponent.Ἰ) {
              lookup.ā(context, (IVisual) this.cachedVisual);
            }
          }
        } else {
          lookup.ā(context, (IVisual) this.cachedVisual);
        }
      }

      // A handed-back visual is only returned for hard caching; in that case the lookup stays on
      // the node so restoreVisual can use it.
      if (forHardCache == true && oldCleanUp != null) {
        return oldCleanUp;
      } else {
        // Clearing the context's lookup too stops the finally block in validate from storing it
        // back on the node.
        this.lookup = null;
        if(context instanceof LookupContext) {
          ((LookupContext) context).setLookup(null);
        }

        return null;
      }
    }
    
    
    @SuppressWarnings({"StatementWithEmptyBody", "IfCanBeSwitch"})
    @Override
    void validate(IRenderContext context, boolean ignoreVisibility) {
      // Despite its name, the boolean here is the forceRender flag of Node.validate: false
      // releases the visual, true renders.
      boolean flag = CanvasComponent.Ἰ;
      try {
      IVisual k = this.visual;
      if (!ignoreVisibility) {
        // Nothing to release when no visual exists.
        if (k == null) {
          return;
        }

        // Under V.NEVER nothing is kept; otherwise the lookup may hand the visual back for
        // caching.
        IVisual result = this.cleanup(context, context.getCanvasComponent().מ() != V.NEVER);
        if (result != null) {
          // V.STRONG keeps the visual reachable; any other non-NEVER mode wraps it so the garbage
          // collector may reclaim it.
          this.cachedVisual = context.getCanvasComponent().מ() == V.STRONG ? result : new WeakReference(result);
        }
        return;
      }

      // Cleared before the early exits, so hidden or detached nodes are not revalidated until
      // something marks them dirty again.
      dirty = false;

      // Hidden or detached items drop their creator and all visuals, so becoming visible again
      // forces a fresh createVisual.
      if (!this.visible || this.parent == null) {
        this.visualFactory = null;
        this.cleanup(context, false);
        return;
      }

      // The creator comes from the node's style applied to its user object, so changing either can
      // yield a different creator.
      IVisualCreator factory = IVisualCreator.of(this.style.Ă(this.userObject));
      // The same creator and an existing visual allow an in-place update instead of a rebuild.
      if (this.visualFactory == factory && k != null) {


        this.visual = factory.updateVisual(context, k);
        
        if (!flag) {
          this.visualFactory = factory;
          this.cachedVisual = null;
          return;
        }
      }

      // The same creator and a cached visual let an earlier released visual be reused; a different
      // creator makes the cache useless.
      if (this.visualFactory == factory && this.cachedVisual != null) {
        restoreVisual(context, factory);
        if (flag) {
          this.cleanup(context, false);
          this.visual = factory.createVisual(context);
        }
      } else {
        this.cleanup(context, false);
        this.visual = factory.createVisual(context);
      }

      // Recording the creator and clearing the cache marks the visual as current for the next
      // validation.
      this.visualFactory = factory;
      this.cachedVisual = null;
    } finally {      
      // The context must be a LookupContext, as CanvasObjectTree.validate supplies; any other
      // context fails this cast.
      LookupContext lookupContext = (LookupContext) context;
      // Keeps a lookup created or filled during validation on the node, unless its ā() reports
      // true.
      if (lookupContext.getLookup() != null && lookupContext.getLookup().ā() == false) {
        this.lookup = lookupContext.getLookup();
      }
    }
    }
    

    private void restoreVisual(IRenderContext context, IVisualCreator factory) {
      boolean flag = CanvasComponent.Ἰ;

      // A weakly cached visual may have been collected, so its referent is checked first.
      WeakReference reference = this.cachedVisual instanceof WeakReference ? (WeakReference) this.cachedVisual : null;
      if (reference != null) {
        Object cached;
        IVisual k = (cached = reference.get()) instanceof IVisual ? (IVisual) cached : null;
        if (k != null) {
          if (lookup != null) {
            // The lookup is told before the cached visual is updated back into use.
            lookup.Ă();
          }
          this.visual = factory.updateVisual(context, k);
          
          if (flag) {
            lookup = null;
            this.visual = factory.createVisual(context);
          }
        } else {
          // A collected visual leaves nothing to restore, so the old lookup is dropped and a new
          // visual is built.
          this.lookup = null;
          this.visual = factory.createVisual(context);
        }

        
        if (!flag) {
          return;
        }
      }

      // A strongly cached visual is updated directly.
      this.visual = factory.updateVisual(context, (IVisual) this.cachedVisual);
    }

    @Override
    void detach(IRenderContext context) {
      super.detach(context);

      // Forgetting the creator makes a later validation build a new visual instead of updating
      // one.
      this.visualFactory = null;
      this.dirty = true;
    }

    @Override
    void updateVisuals(IRenderContext context) {
      CanvasObjectTree owner = this.tree;
      // Nodes that still have a lookup are queued and released later by updateDirtyItems with the
      // tree's own context.
      if (this.lookup != null) {
        owner.addDirtyItem(this);
        if (!CanvasComponent.Ἰ){
          return;
        }
      }
      // Nodes without a lookup release at once.
      this.cleanup(context, false);
    }
  }

  private abstract static class Node implements __ {
    /**
     * Hidden nodes are skipped by ItemNode.validate, which also releases their visuals.
     */
    boolean visible = true;

    CanvasObjectTree tree;

    Group parent;

    /**
     * Position among the parent's children, counted from 0. It is trusted only while the parent's
     * indicesValid is true; -1 means never placed.
     */
    int index;

    /**
     * Sibling links; both are null for the first or last child and for nodes outside any group.
     */
    Node next;

    Node previous;

    Object userObject;

    s style;

    IVisual visual;

    /**
     * Set by style, user object and visibility changes and by detach; cleared by validate.
     */
    boolean dirty;

    /**
     * Per-node LA that ItemNode uses to release, cache and restore visuals. It is null until a
     * validation supplies one.
     */
    LA lookup;

    @Override
    public final boolean Г() {
      return this.dirty;
    }

    @Override
    public final void ē(boolean value) {
      this.dirty = value;
    }

    /**
     * Creates a node for the given user object and style that belongs to the given tree.
     * The <code>dirty</code> flag will be set to <code>true</code>.
     */
    @SuppressWarnings("unused")
    protected Node(Object creationContext, s style, CanvasObjectTree forTree) {
      this.userObject = creationContext;
      this.tree = forTree;
      this.style = style;
      // -1 marks a node not yet placed in any group.
      this.index = -1;
      // New nodes start dirty so their first validation renders them.
      this.dirty = true;
    }

    /**
     * Updates the visual of this node for rendering or, if <code>forceRender</code> is
     * <code>false</code>, releases the current visual.
     * @param context The {@link IRenderContext } containing all necessary information for rendering.
     * @param forceRender <code>true</code> if the visual is to be created or updated.
     */
    abstract void validate(IRenderContext context, boolean forceRender);

    @Override
    public s В() {
      return this.style;
    }

    
    @SuppressWarnings("EmptyFinallyBlock")
    @Override
    public void ā(s newStyle) {
      try {
        if (newStyle == null) {
          throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException();
        }

        // Setting the same style again leaves the dirty flag alone and causes no rebuild.
        if (this.style != newStyle) {
          this.style = newStyle;
          this.dirty = true;
        }
      } finally {
      }
    }

    @Override
    public __ Ж() {
      try {
        // Detached nodes have no siblings and yield null.
        return this.parent != null
          ? this.parent.nextOf(this)
          : null;
      } catch (UnsupportedOperationException e) {
        throw e;
      }
    }

    @Override
    public __ А() {
      try {
        return this.parent != null
          ? this.parent.previousOf(this)
          : null;
      } catch (UnsupportedOperationException e) {
        throw e;
      }
    }

    @Override
    public Object З() {
      return this.userObject;
    }

    @SuppressWarnings("EmptyFinallyBlock")
    @Override
    public void Ĉ(Object value) {
      try {
        // Reference comparison: an equal but distinct object still marks the node dirty.
        if (this.userObject != value) {
          this.userObject = value;
          this.dirty = true;
        }
      } finally {
      }
    }

    @Override
    public GB Ќ() {
      return this.parent;
    }

    @Override
    public void ā(@SuppressWarnings("HiddenField") GB parent) {
      boolean flag = CanvasComponent.Ἰ;
      
      try {
        if (parent == null) {
          // Moving to null is rejected rather than treated as removal.
          throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("value", "Cannot move to null group");
        }
      } catch (UnsupportedOperationException e) {
        throw e;
      }

      try {
        // Moving to the current group changes nothing and does not repaint.
        if (parent == this.parent) {
          return;
        }
      } catch (UnsupportedOperationException e) {
        throw e;
      }

      // Only attached nodes can move; removed ones throw below.
      if (this.parent != null) {
        //CheckGroupsInHierarchy - Make sure the node is not moved into its own sub tree
        Group checkGroup = (Group) parent;
        GB currentCheck = checkGroup;
        // Walks up from the target. Meeting this node means the target lies in its own subtree,
        // which would form a cycle; the check runs while the flag is false.
        while (currentCheck != null) {
          try {
            if (flag) {
              break;
            }
            if (currentCheck == this) {
              throw new UnsupportedOperationException("Cannot make this item a child of itself!");
            }
          } catch (UnsupportedOperationException e) {
            throw e;
          }

          currentCheck = currentCheck.Ќ();
          if (flag){
            break;
          }
        }

        this.parent.unlink(this);
        // A moved node becomes the first child of its new group.
        checkGroup.addFirst(this);
        this.tree.repaint(this);
      } else {
        throw new UnsupportedOperationException("Removed CanvasObjects cannot be moved to another group");
      }
    }

    @Override
    public boolean Ў() {
      return this.visible;
    }

    @Override
    public void Ē(boolean value) {
      if (this.visible == value) {
        return;
      }

      this.visible = value;
      // Detached nodes only store the flag; attached ones are marked dirty and repainted so the
      // change shows.
      if (this.parent != null) {
        this.dirty = true;
        this.tree.repaint(this);
      }
    }

    void detach(IRenderContext context) {
      try {
        // Detaching twice is an error, which also guards remove.
        if (this.parent == null) {
          throw new IllegalStateException("Child not currently inserted");
        }
      } catch (UnsupportedOperationException e) {
        throw e;
      }

      this.parent.unlink(this);
      // Visual release happens after unlinking, so a group's subtree is walked from the detached
      // group itself.
      this.updateVisuals(context);
    }

    /**
     * Releases the visuals of this node and its descendants after removal.
     */
    abstract void updateVisuals(IRenderContext context);

    @Override
    public __ ā(__ reference) {

      try {
        // This inserts this node before the reference, which may sit in a different group. This
        // node must currently be attached, since its parent unlinks it.
        if (reference == this) {
          throw new IllegalStateException("Cannot insert before self!");
        }
      } catch (UnsupportedOperationException e) {
        throw e;
      }

      try {
        if (reference == null) {
          throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("reference");
        }
      } catch (UnsupportedOperationException e) {
        throw e;
      }

      Node ref = (Node) reference;
      try {
        // The root has no parent group to insert into.
        if (ref.parent == null) {
          throw new IllegalStateException("Cannot insert before root group.");
        }
      } catch (UnsupportedOperationException e) {
        throw e;
      }

      this.parent.unlink(this);
      // The reference's parent is used, so the node can change groups this way.
      ref.parent.insertBefore(this, ref);
      this.tree.repaint(this);
      return this;
    }

    @Override
    public __ Ă(__ reference) {
      try {
        if (reference == this) {
          throw new IllegalStateException("Cannot insert after self!");
        }
      } catch (UnsupportedOperationException e) {
        throw e;
      }

      try {
        if (reference == null) {
          throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("reference");
        }
      } catch (UnsupportedOperationException e) {
        throw e;
      }

      Node ref = (Node) reference;
      try {
        if (ref.parent == null) {
          throw new IllegalStateException("Cannot insert after root group.");
        }
      } catch (UnsupportedOperationException e) {
        throw e;
      }

      this.parent.unlink(this);
      ref.parent.insertAfter(this, ref);
      this.tree.repaint(this);
      return this;
    }

    @Override
    public __ Б() {
      try {
        if (this.parent == null) {
          throw new IllegalStateException("Child not currently inserted");
        }
      } catch (UnsupportedOperationException e) {
        throw e;
      }

      // Moving up swaps places with the previous sibling; the first child stays where it is.
      this.parent.moveUp(this);
      this.tree.repaint(this);
      return this;
    }

    @Override
    public __ Д() {
      try {
        if (this.parent == null) {
          throw new IllegalStateException("Child not currently inserted");
        }
      } catch (UnsupportedOperationException e) {
        throw e;
      }

      this.parent.moveDown(this);
      this.tree.repaint(this);
      return this;
    }

    @Override
    public __ Е() {
      try {
        if (this.parent == null) {
          throw new IllegalStateException("Child not currently inserted");
        }
      } catch (UnsupportedOperationException e) {
        throw e;
      }

      // Already first: no move and no repaint.
      if (this.А() == null) {
        return this;
      }

      this.parent.moveToFirst(this);
      this.tree.repaint(this);
      return this;
    }

    @Override
    public __ Џ() {
      try {
        if (this.parent == null) {
          throw new IllegalStateException("Child not currently inserted");
        }
      } catch (UnsupportedOperationException e) {
        throw e;
      }

      // Already last: no move and no repaint.
      if (this.Ж() == null) {
        return this;
      }

      this.parent.moveToLast(this);
      this.tree.repaint(this);
      return this;

    }

    @Override
    public void И() {
      try {
        if (this.parent == null) {
          throw new IllegalStateException("Item not part of a tree at the moment.");
        }
      } catch (UnsupportedOperationException e) {
        throw e;
      }

      // Delegates to the tree, which checks ownership, detaches, marks modified and repaints.
      this.tree.remove(this);
    }
  }

  /**
   * The top group of each tree. Every move throws, and its parent and siblings read as null, so
   * navigation upward stops here.
   */
  private static class RootGroup extends Group {
    RootGroup(CanvasObjectTree withTree) {
      super(withTree);
    }

    @Override
    public __ Ă(__ reference) {
      throw new IllegalStateException("The root cannot be moved!");
    }

    @Override
    public __ ā(__ reference) {
      throw new IllegalStateException("The root cannot be moved!");
    }

    @Override
    public GB Ќ() {
      // Reports no parent even though the inherited field is also null, so Node's move checks end
      // at the root.
      return null;
    }

    @Override
    public void ā(@SuppressWarnings("HiddenField") GB group) {
      throw new IllegalStateException("The root cannot be moved!");
    }

    @Override
    public __ Б() {
      throw new IllegalStateException("The root cannot be moved!");
    }

    @Override
    public __ Е() {
      throw new IllegalStateException("The root cannot be moved!");
    }

    @Override
    public __ Џ() {
      throw new IllegalStateException("The root cannot be moved!");
    }

    @Override
    public __ Ж() {
      return null;
    }

    @Override
    public __ А() {
      return null;
    }

    @Override
    public __ Д() {
      throw new IllegalStateException("The root cannot be moved!");
    }
  }

  /**
   * A node that owns children through first/last pointers and sibling links. Groups have no visual
   * of their own.
   */
  private static class Group extends Node implements GB {
    private Node firstChild;
    private Node lastChild;
    /**
     * Kept in step by every link operation, so size() needs no traversal.
     */
    private int childCount;
    /**
     * Becomes false when an operation shifts later children without renumbering them;
     * updateIndices repairs it lazily.
     */
    private boolean indicesValid = true;

    Group(CanvasObjectTree forTree) {
      // Groups carry no user object and the s.Ŋ style.
      super(null, s.Ŋ, forTree);
    }

    @Override
    public final int size() {
      return this.childCount;
    }

    @Override
    public final __ getItem(int index) {
      boolean flag = CanvasComponent.Ἰ;
      try {
        // Accepts 0 to childCount-1 only.
        if (index >= this.childCount || index < 0) {
          throw new IndexOutOfBoundsException();
        }
      } catch (IndexOutOfBoundsException e) {
        throw e;
      }

      Node node;
      // Walks from the nearer end. For 10 children and index 7, it starts at the last (9) and
      // steps back twice while index counts 7, 8, 9.
      if (index > this.childCount / 2) {
        for (node = this.lastChild; index != this.childCount - 1; ++index) {
          node = node.previous;
          if (flag) {
            return node;
          }
          if (flag) {
            break;
          }
        }

        return node;
      } else {
        // Lower half: walks forward from the first child, counting index down to 0.
        for (node = this.firstChild; index != 0; --index) {
          node = node.next;
          if (flag) {
            return node;
          }

          if (flag) {
            break;
          }
        }

        return node;
      }
    }

    @Override
    public final __ Й() {
      return this.firstChild;
    }

    @Override
    public final __ Л() {
      return this.lastChild;
    }

    private void addLast(Node node) {
      boolean flag = CanvasComponent.Ἰ;
      try {
        // A node may belong to one group only; it must be unlinked first.
        if (node.parent != null) {
          throw new IllegalStateException("Child already part of group!");
        }
      } catch (IndexOutOfBoundsException e) {
        throw e;
      }

      //CheckGroupsInHierarchy - Make sure the node is not moved into its own sub tree
      GB currentCheck = node.Ќ();
      while (currentCheck != null) {
        try {
          if (flag) {
            break;
          }
          if (currentCheck == this) {
            throw new IllegalStateException("Cannot add child to itself!");
          }
        } catch (IndexOutOfBoundsException e) {
          throw e;
        }
        currentCheck = currentCheck.Ќ();
        if (flag){
          break;
        }
      }

      try {
        // An empty group gets the node as both first and last child.
        if (this.lastChild == null) {
          this.lastChild = node;
          this.firstChild = node;
          if (flag) {
            node.index = this.childCount;
            ++this.childCount;
            node.parent = this;
            return;
          }
        } else {
          this.lastChild.next = node;
          node.previous = this.lastChild;
        }
      } catch (IndexOutOfBoundsException e) {
        throw e;
      }

      this.lastChild = node;
      // Appending never shifts existing positions, so indicesValid is left as it was.
      node.index = this.childCount;
      ++this.childCount;
      node.parent = this;
    }
    
    

    private void updateIndices() {
      boolean flag = CanvasComponent.Ἰ;
      // Renumbering costs a full pass, so it runs only after an operation invalidated the
      // positions.
      if (this.indicesValid) {
        return;
      }

      int idx = 0;
      
      // Numbers the children 0, 1, 2 in list order; on the path where the flag is false, every
      // child is visited.
      for (Node current = this.firstChild; 
           current != null; ) {
        current.index = idx;
        idx++;
        
        try {
          if (flag) {
            return;
          }
        } catch (IndexOutOfBoundsException e) {
          throw e;
        }

        current = current.next;
      }

      this.indicesValid = true;
    }
    
    @Override
    public final __ ā(Object userObject, s createStyle) {
      if (createStyle == null) {
        // A null style falls back to s.ņ.
        createStyle = s.ņ;
      }

      // New items are appended, so they come last in list order.
      ItemNode item = new ItemNode(userObject, createStyle, this.tree);
      this.addLast(item);
      this.tree.repaint(item);
      return item;
    }

    @Override
    public final GB К() {
      Group group = new Group(this.tree);
      this.addLast(group);
      this.tree.repaint(group);
      return group;
    }
    
    
    @Override
    void validate(IRenderContext context, boolean forceRender) {
      // Groups only clear their dirty flag; their children are validated on their own.
      this.dirty = false;
    }

    final Node nextOf(Node node) {
      return node.next;
    }

    final Node previousOf(Node node) {
      return node.previous;
    }


    final void unlink(Node node) {
      try {
        // Removing the first child moves the head to its successor.
        if (node.previous == null) {
          this.firstChild = node.next;
        } else {
          node.previous.next = node.next;
        }
      } catch (IndexOutOfBoundsException e) {
        throw e;
      }

      // Removing the last child leaves the earlier positions correct. Emptying the group makes
      // them trivially valid.
      if (node.next == null) {
        this.lastChild = node.previous;
        if (this.lastChild == null) {
          this.indicesValid = true;
        }
      } else {
        // Later siblings now sit one place lower than their stored index, e.g. removing b from
        // a(0), b(1), c(2) leaves c marked 2.
        this.indicesValid = false;
        node.next.previous = node.previous;
      }

      --this.childCount;
      // Clearing the links and parent lets addFirst, appendLast and the inserts assume a free
      // node.
      node.previous = null;
      node.next = null;
      node.parent = null;
    }

    @Override
    void updateVisuals(IRenderContext context) {
      boolean flag = CanvasComponent.Ἰ;
      // Recurses through the subtree, so nested items release or queue their visuals too.
      for (__ o : this) {
        try {
          if (o instanceof Node) {
            ((Node) o).updateVisuals(context);
          }
        } catch (IndexOutOfBoundsException e) {
          throw e;
        }

        if (flag) {
          break;
        }
      }
    }

    /**
     * The node must be unlinked (next and previous null), since an empty group does not reset its
     * links.
     */
    final void addFirst(Node node) {
      try {
        if (this.firstChild == null) {
          this.lastChild = node;
        } else {
          // Every existing child shifts up one place, so stored positions become stale.
          this.indicesValid = false;
          node.next = this.firstChild;
          this.firstChild.previous = node;
        }
      } catch (IndexOutOfBoundsException e) {
        throw e;
      }

      this.firstChild = node;
      node.index = 0;
      ++this.childCount;
      node.parent = this;
    }

    private void appendLast(Node node) {
      try {
        // An empty group gets the node as first and last child, and positions are valid again.
        if (this.lastChild == null) {
          this.firstChild = node;
          this.indicesValid = true;
        } else {
          node.previous = this.lastChild;
          this.lastChild.next = node;
        }
      } catch (IndexOutOfBoundsException e) {
        throw e;
      }

      this.lastChild = node;
      // The new last child takes the next position, keeping existing indices intact.
      node.index = this.childCount;
      ++this.childCount;
      node.parent = this;
    }

    final void insertBefore(Node node, Node ref) {
      boolean flag = CanvasComponent.Ἰ;
      try {
        if (ref == null) {
          // A null ref appends at the end.
          this.appendLast(node);

          if (flag) {
            if (ref.previous == null) {
              this.addFirst(node);
            } else {
              ref.previous.next = node;
              node.previous = ref.previous;


              node.next = ref;
              ref.previous = node;

              this.indicesValid = false;


              ++this.childCount;
              node.parent = this;
            }
            return;
          }
        } else {
          // Before the first child means a new first child.
          if (ref.previous == null) {
            this.addFirst(node);
          } else {
            ref.previous.next = node;
            node.previous = ref.previous;


            node.next = ref;
            ref.previous = node;

            // Later siblings shift by one, so positions are renumbered lazily; unlike addFirst and
            // appendLast, this branch counts the child itself.
            this.indicesValid = false;


            ++this.childCount;
            node.parent = this;
          }
          return;
        }
      } catch (IndexOutOfBoundsException e) {
        throw e;
      }
    }

    final void insertAfter(Node node, Node ref) {
      boolean flag = CanvasComponent.Ἰ;
      try {
        if (ref == null) {
          // A null ref inserts at the front.
          this.addFirst(node);
          if (flag) {
            if (ref.next == null) {
              this.appendLast(node);
              return;
            }
            ref.next.previous = node;
            node.next = ref.next;


            node.previous = ref;
            ref.next = node;

            this.indicesValid = false;


            ++this.childCount;
            node.parent = this;
          }
        } else {
          // After the last child means a plain append, which keeps positions valid.
          if (ref.next == null) {
            this.appendLast(node);
          } else {
            ref.next.previous = node;
            node.next = ref.next;


            node.previous = ref;
            ref.next = node;

            this.indicesValid = false;


            ++this.childCount;
            node.parent = this;
          }
        }
      } catch (IndexOutOfBoundsException e) {
        throw e;
      }
      return;
    }


    final void moveUp(Node node) {
      Node previous = node.previous;
      try {
        if (previous != null) {
          this.unlink(node);
          // Reinserting before the former predecessor swaps the two; for a first child nothing
          // happens.
          this.insertBefore(node, previous);
        }
      } catch (IndexOutOfBoundsException e) {
        throw e;
      }
    }

    final void moveDown(Node node) {
      Node next = node.next;
      try {
        if (next != null) {
          this.unlink(node);
          // Reinserting after the former successor swaps the two; a last child stays put.
          this.insertAfter(node, next);
        }
      } catch (IndexOutOfBoundsException e) {
        throw e;
      }
    }

    final void moveToLast(Node node) {
      try {
        // A last child needs no move.
        if (node.next == null) {
          return;
        }
      } catch (IndexOutOfBoundsException e) {
        throw e;
      }
      this.unlink(node);
      this.appendLast(node);
    }

    final void moveToFirst(Node node) {
      try {
        // A first child needs no move.
        if (node.previous == null) {
          return;
        }
      } catch (IndexOutOfBoundsException e) {
        throw e;
      }
      this.unlink(node);
      this.addFirst(node);
    }

    @Override
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public final com.syvoto.yfiles.utils.r<__> enumerator() {
      // Iteration over the children goes through ItemIterator, which updateVisuals uses via the
      // for-each loop.
      return new ItemIterator(this);
    }

    /**
     * Positive means o1 comes earlier in the list than o2, negative later, and 0 for the same
     * node.
     */
    public final int compareNodes(Node o1, Node o2) {
      try {
        if (o1 == o2) {
          return 0;
        }

        // The ends and direct neighbours are decided from the links, avoiding a renumbering pass.
        if (o1 == this.firstChild || o2 == this.lastChild) {
          return 1;
        }

        if (o2 == this.firstChild || o1 == this.lastChild) {
          return -1;
        }

        if (o2.previous == o1) {
          return 1;
        }

        if (o1.previous == o2) {
          return -1;
        }

        this.updateIndices();
        // Falls back to positions after refreshing them: o1 at 2 and o2 at 5 give 3.
        return o2.index - o1.index;
      } catch (IndexOutOfBoundsException e) {
        throw e;
      }
    }
  }
}
