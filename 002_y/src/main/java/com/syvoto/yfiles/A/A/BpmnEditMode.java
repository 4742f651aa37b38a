/*
 * Configures a graph view's editing: a custom create-and-edit child mode with its own move, click
 * and port handling, popup menus, editing actions and wheel zoom. When a row or column label's
 * text changes, that row or column is resized, and then every row and column in the table gets the
 * same label inset. Pool nodes backed by table realizers get add-row and add-column actions, and
 * choreography-type nodes get label actions. The selectable and movable flags are pushed into the
 * child mode when it exists. A selection marker filled by a graph listener decides which edges the
 * child mode treats specially. The actions object stores itself as a client property on the view,
 * and the popup factory finds it there, so popups offer nothing until the actions are installed.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

import y.J.EC;
import y.J.FC;
import y.J.JB;
import y.J.KB;
import y.J.LC;
import y.J.aB;
import y.J.eB;
import y.J.fA;
import y.J.gA;
import y.J.hB;
import y.J.oB;
import y.J.uA;
import y.J.vB;
import y.J.wA;
import y.J.zB;

/**
 * Edit mode that owns the flags and the edge marker read by its inner child mode. The constructor
 * must finish configureMode before the setters can reach that child mode.
 */
public class BpmnEditMode extends y.J.U {
   /**
    * Resource lookup resolved for the runtime class; localize and the actions' labels read all
    * their text from it.
    */
   private final e resources;
   /**
    * Marker taken from the graph. Data of type-1 graph events is set to true in it, and
    * BpmnCreateEditMode.ą reads it for every edge.
    */
   private y.A.M selection;
   /**
    * Read live by BpmnCreateEditMode.ą, so changes apply without reconfiguring the child mode.
    */
   private boolean selectable;
   private boolean movable;
   private boolean updating;

   /**
    * The flags are set before configureMode because it copies them into the new child mode. The
    * marker is fetched before the listener that writes into it is registered.
    */
   public BpmnEditMode() {
      this.setFitContentOnResize(true);
      this.resources = e.ā(this.getClass());
      this.movable = true;
      this.selectable = true;
      this.selection = this.getGraph().ġ();
      // marks edges reported by graph events of type 1
      this.getGraph().ā(new y.A.Z() {
         public void ā(y.A.C_2 event) {
            if (event.getType() == 1) {
               BpmnEditMode.this.selection.ā(event.getData(), true);
            }

         }
      });
      // The listener registers itself with the graph in its own constructor, so the instance needs
      // no field here.
      new LabelTextListener(this.getGraph());
      this.configureMode();
      this.installActions();
      this.installWheelZoom();
   }

   public boolean isSelectable() {
      return this.selectable;
   }

   /**
    * Forwards the flag to the realizer mode's orthogonal setting when that child mode is present.
    * The field is stored in every case, so a later configureMode and the edge test in ą both see
    * the new value.
    */
   public void setSelectable(boolean selectable) {
      zB mode = this.findRealizerMode();
      if(mode != null) {
         mode.setOrthogonal(selectable);
      }

      this.selectable = selectable;
   }

   public boolean isUpdating() {
      return this.updating;
   }

   /**
    * Stores the flag, forwards it to the base view through Ď, then makes two further base-view
    * calls, with 2 as the argument of the first.
    */
   public void setUpdating(boolean updating) {
      this.updating = updating;
      this.Ď(updating);
      this.ĉ(2);
      this.Ċ();
   }

   public boolean isMovable() {
      return this.movable;
   }

   /**
    * Stored first so a child mode created later starts with it. It is forwarded only if the edit
    * mode is already registered.
    */
   public void setMovable(boolean movable) {
      this.movable = movable;
      BpmnCreateEditMode mode = this.findEditMode();
      if(mode != null) {
         mode.setMovable(movable);
      }

   }

   protected void installActions() {
      (new BpmnActions(this)).đ();
   }

   /**
    * Builds the child mode, applies the current selectable and movable flags, sets the popup
    * factory, and turns off default labels on creation. It then registers this mode and an extra
    * wA mode with the view, in that order.
    */
   protected void configureMode() {
      BpmnCreateEditMode mode = new BpmnCreateEditMode();
      mode.Ē(true);
      hB childMode = mode.ĭ();
      if(childMode instanceof zB) {
         ((zB)childMode).setOrthogonal(this.selectable);
      }

      mode.setMovable(this.movable);
      mode.setPopupMode(new PopupFactory());
      mode.ļ().Ģ(true);
      mode.setCreateDefaultLabel(false);
      if(mode.Ģ() instanceof eB) {
         ((eB)mode.Ģ()).ļ(true);
      }

      mode.Đ(true);
      mode.ē(true);
      this.Ą(mode);
      this.Ą(new wA());
   }

   /**
    * The wheel listener is attached to the component returned by ņ(), and its keep-mouse-point
    * option is turned off.
    */
   protected void installWheelZoom() {
      FC wheelListener = new FC();
      wheelListener.setKeepMousePoint(false);
      this.ņ().addMouseWheelListener(wheelListener);
   }

   protected String localize(String key) {
      return this.resources.ā(key);
   }

   /**
    * Scans the registered modes in order and returns the first BpmnCreateEditMode. It returns null
    * when none is registered, for example before configureMode has run.
    */
   private BpmnCreateEditMode findEditMode() {
      int guard = x.Č;
      Iterator modes = this.š();

      while(modes.hasNext()) {
         Object mode = modes.next();
         if(mode instanceof BpmnCreateEditMode) {
            return (BpmnCreateEditMode)mode;
         }

         if(guard != 0) {
            break;
         }
      }

      return null;
   }

   /**
    * Returns the edit mode's child mode only when it is a zB. Otherwise, or when there is no edit
    * mode, it returns null.
    */
   private zB findRealizerMode() {
      BpmnCreateEditMode mode = this.findEditMode();
      if(mode != null) {
         hB childMode = mode.ĭ();
         if(childMode instanceof zB) {
            return (zB)childMode;
         }
      }

      return null;
   }

   /**
    * Removes one level of delegation only: a delegate that is itself a wrapper is returned as is.
    */
   private static y.J.LA unwrapRealizer(y.J.LA realizer) {
      if(realizer instanceof y.J.R) {
         realizer = ((y.J.R)realizer).getRealizerDelegate();
      }

      return realizer;
   }

