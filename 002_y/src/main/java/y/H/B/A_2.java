/*
 * Sets up and runs GraphML reads and writes; an instance holds lists of serializers,
 * deserializers, key writers and providers, plus properties and namespace prefixes. Each public
 * read or write builds a new registry, fills it through the protected hook methods in a fixed
 * order, and hands it to a one-shot Reading or Writing. Reading first turns key declarations into
 * readers, then builds nodes recursively, creates edges once all nodes exist, and finally lets
 * each reader finish. Writing collects key writers from providers, declares them as d0, d1 and so
 * on, and then writes the graph tree with generated ids.
 */
package y.H.B;

import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * GraphML input and output of graphs. This part reads the declarations of data keys: the
 * <code>key</code> elements that give a key's name (<code>attr.name</code>), the kind of element
 * it is for (<code>for</code>) and the type of its values (<code>attr.type</code>).
 * <p>
 * An instance is the setup of reads and writes: the serializers and deserializers of values
 * ({@link #ā(y.H.B.A.T)}, {@link #ā(y.H.B.B.P)}), the writers of data keys and their providers
 * ({@link #Ă(y.H.B.A.f)}, {@link #Ă(y.H.B.A.__)}), the providers of readers of data keys
 * ({@link #Ă(y.H.B.B.U)}), the namespaces of the output and the properties of reads and writes
 * ({@link #Ă(String, Object)}). Each read ({@link #ā(y.A.E, Document)}) and each write
 * ({@link #ā(y.A.E, y.H.B.A.K)}) is set up through the protected methods, which subclasses extend.
 * </p>
 */
public class A_2 {
  /**
   * The scopes that a for value is matched against by toString; any other value yields null.
   */
  private static final D_2[] SCOPES = {D_2.ă, D_2.ā, D_2.ć};
  /**
   * Type names are matched by toString; a name missing from this table decodes as null, not as
   * text.
   */
  private static final y.H.B.B_2[] TYPES = {y.H.B.B_2.ą, y.H.B.B_2.ā, y.H.B.B_2.Ă, y.H.B.B_2.ć, y.H.B.B_2.Ċ, y.H.B.B_2.Ą, y.H.B.B_2.Ĉ};

  /** The namespace of GraphML. */
  static final String GRAPHML_NS = "http://graphml.graphdrawing.org/xmlns";
  /** The property that makes reads ignore the ports named at edge ends. */
  static final String IGNORE_PORTS = "y.io.graphml.input.DeserializationProperties.IGNORE_PORTS";
  /** The output property whose text is written as a comment at the top of the document. */
  static final String HEADER_COMMENT = "HeaderComment";

  private final List serializers = new ArrayList();
  private final List deserializers = new ArrayList();
  private final List outputHandlers = new ArrayList();
  private final List outputProviders = new ArrayList();
  private final List inputProviders = new ArrayList();
  private final Map properties = new LinkedHashMap();
  private final Map namespaces = new LinkedHashMap();

  /** Creates a setup with the handlers registered by {@link #ċ()}. */
  public A_2() {
    // ċ can be overridden and runs during construction, before any subclass field initializers, so
    // an override can only rely on the state of this class.
    ċ();
  }

  /**
   * Registers the handlers every read and write of this setup has. This class registers the
   * serializer and deserializer of XML values (DOM nodes), so that data held as XML is written and
   * read as it is; subclasses add their own.
   */
  protected void ċ() {
    final XmlValues xml = new XmlValues();
    // The same XmlValues object goes into both lists, so DOM values are written and read by one
    // class, ahead of any handler added after construction.
    ā((y.H.B.A.T) xml);
    ā((y.H.B.B.P) xml);
  }

  /** Adds a serializer of values; those added first are asked first. */
  public void ā(final y.H.B.A.T serializer) {
    if (serializer != null) {
      serializers.add(serializer);
    }
  }

  /** Adds a deserializer of values; those added first are asked first. */
  public void ā(final y.H.B.B.P deserializer) {
    if (deserializer != null) {
      deserializers.add(deserializer);
    }
  }

  /**
   * Adds a writer of a data key. The kind of element it writes data of is the one its key
   * declaration names (its <code>for</code> attribute); without one it writes data of all.
   */
  public void Ă(final y.H.B.A.f handler) {
    // Handlers added here are wrapped into one provider per write by ą, each paired with the scope
    // read from its for attribute.
    if (handler != null) {
      outputHandlers.add(handler);
    }
  }

  /** Adds a provider of writers of data keys, asked at the start of each write. */
  public void Ă(final y.H.B.A.__ provider) {
    if (provider != null) {
      outputProviders.add(provider);
    }
  }

  /** Adds a provider of readers of data keys, asked for each key declaration read. */
  public void Ă(final y.H.B.B.U provider) {
    if (provider != null) {
      inputProviders.add(provider);
    }
  }

  /** Sets a property of the reads and writes of this setup. */
  public void Ă(final String name, final Object value) {
    // The same map serves reads, as the Map service, and writes, as the Map service and as output
    // properties.
    properties.put(name, value);
  }

  /** Declares the prefix written for the namespace in the output. */
  public void Ă(final String namespace, final String prefix) {
    // Keyed by namespace, so declaring a namespace again replaces its prefix; a null prefix
    // becomes a default namespace declaration when V queues it.
    namespaces.put(namespace, prefix);
  }

  // ---- setup of reads ----

  /** Registers the services of the read context. This class offers the properties as a {@link Map}. */
  protected void ă(final y.A.E graph, final y.H.B.B.a registry) {
    // The view cannot be changed but is live; Reading copies the registry's service map, and this
    // view still reflects later property changes.
    registry.ā(Map.class, Collections.unmodifiableMap(properties));
  }

  /** Registers the listeners of a read and the deserializers of values. */
  protected void Ă(final y.A.E graph, final y.H.B.B.a registry) {
    for (Iterator it = deserializers.iterator(); it.hasNext();) {
      registry.ā((y.H.B.B.P) it.next());
    }
  }

  /** Registers the providers of readers of data keys. */
  protected void Ą(final y.A.E graph, final y.H.B.B.a registry) {
    for (Iterator it = inputProviders.iterator(); it.hasNext();) {
      registry.ā((y.H.B.B.U) it.next());
    }
  }

  /**
   * Returns what creates the nodes and edges of a read: this class creates them in the graph read
   * into, with the edge ends attached to the nodes themselves.
   */
  protected y.H.B.B.c ā(final y.H.B.B.a registry, final y.A.E graph) {
    // The registry and the graph are not used here; each read gets a new Creator.
    return new Creator();
  }

  // ---- setup of writes ----

  /** Registers the listeners of a write and the serializers of values. */
  protected void ā(final y.A.E graph, final y.H.B.A.I registry) {
    for (Iterator it = serializers.iterator(); it.hasNext();) {
      registry.ā((y.H.B.A.T) it.next());
    }
  }

  /** Registers the services of the write context. This class offers the properties as a {@link Map}. */
  protected void Ă(final y.A.E graph, final y.H.B.A.I registry) {
    registry.ā(Map.class, Collections.unmodifiableMap(properties));
  }

  /** Registers the providers of writers of data keys, including one for the writers added directly. */
  protected void ą(final y.A.E graph, final y.H.B.A.I registry) {
    // The handler list is copied now, so handlers added after this point do not join this write;
    // scopes are worked out from each handler's attributes when the provider runs.
    if (!outputHandlers.isEmpty()) {
      final List handlers = new ArrayList(outputHandlers);
      // This provider is registered before the explicit providers, so its handlers get the lowest
      // key ids, starting at d0.
      registry.Ă(new y.H.B.A.__() {
        public void ā(final y.H.B.A.b context) {
          for (Iterator it = handlers.iterator(); it.hasNext();) {
            final y.H.B.A.f handler = (y.H.B.A.f) it.next();
            context.ā(handler, scopeOf(handler));
          }
        }
      });
    }
    for (Iterator it = outputProviders.iterator(); it.hasNext();) {
      registry.Ă((y.H.B.A.__) it.next());
    }
  }

  /** Sets the properties of the output. This class copies the properties of the setup. */
  protected void Ć(final y.A.E graph, final y.H.B.A.I registry) {
    for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
      final Map.Entry entry = (Map.Entry) it.next();
      registry.ā((String) entry.getKey(), entry.getValue());
    }
  }

  /** Returns the kind of element named by the <code>for</code> attribute of the handler's key, or null. */
  private static D_2 scopeOf(final y.H.B.A.f handler) {
    // Scans the declaration attributes for a J named for. Without one, or with an unknown value,
    // the result is null, and the writer then emits data for every kind of element.
    for (Iterator it = handler.Ă().iterator(); it.hasNext();) {
      final Object attribute = it.next();
      if (attribute instanceof y.H.B.A.J && "for".equals(((y.H.B.A.J) attribute).getName())) {
        final String name = ((y.H.B.A.J) attribute).getValue();
        for (int i = 0; i < SCOPES.length; i++) {
          if (SCOPES[i].toString().equals(name)) {
            return SCOPES[i];
          }
        }
      }
    }
    return null;
  }

  /** Creates the XML writer of a byte stream with the given encoding. */
  protected y.H.B.A.K ā(final OutputStream stream, final String encoding) throws y.H.B.A.B_2 {
    final y.H.B.A.V writer = new y.H.B.A.V(stream, encoding);
    ā(writer);
    return writer;
  }

  /** Creates the XML writer of a character stream. */
  protected y.H.B.A.K ā(final Writer stream) throws y.H.B.A.B_2 {
    final y.H.B.A.V writer = new y.H.B.A.V(stream);
    ā(writer);
    return writer;
  }

  /** Sets up a new XML writer: the default namespace is GraphML, and the declared prefixes follow. */
  protected void ā(final y.H.B.A.V writer) {
    // GraphML is queued as the default namespace first, so the graphml element and its children
    // need no prefix. The declared prefixes follow in insertion order, and all of them land on the
    // first start element.
    writer.Ć("", GRAPHML_NS);
    for (Iterator it = namespaces.entrySet().iterator(); it.hasNext();) {
      final Map.Entry entry = (Map.Entry) it.next();
      writer.Ć((String) entry.getValue(), (String) entry.getKey());
    }
  }

  // ---- reading and writing ----

  /** Reads the graph held by the GraphML document into the given graph. */
  public void ā(final y.A.E graph, final Document document) throws y.H.B.B.b {
    final y.H.B.B.a registry = new y.H.B.B.a();
    // The hooks run in this order: services, then listeners and deserializers, then providers of
    // key readers, then the creator, which can already see what the earlier hooks registered.
    ă(graph, registry);
    Ă(graph, registry);
    Ą(graph, registry);
    final y.H.B.B.c creator = ā(registry, graph);
    new Reading(graph, registry, creator).read(document);
  }

  /** Writes the graph as a GraphML document with the given writer. */
  public void ā(final y.A.E graph, final y.H.B.A.K writer) throws y.H.B.A.B_2 {
    final y.H.B.A.I registry = new y.H.B.A.I();
    // The write hooks run in this order: serializers, services, key writer providers, then output
    // properties; a new registry for each call keeps writes independent of one another.
    ā(graph, registry);
    Ă(graph, registry);
    ą(graph, registry);
    Ć(graph, registry);
    new Writing(graph, registry, writer).write();
  }

  /** Writes the graph as a GraphML document to the stream, in UTF-8. */
  public void ā(final y.A.E graph, final OutputStream stream) throws y.H.B.A.B_2 {
    // Goes through ā(stream, encoding), so the new V gets GraphML as its default namespace and the
    // declared prefixes.
    ā(graph, ā(stream, "UTF-8"));
  }

  /** Returns whether the key declaration is for the given kind of element. */
  public static boolean ā(final Element keyDefinition, final D_2 scope) {
    // getAttribute gives "" for a declaration without for, so such a declaration matches no scope.
    return scope.toString().equals(keyDefinition.getAttribute("for"));
  }

  /** Returns whether the key declaration has the given name. */
  public static boolean ā(final Element keyDefinition, final String name) {
    // A null name never matches, even for a declaration that has no attr.name.
    return name != null && name.equals(keyDefinition.getAttribute("attr.name"));
  }

  /** Returns whether the values of the declared key have the given type. */
  public static boolean ā(final Element keyDefinition, final y.H.B.B_2 type) {
    // Compares by identity with the decoded type, so an unknown attr.type matches only a null type
    // argument.
    return type == ā(keyDefinition);
  }

  /**
   * Returns the kind of element the key is declared for, or null if the declaration names none
   * of node, edge and graph.
   */
  public static D_2 Ă(final Element keyDefinition) {
    final String scope = keyDefinition.getAttribute("for");
    for (int i = 0; i < SCOPES.length; i++) {
      if (SCOPES[i].toString().equals(scope)) {
        return SCOPES[i];
      }
    }
    return null;
  }

  /** Returns the name of the declared key, or null if it has none. */
  public static String ă(final Element keyDefinition) {
    // hasAttribute tells a missing name, which gives null, apart from an empty one, which gives
    // "".
    return keyDefinition.hasAttribute("attr.name") ? keyDefinition.getAttribute("attr.name") : null;
  }

  /**
   * Returns the type of the values of the declared key: the one named by <code>attr.type</code>,
   * or text values ({@link y.H.B.B_2#ą}) if it names none; null for a type that is not known.
   */
  public static y.H.B.B_2 ā(final Element keyDefinition) {
    if (!keyDefinition.hasAttribute("attr.type")) {
      return y.H.B.B_2.ą;
    }
    final String type = keyDefinition.getAttribute("attr.type");
    for (int i = 0; i < TYPES.length; i++) {
      if (TYPES[i].toString().equals(type)) {
        return TYPES[i];
      }
    }
    return null;
  }

  // ---- readers of data keys by value type ----

  /** Reads text data. */
  public static class P extends y.H.B.B.S {
    protected Object Ă(final y.H.B.B.C_2 context, final Node node) {
      // The value is the whole text content, including that of descendants, without trimming.
      return node.getTextContent();
    }
  }

  /** Base of the readers of data held as the text of a number or a boolean. */
  private abstract static class Typed extends y.H.B.B.S {
    protected Object Ă(final y.H.B.B.C_2 context, final Node node) throws y.H.B.B.b {
      // Blank data yields null rather than an error, and whitespace is trimmed first, so " 42 "
      // reads as 42.
      final String text = node.getTextContent().trim();
      if (text.length() == 0) {
        return null;
      }
      try {
        return parse(text);
      } catch (NumberFormatException e) {
        // Parse failures are rethrown as y.H.B.B.b, with the offending text in the message.
        throw new y.H.B.B.b("Invalid value: " + text, e);
      }
    }

    abstract Object parse(String text);
  }

  /** Reads int data. */
  public static class B_2 extends Typed {
    /**
     * Integer.valueOf rejects decimals and out-of-range text, such as "3.0" or "3000000000", which
     * then surface as read errors.
     */
    Object parse(final String text) {
      return Integer.valueOf(text);
    }

    protected void Ċ(final Object item, final Object value) {
      // Unboxes the value to an int before passing it on.
      getAcceptor().ā(item, ((Number) value).intValue());
    }
  }

  /** Reads double data. */
  public static class G extends Typed {
    Object parse(final String text) {
      return Double.valueOf(text);
    }

    protected void Ċ(final Object item, final Object value) {
      getAcceptor().ā(item, ((Number) value).doubleValue());
    }
  }

  /** Reads float data; the values are handed on as doubles. */
  public static class I extends Typed {
    Object parse(final String text) {
      // Float precision applies: "0.1" is parsed as a float and then widened, so the double passed
      // on is 0.10000000149011612.
      return Float.valueOf(text);
    }

    protected void Ċ(final Object item, final Object value) {
      getAcceptor().ā(item, ((Number) value).doubleValue());
    }
  }

  /** Reads boolean data: the text "true" (in any case) is true, all else false. */
  public static class H extends Typed {
    Object parse(final String text) {
      // Boolean.valueOf never fails, so this reader raises no format error, and "yes" or "1" read
      // as false.
      return Boolean.valueOf(text);
    }

    protected void Ċ(final Object item, final Object value) {
      getAcceptor().ā(item, ((Boolean) value).booleanValue());
    }
  }

  /** Reads long data. */
  public static class L extends Typed {
    /**
     * Unlike the other typed readers, this one does not override Ċ.
     */
    Object parse(final String text) {
      return Long.valueOf(text);
    }
  }

  /** Returns the reader of data of the given simple type; null for complex data. */
  public static y.H.B.B.S ā(final y.H.B.B_2 type) {
    // Returns a new reader on each call; the remaining type in TYPES, and null, get no reader.
    if (type == y.H.B.B_2.ą) {
      return new P();
    } else if (type == y.H.B.B_2.ā) {
      return new B_2();
    } else if (type == y.H.B.B_2.Ă) {
      return new L();
    } else if (type == y.H.B.B_2.ć) {
      return new G();
    } else if (type == y.H.B.B_2.Ċ) {
      return new I();
    } else if (type == y.H.B.B_2.Ą) {
      return new H();
    }
    return null;
  }

  // ---- writers of data keys ----

  /**
   * Writes text data of a key: the value of each item is the one its data provider
   * ({@link #setProvider(y.A.L)}) gives, written as text.
   */
  public static class S extends y.H.B.A.L {
    private y.A.L provider;

    /** Creates the writer of the key with the given name, for the given kind of element. */
    public S(final String name, final D_2 scope) {
      super(name, scope, y.H.B.B_2.ą);
    }

    /** Sets the data provider that gives the value of each item. */
    public void setProvider(final y.A.L provider) {
      this.provider = provider;
    }

    protected Object Ă(final y.H.B.A.E context, final Object item) {
      // Without a provider every item counts as having no value, so L's skip test leaves out all
      // data elements.
      return provider != null ? provider.Ą(item) : null;
    }

    protected void ā(final y.H.B.A.E context, final Object value) {
      // Values are written as toString text; null leaves the enclosing element empty.
      if (value != null) {
        context.ć().ā(value.toString());
      }
    }
  }

  // ---- values held as XML ----

  /** Writes DOM nodes as they are, and reads an element into a document of its own. */
  private static final class XmlValues implements y.H.B.A.T, y.H.B.B.P {
    /**
     * A Document is written as its root element only, so nodes outside that element are not
     * written; values of other types stay unhandled for later serializers.
     */
    public void ā(final y.H.B.A.A_2 data) {
      final Object value = data.getValue();
      if (value instanceof Document) {
        data.Ă().ā(((Document) value).getDocumentElement());
        data.setHandled(true);
      } else if (value instanceof Node) {
        data.Ă().ā((Node) value);
        data.setHandled(true);
      }
    }

    public void ā(final y.H.B.B.H data) throws y.H.B.B.b {
      // Acts only when a Document is asked for and the node is an element; other requests stay
      // unhandled so later deserializers can try.
      if (data.Ą() != Document.class || data.ā().getNodeType() != Node.ELEMENT_NODE) {
        return;
      }
      try {
        final javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        final Document document = factory.newDocumentBuilder().newDocument();
        // The element is deep-copied into a new namespace-aware document, so the result shares no
        // nodes with the document being read.
        document.appendChild(document.importNode(data.ā(), true));
        data.ā(document);
      } catch (javax.xml.parsers.ParserConfigurationException e) {
        throw new y.H.B.B.b("Cannot create a document: " + e.getMessage(), e);
      }
    }
  }

  // ---- creation of read nodes and edges ----

  /** Creates the nodes and edges read in the graph read into. */
  private static final class Creator implements y.H.B.B.c {
    public y.A.V ā(final y.H.B.B.C_2 context) {
      return context.ă().ć();
    }

    public y.A.J ā(final y.H.B.B.C_2 context, final y.A.V source, final y.H.B.I sourceEnd, final y.A.V target,
        final y.H.B.I targetEnd) {
      return context.ă().ā(source, target);
    }

    public y.H.B.I ā(final y.H.B.B.C_2 context, final y.A.V node) {
      // The end made when no port is named carries a null id.
      return new y.H.B.I(null);
    }
  }

  // ---- a read ----

  /** One read of a document: its context, its readers of keys and the nodes read by id. */
  private static final class Reading implements y.H.B.B.C_2 {
    private final y.A.E graph;
    private final y.H.B.B.a registry;
    private final y.H.B.B.c creator;
    private final Map services = new HashMap();
    /** The items enclosing the element being read, the innermost first. */
    private final LinkedList path = new LinkedList();
    /**
     * Maps key id to reader in declaration order, which is also the order in which readers finish.
     */
    private final Map readers = new LinkedHashMap();
    /**
     * Maps node element id to created node across all nesting levels, so ids are looked up
     * document-wide; a repeated id keeps the later node.
     */
    private final Map nodes = new HashMap();
    /**
     * Deferred edges: each entry pairs the edge element with a copy of the enclosing path.
     */
    private final List edges = new ArrayList();

    Reading(final y.A.E graph, final y.H.B.B.a registry, final y.H.B.B.c creator) {
      this.graph = graph;
      this.registry = registry;
      this.creator = creator;
      // Copies the registry's services, because readNode adds and removes the creation properties
      // during the read.
      services.putAll(registry.Ă());
    }

    void read(final Document document) throws y.H.B.B.b {
      final Element root = document.getDocumentElement();
      // Only the local name is checked, so the root is accepted with or without the GraphML
      // namespace.
      if (root == null || !"graphml".equals(localName(root))) {
        throw new y.H.B.B.b("No GraphML document");
      }
      for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (isElement(child, "key")) {
          final Element key = (Element) child;
          final y.H.B.B.G query = new y.H.B.B.G(this, key);
          // After every provider has seen the query, whatever getHandler returns is kept;
          // declarations that get no handler are dropped, and data naming them is later ignored.
          for (Iterator it = registry.ă().iterator(); it.hasNext();) {
            ((y.H.B.B.U) it.next()).ā(query);
          }
          if (query.getHandler() != null) {
            // Keyed by the declaration id that data elements name in their key attribute; a
            // repeated id replaces the earlier reader.
            readers.put(key.getAttribute("id"), query.getHandler());
          }
        }
      }
      // Graphs are read only once all keys are known, so data placed before a key declaration is
      // still matched to its reader.
      for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (isElement(child, "graph")) {
          // For each top-level graph element, the graph itself is the outermost path entry.
          path.addFirst(graph);
          readGraph((Element) child);
          path.removeFirst();
        }
      }
      // Edges are created once all nodes are, since an edge may name nodes declared after it.
      for (Iterator it = edges.iterator(); it.hasNext();) {
        final Object[] edge = (Object[]) it.next();
        readEdge((Element) edge[0], (List) edge[1]);
      }
      // The finishing pass runs with the path reset to just the graph, so each reader sees the
      // graph as the current item.
      path.clear();
      path.addFirst(graph);
      for (Iterator it = readers.values().iterator(); it.hasNext();) {
        ((y.H.B.B.f) it.next()).ā(this);
      }
    }

    private void readGraph(final Element element) throws y.H.B.B.b {
      // Only a top-level graph, whose path holds just the graph, reads its data elements; nested
      // graph elements do not.
      if (path.size() == 1) {
        readData(element);
      }
      for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (isElement(child, "node")) {
          readNode((Element) child);
        } else if (isElement(child, "edge")) {
          // The edge is deferred with a copy of the path, because the path keeps changing as
          // reading goes on.
          edges.add(new Object[] {child, new ArrayList(path)});
        }
      }
    }

    private void readNode(final Element element) throws y.H.B.B.b {
      final y.H.B.B.O creationProperties = new y.H.B.B.O();
      // The new creation properties object is offered as a service while listeners, the creator
      // and the node's data readers run. It is withdrawn before nested graphs are read, so they
      // never see it.
      services.put(y.H.B.B.O.class, creationProperties);
      // A null placeholder stands for the node being created, so the current item is null until
      // creator.ā returns; it is then replaced in place.
      path.addFirst(null);
      try {
        final y.H.B.B.D_2 event = new y.H.B.B.D_2(this, element);
        for (Iterator it = registry.getListeners().Ă().iterator(); it.hasNext();) {
          ((y.H.B.B.A_2) it.next()).č(event);
        }
        final y.A.V node = creator.ā(this);
        path.set(0, node);
        // The node's id is stored before its nested graphs are read, so edges at any level can
        // name outer nodes.
        nodes.put(element.getAttribute("id"), node);
        readData(element);
        services.remove(y.H.B.B.O.class);
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
          if (isElement(child, "graph")) {
            readGraph((Element) child);
          }
        }
      } finally {
        // The finally block keeps path and services balanced even when reading a node fails.
        path.removeFirst();
        services.remove(y.H.B.B.O.class);
      }
    }

    private void readEdge(final Element element, final List enclosing) throws y.H.B.B.b {
      // getAttribute gives "" for a missing end, which finds no node, so such an edge fails just
      // as one with an unknown id does.
      final y.A.V source = (y.A.V) nodes.get(element.getAttribute("source"));
      final y.A.V target = (y.A.V) nodes.get(element.getAttribute("target"));
      if (source == null || target == null) {
        throw new y.H.B.B.b("Edge " + element.getAttribute("id") + " names an unknown node");
      }
      // The path is rebuilt from the copy taken when the edge element was met, so readers see the
      // same enclosing items as during the node pass.
      path.clear();
      path.addAll(enclosing);
      // A null placeholder stands for the edge until it is created and then replaced; the path is
      // cleared at the end because each edge rebuilds its own.
      path.addFirst(null);
      final y.H.B.I sourceEnd = end(element, "sourceport", source);
      final y.H.B.I targetEnd = end(element, "targetport", target);
      final y.A.J edge = creator.ā(this, source, sourceEnd, target, targetEnd);
      path.set(0, edge);
      readData(element);
      path.clear();
    }

    private y.H.B.I end(final Element element, final String attribute, final y.A.V node) throws y.H.B.B.b {
      // IGNORE_PORTS is read through the Map service, and only Boolean.TRUE turns ports off, so
      // the string "true" does not.
      final Object ignore = services.get(Map.class) instanceof Map ? ((Map) services.get(Map.class)).get(IGNORE_PORTS) : null;
      if (!Boolean.TRUE.equals(ignore) && element.hasAttribute(attribute)) {
        return new y.H.B.I(element.getAttribute(attribute));
      }
      // When no usable port name is given the creator makes the end, which with Creator is an end
      // with a null id.
      return creator.ā(this, node);
    }

    private void readData(final Element owner) throws y.H.B.B.b {
      for (Node child = owner.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (isElement(child, "data")) {
          // Data elements whose key has no reader are skipped silently.
          final y.H.B.B.f reader = (y.H.B.B.f) readers.get(((Element) child).getAttribute("key"));
          if (reader != null) {
            reader.ā(this, child);
          }
        }
      }
    }

    private static boolean isElement(final Node node, final String name) {
      return node.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(node));
    }

    private static String localName(final Node node) {
      // Falls back to the node name for DOM built without namespace awareness; a prefixed name
      // such as g:node then matches none of the expected names.
      return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    public Object ā(final Class type) {
      return services.get(type);
    }

    public Object Ă() {
      // The current item is the innermost path entry; it is null while a node or edge is being
      // created.
      return path.isEmpty() ? graph : path.getFirst();
    }

    public y.A.E ă() {
      return graph;
    }

    public Collection Ą() {
      return Collections.unmodifiableList(path);
    }

    /**
     * Deserializers are asked in registration order, all with the same request. The first to set a
     * result wins, even if that result is null, and the rest are not asked; if none handles it,
     * that is an error.
     */
    public Object ā(final y.H.B.B.C_2 context, final Node node, final Class type) throws y.H.B.B.b {
      final Request request = new Request(node, type, context);
      for (Iterator it = registry.ą().iterator(); it.hasNext();) {
        ((y.H.B.B.P) it.next()).ā(request);
        if (request.handled) {
          return request.result;
        }
      }
      throw new y.H.B.B.b("No deserializer for " + node.getNodeName()
          + (type != null ? " as " + type.getName() : ""));
    }

    public Object ā(final Node node) throws y.H.B.B.b {
      // No type is asked for, so XmlValues, which needs Document.class, never handles these
      // requests.
      return ā(this, node, null);
    }
  }

  /** The request handed to the deserializers for one XML node. */
  private static final class Request implements y.H.B.B.H {
    private final Node node;
    private final Class type;
    private final y.H.B.B.C_2 context;
    private Object result;
    private boolean handled;

    Request(final Node node, final Class type, final y.H.B.B.C_2 context) {
      this.node = node;
      this.type = type;
      this.context = context;
    }

    public Node ā() {
      return node;
    }

    public Class Ą() {
      return type;
    }

    public y.H.B.B.C_2 ą() {
      return context;
    }

    public void ā(final Object result) {
      this.result = result;
      this.handled = true;
    }
  }

  // ---- a write ----

  /** One write of a graph: its context, the writers of keys with their ids, and the ids of nodes. */
  private static final class Writing implements y.H.B.A.E, y.H.B.A.b {
    private final y.A.E graph;
    private final y.H.B.A.I registry;
    private final y.H.B.A.K writer;
    private final List handlers = new ArrayList();
    /**
     * Runs parallel to handlers and holds the scope each handler was added with, null meaning
     * every kind; index i gives the key id d followed by i.
     */
    private final List scopes = new ArrayList();
    /** The items whose elements enclose the element being written, outermost first. */
    private final LinkedList path = new LinkedList();
    /**
     * Maps each node to its written id, used to fill in the source and target attributes of edges.
     */
    private final Map ids = new HashMap();
    private y.H.B.A.e hierarchy;

    Writing(final y.A.E graph, final y.H.B.A.I registry, final y.H.B.A.K writer) {
      this.graph = graph;
      this.registry = registry;
      this.writer = writer;
    }

    void write() throws y.H.B.A.B_2 {
      // Without a service registered under y.H.B.A.e, hierarchy stays null: all nodes are written
      // at one level, and edges only at the top.
      final Object provider = registry.Ă().get(y.H.B.A.e.class);
      hierarchy = provider instanceof y.H.B.A.e ? (y.H.B.A.e) provider : null;
      // Providers run with the graph as the current item; the path is cleared again before graphs
      // are written.
      path.addLast(graph);
      for (Iterator it = registry.ă().iterator(); it.hasNext();) {
        ((y.H.B.A.__) it.next()).ā(this);
      }
      // The document start, the optional header comment and the graphml element all come before
      // any key declaration.
      writer.ā();
      final Object comment = registry.Ă(HEADER_COMMENT);
      if (comment != null) {
        writer.ą(comment.toString());
      }
      writer.ă("graphml", GRAPHML_NS);
      for (int i = 0; i < handlers.size(); i++) {
        final y.H.B.A.f handler = (y.H.B.A.f) handlers.get(i);
        // Key ids come from the list position, so the third handler becomes d2, and writeData
        // refers to it by the same index.
        writer.ă("key", GRAPHML_NS).Ă("id", "d" + i);
        if (scopes.get(i) != null) {
          writer.Ă("for", scopes.get(i).toString());
        }
        for (Iterator it = handler.Ă().iterator(); it.hasNext();) {
          final y.H.B.A.J attribute = (y.H.B.A.J) it.next();
          // The recorded scope replaces the handler's own for attribute, so for is never written
          // twice.
          if (!"for".equals(attribute.getName())) {
            attribute.ā(writer);
          }
        }
        // The handler writes its default element, if it has one, inside the open key element.
        handler.Ă(this);
        writer.ă();
      }
      path.clear();
      // The top graph gets the id G and an empty prefix, so its nodes are n0, n1 and so on, and
      // its edges e0, e1 and so on.
      writeGraph(graph, null, "G", "");
      writer.ă();
      writer.Ą();
    }

    /**
     * Writes one graph element and recurses into nested graphs, with ids carrying the chain of
     * parents: node n0 with a nested graph writes the graph id "n0:", its inner nodes as "n0::n0"
     * and "n0::n1", and its inner edges as "n0::e0".
     */
    private void writeGraph(final y.A.E g, final y.A.V owner, final String id, final String prefix) {
      path.addLast(g);
      writer.ă("graph", GRAPHML_NS).Ă("id", id).Ă("edgedefault", "directed");
      // Listeners are told after the start tag and its id are written and before any data, with
      // this element's item as the current item.
      fire();
      writeData(D_2.ć);
      final y.A.V[] level = level(owner);
      for (int i = 0; i < level.length; i++) {
        final String nodeId = prefix + "n" + i;
        // Ids are recorded before nested graphs are written, and edges look them up only after all
        // nodes of this level and deeper ones are done.
        ids.put(level[i], nodeId);
        path.addLast(level[i]);
        writer.ă("node", GRAPHML_NS).Ă("id", nodeId);
        fire();
        writeData(D_2.ă);
        // When hierarchy.ă answers false for the node, its nested graph is written inside the node
        // element, which is still open.
        if (hierarchy != null && !hierarchy.ă(this, level[i])) {
          writeGraph(hierarchy.ā(this, level[i]), level[i], nodeId + ":", nodeId + "::");
        }
        writer.ă();
        path.removeLast();
      }
      // With a hierarchy, every level writes the edges the hierarchy gives for g; without one,
      // only the top level writes edges, from g.Đ(), and nested levels get none.
      final y.A.J[] edges = hierarchy != null ? hierarchy.ā(this, g).Ƒ() : (owner == null ? g.Đ() : new y.A.J[0]);
      for (int i = 0; i < edges.length; i++) {
        // Edge ends may come from the hierarchy rather than from the edge itself; either way an
        // end must already have an id, or idOf fails.
        final y.A.V source = hierarchy != null ? hierarchy.ā(this, edges[i]) : edges[i].source();
        final y.A.V target = hierarchy != null ? hierarchy.Ă(this, edges[i]) : edges[i].target();
        path.addLast(edges[i]);
        // Edge ids start again at e0 in each graph and are kept apart by the prefix.
        writer.ă("edge", GRAPHML_NS).Ă("id", prefix + "e" + i).Ă("source", idOf(source)).Ă("target", idOf(target));
        fire();
        writeData(D_2.ā);
        writer.ă();
        path.removeLast();
      }
      writer.ă();
      path.removeLast();
    }

    /** Returns the nodes directly inside the given node, or the top level nodes for null. */
    private y.A.V[] level(final y.A.V owner) {
      if (hierarchy == null) {
        // Without a hierarchy, the nodes graph.ğ() returns form a single level and owner is
        // ignored.
        return graph.ğ();
      }
      if (owner != null) {
        return hierarchy.Ą(this, owner).ƚ();
      }
      // With a hierarchy and no owner, the top level is the children of hierarchy.ā(this) when
      // that gives a node; otherwise it is every node for which hierarchy.Ă gives null.
      final y.A.V top = hierarchy.ā(this);
      if (top != null) {
        return hierarchy.Ą(this, top).ƚ();
      }
      final List result = new ArrayList();
      final y.A.V[] all = graph.ğ();
      for (int i = 0; i < all.length; i++) {
        if (hierarchy.Ă(this, all[i]) == null) {
          result.add(all[i]);
        }
      }
      return (y.A.V[]) result.toArray(new y.A.V[result.size()]);
    }

    private String idOf(final y.A.V node) throws y.H.B.A.B_2 {
      final String id = (String) ids.get(node);
      if (id == null) {
        // An end that was never written as a node element before this edge aborts the write with
        // B_2.
        throw new y.H.B.A.B_2("Edge end " + node + " is not written");
      }
      return id;
    }

    private void fire() throws y.H.B.A.B_2 {
      // One event is made per element, and all listeners share it in registration order.
      final y.H.B.A.W event = new y.H.B.A.W(this);
      for (Iterator it = registry.getListeners().Ă().iterator(); it.hasNext();) {
        ((y.H.B.A.a) it.next()).ć(event);
      }
    }

    private void writeData(final D_2 scope) throws y.H.B.A.B_2 {
      for (int i = 0; i < handlers.size(); i++) {
        // A handler recorded for another scope is skipped; a null scope means data is written for
        // nodes, edges and graphs alike.
        if (scopes.get(i) != null && scopes.get(i) != scope) {
          continue;
        }
        final y.H.B.A.f handler = (y.H.B.A.f) handlers.get(i);
        // The handler's skip test comes first, so items without a value, or with the default
        // value, get no data element.
        if (handler.ā(this)) {
          continue;
        }
        // The key id uses the same index as the declaration in write, so data always points at its
        // own key.
        writer.ă("data", GRAPHML_NS).Ă("key", "d" + i);
        for (Iterator it = handler.ā().iterator(); it.hasNext();) {
          ((y.H.B.A.J) it.next()).ā(writer);
        }
        handler.ă(this);
        writer.ă();
      }
    }

    public y.H.B.A.E ā() {
      return this;
    }

    public void ā(final y.H.B.A.f handler, final D_2 scope) {
      if (handler != null) {
        handlers.add(handler);
        // handlers and scopes grow together, so index i in both refers to one key.
        scopes.add(scope);
      }
    }

    public Object ā(final Class type) {
      return registry.Ă().get(type);
    }

    public Object Ĉ() {
      // The current item is the last path entry, whereas Reading keeps the innermost entry first.
      return path.isEmpty() ? graph : path.getLast();
    }

    public y.H.B.A.K ć() {
      return writer;
    }

    public y.A.E ĉ() {
      return graph;
    }

    public List Ċ() {
      return Collections.unmodifiableList(path);
    }

    /**
     * Serializers are asked in order, each with a new data object, and the first one to set
     * handled ends the search. A null value writes nothing and is not an error.
     */
    public void Ą(final Object value) throws y.H.B.A.B_2 {
      if (value == null) {
        return;
      }
      for (Iterator it = registry.ą().iterator(); it.hasNext();) {
        final y.H.B.A.A_2 data = new y.H.B.A.A_2(this, this, value, null);
        ((y.H.B.A.T) it.next()).ā(data);
        if (data.isHandled()) {
          return;
        }
      }
      // A value that no serializer handles is an error naming the value's class.
      throw new y.H.B.A.B_2("No serializer for " + value.getClass().getName());
    }
  }
}
