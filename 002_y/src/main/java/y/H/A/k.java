/*
 * Reads a map of string attributes that describes a label and applies them to a y.J.Y label, with
 * extra placement handling for node labels (aB) and edge labels (SA). The map is the inherited
 * field Ă. Callers install one with setMap or start fresh with reset, then call configure.
 * configure pulls each attribute by name through the inherited readers and calls the matching
 * setter only when a value is present. Static lookup tables turn model, anchor and position names
 * into byte codes, and the public parse methods turn the other enumerated strings into codes,
 * falling back to a default for unknown input.
 */
package y.H.A;

import java.awt.Font;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import y.E.l;
import y.J.LA;
import y.J.SA;
import y.J.aB;
import y.J.gA;

/**
 * A XML parser that interprets and configures objects of type y.J.Y.
 * This parser interprets the attributes of the label element and configures the label accordingly:
 * <UL>
 * <LI><b>text</b> The label text.</LI>
 * <LI><b>configuration</b> The label configuration.</LI>
 * <LI><b>fill</b> The label background color.</LI>
 * <LI><b>color</b> The text color.</LI>
 * <LI><b>outline</b> The border color.</LI>
 * <LI><b>fontSize</b> The text font size.</LI>
 * <LI><b>fontStyle</b> The text font style.</LI>
 * <LI><b>fontName</b> The text font name.</LI>
 * <LI><b>underlineText</b> boolean: Indicates whether read text shall be underlined.</LI>
 * <LI><b>alignment</b> Specifies the text alignment of the label</LI>
 * <LI><b>rotationAngle</b> The text rotation angle.</LI>
 * <LI><b>visible</b> boolean: Indicates whether the label shall be visible.</LI>
 * <LI><b>icon</b> The url of an icon to be displayed, absolute or relative to the graph's url.</LI>
 * <LI><b>horizontalTextPosition</b> The horizontal position of the label's text.</LI>
 * <LI><b>verticalTextPosition</b> The vertical position of the label's text.</LI>
 * <LI><b>iconTextGap</b> The gap between the text and the icon of a label.</LI>
 * <LI><b>contentWidth</b> The width of the content of the label.</LI>
 * <LI><b>contentHeight</b> The height of the content of the label.</LI>
 * <LI><b>autoSizePolicy</b> The auto-sizing policy of the label.</LI>
 * <LI><b>userdata</b> + <b>userdataclass</b> The user data encoded by the <CODE>userdata</CODE> attribute is created using <CODE>userdataclass</CODE> and its passed to the label's {@link y.J.Y#setUserData(Object)} method.</LI>
 * </UL>
 * Labels of type {@link y.J.aB} additionally interpret:<br>
 * <UL>
 * <LI><b>anchor</b> The anchor type of the node label.</LI>
 * <LI><b>model</b> The model of the node label.</LI>
 * <LI><b>x</b> The x coordinate of the label, used to compute the label offset relative to the node if the anchor is not a known anchor type.</LI>
 * <LI><b>y</b> The y coordinate of the label, used to compute the label offset relative to the node if the anchor is not a known anchor type.</LI>
 * <LI><b>borderDistance</b> The node label's distance to the node border.</LI>
 * </UL>
 * Labels of type {@link y.J.SA} additionally interpret:<br>
 * <UL>
 * <LI><b>model</b> The model of the edge label.
 * <UL>
 * <LI><b>two_pos</b></LI>
 * <LI><b>centered</b></LI>
 * <LI><b>six_pos</b></LI>
 * <LI><b>three_center</b></LI>
 * <LI><b>free</b></LI>
 * <LI><b>center_slider</b></LI>
 * <LI><b>side_slider</b></LI>
 * </UL>
 * </LI>
 * <LI><b>position</b> The preferred label position.
 * <UL>
 * <LI><b>center</b>
 * <LI><b>tcentr</b>
 * <LI><b>scentr</b>
 * <LI><b>anywhere</b>
 * <LI><b>stail</b>
 * <LI><b>ttail</b>
 * <LI><b>tail</b>
 * <LI><b>shead</b>
 * <LI><b>thead</b>
 * <LI><b>head</b>
 * </UL>
 * </LI>
 * <LI><b>x</b> The x coordinate used to find the best model parameter if no position is specified.</LI>
 * <LI><b>y</b> The y coordinate used to find the best model parameter if no position is specified.</LI>
 * </UL>
 * All attributes are optional.
 */
