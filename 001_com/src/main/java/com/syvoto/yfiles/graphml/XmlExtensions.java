/*
 * Static helpers wrap the W3C DOM API for reading and editing XML trees: they look up attributes
 * and child elements, resolve namespace prefixes, create elements, attributes and text, and
 * insert, remove or clone nodes. Three nested iterable classes adapt NodeList and NamedNodeMap to
 * Java for-each loops. Each instance is its own iterator, and iterator() hands out a fresh
 * instance, so every loop starts from the first item. Namespace lookups walk from an element up
 * through its ancestors and read xmlns attributes directly. The only shared state is a compiled
 * blank-text pattern, and caught IllegalArgumentExceptions pass through rethrow unchanged.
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
import java.util.regex.Pattern;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Extensions to access the DOM/XML world in a uniform way.
 */
final class XmlExtensions {
  /**
   * Creates an attribute node with the given qName. The method does not check the validity of the qName.
   * 
   * @param document the owner document
   * @param prefix the prefix of the node to add
   * @param localName the name of the attribute to add
   * @param namespaceUri the associateed namespace
   */
  static final Attr createPrefixedAttribute(final Document document, final String prefix, final String localName, final String namespaceUri) {
    // The qualified name is built as prefix, colon, local name, so prefix "y" and local name "key"
    // give "y:key".
    return document.createAttributeNS(namespaceUri, prefix + ':' + localName);
  }

  /**
   * Creates an element node with the given qName. The method does not check the validity of the qName.
   * 
   * @param document the owner document
   * @param prefix the prefix of the node to add
   * @param localName the name of the node to add
   * @param namespaceUri the associated namespace
   */
  static final Element createPrefixedElement(final Document document, final String prefix, final String localName, final String namespaceUri) {
    return document.createElementNS(namespaceUri, prefix + ':' + localName);
  }

  /**
   * Gets the first node from an Iterable of nodes.
   * @param nodes The Iterable of nodes.
   * @return the first node in the iterable or null if the iterable is empty.
   */
  static final Node firstNode(Iterable<Node> nodes) {
    // An empty iterable yields null rather than throwing, as the Javadoc above states.
    return IterableExtensions.firstOrDefault(nodes);
  }

  /**
   * Sets the given attribute node on the given element.
   */
  static final void setAttributeNode(Element element, Attr attribute) {
    element.setAttributeNode(attribute);
  }

  /**
   * Gets the text content of the given node.
   */
  static final String getTextContent(Node node) {
    return node.getTextContent();
  }

  /**
   * Gets the prefix of the given element.
   */
  static final String getPrefix(Element element) {
    return element.getPrefix();
  }

  /**
   * Gets the attributes of the given element.
   */
  static final Iterable<Attr> getAttributes(Element element) {
    // Attributes are visited by index in NamedNodeMap order, through AttributesIterable.
    return attributesOf(element);
  }

  /**
   * Gets the prefix of the given attribute.
   */
  static final String getPrefix(Attr attribute) {
    return attribute.getPrefix();
  }

  /**
   * Gets the local name of the given attribute.
   */
  static final String getLocalName(Attr attribute) {
    return attribute.getLocalName();
  }

  /**
   * Gets the local name of the given element.
   */
  static final String getLocalName(Element element) {
    return element.getLocalName();
  }

  /**
   * Gets the text content of the given element.
   */
  static final String getTextContent(Element element) {
    return element.getTextContent();
  }

  /**
   * Gets the iteration over the child nodes of the given node.
   */
  static final Iterable<Node> iterateChildNodes(Element element) {
    NodeList list = element.getChildNodes();
    // The iterable walks sibling links from the list's first item, so it visits every child node,
    // including whitespace text and comments.
    return new NodesIterable(list);
  }

  /**
   * Gets the child node count.
   */
  static final int getChildCount(Element element) {
    // The count covers every child node kind, whitespace text included, not only elements.
    return element.getChildNodes().getLength();
  }

  /**
   * Gets the first or null.
   */
  static final Node getFirstChildNode(Element element) {
    return element.getFirstChild();
  }

  /**
   * Finds the given attribute in the given namespace or null.
   */
  static final Attr findAttributeNS(Node element, String localName, String namespace) {
    // getNamedItemNS takes the namespace first, so the arguments are passed in the reverse of this
    // method's parameter order.
    return ((Attr) element.getAttributes().getNamedItemNS(namespace, localName));
  }

