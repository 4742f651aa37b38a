/*
 * Shows the nodes of a graph in a Swing JTree and keeps that tree, the enabled actions and the
 * shown graph in step as the graph changes. The constructor attaches one GraphListener to the
 * graph returned by Ő() on the model, under both of its listener types, and disposeListeners
 * detaches it through the matching pair. initListeners creates the TreeController, which owns the
 * tree model, selection model, renderer, editor, mouse handling and the list of Configuration
 * objects that supply each node's caption. setGraph switches the shown graph only after ending any
 * edit in progress, and GraphListener calls it when events point at another graph. createNode and
 * editNode run node actions limited by ItemFilter.
 */
package com.syvoto.A.B.J;

import com.syvoto.A.B.H_2;
import com.syvoto.A.B.I_2;
import com.syvoto.A.B.K_2;
import com.syvoto.A.B.P.V;
import com.syvoto.A.B.P.W;
import com.syvoto.A.B.P.__;
import com.syvoto.A.B.P.b;
import com.syvoto.A.B.P.d;
import com.syvoto.A.B.P.e;
import com.syvoto.A.B.P.f;
import com.syvoto.A.B.S_2;
import com.syvoto.A.B.X;
import com.syvoto.A.B.Z;
import com.syvoto.A.X.s;
import com.syvoto.A.j;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.J.EC;
import y.J.LA;
import y.J.U;
import y.J.gA;
import y.J.hB;
import y.J.n;
import y.J.oB;
import y.J.r;
import y.J.tB;

/**
 * View that shows the nodes of the current graph as a tree.
 */
public class StructureView<T extends Q> extends GraphViewBase<T> {

  /**
   * Created in initListeners and stored in Ũ under __.class; updateAdapters picks Ũ.Ă or Ũ.ā for
   * that class from stateCheck.ā().
   */
  protected __ stateCheck;
  /**
   * Null until initListeners runs; refresh and disposeListeners both call into it, so neither may
   * run before initListeners.
   */
  private TreeController treeController;
  /**
   * Created in initListeners; its ā() result decides the call updateEnabledActions makes for
   * T.class.
   */
  private V checkMode;
  /**
   * One object serves as both a y.A.Z and an oB listener, so the casts pick which registration
   * call is used on the graph.
   */
  private final GraphListener graphListener;

  /**
   * ĳ() runs before graphListener is assigned, so nothing reached from ĳ() may use that field yet.
   */
  public StructureView( int mask, @NotNull T model ) {
    super( mask, model );
    Z.ĉ().ā( this );
    ĳ();
    graphListener = new GraphListener();
    // The listener goes on the graph from Ő() and not on getGraph(), so later calls to setGraph do
    // not move it.
    gA graph = ( (Q) š ).Ő();
    graph.ā( (y.A.Z) graphListener );
    graph.Ă( (oB) graphListener );
  }

  /**
   * @inheritDoc
   */
  public void ĳ() {
    // Calls the superclass first and then passes this view to each shared instance in turn;
    // getView().Ċ() runs last.
    super.ĳ();
    S_2.getInstance().ā( this );
    com.syvoto.A.B.F.I.ą().ā( this );
    K_2.Ă().ā( this );
    com.syvoto.A.B.V.getInstance().install( this );
    I_2.Ĉ().ā( this );
    X.ă().ā( this );
    getView().Ċ();
  }

  /**
   * @inheritDoc
   */
  protected void initListeners() {
    // One e instance is stored under E.class and K.class and also passed to ă for J.class, so all
    // three share one object.
    super.initListeners();
    treeController = new TreeController( this );
    ă( com.syvoto.A.h.B_2.class, treeController );
    ă( com.syvoto.A.B.P.C_2.class, new W( this ) );
    Ũ.ā( d.class, new b( this ) );
    e tool = new e( this );
    Ũ.ā( com.syvoto.A.B.P.E.class, tool );
    Ũ.ā( com.syvoto.A.B.P.K.class, tool );
    ă( com.syvoto.A.B.P.J.class, tool );
    Ũ.ā( f.class, new com.syvoto.A.B.P.A_2( this ) );
    Ũ.ā( com.syvoto.A.B.P.N.class, new com.syvoto.A.B.P.F( this ) );
    stateCheck = new com.syvoto.A.B.P.Z( this );
    Ũ.ā( __.class, stateCheck );
    checkMode = new V( this );
    Ũ.ā( com.syvoto.A.B.P.T.class, checkMode );
  }

  /**
   * @inheritDoc
   */
  protected void ă( @NotNull T arg ) {
    super.ă( arg );
  }

  /**
   * @inheritDoc
   */
  @NotNull
  protected com.syvoto.A.b.S createSelectionHandler() {
    return new com.syvoto.A.B.P.L( this );
  }

  /**
   * @inheritDoc
   */
  @NotNull
  protected com.syvoto.A.b.X createX() {
    return new com.syvoto.A.B.P.S( this );
  }