   /**
    * Classifies by the default insets, not by counting rows or columns: a non-zero inset means
    * that dimension is in use. Example: column inset 20 and row inset 0 gives COLUMNS, both zero
    * gives EMPTY, and a null or non-table realizer gives NONE.
    */
   private static TableType tableTypeOf(y.J.LA realizer) {
      realizer = unwrapRealizer(realizer);
      if(realizer != null && realizer instanceof y.J.B.I) {
         y.J.B.I tableRealizer = (y.J.B.I)realizer;
         double columnInset = tableRealizer.getDefaultColumnInsets().Ą;
         double rowInset = tableRealizer.getDefaultRowInsets().ă;
         return columnInset != 0.0D && rowInset != 0.0D?TableType.ROWS_AND_COLUMNS:(rowInset != 0.0D?TableType.ROWS:(columnInset != 0.0D?TableType.COLUMNS:TableType.EMPTY));
      } else {
         return TableType.NONE;
      }
   }

   /**
    * Finds the row that owns the label through the row label model and does nothing if there is
    * none. The label's realizer must be a table realizer, since it is cast without a check.
    */
   private static void resizeRowLabel(aB label) {
      y.J.B.I.L row = y.J.B.I.M.ā(label);
      if(row != null) {
         // Leaves an 8-unit margin over the label height. Example: a label 12 high gives a minimum
         // of 20, and the row is grown only if it is currently lower than that.
         double minHeight = label.getHeight() + 8.0D;
         if(minHeight > row.ą()) {
            (new y.J.B.B_2()).ā(row, minHeight, false);
         }

         y.J.B.I tableRealizer = (y.J.B.I)label.getRealizer();
         // The minimum never drops below the table's default minimum row height.
         row.Ă(Math.max(minHeight, tableRealizer.getDefaultMinimumRowHeight()));
         y.I.S insets = row.getInsets();
         // Only the second inset component changes, to the label width plus 4, never negative.
         // Example: a label 30 wide gives 34.
         row.ā(new y.I.S(insets.Ą, Math.max(0.0D, label.getWidth() + 4.0D), insets.ā, insets.Ă));
         // Aligns the insets of the whole table, then lets the realizer update through ĭ().
         resizeTableLabels(tableRealizer.getTable());
         tableRealizer.ĭ();
      }

   }

   /**
    * Mirror of resizeRowLabel for columns: the size test uses the label width plus 8, and the
    * first inset component becomes the label height plus 4.
    */
   private static void resizeColumnLabel(aB label) {
      y.J.B.I.K column = y.J.B.I.N.Ă(label);
      if(column != null) {
         double minWidth = label.getWidth() + 8.0D;
         if(minWidth > column.ė()) {
            (new y.J.B.B_2()).ā(column, minWidth, false);
         }

         y.J.B.I tableRealizer = (y.J.B.I)label.getRealizer();
         column.Ć(Math.max(minWidth, tableRealizer.getDefaultMinimumColumnWidth()));
         y.I.S insets = column.getInsets();
         column.ā(new y.I.S(Math.max(0.0D, label.getHeight() + 4.0D), insets.ă, insets.ā, insets.Ă));
         resizeTableLabels(tableRealizer.getTable());
         tableRealizer.ĭ();
      }

   }

   // gives all columns and all rows the inset of their largest label
   private static void resizeTableLabels(y.J.B.I.C_2 table) {
      // One-element arrays let every recursive call update a single running maximum. Example:
      // column labels 14 and 18 high set every column's first inset to 18.
      double[] maxHeight = new double[]{0.0D};
      collectColumnLabelHeight((y.J.B.I.Q)table, maxHeight);
      applyColumnLabelInset((y.J.B.I.Q)table, maxHeight[0]);
      double[] maxWidth = new double[]{0.0D};
      collectRowLabelWidth((y.J.B.I.F)table, maxWidth);
      applyRowLabelInset((y.J.B.I.F)table, maxWidth[0]);
   }

   /**
    * Walks nested columns depth-first and keeps the tallest label height found at any depth in
    * maxHeight[0].
    */
   private static void collectColumnLabelHeight(y.J.B.I.Q columns, double[] maxHeight) {
      int guard = x.Č;

      for(int index = 0; index < columns.Đ(); ++index) {
         y.J.B.I.K column = columns.ą(index);
         Iterator labels = y.J.B.I.N.ā(column).iterator();

         while(labels.hasNext()) {
            double height = ((aB)labels.next()).getHeight();
            if(guard != 0) {
               break;
            }

            maxHeight[0] = height > maxHeight[0]?height:maxHeight[0];
            if(guard == 0) {
               continue;
            }
         }

         // Columns that have child columns are searched too, so nested headers count toward the
         // maximum.
         if(column.Đ() > 0) {
            collectColumnLabelHeight(column, maxHeight);
         }

         if(guard != 0) {
            break;
         }
      }

   }

   /**
    * Same walk as collectColumnLabelHeight, but over rows and label widths.
    */
   private static void collectRowLabelWidth(y.J.B.I.F rows, double[] maxWidth) {
      int guard = x.Č;

      for(int index = 0; index < rows.Ă(); ++index) {
         y.J.B.I.L row = rows.ā(index);
         Iterator labels = y.J.B.I.M.ā(row).iterator();

         while(labels.hasNext()) {
            double width = ((aB)labels.next()).getWidth();
            if(guard != 0) {
               break;
            }

            maxWidth[0] = width > maxWidth[0]?width:maxWidth[0];
            if(guard == 0) {
               continue;
            }
         }

         if(row.Ă() > 0) {
            collectRowLabelWidth(row, maxWidth);
         }

         if(guard != 0) {
            break;
         }
      }

   }

   /**
    * Overwrites only the first inset component of every column at every depth and keeps the other
    * three.
    */
   private static void applyColumnLabelInset(y.J.B.I.Q columns, double inset) {
      int guard = x.Č;

      for(int index = 0; index < columns.Đ(); ++index) {
         y.J.B.I.K column = columns.ą(index);
         y.I.S insets = column.getInsets();
         column.ā(new y.I.S(inset, insets.ă, insets.ā, insets.Ă));
         if(column.Đ() > 0) {
            applyColumnLabelInset(column, inset);
         }

         if(guard != 0) {
            break;
         }
      }

   }

