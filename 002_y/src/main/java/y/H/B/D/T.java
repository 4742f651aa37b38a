/*
 * Writes a table node realizer (y.J.B.I) to XML and reads it back. The writer adds a "Table"
 * element holding default sizes, insets and nested Columns and Rows trees to what the superclass R
 * writes. On write, Ă(LA, ...) puts a C id registry into a derived context so that the table
 * elements and the column or row labels get the same ids. On read, ā(LA, Node, ...) puts a B id
 * map into the read context and reads the Table element before the superclass read, so column and
 * row labels can find their column or row by id. Labels whose model is a column or row label model
 * are handled by the nested NodeLabelWriter and NodeLabelReader.
 */
package y.H.B.D;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import y.J.LA;
import y.J.aB;

/**
* Reads and writes table node realizers in yFiles GraphML format.
*/
public class T extends R {

  /**
   * When true, Ă(LA, Node, ...) swallows y.H.B.B.b and RuntimeException failures while reading a
   * label instead of rethrowing them, so that label is skipped.
   */
  private final boolean flag;
  /**
   * Class objects resolved by name on first use through classForName and then cached;
   * writeIdsClass and readIdsClass are the keys under which the C and B helpers are stored in the
   * write and read contexts.
   */
  static Class realizerClass;
  static Class writeIdsClass;
  static Class readIdsClass;

  /**
   * Creates a new <code>T</code> instance.
   */
  public T() {
    this(false);
  }
  
  /**
  * Creates a new instance of <code>T</code>.
  * @param ignoreParsingErrors indicates whether parsing errors should be ignored.
  */
  public T(boolean ignoreParsingErrors) {
    this.flag = ignoreParsingErrors;
  }
  
  /**
  * Gets whether parsing errors should be ignored.
  */
  public boolean isFlag() {
    return flag;
  }
  
  public String ā() {
    // Returns a fixed element name for this realizer kind.
    return "TableNode";
  }

  public Class Ă() {
    if (realizerClass == null) {
      realizerClass = classForName("y.J.B.I");
    }
    return realizerClass;
  }

  public void Ă(LA graph, y.H.B.A.K writer, y.H.B.A.E context) throws y.H.B.A.B_2 {
    // The derived context is built from the caller's context and carries the C id registry for
    // this one realizer write.
    y.H.B.A.R writeContext = new y.H.B.A.R(context);
    if (writeIdsClass == null) {
      writeIdsClass = classForName("y.H.B.D.T$C");
    }
    // Registered before super.Ă runs, because NodeLabelWriter looks up C under this same key to
    // get column and row ids.
    writeContext.ă(writeIdsClass, new C());
    
    super.Ă(graph,writer,writeContext);
    // C hands out ids per object, so a column that already got an id while its label was written
    // gets the same id here.
    ā((y.J.B.I) graph,writer,writeContext);
  }
  
  /**
   * Writes the unique properties for the given table node realizer.
   */
  protected void ā(y.J.B.I realizer, y.H.B.A.K writer, y.H.B.A.E context) {
    // Opens the Table element with the default sizes and the auto-resize flag as attributes; the
    // no-argument ă() at the end closes it.
    writer
      .ă("Table", "http://www.syvoto.com/xml/graphml")
      .ā("defaultMinimumColumnWidth", realizer.getDefaultMinimumColumnWidth())
      .ā("defaultColumnWidth", realizer.getDefaultColumnWidth())
      .ā("defaultMinimumRowHeight", realizer.getDefaultMinimumRowHeight())
      .ā("defaultRowHeight", realizer.getDefaultRowHeight())
      .ā("autoResizeTable", realizer.isAutoResizeTable())
    ;
    writeInsets(realizer.getDefaultColumnInsets(), "DefaultColumnInsets", writer);
    writeInsets(realizer.getDefaultRowInsets(), "DefaultRowInsets", writer);
    
    y.J.B.I.C_2 table = realizer.getTable();
    writeInsets(table.getInsets(), "Insets", writer);
    // Columns and rows form two separate trees: the table's Ē() and ā() give the top-level lists,
    // and each entry recurses into its own children.
    writeColumns(table.Ē(), writer, context);
    writeRows(table.ā(), writer, context);
    
    writer.ă();
  }
  