public class k extends e {
  
  /** The position models for node labels along with the 
    * id used as value of the model attribute. */
  public static final Map ı = new HashMap(11);
  /**
   * Filled once at class load. Lookups are exact, case-sensitive string matches, and configure
   * leaves the model unchanged when a name is not a key here.
   */
  static 
  {
    ı.put("free",new Byte((byte)4));
    ı.put("sides",new Byte((byte)3));
    ı.put("corners",new Byte((byte)0));
    ı.put("eight_pos",new Byte((byte)5));
    ı.put("sandwich",new Byte((byte)2));
    ı.put("internal",new Byte((byte)1));
    ı.put("edge_opposite", new Byte((byte) 6));
  }
  
  /** the anchor positions
   * used as values of the anchor attribute
   */
  public static final Map Ĭ = new HashMap( 11 );
  /**
   * An anchor found here lets the model attribute choose the model, with 5 as the fallback, and
   * then sets the mapped position.
   */
  static
  {
    Ĭ.put( "n", new Byte( (byte) 108 ) );
    Ĭ.put( "nw", new Byte( (byte) 104 ) );
    Ĭ.put( "ne", new Byte( (byte) 105 ) );
    Ĭ.put( "w", new Byte( (byte) 111 ) );
    Ĭ.put( "e", new Byte( (byte) 110 ) );
    Ĭ.put( "sw", new Byte( (byte) 107 ) );
    Ĭ.put( "s", new Byte( (byte) 109 ) );
    Ĭ.put( "se", new Byte( (byte) 106 ) );
  }

  /** the anchor positions
   * used as values of the anchor attribute
   */
  public static final Map Į = new HashMap( 11 );
  /**
   * An anchor found here is checked before Ĭ and always forces model 1 together with the mapped
   * position. The key sets of the two tables do not overlap.
   */
  static
  {
    Į.put( "c", new Byte( (byte) 100 ) );
    Į.put( "t", new Byte( (byte) 102 ) );
    Į.put( "tl", new Byte( (byte) 117 ) );
    Į.put( "tr", new Byte( (byte) 118 ) );
    Į.put( "r", new Byte( (byte) 116 ) );
    Į.put( "l", new Byte( (byte) 115 ) );
    Į.put( "bl", new Byte( (byte) 119 ) );
    Į.put( "b", new Byte( (byte) 101 ) );
    Į.put( "br", new Byte( (byte) 120 ) );
  }

  /** the edge label models
   * used as values of the model attribute
   */
  public static final Map İ = new HashMap( 23 );
  /**
   * Consulted only for SA labels; an unknown name leaves the edge label's model as it was.
   */
  static
  {
    İ.put( "centered", new Byte( (byte) 1 ) );
    İ.put( "center_slider", new Byte( (byte) 5 ) );
    İ.put( "side_slider", new Byte( (byte) 6 ) );
    İ.put( "free", new Byte( (byte) 4 ) );
    İ.put( "two_pos", new Byte( (byte) 0 ) );
    İ.put( "three_center", new Byte( (byte) 3 ) );
    İ.put( "six_pos", new Byte( (byte) 2 ) );
  }
  
  /** the edge label positions
   * used as values of the position attribute
   */
  public static final Map į = new HashMap( 23 );
  /**
   * A name found here is applied as the edge label position, and its presence stops the x/y lookup
   * from running.
   */
  static
  {
    į.put( "center", new Byte( (byte) 12 ) );
    į.put( "tcentr", new Byte( (byte) 18 ) );
    į.put( "scentr", new Byte( (byte) 17 ) );
    
    į.put( "anywhere", new Byte( (byte) 99 ) );
    
    į.put( "stail", new Byte( (byte) 15 ) );
    į.put( "ttail", new Byte( (byte) 16 ) );
    į.put( "tail", new Byte( (byte) 11 ) );
    
    į.put( "shead", new Byte( (byte) 13 ) );
    į.put( "thead", new Byte( (byte) 14 ) );
    į.put( "head", new Byte( (byte) 10 ) );
  }

