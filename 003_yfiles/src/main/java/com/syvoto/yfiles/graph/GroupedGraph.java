/*
 * Keeps a parent/child hierarchy over the nodes of a DefaultGraph. Each node carries a record of
 * its links, count, counter and group flag, and a private root record stands for the top level,
 * which the public methods expose as null. Every structural change goes through linkChild.
 * setParent, setIsGroupNode and node creation record undo units before changing the hierarchy and
 * fire parent-changed or group-changed events afterwards. Nodes registered as pending report no
 * parent and are listed after the root's linked children. Nested types enumerate children, replay
 * undo, and decorate node lookups so that a drag can move a group with its children and bends, or
 * drop a node into a new group; all dragged nodes share one ReparentState per canvas.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.HashSet;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.GraphModelManager;
import com.syvoto.yfiles.view.GraphResources;
import com.syvoto.yfiles.view.HighlightIndicatorManager;
import com.syvoto.yfiles.view.ModifierKeys;
import com.syvoto.yfiles.view.Mouse2DEventArgs;
import com.syvoto.yfiles.view.input.CompositePositionHandler;
import com.syvoto.yfiles.view.input.GraphEditorInputMode;
import com.syvoto.yfiles.view.input.IContainsBendTester;
import com.syvoto.yfiles.view.input.IHitTester;
import com.syvoto.yfiles.view.input.IInputMode;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.INodeHitTester;
import com.syvoto.yfiles.view.input.INodeInsetsProvider;
import com.syvoto.yfiles.view.input.INodeSizeConstraintProvider;
import com.syvoto.yfiles.view.input.IPositionHandler;
import com.syvoto.yfiles.view.input.IReparentNodeHandler;
import com.syvoto.yfiles.view.input.IReshapeHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manages the hierarchy of grouped nodes in an {@link IGraph}.
 */
@Deprecated
@Internal
public class GroupedGraph
{
  /**
   * Internal top-level record that is never handed out: asNode maps it back to null, and every
   * method that accepts a null parent uses it in its place, so its child list holds the top-level
   * nodes.
   */
  private final jb._c root;
  /**
   * Nodes added through addPendingNode. getParent reports null for them, root enumeration appends
   * them after the linked children, and enumeration of other parents skips them. Being an
   * ArrayList, it keeps duplicates, and removePendingNode removes one occurrence per call.
   */
  private final ArrayList<INode> pendingNodes = new ArrayList<INode>();
  /**
   * One InsetsD instance, shared through InsetsProvider by every group node that has no insets
   * provider of its own.
   */
  private final InsetsD insets = new InsetsD(5);
  /**
   * Combined delegate of all parent-changed listeners; it is null while none is registered, and
   * onParentChanged checks for that before firing.
   */
  private IEventListener.Delegate<com.syvoto.yfiles.graph.NodeEventArgs> parentChangedHandler;
  private IEventListener.Delegate<com.syvoto.yfiles.graph.NodeEventArgs> groupChangedHandler;
  private final DefaultGraph graph;
  /**
   * One db entry per group node, created on demand by acquireGroupRef or retainGroupRef and
   * removed once both counters read through qs and rs are at or below zero.
   */
  private final HashMap<INode, db> groupRefs = new HashMap<INode, db>();

  //region Graph
  /**
   * Initializes a new instance of the {@link GroupedGraph} class
   * based on the provided graph.
   */
  GroupedGraph( @Nonnull DefaultGraph graph )
  {
    if( graph == null ) {throw ExceptionHelper.createArgumentNullException( "graph" );}

    this.graph = graph;
    root = new jb._c(graph.dhb);
    // The root gets its own record with the flag that isGroupNode reads already set. insertChild
    // refuses a parent without a record, and otherwise it would first flip the parent's flag and
    // fire an event.
    root.ibb = new jb._m();
    root.ibb.i = true;
    // Nodes already in the graph are adopted as non-group children of the root; the cast requires
    // each of them to be a jb._c.
    if( graph.getNodes().size() > 0 )
    {
      for( INode node : graph.getNodes() )
      {
        insertChild( root, (jb._c) node, false, null );
      }
    }
  }

  /**
   * Adds a listener to be notified when the parent of a node changes.
   * @param key adds an {@link IEventListener} to be notified when the parent of a node changes.
   */
  public final void addParentChangedListener( @Nonnull IEventListener<com.syvoto.yfiles.graph.NodeEventArgs> key ) {
    // Each call wraps the listener in a new delegate and chains it onto those already registered.
    parentChangedHandler = AbstractDelegate.combine(parentChangedHandler,IEventListener.Delegate.create( key ));
  }
  /**
   * Removes a listener that is notified when the parent of a node changes.
   * @param key removes an {@link IEventListener} to be notified when the parent of a node changes.
   */
  public final void removeParentChangedListener( @Nonnull IEventListener<com.syvoto.yfiles.graph.NodeEventArgs> key ) {
    parentChangedHandler = AbstractDelegate.remove(parentChangedHandler,IEventListener.Delegate.create( key ));
  }
  /**
   * Adds a listener to be notified when a node becomes, or stops being, a group.
   * @param key indicates that a node is, or is not, a group.
   */
  public final void addIsGroupNodeChangedListener( @Nonnull IEventListener<com.syvoto.yfiles.graph.NodeEventArgs> key ) {
    groupChangedHandler = AbstractDelegate.combine(groupChangedHandler, IEventListener.Delegate.create( key ));
  }
  /**
   * Removes a listener that is notified when a node becomes, or stops being, a group.
   * @param key removes the linked {@link IEventListener} indicating that a node is, or is not, a group.
   */
  public final void removeIsGroupNodeChangedListener( @Nonnull IEventListener<com.syvoto.yfiles.graph.NodeEventArgs> key ) {
    groupChangedHandler =AbstractDelegate.remove(groupChangedHandler, IEventListener.Delegate.create(key ));
  }

  /**
   * Notifies event listeners about a change in the parent of a node.
   * @param node the affected node
   * @param oldParent the previous parent of the node
   * @param newParent the new parent of the node
   */
  protected void onParentChanged( INode node, INode oldParent, INode newParent )
  {
    if( parentChangedHandler != null )
    {
      // The event carries the old parent and the node's group state after the move. The new parent
      // is not part of the arguments, so listeners read it through getParent.
      parentChangedHandler.onEvent(this, new com.syvoto.yfiles.graph.NodeEventArgs( node, oldParent, isGroupNode( node ) ) );
    }
  }

  /**
   * Fires the group-changed event with the flag value from before the change; the current value is
   * available through isGroupNode. setGroupFlag passes the node's present parent as oldParent.
   */
  protected void onIsGroupNodeChanged( INode node, INode oldParent, boolean oldIsGroup )
  {
    if( groupChangedHandler != null )
    {
      groupChangedHandler.onEvent(this, new com.syvoto.yfiles.graph.NodeEventArgs( node, oldParent, oldIsGroup ) );
    }
  }

  /**
   * Accepts null because it stands for the root. A real node qualifies only if the graph contains
   * it, it is a jb._c, and it still holds a record, which removeFromHierarchy clears.
   */
  private boolean isInHierarchy( INode node )
  {
    if( node == null )
    {
      return true;
    }
    if( !graph.contains( node ) )
    {
      return false;
    }
    if( !(node instanceof jb._c) )
    {
      return false;
    }
    if( ((jb._c) node).ibb == null )
    {
      return false;
    }
    return true;
  }

  /**
   * Adds child under parent. A non-group parent is first made a group through setIsGroupNode, so
   * that change is undoable and announced. A child that already holds a record keeps it and is
   * inserted before the sibling that record names. Otherwise the supplied data is attached, or a
   * fresh record whose flag comes from group. Throws when the parent has no record.
   */
  private void insertChild( jb._c parent, jb._c child, boolean group, jb._m data )
  {
    if( parent.ibb == null )
    {
      throw new IllegalStateException( "Parent is not in hierarchy." );
    }

    if( !parent.ibb.i )
    {
      setIsGroupNode( parent, true );
    }

    if( child.ibb == null )
    {
      if( data != null )
      {
        child.ibb = data;
      }
      else
      {
        child.ibb = new jb._m();
        child.ibb.i = group;
      }
    }
    linkChild( child, parent, child.ibb.g );
  }