  private void writeColumns(
    List list, y.H.B.A.K writer, y.H.B.A.E context)
  {
    // An empty list writes no Columns element at all; on reading, the existing columns are then
    // left untouched.
    if (!list.isEmpty()) {
      writer.ă("Columns", "http://www.syvoto.com/xml/graphml");
      for (Iterator it = list.iterator(); it.hasNext();) {
        ā((y.J.B.I.K) it.next(), writer, context);
      }
      writer.ă();
    }
  }
  
  protected void ā(
    y.J.B.I.K column, y.H.B.A.K writer, y.H.B.A.E context)
  {
    // Needs a context holding a C under writeIdsClass, as set up by Ă(LA, ...); the id is
    // requested before the children are written.
    y.H.B.A.K s = writer.ă("Column", "http://www.syvoto.com/xml/graphml");
    if (writeIdsClass == null) {
      writeIdsClass = classForName("y.H.B.D.T$C");
    }
    s
      .Ă("id", ((C)context.ā(writeIdsClass)).idOf(column))
      .ā("minimumWidth", column.Ę())
      .ā("width", column.ė());
    ;
    writeInsets(column.getInsets(), "Insets", writer);
    
    // Child columns nest inside this Column element, so ids follow a depth-first order of first
    // request: a top column with two children gets column_0, and its children get column_1 and
    // column_2, if no label asked for an id first.
    writeColumns(column.Ē(), writer, context);
    
    writer.ă();
  }
  
  private void writeRows(
      List list, y.H.B.A.K writer, y.H.B.A.E context)
  {
    if (!list.isEmpty()) {
      writer.ă("Rows", "http://www.syvoto.com/xml/graphml");
      for (Iterator it = list.iterator(); it.hasNext();) {
        ā((y.J.B.I.L) it.next(), writer, context);
      }
      writer.ă();
    }
  }
  
  protected void ā(
    y.J.B.I.L row, y.H.B.A.K writer, y.H.B.A.E context)
  {
    // Mirrors the column case: the id comes from C and child rows nest inside this Row element.
    y.H.B.A.K s = writer.ă("Row", "http://www.syvoto.com/xml/graphml");
    if (writeIdsClass == null) {
      writeIdsClass = classForName("y.H.B.D.T$C");
    }
    s
      .Ă("id", ((C) context.ā(writeIdsClass)).idOf(row))
      .ā("minimumHeight", row.ć())
      .ā("height", row.ą());
    ;
    writeInsets(row.getInsets(), "Insets", writer);
  
    writeRows(row.ā(), writer, context);
    
    writer.ă();
  }
  
  /**
   * Writes the four fields of y.I.S as top, left, bottom and right attributes under the given
   * element name; readInsets reads back the same attribute names.
   */
  private void writeInsets(y.I.S insets, String name, y.H.B.A.K writer) {
    writer
      .ă(name, "http://www.syvoto.com/xml/graphml")
        .ā("top", insets.Ą)
        .ā("left", insets.ă)
        .ā("bottom", insets.ā)
        .ā("right", insets.Ă)
      .ă();
  }

  protected void ā(aB nodeLabel, y.H.B.A.K writer, y.H.B.A.E context) throws y.H.B.A.B_2 {
    // Labels with a y.J.B.I.N model are written in the column form (true), those with a y.J.B.I.M
    // model in the row form (false), and all others in the superclass format.
    y.G.k labelModel = nodeLabel.getLabelModel();
    
    if (labelModel instanceof y.J.B.I.N) {
      new NodeLabelWriter(true).writeLabel(nodeLabel, writer, context);
    } else if (labelModel instanceof y.J.B.I.M) {
      new NodeLabelWriter(false).writeLabel(nodeLabel, writer, context);
    } else {
      super.ā(nodeLabel, writer, context);
    }  
  }
  
  public void ā(LA graph, Node node, y.H.B.B.C_2 context) throws y.H.B.B.b {
    // The B map is registered before the Table element is read, so the column and row readers can
    // record their ids in it.
    y.H.B.B.R readContext = new y.H.B.B.R(context);
    if (readIdsClass == null) {
      readIdsClass = classForName("y.H.B.D.T$B");
    }
    readContext.ā(readIdsClass, new B());
    
    y.J.B.I realizer = (y.J.B.I) graph;
    // If there is no Table child, the table keeps its current state and only the superclass data
    // is read.
    Node child = y.H.B.B.I.Ă(node, "Table", "http://www.syvoto.com/xml/graphml");
    if (child != null) {
      ā(realizer, child, readContext);
    }
  
    // The auto-resize value, as just set by the table read, is switched off for the superclass
    // read and then restored.
    boolean autoResize = realizer.isAutoResizeTable();
    if (autoResize) {
      realizer.Ă(false);
    }
    super.ā(graph, node, readContext);
    if (autoResize) {
      realizer.Ă(true);
    }
  }
  