   /**
    * Overwrites only the second inset component of every row at every depth. Example: row labels
    * 30 and 50 wide give every row 50 there.
    */
   private static void applyRowLabelInset(y.J.B.I.F rows, double inset) {
      int guard = x.Č;

      for(int index = 0; index < rows.Ă(); ++index) {
         y.J.B.I.L row = rows.ā(index);
         y.I.S insets = row.getInsets();
         row.ā(new y.I.S(insets.Ą, inset, insets.ā, insets.Ă));
         if(row.Ă() > 0) {
            applyRowLabelInset(row, inset);
         }

         if(guard != 0) {
            break;
         }
      }

   }

   // remembers the ports of edges at a node and binds them again afterwards
   private static final class PortBinder extends y.J.n {
      /**
       * Maps each node to a map from edge to PortPair. Both maps use weak keys, and the node entry
       * is also dropped explicitly when the node is reported through ā(node).
       */
      private final Map portMaps = new WeakHashMap();

      PortBinder() {
      }

      /**
       * Runs before the base handler changes the node. It records the current source and/or target
       * port of each relevant edge, so a self-loop stores both ends in one pair.
       */
      protected void Ă(y.A.J edge, y.A.V node) {
         if(node.getGraph() instanceof gA) {
            gA graph = (gA)node.getGraph();
            if(isRelevant(graph.getModelFactory(), edge, node)) {
               Map ports = (Map)this.portMaps.get(node);
               if(ports == null) {
                  ports = new WeakHashMap();
                  this.portMaps.put(node, ports);
               }

               if(edge.source() == node) {
                  fA sourcePort = fA.getSourcePort(graph.ę(edge));
                  PortPair pair = (PortPair)ports.get(edge);
                  if(pair == null) {
                     pair = new PortPair();
                     ports.put(edge, pair);
                  }

                  pair.source = sourcePort;
               }

               if(edge.target() == node) {
                  fA targetPort = fA.getTargetPort(graph.ę(edge));
                  PortPair pair = (PortPair)ports.get(edge);
                  if(pair == null) {
                     pair = new PortPair();
                     ports.put(edge, pair);
                  }

                  pair.target = targetPort;
               }
            }
         }

         // The base call comes after recording so that the stored ports are the ones in place
         // before the change.
         super.Ă(edge, node);
      }

      /**
       * The base handler runs first, then stored ports are rebound on the node's realizer. The
       * outer lookup relies on Ă having stored a map for this node earlier.
       */
      protected void ā(y.A.J edge, y.A.V node) {
         super.ā(edge, node);
         if(node.getGraph() instanceof gA) {
            gA graph = (gA)node.getGraph();
            if(isRelevant(graph.getModelFactory(), edge, node)) {
               PortPair pair = (PortPair)((Map)this.portMaps.get(node)).get(edge);
               if(pair != null) {
                  if(edge.source() == node) {
                     this.rebindPort(graph.Ģ(node), graph.ę(edge), pair.source, true);
                  }

                  if(edge.target() == node) {
                     this.rebindPort(graph.Ģ(node), graph.ę(edge), pair.target, false);
                  }
               }
            }
         }

         // Every edge of a gA graph is passed to vB.ą afterwards, whether or not its ports were
         // rebound.
         if(node.getGraph() instanceof gA) {
            vB.ą(((gA)node.getGraph()).ę(edge));
         }

      }

      /**
       * Forgets all port data for the node once the base handler has finished with it.
       */
      public void ā(y.A.V node) {
         super.ā(node);
         this.portMaps.remove(node);
      }

      /**
       * When the stored port's realizer differs from the node's current one (a delegating wrapper
       * counts as the same) and both have equal port counts, the edge is bound to the port at the
       * same index. Example: port 2 of a 4-port realizer maps to port 2 of the new 4-port
       * realizer. A null stored port binds null.
       */
      void rebindPort(y.J.LA realizer, y.J.y_2 edgeRealizer, fA port, boolean source) {
         if(port != null) {
            y.J.LA oldRealizer = port.getRealizer();
            if(!sameRealizer(oldRealizer, realizer) && oldRealizer != null && oldRealizer.portCount() == realizer.portCount()) {
               this.bindPort(realizer.getPort(portIndex(port)), edgeRealizer, source);
            }

            if(x.Č == 0) {
               return;
            }
         }

         this.bindPort(null, edgeRealizer, source);
      }

      private static void bindPort(fA port, y.J.y_2 edgeRealizer, boolean source) {
         if(source) {
            fA.bindSourcePort(port, edgeRealizer);
            if(x.Č == 0) {
               return;
            }
         }

         fA.bindTargetPort(port, edgeRealizer);
      }

      /**
       * When the hierarchy object is present and accepts both the node and the edge, its two
       * edge-end lookups decide relevance. Otherwise the plain source and target of the edge do.
       */
      private static boolean isRelevant(y.J.A.A_2 hierarchy, y.A.J edge, y.A.V node) {
         return hierarchy != null && hierarchy.Ă(node) && hierarchy.Ć(edge)?hierarchy.Ă(edge) == node || hierarchy.ā(edge) == node:edge.source() == node || edge.target() == node;
      }

      /**
       * Matches by identity. It returns -1 when the port has no realizer or is not among its
       * ports.
       */
      private static int portIndex(fA port) {
         int guard = x.Č;
         y.J.LA realizer = port.getRealizer();
         if(realizer != null) {
            int index = 0;

            for(int count = realizer.portCount(); index < count; ++index) {
               if(realizer.getPort(index) == port) {
                  return index;
               }

               if(guard != 0) {
                  break;
               }
            }
         }

         return -1;
      }

      /**
       * Only the second argument is unwrapped. If d is the delegate of wrapper w, sameRealizer(d,
       * w) is true but sameRealizer(w, d) is false.
       */
      private static boolean sameRealizer(y.J.LA realizer, y.J.LA other) {
         return realizer == other || other instanceof y.J.R && realizer == ((y.J.R)other).getRealizerDelegate();
      }

      /**
       * Either end stays null when only one end of the edge touches the node.
       */
      private static final class PortPair {
         fA source;
         fA target;
      }
   }

   /**
    * Reacts only to "text" property changes of labels whose model is a column or row label model.
    * Any other owner or model is ignored.
    */
   private static final class LabelTextListener implements oB {
      private boolean enabled;

