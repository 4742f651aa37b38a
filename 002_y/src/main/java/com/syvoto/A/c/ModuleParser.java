/*
 * Reads a module description from XML at a URL into a new G using a SAX handler that keeps a stack
 * with one entry per open element. Container elements push the object that their children fill in,
 * and text elements push a StringBuffer that collects character data. On each closing tag the text
 * is routed by the parent's type, either to a Dependency holder or to G. Dependencies are
 * collected into a list and are handed to G only when the enclosing dependencies element closes.
 */
package com.syvoto.A.c;

import com.syvoto.A.a.M;
import com.syvoto.A.t;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class ModuleParser {

  private static class ModuleHandler extends DefaultHandler {

    // one entry per open element, innermost last; attr elements push null
    private List<Object> stack = new ArrayList<>(32);
    private URL baseUrl;
    private final G module;

    public ModuleHandler(URL baseUrl, G module) {
      this.baseUrl = baseUrl;
      this.module = module;
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName,
                             final Attributes atts) throws SAXException {
      if ("module".equals(localName)) {
        stack.add(module);
      } else if ("descriptor".equals(localName)) {
        stack.add(module);
      } else if ("dependencies".equals(localName)) {
        // Raw list that collects Dependency holders until the closing dependencies tag converts
        // them.
        stack.add(new ArrayList());
      } else if ("dependency".equals(localName)) {
        stack.add(new Dependency());
      } else if ("name".equals(localName)) {
        stack.add(new StringBuffer());
      } else if ("version".equals(localName)) {
        stack.add(new StringBuffer());
      } else if ("implementationversion".equals(localName)) {
        stack.add(new StringBuffer());
      } else if ("attr".equals(localName)) {
        // An attr element carries no text, so its value is applied at once to the entry on top of
        // the stack, which must be the G pushed by module or descriptor for the cast to hold.
        final Attribute attribute = new Attribute(atts);
        ((G) stack.get(stack.size() - 1)).ā(attribute.name, attribute.value);
        stack.add(null);
      } else {
        // Unknown elements push null so that every start still has a matching pop, and text inside
        // them is ignored because null is not a StringBuffer.
        stack.add(null);
      }
    }

    @Override
    public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {
      final Object current = stack.isEmpty() ? null : stack.get(stack.size() - 1);
      final Object parent = stack.size() > 1 ? stack.get(stack.size() - 2) : null;
      // The same tag name is routed by the parent's type: name inside dependency sets
      // Dependency.name, while name directly inside module calls setName on G. The buffered text
      // is used exactly as collected, without trimming.
      if ("name".equals(localName) && parent instanceof Dependency) {
        ((Dependency) parent).name = current.toString();
      } else if ("name".equals(localName) && parent instanceof G) {
        ((G) parent).setName(current.toString());
      } else if ("version".equals(localName) && parent instanceof Dependency) {
        ((Dependency) parent).version = current.toString();
      } else if ("version".equals(localName) && parent instanceof G) {
        ((G) parent).getVersion().setSpecification(current.toString());
      } else if ("implementationversion".equals(localName) && parent instanceof Dependency) {
        ((Dependency) parent).implementationVersion = current.toString();
      } else if ("implementationversion".equals(localName) && parent instanceof G) {
        ((G) parent).getVersion().setImplementation(current.toString());
      } else if ("dependency".equals(localName) && parent instanceof Collection) {
        ((Collection) parent).add((Dependency) current);
      } else if ("dependencies".equals(localName) && current instanceof Collection) {
        // Each holder becomes an A_2 built from its three fields, and any field whose element was
        // absent is passed as null. The results reach G only when the parent is a G.
        for (final Iterator it = ((Collection) current).iterator(); it.hasNext();) {
          final Dependency dep = (Dependency) it.next();
          final A_2 a = new A_2(dep.name, dep.version, dep.implementationVersion);
          if (parent instanceof G) {
            ((G) parent).ā(a);
          }
        }
      }
      // The pop runs after every branch, which keeps the stack depth equal to the number of open
      // elements.
      stack.remove(stack.size() - 1);
    }

    public void characters(final char[] ch, final int start, final int length) throws SAXException {
      // SAX may split one text node across several calls, so appending joins the pieces into the
      // buffer.
      final Object current = stack.get(stack.size() - 1);
      if (current instanceof StringBuffer) {
        ((StringBuffer) current).append(ch, start, length);
      }
    }

    public void startDocument() throws SAXException {
      // Clearing here lets one handler instance parse another document from an empty stack.
      stack.clear();
    }

    public void endDocument() throws SAXException {
    }

    final class Attribute {
      String name;
      Object value;

      Attribute(final Attributes atts) {
        // Any attribute other than name is taken as the value, with its local name used as the
        // type. With name="a" intvalue="5" this gives name "a" and value Integer 5, and if there
        // are several value attributes the last one wins.
        for (int i = 0; i < atts.getLength(); i++) {
          final String attnam = atts.getLocalName(i);
          final String attval = atts.getValue(i);
          if ("name".equals(attnam)) {
            name = attval;
          } else {
            value = parseValue(attnam, attval);
          }
        }
      }

      /**
       * Number types are parsed with the wrapper valueOf methods, so bad digits throw
       * NumberFormatException out of the parse. charvalue keeps only the first character, and
       * urlvalue is resolved relative to the document's own URL.
       */
      @Nullable
      private Object parseValue(final String type, final String data) {
        if ("stringvalue".equals(type)) {
          return data;
        } else if ("bytevalue".equals(type)) {
          return Byte.valueOf(data);
        } else if ("intvalue".equals(type)) {
          return Integer.valueOf(data);
        } else if ("charvalue".equals(type)) {
          return data.charAt(0);
        } else if ("floatvalue".equals(type)) {
          return Float.valueOf(data);
        } else if ("doublevalue".equals(type)) {
          return Double.valueOf(data);
        } else if ("booleanvalue".equals(type)) {
          return Boolean.valueOf(data);
        } else if ("urlvalue".equals(type)) {
          try {
            return new URL(baseUrl, data);
          } catch (MalformedURLException e) {
            M.ĩ().ā(t.class).ā(e);
            return null;
          }
        } else if ("shortvalue".equals(type)) {
          return Short.valueOf(data);
        } else if ("longvalue".equals(type)) {
          return Long.valueOf(data);
        } else if ("serialvalue".equals(type)) {
          // The unchecked exception passes straight through parse, which catches only SAXException
          // and IOException.
          throw new UnsupportedOperationException();
        } else {
          M.ĩ().ā(t.class).ā(new IllegalArgumentException("unknown value type" + type));
          return null;
        }
      }
    }

    final static class Dependency {
      String name;
      String version;
      String implementationVersion;
    }
  }


  /**
   * Any SAX or I/O failure is logged and then rethrown as a RuntimeException naming the URL, so a
   * successful return always carries the filled module.
   */
  public G parse(@NotNull URL url) {
    try {
      final InputSource inputSource = new InputSource(url.openStream());
      // Setting the system id lets the parser resolve relative references and report locations
      // against the document's URL.
      inputSource.setSystemId(url.toString());
      final G module = new G();
      com.syvoto.A.C.A_2.ā(inputSource, new ModuleHandler(url, module));
      return module;
    } catch (SAXException e) {
      M.ĩ().ā(t.class).ā(e);
    } catch (IOException e) {
      M.ĩ().ā(t.class).ā(e);
    }
    throw new RuntimeException("Could not parse url: " + url);
  }

}
