package com.syvoto.yfiles.graphml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.LinkedList;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.helpers.NamespaceSupport;

/**
 * XML writer that builds a DOM tree in memory and serializes it with a {@link Transformer}
 * when {@link #flush()} is called.
 */
class RawXmlWriter {

  private Document document;
  private LinkedList openElements;
  private String encoding = "UTF-8";
  private boolean indent = true;
  private Result result;
  private DocumentBuilder documentBuilder;

  private NamespaceStack namespaces;

  private boolean preserveWhitespace = false;

  private boolean xmlDeclaration = true;

  public static RawXmlWriter create(OutputStream stream, XmlWriterSettings settings){
    RawXmlWriter result = new RawXmlWriter(stream, settings.getEncoding().name(), settings.isIndentingEnabled());
    // The whitespace flag is read from the global feature once, at creation; the public
    // constructors leave it false.
    result.preserveWhitespace = XmlFeatures.PRESERVE_CDATA_SPACE.isEnabled();
    return result;
  }

  public static RawXmlWriter create(Writer stream, XmlWriterSettings settings){
    RawXmlWriter result = new RawXmlWriter(stream, settings.getEncoding().name(), settings.isIndentingEnabled());
    result.preserveWhitespace = XmlFeatures.PRESERVE_CDATA_SPACE.isEnabled();
    return result;
  }

  public boolean getXmlDeclaration() {
    return xmlDeclaration;
  }

  public RawXmlWriter(OutputStream s, String encoding, boolean indent) {
    this(toResult(s));
    this.encoding = encoding;
    this.indent = indent;
  }

  public RawXmlWriter(Writer s, String encoding, boolean indent) {
    this(toResult(s));
    this.encoding = encoding;
    this.indent = indent;
  }

  public RawXmlWriter(Writer r) {
    this(toResult(r));
  }

  public RawXmlWriter(Result r) {
    result = r;

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    try {
      this.documentBuilder = factory.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new RuntimeException("Error configuring internal DOM tree:", e);
    }
  }

  /**
   * Determines whether the conventional XML declaration at the start of the document should be included. 
   * @param xmlDeclaration <code>true</code> if the first line containing the XML version and the encoding declaration 
   *          should be written; otherwise <code>false</code>.
   * 
   * @see javax.xml.transform.OutputKeys#OMIT_XML_DECLARATION
   */
  public void setXmlDeclaration(boolean xmlDeclaration) {
    this.xmlDeclaration = xmlDeclaration;
  }

  /**
   * Writes an XML comment with the given text.
   * @param text The text to place inside the comment.
   */
  public RawXmlWriter writeComment(String text) {
    Comment comment = document.createComment(text);
    // Outside any element the comment becomes a top-level node of the document.
    if(openElements.size() == 0) {
      document.appendChild(comment);
      return this;
    }
    Object last = openElements.getLast();
    if (last instanceof Node) {
      ((Node)last).appendChild(comment);
    }
    return this;
  }

  /**
   * Writes a processing instruction with the given target and data.
   */
  public RawXmlWriter writeProcessingInstruction(String target, String data) {
    ProcessingInstruction pi = document.createProcessingInstruction(target, data);
    if(openElements.size() == 0) {
      document.appendChild(pi);
      return this;
    }
    Object last = openElements.getLast();
    if (last instanceof Node) {
      ((Node)last).appendChild(pi);
    }
    return this;
  }

  /**
   * Starts a new document.
   * If this method is called within the context of a XML document, a previous document is discarded.
   */
  public RawXmlWriter startDocument() {
    document = documentBuilder.newDocument();
    openElements = new LinkedList();
    return this;
  }

  /**
   * Closes this writer by discarding the stack of open elements.
   */
  public void close() {
    // Only the open-element stack is dropped. Nothing is flushed and the underlying stream is not
    // closed.
    openElements = null;
  }

