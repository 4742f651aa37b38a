/*
 * Sets up GraphML reading and writing for graphs whose nodes and edges carry realizers. ċ
 * registers namespaces, realizer serializers, a Realizers object used both to write values and to
 * deserialize elements, and the boxed-primitive handlers. It also adds the graphics keys for gA
 * graphs and a provider that passes each key declaration to the first matching reader in the
 * readers list. Serializer lists are searched from the end, so later registrations win. For graphs
 * with a hierarchy manager, writing gets a PathProvider and reading gets a listener and decorator
 * that make group nodes and attach children.
 */
package y.H.B.D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import y.J.LA;
import y.J.gA;
import y.J.y_2;

/**
 * The GraphML setup of graphs with realizers ({@link gA}): nodes and edges are written with their
 * realizers (the <code>nodegraphics</code> and <code>edgegraphics</code> keys), each realizer by the
 * serializer registered for its class ({@link #Ă(N)}, {@link #Ă(O)}); boxed primitives and strings
 * are values of their own, the data of ports and port constraints is read, and data of keys by
 * name can be bound to data acceptors and providers
 * ({@link #ā(String, y.A.H, y.H.B.D_2, y.H.B.B_2)}, {@link #ā(String, y.A.L, y.H.B.D_2, y.H.B.B_2)}).
 * The default realizers ({@link y.J.f}, {@link y.J.AA}) have serializers too, and in a graph with
 * a hierarchy manager the nodes inside a group node are written and read in its nested graph.
 */
public class l extends y.H.B.A_2 {
  private static final String NS = "http://www.syvoto.com/xml/graphml";
  /** The creation property of a node read as a group node, as the decorator of groups reads it. */
  private static final String GROUP_NODE = "y.io.graphml.input.CreationPropertyKeys.IS_GROUP_NODE";

  /**
   * These are always reached through nodeSerializers(), edgeSerializers() and readers(), which
   * create each list on first use; the fields themselves may still be null.
   */
  private List nodeSerializers;
  private List edgeSerializers;
  private List readers;

  public l() {
  }

  /**
   * Registers the handlers of graphs with realizers: the realizer serializers of shape nodes,
   * generic nodes, group nodes and polyline edges, the values of boxed primitives and strings, the
   * graphics keys, the readers of port data and the writer of postprocessors.
   */
  protected void ċ() {
    // super.ċ() runs first, so everything registered here is added after the base class
    // registrations.
    super.ċ();
    Ă(NS, "y");
    Ă("http://www.syvoto.com/xml/yfiles-common/markup/primitives/2.0", "x");
    // serializerFor and the reading loops both walk the lists from the end, so a serializer
    // registered later for the same class is preferred over these.
    Ă(new ShapeNode());
    Ă(new R());
    Ă(new a());
    Ă(new m());
    // One instance serves both directions, as output handler and as deserializer, so writing and
    // reading use the same serializer lists.
    final Realizers realizers = new Realizers();
    // The object implements both interfaces, so the casts pick the registration overload for each
    // role.
    ā((y.H.B.A.T) realizers);
    ā((y.H.B.B.P) realizers);
    final Object[] primitives = {
        new Primitives.StringProperty(), new Primitives.BooleanProperty(), new Primitives.DoubleProperty(),
        new Primitives.FloatProperty(), new Primitives.LongProperty(), new Primitives.IntegerProperty(),
        new Primitives.ShortProperty(), new Primitives.ByteProperty()};
    for (int i = 0; i < primitives.length; i++) {
      ā((y.H.B.A.T) primitives[i]);
      ā((y.H.B.B.P) primitives[i]);
    }
    Ă(new y.H.B.A.__() {
      public void ā(final y.H.B.A.b context) {
        // The graphics keys are added only for a gA graph, because NodeGraphicsOutput casts the
        // written graph to gA.
        if (context.ā().ĉ() instanceof gA) {
          context.ā(new NodeGraphicsOutput(), y.H.B.D_2.ă);
          context.ā(new n(), y.H.B.D_2.ā);
        }
      }
    });
    Ă(new h());
    // Order matters: the provider below gives a key declaration to the first reader in this list
    // that accepts it.
    readers().add(new GraphicsInput(y.H.B.D_2.ă, "nodegraphics", LA.class));
    readers().add(new GraphicsInput(y.H.B.D_2.ā, "edgegraphics", y_2.class));
    readers().add(new i());
    readers().add(new k());
    readers().add(new j());
    Ă(new y.H.B.B.U() {
      public void ā(final y.H.B.B.G query) {
        // Readers are tried in list order, and the loop ends once query.ā() returns true.
        for (Iterator it = readers().iterator(); it.hasNext() && !query.ā();) {
          final y.H.B.B.f reader = (y.H.B.B.f) it.next();
          if (reader.ā(query.getKeyDefinition())) {
            query.ā(reader);
          }
        }
      }
    });
  }

