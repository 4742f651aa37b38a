/*
 * Adapts a StAX XMLStreamWriter to K and manages namespace prefixes itself. Declarations queued
 * with Ć are written on the next start element. A stack of namespace-to-prefix maps, innermost
 * first, follows element nesting: it is pushed on every start and popped on every end, so prefix
 * lookups see exactly the declarations in scope. Namespaces without a declared prefix get ns1, ns2
 * and so on, and keep that prefix for the life of the writer. Every XMLStreamException is rethrown
 * as B_2.
 */
package y.H.B.A;

import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes XML to a character or byte stream. Namespaces get the prefixes declared for them
 * ({@link #Ć(String, String)}); a namespace without one gets a generated prefix, declared on the
 * element that first needs it.
 */
public class V implements K {
  private final XMLStreamWriter out;
  private final String encoding;
  /** The namespace declarations in scope, innermost element first: namespace to prefix. */
  private final LinkedList scopes = new LinkedList();
  /** Declarations waiting for the next element: prefix and namespace pairs. */
  private final List pending = new ArrayList();
  /**
   * Counts open elements, so that Ą can close any that are still open before ending the document.
   */
  private int depth;
  /** The prefixes made up for namespaces without a declared one, reused for each namespace. */
  private final Map generated = new HashMap();

  /** Creates a writer of the byte stream with the given encoding (UTF-8 for null). */
  public V(final OutputStream stream, final String encoding) throws B_2 {
    // The chosen encoding is passed both to the stream writer and to the XML declaration written
    // in ā, so the two always agree.
    this.encoding = encoding != null ? encoding : "UTF-8";
    try {
      out = XMLOutputFactory.newInstance().createXMLStreamWriter(stream, this.encoding);
    } catch (XMLStreamException e) {
      throw new B_2("Cannot create XML output: " + e.getMessage(), e);
    }
    // A base scope with no declarations lies under every element, so scopes is never empty.
    scopes.addFirst(new HashMap());
  }

  /** Creates a writer of the character stream. */
  public V(final Writer writer) throws B_2 {
    // No encoding is kept for a character stream, so the declaration that ā writes carries only
    // the version.
    this.encoding = null;
    try {
      out = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
    } catch (XMLStreamException e) {
      throw new B_2("Cannot create XML output: " + e.getMessage(), e);
    }
    scopes.addFirst(new HashMap());
  }

  private static B_2 failure(final XMLStreamException e) {
    return new B_2("XML output failed: " + e.getMessage(), e);
  }

  public K ā() {
    try {
      if (encoding != null) {
        out.writeStartDocument(encoding, "1.0");
      } else {
        out.writeStartDocument("1.0");
      }
    } catch (XMLStreamException e) {
      throw failure(e);
    }
    return this;
  }

  public K Ą() {
    try {
      // Closes open elements one at a time, each popping its scope, so an unfinished document
      // still ends with every element closed.
      while (depth > 0) {
        ă();
      }
      out.writeEndDocument();
      out.flush();
    } catch (XMLStreamException e) {
      throw failure(e);
    }
    return this;
  }

  public K Ć(final String prefix, final String namespace) {
    // A null prefix is stored as "" and later written as a default namespace declaration; nothing
    // is output until the next start element.
    pending.add(new String[] {prefix == null ? "" : prefix, namespace});
    return this;
  }

  public K ą(final String comment) {
    try {
      out.writeComment(comment);
    } catch (XMLStreamException e) {
      throw failure(e);
    }
    return this;
  }

  /** Returns the prefix in scope for the namespace, or null if none is declared. */
  private String prefixOf(final String namespace) {
    // Searches innermost first, so an inner redeclaration hides an outer one. A namespace bound to
    // "" returns "", which the attribute writer treats as having no usable prefix.
    for (Iterator it = scopes.iterator(); it.hasNext();) {
      final Map scope = (Map) it.next();
      if (scope.containsKey(namespace)) {
        return (String) scope.get(namespace);
      }
    }
    return null;
  }

  /** Returns the default namespace in scope, or the empty string if none is declared. */
  private String defaultNamespace() {
    // Finds the innermost namespace whose prefix is "". The "" to "" entry that undoes a default
    // also matches here and yields "", which ends the search.
    for (Iterator it = scopes.iterator(); it.hasNext();) {
      final Map scope = (Map) it.next();
      for (Iterator entries = scope.entrySet().iterator(); entries.hasNext();) {
        final Map.Entry entry = (Map.Entry) entries.next();
        if ("".equals(entry.getValue())) {
          return (String) entry.getKey();
        }
      }
    }
    return "";
  }

  private String generatedPrefix(final String namespace) {
    String prefix = (String) generated.get(namespace);
    if (prefix == null) {
      // Prefixes are numbered by how many namespaces have been seen so far: the first gets ns1 and
      // the second ns2. A namespace keeps its prefix on later calls, even outside the element that
      // declared it.
      prefix = "ns" + (generated.size() + 1);
      generated.put(namespace, prefix);
    }
    return prefix;
  }

  public K ă(final String localName, final String namespace) {
    return ā(null, localName, namespace);
  }

  public K ā(final String prefix, final String localName, final String namespace) {
    try {
      // The new element's scope starts with the queued declarations, so they apply to this element
      // and to everything inside it.
      final Map scope = new HashMap();
      for (Iterator it = pending.iterator(); it.hasNext();) {
        final String[] declaration = (String[]) it.next();
        scope.put(declaration[1], declaration[0]);
      }
      scopes.addFirst(scope);
      String usedPrefix = prefix;
      if (namespace == null || namespace.length() == 0) {
        out.writeStartElement(localName);
        // An unqualified element inside a non-empty default namespace would inherit that
        // namespace, so xmlns="" is queued and recorded in this scope to undo it. Example: graphml
        // sets GraphML as the default, so a plain "foo" child gets xmlns="".
        if (!scope.containsValue("") && defaultNamespace().length() > 0) {
          scope.put("", "");
          pending.add(new String[] {"", ""});
        }
      } else {
        // The prefix is chosen in this order: the explicit one, then the one in scope, then a
        // generated one.
        if (usedPrefix == null) {
          usedPrefix = prefixOf(namespace);
        }
        if (usedPrefix == null) {
          usedPrefix = generatedPrefix(namespace);
        }
        // The binding is declared only when the prefix in scope differs, as with a fresh generated
        // prefix or an explicit one unlike the outer declaration. A prefix inherited from an outer
        // element writes no new declaration.
        if (!usedPrefix.equals(prefixOf(namespace))) {
          scope.put(namespace, usedPrefix);
          pending.add(new String[] {usedPrefix, namespace});
        }
        out.writeStartElement(usedPrefix, localName, namespace);
      }
      // Pending declarations are written right after the start tag, while StAX still accepts
      // namespace writes, so they land on this element.
      for (Iterator it = pending.iterator(); it.hasNext();) {
        final String[] declaration = (String[]) it.next();
        if (declaration[0].length() == 0) {
          out.writeDefaultNamespace(declaration[1]);
        } else {
          out.writeNamespace(declaration[0], declaration[1]);
        }
      }
      // Clearing here means each queued declaration is written on exactly one element.
      pending.clear();
      depth++;
    } catch (XMLStreamException e) {
      throw failure(e);
    }
    return this;
  }

  public K ă() {
    try {
      out.writeEndElement();
      // Popping keeps the scope stack in step with the open elements, so this element's
      // declarations stop applying to its siblings.
      scopes.removeFirst();
      depth--;
    } catch (XMLStreamException e) {
      throw failure(e);
    }
    return this;
  }

  public K Ă(final String name, final String value) {
    try {
      // A null value is written as an empty attribute rather than left out.
      out.writeAttribute(name, value == null ? "" : value);
    } catch (XMLStreamException e) {
      throw failure(e);
    }
    return this;
  }

  public K Ă(final String namespace, final String name, final String value) {
    if (namespace == null || namespace.length() == 0) {
      return Ă(name, value);
    }
    try {
      // XML's own rules always bind the xml namespace to the xml prefix, so it is never declared.
      String prefix = XMLConstants.XML_NS_URI.equals(namespace) ? XMLConstants.XML_NS_PREFIX : prefixOf(namespace);
      if (prefix == null || prefix.length() == 0) {
        // Attributes take no default namespace, so a prefix of their own is declared here.
        prefix = generatedPrefix(namespace);
        ((Map) scopes.getFirst()).put(namespace, prefix);
        out.writeNamespace(prefix, namespace);
      }
      out.writeAttribute(prefix, namespace, name, value == null ? "" : value);
    } catch (XMLStreamException e) {
      throw failure(e);
    }
    return this;
  }

  public K ā(final String name, final double value) {
    // Numbers use Java's toString form: 1e10 becomes "1.0E10", and the special values become NaN
    // or Infinity.
    return Ă(name, Double.toString(value));
  }

  public K ā(final String name, final float value) {
    return Ă(name, Float.toString(value));
  }

  public K ā(final String name, final int value) {
    return Ă(name, Integer.toString(value));
  }

  public K ā(final String name, final long value) {
    return Ă(name, Long.toString(value));
  }

  public K ā(final String name, final boolean value) {
    return Ă(name, value ? "true" : "false");
  }

  public K ā(final String text) {
    try {
      out.writeCharacters(text == null ? "" : text);
    } catch (XMLStreamException e) {
      throw failure(e);
    }
    return this;
  }

  public K ă(final String text) {
    // A CDATA section cannot hold its own end marker, so such text is written as plain text.
    if (text == null || text.indexOf("]]>") >= 0) {
      // Null also goes this way and comes out as empty characters.
      return ā(text);
    }
    try {
      out.writeCData(text);
    } catch (XMLStreamException e) {
      throw failure(e);
    }
    return this;
  }

  /**
   * Writes a DOM subtree through this writer's own methods, so its namespaces get the same prefix
   * handling as everything else.
   */
  public K ā(final Node fragment) {
    switch (fragment.getNodeType()) {
      case Node.ELEMENT_NODE: {
        // DOM nodes built without namespace awareness have no local name, so their node name is
        // used instead.
        ā(fragment.getPrefix(), fragment.getLocalName() != null ? fragment.getLocalName() : fragment.getNodeName(),
            fragment.getNamespaceURI());
        final NamedNodeMap attributes = fragment.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
          final Attr attribute = (Attr) attributes.item(i);
          final String name = attribute.getLocalName() != null ? attribute.getLocalName() : attribute.getName();
          // Namespace declaration attributes are not copied; the prefix handling of the start
          // element above makes the declarations instead.
          if ("http://www.w3.org/2000/xmlns/".equals(attribute.getNamespaceURI()) || attribute.getName().startsWith("xmlns")) {
            continue;
          }
          Ă(attribute.getNamespaceURI(), name, attribute.getValue());
        }
        for (Node child = fragment.getFirstChild(); child != null; child = child.getNextSibling()) {
          ā(child);
        }
        ă();
        break;
      }
      case Node.TEXT_NODE:
        ā(fragment.getNodeValue());
        break;
      case Node.CDATA_SECTION_NODE:
        ă(fragment.getNodeValue());
        break;
      case Node.COMMENT_NODE:
        ą(fragment.getNodeValue());
        break;
      default:
        // Other node types, such as a document or a fragment, only have their children written; a
        // node of another type without children writes nothing.
        for (Node child = fragment.getFirstChild(); child != null; child = child.getNextSibling()) {
          ā(child);
        }
    }
    return this;
  }
}
