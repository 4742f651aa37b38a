package com.syvoto.A.B.I;

import com.syvoto.A.B.H_2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.A.J;
import y.A.V;
import y.A.X;
import y.A.Z;
import y.E.S;
import y.J.B.I;
import y.J.FB;
import y.J.KA;
import y.J.LA;
import y.J.QB;
import y.J.SA;
import y.J.U;
import y.J.Y;
import y.J.aB;
import y.J.d;
import y.J.gA;
import y.J.y_2;

/**
 * A D_2 encapsulates all aspects of graph element selections. Such
 * a selection has to be connected to a graph in order to expose and track
 * selection states.
 * <br>
 * This class exposes dynamic adding and removing of listeners, will track
 * the currently set graph, its current view and fires PropertyChangeEvents if a
 * change in selection is detected.
 * <br>
 * <b>Example for the usage of this class:</b>
 * <pre>
 *   D_2 sel = new D_2(graph);
 *   sel.addPropertyChangeListener(D_2.SELECTED_NODES, new PropertyChangeListener(){
 *     public void propertyChange(PropertyChangeEvent event) {
 *       System.out.println("Node selection has changed");
 *     }
 *   });
 * </pre>
 *
 * <p><br/>
 *  <b>Listening for PropertyChangeEvents</b><br>
 * A PropertyChangeListener can listen for selection changes by specific PropertyChangeEvent.getPropertyName() Strings:
 * <ul><li>{@link GraphSelection#SELECTED_NODES} and {@link GraphSelection#SELECTED_EDGES} - old and new value are
 *  always null. Use convenient methods like {@link GraphSelection#getSelectedNodes}</li>
 *  <li>{@link GraphSelection#SELECTED_BENDS}</li>
 *  <li>{@link GraphSelection#SELECTED_NODE_LABELS}</li>
 *  <li>{@link GraphSelection#SELECTED_EDGE_LABELS}</li>
 *  <li>{@link GraphSelection#SELECTED_ROWS}</li>
 *  <li>{@link GraphSelection#SELECTED_COLUMNS} - old and new value are the previous and the current selection list,
 *  or null if the view has been removed</li>
 * </ul>
 * <br></br>
 * Additionally PropertyChangeEvents can be retrieved if only the amount or a change of specific elements is of interest:
 * <ul><li>{@link GraphSelection#SINGLETON_SELECTION} - boolean whether exact one element/object is selected</li>
 *  <li>{@link GraphSelection#MULTI_NODE_SELECTION} - boolean if more than one node is selected</li>
 *  <li>{@link GraphSelection#MULTI_EDGE_SELECTION} - boolean if more than one edge is selected</li>
 *  <li>{@link GraphSelection#SINGLE_SELECTED_NODE} - the single selected node or null, accessible by
 * <tt>PropertyChangeEvent.getNewValue</tt></li>
 *  <li>{@link GraphSelection#SINGLE_SELECTED_EDGE} - the single selected edge or null, accessible by
 * <tt>PropertyChangeEvent.getNewValue</tt></li>
 *  <li>{@link GraphSelection#EMPTY_SELECTION} - boolean if there is no selected object</li></ul>
 *
 *  <br></br>
 * It is also possible to listen for a changed graph by using PropertyChangeEvents with
 * <br>{@link GraphSelection#GRAPH_VIEW} as the PropertyChangeEvent.getPropertyName() parameter value.</br>
 * <ul><li> <tt>Object oldValue - The previous graph</tt></li>
 *  <li> <tt>Object newValue - The current graph</tt></li>
 * </ul>
 */
public class GraphSelection{
  private U graph;

  private final List<V> selectedNodes;
  private final List<J> selectedEdges;
  private final List<QB> selectedBends;
  private final List<aB> selectedNodeLabels;
  private final List<SA> selectedEdgeLabels;
  private final List<I.L> selectedRows;
  private final List<I.K> selectedColumns;

  private final List<V> nodesView;
  private final List<J> edgesView;
  private final List<QB> bendsView;
  private final List<aB> nodeLabelsView;
  private final List<SA> edgeLabelsView;
  private final List<I.L> rowsView;
  private final List<I.K> columnsView;

  private final boolean enabled = true;

  /**
   * PropertyChange string indicating a selection change of nodes.
   * @see GraphSelection
   */
  @NonNls public static final String SELECTED_NODES = "selectedNodes";

  /**
   * PropertyChange string indicating a selection change of edges.
   * @see GraphSelection
   */
  @NonNls public static final String SELECTED_EDGES = "selectedEdges";

  /**
   * PropertyChange string indicating a selection of single node.
   * @see GraphSelection
   */
  @NonNls public static final String SINGLE_SELECTED_NODE = "singleSelectedNode";

  /**
   * PropertyChange string indicating a selection of single edge.
   * @see GraphSelection
   */
  @NonNls public static final String SINGLE_SELECTED_EDGE = "singleSelectedEdge";

  /**
   * PropertyChange string indicating emptiness of the selection.
   * @see #ă
   * @see GraphSelection
  */
  @NonNls public static final String EMPTY_SELECTION = "emptySelection";

  /**
   * PropertyChange string indicating that the number of selected
   * elements changes from exactly 1 to any other number or from any other number
   * to exactly 1.
   * @see GraphSelection
  */
  @NonNls public static final String SINGLETON_SELECTION = "singletonSelection";

  /**
   * PropertyChange string indicating that the selection changes from more than one
   * selected node to at most one or from at most one to more than one.
   * @see GraphSelection
  */
  @NonNls public static final String MULTI_NODE_SELECTION = "multiNodeSelection";


  /**
   * PropertyChange string indicating that the selection changes from more than one
   * selected edge to at most one or from at most one to more than one.
   * @see GraphSelection
  */
  @NonNls public static final String MULTI_EDGE_SELECTION = "multiEdgeSelection";

