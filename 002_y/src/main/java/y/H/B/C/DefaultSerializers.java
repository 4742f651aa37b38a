/*
 * Configures GraphML input and output on top of y.H.B.A_2. It registers a node and an edge
 * serializer, and adds folder-type handling, group-node decoration and graphics handlers through
 * overridden hooks. The folder type travels as the element attribute yfiles.foldertype.
 * FolderTypeWriter emits it with help from the e provider that Ă(g, I) registers, and
 * FolderTypeReader turns it into creation properties that GroupNodeDecorator reads. Graphics
 * support is added only for mA graphs.
 */
package y.H.B.C;

import org.w3c.dom.Element;

import y.A.V;
import y.G.mA;
import y.H.B.A.W;
import y.H.B.A.__;
import y.H.B.A.b;
import y.H.B.A.d;
import y.H.B.A.e;
import y.H.B.B.a;
import y.H.B.B.c;

public class DefaultSerializers extends y.H.B.A_2
{
  static Class classE;
  static Class classO;
  /**
   * Static switch shared by the readers in this package, false unless set; when true, child scans
   * stop after the first child node.
   */
  public static boolean singlePass;

  public DefaultSerializers()
  {
    // Writers are registered first; each register method creates its own serializer instances, so
    // reading and writing use separate objects.
    this.registerWriters();
    this.registerReaders();
  }

  /**
   * Registers additional reading capabilities.
   * This implementation registers a reader for the folder type attribute.
   */
  protected void Ă(y.A.E g, a registry)
  {
    super.Ă(g, registry);

    y.H.B.B.A_2 r = this.createFolderTypeReader(g, registry);
    // A subclass can return null from createFolderTypeReader to leave folder-type reading out.
    if (r != null)
      registry.getListeners().ā(r);
  }

  protected y.H.B.B.A_2 createFolderTypeReader(y.A.E g, a registry)
  {
    return new FolderTypeReader();
  }

  /**
   * Wraps the default handler with a GroupNodeDecorator if the graph
   * provides the grouping data.
   */
  protected c ā(a registry, y.A.E g)
  {
    c ndh = super.ā(registry, g);
    // Wraps only when the graph answers all three grouping lookups checked by hasGroupKeys;
    // otherwise the base handler is returned unchanged.
    if (GroupNodeDecorator.hasGroupKeys(g))
      ndh = new GroupNodeDecorator(ndh);
    return ndh;
  }

  /**
   * Registers additional reading capabilities.
   */
  protected void Ą(y.A.E g, a registry)
  {
    super.Ą(g, registry);

    if ((g instanceof mA))
    {
      registry.ā(this.createNodeGraphicsHandler());
      registry.ā(this.createEdgeGraphicsHandler());
    }
  }

  protected y.H.B.B.U createEdgeGraphicsHandler()
  {
    return new y.H.B.B.U()
    {
      public void ā(y.H.B.B.G events)
      {
        Element style = events.getKeyDefinition();

        EdgeGraphicsReader le = new EdgeGraphicsReader();
        // The reader is registered only if events.ā() is false and EdgeGraphicsReader.Ą finds
        // yfiles.type equal to edgegraphics on the key definition.
        if (!events.ā() && le.Ą(style))
          events.ā(le);
      }
    };
  }

  protected y.H.B.B.U createNodeGraphicsHandler()
  {
    return new y.H.B.B.U()
    {
      public void ā(y.H.B.B.G events)
      {
        Element style = events.getKeyDefinition();

        NodeGraphicsReader ln = new NodeGraphicsReader();
        if (!events.ā() && ln.ă(style))
          events.ā(ln);
      }
    };
  }

  /**
   * Registers default readers.
   */
  private void registerReaders()
  {
    // The casts pick the reader overload of super.ā.
    super.ā((y.H.B.B.P)new DefaultNodeSerializer());
    super.ā((y.H.B.B.P)new DefaultEdgeSerializer());
  }

  /**
   * Registers additional writing capabilities.
   * This implementation registers a writer for the folder type attribute.
   */
  protected void ā(y.A.E g, y.H.B.A.I registry)
  {
    super.ā(g, registry);

    y.H.B.A.a fw = this.createFolderTypeWriter(g, registry);
    if (fw != null) {
      registry.getListeners().ā(fw);
    }
  }

  protected y.H.B.A.a createFolderTypeWriter(y.A.E g, y.H.B.A.I registry)
  {
    return new FolderTypeWriter();
  }

