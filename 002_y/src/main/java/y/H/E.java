/*
 * Converts between a gA graph and a GraphML document through an in-memory DOM. Reading parses the
 * whole stream and maps each key id to its attr.name. It then creates one graph node per node
 * element and one edge per edge element, applying the data values found under those names. Writing
 * declares a fixed set of keys whose ids equal their names, names nodes n plus index and edges e
 * plus index, and serializes as indented UTF-8. A static registry, shared by all instances and
 * guarded by one lock, translates between public names and class names in both directions.
 */
package y.H;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import y.A.J;
import y.A.V;
import y.G.T_2;
import y.J.gA;

/**
 * Reads and writes GraphML. Nodes carry their label, center, size and fill color, edges their
 * label, line color and bends, each as a data element whose key declares its name. Classes can
 * be registered under a public name ({@link #Ă(String, String)}); type names written to and read
 * from files go through that table ({@link #ć(String)}, {@link #Ć(String)}), so a class can be
 * renamed without breaking files that name it.
 */
public class E extends G {
  private static final String NS = "http://graphml.graphdrawing.org/xmlns";

  /** Public name to class name. */
  private static final Map PUBLIC_TO_CLASS = new HashMap();
  /** Class name to public name. */
  private static final Map CLASS_TO_PUBLIC = new HashMap();

  /** Registers the class with the given name under the given public name. */
  public static void Ă(String publicName, String className) {
    // A single lock on PUBLIC_TO_CLASS guards both maps, so the two directions are always updated
    // together; registering a public name again replaces its class name.
    synchronized (PUBLIC_TO_CLASS) {
      PUBLIC_TO_CLASS.put(publicName, className);
      CLASS_TO_PUBLIC.put(className, publicName);
    }
  }

  /** Returns the class name registered for the public name, or the name itself if none is. */
  public static String Ć(String publicName) {
    synchronized (PUBLIC_TO_CLASS) {
      final String className = (String) PUBLIC_TO_CLASS.get(publicName);
      // Unregistered names map to themselves, so with nothing registered Ć of a.B returns a.B; ć
      // falls back the same way.
      return className != null ? className : publicName;
    }
  }

  /** Returns the public name registered for the class name, or the name itself if none is. */
  public static String ć(String className) {
    synchronized (PUBLIC_TO_CLASS) {
      final String publicName = (String) CLASS_TO_PUBLIC.get(className);
      return publicName != null ? publicName : className;
    }
  }

  public String ā() {
    return "GraphML Format";
  }

  public String ă() {
    return "graphml";
  }

  public boolean Ă() {
    return true;
  }

  public boolean ą() {
    return true;
  }