  /**
   * @inheritDoc
   */
  public void updateEnabledActions() {
    // Reads GraphViewBase.Ņ once; when it is nonzero the loop below stops at its first element,
    // E.class is left as it was, K.class ends with Ũ.Ă, and f, N and T end with Ũ.ā whatever the
    // selection is.
    final boolean altFlow = GraphViewBase.Ņ != 0;
    super.updateEnabledActions();
    // The selection is refreshed first so that every check below reads the current selection.
    ŭ.updateSelection( true );
    final y.J.A.A_2 viewModel = getViewModel();
    // d.class is reset with Ũ.ā up front, so the loop only has to call Ũ.Ă once it finds a
    // qualifying node; an empty selection leaves it reset.
    Ũ.ā( d.class );
    y.A.I cursor = ŭ.getSelectedNodeCollection();
    boolean skipped = false;
    // Walks the selected nodes and stops at the first one that viewModel.ā maps to a non-null node
    // other than viewModel.ć(graph).
    while ( cursor.ă() ) {
      y.A.V node = viewModel.ā( (y.A.V) cursor.Ą() );
      final gA graph = getGraph();
      if ( altFlow ) {
        skipped = true;
        break;
      }
      if ( ( viewModel.ć( graph ) != node ) && ( node != null ) ) {
        Ũ.Ă( d.class );
        break;
      }
      cursor.Ă();
    }
    if ( !skipped ) {
      Ũ.ā( com.syvoto.A.B.P.E.class );
      if ( e.Ă( this ) ) {
        Ũ.Ă( com.syvoto.A.B.P.E.class );
      }
    }
    // K.class gets Ũ.ā when viewModel.Ă holds for the shown graph, and Ũ.Ă otherwise.
    if ( viewModel.Ă( getGraph() ) ) {
      Ũ.ā( com.syvoto.A.B.P.K.class );
      if ( altFlow ) {
        Ũ.Ă( com.syvoto.A.B.P.K.class );
      }
    } else {
      Ũ.Ă( com.syvoto.A.B.P.K.class );
    }

    // f.class gets Ũ.Ă for a selection of several nodes and Ũ.ā for zero or one.
    if ( ŭ.isMultiNodeSelection() ) {
      Ũ.Ă( f.class );
      if ( altFlow ) {
        Ũ.ā( f.class );
      }
    } else {
      Ũ.ā( f.class );
    }

    // N.class gets Ũ.Ă as soon as any selected node is a group node, and Ũ.ā otherwise.
    if ( ŭ.anySelectedGroupNode() ) {
      Ũ.Ă( com.syvoto.A.B.P.N.class );
      if ( altFlow ) {
        Ũ.ā( com.syvoto.A.B.P.N.class );
      }
    } else {
      Ũ.ā( com.syvoto.A.B.P.N.class );
    }

    // T.class follows checkMode.ā(): Ũ.Ă when it is true and Ũ.ā when it is false.
    if ( checkMode.ā() ) {
      Ũ.Ă( com.syvoto.A.B.P.T.class );
      if ( !altFlow ) {
        return ;
      }
    }
    Ũ.ā( com.syvoto.A.B.P.T.class );
  }

  /**
   * @inheritDoc
   */
  public void updateAdapters() {
    // Same choice as in updateEnabledActions, driven by stateCheck: Ũ.Ă when ā() is true, Ũ.ā when
    // false, and always Ũ.ā when Ņ is nonzero.
    super.updateAdapters();
    if ( stateCheck.ā() ) {
      Ũ.Ă( __.class );
      if ( GraphViewBase.Ņ == 0 ) {
        return ;
      }
    }
    Ũ.ā( __.class );
  }

  /**
   * Passing the graph already shown does nothing. Otherwise clearSelection runs while the view
   * still holds the old graph, Ň is called on the old graph, and the new graph is installed and
   * published through ă under both y.A.E.class and gA.class before Ň and Ř run on it.
   */
  public void setGraph( @NotNull gA argGraph ) {
    if ( getGraph() == argGraph ) {
      return;
    }
    clearSelection();
    getGraph().Ň();
    applyGraph( argGraph );
    ă( y.A.E.class, argGraph );
    ă( gA.class, argGraph );
    argGraph.Ň();
    argGraph.Ř();
  }

  /**
   * Finds the first mode from view.š() that is editing, or failing that one whose child is
   * editing, and then calls ā() on it and on each editing parent above it. For example, if child B
   * is editing and its parent A is editing too, B.ā() runs first and then A.ā(). When Ņ is nonzero
   * only the first is handled.
   */
  private void clearSelection() {
    final boolean altFlow = GraphViewBase.Ņ != 0;
    final U view = getView();
    view.ď( true );
    final Iterator it = view.š();
    hB current = null;
    while ( it.hasNext() ) {
      hB mode = (hB) it.next();
      if ( mode.isEditing() ) {
        current = mode;
        break;
      }
      if ( ( mode.getChild() != null ) && mode.getChild().isEditing() ) {
        current = mode.getChild();
        break;
      }
    }
    while ( current != null ) {
      final hB next = current.getParent();
      current.ā();
      if ( ( next != null ) && next.isEditing() ) {
        current = next;
      } else {
        current = null;
      }
      if ( altFlow ) {
        return;
      }
    }
  }

  /**
   * updateState runs after the view takes the new graph, so the state it reads matches that graph.
   */
  private void applyGraph( gA argGraph ) {
    getView().Ă( argGraph );
    updateState();
  }

  @NotNull
  public gA getGraph() {
    return getView().getGraph();
  }

  @NotNull
  public gA ŭ() {
    return getGraph();
  }

  /**
   * Builds the action, limits it with ItemFilter and fires it at once using an ActionEvent with id
   * 0 and an empty command. A null argNode is allowed; NodeCreate.ą then accepts only a null node.
   */
  public void createNode( @Nullable y.A.V argNode ) {
    EC.L nc = new NodeCreate( getView(), argNode );
    nc.setHandler( new ItemFilter() );
    nc.actionPerformed( new ActionEvent( getView().ņ(), 0, "" ) );
    ű.Ć();
  }

  /**
   * Sets the view's bounds to the rectangle the graph returns from ĥ().
   */
  static void adjustViewport( U view ) {
    Rectangle extent = view.getGraph().ĥ();
    view.ă( extent.x, extent.y, extent.width, extent.height );
  }

