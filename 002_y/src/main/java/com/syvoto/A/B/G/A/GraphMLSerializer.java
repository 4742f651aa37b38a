/*
 * Configures GraphML input and output for graphs. createReader builds a GraphMLReader and attaches
 * its reader extensions. configure then registers the description and url keys, the serializers
 * and handlers supplied by extensions, and hooks for the four O_2 keys. The graph-based overloads
 * add custom attribute support: AttributeRegistrar turns each attribute of a com.syvoto.A.D.A_2
 * registry into an output handler, and CustomAttributeReader creates attributes from key
 * definitions while reading. GraphMLWriterSetup ties these together: it installs XmlCharWriter so
 * written strings lose characters XML forbids, adds the type-name resolver, and keeps the registry
 * that reader extensions receive through createContext.
 */
package com.syvoto.A.B.G.A;

import com.syvoto.A.B.R_2;
import com.syvoto.A.Q_2;
import com.syvoto.A.T_2;
import com.syvoto.A.X.s;
import com.syvoto.A.g_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.WeakHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import y.G.O_2;
import y.J.TA;
import y.J.gA;

public class GraphMLSerializer
{
  private static final String YED_NAMESPACE = "http://www.graph-editor.example/xml/ns/3";
  private static final String YED_PREFIX = "yed";

  // when set, the loops in this class stop after their current step
  public static boolean loopGuard;

  /**
   * Looks the instance up by class through com.syvoto.A.a.M.ĩ().ā instead of constructing one.
   */
  public static
      @NotNull
      GraphMLSerializer getInstance()
  {
    return com.syvoto.A.a.M.ĩ().ā(GraphMLSerializer.class);
  }

  /**
   * Writes layout with an instance configured for context only; unlike the graph overload, no
   * custom attribute handlers are added.
   */
  public void write( @NotNull final OutputStream outputStream, @NotNull final gA layout,
                     @NotNull final com.syvoto.A.T.C_2 context )
      throws IOException
  {
    createReader( context ).ā( layout, outputStream );
  }

  /**
   * Goes through createWriter, so the graph's com.syvoto.A.D.A_2 attributes are written as GraphML
   * keys, and passes graph.Ő() as the content to write.
   */
  public void write( @NotNull final OutputStream outputStream, @NotNull final com.syvoto.A.B.J.G graph )
      throws IOException
  {
    createWriter( graph ).ā( graph.Ő(), outputStream );
  }

  /**
   * The instance is a GraphMLReader, so the parsed document goes through readWithExtensions and an
   * accepting reader extension can take it over.
   */
  public void read( @NotNull final InputStream input, final gA layout, final com.syvoto.A.T.C_2 context )
      throws IOException
  {
    createReader( context ).ā( layout, input );
  }

  /**
   * Reads into graph.Ő() with a CustomAttributeReader attached, so keys in the file fill
   * attributes in the graph's registry.
   */
  public void read( @NotNull final InputStream in, @NotNull final com.syvoto.A.B.J.G graph ) throws IOException
  {
    createReader( graph ).ā( graph.Ő(), in );
  }

  /**
   * Starts from the same base setup as createReader(G) but adds AttributeRegistrar as an output
   * handler instead of an input handler. When the graph has no registry, the result is the plain
   * configured instance.
   */
  public y.H.Q createWriter( @NotNull final com.syvoto.A.B.J.G graph )
  {
    final y.H.Q writer = createReader( graph.ŀ() );
    final com.syvoto.A.D.A_2 attributes = findAttributes( graph );
    if( attributes != null )
    {
      writer.ŉ()
          .Ă( new AttributeRegistrar( attributes ) );
    }
    return writer;
  }

  /**
   * Registering CustomAttributeReader also lets GraphMLWriterSetup.Ă capture the registry, which
   * createContext later hands to reader extensions. Without a registry, that context carries null.
   */
  public y.H.Q createReader( @NotNull final com.syvoto.A.B.J.G graph )
  {
    final y.H.Q reader = createReader( graph.ŀ() );
    final com.syvoto.A.D.A_2 attributes = findAttributes( graph );
    if( attributes != null )
    {
      reader.ŉ()
          .Ă( new CustomAttributeReader( attributes ) );
    }
    return reader;
  }

  /**
   * May return null when the graph holds no such registry; both callers check for that.
   */
  private static com.syvoto.A.D.A_2 findAttributes( final com.syvoto.A.B.J.G graph )
  {
    return graph.ā( com.syvoto.A.D.A_2.class );
  }

  /**
   * Delegates with includeDefault true, so the description and url keys are registered as well.
   */
  public void configure( @NotNull final y.H.Q configurable, @NotNull final com.syvoto.A.T.C_2 context )
  {
    configure( configurable, context, true );
  }