  /**
   * PropertyChange string indicating a selection change of bends.
   * @see GraphSelection
   */
  @NonNls public static final String SELECTED_BENDS = "selectedBends";

  /**
   * PropertyChange string indicating a selection change of node labels.
   * @see GraphSelection
   */
  @NonNls public static final String SELECTED_NODE_LABELS = "selectedNodeLabels";

  /**
   * PropertyChange string indicating a selection change of edge labels.
   * @see GraphSelection
   */
  @NonNls public static final String SELECTED_EDGE_LABELS = "selectedEdgeLabels";

  /**
   * PropertyChange string indicating a selection change of rows.
   * @see GraphSelection
   */
  @NonNls public static final String SELECTED_ROWS = "selectedRows";

  /**
   * PropertyChange string indicating a selection change of columns.
   * @see GraphSelection
   */
  @NonNls public static final String SELECTED_COLUMNS = "selectedColumns";

  /**
   * PropertyChange string indicating a change of the graph set for this class.
   * @see GraphSelection
   */
  @NonNls public static final String GRAPH_VIEW = "graphView";

  /**
   * Support class for processing this instance specific PropertyChanges
   */
  private final PropertyChangeSupport changeSupport;

  /**
   * Dynamic updater for selection changes of the current view of the set {@link U}.
   */
  private final Updater updater;

  /**
   * The current view of the set graph.
   */
  private gA view;

  private PropertyChangeListener graphListener = new PropertyChangeListener(){
    public void propertyChange(PropertyChangeEvent e) {
      // Each view change on the observed graph moves this selection to the new view, which may be
      // null.
      setView((gA)e.getNewValue());
    }
  };



  public GraphSelection(){
    changeSupport = new PropertyChangeSupport(this);

    selectedEdges = new ArrayList<J>();
    selectedNodes = new ArrayList<V>();
    selectedBends = new ArrayList<QB>();
    selectedNodeLabels = new ArrayList<aB>();
    selectedEdgeLabels = new ArrayList<SA>();
    selectedRows = new ArrayList<I.L>();
    selectedColumns = new ArrayList<I.K>();

    edgesView = Collections.unmodifiableList(selectedEdges);
    nodesView = Collections.unmodifiableList(selectedNodes);
    bendsView = Collections.unmodifiableList(selectedBends);
    nodeLabelsView = Collections.unmodifiableList(selectedNodeLabels);
    edgeLabelsView = Collections.unmodifiableList(selectedEdgeLabels);
    rowsView = Collections.unmodifiableList(selectedRows);
    columnsView = Collections.unmodifiableList(selectedColumns);

    updater = new Updater();
  }

  public GraphSelection(@NotNull final U graph){
    this();
    setGraph(graph);
  }

  /**
   * Sets a graph for this selection instance and activates selection observing of
   * that graph.
   * @param newGraph the graph to set. May be null to stop observing.
   */
  public void setGraph(@Nullable U newGraph){
    // Setting the same graph again returns at once, so no listeners are added twice and no event
    // fires.
    U old = this.graph;
    if(old == newGraph){
      return;
    }
    if(old != null){
      // The old graph's listener is removed first, so a view change on a graph that is no longer
      // set cannot redirect this selection.
      old.removePropertyChangeListener("Graph2D", graphListener);
    }
    this.graph = newGraph;

    if(newGraph != null){
      newGraph.addPropertyChangeListener("Graph2D", graphListener);
      // The current view of the new graph is attached right away, so the selection is filled
      // without waiting for a view change event.
      setView(newGraph.getGraph());
    }else {
      setView(null);
    }
    // GRAPH_VIEW fires after the view and selection are updated, so listeners see the state that
    // matches the new graph.
    changeSupport.firePropertyChange(GraphSelection.GRAPH_VIEW, old, newGraph);
  }

  /**
   * Returns the graph set for this instance.
   * @return the set graph or null.
   */
  public U getGraph() {
    return graph;
  }

  /**
   * Returns the current view or null, if no view was added to {@link U}.
   * @return the current view associated with the set {@link U} or null.
   */
  public gA getView() {
    return view;
  }

  /**
   * Updates/refreshes internal selections of {@link GraphSelection}
   * @param notifyListeners If true, the nesting level of pending graph events is reset
   */
  public void updateSelection(boolean notifyListeners){
    updater.updateSelection(view, notifyListeners);
  }