  /**
   * Finds the given attribute in any namespace or null.
   */
  static final Attr findAttribute(Node element, String attributeName) {
    // getNamedItem matches the node name, which is the qualified name, so a prefixed attribute is
    // found by "p:name".
    return ((Attr) element.getAttributes().getNamedItem(attributeName));
  }

  /**
   * Gets the parent element of the given element or null.
   */
  static final Element getParentElement(Element element) {
    // A Document parent, as for the root element, gives null, as in the Node overload below.
    Node parent = element.getParentNode();
    return (parent instanceof Element) ? ((Element) parent) : null;
  }

  /**
   * Appends a child element to the given parent element.
   */
  static final void appendChildElement(Element parent, Element child) {
    parent.appendChild(child);
  }

  /**
   * Clones the given element, including its child nodes if deep is set.
   */
  static final Element cloneElement(Element element, boolean deep) {
    // With deep false, the element and its attributes are copied without children; the copy has no
    // parent until it is inserted.
    return ((Element) element.cloneNode(deep));
  }

  /**
   * Returns the number of child nodes of the document's root element.
   */
  static final int getRootChildCount(Document document) {
    Element element = document.getDocumentElement();
    NodeList list = element.getChildNodes();
    // Like getChildCount, this counts every node kind under the root element.
    return list.getLength();
  }

  /**
   * Removes the given child from its parent.
   */
  static final void removeChildElement(Element self, Element child) {
    self.removeChild(child);
  }

  /**
   * Removes the given attribute from its parent. 
   */
  static final void removeAttributeNode(Element parent, Attr attribute) {
    parent.removeAttributeNode(attribute);
  }

  /**
   * Gets the namespace uri of the given attribute.
   */
  static final String getAttributeNamespaceUri(Attr attribute) {
    return attribute.getNamespaceURI();
  }

  /**
   * Iterates over the child nodes of the document's root element.
   */
  static final Iterable<Node> getRootChildNodes(Document document) {
    return new NodesIterable(document.getDocumentElement().getChildNodes());
  }

  /**
   * Finds a specific attribute node by its qualified name.
   */
  static final Attr findAttributeByName(Iterable<Attr> attributes, String localName) {
    // This is a linear scan that returns the first match. It compares each attribute's qualified
    // name, so a prefixed attribute matches only when the argument includes its prefix.
    for (final Attr attr : attributes) {
      try {
        if (attr.getName().equals(localName)) {
          return attr;
        }
      } catch (final IllegalArgumentException _e) {
        // rethrow returns the same exception, so it propagates exactly as if it had not been
        // caught.
        throw rethrow(_e);
      }
    }
    return null;
  }

  /**
   * Gets the enum values of the given enum class.
   */
  static final <T extends Enum> T[] getEnumValues(Class<T> enumClass) {
    // Constants come back in declaration order; for a class that is not an enum, getEnumConstants
    // returns null.
    return enumClass.getEnumConstants();
  }

  /**
   * Gets the first child node that is not a whitespace text node, comment or PI.
   */
  public static Node getFirstSignificantChild(final Node parent) {
    NodeList list = parent.getChildNodes();
    // The walk starts at the list's first item and then follows sibling links.
    Node child = list.getLength() > 0 ? list.item(0) : null;
    while (child != null) {
      // Comments and processing instructions are always skipped, whatever their content.
      if (((child.getNodeType() != Node.COMMENT_NODE)
        && (child.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE))) {
        // Any non-text node, including CDATA, counts as significant even if its content is blank.
        if (child.getNodeType() != Node.TEXT_NODE) {
          return child;
        } else {
          String nodeValue = child.getNodeValue();
          try {
            // Text that is entirely whitespace is skipped. For children "\n  ", a comment, "\n  "
            // and then an element, the element is returned, while text " x " would be returned at
            // once.
            if (!XmlExtensions.blankPattern.matcher(nodeValue).matches()) {
              return child;
            }
          } catch (final IllegalArgumentException _e) {
            throw rethrow(_e);
          }
        }
      }
      child = child.getNextSibling();
    }
    // Null means every child was a comment, a processing instruction or blank text, or there were
    // no children.
    return null;
  }

  /**
   * Whether the node is a text node that is blank.
   */
  public static boolean isWhitespaceText(final Node text) {
    // Only TEXT_NODE qualifies; CDATA and every other node type give false.
    if (text.getNodeType() == Node.TEXT_NODE) {
      String nodeValue = text.getNodeValue();
      try {
        // Text is whitespace only if it is entirely blank, such as " \n\t", or empty; "a b" is not.
        return XmlExtensions.blankPattern.matcher(nodeValue).matches();
      } catch (final IllegalArgumentException _e) {
        throw rethrow(_e);
      }
    }
    return false;
  }