  public void configure( @NotNull final y.H.Q configurable, @NotNull final com.syvoto.A.T.C_2 context,
                         final boolean includeDefault )
  {
    final y.H.B.D.l serializationSetup = registry( configurable );

    // Sets the deserialization property with this name to TRUE on the setup object.
    serializationSetup.Ă( "y.io.graphml.input.DeserializationProperties.IGNORE_PORTS", Boolean.TRUE );
    // Registers a namespace-to-prefix pair whose literals equal the YED_NAMESPACE and YED_PREFIX
    // values.
    serializationSetup.Ă( "http://www.graph-editor.example/xml/ns/3", "yed" );

    if( includeDefault )
    {
      // Both keys come from com.syvoto.A.j.Ă(), one for each of its constants.
      final y.A.O descriptionKey = com.syvoto.A.j.Ă().Ą( com.syvoto.A.j.Ă );
      final y.A.O urlKey = com.syvoto.A.j.Ă().Ą( com.syvoto.A.j.Ą );

      // Each key is registered for both the ă and ā scopes. With "" or null as the default,
      // addDataKey clears setDefaultExists, so no output default is declared. The input handler is
      // still given that value with setApplyingDefault(true).
      addDataKey( configurable, "description", descriptionKey, y.H.B.D_2.ă, "" );
      addDataKey( configurable, "description", descriptionKey, y.H.B.D_2.ā, "" );
      addDataKey( configurable, "url", urlKey, y.H.B.D_2.ă, null );
      addDataKey( configurable, "url", urlKey, y.H.B.D_2.ā, null );
    }

    //extensions
    final com.syvoto.A.X.X extensionRoot = getExtensionRoot( context );

    // Extension points are looked up under the context's name (see getExtensionRoot). Edge
    // serializers are registered before node serializers.
    final com.syvoto.A.X.X realizerSerializers = extensionRoot.Ą( "realizerSerializers" );
    addEdgeSerializers(configurable, realizerSerializers);
    addNodeSerializers(configurable, realizerSerializers);

    // Output handlers come from serializationHandlers and input handlers from
    // deserializationHandlers.
    final com.syvoto.A.X.X serializationHandlers = extensionRoot.Ą( "serializationHandlers" );
    final com.syvoto.A.X.X deserializationHandlers = extensionRoot.Ą( "deserializationHandlers" );
    addSerializationHandlers( configurable, serializationHandlers );
    addDeserializationHandlers( configurable, deserializationHandlers );

    //ensure that the graph maps for the O_2 keys exist before their data is read
    serializationSetup.Ă( new y.H.B.B.U()
    {
      @Override
      public void ā( y.H.B.B.G context ) throws y.H.B.B.b
      {
        // Only key definitions that a fresh y.H.B.D.j accepts through helper.ā create the maps and
        // get that helper registered as their input handler.
        final Element data = context.getKeyDefinition( );

        final y.H.B.D.j helper = new y.H.B.D.j( );
        if( helper.ā( data ) )
        {
          ensureMapping( O_2.ㄐ, context.getContext( ).ă( ) );
          ensureMapping( O_2.ㄓ, context.getContext( ).ă( ) );
          ensureMapping( O_2.ㄔ, context.getContext( ).ă( ) );
          ensureMapping( O_2.ㄕ, context.getContext( ).ă( ) );

          context.ā( helper );
        }
      }

      // Keeps an existing y.A.M entry. A missing entry, or one of another type, is replaced by
      // y.E.g.Ă applied to a new WeakHashMap.
      private void ensureMapping( final Object key, final y.A.E data )
      {
        final y.A.L object = data.Ă( key );
        if( object == null || !( object instanceof y.A.M ) )
        {
          data.ā( key, y.E.g.Ă( new WeakHashMap() ) );
        }
      }
    } );

    //adds an extra output handler if one of the O_2 keys is registered
    serializationSetup.Ă( new y.H.B.A.__()
    {
      @Override
      public void ā( y.H.B.A.b context ) throws y.H.B.A.B_2
      {

        // Becomes true once any of the four O_2 keys appears in context.ā().ĉ().ā(). The scan
        // continues after a match, which does not change the outcome.
        boolean ignoreHandler = false;

        for( Object o : context.ā().ĉ().ā() )
        {
          if( O_2.ㄐ.equals( o ) ||
              O_2.ㄓ.equals( o ) ||
              O_2.ㄔ.equals( o ) ||
              O_2.ㄕ.equals( o ) ){
            ignoreHandler = true;
          }
          if( loopGuard ) {
            break;
          }
        }

        if( ignoreHandler )
        {
          // Adds exactly one y.H.B.D.P in scope ā, however many of the keys were found.
          context.ā( new y.H.B.D.P(), y.H.B.D_2.ā );
        }
      }
    } );

    U.ā( serializationSetup );

  }

  /**
   * Pairs an output registration with an input handler for one data key, so data stored under
   * graphmlName through thekey is read back into thekey.
   */
  private static void addDataKey( y.H.Q configurable,
                                  final String graphmlName,
                                  final y.A.O thekey, final y.H.B.D_2 scope, final String defaultValue )
  {
    //registers the key for output and a matching input handler for its string data
    final y.H.B.A_2 dataConfiguration = configurable.ŉ();

    final y.H.B.A_2.S globalDataRegistration = new y.H.B.A_2.S( graphmlName, scope );
    globalDataRegistration.setProvider( thekey );
    globalDataRegistration.setDefaultValue( (Object) defaultValue );
    // An empty or null default is marked as absent, so the registration declares no default.
    if( defaultValue == null || defaultValue.length() == 0 ){
      globalDataRegistration.setDefaultExists(false);
    }
    dataConfiguration.Ă( globalDataRegistration );
    dataConfiguration.Ă( new y.H.B.B.U()
    {
      @Override
      public void ā( y.H.B.B.G ctx ) throws y.H.B.B.b
      {
        Element data = ctx.getKeyDefinition();
        // A definition must match by name, then by scope and the ą type. On any mismatch the
        // method returns without registering a handler.
        if( !y.H.B.A_2.ā( data, graphmlName ) )
        {
          return;
        }
        if( !y.H.B.A_2.ā( data, scope ) || !y.H.B.A_2.ā( data, y.H.B.B_2.ą ) )
        {
          return;
        }
        y.H.B.A_2.P handler = new y.H.B.A_2.P();
        handler.setAcceptor( thekey );
        handler.setDefaultValue( defaultValue );
        handler.setApplyingDefault( true );
        // The handler takes its settings from the key definition before it is registered.
        handler.ā( ctx.getContext(), ctx.getKeyDefinition() );
        ctx.ā( handler );
      }
    } );
  }