  /**
   * Registers the services of a write; for a graph with a hierarchy manager ({@link y.J.A.A_2})
   * also its hierarchy ({@link PathProvider}), so group nodes are written with their nested graphs.
   */
  protected void Ă(final y.A.E graph, final y.H.B.A.I registry) {
    super.Ă(graph, registry);
    // A graph without a hierarchy manager gets only the base services.
    if (y.J.A.A_2.Ą(graph) != null) {
      registry.ā(y.H.B.A.e.class, new PathProvider(y.J.A.A_2.Ą(graph)));
    }
  }

  /**
   * Returns what creates the read nodes and edges; in a graph with a hierarchy manager a node whose
   * element holds a nested graph becomes a group node, and a node read in the nested graph of a
   * node becomes a child of that node.
   */
  protected y.H.B.B.c ā(final y.H.B.B.a registry, final y.A.E graph) {
    // Without a hierarchy manager the base creator is returned unchanged and no listener is added.
    final y.H.B.B.c creator = super.ā(registry, graph);
    final y.J.A.A_2 hierarchy = y.J.A.A_2.Ą(graph);
    if (hierarchy == null) {
      return creator;
    }
    // For each element event, stores GROUP_NODE as true in the context's properties when the
    // element has a graph child in the GraphML namespace. The creator below checks that same
    // property.
    registry.getListeners().ā(new y.H.B.B.T() {
      public void č(final y.H.B.B.D_2 event) {
        final Object properties = event.getContext().ā(y.H.B.B.O.class);
        if (properties != null
            && y.H.B.B.I.Ă(event.getElement(), "graph", "http://graphml.graphdrawing.org/xmlns") != null) {
          ((y.H.B.B.O) properties).put(GROUP_NODE, Boolean.TRUE);
        }
      }
    });
    return new y.H.B.C.GroupNodeDecorator(creator) {
      public y.A.V ā(final y.H.B.B.C_2 context) {
        final y.A.V node = super.ā(context);
        final Object properties = context.ā(y.H.B.B.O.class);
        // Only the flag set by the listener makes a node a group node; a node without the property
        // stays an ordinary node.
        if (properties != null && ((y.H.B.B.O) properties).ā(GROUP_NODE)) {
          hierarchy.setGroupNode(node, true);
        }
        // getParentNode comes from the decorator base class. When it gives null, setParentNode is
        // skipped and the node stays at top level.
        final y.A.V parent = getParentNode(context);
        if (parent != null) {
          hierarchy.setParentNode(node, parent);
        }
        return node;
      }
    };
  }

  private List nodeSerializers() {
    if (nodeSerializers == null) {
      nodeSerializers = new ArrayList();
    }
    return nodeSerializers;
  }

  private List edgeSerializers() {
    if (edgeSerializers == null) {
      edgeSerializers = new ArrayList();
    }
    return edgeSerializers;
  }

  private List readers() {
    if (readers == null) {
      readers = new ArrayList();
    }
    return readers;
  }

  /**
   * Registers the serializer of node realizers of its class; a serializer registered later for the
   * same class or element name takes the place of the earlier one.
   */
  public void Ă(final N serializer) {
    // Null is dropped. Several serializers for one class all stay in the list, and lookup from the
    // end picks the newest.
    if (serializer != null) {
      nodeSerializers().add(serializer);
    }
  }