  /**
   * Registers additional object providers.
   * This implementation registers the provider used by the folder type writer.
   */
  protected void Ă(y.A.E g, y.H.B.A.I registry)
  {
    super.Ă(g, registry);

    e ep = this.createEdgeProvider(g, registry);

    // The provider is stored under the y.H.B.A.e class, the same key FolderTypeWriter uses to
    // fetch it from the write context; a null provider is not registered.
    if (ep != null)
    {
      Class context = classE != null ? classE : (classE = classForName("y.H.B.A.e"));
      registry.ā(context, ep);
    }
  }

  protected e createEdgeProvider(y.A.E g, y.H.B.A.I registry)
  {
    return J.ā(g);
  }

  /**
   * Registers additional writer capabilities.
   */
  protected void ą(y.A.E g, y.H.B.A.I registry)
  {
    super.ą(g, registry);

    // The graphics serializers cast the graph to mA, so they are bound only for such graphs.
    if ((g instanceof mA))
     {
      registry.Ă(this.createEdgeGraphicsRegistration());
      registry.Ă(this.createNodeGraphicsRegistration());
     }
  }

  protected __ createEdgeGraphicsRegistration()
  {
    return new __()
    {
      public void ā(b binder)
      {
        // The edge serializer is bound with y.H.B.D_2.ā, and the node one below with D_2.ă.
        binder.ā(new EdgeGraphicsSerializer(), y.H.B.D_2.ā);
      }
    };
  }

  protected __ createNodeGraphicsRegistration()
  {
    return new __()
    {
      public void ā(b binder)
      {
        binder.ā(new NodeGraphicsSerializer(), y.H.B.D_2.ă);
      }
    };
  }

  /**
   * Registers default writers.
   */
  private void registerWriters()
  {
    super.ā((y.H.B.A.T)new DefaultNodeSerializer());
    super.ā((y.H.B.A.T)new DefaultEdgeSerializer());
  }

  /**
   * Writes the folder type "group" for nodes that the registered
   * provider does not accept.
   */
  private static class FolderTypeWriter extends d {
      public void ć(W event) {
          y.H.B.A.E ei = event.getContext();
          e provider = (e)ei.ā(DefaultSerializers.classE != null ? DefaultSerializers.classE : (DefaultSerializers.classE = DefaultSerializers.classForName("y.H.B.A.e")));
          if (provider != null) {
              Object dataHolder = ei.Ĉ();
              // Only nodes that provider.ă rejects get yfiles.foldertype=group; accepted nodes get
              // no attribute, and the value folder is only ever read, never written here.
              if (dataHolder instanceof V && !provider.ă(ei, (V)dataHolder)) {
                  ei.ć().Ă("yfiles.foldertype", "group");
              }
          }

      }
  }

  /**
   * Parses the folder type attribute and stores it in the creation properties.
   */
  private static class FolderTypeReader extends y.H.B.B.T {
      public void č(y.H.B.B.D_2 ei) {
          y.H.B.B.C_2 ci = ei.getContext();
          y.H.B.B.O co = (y.H.B.B.O)ci.ā(DefaultSerializers.classO != null ? DefaultSerializers.classO : (DefaultSerializers.classO = DefaultSerializers.classForName("y.H.B.B.O")));
          if (co != null) {
              Element fni = ei.getElement();
              String s = fni.getAttribute("yfiles.foldertype");
              // With singlePass false, folder returns right after IS_FOLDER_NODE is set. With it
              // true, the code falls through, but the group test fails on the same string, so both
              // ways store only IS_FOLDER_NODE.
              if ("folder".equals(s)) {
                  co.put("y.io.graphml.input.CreationPropertyKeys.IS_FOLDER_NODE", Boolean.TRUE);
                  if (!DefaultSerializers.singlePass) {
                      return;
                  }
              }

              if ("group".equals(s)) {
                  // GroupNodeDecorator checks this key through co.ā to set the group flag on the
                  // created node.
                  co.put("y.io.graphml.input.CreationPropertyKeys.IS_GROUP_NODE", Boolean.TRUE);
              }
          }

      }
  }

  /**
   * Uses the DefaultNode local name with a null prefix; all reading and writing comes from
   * AbstractNodeSerializer.
   */
  private static final class DefaultNodeSerializer extends AbstractNodeSerializer {
      DefaultNodeSerializer() {
      }

      public String getNamespaceUri() {
          return "http://www.syvoto.com/xml/graphml";
      }

      public String getLocalName() {
          return "DefaultNode";
      }

      public String getPrefix() {
          return null;
      }
  }

    private static final class DefaultEdgeSerializer extends AbstractEdgeSerializer {
        DefaultEdgeSerializer() {
        }

        public String getNamespaceUri() {
            return "http://www.syvoto.com/xml/graphml";
        }

        public String getLocalName() {
            return "DefaultEdge";
        }

        public String getPrefix() {
            return null;
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so the lazy class lookups need no checked
     * exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
