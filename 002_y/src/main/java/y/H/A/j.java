/*
 * Reads an XML stream of nested section elements holding attribute elements and reports each one
 * to a listener as it is met. The parse methods wrap the source, build a fresh A_2 handler around
 * the current listener, and pass both to N.ā. The handler keeps a stack of open section names and
 * a text buffer. Nested sections produce open and close calls, the outermost section produces
 * none, and each attribute yields one call with its key and a String, Double or Integer value.
 */
package y.H.A;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class j
{
  /**
   * This is read only when a parse begins, because each parse copies it into a new handler.
   */
  private K.A_2 listener;

  public j() {
    this(null);
  }
  
  public j(K.A_2 listener) {
    setListener(listener);
  }
  
  public void parse(Reader in) throws IOException {
    parse(new InputSource(in));
  }
  
  public void parse(InputSource is) throws IOException {
    try {
      parse(is, new A_2(listener));
    } catch (ParserConfigurationException e) {
      y.E.R.ā((Object) e);
      // Failures go to y.E.R.ā first and are then rethrown as IOException carrying only the
      // message, so callers see one checked type.
      throw new IOException("Could not initialize XML Parser: "+e.getMessage());
    } catch (SAXException e) {
      y.E.R.ā((Object) e);
      throw new IOException("An error occurred while parsing: "+e.getMessage());
    }
  }
  
  protected void parse(InputSource is, ContentHandler chandler) throws IOException, ParserConfigurationException,SAXException {
    N.ā(is,chandler);
  }
  
  public K.A_2 getListener() {
    return listener;
  }
  
  public void setListener(K.A_2 listener) {
    this.listener = listener;
  }
  
  
  // ===========================================================================
  // CONTENT HANDLER
  // ===========================================================================
  final static class A_2 implements ContentHandler {
    /**
     * Any type attribute other than double or int, or a missing one, falls back to TYPE_DEFAULT.
     */
    private final static int TYPE_DEFAULT = 1;
    private final static int TYPE_DOUBLE = 2;
    private final static int TYPE_INT  = 3;
    
    /**
     * The buffer is cleared when a section or attribute starts and after each attribute ends, so a
     * value holds only its own text.
     */
    private StringBuffer buffer;
    private int depth;
    private String currentKey;
    private int valueType;
    /**
     * Open section names, innermost last; the size shows whether a section is the outermost.
     */
    private List sectionStack;
    private K.A_2 listener;
    
    public A_2(K.A_2 listener)
    { sectionStack = new ArrayList();
      this.listener = listener;
      this.buffer = new StringBuffer(1024);
    }
    
    public void characters(char[] c, int s, int l) throws SAXException
    { buffer.append(c,s,l); }
    
    public void endDocument() throws SAXException { depth = 0; }
    
    public void endElement(String ns, String n, String qn) throws SAXException
    {
      if("section".equals(qn))
      {
        // Only a section still nested after removal is reported, matching the size > 1 test on
        // start.
        String section = (String) sectionStack.remove( sectionStack.size() -1);
        if (sectionStack.size() > 0)
          listener.Ă(section);
      }
      else
      {
        if("attribute".equals(qn))
        {
            // Conversion errors never propagate; type int with text "1.5" or " 7" reports Integer
            // 0, and empty double text reports 0.0. The finally blocks clear the key and buffer
            // even if the listener throws.
            switch(valueType)
            {
              case TYPE_DOUBLE:
              try{listener.ā(currentKey,new Double(buffer.toString()));}
              catch(NumberFormatException ex) { listener.ā(currentKey,new Double(0.0d)); }
              finally
              {
                currentKey = null;
                buffer.setLength(0);
              }
              break;
              case TYPE_DEFAULT:
              // The text is passed as read, whitespace included.
              try {listener.ā(currentKey,buffer.toString()); }
              finally
              {
                currentKey = null;
                buffer.setLength(0);
              }
              break;
              
              case TYPE_INT:
              try
              {
                listener.ā(currentKey,new Integer(buffer.toString()));
              }
              catch(NumberFormatException ex)
              { listener.ā(currentKey,new Integer(0)); }
              finally
              {
                currentKey = null;
                buffer.setLength(0);
              }
              break;
            }
        }
      }
    }
    
    public void endPrefixMapping(String prefix) throws SAXException {
    }
    
    public void ignorableWhitespace(char[] c, int s, int l) throws SAXException
    {}
    
    public void processingInstruction(String target, String data) throws SAXException
    {}
    
    public void setDocumentLocator(Locator locator) {
      
    }
    
    public void skippedEntity(String name) throws SAXException
    {}
    
    public void startDocument() throws SAXException {
      depth = 1;
    }
    
    public void startElement(String ns, String qn, String qname, Attributes attrs) throws SAXException
    {
      String name;
      
      if("section".equals(qname))
      {
        name = attrs.getValue("name");
        sectionStack.add(name);
        buffer.setLength(0);
        // For a root "main" containing "a", only "a" is announced and later closed.
        if(sectionStack.size() > 1)
          listener.ā(name);
      }
      else if ("attribute".equals(qname))
      {
        currentKey = attrs.getValue("key");
        name = attrs.getValue("type");
        
        buffer.setLength(0);
        
        if("double".equals(name))
          valueType = TYPE_DOUBLE;
        else if("int".equals(name))
          valueType = TYPE_INT;
        else
          valueType = TYPE_DEFAULT;
      }
      else
        throw new RuntimeException("Unexpected element "+qname);
    } 
    
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }
    
  }
}