  public void editNode( @Nullable y.A.V argNode ) {
    EC.D_2 ne = new NodeEdit( getView(), argNode );
    ne.setHandler( new ItemFilter() );
    ne.actionPerformed( new ActionEvent( getView().ņ(), 0, "" ) );
    ű.Ć();
  }

  /**
   * Switches to the node's own graph first, which does nothing if it is already shown, so the
   * coordinates from Ĕ and Đ are read from the graph that is displayed. A node whose graph is not
   * a gA makes the cast throw.
   */
  public void centerOn( @NotNull y.A.V argNode ) {
    gA g = (gA) argNode.getGraph();
    setGraph( g );
    getView().Ą( g.Ĕ( argNode ), g.Đ( argNode ) );
    getView().Ċ();
  }

  public y.J.A.A_2 getViewModel() {
    return ( (Q) š ).getModel();
  }

  /**
   * Refreshes the base view, then the tree through treeController, then the state; needs
   * initListeners to have run.
   */
  public void refresh() {
    super.refresh();
    treeController.refresh();
    updateState();
  }

  /**
   * Ends any editing still in progress after the superclass step.
   */
  public void ķ() {
    super.ķ();
    clearSelection();
  }

  /**
   * True for null or a zero-length string; a string of blanks counts as not empty. Both the cell
   * renderer and NodeComparator rely on it.
   */
  private static boolean isEmpty( String argString ) {
    return ( argString == null ) || ( argString.length() == 0 );
  }

  /**
   * @inheritDoc
   */
  protected void disposeListeners() {
    // Detaches graphListener from the same graph it was attached to in the constructor, then
    // disposes the controller; the field keeps pointing at the disposed controller.
    super.disposeListeners();
    gA graph = ( (Q) š ).Ő();
    graph.ā( (oB) graphListener );
    graph.Ă( (y.A.Z) graphListener );
    treeController.dispose();
  }

  /**
   * Fetches the named resource bundle used for display texts such as property names and the
   * placeholder caption.
   */
  static com.syvoto.A.I_2 lookup( String argName ) {
    return com.syvoto.A.M.D_2.ā().Ă( argName );
  }

  /**
   * Returns a new filter on each call.
   */
  public static tB createFilter() {
    return new ItemFilter();
  }

  /**
   * Installed by TreeController.ā(JTree) in place of the drag handler; the no-argument
   * TransferHandler constructor gives it no property to transfer.
   */
  private static final class EmptyTransferHandler extends TransferHandler {
    EmptyTransferHandler() {
    }
  }

  /**
   * Returns the same unconfigured renderer for every cell and ignores its arguments; Ĉ installs it
   * while the tree still holds EmptyTreeModel, so that model's root never reaches cellRenderer.
   */
  private static class EmptyCellRenderer implements TreeCellRenderer {
    final DefaultTreeCellRenderer renderer;

    EmptyCellRenderer() {
      renderer = new DefaultTreeCellRenderer();
    }

    /**
     * @inheritDoc
     */
    public Component getTreeCellRendererComponent( JTree argTree, Object argValue, boolean argIsSelected, boolean argExpanded, boolean argLeaf, int argRow, boolean argHasFocus ) {
      return renderer;
    }

  }

  /**
   * Ignores every listener registration, so while a tree is torn down neither it nor its UI can
   * attach listeners to the selection model.
   */
  private static final class NoOpSelectionModel extends DefaultTreeSelectionModel {
    /**
     * @inheritDoc
     */
    public void addPropertyChangeListener( PropertyChangeListener argListener ) {
    }

    /**
     * @inheritDoc
     */
    public void addTreeSelectionListener( TreeSelectionListener argListener ) {
    }

  }

  /**
   * A single root with no children: the child count is 0, every node is a leaf, no index is found
   * and getChild always throws. Listener calls are ignored, so the tree holds no references
   * through it.
   */
  private static final class EmptyTreeModel implements TreeModel {
    final Object root = new Object();

    EmptyTreeModel() {
    }

    /**
     * @inheritDoc
     */
    public void addTreeModelListener( TreeModelListener argListener ) {
    }

    /**
     * @inheritDoc
     */
    public void removeTreeModelListener( TreeModelListener argListener ) {
    }

    /**
     * @inheritDoc
     */
    public Object getRoot() {
      return root;
    }

    /**
     * @inheritDoc
     */
    public Object getChild( Object argParent, int argIndex ) {
      throw new ArrayIndexOutOfBoundsException( "parent has no children" );
    }

    /**
     * @inheritDoc
     */
    public int getChildCount( Object argParent ) {
      return 0;
    }

    /**
     * @inheritDoc
     */
    public boolean isLeaf( Object argNode ) {
      return true;
    }

    /**
     * @inheritDoc
     */
    public void valueForPathChanged( TreePath argPath, Object argNode ) {
    }

    /**
     * @inheritDoc
     */
    public int getIndexOfChild( Object argParent, Object argChild ) {
      return -1;
    }

  }

  /**
   * Immutable pair of event type and configuration that notifyListeners hands to each listener.
   */
  private static final class ConfigurationEvent implements com.syvoto.A.N.C_2.B_2<Configuration> {
    private final com.syvoto.A.N.C_2.A_2 type;
    private final Configuration configuration;

    ConfigurationEvent( com.syvoto.A.N.C_2.A_2 argType, Configuration argConfiguration ) {
      type = argType;
      configuration = argConfiguration;
    }

    @NotNull
    public com.syvoto.A.N.C_2.A_2 ā() {
      return type;
    }

    @NotNull
    public Configuration Ă() {
      return configuration;
    }

  }

  /**
   * Caption source backed by one node data item; its name is the data item's name and Ă() returns
   * that item, which lets DataListener find it again.
   */
  private static class DataConfiguration implements Configuration {
    private final com.syvoto.A.D.I<y.A.V> dataItem;

