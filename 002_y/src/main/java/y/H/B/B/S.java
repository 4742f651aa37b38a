/*
 * Collects the values of one key for its items and passes each to the acceptor through Ċ. ā(C_2,
 * Element) runs first on the key declaration and fixes the scope and maybe the default value.
 * ā(C_2, Node) then reads each data element and records its item in items. ā(C_2) gives the
 * default to every node, edge or graph of the scope that items lacks, so it only gives correct
 * results after all the per-element calls. Subclasses supply Ă, which parses both data and default
 * elements.
 */
package y.H.B.B;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the data of one GraphML key and hands the value of each item to a data acceptor
 * ({@link #setAcceptor(y.A.H)}). It is set up from the key declaration ({@link #ā(C_2, Element)}), which may
 * give a default value; when asked to ({@link #setApplyingDefault(boolean)}), the items of the key's scope that have
 * no data element get that default once all data is read. Subclasses tell how a value is read from
 * the text of an element.
 */
public abstract class S implements f {
  private y.A.H acceptor;
  private Object defaultValue;
  private boolean defaultExists;
  private boolean applyingDefault;
  /**
   * Stays null until ā(C_2, Element) runs. While it is null, ā(Element) accepts every key
   * declaration and ā(C_2) writes no defaults, because none of its branches matches.
   */
  private y.H.B.D_2 scope;
  /**
   * Holds every item seen by ā(C_2, Node), even when its value read as null. Nothing here clears
   * it, so a reader used again keeps the items of the earlier read.
   */
  private final Set items = new HashSet();

  protected S() {
  }

  /** Sets the acceptor the values read are handed to. */
  public void setAcceptor(final y.A.H acceptor) {
    this.acceptor = acceptor;
  }

  /** Returns the acceptor the values read are handed to. */
  public y.A.H getAcceptor() {
    return acceptor;
  }

  /** Sets the default value, used unless the key declaration gives one. */
  public void setDefaultValue(final Object defaultValue) {
    this.defaultValue = defaultValue;
  }

  /** Sets whether items without a data element get the default value at the end of the read. */
  public void setApplyingDefault(final boolean applyingDefault) {
    this.applyingDefault = applyingDefault;
  }

  /** Returns whether the key declaration gives a default value. */
  public boolean isDefaultExists() {
    return defaultExists;
  }

  /** Returns the default value. */
  public Object getDefaultValue() {
    return defaultValue;
  }

  /**
   * Sets this reader up from the key declaration: the kind of element the key is for, and the
   * default value held by its <code>default</code> child, if it has one.
   */
  public void ā(final C_2 context, final Element keyDefinition) throws b {
    scope = y.H.B.A_2.Ă(keyDefinition);
    // Only the first element child named default counts; text and other node kinds are passed
    // over. A declaration without such a child leaves defaultValue as setDefaultValue set it, and
    // defaultExists false.
    for (Node child = keyDefinition.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE && "default".equals(child.getLocalName())) {
        defaultValue = Ă(context, child);
        defaultExists = true;
        break;
      }
    }
  }

  /** Returns whether the key declaration is for the kind of element this reader was set up for. */
  public boolean ā(final Element keyDefinition) {
    return scope == null || scope == y.H.B.A_2.Ă(keyDefinition);
  }

  public L ā() {
    return L.ā;
  }

  /** Reads the data element and hands its value for the current item to the acceptor. */
  public void ā(final C_2 context, final Node dataNode) throws b {
    final Object item = context.Ă();
    final Object value = Ă(context, dataNode);
    // The item is recorded before the null check. An item whose data element reads as null still
    // counts as having data, so it gets no default later.
    items.add(item);
    if (value != null && acceptor != null) {
      Ċ(item, value);
    }
  }

  /** Gives the items of the key's scope that had no data element the default value, if asked to. */
  public void ā(final C_2 context) throws b {
    // Returns when defaults are off, when there is no default from either source, or when there is
    // no acceptor. Ċ calls the acceptor directly and would fail on a null one.
    if (!applyingDefault || defaultValue == null || acceptor == null) {
      return;
    }
    final y.A.E graph = context.ă();
    if (scope == y.H.B.D_2.ă) {
      final y.A.V[] nodes = graph.ğ();
      for (int i = 0; i < nodes.length; i++) {
        if (!items.contains(nodes[i])) {
          Ċ(nodes[i], defaultValue);
        }
      }
    } else if (scope == y.H.B.D_2.ā) {
      final y.A.J[] edges = graph.Đ();
      for (int i = 0; i < edges.length; i++) {
        if (!items.contains(edges[i])) {
          Ċ(edges[i], defaultValue);
        }
      }
    } else if (scope == y.H.B.D_2.ć && !items.contains(graph)) {
      Ċ(graph, defaultValue);
    }
  }

  /** Hands the value of the item to the acceptor. */
  protected void Ċ(final Object item, final Object value) {
    acceptor.ā(item, value);
  }

  /** Reads the value held by the element (a data or a default element); null if it holds none. */
  protected abstract Object Ă(C_2 context, Node node) throws b;
}