  public
  @NotNull
  y.H.Q createReader( @NotNull final com.syvoto.A.T.C_2 context )
  {
    return createReader( context, true );
  }

  public
  @NotNull
  y.H.Q createReader( @NotNull final com.syvoto.A.T.C_2 context,
                                                        final boolean includeDefault )
  {
    // Extensions are only collected here; they are consulted later, when a document is read.
    GraphMLReader reader = new GraphMLReader();

    // Each child under graphmlReaders yields a com.syvoto.A.B.G.A.B_2 through ā. A null result
    // makes addExtension throw.
    for( final com.syvoto.A.X.X graphmlExtensions : getExtensionRoot( context ).Ą( "graphmlReaders" ).Ē() )
    {
      reader.addExtension( graphmlExtensions.ā( com.syvoto.A.B.G.A.B_2.class ) );
      if ( loopGuard ) {
        return reader;
      }
    }

    configure( reader, context, includeDefault );

    return reader;
  }

  private static com.syvoto.A.X.X getExtensionRoot( final com.syvoto.A.T.C_2 context )
  {
    // Resolves s.Ă().ą("/yFiles/io/handlers/graphML"), then its child "extensions", then the child
    // named by context.getName(). Contexts with different names therefore get separate extension
    // sets.
    return s.Ă().ą( "/yFiles/io/handlers/graphML" ).Ą( "extensions" ).Ą( context.getName() );
  }

  /**
   * Registers input and output accessors for a data item whose data belongs to
   * {@link y.A.V} items.
   */
  public static void registerKeyForV( final y.H.Q configurable, final String graphmlName, final y.A.H nodeData,
                                      final y.A.L edgeData,
                                      final y.H.B.B_2 graphmlType )
  {
    // Both accessors are registered under scope ă with the same graphmlName and type.
    final y.H.B.D.l serializationSetup = registry( configurable );
    serializationSetup.ā( graphmlName, nodeData, y.H.B.D_2.ă, graphmlType );
    serializationSetup.ā( graphmlName, edgeData, y.H.B.D_2.ă, graphmlType );
  }

  public static void registerKeyForJ( final y.H.Q configurable, final String graphmlName, final y.A.H nodeData,
                                      final y.A.L edgeData,
                                      final y.H.B.B_2 graphmlType )
  {
    // Both accessors are registered under scope ā with the same graphmlName and type.
    final y.H.B.D.l serializationSetup = registry( configurable );
    serializationSetup.ā( graphmlName, nodeData, y.H.B.D_2.ā, graphmlType );
    serializationSetup.ā( graphmlName, edgeData, y.H.B.D_2.ā, graphmlType );
  }

  public static void registerKey( final y.H.Q configurable, final String graphmlName,
                                  final y.A.K mapper,
                                  final y.H.B.B_2 graphmlType )
  {
    // A y.A.K is passed as both accessors, which the language allows only because it is usable as
    // both y.A.H and y.A.L. The scope is ă.
    registerKeyForV( configurable, graphmlName, mapper, mapper, graphmlType );
  }

  public static void registerMappedKey( final y.H.Q configurable, final String graphmlName,
                                        final y.A.M mapper,
                                        final y.H.B.B_2 graphmlType )
  {
    // The same for a y.A.M mapper, with scope ā.
    registerKeyForJ( configurable, graphmlName, mapper, mapper, graphmlType );
  }

  public static
  @NotNull
  NumberFormat createNumberFormat()
  {
    // Takes the locale from the "locale" setting of com.syvoto.A.i.Ą(). Up to 16 fraction digits
    // and no grouping mean that, in an English locale, 12345.5 is formatted as 12345.5 rather than
    // 12,345.5. Each call returns a new instance.
    final NumberFormat doubleFormat = NumberFormat.getNumberInstance( com.syvoto.A.i.Ą().ā( "locale", Locale.class ) );
    doubleFormat.setMaximumFractionDigits( 16 );
    doubleFormat.setGroupingUsed( false );
    return doubleFormat;
  }

  public static Class<?> classOfFor( final y.H.B.D_2 scope )
  {
    // Maps scopes ă, ā and ć to y.A.V, y.A.J and gA; any other scope gives null.
    // CustomAttributeReader uses that null to skip a key.
    if( y.H.B.D_2.ă.equals( scope ) )
    {
      return y.A.V.class;
    }
    else if( y.H.B.D_2.ā.equals( scope ) )
    {
      return y.A.J.class;
    }
    else if( y.H.B.D_2.ć.equals( scope ) )
    {
      return gA.class;
    }
    return null;
  }

  public static y.H.B.D_2 forOfClass( final Class<?> clazz )
  {
    // The inverse of classOfFor; any other class gives null.
    if( y.A.V.class.equals( clazz ) )
    {
      return y.H.B.D_2.ă;
    }
    if( y.A.J.class.equals( clazz ) )
    {
      return y.H.B.D_2.ā;
    }
    if( gA.class.equals( clazz ) )
    {
      return y.H.B.D_2.ć;
    }
    return null;
  }