  private void removeFromHierarchy( jb._c child )
  {
    // Hands every child of child over to child's own parent, then detaches child. Each pass moves
    // the current first child to the end of the parent's list and fires parent-changed, so the
    // children keep their order. No undo units are recorded here, unlike the setParent calls in
    // liftChildren.
    jb._c parent = child.ibb.d;
    INode parentNode = asNode( parent );
    do
    {
      if( child.ibb.h != null )
      {
        jb._c firstChild = child.ibb.h;
        linkChild( firstChild, parent, null );
        onParentChanged( firstChild, child, parentNode );
      }
      else
      {
        linkChild( child, null, null );
        break;
      }
    }
    while( true );
    // Bumping the counter before the record is dropped makes an enumerator still holding this
    // record fail on its next step instead of walking stale links.
    if( child.ibb != null )
    {
      child.ibb.b++;
      child.ibb = null;
    }
  }

  /**
   * Translates the internal root back to null so callers never see the root record; every other
   * node passes through unchanged.
   */
  private INode asNode( jb._c node )
  {
    return node == root ? null : node;
  }

  private void moveNodeInternal( INode node, INode parent, INode nextSibling )
  {
    // Reparents without recording undo; setParent calls it after its undo bookkeeping, and
    // ParentChangeUndoUnit calls it to replay a move. When the node already sits under the target,
    // nothing happens and no event fires.
    jb._c child = (jb._c) node;
    jb._c newParent = parent != null ? (jb._c) parent : root;
    if( child.ibb.d == newParent )
    {
      return;
    }

    // The target becomes a group through setGroupFlag, which fires group-changed but adds no undo
    // unit.
    if( !newParent.ibb.i )
    {
      setGroupFlag( newParent, true );
    }


    // Walks upward from the new parent through the recorded parents until a record without a
    // parent. Meeting child on the way means the move would create a cycle. Example: moving A
    // under its grandchild C visits C, then B, then A, and throws.
    for( jb._c p = newParent; p != null; p = p.ibb.d )
    {
      if( p == child )
      {
        throw new IllegalStateException( "Cannot make 'child' a descendant of itself!" );
      }
    }
    jb._c oldParent = child.ibb.d;
    // A null nextSibling appends the node at the end of the new parent's list.
    linkChild( child, newParent, (jb._c) nextSibling );
    onParentChanged( node, asNode( oldParent ), asNode( newParent ) );
  }

  // hierarchy data: d = parent, h/f = first/last child, e/g = previous/next sibling,
  // c = child count, b = modification version
  private void linkChild( jb._c child, jb._c parent, jb._c next )
  {
    // Removes child from its current parent when that parent differs from the target: its
    // neighbours are joined, and the old parent's first/last pointers, count and counter are
    // updated. Then it inserts child under parent before next, or at the end when next is null. A
    // null parent only detaches. Example: with children A,B and next B, C goes in as A,C,B: A gets
    // g=C, C gets e=A and g=B, B gets e=C, and the first child stays A.
    jb._m data = child.ibb;
    jb._c oldParent = data.d;
    // When child already sits under parent, the unlinking block is skipped and only the insertion
    // steps run.
    if( oldParent != parent )
    {
      if( oldParent != null )
      {
        if( data.e != null )
        {
          data.e.ibb.g = data.g;
        }
        else
        {
          oldParent.ibb.h = data.g;
        }
        if( data.g != null )
        {
          data.g.ibb.e = data.e;
        }
        else
        {
          oldParent.ibb.f = data.e;
        }
        (oldParent.ibb.c)--;
        oldParent.ibb.b++;
      }
      if( parent == null )
      {
        return;
      }
    }
    if( next != null )
    {
      jb._c prev = next.ibb.e;
      // The prev != child test keeps child from being linked as its own successor when it already
      // precedes next.
      if( prev != null && prev != child )
      {
        prev.ibb.g = child;
      }
      data.e = prev;
      next.ibb.e = child;
      // Child becomes the first child when the list was empty or when it goes in front of the
      // former first child.
      if( parent.ibb.h == null || parent.ibb.h == next )
      {
        parent.ibb.h = child;
      }
      data.g = next;
    }
    else
    {
      // Appending: an empty list gets child as both first and last; otherwise the old last child
      // links forward to it.
      jb._c last = parent.ibb.f;
      if( last == null )
      {
        parent.ibb.h = child;
      }
      else
      {
        last.ibb.g = child;
      }
      parent.ibb.f = child;
      data.e = last;
      data.g = null;
    }
    data.d = parent;
    (parent.ibb.c)++;
    parent.ibb.b++;
  }

  /**
   * Returns the direct child nodes of the given <code>node</code>.
   * <p>
   * The list returned is sorted, i.e list[index] refers to the n-th child as long as there have not
   * been any changes to this list, yet.
   * </p>
   *
   * @param node The node for which to retrieve all direct child nodes.
   * @return the direct child nodes of the given <code>node</code>.
   */
  public final IListEnumerable<INode> getChildren( INode node )
  {
    // Only this accessor checks that the node belongs to the graph. The returned ChildrenList
    // reads the parent's record on every call, so it reflects later changes and holds no copy of
    // the children.
    if( node != null && !graph.contains( node ) )
    {
      throw ExceptionHelper.createIllegalArgumentException( "Node is not in this graph", "node" );
    }
    jb._c parentNode = node != null ? (jb._c) node : root;
    return new ChildrenList( this, parentNode );
  }

  /**
   * Gets the number of direct children the specified node has.
   *
   * @param node The node to query.
   * @return The number of children.
   */
  public final int getChildCount( INode node )
  {
    jb._c parentNode = node != null ? (jb._c) node : root;
    // Returns the stored count, which leaves out pending nodes, unlike ChildrenList.size for the
    // root.
    return parentNode.ibb.c;
  }

  /**
   * Gets the direct child with the specified index.
   *
   * @param node The node that will be queried for its child.
   * @param index The index.
   * @return the child at the specified index.
   */
  public final INode getChild( INode node, int index )
  {
    jb._c parentNode = node != null ? (jb._c) node : root;
    // Valid indices run from 0 to count-1, so a childless parent rejects every index.
    if( index < 0 || index >= parentNode.ibb.c )
    {
      throw new IndexOutOfBoundsException();
    }
    jb._c child;
    // optimized search - check whether it is better to look from the beginning or the end of the list
    if( index <= parentNode.ibb.c / 2 )
    {
      // Walks from whichever end is nearer. With 5 children, index 2 satisfies 2 <= 5/2, so it
      // starts at the first child and steps forward twice.
      child = parentNode.ibb.h;
      while( index-- > 0 )
      {
        child = child.ibb.g;
      }
    }
    else
    {
      // i holds the position of child, and stepping back stops when it equals index. Example with
      // 5 children and index 3: i starts at 4, and one step back lands on position 3.
      child = parentNode.ibb.f;
      int i = parentNode.ibb.c - 1;
      while( index < i )
      {
        child = child.ibb.e;
        i--;
      }
    }
    return child;
  }

  /**
   * Provides an enumerator over the direct children of the specified parent node.
   *
   * @param node The parent node for which to return the child nodes' enumerator.
   * @return An enumerator over the child nodes.
   */
  public final IEnumerator<INode> getChildrenEnumerator( INode node )
  {
    // Does no membership check and skips ChildrenList. The enumerator records the parent's counter
    // and the pending set at this moment and fails once either changes.
    jb._c parentNode = node != null ? (jb._c) node : root;
    return new ChildNodeEnumerator( parentNode, this );
  }
  //endregion

  //region Parents

  /**
   * Returns the parent node for the specified child node.
   *
   * @param child The child node for which to return the parent.
   * @return the parent
   */
  public INode getParent( INode child )
  {
    // Pending nodes are checked first, so they report the top level whether or not they hold a
    // record. Any other node must hold a record, and a parent that is the root record comes back
    // as null.
    if( pendingNodes.contains( child ) )
    {
      return null;
    }

    if(child instanceof jb._c && ((jb._c) child).ibb != null){
     return asNode( ((jb._c) child).ibb.d );
    }
    throw ExceptionHelper.createIllegalArgumentException( "Child node is not in this graph", "child" );
  }
  //endregion

  //region Group nodes

  /**
   * Determines whether a node is a group node.
   *
   * @param node The node to query.
   * @return <code>true</code> if the node is considered a group node, <code>false</code> otherwise.
   */
  public boolean isGroupNode( INode node )
  {
    // Null is the root, which always counts as a group.
    if( node == null )
    {
      return true;
    }
    jb._c hi = node instanceof jb._c ? (jb._c) node : null;
    // Nodes without a record, of a foreign type, or not in the graph are rejected instead of
    // reported as non-groups.
    if( hi != null && hi.ibb != null && graph.contains( node ) )
    {
      return hi.ibb.i;
    }
    throw ExceptionHelper.createIllegalArgumentException( "Node is not in this graph", "node" );
  }