  /**
   * Gets called to let this reader populate the unique properties of the given
   * node realizer with values parsed from the specified XML <code>node</code>.
   */
  public void ā(final y.J.B.I realizer, Node node, final y.H.B.B.C_2 context) {
    // Each default size is taken from its attribute, or from the realizer if the attribute is
    // absent, and is then set to 0 on the realizer. Columns and rows created while the children
    // are read are therefore created with zero defaults and null default insets; the real defaults
    // are applied only at the end.
    NamedNodeMap attributes = node.getAttributes();
  
    Node value;
    value = attributes.getNamedItem("defaultColumnWidth");
    // A malformed number makes Double.parseDouble throw NumberFormatException, which propagates to
    // the caller.
    final double columnWidth = (value != null) ?
     Double.parseDouble(value.getNodeValue()) : realizer.getDefaultColumnWidth();
    realizer.setDefaultColumnWidth(0);
  
    value = attributes.getNamedItem("defaultMinimumColumnWidth");
    final double minColumnWidth = (value != null) ?
     Double.parseDouble(value.getNodeValue()) : realizer.getDefaultMinimumColumnWidth();
    realizer.setDefaultMinimumColumnWidth(0);
    
    value = attributes.getNamedItem("defaultRowHeight");
    final double rowHeight = (value != null) ?
     Double.parseDouble(value.getNodeValue()) : realizer.getDefaultRowHeight();
    realizer.setDefaultRowHeight(0);
  
    value = attributes.getNamedItem("defaultMinimumRowHeight");
    final double minRowHeight = (value != null) ?
     Double.parseDouble(value.getNodeValue()) : realizer.getDefaultMinimumRowHeight();
    realizer.setDefaultMinimumRowHeight(0);
    
    value = attributes.getNamedItem("autoResizeTable");
    // Boolean.valueOf gives true only for "true", in any letter case; any other text, such as
    // "yes", gives false.
    final boolean autoResize = (value != null) ?
     Boolean.valueOf(value.getNodeValue()).booleanValue() : realizer.isAutoResizeTable();
    
    final y.I.S columnInsets = realizer.getDefaultColumnInsets();
    realizer.setDefaultColumnInsets((y.I.S) null);
    final y.I.S rowInsets = realizer.getDefaultRowInsets();
    realizer.setDefaultRowInsets((y.I.S) null);
    
    realizer.Ă(false);
    // An array holds the two insets so that the anonymous visitor can replace them. If no
    // DefaultColumnInsets or DefaultRowInsets element exists, the insets saved above are put back.
    final y.I.S[] defaultInsets = {columnInsets, rowInsets};
    
    // Children are handled in document order: Insets sets the table insets at once, while Columns
    // and Rows update or create entries.
    forEachChild(node, new NodeVisitor() {
      public boolean visit(Node n) {
        String localName = n.getLocalName();
        if ("DefaultColumnInsets".equals(localName)) {
          defaultInsets[0] = readInsets(n);
        }
        if ("DefaultRowInsets".equals(localName)) {
          defaultInsets[1] = readInsets(n);
        }
        if ("Insets".equals(localName)) {
          realizer.getTable().ă(readInsets(n));
        }
        if ("Columns".equals(localName)) {
          readColumns((y.J.B.I.Q) realizer.getTable(), n, context);
        }
        if ("Rows".equals(localName)) {
          readRows((y.J.B.I.F) realizer.getTable(), n, context);
        }
        return true;
      }
    });
    
    final y.I.S finalColumnInsets = defaultInsets[0];
    final y.I.S finalRowInsets = defaultInsets[1];
    
    // Defaults are restored in this order: insets, widths, heights, and auto-resize last.
    realizer.setDefaultColumnInsets(finalColumnInsets);
    realizer.setDefaultRowInsets(finalRowInsets);
    
    realizer.setDefaultColumnWidth(columnWidth);
    realizer.setDefaultMinimumColumnWidth(minColumnWidth);
    
    realizer.setDefaultRowHeight(rowHeight);
    realizer.setDefaultMinimumRowHeight(minRowHeight);
    
    realizer.Ă(autoResize);
  }
  