      LabelTextListener(gA graph) {
         graph.Ă(this);
         this.enabled = true;
      }

      public boolean isEnabled() {
         return this.enabled;
      }

      public void setEnabled(boolean enabled) {
         this.enabled = enabled;
      }

      /**
       * The column label model is tested first. When it matches, the method returns without the
       * row test.
       */
      public void ā(y.J.r event) {
         if(this.isEnabled() && "text".equals(event.getPropertyName())) {
            Object subject = event.getOwner();
            if(subject instanceof aB) {
               aB label = (aB)subject;
               y.G.k labelModel = label.getLabelModel();
               if(labelModel instanceof y.J.B.I.N) {
                  resizeColumnLabel(label);
                  if(x.Č == 0) {
                     return;
                  }
               }

               if(labelModel instanceof y.J.B.I.M) {
                  resizeRowLabel(label);
               }

            }
         }
      }
   }

   private static final class BpmnActions extends EC {
      /**
       * Key under which this instance is published on the view. PopupFactory.actionsOf reads it
       * back with the same literal.
       */
      private static final String CLIENT_PROPERTY_KEY = "com.syvoto.yfiles.bpmn.view.BpmnView.BPMNActions";
      /**
       * Both grays share the same RGB; only the alpha differs, 100 here and 0 below.
       */
      private static final Color TRANSLUCENT_GRAY;
      private static final Color TRANSPARENT_GRAY;
      /**
       * Created on first request and reused for every popup afterwards. columnAction follows the
       * same rule.
       */
      Action rowAction;
      Action columnAction;
      private final BpmnEditMode owner;

      BpmnActions(BpmnEditMode owner) {
         super(owner);
         this.owner = owner;
      }

      /**
       * After the base install, a PropertyListener is attached as a value of the Ĉ action, and the
       * Ĕ and ġ actions are replaced with variants that each use their own PortBinder. Finally
       * this instance is published so popups can find it.
       */
      public void ā(y.J.U view, int mode) {
         super.ā(view, mode);
         ActionMap actionMap = view.ņ().getActionMap();
         actionMap.get(Ĉ).putValue("PROPERTY_CHANGE_LISTENER", new PropertyListener());
         EC.D_2 firstAction = new EC.D_2(view);
         firstAction.setHandler(new PortBinder());
         actionMap.put(Ĕ, firstAction);
         EC.L secondAction = new EC.L(view);
         secondAction.setHandler(new PortBinder());
         actionMap.put(ġ, secondAction);
         view.putClientProperty("com.syvoto.yfiles.bpmn.view.BpmnView.BPMNActions", this);
      }

      /**
       * The action looks for the first node from ř() whose unwrapped realizer is a table and adds
       * one row to it. Later table nodes are not visited.
       */
      Action addRowAction() {
         if(this.rowAction == null) {
            this.rowAction = new AbstractAction(this.localize("BPMN_ACTIONS.POOL.ADD_ROW")) {
               public void actionPerformed(ActionEvent event) {
                  int guard = x.Č;
                  gA graph = BpmnActions.this.ā(event).getGraph();
                  y.A.F nodes = graph.ř();

                  while(nodes.ă()) {
                     y.J.LA realizer = unwrapRealizer(graph.Ģ(nodes.ĉ()));
                     if(realizer instanceof y.J.B.I) {
                        this.addRowToPool(graph, (y.J.B.I)realizer);
                        if(guard == 0) {
                           break;
                        }
                     }

                     nodes.Ă();
                     if(guard != 0) {
                        break;
                     }
                  }

               }

               // Changes happen between the Ğ and č calls, and the finally block guarantees the
               // closing č even if a step throws. Ř runs only after a normal exit.
               private void addRowToPool(gA graph, y.J.B.I poolRealizer) {
                  y.J.B.I.C_2 table = poolRealizer.getTable();
                  TableType tableType = BpmnEditMode.tableTypeOf(poolRealizer);
                  graph.Ğ();

                  try {
                     y.J.B.I.L row;
                     boolean guardSet;
                     label45: {
                        // a pool without rows gets its first row
                        if(tableType != TableType.ROWS && tableType != TableType.ROWS_AND_COLUMNS) {
                           // A pool classified as EMPTY or COLUMNS has no visible rows. Instead of
                           // inserting a row, the existing row 0 gets a 20-unit inset, and the
                           // same inset becomes the default so tableTypeOf reports rows from now
                           // on.
                           graph.ā((new y.A.W(poolRealizer.getNode())).Ƙ());
                           row = table.ā(0);
                           row.ā(new y.I.S(0.0D, 20.0D, 0.0D, 0.0D));
                           poolRealizer.setDefaultRowInsets(new y.I.S(0.0D, 20.0D, 0.0D, 0.0D));
                           BpmnEditMode.resizeTableLabels(table);
                           poolRealizer.ĭ();
                           guardSet = x.Č != 0;
                           if(!guardSet) {
                              break label45;
                           }
                        }

                        // Otherwise a new row is inserted at index table.Ă(), after the last
                        // top-level row. Example: with 3 rows it lands at index 3.
                        row = (new y.J.B.B_2()).ā((y.J.B.I.F)table, table.Ă());
                     }

                     // Both paths give the row a label with localized default text, and then
                     // resizeRowLabel sizes the row and the table's insets to fit it.
                     aB label = poolRealizer.createNodeLabel();
                     label.setText(BpmnActions.this.localize("BPMN_ACTIONS.POOL.ADD_ROW.DEFAULT_LABEL.TEXT"));
                     poolRealizer.ā(label, row, true, 0.0D);
                     poolRealizer.addLabel(label);
                     BpmnEditMode.resizeRowLabel(label);
                  } finally {
                     graph.č();
                  }

                  graph.Ř();
               }
            };
         }

         return this.rowAction;
      }