  public static XmlNodeType getXmlNodeType(final Node node) {
    // Each DOM node-type code maps to its XmlNodeType constant; any other code throws an
    // IllegalArgumentException without a message.
    switch (node.getNodeType()) {
      case Node.ATTRIBUTE_NODE:
        return XmlNodeType.ATTRIBUTE;
      case Node.CDATA_SECTION_NODE:
        return XmlNodeType.CDATA;
      case Node.COMMENT_NODE:
        return XmlNodeType.COMMENT;
      case Node.DOCUMENT_FRAGMENT_NODE:
        return XmlNodeType.DOCUMENT_FRAGMENT;
      case Node.DOCUMENT_NODE:
        return XmlNodeType.DOCUMENT;
      case Node.DOCUMENT_TYPE_NODE:
        return XmlNodeType.DOCUMENT_TYPE;
      case Node.ELEMENT_NODE:
        return XmlNodeType.ELEMENT;
      case Node.ENTITY_NODE:
        return XmlNodeType.ENTITY;
      case Node.ENTITY_REFERENCE_NODE:
        return XmlNodeType.ENTITY_REFERENCE;
      case Node.NOTATION_NODE:
        return XmlNodeType.NOTATION;
      case Node.PROCESSING_INSTRUCTION_NODE:
        return XmlNodeType.PROCESSING_INSTRUCTION;
      case Node.TEXT_NODE:
        return XmlNodeType.TEXT;
      default:
        throw new IllegalArgumentException();
    }
  }

  public static XmlName getXmlName(final Element element) {
    // The name pairs the local name with the namespace URI; the prefix is not part of it, so "a:x"
    // and "b:x" in the same namespace give equal names.
    return new XmlName(element.getLocalName(), element.getNamespaceURI());
  }

  public static Iterable<Node> iterateChildNodes(final Node element) {
    NodeList list = element.getChildNodes();
    // This overload accepts any Node, such as a Document, and otherwise matches the Element
    // version.
    return new NodesIterable(list);
  }

  public static Attr getAttributeNodeByName(final Element element, final XmlName name) {
    try {
      // A null or empty namespace means a plain lookup by name; only a non-empty namespace uses
      // the namespace-aware lookup.
      if ((((name.getNamespaceName() != null) && (name.getNamespaceName().length() != 0)))) {
        return element.getAttributeNodeNS(name.getNamespaceName(), name.getLocalName());
      } else {
        return element.getAttributeNode(name.getLocalName());
      }
    } catch (final IllegalArgumentException _e) {
      throw rethrow(_e);
    }
  }

  public static XmlName getXmlName(final Attr attr) {
    return new XmlName(attr.getLocalName(), attr.getNamespaceURI());
  }

  public static boolean isNamespaceDeclaration(final Attr attr) {
    // Only prefixed declarations match: "xmlns:y" gives true, while a plain default "xmlns"
    // attribute gives false.
    return attr.getName().startsWith("xmlns:");
  }

  public static Iterable<Element> iterateChildElements(final Element parent) {
    return new ElementsIterable(parent.getChildNodes());
  }

  public static Iterable<Element> iterateDocumentElements(final Document document) {
    // Iterating the document's own children yields its root element, since comments, processing
    // instructions and the doctype are not elements.
    return new ElementsIterable(document.getChildNodes());
  }

  public static Iterable<Element> iterateChildElements(final Node parent) {
    return new ElementsIterable(parent.getChildNodes());
  }

  public static Iterable<Element> iterateChildElementsNamed(final Node parent, final XmlName childElementName) {
    // Names match on local name and namespace URI, so a child with any prefix for the same
    // namespace passes the filter.
    final Function<Element, Boolean> _function = new Function<Element, Boolean>() {
      @Override
      public Boolean apply(final Element p) {
        XmlName _xmlName = XmlExtensions.getXmlName(p);
        boolean _equals = _xmlName.equals(childElementName);
        return Boolean.valueOf(_equals);
      }
    };
    // Only direct children are tested, in document order; descendants are not searched.
    return IterableExtensions.<Element>where(new ElementsIterable(parent.getChildNodes()), _function);
  }