  private void readColumns(final y.J.B.I.Q container,
    Node labelNode, final y.H.B.B.C_2 context)
  {
    forEachChild(labelNode, new NodeVisitor() {
      // The column count is fixed when the visitor is created. The first columnCount Column
      // elements update the existing columns in order, and each extra element creates a new column
      // through container.đ(). For example, with 2 existing columns and 3 elements, columns 0 and
      // 1 are updated and a third column is created. Existing columns beyond the element count are
      // kept.
      final List columns = container.Ē();
      final int columnCount = columns.size();
      int index = 0;
      public boolean visit(Node child) {
        if ("Column".equals(child.getLocalName())) {
          if (index < columnCount) {
            ā((y.J.B.I.K) columns.get(index), child, context);
          } else {
            ā(container.đ(), child, context);
          }
          ++index;
        }
        return true;
      }
    });
  }
  
  protected void ā(final y.J.B.I.K column, Node node, y.H.B.B.C_2 context) {
    NamedNodeMap attributes = node.getAttributes();
    // Needs the B map in the context, as set up by ā(LA, Node, ...). If two columns carry the same
    // id, the later one replaces the earlier one in B.
    Node value = attributes.getNamedItem("id");
    if (value != null) {
      if (readIdsClass == null) {
        readIdsClass = classForName("y.H.B.D.T$B");
      }
      ((B) context.ā(readIdsClass)).putColumn(value.getNodeValue(), column);
    }
    
    value = attributes.getNamedItem("minimumWidth");
    if (value != null) {
      // An absent attribute leaves the column's current value unchanged.
      column.Ć(Double.parseDouble(value.getNodeValue()));
    }
    
    value = attributes.getNamedItem("width");
    if (value != null) {
      column.ą(Double.parseDouble(value.getNodeValue()));
    }
    
    final y.H.B.B.C_2 finalContext = context;
    
    forEachChild(node, new NodeVisitor() {
      public boolean visit(final Node n) {
        String localName = n.getLocalName();
        if ("Insets".equals(localName)) {
          column.ā(readInsets(n));
        }
        if ("Columns".equals(localName)) {
          // The column is cast to the container type so that its nested Columns element can be
          // read recursively.
          readColumns((y.J.B.I.Q) column, n, finalContext);
        }
        return true;
      }
    });
  }
  
  private void readRows(
    final y.J.B.I.F container, Node labelNode, final y.H.B.B.C_2 context)
  {
    forEachChild(labelNode, new NodeVisitor() {
      final List rows = container.ā();
      final int rowCount = rows.size();
      int index = 0;
      public boolean visit(Node child) {
        if ("Row".equals(child.getLocalName())) {
          if (index < rowCount) {
            ā((y.J.B.I.L) rows.get(index), child, context);
          } else {
            ā(container.ă(), child, context);
          }
          ++index;
        }
        return true;
      }
    });
  }
  
  protected void ā(final y.J.B.I.L row, Node node, y.H.B.B.C_2 context) {
    NamedNodeMap attributes = node.getAttributes();
    // Mirrors the column case: the row's id goes into B, and absent attributes leave its current
    // values unchanged.
    Node value = attributes.getNamedItem("id");
    if (value != null) {
      if (readIdsClass ==null ) {
        readIdsClass = classForName("y.H.B.D.T$B");
      }
      ((B) context.ā(readIdsClass)).putRow(value.getNodeValue(), row);
    }
    
    value = attributes.getNamedItem("minimumHeight");
    if (value != null) {
      row.Ă(Double.parseDouble(value.getNodeValue()));
    }
    
    value = attributes.getNamedItem("height");
    if (value != null) {
      row.ā(Double.parseDouble(value.getNodeValue()));
    }
    
    final y.H.B.B.C_2 finalContext = context;
    
    forEachChild(node, new NodeVisitor() {
      public boolean visit(final Node n) {
        String localName = n.getLocalName();
        if ("Insets".equals(localName)) {
          row.ā(readInsets(n));
        }
        if ("Rows".equals(localName)) {
          readRows((y.J.B.I.F) row, n, finalContext);
        }
        return true;
      }
    });
  }
  