  /**
   * Registers the serializer of edge realizers of its class; a serializer registered later for the
   * same class or element name takes the place of the earlier one.
   */
  public void Ă(final O serializer) {
    if (serializer != null) {
      edgeSerializers().add(serializer);
    }
  }

  /**
   * Binds the data of the key with the given name, for the given kind of element and of the given
   * type, to the acceptor: reading hands it the value of each item.
   */
  public void ā(final String name, final y.A.H acceptor, final y.H.B.D_2 scope, final y.H.B.B_2 type) {
    Ă(new y.H.B.B.U() {
      public void ā(final y.H.B.B.G query) throws y.H.B.B.b {
        final Element key = query.getKeyDefinition();
        // A query that is already answered, or a key whose name, scope or type differ, is left
        // alone.
        if (query.ā() || !y.H.B.A_2.ā(key, name) || !y.H.B.A_2.ā(key, scope) || !y.H.B.A_2.ā(key, type)) {
          return;
        }
        // When no reader comes back for the type, this binding leaves the query unanswered.
        final y.H.B.B.S reader = y.H.B.A_2.ā(type);
        if (reader != null) {
          reader.setAcceptor(acceptor);
          // The acceptor is set, and the key declaration read (including any default), before the
          // reader is handed to the query.
          reader.ā(query.getContext(), key);
          query.ā(reader);
        }
      }
    });
  }

  /**
   * Binds the data of the key with the given name, for the given kind of element and of the given
   * type, to the provider: writing writes the value it gives for each item.
   */
  public void ā(final String name, final y.A.L provider, final y.H.B.D_2 scope, final y.H.B.B_2 type) {
    Ă(new KeyOutput(name, scope, type, provider));
  }

  /** Returns the serializer registered last whose class is the class of the realizer, or else a superclass of it. */
  private Object serializerFor(final List serializers, final Object realizer) {
    // Makes two passes, both from the newest registration back: first an exact class match, then
    // any registered class the realizer is an instance of. For example, a realizer of a subclass
    // of y.J.f with no serializer of its own finds nothing in the first pass, and the second pass
    // returns ShapeNode.
    for (int i = serializers.size() - 1; i >= 0; i--) {
      if (classOf(serializers.get(i)) == realizer.getClass()) {
        return serializers.get(i);
      }
    }
    for (int i = serializers.size() - 1; i >= 0; i--) {
      if (classOf(serializers.get(i)).isInstance(realizer)) {
        return serializers.get(i);
      }
    }
    return null;
  }

  private static Class classOf(final Object serializer) {
    // Anything that is not an N is cast to O, so each list must hold only serializers of its own
    // kind or this throws ClassCastException.
    return serializer instanceof N ? ((N) serializer).Ă() : ((O) serializer).Ă();
  }

  /** Writes realizers with the serializers registered for them, and reads them back. */
  private final class Realizers implements y.H.B.A.T, y.H.B.B.P {
    public void ā(final y.H.B.A.A_2 data) throws y.H.B.A.B_2 {
      final Object value = data.getValue();
      // A value for which no serializer is found is not marked handled.
      if (value instanceof LA) {
        final N serializer = (N) serializerFor(nodeSerializers(), value);
        if (serializer != null) {
          // The realizer's content is written inside an element named by the serializer, which is
          // opened before the content and closed after it.
          data.Ă().ă(serializer.ā(), serializer.Ą());
          serializer.Ă((LA) value, data.Ă(), data.getContext());
          data.Ă().ă();
          data.setHandled(true);
        }
      } else if (value instanceof y_2) {
        final O serializer = (O) serializerFor(edgeSerializers(), value);
        if (serializer != null) {
          data.Ă().ă(serializer.ā(), serializer.Ą());
          serializer.Ă((y_2) value, data.Ă(), data.getContext());
          data.Ă().ă();
          data.setHandled(true);
        }
      }
    }