  /**
   * Serializes the internal DOM tree to the underlying result.
   */
  public void flush() throws IOException {
    // Every flush serializes the complete tree, not only what was written since the last flush.
    Transformer transformer = createTransformer();
    try {
      configureTransformer(transformer);
      transformer.transform(new DOMSource(document), result);
    } catch (TransformerException e) {
      IOException transformException = new IOException("Error transforming internal DOM tree: " + e.getMessage());
      transformException.initCause(e);
      throw transformException;
    }
  }

  protected void configureTransformer(Transformer transformer) {
    if (!xmlDeclaration) {
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    }
    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
    // For a Writer target this only affects the declaration, because the Writer itself determines
    // the bytes.
    transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
    if (indent) {
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // Xalan-specific property, not every transformer supports it
      try {
        // Indent width is requested both here and through the factory attribute, since
        // implementations honour different ones. Either request is dropped when unsupported, and
        // only the indent width is lost.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      } catch (IllegalArgumentException e) {
        // ignore
      }
    }
  }

  protected Transformer createTransformer() throws IOException {
    TransformerFactory factory = TransformerFactory.newInstance();
    if (indent) {
      try {
        // TransformerFactory.setAttribute throws IllegalArgumentException for attributes the
        // implementation does not recognise.
        factory.setAttribute("indent-number", "2");
      } catch(IllegalArgumentException e) {
        // attribute not supported by this factory
      }
    }

    try {
      return factory.newTransformer();
    } catch (TransformerConfigurationException e) {
      IOException transformException = new IOException("Error transforming internal DOM tree: " + e.getMessage());
      transformException.initCause(e);
      throw transformException;
    }
  }

  private static Result toResult(OutputStream os) {
    return new StreamResult(os);
  }

  private static Result toResult(Writer w) {
    return new StreamResult(w);
  }

  protected void startElement(String prefix, String localName, String namespace) {
    // After close, or before any startDocument, the next element begins a new document and
    // discards the previous tree.
    if (openElements == null) {
      startDocument();
    }

    Element el;
    if(namespace == null) {
      el = document.createElement(localName);
    } else {
      el = document.createElementNS(namespace, localName);
      if(prefix != null && prefix.length() > 0) {
        el.setPrefix(prefix);
      }
    }

    // The first element becomes the document root. Once it is closed the stack is empty again, and
    // a second top-level element would be appended to the document, which DOM rejects with a
    // DOMException.
    if(openElements.size() == 0) {
      document.appendChild(el);
      openElements.addLast(el);
      return;
    }
    Object last = openElements.getLast();
    if (last instanceof Node) {
      Node parent = (Node)last;
      parent.appendChild(el);
      openElements.addLast(el);
    }
  }

  protected void endElement() {
    openElements.removeLast();
  }

  protected void addAttribute(String prefix, String localName, String namespace, String value) {
    Object last = openElements.getLast();
    if (last instanceof Element) {
      Element el = (Element)last;
      // A null or empty namespace gives a plain, non-namespaced attribute.
      if(namespace == null || namespace.length() == 0) {
        el.setAttribute(localName, value);
      } else {
        if(prefix == null || prefix.length()==0) {
          el.setAttributeNS(namespace, localName, value);
        } else {
          // setAttributeNS takes a qualified name, so the prefix is joined in, e.g. "y" and "id"
          // give "y:id".
          el.setAttributeNS(namespace, prefix+":"+localName, value);
        }
      }
    }
  }

  private NamespaceStack newNamespaces() {
    return new NamespaceStack();
  }

  /**
   * Writes a text node with the given text to the current XML document.
   * @param text The text to write.
   */
  public RawXmlWriter writeText(String text) {
    // String.valueOf turns a null text into the four characters "null".
    Text textNode = document.createTextNode(String.valueOf(text));
    Object last = openElements.getLast();
    if (last instanceof Node) {
      ((Node)last).appendChild(textNode);
    }
    return this;
  }