      Action addColumnAction() {
         if(this.columnAction == null) {
            this.columnAction = new AbstractAction(this.localize("BPMN_ACTIONS.POOL.ADD_COLUMN")) {
               public void actionPerformed(ActionEvent event) {
                  int guard = x.Č;
                  gA graph = BpmnActions.this.ā(event).getGraph();
                  y.A.F nodes = graph.ř();

                  while(nodes.ă()) {
                     y.J.LA realizer = unwrapRealizer(graph.Ģ(nodes.ĉ()));
                     if(realizer instanceof y.J.B.I) {
                        this.addColumnToPool(graph, (y.J.B.I)realizer);
                        if(guard == 0) {
                           break;
                        }
                     }

                     nodes.Ă();
                     if(guard != 0) {
                        break;
                     }
                  }

               }

               // Mirror of addRowToPool. EMPTY or ROWS pools make column 0 visible with a first
               // inset of 20, and other pools get a column appended at index table.Đ().
               private void addColumnToPool(gA graph, y.J.B.I poolRealizer) {
                  y.J.B.I.C_2 table = poolRealizer.getTable();
                  TableType tableType = BpmnEditMode.tableTypeOf(poolRealizer);
                  graph.Ğ();

                  try {
                     y.J.B.I.K column;
                     boolean guardSet;
                     label45: {
                        // a pool without columns gets its first column
                        if(tableType != TableType.COLUMNS && tableType != TableType.ROWS_AND_COLUMNS) {
                           graph.ā((new y.A.W(poolRealizer.getNode())).Ƙ());
                           column = table.ą(0);
                           column.ā(new y.I.S(20.0D, 0.0D, 0.0D, 0.0D));
                           poolRealizer.setDefaultColumnInsets(new y.I.S(20.0D, 0.0D, 0.0D, 0.0D));
                           BpmnEditMode.resizeTableLabels(table);
                           poolRealizer.ĭ();
                           guardSet = x.Č != 0;
                           if(!guardSet) {
                              break label45;
                           }
                        }

                        column = (new y.J.B.B_2()).ā((y.J.B.I.Q)table, table.Đ());
                     }

                     aB label = poolRealizer.createNodeLabel();
                     label.setText(BpmnActions.this.localize("BPMN_ACTIONS.POOL.ADD_COLUMN.DEFAULT_LABEL.TEXT"));
                     poolRealizer.ā(label, column, true, 0.0D);
                     poolRealizer.addLabel(label);
                     BpmnEditMode.resizeColumnLabel(label);
                  } finally {
                     graph.č();
                  }

                  graph.Ř();
               }
            };
         }

         return this.columnAction;
      }

      /**
       * Replaces the base delete action under Ć with one that handles parents, choreography labels
       * and certain ports specially.
       */
      public ActionMap ĩ() {
         EC.C_2 deleteAction = new EC.C_2(this.owner) {
            protected void ā(gA graph, y.A.V node) {
               y.A.V parent = graph.getModelFactory().ā(node);
               if(parent != null) {
                  // auto bounds of the parent stay off while the child is deleted
                  y.J.A.B_2 autoBounds = graph.Ģ(parent).getAutoBoundsFeature();
                  // Auto bounds are turned off only if they were on, and the finally block turns
                  // them back on even if deletion throws.
                  boolean wasEnabled = autoBounds != null && autoBounds.isAutoBoundsEnabled();
                  if(wasEnabled) {
                     autoBounds.setAutoBoundsEnabled(false);
                  }

                  try {
                     super.ā(graph, node);
                  } finally {
                     if(wasEnabled) {
                        autoBounds.setAutoBoundsEnabled(true);
                     }

                  }

                  // When there is no parent, the plain base deletion runs instead.
                  if(x.Č == 0) {
                     return;
                  }
               }

               super.ā(graph, node);
            }

            protected void ā(y.J.LA realizer, aB label, int index) {
               // Labels of choreography-type realizers are removed through ChoreographyLabels, not
               // the base removal.
               if(com.syvoto.yfiles.A.A.D_2.ā(x.ċ(realizer))) {
                  ChoreographyLabels.Ă(label);
                  if(x.Č == 0) {
                     return;
                  }
               }

               super.ā(realizer, label, index);
            }

            protected void ā(y.J.LA realizer, fA port, int index) {
               // Ports of realizers passing D_2.Č go to CA.ā, not the base removal.
               if(com.syvoto.yfiles.A.A.D_2.Č(x.ċ(realizer))) {
                  CA.ā(port);
                  if(x.Č == 0) {
                     return;
                  }
               }

               super.ā(realizer, port, index);
            }
         };
         deleteAction.setMask(1023);
         ActionMap actionMap = super.ĩ();
         actionMap.put(Ć, deleteAction);
         return actionMap;
      }

      /**
       * Each call returns a new action bound to the given realizer. The node goes through the
       * graph's cursor call before the text is set, and Ř runs at the end.
       */
      Action addNameLabelAction(y.J.LA realizer) {
         return new AbstractAction(this.localize("BPMN_ACTIONS.CHOREOGRAPHY.ADD_NAME_LABEL")) {
            public void actionPerformed(ActionEvent event) {
               gA graph = BpmnActions.this.ā(event).getGraph();
               graph.ā((new y.A.W(realizer.getNode())).Ƙ());
               String text = BpmnActions.this.localize("BPMN_ACTIONS.CHOREOGRAPHY.ADD_NAME_LABEL.TEXT");
               ChoreographyLabels.setText(realizer, text);
               graph.Ř();
            }
         };
      }

      Action addTopParticipantLabelAction(y.J.LA realizer) {
         return new AbstractAction(this.localize("BPMN_ACTIONS.CHOREOGRAPHY.ADD_TOP_PARTICIPANT_LABEL")) {
            public void actionPerformed(ActionEvent event) {
               Color color;
               // A top participant label gets a fully transparent gray when $A.ā reports no
               // entries for position 0, and the translucent gray otherwise.
               if($A.ā(realizer, (byte)0).isEmpty()) {
                  color = BpmnActions.TRANSPARENT_GRAY;
                  if(x.Č != 0) {
                     color = BpmnActions.TRANSLUCENT_GRAY;
                  }
               } else {
                  color = BpmnActions.TRANSLUCENT_GRAY;
               }

               gA graph = BpmnActions.this.ā(event).getGraph();
               graph.ā((new y.A.W(realizer.getNode())).Ƙ());
               ChoreographyLabels.ā(realizer, (byte)0, BpmnActions.this.localize("BPMN_ACTIONS.CHOREOGRAPHY.ADD_TOP_PARTICIPANT_LABEL.TEXT"), color);
               graph.Ř();
            }
         };
      }