    public void ā(final y.H.B.B.H data) throws y.H.B.B.b {
      final Node node = data.ā();
      if (node.getNodeType() != Node.ELEMENT_NODE) {
        return;
      }
      final Class type = data.Ą();
      // A null expected type tries both node and edge serializers. A type related to LA in either
      // direction tries the node ones; the same holds for y_2 below.
      if (type == null || type.isAssignableFrom(LA.class) || LA.class.isAssignableFrom(type)) {
        // Matches on element name and namespace, newest serializer first. The method returns after
        // the first realizer is created, so edge serializers are not tried once a node serializer
        // matched.
        for (int i = nodeSerializers().size() - 1; i >= 0; i--) {
          final N serializer = (N) nodeSerializers().get(i);
          if (matches(node, serializer.ā(), serializer.Ą())) {
            final LA realizer = (LA) create(serializer.Ă());
            serializer.ā(realizer, node, data.ą());
            data.ā(realizer);
            return;
          }
        }
      }
      if (type == null || type.isAssignableFrom(y_2.class) || y_2.class.isAssignableFrom(type)) {
        for (int i = edgeSerializers().size() - 1; i >= 0; i--) {
          final O serializer = (O) edgeSerializers().get(i);
          if (matches(node, serializer.ā(), serializer.Ą())) {
            final y_2 realizer = (y_2) create(serializer.Ă());
            serializer.ā(realizer, node, data.ą());
            data.ā(realizer);
            return;
          }
        }
      }
    }

    private boolean matches(final Node node, final String name, final String namespace) {
      return name.equals(node.getLocalName())
          && (namespace == null ? node.getNamespaceURI() == null : namespace.equals(node.getNamespaceURI()));
    }

    private Object create(final Class type) throws y.H.B.B.b {
      try {
        // The realizer class needs a constructor without parameters. Any reflective failure is
        // rethrown as b with the class name.
        return type.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new y.H.B.B.b("Cannot create realizer " + type.getName(), e);
      }
    }
  }

  /**
   * Reads and writes shape node realizers ({@link y.J.f}, the default node realizer of a graph) as
   * <code>ShapeNode</code> elements: what all realizers have, then the shape type by the name
   * {@link y.H.A.X#ā(byte)} gives it, the drop shadow and whether the border is raised.
   */
  private static final class ShapeNode extends w {
    public String ā() {
      return "ShapeNode";
    }

    public Class Ă() {
      return y.J.f.class;
    }

    public void Ă(final LA realizer, final y.H.B.A.K writer, final y.H.B.A.E context)
        throws y.H.B.A.B_2 {
      super.Ă(realizer, writer, context);
      final y.J.f shape = (y.J.f) realizer;
      // The drop-shadow attributes are added only when a shadow color is set.
      writer.ă("Shape", NS).Ă("type", y.H.A.X.ā(shape.getShapeType()))
          .ā("raisedBorder", shape.isRaisedBorderEnabled());
      if (shape.getDropShadowColor() != null) {
        writer.Ă("dropShadowColor", x.ā(shape.getDropShadowColor()))
            .ā("dropShadowOffsetX", (int) shape.getDropShadowOffsetX())
            .ā("dropShadowOffsetY", (int) shape.getDropShadowOffsetY());
      }
      writer.ă();
    }

    public void ā(final LA realizer, final Node node, final y.H.B.B.C_2 context)
        throws y.H.B.B.b {
      super.ā(realizer, node, context);
      final Element shape = (Element) y.H.B.B.I.Ă(node, "Shape", NS);
      if (shape == null) {
        return;
      }
      final y.J.f target = (y.J.f) realizer;
      // Every type value from 0 to 17 is tried, and the last whose name equals the attribute wins.
      // An unknown or missing type leaves the shape type as it was.
      for (byte type = 0; type <= 17; type++) {
        if (y.H.A.X.ā(type).equals(shape.getAttribute("type"))) {
          target.setShapeType(type);
        }
      }
      // Only the exact text false turns the raised border off, so a missing attribute reads as
      // enabled.
      target.setRaisedBorderEnabled(!"false".equals(shape.getAttribute("raisedBorder")));
      if (shape.hasAttribute("dropShadowColor")) {
        target.setDropShadowColor(x.ă(shape.getAttribute("dropShadowColor")));
        // The offsets are parsed as bytes. A missing offset attribute, or one outside the byte
        // range, throws NumberFormatException.
        target.setDropShadowOffsetX(Byte.parseByte(shape.getAttribute("dropShadowOffsetX")));
        target.setDropShadowOffsetY(Byte.parseByte(shape.getAttribute("dropShadowOffsetY")));
      }
    }
  }

