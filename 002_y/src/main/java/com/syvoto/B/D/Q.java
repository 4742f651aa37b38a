/*
 * Reads and writes XML documents whose root is a VisioDocument element in the 2003 core namespace.
 * The reader checks the root, picks which child sections to parse from the target class the input
 * asks for, and replays the DOM tree as SAX events into an AA handler that fills either a new
 * context or a result list. The writer does the reverse: a com.syvoto.B.B.I value becomes a
 * Masters section, and a com.syvoto.B.B.V context becomes DocumentProperties, Colors and
 * StyleSheets. XmlVisitor walks S trees and emits elements, attributes and cell text through one
 * shared writer.
 */
package com.syvoto.B.D;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.w3c.dom.Node;

public class Q
  implements y.H.B.A.T, y.H.B.B.P
{
  /**
   * The methods below compare and write their own copies of this literal, so changing this
   * constant alone does not change what is read or written.
   */
  public static final String Ė = "http://schemas.microsoft.com/visio/2003/core";
  
  private static final String BOOLEAN_TRUE = "1";
  
  private static final String BOOLEAN_FALSE = "0";
  

  private static final String COLORS = "Colors";
  

  private static final String COLOR_ENTRY = "ColorEntry";
  
  private static final String DOCUMENT_PROPERTIES = "DocumentProperties";
  
  private static final String MASTERS = "Masters";
  
  private static final String SHAPES = "Shapes";
  private static final String STYLE_SHEETS = "StyleSheets";
  private static final String TITLE = "Title";
  private static final String VISIO_DOCUMENT = "VisioDocument";
  
  public void ā(y.H.B.B.H input)
    throws y.H.B.B.b
  {
    Node root = input.ā();
    
    // Type 1 is Node.ELEMENT_NODE; any other node, wrong namespace or wrong root name returns
    // without storing a result.
    if (1 != root.getNodeType())
    {
      return;
    }
    
    if (!"http://schemas.microsoft.com/visio/2003/core".equals(root.getNamespaceURI()))
    {
      return;
    }
    
    if (!"VisioDocument".equals(root.getLocalName()))
    {
      return;
    }
    
    final List results = new ArrayList();
    String[] elements;
    com.syvoto.B.B.V visioContext;
    if (com.syvoto.B.B.V.class.equals(input.Ą()))
    {
      elements = new String[] { "Colors", "DocumentProperties", "StyleSheets" };
      
      visioContext = ā();

    }
    else if (com.syvoto.B.B.I.class.equals(input.Ą()))
    {
      elements = new String[] { "Masters" };
      

      Object registered = input.ą().ā(com.syvoto.B.B.V.class);
      

      if ((registered instanceof com.syvoto.B.B.V))
      {
        visioContext = (com.syvoto.B.B.V)registered;

      }
      else
      {
        throw new y.H.B.B.b("No DefaultVisioContext found in lookup.");
      }
    }
    else
    {
      // Any other target class is left unhandled, with no result set.
      return;
    }
    AA handler = new AA(elements);
    handler.ā(results);
    handler.ā(visioContext);
    handler.ā(true);
    
    SAXResult saxResult = new SAXResult(handler);
    try
    {
      // Replays the DOM tree as SAX events into the handler
      TransformerFactory tFactory = TransformerFactory.newInstance();
      Transformer transformer = tFactory.newTransformer();
      transformer.transform(new DOMSource(root), saxResult);
      
      if (com.syvoto.B.B.V.class.equals(input.Ą()))
      {
        input.ā(visioContext);

      }
      else
      {
        // The handler must have added at least one entry, otherwise get(0) throws
        // IndexOutOfBoundsException.
        input.ā(results.get(0));
      }
    }
    catch (TransformerConfigurationException e) {
      throw new y.H.B.B.b(e.getMessage(), e);
    } catch (TransformerException e) {
      throw new y.H.B.B.b(e.getMessage(), e);
    }
  }
  
  public void ā(y.H.B.A.A_2 context) throws y.H.B.A.B_2
  {
    Object handler = context.getValue();
    

    if ((handler instanceof com.syvoto.B.B.I))
    {
      y.H.B.A.K writer = context.Ă();
      

      writer.ă("VisioDocument", "http://schemas.microsoft.com/visio/2003/core");
      writer.ă("Masters", "http://schemas.microsoft.com/visio/2003/core");
      
      com.syvoto.B.B.S page = (com.syvoto.B.B.S)handler;
      page.ā(new XmlVisitor(writer));
      // Each no-argument ă() closes the innermost open element: first Masters, then VisioDocument.
      writer.ă();
      

      writer.ă();
      context.setHandled(true);

    }
    else if ((handler instanceof com.syvoto.B.B.V))
    {
      y.H.B.A.K writer = context.Ă();
      

      writer.ă("VisioDocument", "http://schemas.microsoft.com/visio/2003/core");
      // Sections are written in the same set the reader's V branch parses, inside one root.
      writeDocumentProperties(writer, (com.syvoto.B.B.V)handler);
      writeColors(writer, (com.syvoto.B.B.V)handler);
      writeStyleSheets(writer, (com.syvoto.B.B.V)handler);
      

      writer.ă();
      

      context.setHandled(true);
    }
  }
  
  /**
   * Supplies the context filled while parsing; subclasses can override it to use another V than J.
   */
  protected com.syvoto.B.B.V ā() {
    return new J();
  }
  
  private static void writeDocumentProperties(y.H.B.A.K writer, com.syvoto.B.B.V visioContext)
  {
    writer.ă("DocumentProperties", "http://schemas.microsoft.com/visio/2003/core");
    
    // DocumentProperties is always written, but Title only when a title exists.
    String title = visioContext.ą().ā();
    if (title != null)
    {
      writer.ă("Title", "http://schemas.microsoft.com/visio/2003/core");
      writer.ā(title);
      writer.ă();
    }
    
    writer.ă();
  }
  
  private static void writeColors(y.H.B.A.K writer, com.syvoto.B.B.V visioContext) {
    boolean flag = n.ă;
    

    writer.ă("Colors", "http://schemas.microsoft.com/visio/2003/core");
    long index = 0L;
    for (Iterator it = visioContext.Ą().iterator(); it.hasNext();) {
      Color c = (Color)it.next();
      writer.ă("ColorEntry", "http://schemas.microsoft.com/visio/2003/core");
      // IX counts from 0 in iteration order, so the third color gets IX 2.
      writer.ā("IX", index++);
      writer.Ă("RGB", y.H.H.ā(c));
      writer.ă();
      if (flag) return;
    }
    writer.ă();
  }
  
  private static void writeStyleSheets(y.H.B.A.K writer, com.syvoto.B.B.V visioContext) {
    boolean flag = n.ă;
    

    writer.ă("StyleSheets", "http://schemas.microsoft.com/visio/2003/core");
    for (Iterator it = visioContext.ā().iterator(); it.hasNext();)
    {
      com.syvoto.B.B.S styleSheet = (com.syvoto.B.B.S)it.next();
      // Each stylesheet gets a new visitor, but all write through the same writer.
      styleSheet.ā(new XmlVisitor(writer));
      if (flag) return;
    }
    writer.ă();
  }
  
  private static class XmlVisitor extends i
  {
    private final y.H.B.A.K writer;
    
    private XmlVisitor(y.H.B.A.K writer)
    {
      this.writer = writer;
    }
    
    @Override
    public boolean ă(com.syvoto.B.B.S styleSheet)
    {
      // Opens an element only when ā accepts the node; returning false skips it.
      if (ā(styleSheet))
      {

        writer.ă(styleSheet.Ą(), "http://schemas.microsoft.com/visio/2003/core");
        writeProperties(styleSheet);
        return true;
      }
      return false;
    }
    

    @Override
    public void Ă(com.syvoto.B.B.S styleSheet)
    {
      writer.ă();
    }
    

    @Override
    public boolean Ă(com.syvoto.B.B.H cell)
    {
      // F, Unit and Err are written only when non-null, then the serialized value becomes the
      // element text.
      if (ā((com.syvoto.B.B.S)cell)) {

        writer.ă(cell.Ą(), "http://schemas.microsoft.com/visio/2003/core");
        if (cell.Ď() != null)
        {
          writer.Ă("F", cell.Ď()); }
        if (cell.Ċ() != null)
        {
          writer.Ă("Unit", cell.Ċ()); }
        if (cell.Č() != null)
        {
          writer.Ă("Err", cell.Č()); }
        writer.ā(serialize(cell.č(), cell.ā()));
        
        return true;
      }
      
      return false;
    }
    

    @Override
    public boolean Ă(com.syvoto.B.B.U styleSheet)
    {
      if (ā((com.syvoto.B.B.S)styleSheet))
      {

        writer.ă(styleSheet.ŏ(), "http://schemas.microsoft.com/visio/2003/core");
        writeProperties(styleSheet);
        return true;
      }
      return false;
    }
    

    @Override
    public boolean ā(com.syvoto.B.B.K group)
    {
      // Opening and closing Shapes use two different checks on ā(), so they must stay in step for
      // the output to stay balanced.
      if (ā().ă())
      {
        writer.ă("Shapes", "http://schemas.microsoft.com/visio/2003/core");
      }
      return super.ā(group);
    }
    

    @Override
    public void Ă(com.syvoto.B.B.K group)
    {
      super.Ă(group);
      if (ā().ā())
      {
        writer.ă();
      }
    }
    
    /**
     * A null map writes no attributes; every key and value is cast to String.
     */
    private void writeProperties(com.syvoto.B.B.S styleSheet)
    {
      boolean flag = n.ă;
      Map m = styleSheet.ą();
      if (m == null)
      {
        return;
      }
      
      for (Iterator iter = m.entrySet().iterator(); iter.hasNext();)
      {
        Map.Entry entry = (Map.Entry)iter.next();
        String name = (String)entry.getKey();
        String value = (String)entry.getValue();
        
        writer.Ă(name, value);
        if (flag) break;
      }
    }
    
    /**
     * Null gives null, a String is returned as is, a Number uses toString (Integer 12 gives "12")
     * and a Boolean gives "1" or "0".
     */
    private static String serialize(Object value, com.syvoto.B.B.V visioContext)
    {
      if (value == null)
      {
        return null;
      }
      if ((value instanceof String))
      {
        return (String)value;
      }
      if ((value instanceof Number))
      {
        return value.toString();
      }
      if ((value instanceof Boolean))
      {
        return Boolean.TRUE.equals(value) ? "1" : "0";
      }
      if ((value instanceof Color))
      {
        Color color = (Color)value;
        // A color known to the context is written as its index, otherwise as its RGB text from
        // y.H.H.ā.
        if (visioContext.ă(color))
        {
          return visioContext.Ă(color).toString();
        }
        

        return y.H.H.ā(color);
      }
      

      // Any other value type is rejected rather than written.
      throw new IllegalArgumentException("Cannot serialize cell value: " + value);
    }
  }
}