      /**
       * The bottom position, byte 1, always uses the translucent gray.
       */
      Action addBottomParticipantLabelAction(y.J.LA realizer) {
         return new AbstractAction(this.localize("BPMN_ACTIONS.CHOREOGRAPHY.ADD_BOTTOM_PARTICIPANT_LABEL")) {
            public void actionPerformed(ActionEvent event) {
               gA graph = BpmnActions.this.ā(event).getGraph();
               graph.ā((new y.A.W(realizer.getNode())).Ƙ());
               ChoreographyLabels.ā(realizer, (byte)1, BpmnActions.this.localize("BPMN_ACTIONS.CHOREOGRAPHY.ADD_BOTTOM_PARTICIPANT_LABEL.TEXT"), BpmnActions.TRANSLUCENT_GRAY);
               graph.Ř();
            }
         };
      }

      /**
       * Each call builds a new delete action that only changes label handling; its name is set
       * from the localized resource.
       */
      Action deleteLabelAction() {
         EC.C_2 deleteAction = new EC.C_2(this.owner) {
            protected void ā(y.J.LA realizer, aB label, int index) {
               if(com.syvoto.yfiles.A.A.D_2.ā(x.ċ(realizer))) {
                  ChoreographyLabels.Ă(label);
                  if(x.Č == 0) {
                     return;
                  }
               }

               super.ā(realizer, label, index);
            }
         };
         deleteAction.putValue("Name", this.localize("BPMN_ACTIONS.LABEL.DELETE_LABEL"));
         return deleteAction;
      }

      Action deleteNodeAction() {
         // Returns the base action from ĝ() and sets its Action.NAME text.
         Action action = this.ĝ();
         action.putValue("Name", this.localize("BPMN_ACTIONS.NODE.DELETE_NODE"));
         return action;
      }

      Action toggleMultiplicityAction(aB label) {
         return new AbstractAction(this.localize("BPMN_ACTIONS.CHOREOGRAPHY.TOGGLE_PARTICIPANT_MULTIPLICITY")) {
            public void actionPerformed(ActionEvent event) {
               // The event source must be an AbstractButton. PopupFactory wraps this action in a
               // JCheckBoxMenuItem, whose new state decides whether the icon is set or cleared.
               boolean selected = ((AbstractButton)event.getSource()).getModel().isSelected();
               X icon = null;
               if(selected) {
                  icon = new X(AA.ć);
               }

               gA graph = BpmnActions.this.ā(event).getGraph();
               graph.ā((new y.A.W(label.getNode())).Ƙ());
               ChoreographyLabels.ā(label, icon);
               graph.Ř();
            }
         };
      }

      private String localize(String key) {
         return this.owner.localize(key);
      }

      static {
         TRANSLUCENT_GRAY = new Color(100, 100, 100, 100);
         TRANSPARENT_GRAY = new Color(100, 100, 100, 0);
      }

      /**
       * Mirrors label text edits into ChoreographyLabels for labels whose node type passes D_2.ā,
       * then calls Ř on the owner's graph.
       */
      private class PropertyListener implements PropertyChangeListener {
         public void propertyChange(PropertyChangeEvent event) {
            Object source = event.getSource();
            if(source instanceof aB) {
               aB label = (aB)source;
               if(com.syvoto.yfiles.A.A.D_2.ā(x.Ć(label.getNode()))) {
                  ChoreographyLabels.ā(label, label.getText());
                  BpmnActions.this.owner.getGraph().Ř();
               }
            }

         }
      }
   }

   /**
    * Hides port hits by returning null when the relevant recent mouse event passes the inherited ā
    * test. Otherwise the base lookup runs.
    */
   private static class ClickSuppressingMode extends zB {
      protected fA ą(y.A.V node, double posX, double posY) {
         MouseEvent lastEvent = this.đ;
         if(lastEvent != null && this.ā(lastEvent)) {
            return null;
         } else {
            return super.ą(node, posX, posY);
         }
      }

      protected fA Ă(y.A.V node, double posX, double posY) {
         MouseEvent event = this.latestEvent(this.Đ, this.ć, this.Ć);
         if(event != null && this.ā(event)) {
            return null;
         } else {
            return super.Ă(node, posX, posY);
         }
      }

      /**
       * Returns the non-null event with the largest getWhen(). Because the comparison is strict
       * and starts at 0, ties keep the first candidate in the order third, second, first, and
       * events with getWhen() ≤ 0 are never chosen. Example: times 5, 9, 9 for first, second,
       * third give third. All null gives null.
       */
      private MouseEvent latestEvent(MouseEvent first, MouseEvent second, MouseEvent third) {
         int guard = x.Č;
         MouseEvent latest = null;
         long latestWhen = 0L;
         MouseEvent[] events = new MouseEvent[]{third, second, first};

         for(int index = 0; index < events.length; ++index) {
            MouseEvent candidate = events[index];
            if(guard != 0) {
               return candidate;
            }

            if(candidate != null) {
               long when = candidate.getWhen();
               if(latestWhen < when) {
                  latest = candidate;
                  latestWhen = when;
               }
            }

            if(guard != 0) {
               break;
            }
         }

         return latest;
      }
   }

   private static class RowMoveMode extends uA {
      /**
       * Holds the node set returned by super.Ƃ for the current gesture, and is reset to null when
       * the gesture ends.
       */
      private y.A.W movedNodes;

      protected y.A.W Ƃ() {
         this.movedNodes = super.Ƃ();
         return this.movedNodes;
      }

      /**
       * On release, if every moved node passes the D_2.đ test, CA finds a target under (x2, y2) in
       * view Ď. The moved nodes are handed to it, their edges are passed to vB.ą, and the set is
       * emptied before the base release runs.
       */
      protected void ā(double x1, double y1, double x2, double y2) {
         int guard = x.Č;
         y.A.W nodes = this.movedNodes;
         if(this.allInPool(nodes)) {
            CA helper = this.newHelper();
            y.A.V target = helper.ā(Ď, x2, y2);
            if(target != null) {
               gA graph = Ď.getGraph();
               y.A.W affected = new y.A.W(nodes);
               affected.add(target);
               // The cursor call covers the moved nodes and the target together before any of them
               // change.
               graph.ā(affected.Ƙ());
               this.applyToNodes(graph, nodes.Ƙ(), false);
               y.A.A_2 edges = new y.A.A_2();
               y.A.F nodeCursor = nodes.Ƙ();

               while(nodeCursor.ă()) {
                  y.A.V node = nodeCursor.ĉ();
                  edges.ā(node.edges());
                  helper.ā(graph, node, target);
                  nodeCursor.Ă();
                  if(guard != 0) {
                     return;
                  }

                  if(guard != 0) {
                     break;
                  }
               }

               y.A.X edgeCursor = edges.ƕ();

               while(edgeCursor.ă()) {
                  vB.ą(graph.ę(edgeCursor.ċ()));
                  edgeCursor.Ă();
                  if(guard != 0) {
                     return;
                  }

                  if(guard != 0) {
                     break;
                  }
               }

               // This is the same set object super.Ƃ returned, so the base release handling
               // receives it empty.
               nodes.clear();
            }
         }

         this.movedNodes = null;
         super.ā(x1, y1, x2, y2);
      }