  /** Writes the realizer of each node as the data of the <code>nodegraphics</code> key. */
  private static final class NodeGraphicsOutput extends y.H.B.A.L {
    public Collection Ă() {
      final Collection attributes = super.Ă();
      attributes.add(new y.H.B.A.J("yfiles.type", null, "nodegraphics"));
      return attributes;
    }

    protected Object Ă(final y.H.B.A.E context, final Object item) {
      // Items that are not nodes give null. The cast to gA holds because ċ adds this output only
      // for gA graphs.
      return item instanceof y.A.V ? ((gA) context.ĉ()).Ģ((y.A.V) item) : null;
    }

    protected void ā(final y.H.B.A.E context, final Object value) throws y.H.B.A.B_2 {
      if (value instanceof LA) {
        // Only realizers are handed on to context.Ą; other values are skipped.
        context.Ą(value);
      }
    }
  }

  /**
   * Reads the realizer held by the data of a graphics key and gives it to the current node or edge,
   * if the graph read into has realizers.
   */
  private static final class GraphicsInput extends y.H.B.B.Y {
    private final y.H.B.D_2 scope;
    private final String type;
    private final Class realizerClass;

    GraphicsInput(final y.H.B.D_2 scope, final String type, final Class realizerClass) {
      super(y.H.B.B.L.ā);
      this.scope = scope;
      this.type = type;
      this.realizerClass = realizerClass;
    }

    public boolean Ą(final Element keyDefinition) {
      return y.H.B.A_2.ā(keyDefinition, scope) && type.equals(keyDefinition.getAttribute("yfiles.type"));
    }

    protected Object Ă(final y.H.B.B.C_2 context, final Node dataNode) throws y.H.B.B.b {
      // The node returned by y.H.B.B.I.ā for the data element is deserialized through the context,
      // with realizerClass as the expected type. The result is null when there is no such node.
      final Node content = y.H.B.B.I.ā(dataNode);
      return content == null ? null : context.ā(context, content, realizerClass);
    }

    protected void ā(final y.H.B.B.C_2 context, final Object item, final Object value) {
      // A graph without realizers ignores the value. A value of the wrong kind for its item, such
      // as an edge realizer for a node, is ignored too.
      if (!(context.ă() instanceof gA)) {
        return;
      }
      final gA graph = (gA) context.ă();
      if (item instanceof y.A.V && value instanceof LA) {
        graph.ā((y.A.V) item, (LA) value);
      } else if (item instanceof y.A.J && value instanceof y_2) {
        graph.ā((y.A.J) item, (y_2) value);
      }
    }

    public void ā(final y.H.B.B.C_2 context) {
      // Each realizer is given to its item as soon as it is read.
    }
  }

  /** Writes the values a data provider gives for the items of a key, as text. */
  private static final class KeyOutput extends y.H.B.A.L {
    private final y.A.L provider;

    KeyOutput(final String name, final y.H.B.D_2 scope, final y.H.B.B_2 type, final y.A.L provider) {
      super(name, scope, type);
      this.provider = provider;
    }

    protected Object Ă(final y.H.B.A.E context, final Object item) {
      // The provider's value for every item is passed on; ā skips the null ones.
      return provider.Ą(item);
    }

    protected void ā(final y.H.B.A.E context, final Object value) throws y.H.B.A.B_2 {
      if (value == null) {
        return;
      }
      // Strings, numbers and booleans are written as plain text through toString; for example,
      // Integer 42 gives 42. Any other value goes to context.Ą.
      if (value instanceof String || value instanceof Number || value instanceof Boolean) {
        context.ć().ā(value.toString());
      } else {
        context.Ą(value);
      }
    }
  }
}