  /**
   * Reconfigures the node such that it becomes a group node or no longer a group node depending on
   * <code>group</code>.
   *
   * @param node The node to reconfigure.
   * @param group The new value for {@link #isGroupNode(com.syvoto.yfiles.graph.INode) isGroupNode}.
   */
  public void setIsGroupNode( INode node, boolean group )
  {
    // The root can only be a group. Asking to make it a group again passes this test and ends at
    // the equality check below.
    if( node == null && !group )
    {
      throw new IllegalStateException( "Cannot make the root a non-group node." );
    }
    if( !isInHierarchy( node ) )
    {
      throw ExceptionHelper.createIllegalArgumentException( "Node not in this graph.", "node" );
    }
    if( isGroupNode( node ) == group )
    {
      return;
    }

    // Only a node without children can stop being a group, which keeps every parent a group.
    if( !group && ((jb._c) node).ibb.h != null )
    {
      throw new IllegalStateException(
          "Cannot set the type of the node to non-group as long as it has children." );
    }
    // The undo unit is added before the flag changes, and setGroupFlag records nothing itself, so
    // one unit covers the change.
    IUndoSupport undoSupport = getUndoSupport();
    if( undoSupport != null )
    {
      undoSupport.addUnit( graph.d( node,
                                                                           group ) );
    }
    setGroupFlag( (jb._c) node, group );
  }

  final IUndoUnit createSetIsGroupNodeUndo( INode node, boolean isGroupNode )
  {
    // The unit stores the new value, and its undo applies the negation of that value.
    jb._c hi = node instanceof jb._c ? (jb._c) node : null;
    if( hi == null )
    {
      throw ExceptionHelper.createIllegalArgumentException( "Node is in this graph", "node" );
    }
    return new SetIsGroupNodeUndoUnit( this, hi, isGroupNode );
  }

  /**
   * Sets the group flag of the node without creating an undo unit and notifies the listeners.
   *
   * @param node the node to change
   * @param group the new group flag
   * @see GroupedGraph#setIsGroupNode(com.syvoto.yfiles.graph.INode,boolean)
   */
  private void setGroupFlag( jb._c node, boolean group )
  {
    // The old flag is read before it is overwritten so that listeners receive it.
    boolean oldGroup = node.ibb.i;
    node.ibb.i = group;
    onIsGroupNodeChanged( node, asNode( node.ibb.d ), oldGroup );
  }
  //endregion

  final void addChildWithData( INode parent, INode child, jb._m data )
  {
    // Null maps to the root. The group argument passed to insertChild only matters when data is
    // null and the child has no record yet.
    jb._c parentNode = parent == null ? root : (jb._c) parent;
    insertChild( parentNode, (jb._c) child, false, data );
  }

  final void addGroupChildWithData( INode parent, INode child, jb._m data )
  {
    jb._c parentNode = parent == null ? root : (jb._c) parent;
    insertChild( parentNode, (jb._c) child, true, data );
  }

  public final IGraph getGraph() {
    return graph;
  }

  final void liftChildren( INode node )
  {
    // Moves each child of node to node's parent through setParent, so every move is undoable and
    // announced, then detaches node itself. A node without a record is ignored.
    jb._c item = node instanceof jb._c ? (jb._c) node : null;
    if( item == null || item.ibb == null )
    {
      return;
    }



    INode parent = asNode(item.ibb.d);
    do
    {
      // The first child is read again on each pass because setParent has just unlinked the
      // previous one.
      if( item.ibb.h == null )
      {
        break;
      }
      setParent( item.ibb.h, parent );
    }
    while( true );
    removeFromHierarchy( item );
  }

  final IUndoSupport getUndoSupport() {
    // Looked up on every call, so recording follows whatever IUndoSupport the graph provides at
    // that moment; null means no undo units are made.
    return graph.lookup( IUndoSupport.class );
  }

  /**
   * Changes the parent of the specified node.
   *
   * @param node The node that a new parent should be assigned to.
   * @param parent The new parent of node.
   */
  public void setParent( INode node, @Nullable INode parent )
  {
    if( node == null )
    {
      // Null stands for the root, which has no parent to change.
      throw ExceptionHelper.createIllegalArgumentException( "Cannot set parent of root node", "node" );
    }

    // The no-change test runs before validation. Example: a pending node reports parent null, so
    // setParent(pendingNode, null) returns here without touching the hierarchy.
    INode oldParent = getParent( node );
    if( oldParent == parent )
    {
      return;
    }

    if( !isInHierarchy( node ) )
    {
      throw ExceptionHelper.createIllegalArgumentException( "Node not in this graph.", "node" );
    }
    if( !isInHierarchy( parent ) )
    {
      throw ExceptionHelper.createIllegalArgumentException( "Parent not in this graph.", "parent" );
    }

    IUndoSupport undoSupport = getUndoSupport();
    if( undoSupport != null )
    {
      // The compound edit saves the new and old parents, leaving out the top level. Because the
      // undo unit and the move happen inside it, both are undone together, and try-with-resources
      // closes the edit even if the move throws.
      List<INode> nodesToSave = new ArrayList<INode>( 2 );
      if( parent != null )
      {
        nodesToSave.add( parent );
      }
      if( oldParent != null )
      {
        nodesToSave.add( oldParent );
      }
      try( ICompoundEdit ignored = undoSupport.beginEdit( GraphResources.getString( "SetParent.UndoName" ),
          GraphResources.getString( "SetParent.RedoName" ), nodesToSave, (IMementoSupportProvider) null ) )
      {
        undoSupport.addUnit( graph.d( node,
                                                                             oldParent, parent ) );
        moveNodeInternal( node, parent, null );
      }
    }
    else
    {
      moveNodeInternal( node, parent, null );
    }
  }

  final IUndoUnit createParentChangeUndo( INode node, INode oldParent, INode newParent)
  {
    // The argument order differs from the unit's constructor, which takes the new parent before
    // the old one.
    return new ParentChangeUndoUnit( this, node, newParent, oldParent);
  }
  /**
   * Creates a new group node with the specified layout, style, and tag.
   * If <code>parent</code> is not already a group node, it will be turned into one.
   * The <code>parent</code> node may be null, in which case the created node will
   * be a top-level node.
   *
   * @param parent The parent (or <code>null</code> for top-level nodes)
   * @param layout The layout for the new node.
   * @param style The style to apply to the new node.
   * @param tag The tag for the new node.
   * @return The newly created node.
   */
  public INode createGroupNode( @Nullable INode parent, @Nonnull RectD layout, @Nonnull INodeStyle style, @Nullable Object tag )
  {
    // Same checks as createNode: an unknown parent throws, and a non-group parent is converted
    // through setIsGroupNode, which is undoable, before graph.d is called. True as the final
    // argument is the only difference from createNode, which passes false.
    if( !isInHierarchy( parent ) )
    {
      throw ExceptionHelper.createIllegalArgumentException( "Parent not in this graph.", "parent" );
    }
    if( style == null )
    {
      throw ExceptionHelper.createArgumentNullException( "style" );
    }
    if( parent != null && !isGroupNode( parent ) )
    {
      setIsGroupNode( parent, true );
    }
    return graph.d( layout,
                                                               style,
                                                               tag,
                                                               parent, true );
  }

  /**
   * Creates a new node with the specified layout, style, and tag.
   * The node will be added to the children of the parent node. The parent may be null.
   *
   * @param parent The intended parent for the node.
   * @param layout The layout for the node.
   * @param style The style for the new node.
   * @param tag The tag for the new node.
   * @return The newly created node.
   */
  public INode createNode( @Nullable INode parent, @Nonnull RectD layout, @Nonnull INodeStyle style, @Nullable Object tag )
  {
    // An unknown parent or a null style throws before anything changes. A non-group parent becomes
    // a group with an undo unit before graph.d is called with false as its final argument.
    if( !isInHierarchy( parent ) )
    {
      throw ExceptionHelper.createIllegalArgumentException( "Parent not in this graph.", "parent" );
    }
    if( style == null )
    {
      throw ExceptionHelper.createArgumentNullException( "style" );
    }
    if( parent != null && !isGroupNode( parent ) )
    {
      setIsGroupNode( parent, true );
    }
    return graph.d( layout,
                                                               style,
                                                               tag,
                                                               parent, false );
  }