  public void ā(gA graph, InputStream stream) throws IOException {
    final Document doc;
    try {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // With this feature set, the parser rejects any document that contains a DOCTYPE
      // declaration, and the resulting SAXException becomes an IOException below.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      doc = factory.newDocumentBuilder().parse(stream);
    } catch (ParserConfigurationException | SAXException e) {
      throw new IOException("Invalid GraphML: " + e.getMessage(), e);
    }
    // key id to attribute name
    final Map keys = new HashMap();
    // The wildcard matches key, node and edge elements in any namespace, and
    // getElementsByTagNameNS finds them at any depth, in document order.
    final NodeList keyElements = doc.getElementsByTagNameNS("*", "key");
    for (int i = 0; i < keyElements.getLength(); i++) {
      final Element k = (Element) keyElements.item(i);
      // A key without attr.name is known by its id, so data lookups then use the id; a repeated id
      // keeps the last key read.
      keys.put(k.getAttribute("id"), k.hasAttribute("attr.name") ? k.getAttribute("attr.name") : k.getAttribute("id"));
    }
    final Map nodes = new HashMap();
    // All nodes are created before any edge, so an edge may refer to nodes that appear after it in
    // the file.
    final NodeList nodeElements = doc.getElementsByTagNameNS("*", "node");
    for (int i = 0; i < nodeElements.getLength(); i++) {
      final Element n = (Element) nodeElements.item(i);
      final Map data = data(n, keys);
      // Missing values fall back to 0 for x and y and to 30 for width and height: a node carrying
      // only x 5 gets x 5, y 0 and a 30 by 30 size.
      final V v = graph.ā(number(data, "x", 0.0), number(data, "y", 0.0), number(data, "width", 30.0),
          number(data, "height", 30.0), data.containsKey("label") ? (String) data.get("label") : "");
      if (data.containsKey("fill")) {
        try {
          graph.Ģ(v).setFillColor(H.ĉ((String) data.get("fill")));
        } catch (IllegalArgumentException ex) {
          throw new IOException("Not a color in GraphML: " + data.get("fill"), ex);
        }
      }
      // Nodes are indexed by their id attribute; with a repeated id the earlier node stays in the
      // graph but no edge can reach it.
      nodes.put(n.getAttribute("id"), v);
    }
    final NodeList edgeElements = doc.getElementsByTagNameNS("*", "edge");
    for (int i = 0; i < edgeElements.getLength(); i++) {
      final Element e = (Element) edgeElements.item(i);
      // An edge naming an unknown source or target id aborts the read with an IOException, and the
      // nodes and edges created up to then stay in the graph.
      final V source = (V) nodes.get(e.getAttribute("source"));
      final V target = (V) nodes.get(e.getAttribute("target"));
      if (source == null || target == null) {
        throw new IOException("GraphML edge with an unknown end node: " + e.getAttribute("id"));
      }
      final J edge = graph.ā(source, target);
      final Map data = data(e, keys);
      if (data.containsKey("label")) {
        graph.ę(edge).setLabelText((String) data.get("label"));
      }
      if (data.containsKey("stroke")) {
        try {
          graph.ę(edge).setLineColor(H.ĉ((String) data.get("stroke")));
        } catch (IllegalArgumentException ex) {
          throw new IOException("Not a color in GraphML: " + data.get("stroke"), ex);
        }
      }
      // The bends value holds whitespace-separated numbers read as x y pairs: 10 20 30 40 adds
      // (10, 20) and (30, 40) to the path. Blank text adds nothing, and an odd count such as 10 20
      // 30 is rejected before any point is added.
      if (data.containsKey("bends")) {
        final String text = ((String) data.get("bends")).trim();
        if (!text.isEmpty()) {
          final String[] parts = text.split("\\s+");
          if (parts.length % 2 != 0) {
            throw new IOException("GraphML bends need pairs of coordinates: " + text);
          }
          final T_2 path = graph.Ē(edge);
          for (int k = 0; k < parts.length; k += 2) {
            path.addPoint(parse(parts[k]), parse(parts[k + 1]));
          }
        }
      }
    }
  }

  private static double parse(String text) throws IOException {
    try {
      return Double.parseDouble(text);
    } catch (NumberFormatException e) {
      // The message carries the offending text; the NumberFormatException is not attached as the
      // cause.
      throw new IOException("Not a number in GraphML: " + text);
    }
  }

  private static double number(Map data, String name, double fallback) throws IOException {
    // The value is trimmed first, so a value with spaces around 4.5 still reads as 4.5.
    return data.containsKey(name) ? parse(((String) data.get(name)).trim()) : fallback;
  }