      /**
       * An empty set returns true. The loop stops at the first node that fails the test.
       */
      private boolean allInPool(y.A.W nodes) {
         int guard = x.Č;
         y.A.F cursor = nodes.Ƙ();

         boolean result;
         do {
            if(!cursor.ă()) {
               result = true;
               break;
            }

            result = com.syvoto.yfiles.A.A.D_2.đ(x.Ć(cursor.ĉ()));
            if(guard != 0) {
               break;
            }

            if(!result) {
               result = false;
               break;
            }

            cursor.Ă();
         } while(guard == 0);

         return result;
      }

      protected CA newHelper() {
         return new CA();
      }

      /**
       * Consumes the given cursor, advancing it to its end.
       */
      protected void applyToNodes(gA graph, y.A.F nodes, boolean value) {
         int guard = x.Č;

         while(nodes.ă()) {
            this.applyToNode(graph, nodes.ĉ(), value);
            nodes.Ă();
            if(guard != 0) {
               break;
            }
         }

      }

      protected void applyToNode(gA graph, y.A.V node, boolean value) {
         graph.ā(node, value);
      }
   }

   private static final class NodeTypeHolder extends LC {
      NodeTypeHolder(y.A.V node) {
         if(node != null) {
            this.addNode(node);
         }

      }
   }

   /**
    * Hit factory whose result depends only on bit 1 of mode. Example: mode 3 yields a holder with
    * the node, and mode 2 an empty holder.
    */
   private static final class ProviderFactory implements KB {
      private y.A.V node;

      ProviderFactory(y.A.V node) {
         this.node = node;
      }

      public LC ā(double posX, double posY, int mode, boolean flag) {
         return (mode & 1) == 1?new NodeTypeHolder(this.node):new NodeTypeHolder(null);
      }
   }

   private static final class NodeCreator extends y.J.q {
      /**
       * Installs a ProviderFactory for the given node while the node is created, and restores the
       * previous hit factory in finally even if creation throws.
       */
      y.A.V ā(y.J.U view, double posX, double posY, y.A.V node) {
         y.J.LA template = view.getGraph().getNodeRealizer();
         KB previous = view.getHitFactory();
         view.setHitFactory(new ProviderFactory(node));

         y.A.V created;
         try {
            created = this.Ă(view, template, posX, posY);
         } finally {
            view.setHitFactory(previous);
         }

         return created;
      }
   }

   /**
    * Inner class, so its edge test reads the outer flags and marker live.
    */
   private class BpmnCreateEditMode extends JB {
      private final NodeCreator nodeCreator = new NodeCreator();

      protected hB Ň() {
         return new RowMoveMode();
      }

      protected hB Ļ() {
         ClickSuppressingMode mode = new ClickSuppressingMode();
         mode.Œ(true);
         return mode;
      }

      /**
       * True only when selection is enabled and the edge is marked through the graph-event
       * listener.
       */
      protected boolean ą(y.A.J edge) {
         return BpmnEditMode.this.selectable && BpmnEditMode.this.selection.Ă(edge);
      }

      protected y.A.V ā(gA graph, double posX, double posY, y.A.V node) {
         // The coordinates are converted with Ă and ā before creation, and the new node is passed
         // to ā(graph, created) afterwards.
         y.A.V created = this.nodeCreator.ā(Ď, this.Ă(posX), this.ā(posY), node);
         this.ā(graph, created);
         return created;
      }

      protected void ā(gA graph, aB label, boolean flag, double posX, double posY, boolean otherFlag) {
         // Labels whose model is $A skip the base handling entirely.
         if(!(label.getLabelModel() instanceof $A)) {
            super.ā(graph, label, flag, posX, posY, otherFlag);
         }

      }

      // true only if nothing in the graph is selected
      protected boolean Ć(gA graph) {
         // Returns false at the first selected item found: a node, node label or port; a table
         // with a non-empty ē() or ĕ() list; an edge, bend or edge label; or a bend from the
         // graph-wide list.
         int guard = x.Č;
         y.A.F nodes = graph.Ď();

         while(nodes.ă()) {
            y.J.LA realizer = graph.Ģ(nodes.ĉ());
            if(realizer.isSelected()) {
               return false;
            }

            if(realizer.labelCount() > 0) {
               for(int index = 0; index < realizer.labelCount(); ++index) {
                  if(realizer.getLabel(index).isSelected()) {
                     return false;
                  }

                  if(guard != 0) {
                     break;
                  }
               }
            }

            if(realizer.portCount() > 0) {
               int count = realizer.portCount();
               for(int index = 0; index < count; ++index) {
                  if(realizer.getPort(index).isSelected()) {
                     return false;
                  }

                  if(guard != 0) {
                     break;
                  }
               }
            }

            if(BpmnEditMode.unwrapRealizer(realizer) instanceof y.J.B.I) {
               y.J.B.I.C_2 table = ((y.J.B.I)BpmnEditMode.unwrapRealizer(realizer)).getTable();
               if(table.ē().size() > 0 || table.ĕ().size() > 0) {
                  return false;
               }
            }

            nodes.Ă();
            if(guard != 0) {
               break;
            }
         }

         y.A.X edges = graph.ą();

         while(edges.ă()) {
            y.J.y_2 edgeRealizer = graph.ę(edges.ċ());
            if(edgeRealizer.isSelected()) {
               return false;
            }

            if(edgeRealizer.bendCount() > 0) {
               y.J.KA bends = edgeRealizer.bends();

               while(bends.ă()) {
                  if(bends.Č().isSelected()) {
                     return false;
                  }

                  bends.Ă();
                  if(guard != 0) {
                     break;
                  }
               }
            }

            if(edgeRealizer.labelCount() > 0) {
               for(int index = 0; index < edgeRealizer.labelCount(); ++index) {
                  if(edgeRealizer.getLabel(index).isSelected()) {
                     return false;
                  }

                  if(guard != 0) {
                     break;
                  }
               }
            }

            edges.Ă();
            if(guard != 0) {
               break;
            }
         }

         y.J.KA bends = graph.ł();

         while(bends.ă()) {
            if(bends.Č().isSelected()) {
               return false;
            }

            bends.Ă();
            if(guard != 0) {
               break;
            }
         }

         return true;
      }