  /**
   * Converts a graphml data type into the matching Java class.
   */
  public static
  @NotNull
  Class<?> classOfType( @NotNull final y.H.B.B_2 type )
  {
    // Types without a branch, Ĉ included, fall back to Document, which fits the whole-element
    // Document setter chosen by createSetter.
    if( y.H.B.B_2.ą.equals( type ) )
    {
      return String.class;
    }
    if( y.H.B.B_2.ā.equals( type ) )
    {
      return Integer.class;
    }
    if( y.H.B.B_2.Ă.equals( type ) )
    {
      return Long.class;
    }
    if( y.H.B.B_2.ć.equals( type ) )
    {
      return Double.class;
    }
    if( y.H.B.B_2.Ċ.equals( type ) )
    {
      return Float.class;
    }
    if( y.H.B.B_2.Ą.equals( type ) )
    {
      return Boolean.class;
    }
    return Document.class;
  }

  /**
   * Converts a Java class into a graphml data type.
   */
  public static
  @NotNull
  y.H.B.B_2 typeOfClass( @NotNull final Class<?> clazz )
  {
    // The reverse of classOfType except for the fallback: Document and any other class map to Ĉ,
    // and classOfType maps Ĉ back to Document.
    if( String.class.equals( clazz ) )
    {
      return y.H.B.B_2.ą;
    }
    if( Integer.class.equals( clazz ) )
    {
      return y.H.B.B_2.ā;
    }
    if( Long.class.equals( clazz ) )
    {
      return y.H.B.B_2.Ă;
    }
    if( Double.class.equals( clazz ) )
    {
      return y.H.B.B_2.ć;
    }
    if( Float.class.equals( clazz ) )
    {
      return y.H.B.B_2.Ċ;
    }
    if( Boolean.class.equals( clazz ) )
    {
      return y.H.B.B_2.Ą;
    }
    return y.H.B.B_2.Ĉ;
  }

  private static y.H.B.D.l registry( @NotNull final y.H.Q configurable )
  {
    // Every setup call in this class goes through ŉ(), the instance's setup object.
    return configurable.ŉ();
  }

  private static void addNodeSerializers( @NotNull final y.H.Q configurable,
                                          @NotNull final com.syvoto.A.X.X extensionsRoot )
  {
    final y.H.B.D.l serializationSetup = registry( configurable );

    // Each child of the "node" entry yields a y.H.B.D.N that is registered on the setup.
    final com.syvoto.A.X.X nodeSerializers = extensionsRoot.Ą( "node" );
    for ( final com.syvoto.A.X.X serializerDef : nodeSerializers.Ē()) {
      serializationSetup.Ă( serializerDef.ā( y.H.B.D.N.class ) );
      if ( loopGuard ) {
        break;
      }
    }

  }

  private static void addEdgeSerializers( @NotNull final y.H.Q configurable,
                                          @NotNull final com.syvoto.A.X.X extensionsRoot )
  {
    final y.H.B.D.l serializationSetup = registry( configurable );

    // Each child of the "edge" entry yields a y.H.B.D.O that is registered on the setup.
    final com.syvoto.A.X.X realizerSerializers = extensionsRoot.Ą( "edge" );
    for ( final com.syvoto.A.X.X classSerializerDefs : realizerSerializers.Ē() ) {
       serializationSetup.Ă( classSerializerDefs.ā( y.H.B.D.O.class ) );
      if ( loopGuard) {
        break;
      }
    }
  }

  private static void addSerializationHandlers(final y.H.Q configurable,
                                               final com.syvoto.A.X.X extensionsRoot )
  {
    final y.H.B.D.l serializationSetup = registry( configurable );
    // Here extensionsRoot is the handler list itself; each child gives one y.H.B.A.T output
    // handler.
    for ( final com.syvoto.A.X.X definition : extensionsRoot.Ē() ) {
       serializationSetup.ā( definition.ā( y.H.B.A.T.class ) );
      if ( loopGuard) {
        break;
      }
    }
  }

  private static void addDeserializationHandlers(final y.H.Q configurable,
                                               final com.syvoto.A.X.X extensionsRoot )
  {
    final y.H.B.D.l serializationSetup = registry( configurable );
    // Each child gives one y.H.B.B.P input handler.
    for ( final com.syvoto.A.X.X definition : extensionsRoot.Ē() ) {
       serializationSetup.ā( definition.ā( y.H.B.B.P.class ) );
      if ( loopGuard) {
        break;
      }
    }
  }

  /**
   * After the inherited read of a data node, marks rootGraph through R_2.markStyleChecked.
   * GraphMLWriterSetup.ċ registers it.
   */
  private static final class ReaderHandler
      extends y.H.B.D.a {
    protected void Ă( final TA rootGraph, final Node dataNode, final y.H.B.B.C_2 context ) throws y.H.B.B.b
    {
      super.Ă( rootGraph, dataNode, context );
      R_2.markStyleChecked( rootGraph );
    }
  }

  /**
   * The same marking step added after the inherited read of y.H.B.D.R; it is also registered in
   * GraphMLWriterSetup.ċ.
   */
  private static final class RealizerReadHandler
      extends y.H.B.D.R {
    protected void Ă( final TA rootGraph, final Node dataNode, final y.H.B.B.C_2 context ) throws y.H.B.B.b
    {
      super.Ă( rootGraph, dataNode, context );
      R_2.markStyleChecked( rootGraph );
    }
  }