  public static boolean hasChildElements(final Element parent) {
    // The scan follows sibling links and stops at the first element, so text, comments and
    // processing instructions alone give false.
    Node child = parent.getFirstChild();
    while ((child != null)) {
      try {
        short _nodeType = child.getNodeType();
        if ((_nodeType == Node.ELEMENT_NODE)) {
          return true;
        }
      } catch (final IllegalArgumentException _e) {
        throw rethrow(_e);
      }
      child = child.getNextSibling();
    }
    return false;
  }

  public static Element findChildElement(final Element parent, final XmlName name) {
    Iterable<Element> _iterateChildElementsNamed = XmlExtensions.iterateChildElementsNamed(parent, name);
    // This gives the first matching direct child in document order, or null when there is none.
    return IterableExtensions.<Element>firstOrDefault(_iterateChildElementsNamed);
  }

  public static String urlEncode(final String s) {
    try {
      String _xblockexpression = null;
      {
        // UTF-8 is a charset every Java platform must support, so the catch below is not expected
        // to run. The encoding uses form rules, so "a b/c" becomes "a+b%2Fc".
        String _encode = URLEncoder.encode(s, "UTF-8");
        _xblockexpression = (_encode);
      }
      return _xblockexpression;
    } catch (final UnsupportedEncodingException e) {
      throw new InternalError();
    }
  }

  public static String findPrefixForNamespace(final Element context, final XmlNamespace namespace) {
    Element curElement = context;
    // The search starts at the context element and moves outward, so a declaration on a nearer
    // element wins over one on an ancestor.
    while ((curElement != null)) {
      {
        NamedNodeMap attributes = curElement.getAttributes();
        boolean hasDefaultNamespace = false;
        int i = 0;
        while ((i < attributes.getLength())) {
          Attr attr = ((Attr) attributes.item(i));
          // The default declaration only sets a flag and the scan goes on, so a matching prefixed
          // declaration on the same element still takes precedence.
          boolean _equals = attr.getName().equals("xmlns");
          if (_equals) {
            boolean _and = false;
            String _value = attr.getValue();
            String _namespaceUri = namespace.getNamespaceUri();
            boolean _equals_1 = _value.equals(_namespaceUri);
            if (!_equals_1) {
              _and = false;
            } else {
              _and = true;
            }
            if (_and) {
              hasDefaultNamespace = true;
            }
          } else {
            boolean _and_1 = false;
            String _name = attr.getName();
            boolean _startsWith = _name.startsWith("xmlns:");
            if (!_startsWith) {
              _and_1 = false;
            } else {
              String _value_1 = attr.getValue();
              String _namespaceUri_1 = namespace.getNamespaceUri();
              boolean _equals_2 = _value_1.equals(_namespaceUri_1);
              _and_1 = _equals_2;
            }
            if (_and_1) {
              String _name_1 = attr.getName();
              // The substring drops the six characters of "xmlns:", so the attribute "xmlns:y"
              // gives "y".
              return _name_1.substring(6);
            }
          }
          i++;
        }
        // Null tells the caller that the namespace is the default one in scope at this level, so
        // no prefix is needed.
        if (hasDefaultNamespace) {
          return null;
        }
        Node _parentNode = curElement.getParentNode();
        Element _parentElement = ((Element) _parentNode);
        curElement = _parentElement;
      }
    }
    // This is reached when the ancestor chain ends in a null parent without any matching
    // declaration.
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("Undeclared prefix for namespace ");
    _stringBuilder.append(namespace);
    _stringBuilder.append(" at element ");
    _stringBuilder.append(context);
    throw new IllegalArgumentException(_stringBuilder.toString());
  }

  public static XmlName getDefaultNamespacePrefix(final Element child) {
    Element curElement = child;
    // The nearest element carrying a plain "xmlns" attribute decides the result, whatever its
    // value.
    while ((curElement != null)) {
      {
        NamedNodeMap attributes = curElement.getAttributes();
        int i = 0;
        while ((i < attributes.getLength())) {
          {
            Attr attr = ((Attr) attributes.item(i));
            boolean _equals = attr.getName().equals("xmlns");
            if (_equals) {
              String _value = attr.getValue();
              // The raw attribute value is handed to XmlName.convertFrom, and its result is
              // returned as is.
              return XmlName.convertFrom(_value);
            }
            i++;
          }
        }
        Node _parentNode = curElement.getParentNode();
        Element _parentElement = ((Element) _parentNode);
        curElement = _parentElement;
      }
    }
    // This is reached when the ancestor chain ends in a null parent without a default declaration.
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("Undeclared default namespace for element ");
    _stringBuilder.append(child);
    throw new IllegalArgumentException(_stringBuilder.toString());
  }