  /** byte codes of the named placement values */
  public static final Map ĭ = new HashMap( 20 );
  static{
  // Like the other tables, this is a name-to-byte lookup where a missing name yields null.
  ĭ.put("target", new Byte((byte)2));
  ĭ.put("target_right", new Byte((byte)-126));
  ĭ.put("target_left", new Byte((byte)66));
  ĭ.put("target_on_edge", new Byte((byte)34));
  ĭ.put("source", new Byte((byte)1));
  ĭ.put("source_right", new Byte((byte)-127));
  ĭ.put("source_left", new Byte((byte)65));
  ĭ.put("source_on_edge", new Byte((byte)33));
  ĭ.put("center", new Byte((byte)4));
  ĭ.put("center_right", new Byte((byte)-124));
  ĭ.put("center_left", new Byte((byte)68));
  ĭ.put("center_on_edge", new Byte((byte)36));
  ĭ.put("anywhere", new Byte((byte)0));
  ĭ.put("left", new Byte((byte)64));
  ĭ.put("right", new Byte((byte)-128));
  ĭ.put("on_edge", new Byte((byte)32));
  }
  
  /**
   * Sets the map to read the attributes from.
   * Any earlier set map will be replaced.
   */
  public void setMap( Map map )
  {
    // Keeps the caller's map object itself, so later changes the caller makes to it are seen by
    // the next configure call.
    Ă = map;
  }

  /**
   * Resets the current information being parsed and
   * prepares it to get ready for parsing a new one.
   */
  public void reset() {
    // Installs a fresh empty map, so attributes of the previous label cannot carry over into the
    // next configure call.
    Ă = new HashMap(23);
  }
  