  /**
   * Output binding for one custom attribute. The name comes from the attribute, the scope from its
   * owning class via forOfClass, and the GraphML type from its Java type via typeOfClass.
   */
  private static class AttributeBinding
      extends y.H.B.A.L
  {
    private y.H.B.A.T handler;
    private final boolean typed;
    private final com.syvoto.A.D.I<Object> key;

    private AttributeBinding( final @NotNull com.syvoto.A.D.I<?> customAttribute )
    {
      super( customAttribute.getName(), forOfClass( customAttribute.Ă() ),
          typeOfClass( customAttribute.getType() ) );
      // The unchecked cast lets key.Ă be called with any item object.
      key = (com.syvoto.A.D.I<Object>)customAttribute;
      // typed is true for every type except Ĉ and ą. For example, an Integer attribute maps to ā
      // and is typed, while a String attribute maps to ą and is not.
      typed = isNonPlainType( typeOfClass( customAttribute.getType() ) );
      // A null attribute default means no default is declared.
      setDefaultExists( customAttribute.getDefaultValue() != null );
      if( isDefaultExists() )
      {
        setDefaultValue( customAttribute.getDefaultValue() );
      }
    }

    protected Object Ă( final y.H.B.A.E context, final Object forItem )
    {
      return key.Ă( forItem );
    }

    protected void ā( final y.H.B.A.E context, final Object de ) throws y.H.B.A.B_2
    {
      // A null value writes nothing. A handler, which is set for Document attributes, takes
      // precedence. String attributes go through ć().ă, and others through ć().ā with their
      // toString, so a Double 2.5 is written as "2.5".
      if ( de == null ) return;
      if ( handler != null ) {
        handler.ā( new y.H.B.A.A_2( this, context, de, null ) );
      } else if ( String.class.equals( key.getType() ) ) {
        context.ć().ă( (String)de );
      } else {
        context.ć().ā( de.toString() );
      }
    }

    public void setHandler( final y.H.B.A.T handler )
    {
      this.handler = handler;
    }

    public y.H.B.A.T getHandler()
    {
      return handler;
    }

    @Override
    public boolean ā( final y.H.B.A.E context ) throws y.H.B.A.B_2
    {
      // When Ą passes, a typed binding without Ć decides by checking whether the item's value is
      // the default object itself (==, not equals); other bindings defer to the superclass. When Ą
      // fails, the answer is true.
      if( Ą( context ) )
      {
        if( typed && !Ć() )
        {
          return Ă( context, context.Ĉ() ) == getDefaultValue();
        }
        else
        {
          return super.ā( context );
        }
      }
      return true;
    }

    private static boolean isNonPlainType( final y.H.B.B_2 graphmlType )
    {
      return !( y.H.B.B_2.Ĉ.equals( graphmlType ) || y.H.B.B_2.ą.equals( graphmlType ) );
    }
  }


  /**
   * Sends strings given to ă and ā through sanitize before the superclass writes them, dropping
   * characters outside the XML character ranges.
   */
  private static final class XmlCharWriter
      extends y.H.B.A.V
  {
    private static final int CHAR_TAB = 0x09;
    private static final int CHAR_LF = 0x0A;
    private static final int CHAR_CR = 0x0D;
    private static final int CHAR_SPACE = 0x20;

    XmlCharWriter( OutputStream outputStream, String docType ) throws y.H.B.A.B_2
    {
      super( outputStream, docType );
    }

    XmlCharWriter( Writer writer ) throws y.H.B.A.B_2
    {
      super( writer );
    }

    public y.H.B.A.K ă( final String docType )
    {
      return super.ă( sanitize( docType ) );
    }

    public y.H.B.A.K ā( final String dataItem )
    {
      return super.ā( sanitize( dataItem ) );
    }

    private static String sanitize( String str )
    {
      // Null and empty strings pass through unchanged.
      if( null != str && str.length() >= 1 )
      {
        return stripInvalidChars( str );
      }
      else
      {
        return str;
      }
    }

    private static String stripInvalidChars( String str )
    {
      // The copy never grows, because each kept character or surrogate pair takes as many chars as
      // in the input, so str.length() slots are enough.
      char[] strCopy = new char[str.length()];
      int n = 0;
      int i = str.length();
      int j = 0;
      // Stops one char before the end so charAt(j + 1) stays in range when pairing a high
      // surrogate; the last char is handled after the loop.
      for( int last1 = i - 1; j < last1; ++j )
      {
        int charAt = str.charAt( j );
        if ( loopGuard) {
          break;
        }
        // A valid pair is merged into one code point, and j skips its low half. An unpaired
        // surrogate keeps a value in 0xD800–0xDFFF, which isValidChar rejects, so it is dropped.
        // For example, a high surrogate followed by 'x' loses the surrogate and keeps 'x' on the
        // next step.
        if( Character.isHighSurrogate( (char) charAt ) )
        {
          char ch = str.charAt( j + 1 );
          if( Character.isLowSurrogate( ch ) )
          {
            charAt = Character.toCodePoint( (char) charAt, ch );
            ++j;
          }
        }
        if( isValidChar( charAt ) )
        {
          n += Character.toChars( charAt, strCopy, n );
        }
      }
      if( j < i )
      {
        char lastCh = str.charAt( j );
        if( isValidChar( lastCh ) )
        {
          strCopy[n++] = lastCh;
        }
      }
      // Returns the input itself when nothing was dropped.
      if( n < i )
      {
        return new String( strCopy, 0, n );
      }
      else
      {
        return str;
      }
    }

    private static boolean isValidChar( int c )
    {
      // the following have been taken from the xml grammar
      // [#x9] | [#xA] | [#xD] | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
      return CHAR_SPACE <= c && c <= 0xD7FF
          || c == CHAR_LF
          || c == CHAR_CR
          || c == CHAR_TAB
          || 0xE000 <= c && c <= 0xFFFD
          || 0x10000 <= c && c <= 0x10FFFF;
    }
  }