  boolean isShortcutPressed( INode node, IInputModeContext context )
  {
    // Reads the modifiers of the canvas's last input event. Only mouse events supply modifiers
    // here and any other event counts as none, so the result is true only when every SHORTCUT bit
    // is set.
    CanvasComponent canvas = context.getCanvasComponent();
    if( canvas != null && canvas.getLastInputEvent() != null )
    {
      ModifierKeys modifiers = getModifiers2(
          canvas.getLastInputEvent() );
      return ModifierKeys.SHORTCUT.equals( modifiers.and( ModifierKeys.SHORTCUT ) );
    }
    return false;
  }

  @Nonnull
  private static ModifierKeys getModifiers2( IEventArgs eventArgs )
  {
    return eventArgs instanceof Mouse2DEventArgs ? ((Mouse2DEventArgs) eventArgs).getModifiers() : ModifierKeys.NONE;
  }

  final void addPendingNode(INode item) {
    pendingNodes.add(item);
  }

  final void removePendingNode(INode item) {
    pendingNodes.remove(item);
  }

  /**
   * Acquires a reference to the {@link db} instance of the parent if the specified <code>node</code>
   * is a child of a group.
   */
  @Nullable
  final db acquireGroupRef(@Nonnull INode node) {
    // Top-level nodes return null and create no entry. Otherwise the parent's entry is fetched or
    // created and its qs counter raised by one, the same counter that releaseGroupRef lowers.
    if (node == null) {
      return null;
    }

    INode parent = getParent(node);
    if (parent != null) {
      ObjectReference<db> groupRef = new ObjectReference<>();

      if (!MapExtensions.tryGetValue(groupRefs, parent, groupRef)) {
        groupRef.value = new db(parent, this);
        groupRefs.put(parent, groupRef.value);
      }

      groupRef.value.bb(groupRef.value.qs() + 1);
      return groupRef.value;
    }
    return null;
  }

  /**
   * Lowers the qs counter and drops the entry only when both qs and rs are at or below zero, so an
   * entry kept by retainGroupRef survives the release of its last child.
   */
  final void releaseGroupRef(@Nonnull db groupRefValue, @Nonnull INode newParent, boolean nodeRemoved) {
    if (nodeRemoved) {
      groupRefValue.q(false);
    } else {
      groupRefValue.os();
    }

    if (decrementChildCount(groupRefValue) <= 0 && groupRefValue.rs() <= 0) {
      groupRefs.remove(groupRefValue.ps());
    }
  }

  /**
   * Raises the rs counter of the group's entry, creating the entry when it is missing.
   */
  final void retainGroupRef(INode group) {
    ObjectReference<db> groupRef = new ObjectReference<>();

    if (!MapExtensions.tryGetValue(groupRefs, group, groupRef)) {
      groupRef.value = new db(group, this);
      groupRefs.put(group, groupRef.value);
    }
    groupRef.value.ab(groupRef.value.rs() + 1);
  }

  final void removeGroupRef(INode group) {
    ObjectReference<db> groupRef = new ObjectReference<>();

    // Missing entries are ignored. Example: after one acquireGroupRef and one retainGroupRef, this
    // leaves qs at 1 and rs at 0, so the entry stays until releaseGroupRef.
    if (MapExtensions.tryGetValue(groupRefs, group, groupRef)) {
      if (decrementNodeCount(groupRef.value) <= 0 && groupRef.value.qs() <= 0) {
        groupRefs.remove(groupRef.value.ps());
      }
    }
  }

  /**
   * Writes the lowered value back and returns it, so callers can test for zero in the same
   * expression.
   */
  private static int decrementChildCount(db value) {
    int refCount = value.qs() - 1;
    value.bb(refCount);
    return refCount;
  }

  private static int decrementNodeCount(db value) {
    int refCount = value.rs() - 1;
    value.ab(refCount);
    return refCount;
  }


  /**
   * Walks a sibling chain from start and skips nodes contained in filter. It also works as an
   * Iterator through a one-step look-ahead.
   */
  private static class FilteredChildEnumerator implements IEnumerator<INode>, Iterator<INode>{
    private Collection<INode> filter;
    private final jb._c start;
    private jb._c current;
    /**
     * Set by reset so that the first moveNext reports the start node that is already in place
     * instead of advancing past it.
     */
    private boolean resetPending;

    public FilteredChildEnumerator(jb._c start, Collection<INode> filter) {
      this.start = start;
      this.filter = filter;
      reset();
    }

    @Override
    public final INode current() {
      return current;
    }

    @Override
    public final void dispose() {
      current = null;
    }

    @Override
    public final boolean moveNext() {
      if (resetPending) {
        resetPending = false;
        return current != null;
      } else if (current == null) {
        return false;
      } else {
        current = skipFiltered(current.ibb.g);
        return current != null;
      }
    }

    private jb._c skipFiltered(jb._c it) {
      // An empty filter skips the contains calls. Otherwise next-sibling links are followed until
      // a node outside the filter or the end of the chain.
      if (it == null || filter.size() == 0) {
        return it;
      }

      while (it != null && filter.contains(it)) {
        it = it.ibb.g;
      }
      return it;
    }

    @Override
    public final void reset() {
      current = skipFiltered(start);
      resetPending = true;
    }

    public final Object getCurrentObject() {
      return current;
    }

    private boolean peekStarted;
    private boolean hasPeek;
    public INode next() {
      // hasNext may already have advanced; peekStarted records that so the element is not skipped,
      // and next clears it once the element is consumed.
      if (!peekStarted) {
        peekStarted = true;
        hasPeek = moveNext();
      }
      if (hasPeek) {
        peekStarted = false;
        return current();
      }
      throw new NoSuchElementException();
    }

    public boolean hasNext() {
      if (!peekStarted) {
        peekStarted = true;
        hasPeek = moveNext();
      }
      return hasPeek;
    }

    public void remove() {
      throw new java.lang.UnsupportedOperationException();
    }
  }


  /**
   * List view of one parent's children built from the sibling chain. getItem starts a new
   * enumeration on each call, so indexed access costs time proportional to the index.
   */
  private static class ChildrenList implements IListEnumerable<INode>, IEnumerable<INode> {
    private final jb._c parentNode;
    private GroupedGraph owner;

    public ChildrenList(GroupedGraph owner, jb._c parentNode) {
      this.owner = owner;
      this.parentNode = parentNode;
    }

    @Override
    public final IEnumerator<INode> enumerator() {
      // For the root, pending nodes are appended unfiltered after the linked children; for any
      // other parent they are filtered out of the chain.
      if (parentNode == owner.root && owner.pendingNodes.size() != 0) {
        return IEnumerator.concat( new FilteredChildEnumerator(parentNode.ibb.h, Collections.<INode>emptyList()),CollectionExtensions.getEnumerator(owner.pendingNodes));
      }
      return new FilteredChildEnumerator(parentNode.ibb.h, owner.pendingNodes);
    }

    @Override
    public final int size() {
      // The root counts its linked children plus every pending node. For other parents the count
      // is lowered for each pending node whose reported parent is this one, and the loop stops at
      // zero.
      int cc = parentNode.ibb.c;
      if (parentNode == owner.root) {
        return cc + owner.pendingNodes.size();
      } else if (cc == 0) {
        return 0;
      } else if (owner.pendingNodes.size() == 0) {
        return cc;
      }

      for (INode node : owner.pendingNodes) {
        if (owner.getParent(node) == parentNode) {
          if (--cc == 0) {
            break;
          }
        }
      }

      return cc;
    }

    @Override
    public final INode getItem(int index) {
      if (index >= size()) {
        throw ExceptionHelper.createArgumentNullException("i", "Index is out of range.");
      } else {
        // Takes index+1 steps from a new enumerator. Example: index 2 calls moveNext three times
        // and returns the third child.
        IEnumerator<INode> it = CollectionExtensions.getEnumerator(this);
        for (int i = 0; i <= index; i++) {
          it.moveNext();
        }
        return it.current();
      }
    }
  }

  /**
   * Replays a group-flag change through setGroupFlag, so undo and redo fire group-changed events
   * but add no further undo units. The undo and redo names depend on the direction of the change.
   */
  private static final class SetIsGroupNodeUndoUnit extends AbstractUndoUnit {
    private final GroupedGraph owner;
    private final jb._c node;
    private final boolean isGroup;