  /**
   * Each missing attribute defaults to 0, so an element with no attributes yields all-zero insets.
   */
  private static y.I.S readInsets(Node node) {
    NamedNodeMap attributes = node.getAttributes();
    Node value;
    value = attributes.getNamedItem("top");
    double top = (value != null) ?
     Double.parseDouble(value.getNodeValue()) : 0;
  
    value = attributes.getNamedItem("left");
    double left = (value != null) ?
     Double.parseDouble(value.getNodeValue()) : 0;
  
    value = attributes.getNamedItem("bottom");
    double bottom = (value != null) ?
     Double.parseDouble(value.getNodeValue()) : 0;
  
    value = attributes.getNamedItem("right");
    double right = (value != null) ?
     Double.parseDouble(value.getNodeValue()) : 0;
    return new y.I.S(top, left, bottom, right);
  }
  
  /**
   * Reads one label. Custom column or row labels go through NodeLabelReader, and all others
   * through the superclass.
   */
  protected void Ă(LA graph, Node node, y.H.B.B.C_2 context)
      throws y.H.B.B.b
  {
    boolean ignore = isFlag();
    try {
      if (NodeLabelReader.isCustomLabel(node) ) {
        NodeLabelReader labelReader = new NodeLabelReader((y.J.B.I) graph);
        aB nodeLabel = labelReader.ā(context, node);
        labelReader.Ă(context, node, nodeLabel);
        // The label is added only after it has been both created and configured, so a failure
        // while it is being read leaves it out.
        graph.addLabel(nodeLabel);
      } else {
        super.Ă(graph, node, context);
      }
    } catch (y.H.B.B.b ioe) {
      if (!ignore) {
        throw ioe;
      }
    } catch (RuntimeException iae) {
      if (!ignore) {
        throw iae;
      }
    }
  }
  
  private static interface NodeVisitor {
    boolean visit(Node node);
  }
  
  /**
   * Visits only the element children in the table namespace, in document order; text and
   * whitespace nodes are skipped. A visitor that returns false stops the loop early, and a null
   * child list visits nothing.
   */
  private static void forEachChild(Node node, NodeVisitor visitor) {
    NodeList nl = node.getChildNodes();
    if (nl != null) {
      for (int i = 0, max = nl.getLength(); i < max; ++i) {
        Node child = nl.item(i);
        if (Node.ELEMENT_NODE == child.getNodeType() &&
            "http://www.syvoto.com/xml/graphml".equals(child.getNamespaceURI()))
        {
          if(!visitor.visit(child)) {
            break;
          }
        }
      }
    }
  }
  
  /**
   * Assigns ids to columns and rows while writing.
   */
  private static final class C {
    /**
     * Ids are built from the current map size, so they run in sequence per kind from 0: the first
     * column gets column_0 and the second column_1. Asking again for the same object returns its
     * stored id.
     */
    final Map columnIds = new HashMap();
    final Map rowIds = new HashMap();
    
    String idOf(y.J.B.I.K column) {
      String id = (String) columnIds.get(column);
      if (id == null) {
        id = "column_" + Integer.toString(columnIds.size());
        columnIds.put(column, id);
      }
      return id;
    }
    
    String idOf(y.J.B.I.L row) {
      String id = (String) rowIds.get(row);
      if (id == null) {
        id = "row_" + Integer.toString(rowIds.size());
        rowIds.put(row, id);
      }
      return id;
    }
  }
  
  /**
   * Maps the ids read so far to their columns and rows.
   */
  private static final class B {
    /**
     * Ids map to the column or row objects read so far; get returns null for an unknown id, which
     * NodeLabelReader reports as a missing column or row.
     */
    final Map columns = new HashMap();
    final Map rows = new HashMap();
    
    void putColumn(String id, y.J.B.I.K column) {
      columns.put(id, column);
    }
    
    y.J.B.I.K getColumn(String id) {
      return (y.J.B.I.K) columns.get(id);
    }
    
    void putRow(String id, y.J.B.I.L row) {
      rows.put(id, row);
    }
    
    y.J.B.I.L getRow(String id) {
      return (y.J.B.I.L) rows.get(id);
    }
  }
  
  /**
   * The inherited ă(label, writer, context) writes the label content inside a NodeLabel element;
   * this class overrides ā to write the table-specific model and parameter.
   */
  private static final class NodeLabelWriter extends o {

