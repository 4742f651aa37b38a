/*
 * Serializes a settings store tree to XML and reads such XML back through a SAX handler. Writing
 * builds a DOM under a "settings" root. Each store's entries become "entry" elements with encoded
 * name and type attributes, plus "value" and optional "defaultValue" children holding converter
 * text. Child stores become nested "store" elements. Reading walks the same elements in document
 * order. It keeps a stack of names to find the target store for each "store" element, and tracks
 * the current entry's key and class so that each value's text can be converted back and put into
 * that store.
 */
package com.syvoto.A.Y;

import com.syvoto.A.X.X;
import com.syvoto.A.c_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Stack;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class H {

  @NonNls protected static final String STORE = "store";
  @NonNls protected static final String ENTRY = "entry";
  @NonNls protected static final String VALUE = "value";
  @NonNls protected static final String DEFAULT_VALUE = "defaultValue";
  @NonNls protected static final String SETTINGS = "settings";

  @NonNls private static final String NAME = "name";
  @NonNls private static final String TYPE = "type";

  /**
   * Converter registry, looked up by a value's runtime class when writing.
   */
  protected final com.syvoto.A.P.G converters = com.syvoto.A.P.G.ā();


  public void write(@NotNull X store, @NotNull OutputStream os) throws IOException {
    writeDocument(store, os);
  }

  private void writeDocument(@NotNull X store, @NotNull OutputStream os) throws IOException {
    // The root element is appended before any content, so writeNode always fills a document that
    // already has its "settings" root.
    final Document doc = com.syvoto.A.C.A_2.ā();
    final Element settingsNe = doc.createElement(SETTINGS);
    doc.appendChild(settingsNe);
    writeNode(doc, settingsNe, store);
    transform(doc, os);
  }

  protected void transform(@NotNull Document doc, @NotNull OutputStream os) throws IOException {
    final StreamResult streamResult = new StreamResult(os);
    final Transformer transformer = createTransformer();
    try {
      transformer.transform(new DOMSource(doc), streamResult);
    } catch (TransformerException e) {
      // Transformer failures are rethrown as IOException, so callers of write deal with one
      // checked exception type.
      throw new IOException(e);
    }
  }

  /**
   * Recursively appends the entries and child stores of store under node. Returns true if the
   * store has an E facet with at least one entry, or if any child store wrote something.
   */
  protected boolean writeNode(@NotNull Document doc, @NotNull Element node, @NotNull X store) {
    com.syvoto.A.P.E converter;
    boolean settingsWritten = false;
    final com.syvoto.A.P.C_2 stringCodec = com.syvoto.A.P.C_2.ā();
    final E sf = store.ā(E.class);
    if (sf!=null) {
      for (Iterator it = sf.Ă().iterator(); it.hasNext();) {
        // Set as soon as there is one entry. A store whose facet has entries counts as written
        // even before any element is built.
        settingsWritten = true;
        final E.A_2 entry = (E.A_2)it.next();
        final Object value = entry.ă();
        final Object dflt = entry.getDflt();
        converter = converterFor(value);
        final Element entryNe = doc.createElement(ENTRY);
        node.appendChild(entryNe);
        // The key is cast to String, so a non-String key fails here with ClassCastException.
        entryNe.setAttribute(NAME, stringCodec.Ă((String)entry.Ă()));
        // The runtime class name, for example java.lang.Integer for a boxed int, is what the
        // reader later passes to Class.forName. The value must be non-null, since getClass is
        // called on it here and in converterFor.
        entryNe.setAttribute(TYPE, stringCodec.Ă(value.getClass().getName()));

        final Element valueNe = doc.createElement(VALUE);
        try {
          entryNe.appendChild(valueNe);
        }
        catch (IllegalArgumentException e) {
          throw e;
        }
        valueNe.setTextContent(converter.ā(value, value.getClass()));

        // The default is converted with the converter picked for the value's class, and the reader
        // converts it back with the value's class too.
        if (!F.Ă && dflt != null ) {
          final Element dfltNe = doc.createElement(DEFAULT_VALUE);
          entryNe.appendChild(dfltNe);
          dfltNe.setTextContent(converter.ā(dflt, dflt.getClass()));
        }
      }
    }
    if (store.ē()) {
      for (Iterator it = store.Ē().iterator(); it.hasNext();) {
        final X sub = (X)it.next();
        final Element storeNe = doc.createElement(STORE);
        try {
          // The name is set before recursing, but the element is attached only when the child
          // wrote something. A child with no entries anywhere below it leaves no trace in the
          // output.
          storeNe.setAttribute(NAME, stringCodec.Ă(sub.getName()));
          boolean storeWritten = writeNode(doc, storeNe, sub);
          if (!F.Ă && storeWritten) {
            node.appendChild(storeNe);
            settingsWritten = true;
          }
        }
        catch (IllegalArgumentException e) {
          throw e;
        }

      }
    }
    return settingsWritten;
  }

  @NotNull
  private com.syvoto.A.P.E<Object> converterFor(@NotNull Object value) {
    try {
      return converters.ā(value.getClass());
    }
    catch (IllegalArgumentException e) {
      throw new c_2(com.syvoto.A.D_2.Ġ(),"no.converter.found.for", value.getClass().getName(), value);
    }
  }

  public void read(@NotNull InputStream is) throws IOException {
    final SettingsHandler handler = new SettingsHandler();
    try {
      com.syvoto.A.C.A_2.ā(is, handler);
    }
    catch (SAXException e) {
      // Parse errors reach callers unchecked; only stream failures come out as IOException.
      throw new RuntimeException(e);
    }
  }

  protected Transformer createTransformer() {
    try {
      return com.syvoto.A.C.A_2.ā(true);
    } catch (TransformerConfigurationException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Per-parse state machine: currentStore, currentKey and currentType are set when "store" or
   * "entry" starts and are read when a value element ends.
   */
  private static class SettingsHandler extends DefaultHandler {
    private final F factory = F.Ă();
    private final com.syvoto.A.P.G converters = com.syvoto.A.P.G.ā();
    /**
     * Holds the decoded names of the open "store" and "entry" elements. At a store's start it
     * holds the full path of that store, and that path is passed to the factory.
     */
    private final Stack<String> path = new Stack<String>();
    private final com.syvoto.A.P.C_2 codec = com.syvoto.A.P.C_2.ā();
    private E currentStore;
    private String currentKey;
    private Class<Object> currentType;
    /**
     * Non-null only between the start and end of a "value" or "defaultValue" element, so text
     * outside those elements is dropped.
     */
    private StringBuffer buffer;

    SettingsHandler() {
    }

    @Override
    public void startElement(@NotNull String namespaceURI, @NotNull String localName, @NotNull String qName,
        @NotNull Attributes atts) throws SAXException {
      if (SETTINGS.equals(localName)) {
        // root element; entries of the root store are written directly below it
        currentStore = factory.ā(new String[0]);
        return;
      }
      else if (DEFAULT_VALUE.equals(localName) || VALUE.equals(localName)) {
        buffer = new StringBuffer();
        return;
      } else if (STORE.equals(localName) || ENTRY.equals(localName)) {
        String name = codec.ā(atts.getValue(NAME));
        // A missing or empty name aborts the parse, because every store and entry needs a path
        // segment.
        if (name==null || name.length()==0) {
          throw new IllegalArgumentException("no valid name found " + atts);
        }
        path.push(name);
        if (STORE.equals(localName)) {
          currentStore = factory.ā(path.toArray(new String[path.size()]));
        } else if (ENTRY.equals(localName)) {
          currentKey = codec.ā(atts.getValue(NAME));
          currentType = null;
          try {
            // If the class cannot be resolved, currentType stays null, and the entry's values are
            // later skipped with a warning rather than failing the parse.
            currentType = (Class<Object>)Class.forName(codec.ā(atts.getValue(TYPE)));
          }
          catch (ClassNotFoundException e) {
            com.syvoto.A.I.A_2.ā().ā("WARNING: Could not resolve class \"" + e.getMessage()+"\".");
          }
        }
      } else {
        throw new IllegalStateException("Illegal element: "+localName);
      }
    }

    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
      if (buffer != null) {
        buffer.append(chars, start, length);
      }
    }

    @Override
    public void endElement(@NotNull String namespaceURI, @NotNull String localName, @NotNull String qName)
        throws SAXException {
      if (SETTINGS.equals(localName)) {
        return;
      }
      if (DEFAULT_VALUE.equals(localName)) {
        // A defaultValue or value end tag without a matching start tag would leave buffer null
        // here.
        final String val = buffer.toString();
        buffer = null;
        if (currentType==null) {
          com.syvoto.A.I.A_2.ā().ā("WARNING: Unknown type for default value \""+val+"\" of entry \""+currentKey+"\".");
          return;
        }
        final Object o;
        try {
          o = converters.ā(currentType).ā(val, currentType);
          // Defaults go through Ă and plain values through ā, both with the same conversion path.
          currentStore.Ă(currentKey, o);
        }
        catch (IllegalArgumentException e) {
          com.syvoto.A.I.A_2.ā().ā("WARNING!!!");
          // If conversion throws IllegalArgumentException, the raw text is handed to the store
          // together with the class, so the entry is kept instead of being lost.
          currentStore.ā(currentKey, currentType, val);
        }
      } else if (VALUE.equals(localName)) {
        final String val = buffer.toString();
        buffer = null;
        if (currentType==null) {
          com.syvoto.A.I.A_2.ā().ā("WARNING: Unknown type for value \""+val+"\" of entry \""+currentKey+"\".");
          return;
        }
        final Object o;
        try {
          o = converters.ā(currentType).ā(val, currentType);
          currentStore.ā(currentKey, o);
        }
        catch (IllegalArgumentException e) {
          com.syvoto.A.I.A_2.ā().ā("WARNING!!!");
          currentStore.ā(currentKey, currentType, val);
        }
      } else if (STORE.equals(localName) || ENTRY.equals(localName)) {
        // Each store or entry end pops the name its start pushed, keeping the stack in step with
        // nesting.
        path.pop();
        if (STORE.equals(localName)) {
          // Closing a store clears currentStore rather than restoring the enclosing store.
          currentStore = null;
        }
        if (ENTRY.equals(localName)) {
          currentKey = null;
        }
      } else {
        throw new IllegalStateException("Illegal element: "+localName);
      }
    }

    @Override
    public void notationDecl(String name, String publicId, String systemId) throws SAXException {
      // we don't do that, ignore it
    }

    @Override
    public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) throws SAXException {
      // we don't do that, ignore it
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
      // external entities are never loaded
      return new InputSource(new StringReader(""));
    }

    @Override
    public void warning(SAXParseException exception) throws SAXException {
      // ignore warnings
    }

    @Override
    public void error(SAXParseException exception) throws SAXException {
      // Recoverable parse errors are treated like fatal ones and stop the read.
      throw new RuntimeException(exception);
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
      throw new RuntimeException(exception);
    }
  }

}