    public SetIsGroupNodeUndoUnit( GroupedGraph owner,  jb._c node,  boolean isGroup) {
      super(isGroup
          ? GraphResources.getString("SetIsGroupNode.UndoName")
          : GraphResources.getString("SetIsNoGroupNode.UndoName"),
          isGroup
              ? GraphResources.getString("SetIsGroupNode.RedoName")
              : GraphResources.getString("SetIsNoGroupNode.RedoName"));
      this.owner = owner;
      this.node = node;
      this.isGroup = isGroup;
    }

    @Override
    public void undo() {
      owner.setGroupFlag(node, !isGroup);
    }

    @Override
    public void redo() {
      owner.setGroupFlag(node, isGroup);
    }
  }

  private static final class ParentChangeUndoUnit extends AbstractUndoUnit {
    private final GroupedGraph owner;
    private final INode node;
    private  INode newParent;
    private INode savedNext;
    private INode oldParent;
    private final boolean wasGroupNode;

    public ParentChangeUndoUnit(GroupedGraph owner, INode node, INode newParent, INode oldParent) {
      super(GraphResources.getString("SetParent.UndoName"), GraphResources.getString("SetParent.RedoName"));
      // Read when the unit is built. A null newParent counts as a group, so undo never tries to
      // demote the root.
      this.wasGroupNode = owner.isGroupNode( newParent );
      this.owner = owner;
      this.node = node;
      this.newParent = newParent;
      this.oldParent = oldParent;
      this.captureNextSibling();
    }

    /**
     * Saves the node's current next sibling so that undo can put the node back at that position;
     * nothing is saved for a node without a record.
     */
    public final void captureNextSibling() {
      jb._c child =
          node instanceof jb._c ? (jb._c) node : null;
      if (child != null && child.ibb != null) {
        savedNext = child.ibb.g;
      }
    }

    @Override
    public void undo() {
      // Moves the node back under oldParent before savedNext, then demotes newParent if it was not
      // a group when the unit was built. setIsGroupNode throws if newParent still has children at
      // that point.
      owner.moveNodeInternal(node, oldParent, savedNext);
      if (!wasGroupNode) {
        owner.setIsGroupNode(newParent,false);
      }
      // After an undo, redo passes a null sibling and therefore appends the node under newParent.
      savedNext = null;
    }

    @Override
    public void redo() {
      owner.moveNodeInternal(node, newParent, savedNext);
      // Saves the sibling that follows the node in its new position after the redo.
      this.captureNextSibling();
    }

    @Override
    public boolean tryMergeUnit(IUndoUnit previousEdit) {
      // The unit never merges with or replaces neighbouring units, so each parent change stays a
      // separate undo step.
      return false;
    }

    @Override
    public boolean tryReplaceUnit(IUndoUnit unnamedUnit) {
      return false;
    }
  }

  /**
   * Fail-fast enumerator over one parent's children. It keeps the parent's counter and a snapshot
   * of the pending nodes and throws ConcurrentModificationException once either changes. For the
   * root with pending nodes it yields the linked children and then the pending list; otherwise
   * pending nodes are skipped.
   */
  private static final class ChildNodeEnumerator implements IEnumerator<INode>, Iterator<INode> {
    private final GroupedGraph owner;
    private final jb._m parentData;
    private jb._c current;
    private boolean atStart;
    private boolean isRoot;
    private final int expectedVersion;
    private final java.util.HashSet<INode> pendingSnapshot;
    private IEnumerator<INode> pendingEnumerator;
    private boolean peekStarted;
    private boolean hasPeek;

    public ChildNodeEnumerator(jb._c parent, GroupedGraph owner) {
      this.owner = owner;
      parentData = parent.ibb;
      isRoot = parent == owner.root;
      // -1 is stored when the parent has no record.
      expectedVersion = parent.ibb != null ? parent.ibb.b : -1;
      atStart = true;
      pendingSnapshot = IterableExtensions.createHashSet(owner.pendingNodes);
    }

    @Override
    public final void dispose() {
      current = null;
      atStart = true;
      if (pendingEnumerator != null) {
        pendingEnumerator.dispose();
      }
    }

    @Override
    public final boolean moveNext() {
      if (parentData.b != expectedVersion) {
        throw new ConcurrentModificationException("The collection has been modified.");
      }
      // Changes to the pending list are detected by comparing its size with the snapshot taken at
      // construction.
      if (pendingSnapshot.size() != owner.pendingNodes.size()) {
        throw new ConcurrentModificationException("The collection has been modified.");
      }

      if (isRoot && pendingSnapshot.size() != 0) {
        // the root yields its hierarchy children first, followed by the pending nodes
        if (atStart) {
          current = parentData != null ? parentData.h : null;
          atStart = false;
          if (current != null) {
            return true;
          }
        } else if (current != null) {
          jb._m data = current.ibb;
          current = data != null ? data.g : null;
          if (current != null) {
            return true;
          }
        }
        // Once the linked chain is exhausted, current stays null, which makes current() delegate
        // to the pending enumerator.
        if (pendingEnumerator == null) {
          pendingEnumerator = CollectionExtensions.getEnumerator(owner.pendingNodes);
        }
        return pendingEnumerator.moveNext();
      }

      if (atStart) {
        current = skipPending(parentData != null ? parentData.h : null);
        atStart = false;
        return current != null;
      }
      if (current == null) {
        // Calling moveNext again after it has returned false throws instead of returning false.
        throw new IllegalStateException("The enumerator is past its end.");
      }
      jb._m data = current.ibb;
      current = data != null ? skipPending(data.g) : null;
      return current != null;
    }

    private jb._c skipPending(jb._c it) {
      if (it == null || pendingSnapshot.size() == 0) {
        return it;
      }

      while (it != null && pendingSnapshot.contains(it)) {
        it = it.ibb.g;
      }
      return it;
    }

    @Override
    public final void reset() {
      // The stored counter and the pending snapshot are kept, so a reset enumerator still fails if
      // the hierarchy changed after it was created.
      current = null;
      pendingEnumerator = null;
      atStart = true;
    }

    public final Object getCurrentObject() {
      return current();
    }

    @Override
    public final INode current() {
      // Throws before the first moveNext and, for non-root parents, after the end of the chain,
      // because both current and pendingEnumerator are null then.
      if (current == null && pendingEnumerator == null) {
        throw new IllegalStateException();
      }
      if (current != null) {
        return current;
      }
      return pendingEnumerator.current();
    }

    @Override
    public INode next() {
      if (!peekStarted) {
        peekStarted = true;
        hasPeek = moveNext();
      }
      if (hasPeek) {
        peekStarted = false;
        return current();
      }
      throw new NoSuchElementException();
    }