    private final boolean inside;
    
    NodeLabelWriter(boolean inside) {
      this.inside = inside;
    }
    
    void writeLabel(aB label, y.H.B.A.K writer, y.H.B.A.E context) throws y.H.B.A.B_2 {
      writer.ă("NodeLabel", "http://www.syvoto.com/xml/graphml");
      ă(label, writer, context);
      writer.ă();
    }
    
    /**
     * Writes the offset of the label model, and a parameter carrying the id of the label's column
     * or row plus a position: verticalPosition for columns, horizontalPosition for rows. The
     * parameter element name begins with the model element name, which NodeLabelReader checks.
     */
    protected void ā(aB nodeLabel, y.H.B.A.K writer, y.H.B.A.E context) {
      y.G.k m = nodeLabel.getLabelModel();
      
      // LabelModel
      writer.ă("LabelModel", "http://www.syvoto.com/xml/graphml");
      if (inside) {
        writer.ă("ColumnNodeLabelModel",
                 "http://www.syvoto.com/xml/graphml");
        writer.ā("offset", ((y.J.B.I.N) m).getOffset());
        writer.ă();
      } else {
        writer.ă("RowNodeLabelModel",
                 "http://www.syvoto.com/xml/graphml");
        writer.ā("offset", ((y.J.B.I.M) m).getOffset());
        writer.ă();
      }
      writer.ă();
      
      // ModelParameter
      
      if (writeIdsClass == null) {
        writeIdsClass = classForName("y.H.B.D.T$C");
      }
      // Needs the C registry in the context, so these ids match the ones in the Table element.
      T.C ids =
        (T.C)context.ā(writeIdsClass);
      
      Object mp = nodeLabel.getModelParameter();
      writer.ă("ModelParameter", "http://www.syvoto.com/xml/graphml");
      if (inside) {
        writer.ă("ColumnNodeLabelModelParameter",
                 "http://www.syvoto.com/xml/graphml");
        writer.Ă("id", ids.idOf(y.J.B.I.N.Ă(nodeLabel)));
        writer.ā("inside", y.J.B.I.N.ă(mp));
        writer.ā("verticalPosition", y.J.B.I.N.ą(mp));
        writer.ă();
        
      } else {
        writer.ă("RowNodeLabelModelParameter",
                 "http://www.syvoto.com/xml/graphml");
        writer.Ă("id", ids.idOf(y.J.B.I.M.ā(nodeLabel)));
        writer.ā("inside", y.J.B.I.M.ă(mp));
        writer.ā("horizontalPosition", y.J.B.I.M.Ą(mp));
        writer.ă();
      }
      
      writer.ă();
    }
  }
  
  private static final class NodeLabelReader extends y.H.B.D.E {
    private final y.J.B.I nodeRealizer;
    
    NodeLabelReader(y.J.B.I realizer) {
      this.nodeRealizer = realizer;
    }
    