  /**
   * Maps some BPMN type names to other type names before resolving them.
   */
  private static final class MarkerNameResolver
      implements y.H.B.F
  {
    private static final String BPMN_PACKAGE = "com.syvoto.yfiles.bpmn.view.";

    @Override
    public String ā( final String str, final y.H.B.B.C_2 context )
    {
      // While reading, the names BpmnMarkerEnum and ConversationTypeEnumConverter under
      // BPMN_PACKAGE are replaced by MarkerTypeEnum and ConversationTypeEnum before y.H.E.Ć. Every
      // other name goes to y.H.E.Ć unchanged.
      if( concat( BPMN_PACKAGE, "BpmnMarkerEnum" ).equals( str ) )
      {
        return y.H.E.Ć( concat( BPMN_PACKAGE, "MarkerTypeEnum" ) );
      }
      else if( concat( BPMN_PACKAGE, "ConversationTypeEnumConverter" ).equals( str ) )
      {
        return y.H.E.Ć( concat( BPMN_PACKAGE, "ConversationTypeEnum" ) );
      }
      else
      {
        return y.H.E.Ć( str );
      }
    }

    @Override
    public String ā( final String typename, final y.H.B.A.E context )
    {
      // The overload taking a y.H.B.A.E context does no renaming and only passes the name through
      // y.H.E.ć.
      return y.H.E.ć( typename );
    }

    private static String concat( String... strings )
    {
      // Joins the parts in order; for example, BPMN_PACKAGE and "MarkerTypeEnum" give the full
      // class name.
      StringBuilder result = new StringBuilder();
      for( String string : strings ) {
        result.append( string );
        if ( loopGuard ) { break;}
      }
      return result.toString();
    }
  }

  /**
   * Adds a "HeaderComment" entry whose text is built once per instance in the initializer.
   */
  public static class HeaderCommentSetup
      extends y.H.B.D.l
  {
    private final String headerComment;

    {
      headerComment = buildHeaderComment();
    }

    protected void Ć( final y.A.E context, final y.H.B.A.I key )
    {
      super.Ć( context, key );
      // The entry is set only when a product name and version were both available.
      if( headerComment != null )
      {
        key.ā( "HeaderComment", headerComment );
      }
    }

    /**
     * Yields "Created by " + name + " " + version. It returns null when either part is empty or
     * when anything throws, including a null name or version.
     */
    private static String buildHeaderComment()
    {
      try
      {
        final g_2 version = g_2.ā();
        final String productName = version.getName();
        final String productVersion = version.getVersion();
        return productName.length() <= 0
            || productVersion.length() <= 0 ? null : "Created by " + productName + " " + productVersion;
      }
      catch( Throwable e )
      {
        // ignore any exception
        return null;
      }
    }
  }

  /**
   * Setup returned by GraphMLReader.Ŋ. It keeps a CustomAttributeReader's registry and adds extra
   * input handlers, MarkerNameResolver and XmlCharWriter.
   */
  private static class GraphMLWriterSetup
      extends HeaderCommentSetup
  {
    private com.syvoto.A.D.A_2 attributes;

    @Override
    public void Ă( final y.H.B.B.U h )
    {
      // Every input handler still goes to super; only a CustomAttributeReader's registry is kept,
      // and the last one registered wins.
      super.Ă( h );
      if( h instanceof CustomAttributeReader )
      {
        attributes = ((CustomAttributeReader)h).attributes;
      }
    }

    @Override
    protected void ċ()
    {
      // Adds y.H.B.D.T(true) and the two marking handlers after the inherited defaults.
      super.ċ();
      Ă( new y.H.B.D.T(true) );
      Ă( new ReaderHandler() );
      Ă( new RealizerReadHandler() );
    }

    @Override
    protected void ă(final y.A.E context, final y.H.B.B.a ctx )
    {
      super.ă( context, ctx );
      // Makes MarkerNameResolver available under the y.H.B.F key of ctx.
      ctx.ā( y.H.B.F.class, new MarkerNameResolver() );
    }

    @Override
    protected y.H.B.A.K ā( final OutputStream outputStream, final String encoding ) throws y.H.B.A.B_2
    {
      // Returns an XmlCharWriter instead of the default writer so written strings are filtered.
      // ā(result) is called on it before it is returned.
      final XmlCharWriter result = new XmlCharWriter( outputStream, encoding );
      ā( result );
      return result;
    }

    @Override
    protected y.H.B.A.K ā( final Writer writer ) throws y.H.B.A.B_2
    {
      final XmlCharWriter result = new XmlCharWriter( writer );
      ā( result );
      return result;
    }
  }