  /**
   * Configures the specified label 
   * using the attributes in this object's current map.
   * @param label to be initialized from the current map's attributes
   */
  public void configure( y.J.Y label )
  {
    // Each attribute follows the same pattern: fetch the string and run the setter only when it is
    // not empty, so an absent attribute leaves the label's current value untouched.
    String value = Ć( "text" );
    if( ! "".equals( value ) ) label.setText( value );
    
    value = Ć( "configuration" );
    if( ! "".equals( value ) ) label.setConfiguration( value );
    
    value = Ć( "fill" );
    if( ! "".equals( value ) ) label.setBackgroundColor( y.H.H.ĉ(value) );
    
    value = Ć( "color" );
    if( ! "".equals( value ) ) label.setTextColor( y.H.H.ĉ(value) );
    
    value = Ć( "outline" );
    if( ! "".equals( value ) ) label.setLineColor( y.H.H.ĉ(value) );
    
    value = Ć( "fontSize" );
    // The string serves only as a presence test; the number itself comes from the typed reader ă.
    if( ! "".equals( value ) ) label.setFontSize( ă( "fontSize" ) );
    
    value = Ć( "fontStyle" );
    if( ! "".equals( value ) ) label.setFontStyle( parseFontStyle( value ) );
    
    value = Ć( "fontName" );
    if( ! "".equals( value ) ) label.setFontName( value );
    
    value = Ć( "alignment" );
    if( ! "".equals( value ) ) label.setAlignment( parseAlignment( value ) );
    
    value = Ć( "rotationAngle" );
    if( ! "".equals( value ) ) label.setRotationAngle( Ą( "rotationAngle" ) );
    
    value = Ć( "visible" );
    if( ! "".equals( value ) ) label.setVisible( ą( "visible" ) );
    
    value = Ć( "icon" );
    if( ! "".equals( value ) )
    { 
      // The icon is resolved relative to the URL of the graph that owns the label. That graph is
      // reached through the node for aB labels and through the edge for SA labels.
      gA graph = null;
      if (label instanceof aB)
          graph = (gA)((aB)label).getNode().getGraph();
      else if (label instanceof SA)
          graph = (gA)((SA)label).getEdge().getGraph();
      URL context = graph.getUrl();
      // A null result means the value could not be made into a URL either way, and the icon is
      // then left unchanged.
      URL iconUrl = resolveIconUrl(value, context);
      if (iconUrl != null) label.setIcon(new ImageIcon(iconUrl));
    }

    value = Ć( "horizontalTextPosition" );
    if( ! "".equals( value ) ) label.setHorizontalTextPosition(parseHorizontalTextPosition( value ));

    value = Ć( "verticalTextPosition" );
    if( ! "".equals( value ) ) label.setVerticalTextPosition(parseVerticalTextPosition( value ));

    value = Ć( "iconTextGap" );
    if( ! "".equals( value ) ) label.setIconTextGap((byte) ă( "iconTextGap" ) );

    // Unlike the attributes above, this setter runs on every call with no presence test, so the
    // result of ą sets the flag even when underlineText is absent.
    label.setUnderlinedTextEnabled( ą( "underlineText" ) );

    // User data needs both keys. The class name goes through resolveClassName before
    // Class.forName, and the string is converted by the object that l.Ă() returns. Any Exception
    // or LinkageError, such as a missing class, is logged through y.E.R.ā, and configuration
    // carries on without user data.
    if (Ă.containsKey("userdata") && Ă.containsKey("userdataclass"))
    {
      String ser_data = Ć("userdata");
      String cvclass_name = Ć("userdataclass");

      try
      {
        label.setUserData( l.Ă().ā( ser_data, Class.forName(resolveClassName(cvclass_name)) ) );
      } catch( Exception ex )
      { y.E.R.ā( (Object) ("Could not parse userdata "+ser_data+" ["+cvclass_name+"] "+ex) ); }
        catch(LinkageError ex)
      {
        y.E.R.ā( (Object) ("Could not parse userdata "+ser_data+" ["+cvclass_name+"] "+ex) );
      }
     
    }
    
    // An unknown policy name is not skipped: parseAutoSizePolicy maps it to 0, and that value is
    // still set.
    if (Ă.containsKey("autoSizePolicy"))
    {
      byte sizePolicy = parseAutoSizePolicy( Ć( "autoSizePolicy" ) );
      label.setAutoSizePolicy( sizePolicy );
    }

    // Content size is applied only when width and height are both given; either one alone is
    // ignored.
    if (Ă.containsKey("contentWidth") && Ă.containsKey("contentHeight"))
    {
      label.setContentSize( Ą("contentWidth"), Ą("contentHeight") );
    }
      
      
    // An anchor value found in neither table falls through to the generic branch below.
    String anchor = Ć( "anchor" );
    if(label instanceof aB)
    { //special case for node labels
      
      aB node = (aB) label;
      
      //a few special model/position pairs
      Byte pos = null;
      // Example: anchor "tl" sets model 1 and position 117, whatever the model attribute says.
      if( (pos = (Byte) Į.get(anchor)) instanceof Byte)
      {
        label.setModel((byte)1);
        label.setPosition( pos );
      }
      else if( (pos = (Byte) Ĭ.get(anchor)) instanceof Byte )
      {
        // A named model is applied only if ı knows it. With no model attribute at all, the model
        // becomes 5, the value ı gives to eight_pos. Example: anchor "nw" with model "sandwich"
        // sets model 2 and position 104.
        if(Ă.containsKey("model"))
        {
          String nodeModel = Ć("model");
          Object model = ı.get( nodeModel );
          if (model instanceof Byte)
            label.setModel( (Byte) model );
        }
        else
          label.setModel((byte)5);

        label.setPosition( pos );
      }
      else //generic case no special
      {
        if(Ă.containsKey("model"))
        {
          String nodeModel = Ć("model");
          Object model = ı.get( nodeModel );
          if (model instanceof Byte)
            label.setModel( (Byte) model );
        }
        
        // Coordinates override any model just applied by forcing 4, the value ı gives to free. The
        // offset is relative to the realizer's position: x=120 with a realizer at x=100 gives an
        // offset of 20. Without a realizer the model still changes, but no offset is set.
        if(Ă.containsKey("x") && Ă.containsKey("y"))
        {
          label.setModel((byte) 4);
          LA rnode = node.getRealizer();
          if(rnode != null)
          {
            double x = Ą("x") - rnode.getX();
            double y = Ą("y") - rnode.getY();
            node.setOffset(x, y);
          }
        }
      }

      // Applies after whichever anchor branch ran, independent of the anchor.
      if (Ă.containsKey("borderDistance"))
      {
        //we set a border distance here
        node.setDistance( Ą("borderDistance") );
      }
      
    } 
    else if (label instanceof SA)
    {
      SA edgelabel = (SA) label;
      
      if(Ă.containsKey("model"))
      {
        Object model = null;
        model = İ.get(Ć("model"));
        if (model instanceof Byte)
          label.setModel( (Byte) model );
      }
      
      // A position key wins over coordinates. x and y are read only when no position key exists,
      // so an unknown position name sets nothing and still blocks the coordinate lookup.
      if (Ă.containsKey("position")) //use standard positions, if specified
      {
        Object position = į.get( Ć("position") );
        if (position instanceof Byte)
        {
          label.setPosition( (Byte) position );
        }
        
      }
      else if (Ă.containsKey("x") && Ă.containsKey("y"))
      {
        double x = Ą("x");
        double y = Ą("y");
        
        // This runs after the model attribute has been applied, so the lookup sees the new model.
        // A null result leaves the model parameter as it was.
        Object bestmodelparam = edgelabel.getBestModelParameterForLocation(x,y);
        if (bestmodelparam != null)
          edgelabel.setModelParameter( bestmodelparam );
      }
    }
  }
  