    /**
     * Records the first column or row label model element under LabelModel and the first matching
     * parameter element under ModelParameter; the inner visitors return false to stop at the first
     * match.
     */
    protected void ā(y.H.B.B.C_2 context, Node node, aB nodeLabel) {
      String[] names = {"ModelName", "ParameterName"};
      Node[] nodes = {null, null};
      
      //read the LabelModel&type and ModelParameter&type
      forEachChild(node, new NodeVisitor() {
        public boolean visit(final Node child) {
          final String localName = child.getLocalName();
          if ("LabelModel".equals(localName) ) {
            forEachChild(child, new NodeVisitor() {
              public boolean visit(Node n) {
                String localName = n.getLocalName();
                if ("ColumnNodeLabelModel".equals(localName) ||
                    "RowNodeLabelModel".equals(localName))
                {
                  names[0] = localName;
                  nodes[0] = n;
                  return false;
                }
                return true;
              }
            });
          }
          if ("ModelParameter".equals(localName)) {
            forEachChild(child, new NodeVisitor() {
              public boolean visit(Node n) {
                String localName = n.getLocalName();
                if("ColumnNodeLabelModelParameter".equals(localName) ||
                   "RowNodeLabelModelParameter".equals(localName))
                {
                  names[1] = localName;
                  nodes[1] = n;
                  return false;
                }
                return true;
              }
            });
          }
          return true;
        }
      });
      
      // 1st is LabelModel 2nd is ModelParameter. 
      // They match if the ParameterName starts with the ModelName. 
      if (!names[1].startsWith(names[0])) {
        throw new IllegalArgumentException(
          "Model parameter not applicable for label model.");
      }
      
      // Here we have valid model and parameter
      // Read the properties depending on the type  
      Node item;
      NamedNodeMap map = nodes[0].getAttributes();
      
      item = map.getNamedItem("offset");
      if (item == null) {
        throw new IllegalArgumentException(
            "Missing \"offset\" attribute for node " + names[0] + ".");
      }
      double offset = Double.parseDouble(item.getNodeValue());
  
      map = nodes[1].getAttributes();
      
      item = map.getNamedItem("id");
      if (item == null) {
        throw new IllegalArgumentException(
            "Missing \"id\" attribute for node " + names[1] + ".");
      }
      String id = item.getNodeValue();
      
      item = map.getNamedItem("inside");
      if (item == null) {
        throw new IllegalArgumentException(
            "Missing \"inside\" attribute for node " + names[1] + ".");
      }
      boolean inside = Boolean.valueOf(item.getNodeValue()).booleanValue();
      
      // The column lookup only succeeds if the Table element was read earlier into the same
      // context, which is the order ā(LA, Node, ...) follows.
      if (names[0].startsWith("Column")) {
        if (readIdsClass == null) {
          readIdsClass = classForName("y.H.B.D.T$B");
        }
        y.J.B.I.K column;
        column = ((T.B) context.ā(readIdsClass)).getColumn(id);
        if (column == null) {
          throw new IllegalArgumentException(
              "Missing column for label (column id: " + id + ").");
        }
        
        item = map.getNamedItem("verticalPosition");
        if (item == null) {
          throw new IllegalArgumentException(
              "Missing \"verticalPosition\" attribute for node "
               + names[1] + ".");
        }
        double verticalPosition = Double.parseDouble(item.getNodeValue());
        
        nodeLabel.setLabelModel(
          new y.J.B.I.N(offset),
          y.J.B.I.N.ā(column, inside, verticalPosition)
        );
        
      } else { // RowNodeLabelModel
        if (readIdsClass == null) {
          readIdsClass = classForName("y.H.B.D.T$B");
        }
        y.J.B.I.L row;
        row = ((T.B) context.ā(readIdsClass)).getRow(id);
        if (row == null) {
          throw new IllegalArgumentException(
              "Missing row for label (row id: " + id + ").");
        }
        
        item = map.getNamedItem("horizontalPosition");
        if (item == null) {
          throw new IllegalArgumentException(
              "Missing \"horizontalPosition\" attribute for node "
              + names[1] + ".");
        }
        double horizontalPosition = Double.parseDouble(item.getNodeValue());
        
        nodeLabel.setLabelModel(
          new y.J.B.I.M(offset),
          y.J.B.I.M.ā(row, inside, horizontalPosition)
        );
      }
    }
    
    protected aB ā(y.H.B.B.C_2 context, Node node) {
      // New labels come from the realizer's own createNodeLabel.
      return nodeRealizer.createNodeLabel();
    }
    
    /**
     * True only if the modelName attribute is "custom" and the LabelModel child holds a column or
     * row label model element; otherwise the superclass reads the label.
     */
    static boolean isCustomLabel(
      Node labelNode)
    {
      NamedNodeMap map =
       labelNode.getAttributes();
      
      Node item = map.getNamedItem("modelName");
      if (item != null && "custom".equals(item.getNodeValue())) {
        final boolean[] custom = new boolean[] { false };
        
        item = y.H.B.B.I.Ă(
            labelNode, "LabelModel", "http://www.syvoto.com/xml/graphml"
        );
        if (item != null) {
          forEachChild(item, new NodeVisitor() {
            public boolean visit(Node node) {
              String localName = node.getLocalName();
              if ("ColumnNodeLabelModel".equals(localName) ||
                  "RowNodeLabelModel".equals(localName))
              {
                custom[0] = true;
                return false;
              }
              return true;
            }
          });
        }
        return custom[0];
      }
      return false;
    }
  }
  
  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so callers need no checked
   * handling.
   */
  static Class classForName(String stringValue) {
    try {
      return Class.forName(stringValue);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