  /**
   * Writes a Character Data section with the given text to the current XML document.
   * @param text The text to place inside the CDATA section.
   */
  public RawXmlWriter writeCData(String text) {
    CDATASection cDataSection = document.createCDATASection(text);
    Object last = openElements.getLast();
    // With whitespace preservation on, the parent element gets a plain xml:space="preserve"
    // attribute so serializers and readers keep the CDATA's leading and trailing spaces; without
    // an element parent the section is appended unchanged.
    if (preserveWhitespace && last instanceof Element) {
      Element element = (Element)last;
      element.setAttribute("xml:space", "preserve");
      element.appendChild(cDataSection);
    } else if (last instanceof Node) {
      ((Node)last).appendChild(cDataSection);
    }
    return this;
  }

  /**
   * Writes the children of the given fragment to the current element of this writer.
   *
   * @param node The fragment whose child nodes are written.
   */
  public RawXmlWriter writeFragment(DocumentFragment node) {
    Object last = openElements.getLast();
    if(last instanceof Node) {
      Node n = (Node) last;
      NodeList nl = node.getChildNodes();
      // Children are re-created in this writer's document through writeNode, not moved, so the
      // fragment is left unchanged.
      for(int i = 0, length = nl.getLength(); i<length; i++) {
        writeNode(nl.item(i));
      }
    }
    return this;
  }

  /**
   * Writes another (temporary) DOM tree to this writer. It does this by walking the passed Node and its children
   * and inserting them as elements to this writer.
   *
   * @param node A DOM Node, e.g. org.w3c.dom.Element
   */
  protected void writeNode(Node node) {
    String ns = node.getNamespaceURI();
    String local = node.getLocalName();
    String prefix = node.getPrefix();
    String value = node.getNodeValue();
    switch(node.getNodeType()) {
      case Node.ELEMENT_NODE:
        // Attributes go to the current element, which at this point is the one just started.
        writeStartElement(prefix, local, ns);
        NamedNodeMap nnm = node.getAttributes();
        for(int i = 0, length = nnm.getLength(); i<length; i++) {
          writeNode(nnm.item(i));
        }
        NodeList nl = node.getChildNodes();
        for(int i = 0, length = nl.getLength(); i<length; i++) {
          writeNode(nl.item(i));
        }
        writeEndElement();
        break;
      case Node.ATTRIBUTE_NODE:
        writeQualifiedAttribute(prefix, local, ns, value);
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        writeProcessingInstruction(node.getNodeName(), value);
        break;
      case Node.TEXT_NODE:
        writeText(value);
        break;
      case Node.CDATA_SECTION_NODE:
        writeCData(value);
        break;
      case Node.COMMENT_NODE:
        writeComment(value);
        break;
      case Node.DOCUMENT_NODE:
      case Node.DOCUMENT_TYPE_NODE:
      case Node.ENTITY_NODE:
      case Node.ENTITY_REFERENCE_NODE:
      case Node.NOTATION_NODE:
      // These node types produce no output, so a nested fragment is dropped rather than expanded.
      case Node.DOCUMENT_FRAGMENT_NODE:
      default:
        break;
    }
  }

  /**
   * Writes an attribute using <code>localName</code> as the attribute name.
   * This method does not do any namespace processing.
   * Therefore if a qualified attribute name is given it should also be declared using a
   * namespace declaration attribute.
   *
   * @param localName The local name of the attribute.
   * @param value The value of the attribute.
   * @return this writer.
   */
  public RawXmlWriter writeAttribute(String localName, String value) {
    return writeQualifiedAttribute(null, localName, null, value);
  }

  /**
   * Starts an element with the given prefix, local name and namespace URI.
   * If <code>prefix</code> is <code>null</code>, the prefix is determined from the current namespace declarations.
   * @param prefix The prefix of the element or <code>null</code>.
   * @param localName The local name of the element.
   * @param namespace The namespace URI of the element.
   * @return this writer.
   * @throws IllegalArgumentException if a non-empty prefix is given for a <code>null</code> namespace.
   */
  public RawXmlWriter writeStartElement(String prefix, String localName, String namespace) {
    // A prefix needs a namespace to bind to. An empty prefix with a null namespace is allowed and
    // gives an element with no namespace.
    if (namespace == null && prefix != null && prefix.length() > 0) {
      throw new IllegalArgumentException("Trying to declare null namespace with a prefix");
    }
    // A null prefix means the prefix is looked up, which differs from "", which declares the
    // namespace as default.
    if (prefix == null) {
      return writeStartElement(localName, namespace);
    }
    NamespaceStack namespaces = getNamespaces();
    // The context is pushed before the element exists, and the declaration is added after
    // startElement because declareNamespace writes xmlns onto the last open element, which must be
    // the new one.
    namespaces.push();
    startElement(prefix, localName, namespace);
    if (namespace != null) {
      namespaces.declareNamespace(namespace, prefix);
    }
    return this;
  }