    private DataConfiguration( @NotNull com.syvoto.A.D.I<y.A.V> argDataItem ) {
      dataItem = argDataItem;
    }

    @NotNull
    public String ā() {
      return dataItem.getName();
    }

    public String toString() {
      return ā();
    }

    public com.syvoto.A.D.I<y.A.V> Ă() {
      return dataItem;
    }

    /**
     * Uses the node's stored value if there is one, else the data item's default, and converts it
     * to text through H.Ă. For a node with no value and no default, or for an item that is not a
     * node, the result is null.
     */
    @Nullable
    public String ā( @NotNull Object argItem ) {
      if ( argItem instanceof y.A.V ) {
        y.A.V node = (y.A.V) argItem;
        Object value = dataItem.Ă( node );
        String text = null;
        if ( value != null ) {
          text = com.syvoto.A.D.H.Ă( value );
        } else {
          Object defaultValue = dataItem.getDefaultValue();
          if ( defaultValue != null ) {
            text = com.syvoto.A.D.H.Ă( defaultValue );
          }
        }
        return text;
      }
      return null;
    }

    /**
     * The converter is looked up from the data item's type; when there is none or argValue is
     * null, nothing is stored and the old value stays.
     */
    public void ā( @NotNull Object argItem, @Nullable Object argValue ) {
      if ( argItem instanceof y.A.V ) {
        y.A.V node = (y.A.V) argItem;
        com.syvoto.A.D.C_2 transform = com.syvoto.A.D.H.ā( dataItem.getType() );
        if ( ( transform != null ) && ( argValue != null ) ) {
          dataItem.ā( node, transform.ā( argValue ) );
        }
      }
    }

  }

  /**
   * The default caption source, the node's label text; applyLabelFont recognises it by the name
   * "Text".
   */
  private static class TextConfiguration implements Configuration {
    @NotNull
    public String ā() {
      return "Text";
    }

    public String toString() {
      return ā();
    }

    /**
     * Returns text only when the node has a graph, at least one label and non-empty label text; in
     * every other case it returns null so the renderer shows its placeholder.
     */
    @Nullable
    public String ā( @NotNull Object argItem ) {
      if ( argItem instanceof y.A.V ) {
        y.A.V node = (y.A.V) argItem;
        gA graph = (gA) node.getGraph();
        if ( ( graph != null ) && graph.Ģ( node ).labelCount() > 0 && graph.ġ( node ).length() > 0) {
          return graph.ġ( node );
        }
      }
      return null;
    }

    /**
     * A null value is stored as the empty string; nodes without a graph are left alone.
     */
    public void ā( @NotNull Object argItem, @Nullable Object argValue ) {
      if ( argItem instanceof y.A.V ) {
        y.A.V node = (y.A.V) argItem;
        gA graph = (gA) node.getGraph();
        if ( graph != null ) {
          if ( argValue != null ) {
            graph.ā( node, argValue.toString() );
          } else {
            graph.ā( node, "" );
          }
        }
      }
    }

    @Nullable
    public com.syvoto.A.D.I<y.A.V> Ă() {
      return null;
    }

  }

  /**
   * Reads and writes one node property through j.Ă().Ą(property); key is both its name and the
   * lookup key for its display name.
   */
  private static final class PropertyConfiguration implements Configuration {
    private final String key;
    private final Object property;

    PropertyConfiguration( String argKey, Object argProperty ) {
      key = argKey;
      property = argProperty;
    }

    @NotNull
    public String ā() {
      return key;
    }

    /**
     * The display text comes from the properties bundle by key, not from the key itself.
     */
    public String toString() {
      return StructureView.lookup( "com.syvoto.yfx.yfiles.Properties" ).ā( ā() );
    }

    public com.syvoto.A.D.I<y.A.V> Ă() {
      return null;
    }

    public String ā( @NotNull Object argItem ) {
      return (String) j.Ă().Ą( property ).Ą( argItem );
    }

    /**
     * Null or "" clears the property by storing null, a String is stored as it is, and any other
     * type is ignored.
     */
    public void ā( @NotNull Object argItem, @Nullable Object argValue ) {
      if ( ( argValue == null ) || "".equals( argValue ) ) {
        setValue( argItem, null );
        if ( GraphViewBase.Ņ == 0 ) {
          return;
        }
      }
      if ( argValue instanceof String ) {
        setValue( argItem, argValue );
      }
    }

    private void setValue( Object argItem, @Nullable Object argValue ) {
      j.Ă().Ą( property ).ā( argItem, argValue );
    }

  }

  /**
   * A caption source for tree nodes: reads a node's text, writes an edited value back, and exposes
   * its data item when it has one.
   */
  public interface Configuration extends com.syvoto.A.N.B_2, B_2.I {
    @Nullable
    public String ā( @NotNull Object item );

    public void ā( @NotNull Object item, @Nullable Object value );

    @Nullable
    public com.syvoto.A.D.I<y.A.V> Ă();
  }

  /**
   * Owns the JTree and every Swing piece installed on it, plus the list of Configuration objects
   * and which one is current. Ĉ builds a tree, ā(JTree) strips it again, and dispose releases the
   * rest; changing the current configuration re-sorts the tree model and notifies listeners.
   */
  protected static class TreeController implements com.syvoto.A.h.B_2<Configuration> {
    /**
     * Static and shared by every controller; it is always first in the list, and dispose puts it
     * back as both current and sole entry.
     */
    private static final Configuration DEFAULT_CONFIGURATION = new TextConfiguration();
    /**
     * Used only when the UIManager lookup throws.
     */
    private static final Color DISABLED_COLOR = new Color( 0x80, 0x80, 0x80 );