      /**
       * Clears the same kinds of selection that Ć checks, between Ğ and č. There is no finally
       * here, so a failure part-way skips č.
       */
      protected void Ĉ(gA graph) {
         int guard = x.Č;
         graph.Ğ();
         y.A.F nodes = graph.Ď();

         while(nodes.ă()) {
            y.J.LA realizer = graph.Ģ(nodes.ĉ());
            realizer.setSelected(false);
            if(realizer.labelCount() > 0) {
               for(int index = 0; index < realizer.labelCount(); ++index) {
                  realizer.getLabel(index).setSelected(false);
                  if(guard != 0) {
                     break;
                  }
               }
            }

            if(realizer.portCount() > 0) {
               int count = realizer.portCount();
               for(int index = 0; index < count; ++index) {
                  realizer.getPort(index).setSelected(false);
                  if(guard != 0) {
                     break;
                  }
               }
            }

            if(BpmnEditMode.unwrapRealizer(realizer) instanceof y.J.B.I) {
               this.clearLabelSelection((y.J.B.I)BpmnEditMode.unwrapRealizer(realizer));
            }

            nodes.Ă();
            if(guard != 0) {
               break;
            }
         }

         y.A.X edges = graph.ą();

         while(edges.ă()) {
            y.J.y_2 edgeRealizer = graph.ę(edges.ċ());
            edgeRealizer.setSelected(false);
            if(guard != 0) {
               return;
            }

            if(edgeRealizer.labelCount() > 0) {
               for(int index = 0; index < edgeRealizer.labelCount(); ++index) {
                  edgeRealizer.getLabel(index).setSelected(false);
                  if(guard != 0) {
                     break;
                  }
               }
            }

            y.J.KA bends = edgeRealizer.bends();

            while(bends.ă()) {
               bends.Č().setSelected(false);
               bends.Ă();
               if(guard != 0) {
                  break;
               }
            }

            edges.Ă();
            if(guard != 0) {
               break;
            }
         }

         graph.č();
      }

      /**
       * Deselects every column in ē() and every row in ĕ() of the pool's table.
       */
      private void clearLabelSelection(y.J.B.I poolRealizer) {
         int guard = x.Č;
         y.J.B.I.C_2 table = poolRealizer.getTable();
         Iterator columns = table.ē().iterator();

         while(columns.hasNext()) {
            y.J.B.I.K column = (y.J.B.I.K)columns.next();
            column.setSelected(false);
            if(guard != 0) {
               break;
            }
         }

         Iterator rows = table.ĕ().iterator();

         while(rows.hasNext()) {
            y.J.B.I.L row = (y.J.B.I.L)rows.next();
            row.setSelected(false);
            if(guard != 0) {
               break;
            }
         }

      }
   }

   private static class PopupFactory extends y.J.s {
      /**
       * Returns an empty menu for a null node or when no actions are published on the view.
       * Otherwise delete comes first, table pools add column and row entries, and
       * choreography-type nodes add participant entries.
       */
      public JPopupMenu Ă(y.A.V node) {
         JPopupMenu menu = new JPopupMenu();
         gA graph = this.ē();
         BpmnEditMode.BpmnActions actions = this.actionsOf();
         if(node == null || actions == null) {
            return menu;
         }

         menu.add(actions.deleteNodeAction());
         y.J.LA realizer = unwrapRealizer(graph.Ģ(node));
         if(realizer instanceof y.J.B.I) {
            menu.addSeparator();
            menu.add(actions.addColumnAction());
            menu.add(actions.addRowAction());
         }

         if(com.syvoto.yfiles.A.A.D_2.ā(x.ċ(realizer))) {
            menu.addSeparator();
            // The name-label entry is offered only when $A.ā finds no existing name label on the
            // realizer.
            if($A.ā(realizer) == null) {
               menu.add(actions.addNameLabelAction(realizer));
            }

            menu.add(actions.addTopParticipantLabelAction(realizer));
            menu.add(actions.addBottomParticipantLabelAction(realizer));
         }

         return menu;
      }

      public JPopupMenu ā(aB label) {
         JPopupMenu menu = new JPopupMenu();
         BpmnEditMode.BpmnActions actions = this.actionsOf();
         if(actions == null) {
            return menu;
         }

         // Delete is always offered. Labels accepted by ChoreographyLabels.ā also get a
         // multiplicity checkbox, which starts checked when the label already has an icon.
         menu.add(actions.deleteLabelAction());
         if(ChoreographyLabels.ā(label)) {
            menu.addSeparator();
            Action action = actions.toggleMultiplicityAction(label);
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
            item.setSelected(label.getIcon() != null);
            menu.add(item);
         }

         return menu;
      }

      /**
       * Returns null if the view Ď has no such property or holds another type, which callers treat
       * as no actions installed.
       */
      private BpmnEditMode.BpmnActions actionsOf() {
         Object property = this.Ď.getClientProperty("com.syvoto.yfiles.bpmn.view.BpmnView.BPMNActions");
         return property instanceof BpmnEditMode.BpmnActions?(BpmnEditMode.BpmnActions)property:null;
      }
   }

   /**
    * Fixed set of constants compared by identity; toString returns the stored label.
    */
   private static class TableType {
      String label;
      public static final TableType EMPTY = new TableType("EMPTY_TABLE");
      public static final TableType ROWS = new TableType("ROWS");
      public static final TableType COLUMNS = new TableType("COLUMNS");
      public static final TableType ROWS_AND_COLUMNS = new TableType("ROWS_AND_COLUMNS");
      public static final TableType NONE = new TableType("NONE");

      private TableType(String label) {
         this.label = label;
      }

      public String toString() {
         return this.label;
      }
   }
}