  /**
   * Sets a view instance and creates an initial selection picture of
   * that view.
   * @param newView The view to set. Can be null.
   */
  private void setView(gA newView){
    if(view != null){
      // The updater is removed from the old view under both listener types. It was added under
      // both, and one removal would leave one registration behind.
      view.Ă((Z) updater);
      view.Ă((d) updater);
    }
    view = newView;
    if(view == null){
      // These flags are read before clearing, because after clearing they would all say empty.
      boolean oldIsEmpty = ă();
      boolean oldIsSingleNodeSelection = isSingleNodeSelected();
      boolean oldIsSingleEdgeSelection = isSingleEdgeSelected();
      boolean oldIsSingletonSelection = isSingleElementSelected();
      // The flag names say all, but each one only records that the list was not empty.
      boolean allEdgesWereSelected = !selectedEdges.isEmpty();
      boolean allNodesWereSelected = !selectedNodes.isEmpty();
      boolean allBendsWereSelected = !selectedBends.isEmpty();
      boolean allNodeLabelsWereSelected = !selectedNodeLabels.isEmpty();
      boolean allEdgeLabelsWereSelected = !selectedEdgeLabels.isEmpty();
      boolean allRowsWereSelected = !selectedRows.isEmpty();
      boolean allColumnsWereSelected = !selectedColumns.isEmpty();
      selectedEdges.clear();
      selectedNodes.clear();
      selectedBends.clear();
      selectedNodeLabels.clear();
      selectedEdgeLabels.clear();
      selectedRows.clear();
      selectedColumns.clear();
      // Firing with new value true does nothing when the selection was already empty.
      changeSupport.firePropertyChange(GraphSelection.EMPTY_SELECTION,oldIsEmpty,true);
      if(oldIsSingleNodeSelection){
        changeSupport.firePropertyChange(SINGLE_SELECTED_NODE, null, null);
      }
      if(oldIsSingleEdgeSelection){
        changeSupport.firePropertyChange(SINGLE_SELECTED_EDGE, null, null);
      }
      // The singleton event fires only if exactly one element had been selected, since the new
      // value is always false.
      changeSupport.firePropertyChange(SINGLETON_SELECTION,oldIsSingletonSelection, false);
      if(allEdgesWereSelected){
        // Old and new values are null, so PropertyChangeSupport fires this even though both are
        // equal. That is why each of these events is guarded by the flag above.
        changeSupport.firePropertyChange(SELECTED_EDGES, null, null);
      }
      if(allNodesWereSelected){
        changeSupport.firePropertyChange(SELECTED_NODES, null, null);
      }
      if(allBendsWereSelected){
        changeSupport.firePropertyChange(SELECTED_BENDS, null, null);
      }
      if(allEdgeLabelsWereSelected){
        changeSupport.firePropertyChange(SELECTED_EDGE_LABELS, null, null);
      }
      if(allNodeLabelsWereSelected){
        changeSupport.firePropertyChange(SELECTED_NODE_LABELS, null, null);
      }
      if(allRowsWereSelected){
        changeSupport.firePropertyChange(SELECTED_ROWS, null, null);
      }
      if(allColumnsWereSelected){
        changeSupport.firePropertyChange(SELECTED_COLUMNS, null, null);
      }
      // Without a view there is nothing to observe, so no listener is added and no update is run.
      return;
    }
    boolean contained = false;
    // The updater is added only if the view does not already list it. Setting the same view twice
    // would otherwise register it twice and double every update.
    for(Iterator it = view.Ś(); it.hasNext();){
      if(this.updater == it.next()){
        contained = true;
        break;
      }
    }
    if(!contained){
      // The updater is added under both listener types; setView and dispose remove both.
      view.ā((Z) updater);
      view.ā((d) updater);
    }
    //in case the new view has a different active selection calculate it
    updater.updateSelection(view, true);
  }

  //property listener handling

  /**
   * Adds a PropertyChangeListener to this class.
   * @param listener The listener to add.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener){
    changeSupport.addPropertyChangeListener(listener);
  }

  /**
   * Removes a PropertyChangeListener to this class.
   * @param listener The listener to remove.
   */
  public void removePropertyChangeListener(PropertyChangeListener listener){
    changeSupport.removePropertyChangeListener(listener);
  }