    private y.J.A.P treeModel;
    private y.J.A.G selectionModel;
    private com.syvoto.A.B.J.A_2 transferHandler;
    private com.syvoto.A.A.N<Object> cellRenderer;
    private MouseAdapter mouseHandler;
    private StructureView<?> structure;
    private JTree treeView;

    private com.syvoto.A.D.A_2 dataProvider;
    private com.syvoto.A.D.B_2<y.A.V> dataSource;
    private com.syvoto.A.D.B_2.A_2<y.A.V> dataListener;

    /**
     * Starts as the default and changes only through ā(Configuration).
     */
    private Configuration current = DEFAULT_CONFIGURATION;
    private final List<Configuration> configurations;
    /**
     * A LinkedHashSet drops duplicate listeners and keeps registration order, which is the order
     * they are notified in.
     */
    private final Set<com.syvoto.A.N.C_2<Configuration>> listeners;
    private Color disabledColor;
    private boolean disposed;

    /**
     * Fills the list in a fixed order: Text, url, description, then one entry per data item when
     * the model provides a data provider. dataListener is subscribed before that loop runs.
     */
    private TreeController( @NotNull StructureView<?> aViewer ) {
      final boolean altFlow = GraphViewBase.Ņ != 0;
      structure = aViewer;
      configurations = new ArrayList<>();
      configurations.add( DEFAULT_CONFIGURATION );
      listeners = new LinkedHashSet<>();
      dataListener = new DataListener();

      //add built-in configurations (URL and Description)
      configurations.add( new PropertyConfiguration( "url", j.Ą ) );
      // The configuration's key is "description" while the property is j.Ă.
      configurations.add( new PropertyConfiguration( "description", j.Ă ) );

      //add configurations for all registered node data providers
      dataProvider = ( (Q) aViewer.Ĵ() ).ā( com.syvoto.A.D.A_2.class );
      if ( dataProvider != null ) {

        dataSource = dataProvider.ā( y.A.V.class );
        dataSource.ā( dataListener );
        for (   Iterator it = dataSource.iterator(); it.hasNext(); ) {
          com.syvoto.A.D.I item = (com.syvoto.A.D.I) it.next();
          configurations.add( new DataConfiguration( item ) );
          if ( altFlow ) {
            break;
          }
        }
      }


      //set up default view presentation
      y.J.A.A_2 viewModel = aViewer.getViewModel();
      // The tree model comes from the model object, and the comparator installed on it sets the
      // sibling order.
      treeModel = ( (Q) aViewer.Ĵ() ).getTree();
      treeModel.ā( createComparator( viewModel ) );
      selectionModel = new y.J.A.G( viewModel );
      transferHandler = new com.syvoto.A.B.J.A_2( viewModel );
      // Graph items always read "Graph". An empty caption shows the "structure.no.value" text in
      // the disabled colour. Otherwise newlines become spaces, and a caption starting with <html>
      // in any case gets every '<' escaped and a new "<html>" prefix, so "<HTML><b>x" turns into
      // "<html>&lt;HTML>&lt;b>x" and the markup shows as plain text.
      cellRenderer = new com.syvoto.A.A.N<Object>() {
        protected void ā( JComponent c, @NotNull JLabel label, @NotNull Object item, boolean selected, boolean hasFocus ) {
          final boolean altFlow = GraphViewBase.Ņ != 0;
          label.setFont( c.getFont() );
          label.setForeground( Color.BLACK );
          if ( item instanceof y.A.E ) {
            label.setText( "Graph" );
            if ( ! altFlow   ) {
              return ;
            }
          }
          Configuration cfg = TreeController.this.ā();
          String caption = cfg.ā( item );
          if ( StructureView.isEmpty( caption ) ) {
            label.setText( StructureView.lookup( "com.syvoto.yfx.yfiles.YFiles" ).ā( "structure.no.value" ) );
            label.setForeground( getDisabledColor() );
            if ( ! altFlow   ) {
              return ;
            }
          }
          applyLabelFont( label, item, cfg );
          caption = caption.replaceAll( "\n", " " );
          if ( caption.toLowerCase().startsWith( "<html>" ) ) {
            caption = "<html>" + caption.replaceAll( "<", "&lt;" );
          }
          label.setText( caption );
        }
      };
      // A right click or popup trigger first selects the row under the pointer and then shows the
      // node popup; a double click centres the view on the node.
      mouseHandler = new MouseAdapter() {
        /**
         * @inheritDoc
         */
        public void mousePressed( MouseEvent aEvent ) {
          if ( aEvent.isPopupTrigger() || SwingUtilities.isRightMouseButton( aEvent ) ) {
            JTree sourceTree = (JTree) aEvent.getSource();
            TreePath path = sourceTree.getPathForLocation( aEvent.getX(), aEvent.getY() );
            if ( path != null ) {
              sourceTree.getSelectionModel().setSelectionPath( path );
            }
            // getNodeAt reads the selection and not the pointer position, so a click outside every
            // row uses whatever single node was already selected.
            Object nodeData = getNodeAt( aEvent );
            if ( ( nodeData != null ) && nodeData instanceof y.A.V ) {
              StructureView<?> view = getStructure();
              new com.syvoto.A.E.U( s.Ă().Ą( "gui", "popups", "application-yfiles", "structureView", "node" ) )
                  .Ċ( com.syvoto.A.a.C_2.ā( sourceTree, nodeData, view, view.Ĵ() ) )
                  .show( (Component) aEvent.getSource(), aEvent.getX(), aEvent.getY() );
            }
          }
        }

        /**
         * @inheritDoc
         */
        public void mouseClicked( @NotNull MouseEvent aEvent ) {
          Object node;
          // Only a click count of exactly 2 counts, and only a selected node leads to centerOn.
          if ( aEvent.getClickCount() == 2 ) {
            if ( ( ( node = getNodeAt( aEvent ) ) != null ) && node instanceof y.A.V ) {
              getStructure().centerOn( (y.A.V) node );
            }
          }
        }

        @Nullable
        private Object getNodeAt( @NotNull MouseEvent aEvent ) {
          JTree sourceTree = (JTree) aEvent.getSource();
          if ( sourceTree.getSelectionModel().getSelectionCount() != 1 ) {
            return null;
          }
          TreePath path = sourceTree.getSelectionModel().getLeadSelectionPath();
          if ( path != null ) {
            return path.getLastPathComponent();
          }
          return null;
        }

      };
    }