  private static final class GraphMLReader
      extends y.H.Q
  {
    /**
     * Reader extensions, kept in insertion order; readWithExtensions tries them in that order.
     */
    final Collection<com.syvoto.A.B.G.A.B_2> readerExtensions = new ArrayList<com.syvoto.A.B.G.A.B_2>(1);

    /**
     * createContext casts ŉ() to GraphMLWriterSetup, and this factory supplies that type.
     */
    @Override
    protected y.H.B.D.l Ŋ()
    {
      return new GraphMLWriterSetup();
    }

    @Override
    public void ā( gA graph, InputStream inputStream ) throws IOException
    {
      try
      {
        // Parses the whole stream into a DOM first. Parser setup and SAX failures become y.H.B.B.b
        // with the original exception kept as the cause.
        final Document doc = com.syvoto.A.C.A_2.ā( inputStream );
        readWithExtensions( graph, doc );
      }
      catch( ParserConfigurationException e )
      {
        throw new y.H.B.B.b( "Cannot instantiate XML parser!", e );
      }
      catch( SAXException e )
      {
        throw new y.H.B.B.b( "SAX error: " + e.getMessage(), e );
      }
    }

    @Override
    public void ā( gA graph, Document doc ) throws IOException
    {
      readWithExtensions( graph, doc );
    }

    private void readWithExtensions( final gA graph, final Document doc ) throws IOException
    {
      // The first extension whose ā(doc) accepts reads the whole document with the shared context,
      // and default reading is skipped. If none accepts, or there are no extensions, super.ā reads
      // it. The context is built once, and only when extensions exist.
      if( !readerExtensions.isEmpty() )
      {
        com.syvoto.A.a.O context = createContext();
        for( com.syvoto.A.B.G.A.B_2 extension : readerExtensions )
        {
          if ( loopGuard) {
            return;
          }
          if( extension.ā( doc ) )
          {
            extension.ā( graph, doc, context );
            return;
          }
        }
      }
      super.ā( graph, doc );
    }



    void addExtension( final com.syvoto.A.B.G.A.B_2 extension )
    {
      if( extension == null )
      {
        throw new IllegalArgumentException( "null" );
      }
      readerExtensions.add( extension );
    }

    com.syvoto.A.a.O createContext()
    {
      // attributes is null unless a CustomAttributeReader was registered, which createReader(G)
      // does only when the graph has a registry.
      final com.syvoto.A.D.A_2 attributes = ((GraphMLWriterSetup)ŉ()).attributes;
      return new com.syvoto.A.a.E<>( this, com.syvoto.A.D.A_2.class, attributes );
    }

  }

  /**
   * Whole-element input handler. Q_2.ā fills a fresh Document from com.syvoto.A.C.A_2.ā() with
   * context.ā(), and that Document becomes the value.
   */
  private static class DocumentSerializer
      implements y.H.B.B.P
  {
    public void ā( final y.H.B.B.H context ) throws y.H.B.B.b
    {
      Document doc = com.syvoto.A.C.A_2.ā();
      Q_2.ā( doc, context.ā() );
      context.ā( doc );
    }
  }

  /**
   * Writes a Document value as deep clones of its document element's children, not the element
   * itself, so <root><a/><b/></root> is written as <a/><b/>. A null value returns at once, and
   * non-Document values are left unhandled.
   */
  private static class DocumentFragmentSerializer
      implements y.H.B.A.T
  {
    public void ā( final y.H.B.A.A_2 context ) throws y.H.B.A.B_2
    {
      Object value = context.getValue();
      if( value == null )
      {
        return;
      }
      if( value instanceof Document )
      {
        Document doc = (Document)value;
        DocumentFragment frag = doc.createDocumentFragment();
        NodeList children = doc.getDocumentElement().getChildNodes();
        if( children != null )
        {
          for( int i = 0; i < children.getLength(); i++ )
          {
            Node n = children.item( i );
            frag.appendChild( n.cloneNode( true ) );
            if ( loopGuard ) {
              break;
            }
          }
        }
        context.Ă().ā( frag );
        context.setHandled( true );
      }
    }
  }

  private static class AttributeRegistrar
      implements y.H.B.A.__
  {
    private final com.syvoto.A.D.A_2 attributes;

    AttributeRegistrar( final com.syvoto.A.D.A_2 attributes )
    {
      this.attributes = attributes;
    }

    public void ā( final y.H.B.A.b context ) throws y.H.B.A.B_2
    {
      // Adds one handler per attribute of gA, y.A.V and y.A.J, in scopes ć, ă and ā respectively;
      // these are the same pairs forOfClass uses.
      for( Object attribute : attributes.ā( gA.class ) )
      {
        context.ā( createHandler( (com.syvoto.A.D.I) attribute ), y.H.B.D_2.ć );
        if ( loopGuard ) {
          break;
        }
      }
      for( Object attribute : attributes.ā( y.A.V.class ) ) {
        context.ā( createHandler( (com.syvoto.A.D.I) attribute ), y.H.B.D_2.ă );
        if ( loopGuard ) {
          break;
        }
      }
      for( Object attribute : attributes.ā( y.A.J.class ) ) {
        context.ā( createHandler( (com.syvoto.A.D.I) attribute ), y.H.B.D_2.ā );
        if ( loopGuard ) {
          break;
        }
      }
    }

    /**
     * Document-typed attributes get DocumentFragmentSerializer as their handler. Attributes owned
     * by gA are additionally wrapped in ConditionalAttributeFilter.
     */
    private static <S> y.H.B.A.f createHandler( final @NotNull com.syvoto.A.D.I<S> attribute )
    {
      AttributeBinding binding = new AttributeBinding( attribute );
      if( Document.class.equals( attribute.getType() ) )
      {
        binding.setHandler( new DocumentFragmentSerializer() );
      }
      if( gA.class.equals( attribute.Ă() ) )
      {
        return new ConditionalAttributeFilter( binding );
      }
      return binding;
    }
  }