  public static XmlNamespace getNamespaceForPrefix(final Element child, final String prefix) {
    Element curElement = child;
    // The walk goes outward from the child, so the nearest declaration of the prefix wins when
    // ancestors redeclare it.
    while ((curElement != null)) {
      {
        NamedNodeMap attributes = curElement.getAttributes();
        int i = 0;
        while ((i < attributes.getLength())) {
          {
            Attr attr = ((Attr) attributes.item(i));
            StringBuilder _stringBuilder = new StringBuilder();
            _stringBuilder.append("xmlns:");
            _stringBuilder.append(prefix);
            // The expected attribute name is rebuilt for each attribute; prefix "y" matches an
            // attribute named "xmlns:y".
            boolean _equals = attr.getName().equals(_stringBuilder.toString());
            if (_equals) {
              String _value = attr.getValue();
              return new XmlNamespace(_value);
            }
            i++;
          }
        }
        Node _parentNode = curElement.getParentNode();
        Element _parentElement = null;
        Node n = _parentNode;
        // A Document parent ends the walk with a null element, so the loop stops after the root
        // element.
        if ((n.getNodeType() == Node.ELEMENT_NODE)) {
          _parentElement = ((Element)n);
        }
        curElement = _parentElement;
      }
    }
    // No element on the chain declared the prefix, so the lookup fails with the prefix and the
    // starting element in the message.
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("Undeclared prefix ");
    _stringBuilder.append(prefix);
    _stringBuilder.append(" for element ");
    _stringBuilder.append(child);
    throw new IllegalArgumentException(_stringBuilder.toString());
  }

  public static Element findChildElementByName(final Node parent, final XmlName elementName) {
    Node child = parent.getFirstChild();
    while ((child != null)) {
      try {
        // The type check comes first, so the cast to Element only happens for element nodes; text
        // and comments are skipped.
        if ((((child.getNodeType() == Node.ELEMENT_NODE) && XmlExtensions.getXmlName(((Element) child)).equals(elementName)))) {
          return ((Element) child);
        }
      } catch (final IllegalArgumentException _e) {
        throw rethrow(_e);
      }
      child = child.getNextSibling();
    }
    return null;
  }

  public static Element createElementForName(final Document namespace, final XmlName name) {
    String _namespaceName = name.getNamespaceName();
    try {
      // An empty namespace creates a non-namespace element, and only a non-empty namespace takes
      // the namespace-aware path.
      if (((_namespaceName != null) && (!"".equals(_namespaceName)))) {
        // The document resolves the prefix bound to this namespace, so the new element reuses a
        // prefix already declared there.
        String prefix = namespace.lookupPrefix(name.getNamespaceName());
        try {
          if (((prefix != null) && (prefix.length() != 0))) {
            return namespace.createElementNS(name.getNamespaceName(), ((prefix + ":") + name.getLocalName()));
          } else {
            // With no declared prefix, the element gets an unprefixed qualified name but still
            // carries the namespace URI.
            return namespace.createElementNS(name.getNamespaceName(), name.getLocalName());
          }
        } catch (final IllegalArgumentException _e) {
          throw rethrow(_e);
        }
      } else {
        return namespace.createElement(name.getLocalName());
      }
    } catch (final IllegalArgumentException _e_1) {
      throw rethrow(_e_1);
    }
  }

  public static Element getParentElement(final Node child) {
    Node _parentNode = child.getParentNode();
    try {
      Element _xifexpression = null;
      // A Document parent, or no parent at all, gives null.
      if (((_parentNode != null) && (_parentNode.getNodeType() == Node.ELEMENT_NODE))) {
        _xifexpression = ((Element)_parentNode);
      } else {
        _xifexpression = null;
      }
      return _xifexpression;
    } catch (final IllegalArgumentException _e) {
      throw rethrow(_e);
    }
  }

  public static void insertNodesAfter(final Node self, final Node... nodes) {
    // A null or empty array returns before the parent check, so a parentless node with nothing to
    // insert does not throw.
    if (((nodes != null) && (nodes.length > 0))) {
      Node parent = self.getParentNode();
      if ((parent == null)) {
        throw new IllegalStateException("self has noparent");
      }
      // The original next sibling is captured once. Each node is inserted before it, so self, n1
      // and n2 end up in that order; when self is last, the anchor is null and insertBefore
      // appends.
      Node elementAfter = self.getNextSibling();
      for (final Node node : nodes) {
        parent.insertBefore(node, elementAfter);
      }
    }
  }