    @Override
    public boolean hasNext() {
      if (!peekStarted) {
        peekStarted = true;
        hasPeek = moveNext();
      }
      return hasPeek;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * State of one drag gesture, shared by the handlers of all dragged nodes on a canvas: the
   * dragged nodes, those dragged at top level, the highlighted drop target and the last tested
   * pointer position. getOrCreate publishes it on the canvas's LookupChain so later handlers find
   * the same instance, and detachChain withdraws it.
   */
  private static class ReparentState {
    private IContextLookupChainLink chainLink;
    private LookupChain chain;

    /**
     * NaN means no position has been tested. Because NaN compares unequal to every coordinate,
     * resetting to NaN forces the next updateHighlight to hit-test again.
     */
    private double lastX;
    private double lastY;
    private INode highlightedNode;

    private IGraph graph;
    private IReparentNodeHandler reparentHandler;
    private INode startNode;
    private final ArrayList<INode> candidates = new ArrayList<INode>();
    private final ArrayList<INode> groupNodes = new ArrayList<INode>();
    private boolean allowNonGroup;

    /**
     * With a handler supplied, the first candidate becomes startNode and any later candidate
     * clears it, so startNode stays set only while one node is dragged. With a null handler, each
     * call overwrites startNode. NodeReparentDragHandler passes its top-level flag as isGroup.
     */
    final void addCandidate(IReparentNodeHandler handler, INode node, boolean isGroup) {
      this.lastY = this.lastX = Double.NaN;
      if (startNode == null && reparentHandler == null) {
        startNode = node;
        reparentHandler = handler;
      } else {
        startNode = null;
      }

      candidates.add(node);
      if (isGroup) {
        groupNodes.add(node);
      }
    }

    final List<INode> getCandidates() {
      return candidates;
    }

    /**
     * Returns the instance already on the canvas if there is one. Otherwise it creates one only
     * when a graph is given and wraps it in an adding lookup link, which reaches the canvas only
     * if the canvas offers a LookupChain. Without a canvas the result is null.
     */
    static final ReparentState getOrCreate(IInputModeContext context, IGraph graph) {
      ReparentState state = null;
      if (context.getCanvasComponent() != null) {
        state = context.getCanvasComponent().lookup(ReparentState.class);
        if (state != null) {
          return state;
        }
        if (graph != null) {
          state = new ReparentState();
          IContextLookupChainLink link = IContextLookupChainLink.createAddingLookupChainLink(ReparentState.class, state);
          state.chainLink = link;
          state.graph = graph;
          LookupChain chain = context.getCanvasComponent().lookup(LookupChain.class);
          if (chain != null) {
            chain.add(link);
            state.chain = chain;
          }
        }
      }

      if (state != null) {
        // Refreshed on every call from GraphEditorInputMode.
        state.allowNonGroup = isReparentToNonGroupAllowed(context);
      }
      return state;
    }

    final void clearHighlight(IInputModeContext context) {
      // Besides removing the highlight, resets the last position so the next updateHighlight
      // hit-tests again.
      if (highlightedNode != null) {
        HighlightIndicatorManager manager = context.lookup(HighlightIndicatorManager.class);
        if (manager != null) {
          manager.removeHighlight(highlightedNode);
        }

        highlightedNode = null;
        lastX = lastY = Double.NaN;
      }
    }

    /**
     * Returns the highlighted drop target for location and hit-tests only when the point differs
     * from the last one tested. A hit qualifies if it is not startNode and it is a group,
     * non-group drops are allowed, or its master item in a folding view is a group. With a single
     * start node the handler must accept the hit; with several, dragged hits are skipped and the
     * handler must accept it for at least one top-level node.
     */
    public final INode updateHighlight(IInputModeContext context, @Nonnull PointD location) {
      if (lastX != location.x || lastY != location.y) {
        if (context.getCanvasComponent() != null) {
          HighlightIndicatorManager manager = context.lookup(HighlightIndicatorManager.class);
          if (manager != null) {
            INode newNode = null;
            boolean allowNullOption = false;

            IHitTester tester = context.lookup(INodeHitTester.class);
            if (tester != null) {
              IFoldingView view = null;
              IGraph graph = context.getCanvasComponent().lookup(IGraph.class);
              if (graph != null) {
                view = graph.lookup(IFoldingView.class);
              }
              // The position is stored only when a hit tester exists, so without one every call
              // tries again.
              lastX = location.x;
              lastY = location.y;
              IEnumerator<INode> nodeEnumerator = (IEnumerator<INode>) CollectionExtensions.getEnumerator(
                  tester.enumerateHits(context, new PointD(lastX, lastY)));
              while (nodeEnumerator.moveNext()) {
                INode candidate = nodeEnumerator.current();
                if (candidate != this.startNode && (this.allowNonGroup || this.graph.isGroupNode(candidate) || view != null && view.getManager().getMasterGraph().isGroupNode(view.getMasterItem(candidate)))) {
                  if (this.reparentHandler != null && startNode != null) {
                    allowNullOption = true;
                    // The first hit the handler accepts for the single start node wins; rejected
                    // hits are passed over.
                    if ( this.reparentHandler.isValidParent(context, startNode, candidate )) {
                      newNode = candidate;
                      break;
                    }
                    continue;
                  }

                  if (this.candidates.contains(candidate)) {
                    continue;
                  }

                  if (this.reparentHandler != null) {
                    allowNullOption = true;
                    for (INode node : this.groupNodes) {
                      if (this.reparentHandler.isValidParent(context, node, candidate)) {
                        newNode = candidate;
                        break;
                      }
                    }

                    if (newNode != candidate) {
                      continue;
                    }
                  }

                  // Without a reparent handler, the first qualifying hit that is not being dragged
                  // becomes the target.
                  newNode = candidate;
                  break;
                }
              }
            }

            // The highlight is swapped only when the target changes, so an unchanged target keeps
            // its highlight.
            if (newNode != highlightedNode) {
              if (highlightedNode != null) {
                manager.removeHighlight(highlightedNode);
              }

              if (newNode != null) {
                manager.addHighlight(newNode);
              }
              highlightedNode = newNode;
            }
            // When no hit was ever offered to the handler, it is asked about a null parent, for
            // the single start node or else for each top-level node; the answers are ignored.
            if (newNode == null && !allowNullOption) {
              if (reparentHandler != null) {
                if (startNode != null) {
                  reparentHandler.isValidParent(context, startNode, null);
                  return highlightedNode;
                }

                for (INode group : groupNodes) {
                  reparentHandler.isValidParent( context, group, null);
                }
              }
            }
          }
        }
      }
      return highlightedNode;
    }

    public final void detachChain() {
      // Called on cancel and on finish; once detached, the state can no longer be found through
      // the canvas lookup, so the next gesture creates a new one.
      if( chainLink != null && chain != null ) {
        chain.remove( chainLink );
        chain = null;
        chainLink = null;
      }
    }
  }







  private static boolean isReparentToNonGroupAllowed(final IInputModeContext context) {
    // False when there is no context or no GraphEditorInputMode.
    final GraphEditorInputMode gemo = context != null ? context.lookup(GraphEditorInputMode.class) : null;
    return gemo != null && gemo.isReparentToNonGroupNodesAllowed();
  }

  /**
   * Answers requests for GroupedGraph with the configured instance and passes on every other
   * request, and all requests while no graph has been set.
   */
  static class GroupLookupLink extends AbstractContextLookupChainLink {
    private GroupedGraph graph;

    public final void setGraph( GroupedGraph graph ) {
      this.graph = graph;
    }

    @Override
    public Object lookup( Object wtf, Class request ) {
      if( graph == null ) {
        return super.lookup( wtf, request );
      }
      if( request == GroupedGraph.class ) {
        return graph;
      }
      return super.lookup( wtf, request );
    }
  }

  /**
   * Once initialize has run, decorates node lookups: position and reshape handlers are wrapped,
   * group nodes get a size-constraint wrapper and default insets, and other requests pass through.
   */
  static class GroupedGraphLookupLink extends AbstractContextLookupChainLink {
    private GroupedGraph graph;
    private InsetsProvider insetsProvider;

    public final void initialize( GroupedGraph graph ) {
      this.graph = graph;
      this.insetsProvider = new InsetsProvider(graph);
    }

    @Override
    public Object lookup( Object item, Class request ) {

      if( graph == null ) {
        return super.lookup( item, request );
      }

      // With a graph set, every lookup casts item to INode, so this link belongs only in node
      // lookup chains.
      INode node = (INode) item;
      if ( request == IPositionHandler.class ) {
        Object lookup = super.lookup( node, request );
        IPositionHandler handler = lookup instanceof IPositionHandler ? (IPositionHandler) lookup : null;

        // A missing underlying position handler falls through to the final return null instead of
        // being wrapped.
        if( handler != null ) {
          return new GroupingNodePositionHandler(node, handler );
        }
      } else {
        if(request ==IReshapeHandler.class)
        {
          Object lookup = super.lookup( node, request );
          if(lookup instanceof IReshapeHandler) {
            return new dc(graph, node, (IReshapeHandler) lookup );
          }

          // Reshape requests without an underlying IReshapeHandler return null.
          return null;
        } else
        {
          // For non-group nodes this branch is skipped, and the request ends in the plain lookup
          // of the last branch.
          if(request == INodeSizeConstraintProvider.class && graph.isGroupNode( node ))
          {
            Object lookup = super.lookup( node, request );
            INodeSizeConstraintProvider constraintProvider = lookup instanceof INodeSizeConstraintProvider ? (INodeSizeConstraintProvider) lookup : null;
            // The wrapper is built even when there is no underlying provider, in which case it
            // receives null.
            return new h(constraintProvider, graph.graph );
          } else if( request == INodeInsetsProvider.class) {
            Object instance = super.lookup( node, request );
            // An existing insets provider takes precedence. Only group nodes without one get the
            // shared provider, and all other nodes get null.
            if(instance == null)
            {
              if(graph.isGroupNode( node ))
              {
                return insetsProvider;
              }
              return null;
            } else{
              return instance;
            }
          } else {
            return super.lookup( node, request );
          }
        }
      }

      return null;
    }

    /**
     * Wraps a node's position handler so that a drag can drop the node into another group. Only
     * the outermost handler of a drag, one not running inside a NestedInputModeContext, may
     * reparent, and it runs the wrapped handler in a nested context so inner handlers stay
     * passive. During the move it highlights a target through the shared ReparentState; on finish
     * it applies the change through IReparentNodeHandler or setAndResizeParent.
     */
    static class NodeReparentDragHandler implements IPositionHandler {
      private final IGraph graph;
      private final INode node;
      private final IPositionHandler handler;
      private final GroupingNodePositionHandler groupingHandler;

      private INode originalParent;
      private boolean topLevel;
      /**
       * True while tb(node) has been called on the grouping handler without the matching ub(node).
       */
      private boolean reparentActive;
      /**
       * Fetched from the context at drag start. When it is null, the grouping handler's e decides
       * whether to reparent and setAndResizeParent applies the result.
       */
      private IReparentNodeHandler reparentHandler;
      private ReparentState reparentState;
      /**
       * Last parent reported through setCurrentParent; updateParent compares against it so the
       * same parent is not reported twice in a row.
       */
      private INode currentParent;

      public NodeReparentDragHandler(IGraph graph, INode node, IPositionHandler handler, GroupingNodePositionHandler groupingHandler) {
        this.graph = graph;
        this.node = node;
        this.handler = handler;
        this.groupingHandler = groupingHandler;
      }

      @Override
      public final IPoint getLocation() {
        return handler.getLocation();
      }

      @Override
      public final void initializeDrag( IInputModeContext context ) {
        topLevel = context.lookup( NestedInputModeContext.class ) == null;
        reparentHandler = context.lookup( IReparentNodeHandler.class );
        reparentState = ReparentState.getOrCreate( context, graph );

        if( reparentState != null && reparentHandler != null ) {
          // topLevel is passed as the isGroup flag, so only outermost dragged nodes join the list
          // that updateHighlight uses to check targets for several nodes.
          reparentState.addCandidate( reparentHandler, node, topLevel );
        }

        originalParent = graph.getParent( node );
        currentParent = originalParent;
        boolean allowReparenting = canReparent( context );
        // A top-level node has no group to leave, so reparenting starts inactive for it even when
        // reparenting is allowed.
        if( originalParent != null && allowReparenting ) {
          reparentActive = true;
          groupingHandler.tb( node);
        }
        else {
          reparentActive = false;
        }

        // When reparenting is allowed, null is reported as the current parent at the start of the
        // drag.
        if ( allowReparenting )
          updateParent( context, null );

        // Wrapping the context marks the wrapped handler's drag as nested, so any
        // NodeReparentDragHandler inside it sees topLevel false.
        if( topLevel) {
          handler.initializeDrag( new NestedInputModeContext(context ) );
        }
        else {
          handler.initializeDrag( context );
        }
      }

      private void updateParent( IInputModeContext context, INode parent ) {
        if( parent != currentParent ) {
          currentParent = parent;
          groupingHandler.setCurrentParent( context, node, parent );
        }
      }

      private boolean canReparent( IInputModeContext context ) {
        // Inner handlers never reparent. Otherwise the reparent handler must both accept the
        // gesture and agree to reparent; without one, the grouping handler's e decides.
        if(!topLevel ) {
          return false;
        }

        if(reparentHandler != null)
        {
          return reparentHandler.isReparentGesture( context, node ) && reparentHandler.shouldReparent( context, node );
        }

        return groupingHandler.e( context, node );
      }


      @Override
      public final void handleMove( IInputModeContext context, @Nonnull PointD oldLocation, @Nonnull PointD newLocation ) {
        // Evaluated again on every move, so a change in the gesture mid-drag switches reparenting
        // on or off.
        if( canReparent( context )) {
          if(!reparentActive && originalParent != null )
          {
            reparentActive = true;
            groupingHandler.tb( node );
          }
          if( reparentState != null && context.getCanvasComponent() != null) {
            PointD lastLocation = context.getCanvasComponent().getLastEventLocation();
            // Uses the canvas's last event location rather than newLocation, so the pointer
            // position picks the target.
            INode parent = reparentState.updateHighlight( context, lastLocation );
            updateParent( context, parent );
          }
          else
          {
            updateParent( context, null );
          }
        }
        else if(topLevel) {
          if(reparentActive) {
            reparentActive = false;
            groupingHandler.ub( node );
          }

          updateParent( context, originalParent );
          if(reparentState != null) {
            reparentState.clearHighlight( context );
          }
        }
        // The wrapped handler moves the node in every case, after the parent bookkeeping above.
        handler.handleMove( context, oldLocation, newLocation );
      }

      @Override
      public final void cancelDrag( IInputModeContext context, @Nonnull PointD originalLocation ) {
        // The wrapped handler restores the position first; then the parent report, the highlight
        // and the shared state are reset so a later drag starts anew.
        handler.cancelDrag( context, originalLocation );
        if(reparentActive) {
          groupingHandler.ub( node );
          reparentActive = false;
        }
        updateParent( context, originalParent );

        if(reparentState != null) {
          reparentState.clearHighlight( context );
          reparentState.detachChain();
          reparentState = null;
        }
        reparentHandler = null;
      }

      @Override
      public final void dragFinished( IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation ) {
        List<INode> candidates;
        if( reparentState != null ) {
          candidates = reparentState.getCandidates();
        }
        else {
          candidates = null;
        }

        INode original = node;
        IGraph originGraph = graph;
        IGraph newGraph = context.lookup(IGraph.class);
        if(newGraph != null)
        {
          originGraph = newGraph;
        }


        boolean reparent = false;
        boolean cancel = false;

        INode newParentInput = null;
        // A target is searched only when the original parent is not itself being dragged; if it
        // is, the node stays inside it and nothing is reparented.
        if(candidates == null || !candidates.contains( originalParent )) {
          if(context.getCanvasComponent() != null) {
             if(canReparent( context )) {
               IEnumerator nodes = null;
               IHitTester tester = (IHitTester) context.lookup(INodeHitTester.class);
               PointD lastLocation = context.getCanvasComponent().getLastEventLocation();
               if(tester != null) {
                 nodes = Bridge.castEnumerator2(CollectionExtensions.getEnumerator(tester.enumerateHits( context, lastLocation )));
               }

               // When no INodeHitTester is available, GraphModelManager hits are used instead;
               // they can include non-nodes, which the loop filters out.
               if(nodes == null) {
                 GraphModelManager gmm = context.lookup(GraphModelManager.class);
                 if(gmm != null) {
                   nodes = CollectionExtensions.getEnumerator( gmm.hitElementsAt( lastLocation ));
                 }
               }
               IFoldingView view = newGraph != null ? newGraph.lookup( IFoldingView.class ) : null;
               if(nodes != null) {
                 boolean allowNonGroup = isReparentToNonGroupAllowed( context );
                 while(nodes.moveNext())
                 {
                   if(nodes.current() instanceof INode)
                   {
                     INode candidate = (INode) nodes.current();
                     boolean isGroup = graph.isGroupNode( candidate );
                     boolean isNonGroupAllowed = !isGroup && allowNonGroup;
                     boolean isFoldedGroup = !isGroup && view != null && view.getManager().getMasterGraph().isGroupNode( view.getMasterItem( candidate ) );
                     // Rejects the node itself, targets that fail the group rules, descendants of
                     // the node (which would form a cycle) and nodes dragged along with it. The
                     // first remaining hit the handler accepts, or the first remaining hit when
                     // there is no handler, becomes the new parent.
                     if(candidate != original && ( isGroup || isNonGroupAllowed || isFoldedGroup ) && !GroupedGraphExtensions.getGroupingSupport( graph ).isDescendant( candidate, original ) && (candidates == null || !candidates.contains(candidate))) {
                       if(reparentHandler == null || reparentHandler.isValidParent( context, original, candidate)) {
                         reparent = true;
                         newParentInput = candidate;
                         // Dropping onto a folded group's view node still reparents but cancels
                         // the move, so the node keeps its original location.
                         if(isFoldedGroup) {
                           cancel = true;
                         }
                         break;
                       }
                     }
                   }
                 }
               }
             }
          }
          // Dropping outside every target while reparenting moves the node to the top level if the
          // handler accepts a null parent; otherwise the whole move is cancelled.
          if(reparentActive && !reparent) {
            if(reparentHandler == null || reparentHandler.isValidParent( context, original, null)) {
              reparent = true;
              newParentInput = null;
            }
            else {
              cancel = true;
            }
          }
        }


        // The wrapped handler is finished or cancelled before reparenting, so the position change
        // is applied first.
        if(cancel) {
          handler.cancelDrag( context, originalLocation );
        }
        else {
          handler.dragFinished( context, originalLocation, newLocation );
        }

        if(reparentState != null) {
          reparentState.clearHighlight( context );
          reparentState.detachChain();
          reparentState = null;
        }

        if(reparentActive) {
          groupingHandler.ub( node );
        }
        // The reported parent is reset to the original before the actual reparenting is applied.
        updateParent( context, originalParent );

        if(reparent) {
          if(reparentHandler != null) {
            reparentHandler.reparent( context, original, newParentInput );
          }
          else {
            // Without a handler, the graph found in the context is used when there is one, else
            // the graph this handler was built for.
            GroupedGraphExtensions.setAndResizeParent( originGraph, context, original, newParentInput );
          }

          // the parent did not change, so force a parent update anyway
          if(newParentInput == originalParent) {
            // currentParent equals originalParent at this point, so reporting null first keeps the
            // second call from being skipped as unchanged.
            updateParent( context, null );
            updateParent( context, newParentInput );
          }
        }
        reparentActive = false;
        reparentHandler = null;
      }
      /**
       * Context that delegates everything to the wrapped context but answers lookups for its own
       * type, which lets inner handlers detect that an outer handler owns the drag.
       */
      private static final class NestedInputModeContext implements IInputModeContext {
        private final IInputModeContext wrapped;

        public NestedInputModeContext(IInputModeContext wrapped) {
          this.wrapped = wrapped;
        }

        @Override
        public final <TLookup> TLookup lookup( Class<TLookup> type ) {
          if(type == NestedInputModeContext.class) {
            return (TLookup) this;
          }
          else {
            return wrapped.lookup( type );
          }
        }

        @Override
        public final double getZoom() {
          return wrapped.getZoom();
        }

        @Override
        public final double getHitTestRadius() {
          return wrapped.getHitTestRadius();
        }

        @Nullable
        @Override
        public final CanvasComponent getCanvasComponent() {
          return wrapped.getCanvasComponent();
        }

        @Nullable
        @Override
        public final IInputMode getParentInputMode() {
          return wrapped.getParentInputMode();
        }
      }
    }

    /**
     * Drags a group node together with its direct children and the bends of their edges. It also
     * acts as the input-mode context for the children's handlers, so a nested ChildDragHandler
     * finds it through lookup and passes it the bends that lie outside its own node. Bends inside
     * a node move with that node's handler.
     */
    static class ChildDragHandler implements IPositionHandler, IInputModeContext {
      private final IGraph graph;
      private final INode node;
      private final IPositionHandler handler;
      private final CompositePositionHandler<IModelItem> nodeHandlers;
      private final CompositePositionHandler<IBend> bendHandlers;
      /**
       * Context of the current drag. While it is null, lookups return null and zoom and hit radius
       * fall back to 1 and 3.
       */
      private IInputModeContext dragContext;
      /**
       * Non-null only during initializeDrag; bends recorded outside that window are dropped.
       */
      private HashSet<IBend> draggedBends;
      /**
       * ChildDragHandler of the enclosing group, found through the context; it receives the bends
       * this node does not contain.
       */
      private ChildDragHandler outer;

      public ChildDragHandler(IGraph graph, INode node, IPositionHandler handler) {
        this.graph = graph;
        this.node = node;
        this.handler = handler;
        nodeHandlers = new CompositePositionHandler<IModelItem>();
        bendHandlers = new CompositePositionHandler<IBend>();
      }

      /**
       * Registers each child that has a position handler, then the node's own handler. An edge
       * between two children appears in both children's edge lists, so the drawnEdges set records
       * its bends only once. Children without a handler add neither their handler nor their bends.
       */
      private void collectPositionHandlers() {
        bendHandlers.clear();
        nodeHandlers.clear();

        HashSet<IEdge> drawnEdges = new HashSet<IEdge>();
        if(graph.getChildren( node).size() > 0) {
          for( INode it : graph.getChildren( node)) {
            IPositionHandler childHandler = it.lookup( IPositionHandler.class );
            if( childHandler != null ) {
              for(IEdge edge : graph.edgesAt( it, AdjacencyTypes.ALL )) {
                if(!drawnEdges.contains( edge)) {
                  drawnEdges.add( edge );
                  for( IBend bend : edge.getBends()) {
                    recordBend( bend );
                  }
                }
              }
              nodeHandlers.addPositionHandler( it, childHandler );
            }
          }
        }
        nodeHandlers.addPositionHandler( node, handler );
      }


      /**
       * Bends inside the node, judged by its IContainsBendTester or else by its layout bounds, are
       * registered to move with it, with the bend itself as the handler. The rest go to the
       * enclosing ChildDragHandler, or stay where they are when there is none.
       */
      private void collectBendHandlers(IInputModeContext context, Collection<IBend> bendsToDrag) {
        if(bendsToDrag.size() == 0) {
          return;
        }

        IContainsBendTester containsBend = node.lookup( IContainsBendTester.class );
        if(containsBend != null) {
          for( IBend bend : bendsToDrag )
          {
            if(containsBend.contains( context, bend))
            {
              bendHandlers.addPositionHandler( bend, bend );
            }
            else if( outer != null) {
              outer.recordBend(bend);
            }
          }
        }
        else {
          RectD bounds = RectangleExtensions.toRectD(node.getLayout()  );
          for( IBend bend : bendsToDrag )
          {
            if(bounds.contains( PointExtensions.toPointD(bend.getLocation()), 0 ))
            {
              bendHandlers.addPositionHandler( bend, bend );
            }
            else if( outer != null) {
              outer.recordBend(bend);
            }
          }
        }
      }

      @Override
      public final IPoint getLocation() {
        return handler.getLocation();
      }

      @Override
      public final void initializeDrag( IInputModeContext context ) {
        // Children's handlers are initialized with this object as context before bends are sorted,
        // so nested handlers can still add bends to draggedBends; the set is dropped afterwards.
        ChildDragHandler outer = context.lookup( ChildDragHandler.class );
        this.dragContext = context;
        this.draggedBends = new HashSet<IBend>();
        this.outer = outer;
        collectPositionHandlers();
        nodeHandlers.initializeDrag(this);
        collectBendHandlers( context, draggedBends);
        bendHandlers.initializeDrag( context );
        draggedBends = null;
      }

      @Override
      public final void handleMove( IInputModeContext context, @Nonnull PointD oldLocation, @Nonnull PointD newLocation ) {
        // Child handlers get the drag context while moving but this object during initialization;
        // bend handlers always get the caller's context.
        nodeHandlers.handleMove(dragContext != null ? dragContext : this, oldLocation,newLocation);
        bendHandlers.handleMove(context,oldLocation,newLocation);
      }

      @Override
      public final void cancelDrag( IInputModeContext context, @Nonnull PointD originalLocation ) {
        nodeHandlers.cancelDrag( dragContext != null ? dragContext : this, originalLocation );
        bendHandlers.cancelDrag( context, originalLocation );
        // Clearing dragContext makes later lookups return null and restores the fallback zoom and
        // radius.
        this.dragContext = null;
      }

      @Override
      public final void dragFinished( IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation ) {
        nodeHandlers.dragFinished(dragContext != null ? dragContext : this,originalLocation, newLocation  );
        bendHandlers.dragFinished( context, originalLocation, newLocation );
        dragContext = null;
      }

      @Override
      public final <TLookup> TLookup lookup( Class<TLookup> type ) {
        // Answering its own type is how nested ChildDragHandlers find this one as their outer
        // handler.
        if(type == ChildDragHandler.class) {
          return (TLookup) this;
        }
        else {
          return dragContext != null ? dragContext.lookup( type ) : null;
        }
      }

      private void recordBend( IBend bend) {
        if( draggedBends != null) {
          draggedBends.add( bend );
        }
      }

      @Override
      public final double getZoom() {
        return dragContext != null ? dragContext.getZoom() : 1;
      }

      @Override
      public final double getHitTestRadius() {
        return dragContext != null ? dragContext.getHitTestRadius() : 3;
      }

      @Nullable
      @Override
      public final CanvasComponent getCanvasComponent() {
        return dragContext != null ? dragContext.getCanvasComponent() : null;
      }

      @Nullable
      @Override
      public final IInputMode getParentInputMode() {
        return dragContext != null ? dragContext.getParentInputMode() : null;
      }
    }

    /**
     * Returns the same InsetsD instance for every node; the enclosing lookup link offers it only
     * for group nodes without a provider of their own.
     */
    private static class InsetsProvider implements INodeInsetsProvider {
      private final GroupedGraph graph;

      public InsetsProvider(GroupedGraph graph) {
        this.graph = graph;
      }

      @Nonnull
      @Override
      public final InsetsD getInsets( INode node ) {
        return graph.insets;
      }
    }
  }
}
