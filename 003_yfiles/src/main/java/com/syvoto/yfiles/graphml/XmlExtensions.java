/*
 * Static helpers over the W3C DOM for the GraphML code. They cover thin wrappers for DOM getters
 * and factory calls, and namespace and prefix lookups that climb the ancestor chain through xmlns
 * declarations. They also cover child and descendant searches keyed by XmlName (local name plus
 * namespace URI), and bulk edits such as inserting, appending or clearing nodes. Three nested
 * iterable types walk a NodeList or NamedNodeMap; each is its own iterator, and its iterator()
 * hands out a fresh instance, so every for-each loop starts again from the first item.
 * getElementsByName and elementAndDescendants copy live DOM results into ArrayLists, so later tree
 * edits do not shift what they returned.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IterableExtensions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

final class XmlExtensions {
  private XmlExtensions() {}
  
  static final String getNamespaceUri(final Element element) {
    return element.getNamespaceURI();
  }
  
  static final Element getRootElement(final Document document) {
    return document.getDocumentElement();
  }
  
  static final Document getOwnerDocument(final Node node) {
    return node.getOwnerDocument();
  }
  
  /**
   * The qualified name is built as prefix + ":" + localName, e.g. prefix "y" and local name
   * "Shape" give "y:Shape", while the namespace URI is passed on separately.
   */
  static final Attr createPrefixedAttribute(final Document document, final String prefix, final String localName, final String namespaceUri) {
    return document.createAttributeNS(namespaceUri, ((prefix + ":") + localName));
  }
  
  /**
   * Same qualified-name scheme as createPrefixedAttribute, used for elements.
   */
  static final Element createPrefixedElement(final Document document, final String prefix, final String localName, final String namespaceUri) {
    return document.createElementNS(namespaceUri, ((prefix + ":") + localName));
  }
  
  static final Node firstNode(final Iterable<Node> nodes) {
    return IterableExtensions.firstOrDefault(nodes);
  }
  
  static final void addAttribute(final Element e, final Attr a) {
    e.setAttributeNode(a);
  }
  
  static final String getTextContent(final Node n) {
    return n.getTextContent();
  }
  
  static final String getPrefix(final Element element) {
    return element.getPrefix();
  }
  
  static final Iterable<Attr> attributesOf(final Element element) {
    return attributesIterable(element);
  }
  
  static final String getAttributePrefix(final Attr a) {
    return a.getPrefix();
  }
  
  static final String getAttributeLocalName(final Attr a) {
    return a.getLocalName();
  }
  
  static final String getLocalName(final Element element) {
    return element.getLocalName();
  }
  
  static final String getElementText(final Element element) {
    return element.getTextContent();
  }
  
  /**
   * Walks the children through sibling links starting at the list's first item; see NodesIterable.
   */
  static final Iterable<Node> childNodesOf(final Element element) {
    return new XmlExtensions.NodesIterable(element.getChildNodes());
  }
  
  static final int countChildNodes(final Element element) {
    return element.getChildNodes().getLength();
  }
  
  static final Node firstChild(final Element element) {
    return element.getFirstChild();
  }
  
  /**
   * getAttributes is null for nodes that are not elements, so node must be an element here;
   * getNamedItemNS takes the namespace first, and the result is null when no such attribute
   * exists.
   */
  static final Attr getAttributeNodeNS(final Node node, final String name, final String namespaceUri) {
    return ((Attr) node.getAttributes().getNamedItemNS(namespaceUri, name));
  }
  
  static final Attr getAttributeNode(final Node node, final String name) {
    return ((Attr) node.getAttributes().getNamedItem(name));
  }
  
  /**
   * The parent is cast directly, so this throws ClassCastException for the root element, whose
   * parent is the Document; getParentElementOf returns null in that case instead.
   */
  static final Element getParentElement(final Element element) {
    return ((Element) element.getParentNode());
  }
  
  /**
   * Order follows the NamedNodeMap indexes, which the DOM does not tie to the order attributes
   * were written in.
   */
  public static Iterable<Attr> attributesIterable(final Element element) {
    return new XmlExtensions.AttributesIterable(element.getAttributes());
  }
  
  static final void appendChildElement(final Element element, final Element child) {
    element.appendChild(child);
  }
  
  static final Element cloneElement(final Element element, final boolean deep) {
    return ((Element) element.cloneNode(deep));
  }
  
  /**
   * Counts every child node of the document element, including whitespace text and comments, not
   * only elements.
   */
  static final int countRootChildren(final Document document) {
    return document.getDocumentElement().getChildNodes().getLength();
  }
  
  static final void removeChildElement(final Element self, final Element child) {
    self.removeChild(child);
  }
  
  static final void removeAttributeNode(final Element element, final Attr attribute) {
    element.removeAttributeNode(attribute);
  }
  
  static final String getAttributeNamespaceUri(final Attr attribute) {
    return attribute.getNamespaceURI();
  }
  
  /**
   * Children of the document element, unlike rootChildElements, which looks at the Document's own
   * children.
   */
  static final Iterable<Node> rootChildNodes(final Document document) {
    return new XmlExtensions.NodesIterable(document.getDocumentElement().getChildNodes());
  }
  
  /**
   * Linear scan on the qualified name from getName, so "y:foo" and "foo" are different names; the
   * first match wins and null means no attribute had that name.
   */
  static final Attr findAttribute(final Iterable<Attr> attributes, final String name) {
    for (final Attr attribute : attributes) {
      boolean _equals = attribute.getName().equals(name);
      if (_equals) {
        return attribute;
      }
    }
    return null;
  }
  
  static final <T extends Enum> T[] getEnumConstants(final Class<T> type) {
    T[] _enumConstants = type.getEnumConstants();
    return _enumConstants;
  }
  
  /**
   * Anchored pattern matching a string made only of whitespace, the empty string included.
   */
  private final static Pattern BLANK_TEXT = Pattern.compile("^\\s*$");
  
  /**
   * Returns the first child of the given node that is neither a comment, a processing
   * instruction nor blank text.
   * This method returns null if there is no such child node.
   */
  public static Node firstContentNode(final Node source) {
    final NodeList children = source.getChildNodes();
    // Start at the first child; an empty list gives null, and the loop then falls through to
    // return null.
    Node current = (children.getLength() > 0 ? children.item(0) : null);
    while ((current != null)) {
      {
        // Comments and processing instructions are skipped without further checks.
        boolean _equals = (current.getNodeType() == Node.COMMENT_NODE);
        if (_equals) {
          current = current.getNextSibling();
          continue;
        } else {
          boolean _equals_1 = (current.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE);
          if (_equals_1) {
            current = current.getNextSibling();
            continue;
          }
        }
        // Any other non-text node, such as an element or a CDATA section, counts as content and is
        // returned as is.
        boolean _notEquals = (current.getNodeType() != Node.TEXT_NODE);
        if (_notEquals) {
          return current;
        }
        // A text node counts only when it holds a non-whitespace character, e.g. children
        // [comment, "\n  ", <a>] return <a>, while [" x "] returns that text node.
        final String text = current.getNodeValue();
        Matcher _matcher = XmlExtensions.BLANK_TEXT.matcher(text);
        boolean _matches = _matcher.matches();
        boolean _not = (!_matches);
        if (_not) {
          return current;
        }
      }
      current = current.getNextSibling();
    }
    return null;
  }
  
  public static boolean isBlankText(final Node source) {
    // Only TEXT_NODE qualifies; CDATA sections and all other node types are never blank, even when
    // empty.
    if ((source.getNodeType() == Node.TEXT_NODE)) {
      final String text = source.getNodeValue();
      // Empty text and a single newline are answered before the regex as quick cases; the regex
      // would give the same answer for both.
      boolean _contains = text.isEmpty();
      if (_contains) {
        return true;
      }
      boolean _contains_1 = text.equals("\n");
      if (_contains_1) {
        return true;
      }
      Matcher _matcher = XmlExtensions.BLANK_TEXT.matcher(text);
      boolean _matches = _matcher.matches();
      return _matches;
    }
    return false;
  }
  
  /**
   * Translates the DOM short node-type codes one to one into XmlNodeType constants.
   */
  public static XmlNodeType getXmlNodeType(final Node source) {
    int _nodeType = source.getNodeType();
    switch (_nodeType) {
      case Node.ELEMENT_NODE:
        return XmlNodeType.ELEMENT;
      case Node.ATTRIBUTE_NODE:
        return XmlNodeType.ATTRIBUTE;
      case Node.TEXT_NODE:
        return XmlNodeType.TEXT;
      case Node.CDATA_SECTION_NODE:
        return XmlNodeType.CDATA;
      case Node.ENTITY_REFERENCE_NODE:
        return XmlNodeType.ENTITY_REFERENCE;
      case Node.ENTITY_NODE:
        return XmlNodeType.ENTITY;
      case Node.PROCESSING_INSTRUCTION_NODE:
        return XmlNodeType.PROCESSING_INSTRUCTION;
      case Node.COMMENT_NODE:
        return XmlNodeType.COMMENT;
      case Node.DOCUMENT_NODE:
        return XmlNodeType.DOCUMENT;
      case Node.DOCUMENT_TYPE_NODE:
        return XmlNodeType.DOCUMENT_TYPE;
      case Node.DOCUMENT_FRAGMENT_NODE:
        return XmlNodeType.DOCUMENT_FRAGMENT;
      case Node.NOTATION_NODE:
        return XmlNodeType.NOTATION;
      default:
        // A code outside the twelve listed cases throws IllegalArgumentException without a
        // message.
        throw new IllegalArgumentException();
    }
  }
  
  /**
   * Pairs the element's local name with its namespace URI; for elements made with the
   * non-namespace createElement, the DOM reports a null local name and a null namespace.
   */
  public static XmlName getXmlName(final Element source) {
    return new XmlName(source.getLocalName(), source.getNamespaceURI());
  }
  
  /**
   * Same sibling walk as childNodesOf, but accepts any node, such as a Document.
   */
  public static Iterable<Node> getChildNodes2(final Node node) {
    return new XmlExtensions.NodesIterable(node.getChildNodes());
  }
  
  /**
   * A non-null, non-empty namespace selects the namespace-aware lookup by local name; otherwise
   * the attribute is looked up by its plain name, so "" and null namespaces behave alike.
   */
  public static Attr getAttributeNodeByName(final Element source, final XmlName name) {
    boolean _and = false;
    boolean _notEquals = (name.getNamespaceName() != null);
    if (!_notEquals) {
      _and = false;
    } else {
      boolean _isEmpty = name.getNamespaceName().isEmpty();
      boolean _not = (!_isEmpty);
      _and = _not;
    }
    if (_and) {
      return source.getAttributeNodeNS(name.getNamespaceName(), name.getLocalName());
    } else {
      return source.getAttributeNode(name.getLocalName());
    }
  }
  
  public static XmlName getAttributeXmlName(final Attr source) {
    return new XmlName(source.getLocalName(), source.getNamespaceURI());
  }
  
  /**
   * Only prefixed declarations such as "xmlns:y" match; the default declaration named exactly
   * "xmlns" returns false.
   */
  public static boolean isNamespaceDeclaration(final Attr source) {
    String _name = source.getName();
    return _name.startsWith("xmlns:");
  }
  
  public static Iterable<Element> childElements(final Element element) {
    return new XmlExtensions.ElementsIterable(element.getChildNodes());
  }
  
  /**
   * Iterates the Document's own children, among which the document element is the only element, so
   * this yields the root element rather than the root's children.
   */
  public static Iterable<Element> rootChildElements(final Document doc) {
    return new XmlExtensions.ElementsIterable(doc.getChildNodes());
  }
  
  public static Iterable<Element> childElementsOf(final Node node) {
    return new XmlExtensions.ElementsIterable(node.getChildNodes());
  }
  
  public static Iterable<Element> childElementsNamed(final Node typdef, final XmlName name) {
    // Keeps a direct child element only when its XmlName equals name, so both the local name and
    // the namespace must match.
    return IterableExtensions.<Element>where(new XmlExtensions.ElementsIterable(typdef.getChildNodes()), new Function<Element,Boolean>() {
      @Override
      public Boolean apply(final Element it) {
        XmlName _xmlName = XmlExtensions.getXmlName(it);
        return Boolean.valueOf(_xmlName.equals(name));
      }
    });
  }
  
  /**
   * Only direct children are inspected; the first element child ends the scan with true, while
   * text, comments and other nodes are passed over.
   */
  public static boolean hasChildElements(final Element source) {
    Node current = source.getFirstChild();
    while ((current != null)) {
      {
        short _nodeType = current.getNodeType();
        short mask = _nodeType;
        if ((mask == Node.ELEMENT_NODE)) {
          return true;
        }
        current = current.getNextSibling();
      }
    }
    return false;
  }
  
  public static Element firstChildElementNamed(final Element source, final XmlName name) {
    Iterable<Element> _childElementsNamed = XmlExtensions.childElementsNamed(source, name);
    return IterableExtensions.<Element>firstOrDefault(_childElementsNamed);
  }
  
  /**
   * Uses form encoding, e.g. "a b&c" becomes "a+b%26c".
   */
  public static String urlEncode(final String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (final UnsupportedEncodingException _t) {
      throw new InternalError();
    }
  }
  
  /**
   * Walks from source up through its element ancestors, looking for a declaration whose value
   * equals the namespace URI.
   */
  public static String findPrefixForNamespace(final Element source, final XmlNamespace namespace) {
    Element el = source;
    while ((el != null)) {
      {
        final NamedNodeMap attributes = el.getAttributes();
        boolean foundDefault = false;
        int idx = 0;
        while ((idx < attributes.getLength())) {
          {
            final Attr attr = ((Attr) attributes.item(idx));
            // The scan keeps going after a matching default declaration, so a matching prefixed
            // declaration on the same element still wins regardless of attribute order.
            if ((attr.getName().equals("xmlns") && attr.getValue().equals(namespace.getNamespaceUri()))) {
              // the namespace is the default namespace here, so it needs no prefix
              foundDefault = true;
            } else if ((attr.getName().startsWith("xmlns:") && attr.getValue().equals(namespace.getNamespaceUri()))) {
              // The prefix is the part after "xmlns:", e.g. xmlns:y="urn:x" yields "y" for
              // namespace "urn:x".
              return attr.getName().substring("xmlns:".length());
            }
            idx++;
          }
        }
        // If this element declares the namespace only as the default, the result is null, meaning
        // no prefix is needed, and ancestors are not consulted; otherwise the search moves to the
        // parent, ending when the parent is the Document or missing.
        boolean _not = (!foundDefault);
        if (_not) {
          Node _parentNode = el.getParentNode();
          Element _parentElement = null;
          if (_parentNode!=null) {
            Node _parentNode_1 = el.getParentNode();
            short _nodeType = _parentNode_1.getNodeType();
            boolean _tripleEquals = (_nodeType == Node.ELEMENT_NODE);
            if (_tripleEquals) {
              _parentElement = ((Element)_parentNode_1);
            }
          }
          el = _parentElement;
          continue;
        } else {
          return null;
        }
      }
    }
    // Reached only when no element up to the root declares the namespace at all.
    throw new IllegalArgumentException((((("Undeclared prefix for namespace " + namespace) + " at element ") + source)));
  }
  
  /**
   * Returns the value of the nearest xmlns attribute on source or its element ancestors, converted
   * through XmlName.convertFrom.
   */
  public static XmlName findDefaultNamespace(final Element source) {
    Element el = source;
    while ((el != null)) {
      {
        final NamedNodeMap attributes = el.getAttributes();
        for (int idx = 0; (idx < attributes.getLength()); idx++) {
          {
            final Attr attr = ((Attr) attributes.item(idx));
            // suffix is non-empty only for an attribute named exactly "xmlns", so prefixed
            // declarations such as "xmlns:y" are ignored here.
            final String suffix = (attr.getName().equals("xmlns") ? attr.getName() : "");
            if ((!suffix.isEmpty())) {
              return XmlName.convertFrom(attr.getValue());
            }
          }
        }
        Node _parentNode = el.getParentNode();
        Element _parentElement = null;
        if (_parentNode instanceof Element) {
          Node _parentNode_1 = el.getParentNode();
          _parentElement=(Element)_parentNode_1;
        }
        el = _parentElement;
      }
    }
    // Thrown when no element from source up to the root carries an xmlns attribute.
    throw new IllegalArgumentException((("Undeclared default namespace for element " + source)));
  }
  
  /**
   * The nearest declaration wins: an inner xmlns:p shadows an outer one, because ancestors are
   * consulted only after all of the current element's attributes.
   */
  public static XmlNamespace findNamespaceForPrefix(final Element source, final String prefix) {
    Element el = source;
    while ((el != null)) {
      {
        final NamedNodeMap attributes = el.getAttributes();
        for (int idx = 0; (idx < attributes.getLength()); idx++) {
          {
            final Attr attr = ((Attr) attributes.item(idx));
            Attr _elvis = null;
            // Compares against the full attribute name, e.g. prefix "y" looks for "xmlns:y".
            if (attr.getName().equals(("xmlns:" + prefix))) {
              _elvis = attr;
            }
            final Attr att = _elvis;
            if ((att != null)) {
              return new XmlNamespace(att.getValue());
            }
          }
        }
        Node _parentNode = el.getParentNode();
        Element _parentElement = null;
        if (_parentNode instanceof Element) {
          Node _parentNode_1 = el.getParentNode();
          _parentElement=(Element)_parentNode_1;
        }
        el = _parentElement;
      }
    }
    throw new IllegalArgumentException((((("Undeclared prefix " + prefix) + " for element ") + source)));
  }
  
  /**
   * Scans direct children only; non-element nodes are rejected before the cast, and null means no
   * child matched.
   */
  public static Element findChildElement(final Node parent, final XmlName name) {
    Node current = parent.getFirstChild();
    while ((current != null)) {
      {
        if (((current.getNodeType() == Node.ELEMENT_NODE) && XmlExtensions.getXmlName(((Element) current)).equals(name))) {
          return ((Element) current);
        }
        current = current.getNextSibling();
      }
    }
    return null;
  }
  
  /**
   * A null or empty namespace creates a non-namespace element named by the local name alone.
   */
  public static Element createElementFor(final Document document, final XmlName nodeName) {
    final String namespace = nodeName.getNamespaceName();
    boolean _or = false;
    boolean _equals = (namespace == null);
    if (_equals) {
      _or = true;
    } else {
      boolean _equals_1 = "".equals(namespace);
      _or = _equals_1;
    }
    if (_or) {
      return document.createElement(nodeName.getLocalName());
    } else {
      // Document.lookupPrefix searches from the document element, so a prefix declared there is
      // reused, e.g. with xmlns:y="urn:y" on the root and namespace "urn:y", the element is
      // created as "y:localName".
      final String prefix = document.lookupPrefix(namespace);
      boolean _or_1 = false;
      boolean _equals_2 = (prefix == null);
      if (_equals_2) {
        _or_1 = true;
      } else {
        boolean _isEmpty = prefix.isEmpty();
        _or_1 = (_equals_2 || _isEmpty);
      }
      // Without a declared prefix, the element gets the namespace URI but no prefix.
      if (_or_1) {
        return document.createElementNS(namespace, nodeName.getLocalName());
      } else {
        return document.createElementNS(namespace, ((prefix + ":") + nodeName.getLocalName()));
      }
    }
  }
  
  /**
   * Returns null both for a detached node and for the root element, whose parent is the Document.
   */
  public static Element getParentElementOf(final Node node) {
    final Node parent = node.getParentNode();
    boolean _and = false;
    if (!(parent!=null)) {
      _and = false;
    } else {
      short _nodeType = parent.getNodeType();
      boolean _tripleEquals = (_nodeType == Node.ELEMENT_NODE);
      _and = _tripleEquals;
    }
    if (_and) {
      return ((Element) parent);
    } else {
      return null;
    }
  }
  
  /**
   * Inserts the specified nodes after the specified node. The nodes are inserted in the given
   * order.
   */
  public static void insertNodesAfter(final Node self, final Node... after) {
    boolean _or = false;
    boolean _equals = (after == null);
    if (_equals) {
      _or = true;
    } else {
      int _length = after.length;
      boolean _lessEqualsThan = (_length <= 0);
      _or = _lessEqualsThan;
    }
    if (_or) {
      return;
    }
    // Without a parent there is no sibling list to insert into, so this throws
    // IllegalStateException.
    final Node parent = self.getParentNode();
    boolean _equals_1 = (parent == null);
    if (_equals_1) {
      throw new IllegalStateException("self has noparent");
    }
    // next is captured once before the loop, and inserting every node before that same reference
    // keeps the given order: for self,x and nodes a,b the result is self,a,b,x; when self is the
    // last child, next is null and insertBefore appends.
    final Node next = self.getNextSibling();
    for (final Node node : after) {
      parent.insertBefore(node, next);
    }
  }
  
  /**
   * Inserts the specified nodes before the specified node. The nodes are inserted in the given
   * order.
   */
  public static void insertNodesBefore(final Node self, final Node... before) {
    boolean _or = false;
    boolean _equals = (before == null);
    if (_equals) {
      _or = true;
    } else {
      int _length = before.length;
      boolean _lessEqualsThan = (_length <= 0);
      _or = _lessEqualsThan;
    }
    if (_or) {
      return;
    }
    final Node parent = self.getParentNode();
    boolean _equals_1 = (parent == null);
    if (_equals_1) {
      throw new IllegalStateException("self has noparent");
    }
    for (final Node node : before) {
      // Each node goes directly before self, so nodes a,b end up as a,b,self, in the given order.
      parent.insertBefore(node, self);
    }
  }
  
  /**
   * Removes all children of the given node.
   */
  public static void removeAllChildren(final Node node) {
    // Children are collected first because removeChild clears a removed node's sibling links, so
    // following getNextSibling while removing would stop after the first child.
    final ArrayList<Node> children = new ArrayList<Node>();
    Node current = node.getFirstChild();
    while ((current != null)) {
      {
        children.add(current);
        current = current.getNextSibling();
      }
    }
    for (final Node _node : children) {
      node.removeChild(_node);
    }
  }
  
  public static Text createText(final Document document, final String text) {
    return document.createTextNode(text);
  }
  
  public static Attr createAttribute(final Document document, final XmlName attributeName, final String value) {
    // The attribute is made with the non-namespace createAttribute, using the XmlName's string
    // form as its name.
    final Attr attr = document.createAttribute(attributeName.toString());
    attr.setValue(value);
    return attr;
  }
  
  public static Attr createIntAttribute(final Document document, final XmlName attributeName, final int value) {
    // The int becomes its decimal text, e.g. -7 gives "-7".
    return XmlExtensions.createAttribute(document, attributeName, ("" + Integer.valueOf(value)));
  }
  
  /**
   * Create a copy of the given node and all of its descendants.
   */
  public static Element deepCopy(final Element node) {
    return ((Element) node.cloneNode(true));
  }
  
  /**
   * Removes all of the attributes from the given element.
   */
  public static void removeAllAttributes(final Element element) {
    // Names are copied out first because the NamedNodeMap is live: removing item(0) shifts the
    // rest down, so removing by index 0, 1, 2 would skip entries.
    final NamedNodeMap attributes = element.getAttributes();
    final String[] names = new String[attributes.getLength()];
    for (int i = 0; (i < names.length); i++) {
      Node _item = attributes.item(i);
      String _nodeName = _item.getNodeName();
      names[i] = _nodeName;
    }
    for (int i = 0; (i < names.length); i++) {
      // Removal is by node name, i.e. the qualified name as it appears on the element.
      attributes.removeNamedItem(names[i]);
    }
  }
  
  /**
   * A null name returns every descendant element; a name without a namespace matches tag names
   * against its string form; otherwise the namespace URI and local name must both match. Results
   * are descendants in document order and never include source itself.
   */
  public static Iterable<Element> getElementsByName(final Element source, final XmlName name) {
    NodeList nodes = null;
    if ((name != null)) {
      boolean _or = false;
      String _namespaceName = name.getNamespaceName();
      boolean _equals = (_namespaceName == null);
      if (_equals) {
        _or = true;
      } else {
        String _namespaceName_1 = name.getNamespaceName();
        boolean _equals_1 = "".equals(_namespaceName_1);
        _or = _equals_1;
      }
      if (_or) {
        nodes = source.getElementsByTagName(name.toString());
      } else {
        String _namespaceName_2 = name.getNamespaceName();
        String _localName = name.getLocalName();
        nodes = source.getElementsByTagNameNS(_namespaceName_2, _localName);
      }
    } else {
      nodes = source.getElementsByTagName("*");
    }
    return XmlExtensions.listElements(nodes);
  }
  
  /**
   * Copies the live NodeList into an ArrayList so the result stays fixed when the tree changes;
   * each item is cast to Element, which the tag-name queries above guarantee.
   */
  private static Iterable<Element> listElements(final NodeList nodes) {
    final ArrayList<Element> result = new ArrayList<Element>();
    for (int i = 0; (i < nodes.getLength()); i++) {
      result.add(((Element) nodes.item(i)));
    }
    return result;
  }
  
  /**
   * Returns the source element followed by all descendant of the source element in document order.
   */
  public static Iterable<Element> elementAndDescendants(final Element source) {
    // Source comes first, followed by getElementsByName(source, null), which yields every
    // descendant element in document order; the list is a snapshot.
    final ArrayList<Element> result = new ArrayList<Element>();
    result.add(source);
    Iterable<Element> _elementsByName = XmlExtensions.getElementsByName(source, null);
    CollectionExtensions.<Element>addAll(result, _elementsByName);
    return result;
  }
  
  /**
   * Appends the given nodes to the children of the given node.
   */
  public static void appendNodes(final Node self, final Node... nodes) {
    // A null or empty array returns at once without touching self.
    boolean _or = false;
    boolean _equals = (nodes == null);
    if (_equals) {
      _or = true;
    } else {
      int _length = nodes.length;
      boolean _lessEqualsThan = (_length <= 0);
      _or = _lessEqualsThan;
    }
    if (_or) {
      return;
    }
    for (final Node node : nodes) {
      // Attributes cannot be appended as children, so they are attached with setAttributeNode,
      // which requires self to be an Element; every other node is appended in the given order.
      boolean _equals_1 = (node.getNodeType() == Node.ATTRIBUTE_NODE);
      if (_equals_1) {
        ((Element) self).setAttributeNode(((Attr) node));
      } else {
        self.appendChild(node);
      }
    }
  }
  
  /**
   * Appends the given text nodes to the children of the given node.
   */
  public static void appendTexts(final Node self, final String... texts) {
    boolean _or = false;
    boolean _equals = (texts == null);
    if (_equals) {
      _or = true;
    } else {
      int _length = texts.length;
      boolean _lessEqualsThan = (_length <= 0);
      _or = _lessEqualsThan;
    }
    if (_or) {
      return;
    }
    // Text nodes come from self's owner document so that they can be appended to self.
    final Document document = self.getOwnerDocument();
    for (final String text : texts) {
      Text _createText = XmlExtensions.createText(document, text);
      self.appendChild(_createText);
    }
  }
  
  /**
   * Removes the source attribute from its element.
   */
  public static void removeAttribute(final Attr source) {
    // The attribute is removed by its qualified name from its owning element; source must
    // currently belong to an element, because getOwnerElement is null otherwise.
    Element _ownerElement = source.getOwnerElement();
    String _name = source.getName();
    _ownerElement.removeAttribute(_name);
  }
  
  /**
   * Clears the content of an element.
   */
  public static void clearElement(final Element element) {
    // Attributes are removed before children; the element itself stays where it is in the tree.
    XmlExtensions.removeAllAttributes(element);
    XmlExtensions.removeAllChildren(element);
  }
  
  /**
   * Removes the node from its parent node. Does nothing if the source has no parent node.
   */
  public static void removeFromParent(final Node source) {
    final Node parent = source.getParentNode();
    if ((parent != null)) {
      parent.removeChild(source);
    }
  }
  
  /**
   * Imports a node and appends it to this node
   */
  public static Node importAndAppend(final Node parent, final Node node) {
    Document _xblockexpression = null;
    {
      Document doc = null;
      // A Document has no owner document, so when parent is the Document it is used directly as
      // the import target.
      if ((parent instanceof Document)) {
        doc = ((Document)parent);
      } else {
        doc = parent.getOwnerDocument();
      }
      _xblockexpression = doc;
    }
    final Document doc = _xblockexpression;
    // importNode with deep true copies node and its subtree into the target document; the copy,
    // not the given node, is appended and returned, and the given node stays where it was.
    return parent.appendChild(doc.importNode(node, true));
  }
  
  /**
   * Prepends an element to this node
   */
  public static void prependChild(final Node parent, final Element element) {
    // When parent has no children, the reference node is null and insertBefore appends, so the
    // element becomes the only child.
    parent.insertBefore(element, parent.getFirstChild());
  }
  
  /**
   * Walks a NamedNodeMap by index from 0 to length-1. The object is both the iterable and an
   * iterator with its own index, and iterator() returns a new instance at 0, so separate loops
   * never share a position.
   */
  public static class AttributesIterable implements Iterable<Attr>, Iterator<Attr> {
    private NamedNodeMap attributes;
    
    /**
     * Starts at zero by default and advances only in next.
     */
    private int index;
    
    public AttributesIterable(final NamedNodeMap attributes) {
      this.attributes = attributes;
    }
    
    @Override
    public Iterator<Attr> iterator() {
      return new XmlExtensions.AttributesIterable(this.attributes);
    }
    
    @Override
    public boolean hasNext() {
      return (this.index < this.attributes.getLength());
    }
    
    @Override
    public Attr next() {
      boolean _hasNext = this.hasNext();
      boolean _not = (!_hasNext);
      if (_not) {
        throw new NoSuchElementException();
      }
      // Post-increment reads the current index and then advances it, e.g. index 0 returns item(0)
      // and leaves index at 1.
      Node _item = this.attributes.item((this.index++));
      return ((Attr) _item);
    }
    
    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
  
  /**
   * Yields the element nodes of a NodeList by walking sibling links from its first item, skipping
   * text, comments and other non-element nodes.
   */
  public static class ElementsIterable implements Iterable<Element>, Iterator<Element> {
    private NodeList nodes;
    
    /**
     * The next element to hand out, or null once the walk is exhausted.
     */
    private Element current;
    
    public ElementsIterable(final NodeList nodes) {
      this.nodes = nodes;
      Node _elvis = null;
      int _length = nodes.getLength();
      boolean _greaterThan = (_length > 0);
      if (_greaterThan) {
        Node _item = nodes.item(0);
        _elvis = _item;
      }
      Node _node = _elvis;
      // The first element is found right away, so hasNext is correct before the first call to
      // next.
      this.seekElement(_node);
    }
    
    @Override
    public Iterator<Element> iterator() {
      return new XmlExtensions.ElementsIterable(this.nodes);
    }
    
    @Override
    public boolean hasNext() {
      return (this.current != null);
    }
    
    @Override
    public Element next() {
      boolean _hasNext = this.hasNext();
      boolean _not = (!_hasNext);
      if (_not) {
        throw new NoSuchElementException();
      }
      Element _xblockexpression = null;
      {
        final Element result = this.current;
        // The iterator moves past the returned element before returning it, so current already
        // holds the element that follows.
        Node _nextSibling = this.current.getNextSibling();
        this.seekElement(_nextSibling);
        _xblockexpression = result;
      }
      return _xblockexpression;
    }
    
    /**
     * Moves forward from start through siblings until it finds an Element; a null start or the
     * lack of any further element leaves current null.
     */
    private void seekElement(final Node start) {
      Node _elvis = null;
      Node current = start;
      while ((current != null)) {
        if ((current instanceof Element)) {
          _elvis = current;
          break;
        }
        Node _nextSibling = current.getNextSibling();
        current = _nextSibling;
      }
      Node _elvis_1 = _elvis;
      this.current = ((Element) _elvis_1);
    }
    
    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
  
  /**
   * Works like ElementsIterable but yields every node type, moving one sibling forward per call to
   * next.
   */
  public static class NodesIterable implements Iterable<Node>, Iterator<Node> {
    private NodeList nodes;
    
    private Node current;
    
    public NodesIterable(final NodeList nodes) {
      this.nodes = nodes;
      Node _elvis = null;
      int _length = nodes.getLength();
      boolean _greaterThan = (_length > 0);
      if (_greaterThan) {
        Node _item = nodes.item(0);
        _elvis = _item;
      }
      // Null for an empty list, which makes hasNext false from the start.
      this.current = _elvis;
    }
    
    @Override
    public Iterator<Node> iterator() {
      return new XmlExtensions.NodesIterable(this.nodes);
    }
    
    @Override
    public boolean hasNext() {
      return (this.current != null);
    }
    
    @Override
    public Node next() {
      boolean _hasNext = this.hasNext();
      boolean _not = (!_hasNext);
      if (_not) {
        throw new NoSuchElementException();
      }
      Node _xblockexpression = null;
      {
        final Node result = this.current;
        Node _nextSibling = this.current.getNextSibling();
        this.current = _nextSibling;
        _xblockexpression = result;
      }
      return _xblockexpression;
    }
    
    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
}