  /** Collects the data children of the element by attribute name. */
  private static Map data(Element owner, Map keys) {
    // Only direct data children count; data under an undeclared key is stored under its raw key
    // value, and a repeated key keeps the last value.
    final Map result = new HashMap();
    for (org.w3c.dom.Node c = owner.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof Element && "data".equals(c.getLocalName())) {
        final String key = ((Element) c).getAttribute("key");
        final Object name = keys.get(key);
        result.put(name != null ? name : key, c.getTextContent());
      }
    }
    return result;
  }

  public void ā(gA graph, OutputStream stream) throws IOException {
    final Document doc;
    try {
      final DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      doc = builder.newDocument();
    } catch (ParserConfigurationException e) {
      throw new IOException(e.getMessage(), e);
    }
    final Element root = doc.createElementNS(NS, "graphml");
    doc.appendChild(root);
    // Each row gives id, domain and type; id and attr.name are written equal, so reading maps
    // every key to its own name.
    final String[][] keys = {
        {"label", "all", "string"}, {"x", "node", "double"}, {"y", "node", "double"},
        {"width", "node", "double"}, {"height", "node", "double"}, {"fill", "node", "string"},
        {"stroke", "edge", "string"}, {"bends", "edge", "string"}};
    for (int i = 0; i < keys.length; i++) {
      final Element k = doc.createElementNS(NS, "key");
      k.setAttribute("id", keys[i][0]);
      k.setAttribute("for", keys[i][1]);
      k.setAttribute("attr.name", keys[i][0]);
      k.setAttribute("attr.type", keys[i][2]);
      root.appendChild(k);
    }
    final Element g = doc.createElementNS(NS, "graph");
    g.setAttribute("id", "G");
    // Every edge is written with its source() end as source and its target() end as target,
    // matching the directed default.
    g.setAttribute("edgedefault", "directed");
    root.appendChild(g);
    final V[] nodes = graph.ğ();
    for (int i = 0; i < nodes.length; i++) {
      final y.J.LA r = graph.Ģ(nodes[i]);
      final Element n = doc.createElementNS(NS, "node");
      // Edges refer to their ends with the same n plus index scheme, which lets the reader's id
      // map connect them again.
      n.setAttribute("id", "n" + nodes[i].index());
      // Only nodes with at least one label get a label entry; when reading, a node without one
      // gets the empty label.
      if (r.labelCount() > 0) {
        addData(doc, n, "label", r.getLabelText());
      }
      addData(doc, n, "x", String.valueOf(graph.Ĕ(nodes[i])));
      addData(doc, n, "y", String.valueOf(graph.Đ(nodes[i])));
      addData(doc, n, "width", String.valueOf(graph.Ē(nodes[i])));
      addData(doc, n, "height", String.valueOf(graph.ę(nodes[i])));
      if (r.getFillColor() != null) {
        addData(doc, n, "fill", H.ā(r.getFillColor()));
      }
      g.appendChild(n);
    }
    final J[] edges = graph.Đ();
    for (int i = 0; i < edges.length; i++) {
      final y.J.y_2 r = graph.ę(edges[i]);
      final Element e = doc.createElementNS(NS, "edge");
      e.setAttribute("id", "e" + edges[i].index());
      e.setAttribute("source", "n" + edges[i].source().index());
      e.setAttribute("target", "n" + edges[i].target().index());
      if (r.labelCount() > 0) {
        // At most one label is written per edge, the one returned by getLabel().
        addData(doc, e, "label", r.getLabel().getText());
      }
      if (r.getLineColor() != null) {
        addData(doc, e, "stroke", H.ā(r.getLineColor()));
      }
      final T_2 path = graph.Ē(edges[i]);
      // A path without points writes no bends entry, and the reader then adds no points either.
      if (path.pointCount() > 0) {
        final StringBuffer sb = new StringBuffer();
        for (int k = 0; k < path.pointCount(); k++) {
          final y.I.O p = path.getPoint(k);
          // Each point writes its ā and Ą fields as one space-separated pair, and pairs are also
          // separated by single spaces; this is the shape the reader splits and passes to addPoint
          // in the same order.
          sb.append(k > 0 ? " " : "").append(p.ā).append(' ').append(p.Ą);
        }
        addData(doc, e, "bends", sb.toString());
      }
      g.appendChild(e);
    }
    try {
      // Transformer failures come back as an IOException carrying the transformer's message.
      final Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      t.transform(new DOMSource(doc), new StreamResult(stream));
    } catch (TransformerException ex) {
      throw new IOException(ex.getMessage(), ex);
    }
  }

  private static void addData(Document doc, Element owner, String key, String value) {
    final Element d = doc.createElementNS(NS, "data");
    d.setAttribute("key", key);
    d.setTextContent(value);
    owner.appendChild(d);
  }
}