    private StructureView<?> getStructure() {
      return structure;
    }

    /**
     * Looks the colour up once and caches it; if the lookup throws, the fixed grey is cached
     * instead.
     */
    private Color getDisabledColor() {
      if ( disabledColor == null ) {
        try {
          disabledColor = UIManager.getColor( "Label.disabledForeground" );
        } catch ( Exception _e ) {
          disabledColor = DISABLED_COLOR;
        }
      }
      return disabledColor;
    }

    /**
     * Copies the listeners into an array before calling them, so a listener can add or remove
     * listeners while being notified without disturbing the loop. When Ņ is nonzero only the first
     * listener is called.
     */
    private void notifyListeners( com.syvoto.A.N.C_2.A_2 argType, Configuration argConfiguration ) {
      final boolean altFlow = GraphViewBase.Ņ != 0;
      if ( !listeners.isEmpty() ) {
        ConfigurationEvent event = new ConfigurationEvent( argType, argConfiguration );
        com.syvoto.A.N.C_2[] listenerArr = new com.syvoto.A.N.C_2[listeners.size()];
        listeners.toArray( listenerArr );
        com.syvoto.A.N.C_2[] ls = listenerArr;
        int index = 0;
        int length = ls.length;
        do {
          if ( index >= length ) {
            return;
          }
          ls[index].ā( event );
          ++ index;
        } while ( ! altFlow   );
      }
    }

    /**
     * A new comparator is built from the current view model; the tree view from Ĉ must already
     * exist.
     */
    public void refresh() {
      treeModel.ā( createComparator( structure.getViewModel() ) );
      selectionModel.resetRowSelection();
      treeView.treeDidChange();
    }

    /**
     * Every tree from Ĉ is made editable through this value.
     */
    public boolean ć() {
      return true;
    }

    /**
     * @inheritDoc
     */
    @NotNull
    public JTree Ĉ() {
      treeView = new JTree( new EmptyTreeModel() );
      treeView.setCellRenderer( new EmptyCellRenderer() );
      treeView.setModel( Ą() );
      treeView.setLargeModel( true );
      treeView.setCellRenderer( ą() );
      if ( structure.getViewModel().getRoot() instanceof gA ) {
        treeView.setCellEditor( new DefaultTreeCellEditor( treeView, new DefaultTreeCellRenderer() ) {

          @Override
          protected void prepareForEditing() {
            // Stops the editor's delayed-start timer if it is running before the superclass
            // prepares the edit.
            if ( ( super.timer != null ) && super.timer.isRunning() ) {
              super.timer.stop();
            }
            super.prepareForEditing();
          }

          // The editor receives the current configuration's caption in place of the node object,
          // so the text field opens with the text the row shows, and it takes the label font for
          // Text.
          public Component getTreeCellEditorComponent( JTree argView, Object argValue, boolean argIsSelected, boolean argExpanded, boolean argLeaf, int argRow ) {
            Configuration cfg = TreeController.this.ā();
            super.getTreeCellEditorComponent( argView, cfg.ā( argValue ), argIsSelected, argExpanded, argLeaf, argRow );
            applyLabelFont( editingContainer, argValue, cfg );
            return editingContainer;
          }

        } );
        treeView.setEditable( true );
      }
      treeView.setSelectionModel( ă() );
      treeView.setLargeModel( true );
      treeView.setRootVisible( true );
      treeView.setShowsRootHandles( true );
      treeView.addMouseListener( ĉ() );
      treeView.setDragEnabled( true );
      treeView.setTransferHandler( Ć() );
      treeView.setEditable( ć() );
      return treeView;
    }

    /**
     * @inheritDoc
     */
    public void ā( JTree argTree ) {
      if ( argTree != treeView ) {
        throw new IllegalArgumentException();
      }

      DefaultTreeCellRenderer tempRenderer = new DefaultTreeCellRenderer();
      argTree.setCellRenderer( tempRenderer );
      final TreeCellEditor tempEditor = argTree.getCellEditor();
      argTree.setCellEditor( new DefaultTreeCellEditor( argTree, tempRenderer ) );

      //remove the old editor's selection listener
      if ( tempEditor instanceof TreeSelectionListener ) {
        argTree.removeTreeSelectionListener( (TreeSelectionListener) tempEditor );
      }

      argTree.setTransferHandler( new EmptyTransferHandler() );
      argTree.removeMouseListener( ĉ() );
      argTree.setSelectionModel( new NoOpSelectionModel() );
      argTree.setModel( new EmptyTreeModel() );
      //force cleaning of data structures
      argTree.getPathForRow( 0 );
      argTree.setUI( null );
      argTree.setAnchorSelectionPath( null );
      argTree.setLeadSelectionPath( null );
      if ( disposed ) {
        mouseHandler = null;
        treeView = null;
      }
    }

    /**
     * @inheritDoc
     */
    @NotNull
    public List<Object> Ă() {
      y.A.F nodeCursor = structure.ŭ().ř();
      ArrayList nodes = new ArrayList<>();
      nodes.addAll( new y.A.W( ( nodeCursor ) ) );
      return nodes;
    }