  public static void insertNodesBefore(final Node self, final Node... nodes) {
    if (((nodes != null) && (nodes.length > 0))) {
      Node parent = self.getParentNode();
      if ((parent == null)) {
        throw new IllegalStateException("self has noparent");
      }
      for (final Node node : nodes) {
        // Each node goes directly in front of self, so the given order is kept: n1, n2, then self.
        parent.insertBefore(node, self);
      }
    }
  }

  public static void removeChildNodes(final Node parent) {
    // Sibling links are collected first because a removed node loses its next-sibling link, so
    // removing during the walk would stop after the first child.
    final ArrayList<Node> all = new ArrayList<Node>();
    Node curNode = parent.getFirstChild();
    while ((curNode != null)) {
      all.add(curNode);
      curNode = curNode.getNextSibling();
    }
    for (final Node cur : all) {
      parent.removeChild(cur);
    }
  }

  public static Text createTextNode(final Document namespace, final String s) {
    return namespace.createTextNode(s);
  }

  public static Attr createAttributeNode(final Document namespace, final XmlName name, final String value) {
    String _string = name.toString();
    // The attribute name is XmlName.toString(), and the attribute is created without a namespace.
    Attr attr = namespace.createAttribute(_string);
    attr.setValue(value);
    return attr;
  }

  public static Attr createIntAttribute(final Document document, final XmlName name, final int value) {
    // The int is written in decimal, so 42 gives "42" and -7 gives "-7".
    return XmlExtensions.createAttributeNode(document, name, ("" + Integer.valueOf(value)));
  }

  public static Element deepCloneElement(final Element e) {
    Node _cloneNode = e.cloneNode(true);
    return ((Element) _cloneNode);
  }

  public static void removeAllAttributes(final Element element) {
    NamedNodeMap attr = element.getAttributes();
    // Names are copied first because the NamedNodeMap is live. Removing by index while looping
    // would shift items: with a, b and c, removing item 0 and then item 1 would remove a and c and
    // leave b.
    String[] _newArrayOfSize = new String[attr.getLength()];
    int _length = _newArrayOfSize.length;
    int i0_0 = 0;
    while (i0_0 < _length) {
      Node _item_1 = attr.item(i0_0);
      String _nodeName_1 = _item_1.getNodeName();
      _newArrayOfSize[i0_0] = _nodeName_1;
      i0_0++;
    }
    String[] attributes = _newArrayOfSize;
    int _length_1 = attributes.length;
    int i0_1_1 = 0;
    while (i0_1_1 < _length_1) {
      // Removal goes by node name, which is the qualified name recorded in the snapshot.
      attr.removeNamedItem(attributes[i0_1_1]);
      i0_1_1++;
    }
  }

  /**
   * Gets all descendant elements of the given parent that have the specified name,
   * or all descendant elements if the name is null.
   */
  public static Iterable<Element> getElementsByName(final Element parent, final XmlName name) {
    Object entities = null;
    NodeList _xifexpression = null;
    if ((name != null)) {
      NodeList _xblockexpression = null;
      {
        String _namespaceName = name.getNamespaceName();
        // These steps reduce to a single test: the namespace is non-null and not empty.
        boolean _tripleEquals = (_namespaceName == null);
        boolean _tripleNotEquals = (!_tripleEquals);
        boolean _xifexpression_1 = false;
        if (_tripleNotEquals) {
          boolean _and = false;
          String _namespaceName_1 = name.getNamespaceName();
          boolean _tripleNotEquals_1 = (_namespaceName_1 != null);
          if (!_tripleNotEquals_1) {
            _and = false;
          } else {
            String _namespaceName_2 = name.getNamespaceName();
            boolean _tripleEquals_1 = "".equals(_namespaceName_2);
            boolean _not = (!_tripleEquals_1);
            _and = _not;
          }
          _xifexpression_1 = _and;
        } else {
          _xifexpression_1 = false;
        }
        if (_xifexpression_1) {
          String _namespaceName_1 = name.getNamespaceName();
          String _localName = name.getLocalName();
          _xblockexpression = parent.getElementsByTagNameNS(_namespaceName_1, _localName);
        } else {
          // Without a namespace, the match is against the tag name, which is XmlName.toString().
          String _string = name.toString();
          _xblockexpression = parent.getElementsByTagName(_string);
        }
        _xifexpression = _xblockexpression;
      }
    } else {
      // A null name selects every descendant element, but never the parent itself.
      _xifexpression = parent.getElementsByTagName("*");
    }
    entities = _xifexpression;
    // getElementsByTagName returns descendants in document order. The list is read by index so
    // that deeper matches are kept.
    NodeList list = ((NodeList)entities);
    // The list is copied into an ArrayList, so later DOM edits do not change the returned
    // sequence, unlike the live NodeList.
    final ArrayList<Element> result = new ArrayList<Element>();
    for (int i = 0; i < list.getLength(); i++) {
      result.add(((Element) list.item(i)));
    }
    return result;
  }