  /**
   * Starts an element with the given local name and namespace URI.
   * The prefix is taken from the current namespace declarations; an unmapped namespace
   * is declared as default namespace.
   * @param localName The local name of the element.
   * @param namespaceUri The namespace URI of the element or <code>null</code>.
   * @return this writer.
   */
  public RawXmlWriter writeStartElement(String localName, String namespaceUri) {
    NamespaceStack namespaces = getNamespaces();
    namespaces.push();
    if (namespaceUri == null) {
      startElement(null, localName, "");
      return this;
    }

    // An unmapped URI becomes the default namespace of this element. Since a context was pushed,
    // the mapping ends with writeEndElement.
    String prefix = namespaces.getPrefix(namespaceUri);
    if (prefix == null) {
      prefix = "";
      startElement(prefix, localName, namespaceUri);
      namespaces.declareNamespace(namespaceUri, prefix);
    } else {
      startElement(prefix, localName, namespaceUri);
    }

    return this;
  }

  /**
   * Writes an attribute and, if it has a prefix other than <code>xmlns</code> or <code>xml</code>,
   * declares that prefix for the given namespace.
   * @param prefix The prefix of the attribute or <code>null</code> for an unprefixed attribute.
   * @param localName The local name of the attribute.
   * @param namespace Namespace URI of the attribute.
   * @param value The value.
   * @return this writer.
   */
  public RawXmlWriter writeQualifiedAttribute(String prefix, String localName, String namespace, String value) {
    // The attribute is added before the mapping is validated, so declareMapping also sees it. It
    // passes its own check because its prefix and URI match.
    addAttribute(prefix, localName, namespace, value);
    // The xml and xmlns prefixes are predefined and never get a declaration.
    if (prefix == null || prefix.equals("xmlns") || prefix.equals("xml")) {
      return this;
    }
    getNamespaces().declareMapping(namespace, prefix);
    return this;
  }

  /**
   * Ends the current element.
   * @return this writer.
   */
  public RawXmlWriter writeEndElement() {
    endElement();
    // Each writeStartElement pushed one namespace context, so every end pops exactly one.
    // Unbalanced ends make removeLast throw NoSuchElementException.
    getNamespaces().pop();
    return this;
  }

  private NamespaceStack getNamespaces() {
    // The stack is created on first use and survives startDocument.
    if (namespaces == null) {
      namespaces = newNamespaces();
    }
    return namespaces;
  }

  /**
   * Writes an attribute with the given value to the current element to the underlying
   * XML stream. This method does not do namespace processing, therefore if <code>qName</code>
   * is a prefixed name, a appropriate namespace mapping must be declared.
   * @param qName The simple or prefixed name of the attribute.
   * @param value The value of the attribute.
   * @return this writer.
   */
  public RawXmlWriter writeAttribute(String qName, double value) {
    return writeAttribute(qName, String.valueOf(value));
  }

  /**
   * Writes an attribute with the given value to the current element to the underlying
   * XML stream. This method does not do namespace processing, therefore if <code>qName</code>
   * is a prefixed name, a appropriate namespace mapping must be declared.
   * @param qName The simple or prefixed name of the attribute.
   * @param value The value of the attribute.
   * @return this writer.
   */
  public RawXmlWriter writeAttribute(String qName, long value) {
    return writeAttribute(qName, String.valueOf(value));
  }