    /**
     * Ğ and č bracket the updates, and č sits in finally so it runs even when a call throws. After
     * ň() each list element that is a node is passed to ā with true; other elements are skipped.
     */
    public void ā( @NotNull List<Object> nodes ) {
      final boolean altFlow = GraphViewBase.Ņ != 0;
      gA graph = structure.ŭ();
      graph.Ğ();
      try {
        graph.ň();
        for (   Iterator it = nodes.iterator(); it.hasNext(); ) {
          Object node = it.next();
          if (  altFlow   ) {
            return ;
          }
          if ( node instanceof y.A.V ) {
            graph.ā( (y.A.V) node, true );
          }
        }
      } finally {
        graph.č();
      }

    }

    /**
     * @inheritDoc
     */
    @Nullable
    public TreeModel Ą() {
      return treeModel;
    }

    /**
     * @inheritDoc
     */
    @Nullable
    public String ā( Object argNode ) {
      return ā().ā( argNode );
    }

    /**
     * @inheritDoc
     */
    @Nullable
    public TreeSelectionModel ă() {
      return selectionModel;
    }

    /**
     * @inheritDoc
     */
    @Nullable
    public MouseListener ĉ() {
      return mouseHandler;
    }

    /**
     * @inheritDoc
     */
    @Nullable
    public TransferHandler Ć() {
      return transferHandler;
    }

    /**
     * @inheritDoc
     */
    @Nullable
    public TreeCellRenderer ą() {
      return cellRenderer;
    }

    /**
     * @inheritDoc
     */
    @NotNull
    public Configuration ā() {
      return current;
    }

    /**
     * Checks identity, so setting the current object again does nothing. A change installs a new
     * comparator, since sibling order depends on captions, and then notifies listeners; the object
     * does not have to be in the list.
     */
    public void ā( @NotNull Configuration argNewConfig ) {
      Configuration oldConfig = ā();
      if ( oldConfig != argNewConfig ) {
        current = argNewConfig;
        treeModel.ā( createComparator( structure.getViewModel() ) );
        notifyListeners( com.syvoto.A.N.C_2.A_2.CURRENT_CONFIGURATION, argNewConfig );
      }
    }

    /**
     * @inheritDoc
     */
    public void Ă( @NotNull com.syvoto.A.N.C_2<Configuration> argListener ) {
      listeners.add( argListener );
    }

    /**
     * @inheritDoc
     */
    public void ā( @NotNull com.syvoto.A.N.C_2<Configuration> argListener ) {
      listeners.remove( argListener );
    }

    /**
     * @inheritDoc
     */
    public Iterator<Configuration> iterator() {
      return configurations.iterator();
    }

    public Comparator<Object> createComparator( y.J.A.A_2 argViewModel ) {
      return new NodeComparator( argViewModel );
    }

    /**
     * Removes dataListener from the data source and resets the list to the default configuration
     * alone. The disposed flag makes a later ā(JTree) drop mouseHandler and treeView as well.
     */
    void dispose() {
      treeModel = null;
      selectionModel.ā();
      selectionModel = null;
      transferHandler = null;
      cellRenderer = null;
      if ( dataSource != null ) {
        dataSource.Ă( dataListener );
      }
      dataSource = null;
      dataProvider = null;
      current = DEFAULT_CONFIGURATION;
      configurations.clear();
      configurations.add( DEFAULT_CONFIGURATION );
      listeners.clear();
      structure = null;
      disposed = true;
    }

    // uses the node label's font for the "Text" configuration
    static void applyLabelFont( @NotNull Component component, @NotNull Object argValue, @NotNull Configuration argConfig ) {
      if ( !"Text".equals( argConfig.ā() ) || !( argValue instanceof y.A.V ) ) {
        return;
      }

      y.A.V node = (y.A.V) argValue;
      LA label = ( (gA) node.getGraph() ).Ģ( node );
      if ( label.labelCount() > 0 ) {
        Font oldFont = component.getFont();
        component.setFont( label.getLabel().getFont().deriveFont( oldFont.getStyle(), oldFont.getSize() ) );
      }
    }

    /**
     * Keeps the list in step with the data source: type 0 adds a DataConfiguration, type 1 removes
     * the matching one, type 2 only reports a change, and other types are ignored. A removal or
     * change for an item with no entry does nothing.
     */
    private class DataListener implements com.syvoto.A.D.B_2.A_2<y.A.V> {
      /**
       * @inheritDoc
       */
      public void ā( com.syvoto.A.D.B_2.F<y.A.V> argEvent ) {
        final byte type = argEvent.getType();
        final com.syvoto.A.D.I<y.A.V> dataItem = argEvent.getAttribute();
        switch ( type ) {
          case 0:
            DataConfiguration dc = new DataConfiguration( dataItem );
            configurations.add( dc );
            notifyListeners( com.syvoto.A.N.C_2.A_2.CONFIGURATION_ADDED, dc );
            break;
          case 1:
          case 2:
            Configuration cfg = findConfiguration( dataItem );
            if ( cfg == null ) {
              break;
            }
            if ( type == 1 ) {
              configurations.remove( cfg );
              notifyListeners( com.syvoto.A.N.C_2.A_2.CONFIGURATION_REMOVED, cfg );
            } else {
              notifyListeners( com.syvoto.A.N.C_2.A_2.CONFIGURATION_CHANGED, cfg );
            }
            break;
          default:
          break;}

      }