  public static Iterable<Element> getElementsIncludingSelf(final Element element) {
    final ArrayList<Element> elements = new ArrayList<Element>();
    // The element comes first, then its descendants in document order, so for a containing b with
    // child c, and then d, the result is a, b, c, d.
    elements.add(element);
    Iterable<Element> _elementsByName = XmlExtensions.getElementsByName(element, null);
    CollectionExtensions.<Element>addAll(elements, _elementsByName);
    return elements;
  }

  public static void appendChildren(final Node parent, final Node... child) {
    if (((child != null) && (child.length > 0))) {
      int _length = child.length;
      int i_1 = 0;
      while (i_1 < _length) {
        // Attribute nodes cannot be appended as children, so they are set on the parent, which
        // must then be an Element; every other node is appended in array order.
        short _nodeType_1 = child[i_1].getNodeType();
        boolean _equals_1 = (_nodeType_1 == Node.ATTRIBUTE_NODE);
        if (_equals_1) {
          ((Element)parent).setAttributeNode(((Attr) child[i_1]));
        } else {
          parent.appendChild(child[i_1]);
        }
        i_1++;
      }
    }
  }

  public static void appendTextNodes(final Node parent, final String... texts) {
    if (((texts != null) && (texts.length > 0))) {
      // Text nodes are created by the parent's owner document, so they can be appended without
      // importing.
      Document namespace = XmlExtensions.getOwnerDocument(parent);
      for (final String text : texts) {
        {
          Text _createTextNode = XmlExtensions.createTextNode(namespace, text);
          // Each string becomes its own text node, so "a" and "b" give two adjacent nodes whose
          // combined text is "ab".
          parent.appendChild(_createTextNode);
        }
      }
    }
  }

  public static void removeAttribute2(final Attr attr) {
    Element _ownerElement = attr.getOwnerElement();
    String _name = attr.getName();
    // The attribute is removed from its owner element by its qualified name.
    _ownerElement.removeAttribute(_name);
  }

  public static void clearElement(final Element element) {
    // Attributes are cleared first and then all child nodes, leaving an empty element that keeps
    // its own name and place in the tree.
    XmlExtensions.removeAllAttributes(element);
    XmlExtensions.removeChildNodes(element);
  }

  public static void removeFromParent(final Node child) {
    Node _parentNode = child.getParentNode();
    try {
      // A node without a parent is left as it is, without an error.
      if ((_parentNode != null)) {
        _parentNode.removeChild(child);
      }
    } catch (final IllegalArgumentException _e) {
      throw rethrow(_e);
    }
  }

  public static Node importAndAppend(final Node self, final Node toImport) {
    Document doc = null;
    Document _xifexpression = null;
    if ((self instanceof Document)) {
      _xifexpression = ((Document)self);
    } else {
      Document _ownerDocument = XmlExtensions.getOwnerDocument(self);
      _xifexpression = _ownerDocument;
    }
    doc = _xifexpression;
    // The deep import copies toImport into the target document and leaves the original where it
    // was; the copy is what gets appended and returned.
    Node _importNode = doc.importNode(toImport, true);
    return self.appendChild(_importNode);
  }

  public static void appendToFirstChild(final Node self, final Element toAppend) {
    // toAppend becomes the first child, ahead of any existing children.
    Node _firstChild = self.getFirstChild();
    // With no first child, insertBefore appends, so a parent without children works too.
    self.insertBefore(toAppend, _firstChild);
  }

  private static IllegalArgumentException rethrow(final IllegalArgumentException _e) {
    // The argument is returned unchanged so that callers can write "throw rethrow(e)" as the last
    // statement of a catch block.
    return _e;
  }

  private XmlExtensions() {
  }

  /**
   * Used with matches(), the pattern accepts only strings made entirely of whitespace, including
   * the empty string.
   */
  private static final Pattern blankPattern = Pattern.compile("^\\s*$");