  /**
   * Adds a PropertyChangeListener to this class for a specific property.
   * @param propertyName The name of the property to listen on.
   * @param listener the PropertyChangeListener to be added
   */
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener){
    changeSupport.addPropertyChangeListener(propertyName, listener);
  }

  /**
   * Removes a PropertyChangeListener to this class for a specific property.
   * @param propertyName The name of the property to remove the listener from.
   * @param listener the PropertyChangeListener to be removed
   */
  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener){
    changeSupport.removePropertyChangeListener(propertyName, listener);
  }
  //Selection access

  /**
   * Returns an unmodifiable Collection of nodes which are currently selected.
   * Please note that this list is only filled with nodes which are contained in the currently set
   * graph of this instance. Approaches like 2D selections might give false notions of a current selection
   * if this is considered as a list of actual view selections in order to perform graph operations.
   * @return a collection of all currently selected nodes.
   * @see GraphSelection#SELECTED_NODES
   */
  public List<V> getSelectedNodes(){
    return nodesView;
  }

  /**
  *
   * Returns an unmodifiable Collection of edges which are currently selected.
   * Please note that this list is only filled with edges which are contained in the currently set
   * graph of this instance.
   * @return a collection of all currently selected edges.
   * @see GraphSelection#SELECTED_EDGES
  */
  public List<J> getSelectedEdges(){
    return edgesView;
  }

  /**
   * Returns an unmodifiable Collection of bends which are currently selected.
   * Please note that this list is only filled with bends which are contained in the currently set
   * graph of this instance.
   * @return a collection of all currently selected bends.
   * @see GraphSelection#SELECTED_BENDS
  */
  public List<QB> getSelectedBends(){
    return bendsView;
  }

  /**
   * Returns an unmodifiable Collection of node labels which are currently selected.
   * Please note that this list is only filled with node labels which are labels of nodes
   * contained in the currently set graph of this instance.
   * @return a collection of all currently selected node labels.
   * @see GraphSelection#SELECTED_NODE_LABELS
  */
  public List<aB> getSelectedNodeLabels(){
    return nodeLabelsView;
  }

  /**
   * Returns an unmodifiable Collection of edge labels which are currently selected.
   * Please note that this list is only filled with edge labels which are labels of edges
   * contained in the currently set graph of this instance.
   * @return a collection of all currently selected edge labels.
   * @see GraphSelection#SELECTED_EDGE_LABELS
  */
  public List<SA> getSelectedEdgeLabels(){
    return edgeLabelsView;
  }

  /**
   * Returns an unmodifiable Collection of selected columns of
   * the currently set graph of this instance.
   * @return a collection of all currently selected columns.
   * @see GraphSelection#SELECTED_COLUMNS
  */
  public List<I.K> getSelectedColumns(){
    return columnsView;
  }

  /**
   * Returns a collection of selected rows of
   * the currently set graph of this instance.
   * @return a collection of all currently selected rows.
   * @see GraphSelection#SELECTED_ROWS
  */
  public List<I.L> getSelectedRows(){
    return rowsView;
  }

  /**
   * Returns an immutable {@link y.A.I} of nodes which are currently selected.
   * Please note that this list is only filled with nodes which are contained in the currently set
   * graph of this instance. Approaches like 2D selections might give false notions of a current selection
   * if this is considered as a list of actual view selections in order to perform graph operations.
   * @return a collection of all currently selected nodes.
   * @see GraphSelection#SELECTED_NODES
   */
  public y.A.I getSelectedNodeCollection(){
    return S.Ă(selectedNodes);
  }

  /**
   * Returns an immutable {@link y.A.I} of edges which are currently selected.
   * Please note that this list is only filled with edges which are contained in the currently set
   * graph of this instance. Approaches like 2D selections might give false notions of a current selection
   * if this is considered as a list of actual view selections in order to perform graph operations.
   * @return a collection of all currently selected edges.
   * @see GraphSelection#SELECTED_EDGES
   */
  public y.A.I getSelectedEdgeCollection(){
    return S.Ă(selectedEdges);
  }

  /**
   * Returns the node which is currently selected.
   * Please note that this list is only filled with nodes which are contained in the currently set
   * graph of this instance. Approaches like 2D selections might give false notions of a current selection
   * if this is considered as a list of actual view selections in order to perform graph operations.
   * @return a selected node.
   * @see GraphSelection#SELECTED_NODES
   */
  @NotNull
  public V getSelectedNode(){
    // The size must be exactly one; zero or several selected nodes throw IllegalStateException
    // rather than return null.
    if(selectedNodes.size() == 1){
      return selectedNodes.get(0);
    }else {
      throw new IllegalStateException("wrong size");
    }
  }

  /**
   * Returns the edge which is currently selected.
   * Please note that this list is only filled with edges which are contained in the currently set
   * graph of this instance. Approaches like 2D selections might give false notions of a current selection
   * if this is considered as a list of actual view selections in order to perform graph operations.
   * @return a selected edge.
   * @see GraphSelection#SELECTED_EDGES
   */
  @NotNull
  public J getSelectedEdge(){
    if(selectedEdges.size() == 1){
      return selectedEdges.get(0);
    }else {
      throw new IllegalStateException("wrong size");
    }
  }

  /**
   * Returns the bend which is currently selected.
   * Please note that this list is only filled with bends which are contained in the currently set
   * graph of this instance. Approaches like 2D selections might give false notions of a current selection
   * if this is considered as a list of actual view selections in order to perform graph operations.
   * @return a selected bend.
   * @see GraphSelection#SELECTED_BENDS
   */
  @NotNull
  public QB getSelectedBend(){
    if(selectedBends.size() == 1){
      return selectedBends.get(0);
    }else {
      throw new IllegalStateException("wrong size");
    }
  }

  /**
   * Returns the node label which is currently selected.
   * Please note that this list is only filled with node labels which are contained in the currently set
   * graph of this instance. Approaches like 2D selections might give false notions of a current selection
   * if this is considered as a list of actual view selections in order to perform graph operations.
   * @return a node label.
   * @see GraphSelection#SELECTED_NODE_LABELS
   */
  @NotNull
  public aB getSelectedNodeLabel(){
    if(selectedNodeLabels.size() == 1){
      return selectedNodeLabels.get(0);
    }else {
      throw new IllegalStateException("wrong size");
    }
  }

  /**
   * Returns the edge label which is currently selected.
   * Please note that this list is only filled with edge labels which are contained in the currently set
   * graph of this instance. Approaches like 2D selections might give false notions of a current selection
   * if this is considered as a list of actual view selections in order to perform graph operations.
   * @return an edge label.
   * @see GraphSelection#SELECTED_EDGE_LABELS
   */
  @NotNull
  public SA getSelectedEdgeLabel(){
    if(selectedEdgeLabels.size() == 1){
      return selectedEdgeLabels.get(0);
    }else {
      throw new IllegalStateException("wrong size");
    }
  }

  /**
   * Returns the row which is currently selected.
   * @return a row.
   * @see GraphSelection#SELECTED_ROWS
   */
  @NotNull
  public I.L getSelectedRow(){
    if(selectedRows.size() == 1){
      return selectedRows.get(0);
    }else {
      throw new IllegalStateException("wrong size");
    }
  }

  /**
   * Returns a selected column.
   * @return a selected column.
   * @see GraphSelection#SELECTED_COLUMNS
   */
  @NotNull
  public I.K getSelectedColumn(){
    if(selectedColumns.size() == 1){
      return selectedColumns.get(0);
    }else {
      throw new IllegalStateException("wrong size");
    }
  }

  /**
   * Returns true if one or more edges are selected.
   * @return true if one or more edges are selected.
   */
  public boolean hasSelectedEdges(){
    return !selectedEdges.isEmpty();
  }

  /**
   * Returns true if one or more nodes are selected.
   * @return true if one or more nodes are selected.
   */
  public boolean hasSelectedNodes(){
    return !selectedNodes.isEmpty();
  }

  /**
   * Returns whether this selection is enabled.
   * @return true if this selection is enabled.
   */
  public boolean hasSelectedBends(){
    return enabled;
  }

  /**
   * Returns true if one or more bends are selected.
   * @return true if one or more bends are selected.
   */
  public boolean ĳ(){
    return !selectedBends.isEmpty();
  }

  /**
   * Returns true if one or more node labels are selected.
   * @return true if one or more node labels are selected.
   */
  public boolean hasSelectedNodeLabels(){
    return !selectedNodeLabels.isEmpty();
  }

  /**
   * Returns true if one or more edge labels are selected.
   * @return true if one or more edge labels are selected.
   */
  public boolean hasSelectedEdgeLabels(){
    return !selectedEdgeLabels.isEmpty();
  }

  /**
   * Returns true if one or more edge or node labels are selected.
   * @return true if one or more edge or node labels are selected.
   */
  public boolean hasSelectedLabels(){
    return hasSelectedEdgeLabels() || hasSelectedNodeLabels();
  }

  /**
   * Returns true if one or more rows are selected.
   * @return true if one or more rows are selected.
   */
  public boolean hasSelectedRows(){
    return !selectedRows.isEmpty();
  }

  /**
   * Returns true if one or more columns are selected.
   * @return true if one or more columns are selected.
   */
  public boolean hasSelectedColumns(){
    return !selectedColumns.isEmpty();
  }

  //verifiers

  /**
   * Returns true if the user selected only nodes.
   * @return true if the user selected only nodes
  */
  public boolean isOnlyNodesSelected(){
    return hasSelectedNodes() &&
            !ĳ() &&
            !hasSelectedEdges() &&
            !hasSelectedLabels() &&
            !hasSelectedRows() &&
            !hasSelectedColumns();
  }

  /**
   * Returns true if the user selected only edges.
   * @return true if the user selected only edges
   */
  public boolean isOnlyEdgesSelected(){
    return hasSelectedEdges() &&
            !ĳ() &&
            !hasSelectedNodes() &&
            !hasSelectedLabels() &&
            !hasSelectedRows() &&
            !hasSelectedColumns();
  }

  /**
   * Returns true if the user selected only bends.
   * @return true if the user selected only bends
   */
  public boolean isOnlyBendsSelected(){
    return ĳ() &&
            !hasSelectedEdges() &&
            !hasSelectedNodes() &&
            !hasSelectedLabels() &&
            !hasSelectedRows() &&
            !hasSelectedColumns();
  }

  /**
   * Returns true if the user selected only node labels.
   * @return true if the user selected only node labels
   */
  public boolean isOnlyNodeLabelsSelected(){
    return hasSelectedNodeLabels() &&
            !hasSelectedEdges() &&
            !hasSelectedNodes() &&
            !ĳ() &&
            !hasSelectedEdgeLabels() &&
            !hasSelectedRows() &&
            !hasSelectedColumns();
  }

  /**
   * Returns true if the user selected only edge labels.
   * @return true if the user selected only edge labels
   */
  public boolean isOnlyEdgeLabelsSelected(){
    return hasSelectedEdgeLabels() &&
            !hasSelectedNodes() &&
            !hasSelectedEdges() &&
            !ĳ() &&
            !hasSelectedNodeLabels() &&
            !hasSelectedRows() &&
            !hasSelectedColumns();
  }

  /**
   * Returns true if the user selected only labels.
   * @return true if the user selected only labels
  */
  public boolean isOnlyLabelsSelected(){
    return hasSelectedLabels() &&
        !hasSelectedEdges() &&
        !hasSelectedNodes() &&
        !ĳ() &&
        !hasSelectedRows() &&
        !hasSelectedColumns();
  }

  /**
   * Returns true if the user selected only rows.
   * @return true if the user selected only rows
   */
  public boolean isOnlyRowsSelected(){
    return hasSelectedRows() &&
            !hasSelectedNodes() &&
            !hasSelectedEdges() &&
            !hasSelectedLabels() &&
            !ĳ() &&
            !hasSelectedColumns();
  }

  /**
   * Returns true if the user selected only columns.
   * @return true if the user selected only columns
   */
  public boolean isOnlyColumnsSelected(){
    return hasSelectedColumns() &&
            !hasSelectedNodes() &&
            !hasSelectedEdges() &&
            !ĳ() &&
            !hasSelectedLabels() &&
            !hasSelectedRows();
  }

  /**
   * Returns true if there is no selection at all
   * @return true if no graph element is selected.
  */
  public boolean ă(){
    return  selectedEdges.isEmpty() &&
            selectedNodes.isEmpty() &&
            selectedBends.isEmpty() &&
            selectedNodeLabels.isEmpty() &&
            selectedEdgeLabels.isEmpty() &&
            selectedRows.isEmpty() &&
            selectedColumns.isEmpty();
  }

  /**
   * Returns true if at least 2 kinds of object sets are selected i.e nodes and bends.
   * @return true if at least two kinds of elements (nodes, edges, bends, node labels, edge labels,
   * rows, columns) are selected at the same time.
   */
  public boolean hasMixedSelection(){
    // An empty selection returns early with false; for any other, the count below says how many of
    // the seven kinds have at least one element.
    if(ă()){
      return false;
    }
    int count = 0;
    if(hasSelectedEdges()){
      count++;
    }
    if(ĳ()){
      count++;
    }
    if(hasSelectedNodes()){
      count++;
    }
    if(hasSelectedNodeLabels()){
      count++;
    }
    if(hasSelectedEdgeLabels()){
      count++;
    }
    if(hasSelectedRows()){
      count++;
    }
    if(hasSelectedColumns()){
      count++;
    }
    return count >= 2;
  }

  /**
   * Returns true if exactly one graph element is selected.
   * @return true if exact 1 element is currently selected in the provided view.
   */
  public boolean isSingleElementSelected(){
    // The sum counts every kind together. One node plus nothing else gives 1 and true; one node
    // and one bend gives 2 and false.
    return selectedNodes.size() + selectedEdges.size() + selectedBends.size() + selectedNodeLabels.size() + selectedEdgeLabels.size()
        + selectedRows.size() + selectedColumns.size() == 1;
  }

  /**
   * Returns true if only exact one node is selected.
   * @return true if only exact 1 node is selected.
  */
  public boolean isSingleNodeSelected(){
    // Unlike isSingleElementSelected, this also fails when any other kind is selected, so a node
    // with one label selected gives false.
    return isOnlyNodesSelected() && selectedNodes.size() == 1;
  }

  /**
   * Returns true if only exact one edge is selected.
   * @return true if only exact one edge is selected.
  */
  public boolean isSingleEdgeSelected(){
    return isOnlyEdgesSelected() && selectedEdges.size() == 1;
  }

  /**
   * Returns true if only exact one bend is selected.
   * @return true if only exact one bend is selected.
  */
  public boolean isSingleBendSelected(){
    return isOnlyBendsSelected() && selectedBends.size() == 1;
  }

  /**
   * Returns true if only exact one node label is selected.
   * @return true if only exact one node label is selected.
  */
  public boolean isSingleNodeLabelSelected(){
    return isOnlyNodeLabelsSelected() && selectedNodeLabels.size() == 1;
  }

  /**
   * Returns true if only exact one edge label is selected.
   * @return true if only exact one edge label is selected.
  */
  public boolean isSingleEdgeLabelSelected(){
    return isOnlyEdgeLabelsSelected() && selectedEdgeLabels.size() == 1;
  }

  /**
   * Returns true if only exact one label is selected.
   * @return true if only exact one edge or node label is selected.
  */
  public boolean isSingleLabelSelected(){
    // One node label with no edge labels sums to 1 and gives true. One of each sums to 2 and gives
    // false.
    return isOnlyLabelsSelected() && selectedEdgeLabels.size() + selectedNodeLabels.size() == 1;
  }

  /**
   * Returns true if only exact one row is selected.
   * @return true if only exact one row is selected.
   */
  public boolean isSingleRowSelected(){
    return isOnlyRowsSelected() && selectedRows.size() == 1;
  }

  /**
   * Returns true if only exact one column is selected.
   * @return true if only exact one column is selected.
   */
  public boolean isSingleColumnSelected(){
    return isOnlyColumnsSelected() && selectedColumns.size() == 1;
  }


  /**
   * Returns true if more than one node is selected.
   * @return true if more than one node is selected.
  */
  public boolean isMultiNodeSelection(){
    return isOnlyNodesSelected() && selectedNodes.size() > 1;
  }

  /**
   * Returns true if more than one edge is selected.
   * @return true if more than one edge is selected.
  */
  public boolean isMultiEdgeSelection(){
    return isOnlyEdgesSelected() && selectedEdges.size() > 1;
  }

  /**
   * Returns true if more than one bend is selected.
   * @return true if more than one bend is selected.
  */
  public boolean isMultiBendSelection(){
    return isOnlyBendsSelected() && selectedBends.size() > 1;
  }

  /**
   * Returns true if more than one node label is selected.
   * @return true if more than one node label is selected.
  */
  public boolean isMultiNodeLabelSelection(){
    return isOnlyNodeLabelsSelected() && selectedNodeLabels.size() > 1;
  }

  /**
   * Returns true if more than one edge label is selected.
   * @return true if more than one edge label is selected.
  */
  public boolean isMultiEdgeLabelSelection(){
    return isOnlyEdgeLabelsSelected() && selectedEdgeLabels.size() > 1;
  }

  /**
   * Returns true if more than one node or edge label is selected.
   * @return true if more than one edge or node label is selected.
  */
  public boolean isMultiLabelSelection(){
    return isOnlyLabelsSelected() && selectedEdgeLabels.size() + selectedNodeLabels.size() > 1;
  }

  /**
   * Returns true if more than one row is selected.
   * @return true if more than one row is selected.
   */
  public boolean isMultiRowSelection(){
    return isOnlyRowsSelected() && selectedRows.size() > 1;
  }

  /**
   * Returns true if more than one column is selected.
   * @return true if more than one column is selected.
   */
  public boolean isMultiColumnSelection(){
    return isOnlyColumnsSelected() && selectedColumns.size() > 1;
  }


  /**
  * Checks for exact one node selection of the set graph
  * @return true if this selection has exact one node
  */
  public boolean isOnlySingleNodeSelected(){
    // Bends are not checked here, so one node with bends selected still gives true.
    // isSingleNodeSelected gives false in that case.
    return (selectedNodes.size() == 1 &&
        selectedNodeLabels.isEmpty() &&
        selectedEdgeLabels.isEmpty() &&
        selectedRows.isEmpty() &&
        selectedColumns.isEmpty() &&
        selectedEdges.isEmpty());
  }

  /**
   * Checks if there is at least one selected node
   * @return true if there is at least one selected node
   */
  public boolean anySelectedNode(){
    gA view = getView();
    if(view!=null){
      y.J.A.A_2 selectable = view.getModelFactory();
      // A null result from the view means no node can count as selected, so the check gives false.
      if(selectable == null){
        return false;
      }
      for(y.A.F ff = view.ř(); ff.ă(); ff.Ă()){
        // The search stops at the first match, so the cost depends on how soon a selected node is
        // found.
        if(selectable.Ă(ff.ĉ())){
          return true;
        }
      }
    }
    return false;
  }


  /**
   * Checks if there is at least one group node is selected
   * @return true if there is at least one group node is selected
   */
  public boolean anySelectedGroupNode(){
    gA view = getView();
    if(view!=null){
      y.J.A.A_2 selectable = view.getModelFactory();
      if(selectable == null){
        return false;
      }
      for(y.A.F ff = view.ř(); ff.ă(); ff.Ă()){
        V node = ff.ĉ();
        // A node counts only if the check on selectable holds and H_2 classifies its realizer as
        // GROUP.
        if(selectable.Ę(node) && H_2.ā(view.Ģ(node)) == H_2.A_2.GROUP){
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Cleans up an instance.
   */
  public void dispose(){
    // The queued update is cancelled before the graph is detached, so no update can run after the
    // lists have been cleared.
    updater.deferredUpdate.cancel();
    // Passing null removes the graph listener and the view listeners, clears every list and fires
    // the emptied state.
    setGraph(null);
  }
 //internal class which defines selection update rules for the corresponding view
 final class Updater implements d, Z {

      int nestingLevel;
      boolean pending;
      private final DeferredUpdate deferredUpdate = new DeferredUpdate();

      public void ā(FB e) {
      //standard selection change
      pending = true;
      // Inside a nested block of graph events the update is only marked pending; the event that
      // closes the block schedules it.
      if (nestingLevel == 0) {
        deferredUpdate.schedule(e.ă());
        // Pending is cleared because the update has just been scheduled; the block end event must
        // not schedule it a second time.
        pending = false;
      }
    }

      public void ā(y.A.C_2 e) {
      switch (e.getType()) {
        // Each start event raises the nesting level by one, so nested blocks only count as
        // finished when every start has its end.
        case 12:
          // start of a nested block of graph events
          nestingLevel++;
          break;
        case 13:
          // end of a nested block of graph events, run a pending update
          nestingLevel--;
          // The update runs once, at the end of the outermost block, and only if some selection
          // event arrived inside the block.
          if (nestingLevel == 0 && pending) {
            deferredUpdate.schedule((gA)e.Ă());
            pending = false;
          }
          break;
        case 0:
        case 3:
        case 6:
        case 1:
        case 5:
        case 7:
        case 10:
        case 11:
          // These event codes all mark the selection as changed; any other code is ignored.
          pending = true;
          if (nestingLevel == 0) {
            //standard selection change
            deferredUpdate.schedule((gA)e.Ă());
            pending = false;
          }
          break;
        default:
          break;
      }
    }

    void updateSelection(gA view, boolean notifyListeners) {
      if(notifyListeners){
        // Passing true resets the nesting level to zero, so an unbalanced start event cannot hold
        // back later updates forever.
        nestingLevel = 0;
      }

      // The empty state is read before any list is refreshed, so the EMPTY_SELECTION event
      // compares the state before and after this pass.
      boolean eventfulIsEmptySelection = ă();
      // Nodes and edges are refreshed before the other kinds, while their checks still see the
      // earlier state of the other lists. The single and multi checks depend on the other kinds
      // being empty.
      updateSelectedNodes(view);
      updateSelectedEdges(view);
      updateSelectedBends(view);
      updateSelectedNodeLabels(view);
      updateSelectedEdgeLabels(view);
      updateSelectedRows(view);
      updateSelectedColumns(view);
      boolean isEmptyselection = ă();

      // PropertyChangeSupport fires only when the two values differ, so this is silent unless the
      // selection became empty or stopped being empty.
      changeSupport.firePropertyChange(EMPTY_SELECTION, eventfulIsEmptySelection,isEmptyselection);
    }
      private void updateSelectedBends(gA view){
        // The old contents are copied first because the same list is cleared and refilled. The
        // event can then carry both the old and the new list.
        List<QB> oldSelectedBends = new ArrayList<QB>(selectedBends);
        selectedBends.clear();
        if(view != null){
          for(KA it = view.ł(); it.ă(); it.Ă()){
            QB bend = it.Č();
            if(bend.isSelected()){
              selectedBends.add(bend);
            }
          }
        }
        // The new value is the live internal list, not a copy; listeners see later changes to it.
        // The event is skipped when both lists are equal.
        changeSupport.firePropertyChange(SELECTED_BENDS, oldSelectedBends, selectedBends);
      }

      private void updateSelectedNodeLabels(gA view) {
        List<aB> oldNodeLabels = new ArrayList<aB>(selectedNodeLabels);
        selectedNodeLabels.clear();
        if(view!=null){
          for(y.A.F nodes = view.Ď(); nodes.ă(); nodes.Ă()){
            LA lb = view.Ģ(nodes.ĉ());
            // The label count is read again on each pass of the loop, unlike the edge label loop,
            // which reads it once.
            for(int i=0; i < lb.labelCount(); i++) {
              aB label = lb.getLabel(i);
              if(view.ā((Y) label)){
                selectedNodeLabels.add(label);
              }
            }
          }
        }
        changeSupport.firePropertyChange(SELECTED_NODE_LABELS, oldNodeLabels, selectedNodeLabels);
      }

      private void updateSelectedEdgeLabels(gA view) {
        List<SA> oldSelectedEdgeLabels = new ArrayList<SA>(selectedEdgeLabels);
        selectedEdgeLabels.clear();
        if(view != null){
          for(X edges = view.ą();edges.ă(); edges.Ă()){
            y_2 label = view.ę(edges.ċ());
            int labelCount = label.labelCount();
            for(int i=0; i < labelCount; i++){
              SA edgeLabel = label.getLabel(i);
              if(view.ā((Y) edgeLabel)){
                selectedEdgeLabels.add(edgeLabel);
              }
            }
          }
        }
        changeSupport.firePropertyChange(SELECTED_EDGE_LABELS, oldSelectedEdgeLabels, selectedEdgeLabels);
      }

    private void updateSelectedRows(gA view){
      List<I.L> oldRows = new ArrayList<I.L>(selectedRows);
      selectedRows.clear();
      if(view!=null){
        for(y.A.F nodes = view.Ď();nodes.ă(); nodes.Ă()){
          LA nl = view.Ģ(nodes.ĉ());
          nl = H_2.Ă(nl);
          if(nl instanceof I){
            for(Object row : ((I) nl).getTable().ĕ()){
                // Each row is cast to I.L, so the collection must hold only rows; anything else
                // fails here with ClassCastException.
                selectedRows.add((I.L) row);
            }
          }
        }
      }
      changeSupport.firePropertyChange(SELECTED_ROWS, oldRows, selectedRows);
    }

    private void updateSelectedColumns(gA view){
      List<I.K> oldColumns = new ArrayList<I.K>(selectedColumns);
      selectedColumns.clear();
      if(view != null){
        for(y.A.F nodes = view.Ď();nodes.ă(); nodes.Ă()){
          LA nl = view.Ģ(nodes.ĉ());
          nl = H_2.Ă(nl);
          if(nl instanceof I){
            for(Object col : ((I) nl).getTable().ē()){
                // Each column is cast to I.K, so the collection must hold only columns.
                selectedColumns.add((I.K) col);
            }
          }
        }
      }
      changeSupport.firePropertyChange(SELECTED_COLUMNS, oldColumns, selectedColumns);
    }

    private void updateSelectedEdges(gA view) {
      J oldSingleEdge = null;
      // The earlier single edge is read before the list changes. getSelectedEdge would throw
      // unless exactly one edge is selected, and the check guarantees that.
      if (isSingleEdgeSelected()) {
        oldSingleEdge = getSelectedEdge();
      }
      boolean wasMultiEdgeSelection = isMultiEdgeSelection();
      J singleSelectedEdge;
      J selectedEdge;
      // Despite its name, this list holds the edges selected now, gathered fresh from the view.
      List<J> oldSelectedEdges = new ArrayList<J>(10);
      if (view != null) {
        for (X edges = view.ą(); edges.ă(); edges.Ă()) {
          selectedEdge = edges.ċ();
          if(view.ě(selectedEdge)){
            oldSelectedEdges.add(selectedEdge);
          }
        }
      }
      if (oldSelectedEdges.size() == 1) {
        singleSelectedEdge = oldSelectedEdges.get(0);
      } else {
        singleSelectedEdge = null;
      }
      // The lists are compared in order, so the same edges met in a different order still count as
      // a change and fire SELECTED_EDGES.
      if (!selectedEdges.equals(oldSelectedEdges)) {
        selectedEdges.clear();
        selectedEdges.addAll(oldSelectedEdges);
        // MULTI_EDGE_SELECTION fires only when the count crosses from at most one to more than
        // one, or back.
        if ((selectedEdges.size() > 1) != wasMultiEdgeSelection) {
          changeSupport.firePropertyChange(MULTI_EDGE_SELECTION, wasMultiEdgeSelection, !wasMultiEdgeSelection);
        }
        changeSupport.firePropertyChange(SELECTED_EDGES, null, null);
        // The single edge values are compared by identity. The new value is null whenever the
        // count is not exactly one.
        if (singleSelectedEdge != oldSingleEdge) {
          changeSupport.firePropertyChange(SINGLE_SELECTED_EDGE, oldSingleEdge, singleSelectedEdge);
        }
      }
    }

    private void updateSelectedNodes(gA view) {
      V oldSingleNode = null;
      // The earlier single node is taken only when nodes alone are selected, so getSelectedNode
      // cannot throw here.
      if (isSingleNodeSelected()) {
        oldSingleNode = getSelectedNode();
      }
      // The multi flag also needs nodes to be the only selected kind. With mixed selections it can
      // differ from a plain size check, so a MULTI_NODE_SELECTION event can fire even when the
      // count alone did not cross.
      boolean wasMultiNodeSelection = isMultiNodeSelection();
      V singleSelectedNode;
      V selectedNode;
      List<V> oldSelectedNodes = new ArrayList<V>(10);
      if (view != null) {
        for (y.A.F nodes = view.Ď(); nodes.ă(); nodes.Ă()) {
          selectedNode = nodes.ĉ();
          if (view.ģ(selectedNode)) {
            oldSelectedNodes.add(selectedNode);
          }
        }
      }
      if (oldSelectedNodes.size() == 1) {
        singleSelectedNode = oldSelectedNodes.get(0);
      } else {
        singleSelectedNode = null;
      }
      // Nothing fires when the same nodes are selected in the same order.
      if (!selectedNodes.equals(oldSelectedNodes)) {
        selectedNodes.clear();
        selectedNodes.addAll(oldSelectedNodes);
        if ((selectedNodes.size() > 1) != wasMultiNodeSelection) {
          changeSupport.firePropertyChange(MULTI_NODE_SELECTION, wasMultiNodeSelection, !wasMultiNodeSelection);
        }
        // Both values are null; listeners must read getSelectedNodes to see the new state.
        changeSupport.firePropertyChange(SELECTED_NODES, null, null);
        if (singleSelectedNode != oldSingleNode) {
          changeSupport.firePropertyChange(SINGLE_SELECTED_NODE, oldSingleNode, singleSelectedNode);
        }
      }
    }

    void Ă( gA v, V node) {
      updateSelection(v, true);
    }
    void ā(gA v, J e) {
      updateSelection(v, true);
    }
    void Ă(gA v, aB l){
      updateSelection(v,true);
    }
    void ā(gA v, SA l){
      updateSelection(v,true);
    }
    /**
     * Row, column and bend callbacks refresh only their own list. They fire no EMPTY_SELECTION
     * event and do not reset the nesting level.
     */
    void ā(gA v, I.L r){
      updateSelectedRows(v);
    }
    void ā(gA v, I.K c){
      updateSelectedColumns(v);
    }

    void ā(gA v, QB b){
      updateSelectedBends(v);
    }

    //coalesces selection updates and runs them later on the event dispatch thread
    final class DeferredUpdate implements Runnable {

      private gA view;
      private boolean scheduled;

      /**
       * Schedules an update of the given view unless one is already scheduled.
       */
      synchronized void schedule(gA graphSelection2d) {
        // Only the newest view is kept; several schedule calls before the queued run collapse into
        // one update of the last view passed in.
        view = graphSelection2d;
        // The flag makes sure at most one runnable sits in the Swing queue at a time, however many
        // selection events arrive.
        if (!scheduled) {
          SwingUtilities.invokeLater(this);
          scheduled = true;
        }
      }

      /**
       * This method is always called on the EDT.
       */
      public synchronized void run() {
        // The flag is cleared before reading the view, so a schedule call made after this point
        // queues a new run instead of being lost.
        scheduled = false;
        gA w = view;
        // Clearing the view means a later run without a fresh schedule does nothing.
        view = null;
        // The view is null after cancel, so an update still queued on the event thread does
        // nothing once dispose has run.
        if (w != null && w == GraphSelection.this.view) {
          updateSelection(w, true);
        }
      }

      synchronized void cancel() {
        // The runnable is not removed from the Swing queue, and the scheduled flag stays as it is;
        // only the stored view is dropped.
        view = null;
      }
    }
  }
 }