  /**
   * Forwards every call to the delegate except ā.
   */
  private static class ConditionalAttributeFilter
      implements y.H.B.A.f
  {
    private final y.H.B.A.f delegate;

    private ConditionalAttributeFilter( final y.H.B.A.f delegate ) {
      this.delegate = delegate;
    }

    @Override
    public y.H.B.A.F ă()
    {
      return delegate.ă();
    }

    @Override
    public Collection Ă()
    {
      return delegate.Ă();
    }

    @Override
    public Collection ā()
    {
      return delegate.ā();
    }

    @Override
    public boolean ā( final y.H.B.A.E ctx ) throws y.H.B.A.B_2
    {
      // True whenever ctx.Ċ() has more than two entries; otherwise the delegate decides.
      return ctx.Ċ().size() > 2 || delegate.ā( ctx );
    }

    @Override
    public void ă( final y.H.B.A.E ctx ) throws y.H.B.A.B_2
    {
      delegate.ă( ctx );
    }

    @Override
    public void Ă( final y.H.B.A.E ctx ) throws y.H.B.A.B_2
    {
      delegate.Ă( ctx );
    }
  }


  /**
   * Input handler that turns each key definition with a known scope into an attribute of the
   * registry and reads its data into that attribute.
   */
  private static class CustomAttributeReader
      implements y.H.B.B.U
  {
    final com.syvoto.A.D.A_2 attributes;

    private CustomAttributeReader( final com.syvoto.A.D.A_2 attributes )
    {
      this.attributes = attributes;
    }

    public void ā( final y.H.B.B.G context ) throws y.H.B.B.b
    {
      // When context.ā() is true, the definition is left alone.
      if( context.ā() ) {
        return;
      }
      y.H.B.D_2 forWhat = y.H.B.A_2.Ă( context.getKeyDefinition() );
      String key = y.H.B.A_2.ă( context.getKeyDefinition() );
      y.H.B.B_2 dataType = y.H.B.A_2.ā( context.getKeyDefinition() );

      Class attributeClass = classOfFor( forWhat );
      // Scopes other than ă, ā and ć are skipped.
      if( attributeClass == null )
      {
        return;
      }

      // long data is read as ā (Integer) and float data as ć (Double), each with a warning through
      // T_2. A long key therefore becomes an Integer attribute, and values beyond the int range
      // may be cut.
      if( y.H.B.B_2.Ă.equals( dataType ) )
      {
        T_2.ā().ā( "The attribute " + key +
            " is of type long which is currently not supported." +
            "Its data was converted to integers and some values might have been truncated.",
            "Unsupported custom attribute type" );
        dataType = y.H.B.B_2.ā;
      }
      else if( y.H.B.B_2.Ċ.equals( dataType ) )
      {
        T_2.ā().ā( "The attribute " + key +
            " is of type float which is currently not supported." +
            "Its data was converted to doubles without loss of information.",
            "Unsupported custom attribute type" );
        dataType = y.H.B.B_2.ć;
      }
      // Obtains the attribute by name for the owning class and the Java type from classOfType; for
      // example, the ă scope with type ć gives a Double attribute on y.A.V.
      final com.syvoto.A.D.I k = attributes.ā( attributeClass ).ā( key, classOfType( dataType ) );

      y.H.B.B.S setter = createSetter( dataType );
      // The acceptor routes every value into k for the item, boxing int, double and boolean
      // values.
      setter.setAcceptor( new y.A.H()
      {
        public void ā( Object forItem, Object value )
        {
          k.ā( forItem, value );
        }

        public void ā( Object item, int i )
        {
          k.ā( item, Integer.valueOf( i ) );
        }

        public void ā( Object item, double v )
        {
          k.ā( item, Double.valueOf( v ) );
        }

        public void ā( Object forItem, boolean value )
        {
          k.ā( forItem, Boolean.valueOf( value ) );
        }
      } );
      // The setter reads its settings from the key definition before its default is checked.
      setter.ā( context.getContext(), context.getKeyDefinition() );

      // A declared, non-null default becomes the attribute's default through k.ā.
      if( setter.isDefaultExists() )
      {
        if( setter.getDefaultValue() != null )
        {
          k.ā( setter.getDefaultValue() );
        }
      }
      context.ā( setter );
    }

    /**
     * Picks the setter by type. Any type without a branch, Ĉ included, gets a whole-element setter
     * that builds a Document through DocumentSerializer.
     */
    private static y.H.B.B.S createSetter( final y.H.B.B_2 type )
        throws y.H.B.B.b
    {
      if( y.H.B.B_2.ą.equals( type ) )
      {
        return new y.H.B.A_2.P();
      }
      if( y.H.B.B_2.ā.equals( type ) )
      {
        return new y.H.B.A_2.B_2();
      }
      if( y.H.B.B_2.ć.equals( type ) )
      {
        return new y.H.B.A_2.G();
      }
      if( y.H.B.B_2.Ċ.equals( type ) )
      {
        return new y.H.B.A_2.I();
      }
      if( y.H.B.B_2.Ą.equals( type ) )
      {
        return new y.H.B.A_2.H();
      }
      if( y.H.B.B_2.Ă.equals( type ) )
      {
        return new y.H.B.A_2.L();
      }


      DocumentSerializer serializer = new DocumentSerializer();
      y.H.B.B.N documentSetter = new y.H.B.B.N( serializer );
      documentSetter.setWholeElement( true );
      return documentSetter;
    }

  }

}