      @Nullable
      private Configuration findConfiguration( com.syvoto.A.D.I<y.A.V> argDataItem ) {
        final boolean altFlow = GraphViewBase.Ņ != 0;
        for (   Iterator i = configurations.iterator(); i.hasNext(); ) {
          Configuration c = (Configuration) i.next();
          if ( c.Ă() == argDataItem ) {
            return c;
          }

          if ( altFlow ) {
            break;
          }
        }
        return null;
      }

    }

    // sorts unselected nodes before selected ones, then by caption; empty captions last
    private class NodeComparator implements Comparator<Object> {
      /**
       * The view model asked by Ĉ whether a node is selected.
       */
      y.J.A.A_2 view;

      NodeComparator( y.J.A.A_2 argView ) {
        view = argView;
      }

      /**
       * @inheritDoc
       */
      public int compare( Object argA, Object argB ) {
        y.A.V a = (y.A.V) argA;
        y.A.V b = (y.A.V) argB;
        boolean aSelected = view.Ĉ( a );
        boolean bSelected = view.Ĉ( b );
        if ( aSelected && !bSelected ) {
          return 1;
        }
        if ( !aSelected && bSelected ) {
          return -1;
        }
        String aName = StructureView.TreeController.this.ā( a );
        String bName = StructureView.TreeController.this.ā( b );
        if ( StructureView.isEmpty( aName ) ) {
          return StructureView.isEmpty( bName ) ? 0 : 1;
        }
        if ( StructureView.isEmpty( bName ) ) {
          return -1;
        }
        return aName.compareTo( bName );
      }

    }

  }

  /**
   * Both event kinds end in update with the graph the event concerns.
   */
  private final class GraphListener implements y.A.Z, oB {
    /**
     * @inheritDoc
     */
    public void ā( y.A.C_2 argEvt ) {
      // Events of type 12 or 13 leave the shown graph unchanged.
      if ( argEvt.getType() == 12 ) {
        return;
      }
      if ( argEvt.getType() == 13 ) {
        return;
      }
      update( argEvt.Ă() );
    }

    /**
     * @inheritDoc
     */
    public void ā( r argEvt ) {
      update( (y.A.E) argEvt.getSource() );
    }

    /**
     * The view model picks the graph to show from the event's graph and the current one; setGraph
     * runs only when it picks a different instance.
     */
    void update( y.A.E argGraph ) {
      y.A.E graph = getViewModel().ă( argGraph, getGraph() );
      if ( graph != getGraph() ) {
        setGraph( (gA) graph );
      }
    }

  }

  /**
   * The decision for each item is made by L.E.Ć.
   */
  private static final class ItemFilter extends n {
    /**
     * @inheritDoc
     */
    protected boolean ā( y.A.J argItem, gA argGraph ) {
      return com.syvoto.A.B.L.E.Ć( argItem );
    }

  }

  /**
   * Limits the action to the one node given to createNode; the whole action runs between g.Ğ() and
   * g.č(), with č in finally.
   */
  private static final class NodeCreate extends EC.L {
    final y.A.V node;

    NodeCreate( U argView, y.A.V argNode ) {
      super( argView );
      node = argNode;
    }

    /**
     * @inheritDoc
     */
    protected boolean ą( gA argGraph, y.A.V argNode ) {
      return argNode == node;
    }

    public void ą( U argView ) {
      gA g = argView.getGraph();
      g.Ğ();
      try {
        super.ą( argView );
      } finally {
        g.č();
      }
    }

    /**
     * @inheritDoc
     */
    public void ă( y.A.V argNode, gA argGraph ) {
      // Saves both scroll policies, fits the viewport after the superclass step, and then restores
      // the policies.
      U view = Ă;
      int horizontalPolicy = view.getHorizontalPolicy();
      int verticalPolicy = view.getVerticalPolicy();
      // hide both scroll bars while the action runs
      view.ā( 21, 31 );
      super.ă( argNode, argGraph );
      StructureView.adjustViewport( view );
      view.ā( verticalPolicy, horizontalPolicy );
    }

  }

  /**
   * Same structure as NodeCreate but for editing; ā additionally copies the size of the edited
   * node's label into the closed width and height.
   */
  private static final class NodeEdit extends EC.D_2 {
    final y.A.V node;

    NodeEdit( U argView, y.A.V argNode ) {
      super( argView );
      node = argNode;
    }

    /**
     * @inheritDoc
     */
    protected boolean ć( gA argGraph, y.A.V argNode ) {
      return argNode == node;
    }

    /**
     * @inheritDoc
     */
    public void ĉ( U argView ) {
      gA g = argView.getGraph();
      g.Ğ();
      try {
        super.ĉ( argView );
      } finally {
        g.č();
      }
    }

    /**
     * @inheritDoc
     */
    public void Ą( y.A.V argNode, gA argGraph ) {
      U view = Ă;
      int horizontalPolicy = view.getHorizontalPolicy();
      int verticalPolicy = view.getVerticalPolicy();
      // hide both scroll bars while the action runs
      view.ā( 21, 31 );
      super.Ą( argNode, argGraph );
      StructureView.adjustViewport( view );
      view.ā( verticalPolicy, horizontalPolicy );
    }

    /**
     * @inheritDoc
     */
    protected void ā( y.A.V argNode, gA argGraph ) {
      super.ā( argNode, argGraph );
      LA nl = argGraph.Ģ( argNode );
      LA nsl = H_2.Ă( nl );
      // Only when H_2.Ă returns a y.J.B.I; for any other result nothing beyond the superclass step
      // happens.
      if ( !( nsl instanceof y.J.B.I ) ) {
        return;
      }
      double nw = nl.getWidth();
      double nh = nl.getHeight();
      y.J.B.I groupRealizer = (y.J.B.I) nsl;
      groupRealizer.setClosedWidth( nw );
      groupRealizer.setClosedHeight( nh );
    }

  }

}