  /**
   * Writes an attribute with the given value to the current element to the underlying
   * XML stream. This method does not do namespace processing, therefore if <code>qName</code>
   * is a prefixed name, a appropriate namespace mapping must be declared.
   * @param qName The simple or prefixed name of the attribute.
   * @param value The value of the attribute.
   * @return this writer.
   */
  public RawXmlWriter writeAttribute(String qName, boolean value) {
    return writeAttribute(qName, String.valueOf(value));
  }

  /**
   * Mirrors the namespace declarations in scope, with one NamespaceSupport context per open
   * element, so declarations are added only where a mapping is new.
   */
  private class NamespaceStack {
    private NamespaceSupport support = new NamespaceSupport();

    NamespaceStack() {
    }

    /**
     * NamespaceSupport.getPrefix never returns the empty prefix, so the default namespace is
     * compared first. An undeclared default counts as "", so an empty URI resolves to prefix "".
     */
    public String getPrefix(String namespaceUri) {
      String defaultNs = support.getURI("");
      String defaultUri = defaultNs == null ? "" : defaultNs;
      if (defaultUri.equals(namespaceUri)) {
        return "";
      }

      return support.getPrefix(namespaceUri);
    }

    public String getUri(String prefix) {
      return support.getURI(prefix);
    }

    public void declareMapping(String namespaceUri, String prefix) {
      Element element = (Element) openElements.getLast();
      // The element itself is checked first, then each of its attributes. conflictsWith returns
      // true when a node is compatible, so false means the prefix is already bound to another URI
      // here. For example, p mapped to "urn:b" on an element already named p:x in "urn:a" throws.
      if (!conflictsWith(element, namespaceUri, prefix)) {
        throw new IllegalStateException("Trying to redefine namespace prefix " + prefix + " that is already " +
                                        "in use by a different mapping");
      }
      NamedNodeMap knownAttributes = element.getAttributes();
      for (int i = 0; i < knownAttributes.getLength(); i++) {
        Node knownAttribute = knownAttributes.item(i);
        // namespace declarations themselves are not checked
        if ("xmlns".equals(knownAttribute.getNodeName()) || XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(
                knownAttribute.getNamespaceURI())) {
          continue;
        }
        if (!conflictsWith(knownAttribute, namespaceUri, prefix)) {
          throw new IllegalStateException("Trying to redefine namespace prefix " + prefix + " that is already " +
                                          "in use by a different mapping");
        }
      }

      // This prefix check runs only after validation, so a redundant mapping is still checked for
      // clashes before being skipped.
      String currentPrefix = getPrefix(namespaceUri);
      if (currentPrefix != null && currentPrefix.equals(prefix)) {
        return;
      }
      if ("".equals(prefix)) {
        element.setAttribute("xmlns", namespaceUri);
      } else {
        element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, namespaceUri);
      }

      support.declarePrefix(prefix, namespaceUri);
    }

    private boolean conflictsWith(Node knownAttribute, String namespaceUri, String prefix) {
      String existingPrefix = knownAttribute.getPrefix();
      String attributeUri = knownAttribute.getNamespaceURI();
      if (existingPrefix == null) {
        // an unprefixed node only matters if the new declaration has no prefix either
        if (null != prefix && !"".equals(prefix)) {
          return true;
        }
        return Objects.equals(attributeUri, namespaceUri);
      }

      if (existingPrefix.equals(prefix)) {
        // same prefix is only acceptable for the same namespace
        return Objects.equals(attributeUri, namespaceUri);
      }
      return true;
    }

    public void declareNamespace(String namespaceUri, String prefix) {
      Element element = (Element) openElements.getLast();

      // An existing mapping with the same prefix means no xmlns attribute is needed. For example,
      // a child in the same default namespace as its parent gets no second xmlns="...".
      String currentPrefix = getPrefix(namespaceUri);
      if (currentPrefix != null && currentPrefix.equals(prefix)) {
        return;
      }
      if ("".equals(prefix)) {
        element.setAttribute("xmlns", namespaceUri);
      } else {
        element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, namespaceUri);
      }

      support.declarePrefix(prefix, namespaceUri);
    }

    public void push() {
      support.pushContext();
    }

    public void pop() {
      support.popContext();
    }
  }

}