  static final String getNamespaceUri(final Element self) {
    return self.getNamespaceURI();
  }

  static final String getNamespaceUri(final Attr self) {
    return self.getNamespaceURI();
  }

  static final Element getRootElement(final Document self) {
    return self.getDocumentElement();
  }

  static final Document getOwnerDocument(final Node self) {
    return self.getOwnerDocument();
  }

  /**
   * The iterable yields only element nodes from a node list. It reads ahead one element at a time
   * by following sibling links from the list's first item.
   */
  public static class ElementsIterable implements Iterable<Element>, Iterator<Element> {
    /**
     * The list is kept so that iterator() can restart from its first item.
     */
    private NodeList nodes;

    /**
     * This is the read-ahead element to return next; null marks the end of the iteration.
     */
    private Element nextElement;

    public ElementsIterable(final NodeList nodes) {
      this.nodes = nodes;
      int _length = nodes.getLength();
      Node l = null;
      if ((_length > 0)) {
        l = nodes.item(0);
      }
      // The constructor already positions on the first element, so hasNext is correct before the
      // first call to next.
      this.advanceToElement(l);
    }

    public Iterator<Element> iterator() {
      // A new instance is returned so that each loop starts over, independent of this one's
      // position.
      return new XmlExtensions.ElementsIterable(this.nodes);
    }

    public boolean hasNext() {
      return (this.nextElement != null);
    }

    public Element next() {
      boolean _hasNext = this.hasNext();
      if (!_hasNext) {
        throw new NoSuchElementException();
      }
      Element result = this.nextElement;
      Node _nextSibling = this.nextElement.getNextSibling();
      // The read-ahead moves on from the returned element's next sibling, skipping any non-element
      // nodes.
      this.advanceToElement(_nextSibling);
      return result;
    }

    private void advanceToElement(final Node n) {
      Node c = n;
      // Non-element nodes such as text and comments are passed over until an element is found or
      // the siblings run out.
      while (((c != null) && (!(c instanceof Element)))) {
        c = c.getNextSibling();
      }
      this.nextElement = ((Element) c);
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * The iterable yields every node of a list, whatever its type, by following sibling links from
   * the list's first item.
   */
  public static class NodesIterable implements Iterable<Node>, Iterator<Node> {
    private NodeList nodes;

    private Node nextNode;

    public NodesIterable(final NodeList nodes) {
      this.nodes = nodes;
      int _length = nodes.getLength();
      Node l = null;
      if ((_length > 0)) {
        l = nodes.item(0);
      }
      // An empty list leaves the read-ahead null, so hasNext is false at once.
      this.nextNode = l;
    }

    public Iterator<Node> iterator() {
      // Each call returns a new instance starting from the first item, so repeated loops over the
      // same iterable all work.
      return new XmlExtensions.NodesIterable(this.nodes);
    }

    public boolean hasNext() {
      return (this.nextNode != null);
    }

    public Node next() {
      boolean _hasNext = this.hasNext();
      if (!_hasNext) {
        throw new NoSuchElementException();
      }
      Node result = this.nextNode;
      Node _nextSibling = this.nextNode.getNextSibling();
      this.nextNode = _nextSibling;
      return result;
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * The iterable yields attributes by index, from 0 up to the map's current length.
   */
  public static class AttributesIterable implements Iterable<Attr>, Iterator<Attr> {
    private NamedNodeMap attributes;

    private int index;

    public AttributesIterable(final NamedNodeMap attributes) {
      this.attributes = attributes;
    }

    public Iterator<Attr> iterator() {
      return new XmlExtensions.AttributesIterable(this.attributes);
    }

    public boolean hasNext() {
      // The length is read on every call, so the bound follows the map as it is at that moment.
      return (this.index < this.attributes.getLength());
    }

    public Attr next() {
      boolean _hasNext = this.hasNext();
      if (!_hasNext) {
        throw new NoSuchElementException();
      }
      Node _item = this.attributes.item(this.index);
      // The index advances only after the item is read, so each attribute is returned once, in map
      // order.
      this.index = (this.index + 1);
      return ((Attr) _item);
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Gets all attributes associated with an element.
   */
  public static Iterable<Attr> attributesOf(final Element e) {
    // Each call wraps the element's attribute map in a new iterable whose index starts at 0.
    NamedNodeMap _attributes = e.getAttributes();
    return new AttributesIterable(_attributes);
  }
}