  /**
   * Returns the class name to use for the given class name.
   * @param className classname to resolve
   */
  protected String resolveClassName(String className)
  {
    // Subclasses can override this to map stored class names to other names before configure loads
    // them with Class.forName.
    return B_2.Ć(className);
  }
  
  /**
   * Matching is exact and case-sensitive, so any other string, such as "NODE_SIZE", yields 0. A
   * null argument throws NullPointerException.
   */
  public static byte parseAutoSizePolicy( String autoSizePolicy ) {
    if(autoSizePolicy.equals("node_size"))
      return 3;
    else if(autoSizePolicy.equals("none"))
      return 4;
    else if(autoSizePolicy.equals("node_width"))
      return 1;
    else if(autoSizePolicy.equals("node_height"))
      return 2;
    else
      return 0;
  }

  /**
   * Only the three listed spellings are recognised. "bolditalic" gives Font.BOLD|Font.ITALIC,
   * which is 3, and anything else, including "BOLD", gives Font.PLAIN.
   */
  public static int parseFontStyle( String fontStyleStr )
  {
    int fontStyle;

    if (fontStyleStr.equals("bolditalic"))
      fontStyle = Font.BOLD|Font.ITALIC;
    else if (fontStyleStr.equals("bold"))
      fontStyle = Font.BOLD;
    else if (fontStyleStr.equals("italic"))
      fontStyle = Font.ITALIC;
    else 
      fontStyle = Font.PLAIN;
    return fontStyle;
  }

  /**
   * Unknown names, including "center", fall back to 2; matching is case-sensitive.
   */
  public static byte parseHorizontalTextPosition( String horizontalTextPosition ){
    if (horizontalTextPosition.equals("left"))
        return 8;
    else if (horizontalTextPosition.equals("right"))
        return 16;
    else if (horizontalTextPosition.equals("left_aligned"))
        return 32;
    else if (horizontalTextPosition.equals("right_aligned"))
        return 64;
    else
        return 2;
  }
  
  /**
   * Any value other than top or center, such as "bottom", returns 4.
   */
  public static byte parseVerticalTextPosition( String verticalTextPosition ){
    if (verticalTextPosition.equals("top"))
        return 1;
    else if (verticalTextPosition.equals("center"))
        return 2;
    else
        return 4;
  }
 
  /**
   * Any value other than left or right, such as "center", returns 1.
   */
  public static byte parseAlignment( String alignment )
  {
    if (alignment.equals("left"))
      return 0;
    else if (alignment.equals("right"))
      return 2;
    else
      return 1;
  }

  /**
   * A value that already carries a protocol is used as is. A relative value such as "icons/a.png"
   * throws on the first attempt and is then resolved against base, replacing the last path segment
   * of the base. With a null base, the relative attempt also throws and null is returned.
   */
  URL resolveIconUrl(String value, URL base){
    URL result;
    try{
      result = new URL(value);
    }catch(MalformedURLException e){
      try{
        result = new URL(base, value);
      }catch(MalformedURLException ex){
        return null;
      }
    }
    return result;
  }
}
